package com.thread.TURBO.login;

import org.talberia.backbone.step.Step;

/** The forgot-username step: the e-mail to send the username to, shown by {@link RequestUsernameStepLayout}. */
public class RequestUsernameStep extends Step {

    private String email;

    public RequestUsernameStep(String identifier, String email) {
        super(identifier);
        this.email = email;
        setStepLayoutClass(RequestUsernameStepLayout.class);
    }

    /** The e-mail the field starts with (the one entered before, or empty). */
    public String getEmail() {
        return email;
    }
}
