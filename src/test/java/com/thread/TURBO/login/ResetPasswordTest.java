package com.thread.TURBO.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity;
import com.thread.TURBO.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import studyserver.StudyServer;

/**
 * Password reset by e-mail (PasscodeAttemptFinish): a known e-mail gets the reset sent and the
 * participant goes on to choose the country and language and sign in again; an unknown one is
 * told so and stays.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    private final StudyServer server = new StudyServer().start(0);
    private MainApp app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        SignInTestSupport.configure(app, server);
        // a static of the main screen; another test's main screen may have left it set
        MainActivity.touchListenerEnabled = false;
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private Activity reset(String email) throws Exception {
        Activity activity = Robolectric.buildActivity(PasscodeAttemptFinish.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        activity.findViewById(R.id.bt_reset).performClick();
        SignInTestSupport.waitForFinishOrDialog(activity);
        return activity;
    }

    @Test
    public void aKnownEmailGetsTheResetAndGoesOnToSignIn() throws Exception {
        Activity activity = reset("alex@study.local");
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // signed-in countries ("country" set): the country and language screen, then sign-in
        assertEquals(CountryAndLanguageSelectionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anUnknownEmailIsToldSoAndStays() throws Exception {
        Activity activity = reset("nobody@study.local");
        assertFalse(activity.isFinishing());
        assertEquals("No participant with these details", SignInTestSupport.dialogMessage());
    }
}
