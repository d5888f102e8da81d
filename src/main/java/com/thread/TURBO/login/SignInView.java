package com.thread.TURBO.login;

import mvp.BaseView;

/**
 * The sign-in screens as the sign-in and verification presenters drive them: progress, messages
 * and errors, and the end of sign-in.
 */
public interface SignInView extends BaseView {

    void showNonCancelableError(String errorMessage);

    void showAlert(String error);

    void showAlertWithMessage(String message);

    void showWarning(String warning);

    void showInfo(String info);

    void showHint(String hint);

    void showProgressAnimated();

    void hideProgressAnimated();

    /** false (after telling the user) when there is no network. */
    boolean checkNetwork();

    /** Goes on to the next step of the task. */
    void onContinue();

    void onResume();

    /** A sign-in error: shown as an alert. */
    default void showError(String error) {
        showAlert(error);
    }

    /** A message from the server or the app: shown as an alert with OK. */
    default void showMessage(String message) {
        showAlertWithMessage(message);
    }

    /** The participant is signed in and the session is stored. */
    default void onSignInSuccess() {
        onContinue();
    }

    /** The participant is signed in from the verification step. */
    default void onSignInComplete() {
        onSignInSuccess();
    }
}
