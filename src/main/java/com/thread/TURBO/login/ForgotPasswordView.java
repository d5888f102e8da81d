package com.thread.TURBO.login;

import mvp.BaseView;

import callbacks.StatusCallback;

/**
 * Screen callbacks used by ForgotPasswordPresenterImpl. getCurrentUserEmail selects the current
 * account after sign-out.
 */
public interface ForgotPasswordView extends BaseView {

    void showError(String error);

    void showMessage(String msg);

    String getCurrentUserEmail();

    void navigateToStudy();

    void navigateHome();

    void showNotificationDialog(StatusCallback notificationListener);

    void showWarning(String s);

    /** Fades the progress in; screens without an animation just show it. */
    default void animateProgressIn() {
        showProgress();
    }

    /** Fades the progress out; screens without an animation just hide it. */
    default void animateProgressOut() {
        hideProgress();
    }
}
