package com.thread.TURBO.login;

import static com.thread.TURBO.ParticipantSupport.PASSCODE;
import static com.thread.TURBO.ParticipantSupport.PHONE;
import static com.thread.TURBO.ParticipantSupport.PIN;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.onboarding.OnboardingActivity;
import com.thread.TURBO.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The accounts on the device, from the profile tab: a second account added from the account
 * list, and the participant signing out and in again, both end signed in on the home screen
 * (through the country screen, the sign-in and a new passcode).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    /** On the sign-in step: signs in and sets a new passcode. */
    private void signInAgain(String phone, String pin) throws Exception {
        participant.signInWith(phone, pin);
        participant.enterPasscode(PASSCODE);
        participant.enterPasscode(PASSCODE);
        assertTrue(participant.resume() instanceof MainActivity);
    }

    @Test
    public void aSecondAccountIsAddedFromTheAccountList() throws Exception {
        participant.signIn();
        participant.click(R.id.action_profile);
        participant.click(R.id.tv_accounts);
        participant.answer(DialogInterface.BUTTON_POSITIVE);
        participant.toSignIn();
        signInAgain("5550102", "1357");
    }

    @Test
    public void theParticipantSignsOutAndInAgain() throws Exception {
        participant.signIn();
        participant.click(R.id.action_profile);
        participant.click(R.id.sign_out);
        participant.answer(DialogInterface.BUTTON_POSITIVE);
        // The study allows time travel, so the home screen armed its one-shot way to the onboarding.
        assertTrue(participant.top() instanceof OnboardingActivity);
        participant.click(R.id.onboarding_sign_in);
        signInAgain(PHONE, PIN);
    }
}
