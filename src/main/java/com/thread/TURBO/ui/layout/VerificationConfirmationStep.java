package com.thread.TURBO.ui.layout;

import org.talberia.backbone.step.Step;

/**
 * The e-mail verification step: the e-mail, the code the participant received and the password
 * they chose. Shown by {@link ThankyouStepLayout} in verification mode.
 */
public class VerificationConfirmationStep extends Step {

    public static final String IDENTIFIER = "VerificationConfirmationStep";

    private String email;
    private String code;
    private String password;

    public VerificationConfirmationStep(String email, String code, String password) {
        super(IDENTIFIER);
        this.email = email;
        this.code = code;
        this.password = password;
        setStepLayoutClass(ThankyouStepLayout.class);
    }

    public String getEmail() {
        return email;
    }

    public String getCode() {
        return code;
    }

    public String getPassword() {
        return password;
    }
}
