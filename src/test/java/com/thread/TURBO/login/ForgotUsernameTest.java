package com.thread.TURBO.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.talberia.backbone.task.OrderedTask;
import org.talberia.backbone.ui.ViewTaskActivity;

import studyserver.StudyServer;

/**
 * Forgot username through its step (RequestUsernameStepLayout and ForgotPasswordPresenterImpl):
 * a known e-mail gets the username sent, an unknown one is told so, and an account without a
 * username is offered to create one.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotUsernameTest {
    private final StudyServer server = new StudyServer().start(0);
    private MainApp app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        SignInTestSupport.configure(app, server);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private Activity request(String email) throws Exception {
        Activity activity = Robolectric.buildActivity(ViewTaskActivity.class,
                ViewTaskActivity.newIntent(app, new OrderedTask("task_forgot_username", new RequestUsernameStep("forgot", "")))).setup().get();
        ((EditText) activity.findViewById(R.id.et_emailForUserName)).setText(email);
        activity.findViewById(R.id.bt_retrieve_username_button).performClick();
        SignInTestSupport.waitForFinishOrDialog(activity);
        return activity;
    }

    @Test
    public void aKnownEmailGetsTheUsernameSent() throws Exception {
        request("alex@study.local");
        assertEquals(app.getString(R.string.label_username_has_been_sent), SignInTestSupport.dialogMessage());
    }

    @Test
    public void anUnknownEmailIsToldSo() throws Exception {
        request("nobody@study.local");
        assertEquals(app.getString(R.string.label_user_email_not_found), SignInTestSupport.dialogMessage());
    }

    @Test
    public void anAccountWithoutAUsernameIsOfferedToCreateOne() throws Exception {
        request("sam@study.local");
        assertEquals(app.getString(R.string.label_user_dose_not_have_username), SignInTestSupport.dialogMessage());
    }
}
