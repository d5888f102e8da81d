package com.thread.TURBO.ui.layout;

/** The e-mail verification presenter as the verification step uses it. */
public interface ConfirmationPresenter {

    void attachView(VerificationView view);

    /** Sends the verification e-mail again for the stored session. */
    void resendVerificationEmail();

    /** Sends pinCode as the verification code of the stored session. */
    void submitCredentials(String countryCode, String phoneNumber, String pinCode);

    void signIn(String countryCode, String phoneNumber, String pinCode);
}
