package com.thread.TURBO.ui.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.onboarding.OnboardingActivity;
import com.thread.TURBO.ui.ChangePasswordActivity;
import com.thread.TURBO.ui.DisplaySelectedLanguageActivity;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.ValidicTaskActivity;
import com.thread.TURBO.ui.ViewWebDocumentActivity;
import com.thread.TURBO.ui.DocumentsActivity;
import com.thread.TURBO.ui.fragment.profile.accounts.AccountListFragment;
import com.thread.TURBO.ui.layout.PassCodeCreationStep;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.ui.ViewTaskActivity;

import okhttp3.mockwebserver.RecordedRequest;
import events.AccountToggleRequest;
import prefs.PreferenceStore;
import studyserver.StudyServer;

/**
 * The profile tab as MainActivity shows it, against the study server stand-in with alex (P-1001)
 * signed in, one test a job plus the checks the screen makes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {
    private final StudyServer server = new StudyServer().start(0);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ProfileFragment tab;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        MainApp app = (MainApp) androidx.test.core.app.ApplicationProvider.getApplicationContext();
        PreferenceStore.getPreferences(true).edit().putBoolean("country", true)
                .putString("countryBaseURL", server.url()).putString("studyVersion", "SV-3")
                .putString("languageDisplayName", "English (United States)")
                .putBoolean("configurationDownloaded", true).commit();
        ResourcePathManager.studyVersion = "SV-3";
        File dir = new File(app.getFilesDir(), "STUDY-001/SV-3");
        dir.mkdirs();
        Files.write(new File(dir, "study.json").toPath(), "{\"clientName\":\"Study Co\",\"consentEnabled\":true}".getBytes());
        Files.write(new File(dir, "cohorts.json").toPath(), ("{\"cohortList\":[{\"cohortId\":\"COHORT-A\","
                + "\"associatedConsentList\":[{\"consentId\":\"CONSENT-MAIN\",\"consentName\":\"Informed consent\"}]}]}").getBytes());
        Files.write(new File(dir, "CONSENT-MAIN.html").toPath(), "<p>Consent</p>".getBytes());
        Files.write(new File(dir, "validic_apps.json").toPath(), "[{\"appName\":\"Fitbit\"}]".getBytes());
        Files.write(new File(dir, "license.html").toPath(), "<p>Licence</p>".getBytes());
        Files.write(new File(dir, "registration.json").toPath(), ("{\"totalFields\":["
                + "{\"key\":\"firstName\",\"fieldTitle\":\"First name\",\"isVisible\":true,\"isOptional\":\"required\"},"
                + "{\"key\":\"lastName\",\"fieldTitle\":\"Last name\",\"isVisible\":true,\"isOptional\":\"optional\"},"
                + "{\"key\":\"phoneNumber\",\"fieldTitle\":\"Phone number\",\"isVisible\":true,\"isOptional\":\"optional\"},"
                + "{\"key\":\"gender\",\"fieldTitle\":\"Gender\",\"isVisible\":true,\"isOptional\":\"optional\",\"lookupExpectedValue\":["
                + "{\"value\":\"Woman\",\"identifier\":\"G-W\"},{\"value\":\"Man\",\"identifier\":\"G-M\"},"
                + "{\"value\":\"Other gender identity\",\"identifier\":\"G-O\"}]},"
                + "{\"key\":\"regCustomField1\",\"fieldTitle\":\"Clinic\",\"isVisible\":true,\"isOptional\":\"optional\",\"expectedCountries\":[\"C-US\"]}]}").getBytes());
        PreferenceStore.getPreferences(true).edit().putString("countryId", "C-US").commit();
        app.onConfigurationDownloaded();
        MainApp.dataProvider.initApiClient();
        SessionInfo session = MainApp.dataProvider.signIn("alex", "2468", "en-US", "US", false).blockingGet().body();
        MainApp.studyManager.saveSession(session);
        MainApp.dataProvider.refreshUserProfile().blockingGet();
        // Online
        android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // Butterknife lets one click through at a time until the looper runs again; a click left
        // pending by an earlier test would swallow this test's clicks.
        java.lang.reflect.Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_profile);
        idle();
        tab = (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        server.shutdown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return tab.getView().findViewById(id);
    }

    private RecordedRequest request(String method, String pathPart) {
        RecordedRequest found = null;
        for (RecordedRequest request : server.requests()) {
            if (method.equals(request.getMethod()) && request.getPath().contains(pathPart)) {
                found = request;
            }
        }
        return found;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theProfileIsShown() {
        assertEquals("alex@study.local", ((EditText) view(R.id.email)).getText().toString());
        assertEquals("Alex", ((EditText) view(R.id.first_name)).getText().toString());
        assertEquals("Rivera", ((EditText) view(R.id.last_name)).getText().toString());
        assertEquals("P-1001", ((TextView) view(R.id.tv_pid)).getText().toString());
        assertEquals("STUDY-001", ((TextView) view(R.id.tv_sid)).getText().toString());
    }

    @Test
    public void anEditedNameIsSavedWhenTheScreenIsLeft() {
        ((EditText) view(R.id.first_name)).setText("Sam");
        controller.pause();
        idle();
        RecordedRequest put = request("PUT", "/profile");
        assertNotNull(put);
        assertTrue(put.getBody().readUtf8().contains("\"firstName\":\"Sam\""));
    }

    @Test
    public void anEmptyRequiredNameIsRefused() {
        ((EditText) view(R.id.first_name)).setText("");
        controller.pause();
        idle();
        assertNull(request("PUT", "/profile"));
        assertEquals(activity.getString(R.string.error_mandatory_field),
                String.valueOf(((TextInputLayout) view(R.id.input_layout_first_name)).getError()));
    }

    @Test
    public void anInvalidPhoneNumberIsRefused() {
        EditText phone = view(R.id.llPhoneNumber).findViewById(R.id.et_input);
        phone.setText("12");
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertNull(request("PUT", "/phonenumber"));
        assertEquals(activity.getString(R.string.error_phNo),
                String.valueOf(((TextInputLayout) view(R.id.llPhoneNumber).findViewById(R.id.input_layout)).getError()));
    }

    @Test
    public void theSmsSwitchUpdatesTheOptIn() {
        view(R.id.switchMessageToggleButton).performClick();
        idle();
        RecordedRequest put = request("PUT", "/smstoggle?optInSms=false");
        assertNotNull(put);
    }

    @Test
    public void passwordChangeIsSent() {
        view(R.id.change_password).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), started.getComponent().getClassName());

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, started).setup().get();
        ((EditText) change.findViewById(R.id.et_old_password)).setText("2468");
        ((EditText) change.findViewById(R.id.et_new_password)).setText("1357");
        ((EditText) change.findViewById(R.id.et_confirm_password)).setText("1357");
        change.findViewById(R.id.bt_change_password).performClick();
        idle();
        assertNotNull(request("POST", "/changepassword"));
        assertTrue(change.isFinishing());
    }

    @Test
    public void languageAndLicenceOpenTheirScreens() {
        view(R.id.selected_language).performClick();
        assertEquals(DisplaySelectedLanguageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        idle();
        assertEquals(View.VISIBLE, view(R.id.license).getVisibility());
        view(R.id.license).performClick();
        Intent licence = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewWebDocumentActivity.class.getName(), licence.getComponent().getClassName());
        assertTrue(licence.getStringExtra(ViewWebDocumentActivity.EXTRA_PATH).endsWith("STUDY-001/SV-3/license.html"));
    }

    @Test
    public void withdrawAsksForConfirmationFirst() {
        view(R.id.leave_study).performClick();
        idle();
        AlertDialog confirm = latestDialog();
        assertTrue(confirm.isShowing());
        assertNull(request("PUT", "/withdrawstudy"));

        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(request("PUT", "/withdrawstudy"));
    }

    @Test
    public void signOutAfterConfirmation() {
        view(R.id.sign_out).performClick();
        idle();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(request("PUT", "/signout"));
        // With no other account on the device the session ends: the start screen opens in place of the main one.
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertNotNull(start);
        assertTrue(start.getComponent().getClassName(), activity.isFinishing());
    }

    @Test
    public void theInfoDialogExplainsTheIds() {
        view(R.id.info).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
    @Test
    public void aValidPhoneNumberIsSaved() {
        EditText phone = view(R.id.llPhoneNumber).findViewById(R.id.et_input);
        phone.setText("2175550123");
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        RecordedRequest put = request("PUT", "/phonenumber");
        assertNotNull(put);
        assertTrue(put.getBody().readUtf8().contains("2175550123"));
    }

    @Test
    public void theDocumentsRowOpensTheDocuments() {
        view(R.id.documents).performClick();
        assertEquals(DocumentsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationSettingsOpenAfterTheNotice() {
        view(R.id.notifications).performClick();
        idle();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theAccountsRowListsTheAccounts() {
        view(R.id.tv_accounts).performClick();
        idle();
        boolean shown = false;
        for (androidx.fragment.app.Fragment shownFragment : activity.getSupportFragmentManager().getFragments()) {
            shown |= shownFragment instanceof AccountListFragment;
        }
        assertTrue(shown);
    }
    @Test
    public void thePasscodeIsChanged() {
        MainApp.storageAccess.createPinCode(activity, "2468");
        view(R.id.change_passcode).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewTaskActivity.class.getName(), started.getComponent().getClassName());

        // The passcode step's result as the task screen hands it back: the current PIN and the new one.
        StepResult<String> passcode = new StepResult<>(new PassCodeCreationStep("passcode", R.string.rsb_passcode_change_title));
        passcode.setResultForIdentifier("PassCodeCreationStep.oldPin", "2468");
        passcode.setResult("1357");
        TaskResult result = new TaskResult("task_settings_passcode");
        result.setStepResultForStepIdentifier("passcode", passcode);
        tab.onActivityResult(1244, Activity.RESULT_OK, new Intent().putExtra(ViewTaskActivity.EXTRA_TASK_RESULT, result));
        idle();
        assertTrue(MainApp.storageAccess.authenticate(activity, "1357"));
    }

    @Test
    public void withoutAPasscodeThereIsNoneToChange() {
        MainApp.storageAccess.removePinCode(activity);
        view(R.id.change_passcode).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
    @Test
    public void aCustomFieldIsShownAndSaved() {
        EditText clinic = view(R.id.ll_pii_view_container).findViewWithTag("regCustomField1").findViewById(R.id.et_input);
        assertEquals("Clinic", String.valueOf(((TextInputLayout) view(R.id.ll_pii_view_container)
                .findViewWithTag("regCustomField1").findViewById(R.id.input_layout)).getHint()));
        clinic.setText("North clinic");
        clinic.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        RecordedRequest put = request("PUT", "/profile");
        assertNotNull(put);
        assertTrue(put.getBody().readUtf8().contains("\"regCustomField1\":\"North clinic\""));
    }
    @Test
    public void theConsentIsReviewed() {
        assertEquals(View.VISIBLE, view(R.id.review_consent).getVisibility());
        view(R.id.review_consent).performClick();
        idle();
        latestDialog().getListView().performItemClick(null, 0, 0);
        idle();
        Intent consent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewWebDocumentActivity.class.getName(), consent.getComponent().getClassName());
        assertTrue(consent.getStringExtra(ViewWebDocumentActivity.EXTRA_PATH).endsWith("STUDY-001/SV-3/CONSENT-MAIN.html"));
    }

    @Test
    public void connectedDevicesOpenTheValidicScreen() {
        assertEquals(View.VISIBLE, view(R.id.tv_update_devices).getVisibility());
        view(R.id.tv_update_devices).performClick();
        assertEquals(ValidicTaskActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
    @Test
    public void aChosenGenderIsSaved() {
        view(R.id.gender).performClick();
        idle();
        latestDialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("Man", ((EditText) view(R.id.gender)).getText().toString());
        RecordedRequest put = request("PUT", "/profile");
        assertNotNull(put);
        String body = put.getBody().readUtf8();
        assertTrue(body, body.contains("\"Man\"") && body.contains("G-M"));
    }
    @Test
    public void addingAnotherAccountClearsThisOneAndStartsOver() {
        EventBus.getDefault().post(new AccountToggleRequest(1, null, null, null));
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The wipe takes the chosen country with it, so the start is the onboarding.
        assertEquals(OnboardingActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("is_from_profile", false));
        assertFalse(PreferenceStore.getPreferences(true).getBoolean("country", false));
    }
    @Test
    public void aConfirmedAccountDeletionRequestReachesTheServer() {
        view(R.id.tv_account_deletion).performClick();
        idle();
        assertNull(request("POST", "/request-delete-account"));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        RecordedRequest post = request("POST", "/participants/P-1001/request-delete-account");
        assertNotNull(post);
        assertTrue(post.getBody().readUtf8().contains("STUDY-001"));
    }
    @Test
    public void theTabShowsTheStatusTheServerReports() {
        assertEquals("", ((TextView) view(R.id.tv_participate)).getText().toString());
        server.setParticipantStatus("P-1001", "WITHDRAWSTUDY");
        // The tab opened again asks the server for the status.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_profile);
        idle();
        tab = (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertNotNull(request("GET", "/participants/P-1001/status"));
        assertEquals(activity.getString(R.string.not_participating), ((TextView) view(R.id.tv_participate)).getText().toString());
    }
}
