package com.thread.TURBO.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.accounts.model.Account;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.data.db.AppDatabase;
import com.thread.TURBO.ui.fragment.dashboard.DashboardFragment;
import com.thread.TURBO.ui.fragment.tasks.TaskSchedulePresenter;
import com.thread.TURBO.ui.fragment.tasks.TasksFragment;
import com.thread.TURBO.utils.DateUtils;
import com.thread.widget.calendar.CalendarTimeTravelCustomView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.talberia.backbone.ResourcePathManager;

import account.AccountRepository;
import okhttp3.mockwebserver.RecordedRequest;
import prefs.PreferenceKeys;
import prefs.PreferenceStore;
import storage.EventLogger;
import studyserver.StudyServer;

/**
 * The home screen as the app shows it after sign-in (alex = P-1001, study started two days ago),
 * against the study server stand-in: one test a job of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final StudyServer server = new StudyServer().start(0);
    private MainApp app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        app = (MainApp) androidx.test.core.app.ApplicationProvider.getApplicationContext();
        // The account store is one per process; each test starts with this test's accounts (the
        // store's country points the app at this test's server).
        Field accounts = AccountRepository.class.getDeclaredField("instance");
        accounts.setAccessible(true);
        accounts.set(null, null);
        PreferenceStore.getPreferences(true).edit().putBoolean("country", true)
                .putString("countryBaseURL", server.url())
                .putString("serverlessWebSocketUrl", server.socketUrl()).putString("studyVersion", "SV-3")
                .putBoolean("configurationDownloaded", true).commit();
        ResourcePathManager.studyVersion = "SV-3";
        File study = new File(app.getFilesDir(), "STUDY-001/SV-3/study.json");
        study.getParentFile().mkdirs();
        Files.write(study.toPath(), "{}".getBytes());
        app.onConfigurationDownloaded();
        MainApp.dataProvider.initApiClient();
        SessionInfo session = MainApp.dataProvider.signIn("alex", "2468", "en-US", "US", false).blockingGet().body();
        MainApp.studyManager.saveSession(session);
        PreferenceStore.put(PreferenceKeys.SIGNED_IN, Boolean.TRUE);
        PreferenceStore.getPreferences(true).edit().putLong("start_date", session.getStartDate()).commit();
        AppDatabase.getInstance(app).clearAllTables();
        // The device is online.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        server.shutdown();
    }

    private MainActivity launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        activity = controller.get();
        return activity;
    }

    private MainActivity launch() {
        return launch(new Intent(app, MainActivity.class));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private boolean asked(String pathPart) {
        for (RecordedRequest request : server.requests()) {
            if (request.getPath().contains(pathPart)) {
                return true;
            }
        }
        return false;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 3000);
    }

    @Test
    public void tabsShowTheirScreens() {
        launch();
        assertTrue(shown() instanceof TasksFragment);
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);

        tabs.setSelectedItemId(R.id.action_dashboard);
        idle();
        assertTrue(shown() instanceof DashboardFragment);
        assertEquals(activity.getString(R.string.dashboard), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        tabs.setSelectedItemId(R.id.action_activities);
        idle();
        assertTrue(shown() instanceof TasksFragment);
        assertEquals(activity.getString(R.string.activities), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void bellOpensTheSeededNotifications() {
        launch();
        View bell = activity.findViewById(R.id.viewSlide);
        assertEquals(View.VISIBLE, bell.getVisibility());
        assertEquals("2", ((TextView) activity.findViewById(R.id.text_count_notification)).getText().toString());

        bell.performClick();
        idle();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 20 && !drawer.isDrawerOpen(Gravity.END); i++) {
            // No frames are drawn here: the drawer's slide is stepped by hand.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        assertEquals("", ((TextView) activity.findViewById(R.id.text_count_notification)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rvNotificationList);
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Welcome", ((TextView) list.getChildAt(0).findViewById(R.id.text_notification_title)).getText().toString());
        assertEquals("Reminder", ((TextView) list.getChildAt(1).findViewById(R.id.text_notification_title)).getText().toString());
    }

    @Test
    public void expiredSessionAsksToSignInAgain() {
        launch();
        // The server no longer knows the session: the next request (here the profile tab's profile
        // update) is answered 401.
        server.endSessions();
        MainApp.dataProvider.updateProfile(activity, MainApp.studyManager.getProfile()).blockingFirst();
        idle();
        AlertDialog dialog = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing() && activity.getString(R.string.rss_network_error_session_timeout)
                    .equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))) {
                dialog = (AlertDialog) shown;
            }
        }
        assertNotNull(dialog);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(CountryAndLanguageSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceStore.get(PreferenceKeys.SIGNED_IN));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeTravelMovesTheTaskListsDay() {
        PreferenceStore.put(PreferenceKeys.TIME_TRAVEL_ENABLED, true);
        launch();
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[3];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[3];
        for (int i = 0; i < 3; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 100 * i;
            coords[i].y = 500;
        }
        activity.findViewById(R.id.drawer_layout).dispatchTouchEvent(MotionEvent.obtain(now, now,
                MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_timetravel_calender).getVisibility());

        Date tomorrow = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
        CalendarTimeTravelCustomView calendar = activity.findViewById(R.id.layout_timetravel_calender).findViewById(R.id.calendarView);
        GridLayout grid = (GridLayout) calendar.getChildAt(1);
        String label = new SimpleDateFormat("d").format(tomorrow);
        for (int i = grid.getChildCount() - 1; i >= 0; i--) {
            if (label.contentEquals(((TextView) grid.getChildAt(i)).getText())) {
                grid.getChildAt(i).performClick();
                break;
            }
        }
        idle();
        activity.findViewById(R.id.btn_confirm).performClick();
        idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_container).getVisibility());
        assertEquals(DateUtils.getPlainDateFromDateTime(tomorrow.getTime()),
                DateUtils.getPlainDateFromDateTime(PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_DATE).getTime()));
        assertEquals(DateUtils.getPlainDateFromDateTime(tomorrow.getTime()),
                DateUtils.getPlainDateFromDateTime(TaskSchedulePresenter.selectedDate.getTime()));
    }

    @Test
    public void licenceFileIsDownloaded() throws Exception {
        launch();
        File pem = new File(activity.getFilesDir(), "Pem/licence.pem");
        for (int i = 0; i < 50 && !pem.exists(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(pem.exists());
        assertTrue(new String(Files.readAllBytes(pem.toPath()), StandardCharsets.UTF_8).startsWith("-----BEGIN PUBLIC KEY-----"));
    }

    @Test
    public void returnToVideoBannerWhileOnACall() {
        PreferenceStore.put(PreferenceKeys.ACCOUNT_ON_CALL, true);
        launch();
        ViewGroup main = activity.findViewById(R.id.main_container);
        TextView banner = (TextView) main.getChildAt(main.getChildCount() - 1);
        assertEquals(activity.getString(R.string.label_returntovideo), banner.getText().toString());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        banner.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void documentsLinkOpensTheDocuments() throws Exception {
        launch(new Intent(app, MainActivity.class).putExtra("Document", "Document"));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started != null && !DocumentsActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals("Document", started.getStringExtra("DOCUMENT_NOTIFICATION"));

        // The documents screen lists the participant's documents and opens the one tapped.
        DocumentsActivity documents = Robolectric.buildActivity(DocumentsActivity.class, started).setup().get();
        idle();
        android.widget.ListView list = documents.findViewById(R.id.documents_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Informed consent", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        idle();
        Intent opened = shadowOf(documents).getNextStartedActivity();
        assertEquals(ViewWebDocumentActivity.class.getName(), opened.getComponent().getClassName());
        String path = opened.getStringExtra(ViewWebDocumentActivity.EXTRA_PATH);
        assertTrue(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).contains("Informed consent"));
    }

    @Test
    public void signedInAccountsCountryAppliedOnResume() {
        LanguageCountryModel.Countries country = new LanguageCountryModel.Countries();
        country.country_id = "US";
        country.name = "Testland";
        country.baseUrl = server.url();
        country.serverlessWebSocketUrl = server.socketUrl();
        AccountRepository.getInstance(app).addAccount(new Account("alex@example.com", "alex", country, null, null));
        launch();
        assertEquals("Testland", PreferenceStore.getPreferences(true).getString("countryName", ""));
        assertEquals(server.url(), api.ApiClient.retrofit.baseUrl().toString());
    }

    @Test
    public void statusChangeReloadsTheSchedule() {
        EventLogger.put("is_status_changed", Boolean.TRUE);
        EventLogger.put("status_change", 1);
        launch();
        assertTrue(asked("schedules/notifications"));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(EventLogger.get("is_status_changed", Boolean.TRUE));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }
}
