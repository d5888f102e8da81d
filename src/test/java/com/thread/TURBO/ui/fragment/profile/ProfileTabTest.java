/*
 * Covers the profile tab of the home screen for a signed-in participant. It checks the fields
 * shown, and that edits are saved to the server when confirmed with done or when the app is left.
 * It also covers the SMS opt-in switch online and offline, the rows that open other screens, and
 * the withdraw, sign-out and deletion requests that go out only after confirmation. The @Before
 * method signs in and opens the tab, so every test starts with the tab shown. Saves are checked
 * through sent, which reads request bodies the test server recorded, and dialogs through
 * Robolectric's latest shown dialog.
 */
package com.thread.TURBO.ui.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.DisplaySelectedLanguageActivity;
import com.thread.TURBO.ui.DocumentsActivity;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.ViewWebDocumentActivity;
import com.thread.TURBO.ui.fragment.profile.accounts.AccountListFragment;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import okhttp3.mockwebserver.RecordedRequest;

/** The profile tab of the home screen, P-1001 signed in from the launcher; one test a job. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();
    /**
     * The home screen from signIn; taps made through it keep it on top, and opened reads the
     * intents it started.
     */
    private Activity home;

    @Before
    public void openTheProfileTab() throws Exception {
        home = participant.signIn();
        participant.click(R.id.action_profile);
    }

    private String text(int id) {
        return ((TextView) participant.view(id)).getText().toString();
    }

    /** The body of the last request of this method whose path holds this part, or null for none. */
    private String sent(String method, String pathPart) {
        String body = null;
        // Walks every recorded request and overwrites body on each match, so the last match wins,
        // and null stays when nothing matches. Tests rely on that null to prove no request was
        // sent.
        for (RecordedRequest request : participant.server.requests()) {
            if (method.equals(request.getMethod()) && request.getPath().contains(pathPart)) {
                // The body buffer is cloned before reading, because readUtf8 consumes a buffer and
                // a later call must be able to read the same body again.
                body = request.getBody().clone().readUtf8();
            }
        }
        return body;
    }

    private static AlertDialog latestDialog() {
        // The cast assumes the latest dialog is the AndroidX AlertDialog type; a dialog of another
        // type would fail here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A tap on a row of the tab whose screen is not followed, so the home screen stays on top. */
    private void tap(int id) {
        home.findViewById(id).performClick();
        ParticipantSupport.idle();
    }

    private String opened() {
        // Pops the next intent the home screen started and returns its target class name. Each
        // call consumes one intent, so calls must follow the taps in the same order.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    /** A field of the custom rows (phone number, clinic): its text typed and confirmed with the keyboard's done. */
    private void enter(View row, String text) {
        EditText field = row.findViewById(R.id.et_input);
        field.setText(text);
        // Calling onEditorAction with done triggers the row's save as the keyboard's done key
        // would; the idle then lets the request go out.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ParticipantSupport.idle();
    }

    @Test
    public void theProfileIsShownWithItsIdsExplained() throws Exception {
        // a phone account: the study's verification phone stands for the e-mail and the password
        assertEquals(View.GONE, participant.view(R.id.input_layout_email).getVisibility());
        assertEquals(View.GONE, participant.view(R.id.change_password).getVisibility());
        assertEquals("Alex", text(R.id.first_name));
        assertEquals("Rivera", text(R.id.last_name));
        assertEquals("P-1001", text(R.id.tv_pid));
        assertEquals("STUDY-001", text(R.id.tv_sid));
        // the participant's own SMS phone is shown without an error
        assertNull(((TextInputLayout) participant.view(R.id.llPhoneNumber).findViewById(R.id.input_layout)).getError());
        participant.click(R.id.info);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEditedNameIsSavedWhenTheAppIsLeftAndAnEmptyOneIsRefused() {
        ((EditText) participant.view(R.id.first_name)).setText("");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home); // the participant leaves the app
        ParticipantSupport.idle();
        // An empty first name is refused: no PUT to the profile goes out, and the field shows the
        // mandatory-field error.
        assertNull(sent("PUT", "/profile"));
        assertEquals(home.getString(R.string.error_mandatory_field),
                String.valueOf(((TextInputLayout) participant.view(R.id.input_layout_first_name)).getError()));

        // Resuming first mirrors a return to the app, so the second pause below is a fresh leave
        // that sends the corrected name.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        ((EditText) participant.view(R.id.first_name)).setText("Sam");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        ParticipantSupport.idle();
        assertTrue(sent("PUT", "/profile").contains("\"firstName\":\"Sam\""));
    }

    @Test
    public void aPhoneNumberIsSavedAndAnInvalidOneRefused() {
        // A two-digit number is refused with the phone-number error and nothing is sent; the
        // ten-digit number that follows goes out in a PUT.
        enter(participant.view(R.id.llPhoneNumber), "12");
        assertNull(sent("PUT", "/phonenumber"));
        assertEquals(home.getString(R.string.error_phNo), String.valueOf(((TextInputLayout) participant
                .view(R.id.llPhoneNumber).findViewById(R.id.input_layout)).getError()));
        enter(participant.view(R.id.llPhoneNumber), "2175550123");
        assertTrue(sent("PUT", "/phonenumber").contains("2175550123"));
        // the country shown beside it, not picked again, is kept with it
        assertEquals("\"US\"", String.valueOf(participant.server.kept("P-1001", "smsCountryIsoName")));
    }

    @Test
    public void aCustomFieldIsShownAndSaved() {
        // Custom fields are found by their tag inside the PII container, and the row's hint
        // carries the field's label.
        View clinic = participant.view(R.id.ll_pii_view_container).findViewWithTag("regCustomField1");
        assertEquals("Clinic", String.valueOf(((TextInputLayout) clinic.findViewById(R.id.input_layout)).getHint()));
        enter(clinic, "North clinic");
        assertTrue(sent("PUT", "/profile").contains("\"regCustomField1\":\"North clinic\""));
    }

    @Test
    public void aChosenGenderIsSaved() throws Exception {
        participant.click(R.id.gender);
        // Picks the second entry of the list dialog. The saved body holds two forms of the choice,
        // checked as two separate quoted strings that differ only in case.
        latestDialog().getListView().performItemClick(null, 1, 1);
        ParticipantSupport.idle();
        assertEquals("Man", text(R.id.gender));
        String body = sent("PUT", "/profile");
        assertTrue(body, body.contains("\"Man\"") && body.contains("\"man\""));
    }

    @Test
    public void theSmsSwitchUpdatesTheOptIn() throws Exception {
        participant.click(R.id.switchMessageToggleButton);
        // The first tap turns SMS off, and the query string carries the new value.
        assertNotNull(sent("PUT", "/smstoggle?optInSms=false"));

        ConnectivityManager connectivity = participant.app.getSystemService(ConnectivityManager.class);
        // Empty network capabilities make the device look offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        participant.click(R.id.switchMessageToggleButton); // offline: the app says so, and nothing waits
        // Offline, the second tap sends nothing, leaves no progress dialog showing and keeps the
        // switch clickable.
        assertNull(sent("PUT", "/smstoggle?optInSms=true"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertTrue(participant.view(R.id.switchMessageToggleButton).isClickable());
    }

    @Test
    public void theRowsOpenTheirScreens() throws Exception {
        // Each tap is followed by exactly one opened or getNextStartedActivity call, which
        // consumes the intent that tap started and keeps taps and checks in step.
        tap(R.id.selected_language);
        assertEquals(DisplaySelectedLanguageActivity.class.getName(), opened());
        tap(R.id.documents);
        assertEquals(DocumentsActivity.class.getName(), opened());
        tap(R.id.license);
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra(ViewWebDocumentActivity.EXTRA_PATH)
                .endsWith("STUDY-001/SV-3/license.html"));
        tap(R.id.privacy_policy);
        // The privacy policy is passed as a path to a file that exists on the device.
        assertTrue(new File(shadowOf(home).getNextStartedActivity().getStringExtra(ViewWebDocumentActivity.EXTRA_PATH)).isFile());
        tap(R.id.review_consent);
        // Review consent first asks which document to show; the first entry opens the main
        // consent.
        latestDialog().getListView().performItemClick(null, 0, 0);
        ParticipantSupport.idle();
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra(ViewWebDocumentActivity.EXTRA_PATH)
                .endsWith("STUDY-001/SV-3/CONSENT-MAIN.html"));
        tap(R.id.notifications);
        // Confirming the notifications dialog sends the participant to the system's per-app
        // notification settings.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ParticipantSupport.idle();
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        tap(R.id.tv_accounts);
        boolean accounts = false;
        // The accounts row shows a fragment rather than starting an activity, so every fragment in
        // the manager is checked for an AccountListFragment.
        for (Fragment shown : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            accounts |= shown instanceof AccountListFragment;
        }
        assertTrue(accounts);
    }

    @Test
    public void withdrawingAsksForConfirmationFirst() throws Exception {
        participant.click(R.id.leave_study);
        // Nothing goes out before the positive button is pressed.
        assertNull(sent("PUT", "/withdrawstudy"));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ParticipantSupport.idle();
        assertNotNull(sent("PUT", "/withdrawstudy"));
    }

    @Test
    public void signingOutAfterConfirmationEndsTheSession() throws Exception {
        participant.click(R.id.sign_out);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        participant.settle();
        assertNotNull(sent("PUT", "/signout"));
        assertTrue(home.isFinishing()); // with no other account the start opens in place of the home screen
        assertFalse(participant.top() instanceof MainActivity);
    }

    @Test
    public void aConfirmedAccountDeletionRequestReachesTheServer() throws Exception {
        participant.click(R.id.tv_account_deletion);
        assertNull(sent("POST", "/request-delete-account"));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ParticipantSupport.idle();
        // The deletion request goes to the participant's own path and names the study in its body.
        assertTrue(sent("POST", "/participants/P-1001/request-delete-account").contains("STUDY-001"));
    }

    @Test
    public void theTabShowsTheStatusTheServerReports() throws Exception {
        // An active participant shows an empty status. After the server marks the participant
        // withdrawn, leaving the tab and opening it again makes it fetch the status and show the
        // not-participating text.
        assertEquals("", text(R.id.tv_participate));
        participant.server.setParticipantStatus("P-1001", "WITHDRAWSTUDY");
        participant.click(R.id.action_activities);
        participant.click(R.id.action_profile); // the tab opened again asks the server
        assertNotNull(sent("GET", "/participants/P-1001/status"));
        assertEquals(home.getString(R.string.not_participating), text(R.id.tv_participate));
    }
}
