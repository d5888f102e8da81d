package com.thread.TURBO.login;

import static com.thread.TURBO.ParticipantSupport.PASSCODE;
import static com.thread.TURBO.ParticipantSupport.PHONE;
import static com.thread.TURBO.ParticipantSupport.PIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.onboarding.OnboardingActivity;
import com.thread.TURBO.ui.ChangePasswordActivity;
import com.thread.TURBO.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts on the device, from the profile tab: a second account added from the account
 * list, and the participant signing out and in again, both end signed in on the home screen
 * (through the country screen, the sign-in and a new passcode); a phone account's profile tab.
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

    /** From the launcher of a new install: signed in with this phone and PIN, on the profile tab. */
    private void profileTabOf(String phone, String pin) throws Exception {
        participant.launch();
        participant.toSignIn();
        signInAgain(phone, pin);
        participant.click(R.id.action_profile);
    }

    private String text(int id) {
        return ((TextView) participant.view(id)).getText().toString();
    }

    /** The rows of the account list, opened from the profile tab. */
    private List<String> accounts() throws Exception {
        participant.click(R.id.tv_accounts);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return rows;
    }

    @Test
    public void aSecondAccountIsAddedFromTheAccountList() throws Exception {
        participant.signIn();
        participant.click(R.id.action_profile);
        participant.click(R.id.tv_accounts);
        participant.answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(MainApp.profileRepository.getProfile()); // P-1001's profile, asked for before the wipe, is not kept
        participant.toSignIn();
        signInAgain("5550102", "1357");
        participant.click(R.id.action_profile);
        assertEquals("P-1002 Sam", text(R.id.tv_pid) + " " + text(R.id.first_name));
        assertEquals("[5550102 (signed in), 5550101]", accounts().toString());
        // back to the first account: the app signs in with its stored session
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        participant.settle();
        participant.click(R.id.action_profile);
        assertEquals("P-1001 Alex", text(R.id.tv_pid) + " " + text(R.id.first_name));
    }

    @Test
    public void thePhoneAccountsVerificationSmsSwitchReachesTheServer() throws Exception {
        profileTabOf("5550102", "1357");
        assertEquals(View.VISIBLE, participant.view(R.id.switchVPMessageToggleButton).getVisibility());
        participant.click(R.id.switchVPMessageToggleButton);
        assertTrue(participant.server.kept("P-1002", "verificationOptInSMS").getAsBoolean());
    }

    @Test
    public void anEmailAccountChangesItsPasswordFromTheProfileTab() throws Exception {
        profileTabOf("5550103", "8642");
        participant.click(R.id.change_password);
        assertTrue(participant.top() instanceof ChangePasswordActivity);
        participant.type(R.id.et_old_password, "8642");
        participant.type(R.id.et_new_password, "1357");
        participant.type(R.id.et_confirm_password, "1357");
        participant.click(R.id.bt_change_password);
        assertEquals("1357", participant.server.kept("P-1003", "password").getAsString());
        assertTrue(participant.top() instanceof MainActivity);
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
