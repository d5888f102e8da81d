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
import com.thread.TURBO.onboarding.OnboardingActivity;
import com.thread.TURBO.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.talberia.backbone.ui.ViewTaskActivity;

import studyserver.StudyServer;

/**
 * Phone and PIN sign-in as the onboarding screen offers it, through its step (SignInStepLayout and the login SignInPresenter): the
 * right PIN signs the participant in with the session stored; a wrong PIN and an empty field are
 * shown and the step stays.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInStepTest {
    private final StudyServer server = new StudyServer().start(0);
    private MainApp app;
    private Activity onboarding;
    private Intent signInTask;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        SignInTestSupport.configure(app, server);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private Activity signIn(String phone, String pin) throws Exception {
        onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        onboarding.findViewById(R.id.onboarding_sign_in).performClick();
        signInTask = shadowOf(onboarding).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ViewTaskActivity.class, signInTask).setup().get();
        ((EditText) activity.findViewById(R.id.et_country_code)).setText("+1");
        ((EditText) activity.findViewById(R.id.et_phone_number)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_pin_code)).setText(pin);
        activity.findViewById(R.id.btn_sign_in).performClick();
        SignInTestSupport.waitForFinishOrDialog(activity);
        return activity;
    }

    @Test
    public void theRightPinSignsTheParticipantInWithTheSessionStored() throws Exception {
        Activity activity = signIn("5550101", "2468");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(MainApp.dataProvider.isSignedIn(app));
        assertEquals("P-1001", MainApp.dataProvider.getParticipantId());
        shadowOf(onboarding).receiveResult(signInTask, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPinIsShownAndNobodyIsSignedIn() throws Exception {
        Activity activity = signIn("5550101", "1111");
        assertFalse(activity.isFinishing());
        assertEquals("Incorrect username or PIN", SignInTestSupport.dialogMessage());
        assertFalse(MainApp.dataProvider.isSignedIn(app));
    }

    @Test
    public void anEmptyPinIsAskedForWithoutAskingTheServer() throws Exception {
        int before = server.requests().size();
        Activity activity = signIn("5550101", "");
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.label_enter_phone_and_pin), SignInTestSupport.dialogMessage());
        assertEquals(before, server.requests().size());
    }
}
