package com.thread.TURBO.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.login.SignInStepLayout;
import com.thread.TURBO.ui.SplashActivity;
import com.thread.TURBO.ui.StudyBaseActivity;

import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.OrderedTask;
import org.talberia.backbone.ui.ViewTaskActivity;

/**
 * Where a participant who is neither onboarded nor signed in starts, once the language and
 * country are set: the study's welcome, and the sign-in (phone and PIN) it offers. Once signed in,
 * the start screen routes the participant on (passcode, then the main screen).
 */
public class OnboardingActivity extends StudyBaseActivity {

    private static final int REQUEST_SIGN_IN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        String studyName = MainApp.dataProvider.getStudyName();
        Applanga.setText((TextView) findViewById(R.id.onboarding_title), getString(R.string.onboarding_welcome, studyName));
        findViewById(R.id.onboarding_sign_in).setOnClickListener(v -> {
            Step step = new Step("SignIn");
            step.setStepLayoutClass(SignInStepLayout.class);
            startActivityForResult(ViewTaskActivity.newIntent(this, new OrderedTask("task_sign_in", step)), REQUEST_SIGN_IN);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGN_IN && resultCode == RESULT_OK) {
            startActivity(new Intent(this, SplashActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Applanga.wrapContext(newBase));
    }
}
