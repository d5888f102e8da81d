package com.thread.TURBO.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.task_schedule.TaskProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import studyserver.StudyServer;

/**
 * Create username (CreateUserNameTaskActivity, as the forgot-username screen starts it): with the
 * code sent to the e-mail the username is created and the participant signs in with it; an
 * expired code is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateUserNameTest {
    private final StudyServer server = new StudyServer().start(0);
    private MainApp app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        SignInTestSupport.configure(app, server);
        // the forgot-username screen asked for the code and keeps the e-mail
        RequestUsernameStepLayout.enteredEmail = "sam@study.local";
        RequestUsernameStepLayout.pendingEmail = null;
        RequestUsernameStepLayout.pendingUsername = null;
        MainApp.dataProvider.sendLanguageEmail("sam@study.local").blockingFirst();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private Activity create(String code) throws Exception {
        Activity activity = Robolectric.buildActivity(CreateUserNameTaskActivity.class,
                CreateUserNameTaskActivity.newIntent(app, TaskProvider.get("TaskProvider.TASK_ID_CREATE_USER_NAME"))).setup().get();
        ((EditText) activity.findViewById(R.id.etVerificationCode)).setText(code);
        ((EditText) activity.findViewById(R.id.editTextUserName)).setText("samuel1");
        ((EditText) activity.findViewById(R.id.etCreateUserNameNewPassword)).setText("Secret#123");
        ((EditText) activity.findViewById(R.id.etConfirm_password)).setText("Secret#123");
        activity.findViewById(R.id.btnSetCreateUserName).performClick();
        SignInTestSupport.waitFor(() -> activity.isFinishing()
                || ((TextInputLayout) activity.findViewById(R.id.textInputVerificationCode)).getError() != null);
        return activity;
    }

    @Test
    public void theCodeFromTheEmailCreatesTheUsername() throws Exception {
        Activity activity = create(server.lastOtp("P-1002"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(MainApp.dataProvider.signIn("samuel1", "1357", "en-US", "US", false).blockingGet().isSuccessful());
    }

    @Test
    public void anExpiredCodeIsRefused() throws Exception {
        server.expireOtps();
        Activity activity = create(server.lastOtp("P-1002"));
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.label_verification_code_invalid),
                ((TextInputLayout) activity.findViewById(R.id.textInputVerificationCode)).getError().toString());
        assertFalse(MainApp.dataProvider.signIn("samuel1", "1357", "en-US", "US", false).blockingGet().isSuccessful());
    }
}
