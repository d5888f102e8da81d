/*
 * Walks a participant with no username through creating one, using only the rule's helpers. Asking
 * for the username by e-mail brings two dialogs in turn, the second saying a code was sent. The
 * test reads that code back from the rule's server and types it with a new username and password.
 * A mismatched confirmation must leave an error on the confirm field, and a matching one submits.
 * Afterwards the old PIN is refused, while the new password leads through the passcode screen to
 * MainActivity.
 */
package com.thread.TURBO.login;

import static com.thread.TURBO.ParticipantSupport.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A participant without a username (P-1002) creates one from the forgot-username step with the
 * code sent to the e-mail and a password typed twice (once mistyped); the old PIN then no longer
 * signs in, the password chosen there does.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateUserNameTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own
     * ParticipantSupport.
     */
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    @Test
    public void aUsernameIsCreatedAndSignsInWithThePasswordChosenThere() throws Exception {
        participant.launch();
        participant.toSignIn();
        participant.click(R.id.tv_forgot_username);
        participant.type(R.id.et_emailForUserName, "sam@study.local");
        participant.click(R.id.bt_retrieve_username_button);
        // The dialogs come in order: the first must say the account has no username, and only
        // answering it brings the second, which says the code was sent.
        assertEquals(participant.app.getString(R.string.label_user_dose_not_have_username), dialogMessage());
        participant.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(participant.app.getString(R.string.label_verification_code_has_been_sent), dialogMessage());
        participant.answer(DialogInterface.BUTTON_POSITIVE);

        // The code is the last one the server issued for P-1002, so the test never holds a fixed
        // code.
        participant.type(R.id.etVerificationCode, participant.server.lastOtp("P-1002"));
        participant.type(R.id.editTextUserName, "samuel1");
        participant.type(R.id.etCreateUserNameNewPassword, "Secret#123");
        participant.type(R.id.etConfirm_password, "Secret#321");
        participant.click(R.id.btnSetCreateUserName);
        // String.valueOf turns a null error into the text "null", so a field with no error fails
        // with a readable mismatch rather than an exception.
        assertEquals(participant.app.getString(R.string.error_confirm_password),
                String.valueOf(participant.<TextInputLayout>view(R.id.textInputConfirm_password).getError()));
        // Only the confirmation is retyped; the code, username and password stay in their fields
        // from before.
        participant.type(R.id.etConfirm_password, "Secret#123");
        participant.click(R.id.btnSetCreateUserName);

        participant.signInWith("5550102", "1357");
        assertEquals("Incorrect username or PIN", dialogMessage());
        participant.signInWith("5550102", "Secret#123");
        // The passcode is entered twice, once to set it and once to confirm it, before the home
        // screen resumes.
        participant.enterPasscode("246801");
        participant.enterPasscode("246801");
        assertTrue(participant.resume() instanceof MainActivity);
    }
}
