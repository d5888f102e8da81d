package com.thread.TURBO.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.widget.DocumentSubmitBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.talberia.backbone.task.OrderedTask;
import org.talberia.backbone.ui.ViewTaskActivity;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/**
 * E-mail verification inside a task: "Continue" sends the code the participant got; a wrong code
 * is shown and the step stays, the right one goes on. Nothing in the app reaches the step, nor
 * the sign-up that parks its session (SESSION_INFO): both are set here over the launched app.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailVerificationStepTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    private Activity tapContinue(String code) throws Exception {
        Activity step = Robolectric.buildActivity(ViewTaskActivity.class, ViewTaskActivity.newIntent(participant.app,
                new OrderedTask("task_verify_email", new VerificationConfirmationStep("alex@study.local", code, "secret-1")))).setup().get();
        ViewGroup container = step.findViewById(R.id.rsb_content_container);
        Dialog shown = ShadowDialog.getLatestDialog();
        ((DocumentSubmitBar) container.getChildAt(0).findViewById(R.id.startBtn)).getNextActionView().performClick();
        ParticipantSupport.waitFor(() -> step.isFinishing() || ShadowDialog.getLatestDialog() != shown);
        return step;
    }

    @Test
    public void aWrongCodeIsShownAndTheRightOneGoesOn() throws Exception {
        participant.launch();
        PreferenceStore.put(PreferenceKeys.SESSION_INFO,
                MainApp.dataProvider.signIn("alex", "2468", "en-US", "US", false).blockingGet().body());
        assertFalse(tapContinue("000000").isFinishing());
        assertEquals(participant.app.getString(R.string.INVALID_OTP), ParticipantSupport.dialogMessage());
        assertTrue(tapContinue(participant.server.lastOtp("P-1001")).isFinishing());
    }
}
