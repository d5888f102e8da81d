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
}
