package com.thread.TURBO.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.StudyBaseActivity;

/**
 * Where a participant who is neither onboarded nor signed in starts, once the language and
 * country are set: the study's welcome.
 */
public class OnboardingActivity extends StudyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        String studyName = MainApp.dataProvider.getStudyName();
        Applanga.setText((TextView) findViewById(R.id.onboarding_title), getString(R.string.onboarding_welcome, studyName));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Applanga.wrapContext(newBase));
    }
}
