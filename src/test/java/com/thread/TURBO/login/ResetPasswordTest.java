package com.thread.TURBO.login;

import static com.thread.TURBO.ParticipantSupport.PHONE;
import static com.thread.TURBO.ParticipantSupport.PIN;
import static com.thread.TURBO.ParticipantSupport.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.onboarding.OnboardingActivity;
import com.thread.TURBO.ui.MainActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A participant who forgot the passcode: the passcode screen's forgot link opens the password
 * reset (an unknown e-mail is told so); the reset ends the session with its passcode, the old PIN
 * no longer signs in, the new password from the e-mail does and a new passcode is set.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    @Test
    public void aForgottenPasscodeIsResetWithThePasswordAndANewPasscodeIsSet() throws Exception {
        participant.signIn();
        participant.comeBackAfter(Duration.ofMinutes(6));
        participant.click(R.id.rsb_forgot_passcode_button);
        participant.type(R.id.et_email, "nobody@study.local");
        participant.click(R.id.bt_reset);
        assertEquals("No participant with these details", dialogMessage());
        assertTrue(participant.answer(DialogInterface.BUTTON_POSITIVE) instanceof PasscodeAttemptFinish);
        assertTrue(participant.server.requests().stream().noneMatch(sent -> sent.getPath().endsWith("/signout")));

        participant.type(R.id.et_email, "alex@study.local");
        participant.click(R.id.bt_reset);
        // The study allows time travel, so the home screen armed its one-shot way to the onboarding.
        assertTrue(participant.top() instanceof OnboardingActivity);
        participant.click(R.id.onboarding_sign_in);
        participant.signInWith(PHONE, PIN);
        assertEquals("Incorrect username or PIN", dialogMessage());
        participant.signInWith(PHONE, participant.server.lastOtp("P-1001"));
        participant.enterPasscode("246801");
        participant.enterPasscode("246801");
        assertTrue(participant.resume() instanceof MainActivity);
    }
}
