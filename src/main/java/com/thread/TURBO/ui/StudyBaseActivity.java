package com.thread.TURBO.ui;

import android.view.View;

import com.thread.TURBO.MainApp;

import org.talberia.backbone.ui.PinCodeActivity;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/**
 * Base of the study's screens: the PIN gate of PinCodeActivity (onDataAuth, onDataReady,
 * onDataFailed) and what the screens ask about the study on this device.
 */
public class StudyBaseActivity extends PinCodeActivity {

    /** The release this build is; SplashActivity stores it once an update is handled. */
    static final String RELEASE_VERSION = "1.0.47";

    /** True when a participant's study data (a stored session under a downloaded study) is on this device. */
    protected boolean hasStudyData() {
        return PreferenceStore.getPreferences(true).getBoolean("configurationDownloaded", false)
                && MainApp.studyManager != null && MainApp.studyManager.getStudyData() != null;
    }

    /** True when the app was installed or updated since the release last stored. */
    protected boolean isAppUpdated() {
        return !RELEASE_VERSION.equals(PreferenceStore.get(PreferenceKeys.RELEASE_VERSION));
    }

    /** The "forgot passcode" link of the PIN screen; screens that offer it override this. */
    public void forgotPasscodeClicked(View v) {
    }
}
