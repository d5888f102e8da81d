package com.thread.TURBO.login;

import static com.thread.TURBO.ParticipantSupport.PASSCODE;
import static com.thread.TURBO.ParticipantSupport.PHONE;
import static com.thread.TURBO.ParticipantSupport.PIN;
import static com.thread.TURBO.ParticipantSupport.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.PasscodeTaskActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone and PIN sign-in the onboarding offers: an empty PIN is asked for without asking the
 * server, a wrong one is refused, and the first sign-in asks for a new passcode (typed twice,
 * once mistyped) before the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInStepTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    @Test
    public void theFirstSignInAsksForANewPasscodeBeforeTheHomeScreen() throws Exception {
        participant.launch();
        participant.toSignIn();
        int asked = participant.server.requests().size();
        participant.signInWith(PHONE, "");
        assertEquals(participant.app.getString(R.string.label_enter_phone_and_pin), dialogMessage());
        assertEquals(asked, participant.server.requests().size());
        participant.signInWith(PHONE, "1111");
        assertEquals("Incorrect username or PIN", dialogMessage());

        participant.signInWith(PHONE, PIN);
        assertTrue(participant.top() instanceof PasscodeTaskActivity);
        participant.enterPasscode(PASSCODE);
        participant.enterPasscode("246801");
        assertEquals(participant.app.getString(R.string.rsb_passcode_mismatch), participant.<TextView>view(R.id.text).getText().toString());
        participant.enterPasscode(PASSCODE);
        participant.enterPasscode(PASSCODE);
        assertTrue(participant.resume() instanceof MainActivity);
    }
}
