/*
 * Screen contract the profile presenter calls back into. Several presenter-facing default methods
 * forward to screen methods: clearSession to onStudyWithdrawn, navigateToWelcome to
 * updateParticipationStatus, finishProfileEdit to clearInputFocus, onSessionEnded to
 * openStartScreen and showError to showSnackMessage; verifyAccount answers through a
 * StatusCallback.
 */
package com.thread.TURBO.ui.fragment.profile;

import mvp.BaseView;

import callbacks.StatusCallback;

public interface ProfileView extends BaseView {

    String getCurrentUserEmail();

    default void clearSession() { onStudyWithdrawn(); }

    default void navigateToWelcome() { updateParticipationStatus(); }

    void showMessage(String message);

    default void finishProfileEdit() { clearInputFocus(); }

    default void onSessionEnded() { openStartScreen(); }

    void verifyAccount(StatusCallback callback);

    void onStudyWithdrawn();

    void updateParticipationStatus();

    void clearInputFocus();

    void openStartScreen();

    void showSnackMessage(int messageId);

    void showSignOutDialog();

    default void showError(int messageId) {
        showSnackMessage(messageId);
    }
}
