package com.thread.TURBO.ui.fragment.profile;

import mvp.BaseView;

import callbacks.StatusCallback;

/**
 * Screen operations that ProfilePresenter calls after attachView.
 */
public interface ProfileView extends BaseView {

    String getCurrentUserEmail();

    void clearSession();

    void navigateToWelcome();

    void showMessage(String message);

    void finishProfileEdit();

    void onSessionEnded();

    void verifyAccount(StatusCallback callback);
}
