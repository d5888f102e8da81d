/*
 * Contract for the sign-in screen's presenter, covering e-mail, phone and credential sign-in,
 * country loading, username reminders, phone verification and password reset, all reported to a
 * SignInView2.
 */
package com.thread.TURBO.login;

import mvp.BasePresenter;

public interface SignInPresenter2 extends BasePresenter<SignInView2> {
    void signIn(String username, String password);

    boolean isValidEmail(String email);

    boolean isNotEmpty(String input);

    void loadCountries();

    boolean isValidPhoneNumber(String phoneNumber);

    void signInWithPhone(String loginId, String phoneCode, boolean isUserNavigation);

    void cancelRequests();

    void requestUsernameReminder(final String email, final String phoneNumber);


    void validateAndSignIn(final String loginId, final String loginIdPassword);

    void signInWithCredentials(String loginId, String phoneCode, boolean isUserNavigation);

    void verifyPhoneNumber(String loginId, String phoneCode, boolean requestVerifyOTP);

    void clearCredentials();

    /**
     * Here isUserNavigation is a String, whereas ForgotPasswordPresenter takes it as a boolean.
     */
    void requestPasswordReset(String loginId, String isUserNavigation);
}
