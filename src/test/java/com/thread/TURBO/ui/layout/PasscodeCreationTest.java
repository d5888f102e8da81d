package com.thread.TURBO.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.MainActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The passcode set at the first sign-in locks the app: back after a while away, the home screen
 * is covered until the passcode is given (a wrong one is refused).
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeCreationTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    @Test
    public void thePasscodeIsAskedForWhenTheParticipantComesBack() throws Exception {
        participant.signIn();
        assertTrue(participant.comeBackAfter(Duration.ofMinutes(6)) instanceof MainActivity);
        participant.enterPasscode("000000");
        assertEquals(participant.app.getString(R.string.rsb_pincode_enter_error),
                ((TextView) participant.view(R.id.text)).getText().toString());
        participant.enterPasscode(ParticipantSupport.PASSCODE);
        assertNull(participant.top().findViewById(R.id.pincode));
    }
}
