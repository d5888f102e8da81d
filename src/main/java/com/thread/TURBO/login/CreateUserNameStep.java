package com.thread.TURBO.login;

import org.talberia.backbone.step.Step;

/**
 * The create-username step: the e-mail the verification code went to, or the e-mail and username
 * of a creation left unfinished. Shown by {@link CreateUserNameStepLayout}.
 */
public class CreateUserNameStep extends Step {

    private String enteredEmail;
    private String pendingEmail;
    private String pendingUsername;

    public CreateUserNameStep(String identifier) {
        super(identifier);
    }

    public void setEnteredEmail(String enteredEmail) {
        this.enteredEmail = enteredEmail;
    }

    public void setPendingEmail(String pendingEmail) {
        this.pendingEmail = pendingEmail;
    }

    public void setPendingUsername(String pendingUsername) {
        this.pendingUsername = pendingUsername;
    }

    /** The e-mail the username is created for. */
    public String getEmail() {
        return pendingEmail != null ? pendingEmail : enteredEmail;
    }

    public String getPendingUsername() {
        return pendingUsername;
    }
}
