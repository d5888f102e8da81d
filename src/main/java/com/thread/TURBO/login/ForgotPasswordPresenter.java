package com.thread.TURBO.login;

import android.content.Context;

import mvp.BasePresenter;

public interface ForgotPasswordPresenter extends BasePresenter<ForgotPasswordView> {
    void requestUsername(String accessCode, String email);
    void logout(Context context);

    void signIn(String username,String password);

    boolean isValidEmail(String target);

    boolean isNotEmpty(String target);

    /**
     * When isUserNavigation is true, a successful reset navigates to the study instead of showing
     * the server message.
     */
    void forgotPassword2(String username, String password, boolean isUserNavigation);

    /** A username as the server accepts it: letters, digits and . _ - only. */
    boolean isValidUsername(String username);

    /**
     * Asks the server to send the password reset for the e-mail; with isUserNavigation a success
     * goes on to the study, else its message is shown.
     */
    void resetPassword(String email, String languageId, boolean isUserNavigation);

    /** The same reset for the instance app (its study), showing the server's message. */
    void resetPasswordForInstance(String email, String languageId);

    /** After the password reset and the data sync: signs out, so the participant signs in again. */
    void completeLogin(android.app.Activity activity);
}
