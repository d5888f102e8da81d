package com.thread.TURBO.ui;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.applanga.android.Applanga;

/** Base of the app's tab fragments. */
public class BaseFragment extends Fragment {

    public void showMessage(int resId) {
        if (getContext() != null) {
            Toast.makeText(getContext(), Applanga.getString(getContext(), resId), Toast.LENGTH_SHORT).show();
        }
    }
}
