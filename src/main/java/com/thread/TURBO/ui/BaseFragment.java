package com.thread.TURBO.ui;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

/** Base of the app's tab fragments: short messages and the hooks the profile screen overrides. */
public class BaseFragment extends Fragment {

    public void showToast(int messageId) {
        Toast.makeText(requireContext(), getString(messageId), Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int messageId) {
        Toast.makeText(requireContext(), getString(messageId), Toast.LENGTH_LONG).show();
    }

    public void showSnackMessage(int messageId) {
        showMessage(messageId);
    }

    public void onStudyWithdrawn() {
    }

    public void clearInputFocus() {
    }

    public void bindProfile() {
    }

    public void openStartScreen() {
    }
}
