package com.thread.TURBO.login;

import static com.thread.TURBO.ParticipantSupport.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;

import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A participant who forgot the username asks for it from the sign-in step: an unknown e-mail is
 * told so, a known one gets the username sent, and the participant is back on the sign-in step.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotUsernameTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    @Test
    public void theUsernameIsAskedForFromTheSignInStep() throws Exception {
        participant.launch();
        participant.toSignIn();
        participant.click(R.id.tv_forgot_username);
        participant.type(R.id.et_emailForUserName, "nobody@study.local");
        participant.click(R.id.bt_retrieve_username_button);
        assertEquals(participant.app.getString(R.string.label_user_email_not_found), dialogMessage());
        participant.answer(DialogInterface.BUTTON_POSITIVE);

        participant.type(R.id.et_emailForUserName, "alex@study.local");
        participant.click(R.id.bt_retrieve_username_button);
        assertEquals(participant.app.getString(R.string.label_username_has_been_sent), dialogMessage());
        participant.answer(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(participant.view(R.id.btn_sign_in));
    }
}
