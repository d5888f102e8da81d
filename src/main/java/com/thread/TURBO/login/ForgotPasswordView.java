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
}
