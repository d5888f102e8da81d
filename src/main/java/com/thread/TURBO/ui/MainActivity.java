/*
 * MainActivity hosts the tabbed home screen: it swaps tab fragments into frame_container, runs a
 * paged notification list inside a locked drawer, and offers a time-travel picker that stores a
 * chosen date and clock time in PreferenceStore. onCreate fixes the order of setup. The session is
 * reloaded first, then views are bound, time-travel state is restored and listeners are attached,
 * and only then do launch sync, navigation and the PEM download start. The notification loaders,
 * the scroll listener and refreshData share the paging fields (requestPage, loadingMore,
 * allPagesLoaded, needsRefresh). Every notification request also reads the time-travel date and
 * time written by the picker. Picking a day on the calendar pulls that day's schedules from local
 * storage, then fetches a wider window from the server and stores it on an io thread.
 */
package com.thread.TURBO.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

import callbacks.HostCallback;
import callbacks.ResultCallback;
import callbacks.TimeTravelListener;

import listeners.OnDateSelectionListener;
import listeners.OnInactiveDateSelectionListener;

import com.applanga.android.Applanga;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.accounts.model.Account;
import account.AccountRepository;
import com.thread.TURBO.dashboard.DashboardOverlayConsumer;
import com.thread.TURBO.datasync.DataSyncTracker;
import com.thread.TURBO.datasync.job.ScheduleNotificationJob;
import com.thread.TURBO.model.ClearNotificationDataModel;
import com.thread.TURBO.model.NotificationPostDataModel;
import com.thread.TURBO.model.NotificationResponseList;
import com.thread.TURBO.model.PemData;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.TaskScheduleAndNotifications;
import com.thread.TURBO.onboarding.OnboardingActivity;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.TURBO.ui.fragment.tasks.TasksFragment;
import com.thread.TURBO.utils.DateUtils;
import com.thread.TURBO.utils.Util;
import com.thread.TURBO.utils.tooltip.Tooltip;
import com.thread.widget.calendar.CalendarTimeTravelCustomView;

import adapters.NotificationAdapter;

import api.ApiClient;

import display.DisplayUtils;

import events.SessionExpiredEvent;
import events.StopSyncEvent;

import app.logging.AppLogger;
import app.logging.LogTags;

import navigation.SessionNavigator;

import notification.NormalNotificationAlerts;

import paging.PaginationScrollListener;

import participant.ParticipantInfo;

import presenter.SessionPresenter;

import app.session.AppLocaleManager;
import session.ConnectivityObserver;
import app.session.CountryPreferenceWriter;
import app.session.CountrySelectionChecker;
import app.session.LanguageManager;
import app.session.WebSocketManager;

import storage.EventLogger;

import subscriptions.SubscriptionHelper;

import tabs.TabItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.ObservableUtils;
import org.talberia.backbone.utils.ViewUtils;

import retrofit2.Response;

/**
 * Besides the view click handler, the class answers presenter callbacks (showProgress,
 * hideProgress, openOnboarding) and HostCallback requests from its fragments such as
 * reloadNotifications. It also subscribes to EventBus events between onCreate and onDestroy.
 */
public class MainActivity extends BaseActivity
        implements SessionPresenter.Callback, View.OnClickListener, HostCallback, com.thread.TURBO.bridge.LicenceHolder {
    /**
     * Created in initViews; clearAllNotifications reads its participant id when it builds the
     * clear request.
     */
    private ParticipantInfo participantInfo;
    /**
     * Kept across process death through onSaveInstanceState and onCreate. After a result arrives,
     * forwardActivityResult hands it to TasksFragment as its current schedule.
     */
    public TaskSchedule pendingTaskSchedule;

    private View progressView;
    /**
     * Set only when onCreate restores pendingTaskSchedule from a saved state, so results are
     * forwarded only after such a restore.
     */
    private boolean hasTaskScheduleExtra = false;
    /**
     * Registered in onStart and unregistered in onStop for the "ondemand_available" local
     * broadcast, so it only reacts while the activity is visible. It sets the on-demand flag and
     * marks the tasks tab for reload.
     */
    private final BroadcastReceiver studyReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainApp.onDemandActive = true;
            TasksFragment.setReloadRequired(true);
        }
    };

    /**
     * Public so fragments can reach the bottom bar; it is bound in setupBottomNavigation, not in
     * initViews.
     */
    public BottomNavigationView bottomNavigation;
    private ImageView bellIcon;
    private TextView noNotificationText;
    private DrawerLayout drawerLayout;
    private TextView clearAllText;
    private TextView notificationCountText;
    private TextView toolbarTitle;
    private RecyclerView notificationList;
    private LinearLayout slideView;
    private SwipeRefreshLayout swipeRefresh;
    private NotificationAdapter notificationAdapter;
    /**
     * Index of the selected bottom tab. showNotificationViews reveals the bell only while it is 0,
     * the first tab.
     */
    private int selectedTabIndex = 0;
    /**
     * Unread total from the server, shown by updateNotificationCountBadge. onBellClicked zeroes it
     * as soon as the mark-read request is sent, without waiting for the reply.
     */
    private int unreadCount = 0;
    /**
     * True while a next-page request is in flight; the scroll listener reads it to avoid starting
     * a second one.
     */
    private boolean loadingMore = false;
    /**
     * Once true, the scroll listener stops asking for pages until resetPaging clears it.
     */
    private boolean allPagesLoaded = false;
    /**
     * Copied from each response, together with currentPage, to decide whether a loading footer is
     * added.
     */
    private int totalPages = 0;
    /**
     * Page number sent in every notification request. The scroll listener increments it,
     * onMoreNotificationsError steps it back, and resetPaging returns it to 1.
     */
    private int requestPage = 1;
    private int currentPage = 1;
    /**
     * Filled in initViews and sent with every notification and clear request.
     */
    private String timezoneOffset = "";
    /**
     * Read once in initViews; each notification request sends it formatted as yyyy-MM-dd.
     */
    private long studyStartDate;
    /**
     * Becomes true once a time-travel date is found in the preferences. No code in this class sets
     * it back to false, so later requests keep sending formattedDate and selectedTime.
     */
    private boolean dateSelected;
    /**
     * formattedDate is yyyy-MM-dd of the travelled date. selectedTime is a clock string built from
     * the stored time, or from the current time in initTimeTravelState.
     */
    private String formattedDate, selectedTime;
    private View lineSeparator;
    /**
     * The most recent clear request, rebuilt on each clear-all.
     */
    private ClearNotificationDataModel clearRequest;
    /**
     * The most recent notification request, rebuilt before every post.
     */
    private NotificationPostDataModel notificationRequest;
    private boolean needsRefresh = false;

    /**
     * TIMETRAVEL
     **/
    private SessionPresenter gestureHelper;
    /**
     * True while the time-travel picker replaces the tab content. onNavItemSelected refuses tab
     * changes while it is set.
     */
    private boolean timeTravelActive;
    private CalendarTimeTravelCustomView calendarView;
    private View timeTravelLayout;
    private Button confirmButton;
    private TextView cancelButton;
    private FrameLayout frameContainer;
    private LinearLayout timePmLayout;
    private LinearLayout timeAmLayout;
    private TextView hourText;
    private TextView minuteText;
    /**
     * "AM" or "PM", taken from whichever of the two layouts is visible, or from the stored time
     * string.
     */
    private String amPm;
    private TextView resetTodayButton;
    private LinearLayout timeViewLayout;
    private TimeTravelListener tasksFragment;
    /**
     * Reused as a scratch reference while the four bottom menu titles are relocalized.
     */
    private MenuItem activeMenuItem;
    /**
     * The day picked on the calendar, restored from preferences, or today. submitTimeTravel falls
     * back to today when it is null.
     */
    private Date selectedDate;
    /**
     * Clock time in milliseconds that submitTimeTravel derives from the hour, minute and AM/PM
     * fields. It is stored as a string under TIME_TRAVEL_MILLIS.
     */
    private long selectedTimeMillis;
    /**
     * Static flag set by enableDrawerTouch when the time-travel gesture is armed; it is readable
     * from outside the activity.
     */
    public static boolean touchListenerEnabled;

    /**
     * Consumer for the mark-read post sent from onBellClicked. It only logs the response. The
     * throws clause matches the RxJava Consumer signature.
     */
    private static void onReadNotificationSuccess(NotificationResponseList response) throws Exception {
        AppLogger.error(LogTags.NOTIFICATIONS, "Response in Read Notification %s", response);
    }

    /**
     * Error consumer for the mark-read post; the failure is logged and the local count stays at
     * zero.
     */
    private static void onReadNotificationError(Throwable e) throws Exception {
        AppLogger.error(LogTags.NOTIFICATIONS, "Exception in Read Notification %s", e);
    }

    /**
     * Looks up the fragment currently in frame_container and does nothing unless it is a
     * TasksFragment. The schedule is set on the fragment before its onActivityResult runs, so that
     * handler can see it. The caller passes the activity's result code as the second argument, so
     * the fragment gets 1492 as request code and that value as result code.
     */
    private void forwardActivityResult(int requestCode, Intent intent) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (fragment instanceof TasksFragment) {
            TasksFragment viewTaskContent = ((TasksFragment) fragment);
            viewTaskContent.currentSchedule = pendingTaskSchedule;
            viewTaskContent.onActivityResult(1492, requestCode, intent);
        }
    }

    /**
     * Positive-button action of the session-expired dialog. Email, username and mobile come from
     * the stored profile and are null when no profile exists.
     */
    private void retrySignIn(DialogInterface dialogInterface, int i) {
        gestureHelper.signIn(this, getCurrentUserEmail(), getCognitoUserName(), getMobileNumber());
    }

    /**
     * Only a lost connection is announced, and only when CONNECTION_ALERT_ENABLED is set, which
     * defaults to false. Regaining the connection shows nothing.
     */
    private void showConnectionLostToast(Boolean isConnected) {
        if (!isConnected && PreferenceStore.get(PreferenceKeys.CONNECTION_ALERT_ENABLED, Boolean.FALSE)) {
            Toast.makeText(this, R.string.connection_lost, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ties the bottom bar to the tab list by position: the i-th menu item opens tabs.get(i). It
     * then shows the first tab and restores the time-travel date. resetTodayButton must already be
     * bound by initViews, because restoreSelectedDate touches it.
     */
    private void setupBottomNavigation() {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        List<MenuItem> menuItems = new ArrayList<>();
        Menu menu = bottomNavigation.getMenu();
        // When localization of the menu is requested, each item title is replaced with the
        // Applanga string, using "" as the fallback argument.
        if (LanguageConfirmationActivity.shouldLocalizeMenu()) {
            activeMenuItem = menu.findItem(R.id.action_activities);
            activeMenuItem.setTitle(Applanga.getString(R.string.activities, ""));
            activeMenuItem = menu.findItem(R.id.action_dashboard);
            activeMenuItem.setTitle(Applanga.getString(R.string.dashboard, ""));
            activeMenuItem = menu.findItem(R.id.action_learn);
            activeMenuItem.setTitle(Applanga.getString(R.string.learn, ""));
            activeMenuItem = menu.findItem(R.id.action_profile);
            activeMenuItem.setTitle(Applanga.getString(R.string.profile, ""));
        }
        // A snapshot list is needed because onNavItemSelected maps the tapped item to its index
        // with indexOf, and that index selects the TabItem.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            menuItems.add(item);
        }
        List<TabItem> tabs = new tabs.TabProvider().getTabs();
        bottomNavigation.setOnNavigationItemSelectedListener(item -> onNavItemSelected(menuItems, tabs, item));
        // The first tab is shown directly, without going through onNavItemSelected, so the offline
        // check and sync done on tab taps are skipped at startup.
        showFragment(ViewUtils.createFragment(tabs.get(0).getFragmentClass()));
        setTitle(tabs.get(0).getTitleRes());
        // Runs last so the time-travel date is restored once the first fragment has been
        // requested.
        restoreSelectedDate();

    }

    /**
     * When there is no network, an alert is shown and the completion callback is not invoked.
     * Otherwise the schedule window around the given days is fetched from the server. The local
     * task list passed in is not read here.
     */
    private void checkNetworkAndFetch(Context context, int n, int n1, ResultCallback<Boolean> completion, List<?> tasks)
            throws Exception {
        if (!Util.isNetworkAvailable(this)) {
            Util.showAlertDialog(this, Applanga.getString(getResources(), R.string.internet_connectivity_message));
        } else {
            fetchTaskNotifications(context, n, n1, completion);
        }
    }

    /**
     * Resets paging and loads page 1 only when online and, in limited mode, only once limited mode
     * is unlocked. In every other case the bell, list and clear-all views are hidden. For example,
     * limitedMode true with limitedModeUnlocked false hides the views even when the network is up.
     */
    private void refreshData() {
        if (MainApp.limitedMode == true) {
            if (MainApp.limitedModeUnlocked == true) {
                if (Util.isNetworkAvailable(MainActivity.this)) {
                    resetPaging();
                    loadNotificationsAndDisplay();
                } else {
                    hideNotificationViews();
                }
            } else {
                hideNotificationViews();
            }
        } else {
            if (Util.isNetworkAvailable(MainActivity.this)) {
                resetPaging();
                loadNotificationsAndDisplay();
            } else {
                hideNotificationViews();
            }
        }
    }

    /**
     * Fires one study push-metadata request and only logs the outcome. This subscription is not
     * registered with SubscriptionHelper, unlike the notification loads.
     */
    private void subscribeStudyPushMetaData() {
        MainApp.dataProvider.fetchStudyPushMetaData()
                .compose(ObservableUtils.applyDefault())
                .subscribe(response ->
                        {
                            onStudyPushMetaDataSuccess(response);
                        },
                        e ->
                                onPushMetaError(e));
    }

    /**
     * Loads page requestPage and appends it, or replaces the list when needsRefresh is set,
     * through onNotificationsLoaded. The disposable goes into SubscriptionHelper, so the
     * SubscriptionHelper.clear() in the calendar listener also cancels an unfinished load.
     */
    private void loadNotificationsAndDisplay() {
        if (PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_DATE) != null) {
            formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_DATE));
            String deviceTime = PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_TIME);
            deviceTime = PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_TIME);
            // TIME_TRAVEL_TIME is stored as "hour,minute,AM|PM", for example "7,05,PM", so index 0
            // is the hour, 1 the minute and 2 the half of the day.
            String[] times = deviceTime.split(",");
            selectedTime = DateUtils.setTimeIn24Format(times[0], times[1], times[2]);
            dateSelected = true;
        }

        // The second argument is false here. It is true only in onBellClicked, whose handlers log
        // the reply as a read-notification result.
        notificationRequest = new NotificationPostDataModel(requestPage, false, timezoneOffset,
                gestureHelper.formatDate(studyStartDate, "yyyy-MM-dd"),
                formattedDate, selectedTime, dateSelected);
        SubscriptionHelper.add(MainApp.dataProvider.postNotifications(notificationRequest)
                .compose(ObservableUtils.applyDefault())
                .subscribe(list ->
                                onNotificationsLoaded(list),
                        e -> onNotificationsLoadError(e)));
    }

    /**
     * Runs on every onResume. When the layout direction is 1, the bell arrow and its background
     * are swapped to the flipped versions. Each call installs a fresh drawer listener that
     * captures this configuration.
     */
    private void setupDrawer() {
        final Configuration configuration = this.getResources().getConfiguration();
        if (configuration.getLayoutDirection() == 1) {
            ((ImageView) this.findViewById(R.id.iv_arrow_icon)).setVisibility(View.GONE);
            ((ImageView) this.findViewById(R.id.iv_arrow_icon_right)).setVisibility(View.VISIBLE);
            Drawable drawable = this.getResources().getDrawable(R.drawable.bg_bellicon_flip);
            slideView.setBackground(drawable);
        }
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View view) {
                // Only the opening of the drawer is handled, and only for layout direction 1,
                // where the drawer's back arrow gets the left-pointing image.
                if (configuration.getLayoutDirection() == 1) {
                    Drawable backarrow2 = MainActivity.this.getResources().getDrawable(R.drawable.left_arrow);
                    ((ImageView) MainActivity.this.findViewById(R.id.leftArrow)).setImageDrawable(backarrow2);
                }
            }

            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerStateChanged(int n) {
            }

            @Override
            public void onDrawerSlide(View view, float n) {
            }
        });
    }

    /**
     * Fetches the page that the scroll listener has already advanced requestPage to, and appends
     * it through onMoreNotificationsLoaded. This subscription is not added to SubscriptionHelper.
     */
    private void loadMoreNotifications() {
        if (PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_DATE) != null) {
            formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_DATE));
            String deviceTime = PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_TIME);
            String times[] = deviceTime.split(",");
            selectedTime = DateUtils.setTimeIn24Format(times[0], times[1], times[2]);
            dateSelected = true;
        }
        notificationRequest = new NotificationPostDataModel(requestPage, false, timezoneOffset,
                gestureHelper.formatDate(studyStartDate, "yyyy-MM-dd"),
                formattedDate, selectedTime, dateSelected);
        MainApp.dataProvider.postNotifications(notificationRequest)
                .compose(ObservableUtils.applyDefault())
                .subscribe(list ->
                                onMoreNotificationsLoaded(list),

                        e -> onMoreNotificationsError(e));
    }

    /**
     * Runs two seconds after onCreate. It opens the documents screen only when the launch intent
     * carries a "Document" extra, and tags that intent so the screen knows it came from a
     * notification.
     */
    private void openDocumentsIfRequested() {
        if (getIntent() != null && getIntent().getStringExtra("Document") != null) {
            Intent intent = DocumentsActivity
                    .newIntent(MainActivity.this, com.thread.TURBO.task_schedule.TaskProvider.get("TaskProvider.TASK_ID_DOCUMENTS"));
            intent.putExtra("DOCUMENT_NOTIFICATION", "Document");
            startActivity(intent);
        }
    }

    /**
     * Clears the badge text and toggles the drawer. When unread items exist it also posts the
     * current page with the read flag set, then zeroes unreadCount at once. selectedTime is not
     * recomputed here, so the last value computed elsewhere is sent.
     */
    private void onBellClicked() {
        Applanga.setText(notificationCountText, "");
        if (drawerLayout.isDrawerOpen(8388613)) {
            drawerLayout.closeDrawer(8388613);
        } else {
            drawerLayout.openDrawer(8388613);
        }
        if (unreadCount > 0) {
            if (PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_DATE) != null) {
                formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_DATE));
                dateSelected = true;
            }
            notificationRequest = new NotificationPostDataModel(requestPage, true, timezoneOffset,
                    gestureHelper.formatDate(studyStartDate, "yyyy-MM-dd"),
                    formattedDate, selectedTime, dateSelected);
            MainApp.dataProvider.postNotifications(notificationRequest)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(response ->
                            onReadNotificationSuccess(response),
                            e -> onReadNotificationError(e));
            unreadCount = 0;
        }
    }

    /**
     * The observer is bound to this activity as its lifecycle owner, so connectivity changes only
     * reach showConnectionLostToast while the activity is alive.
     */
    private void observeConnection() {
        new ConnectivityObserver(this)
                .observe(this, isConnected -> {
                    showConnectionLostToast(isConnected);
                });

    }

    /**
     * Must run before initViews, which copies the study start date. A start date of 0 means the
     * study has not started, so isStudyStarted becomes false.
     */
    private void initializeSession() {

        MainApp.studyManager.reloadSession();
        MainApp.isStudyStarted = MainApp.studyManager.getStartDate() != 0;
    }

    /**
     * Validate time values and AM/PM selection before confirming time travel.
     * Returns true and populates time fields when valid.
     */
    private boolean validateTimeInput() {
        // Blank fields are rejected first with the invalid-time alert. Both values are then parsed
        // as integers.
        String minuteInput = minuteText.getText().toString();
        String hourInput = hourText.getText().toString();
        if (minuteInput.equals("") || hourInput.equals("")) {
            Util.showAlertDialog(this, Applanga.getString(getResources(), R.string.invalid_time));
            return false;
        }

        int minute = Integer.parseInt(minuteInput);
        int hour = Integer.parseInt(hourInput);

        try {
            // Hours above 12 and minutes above 59 are rejected with the same alert. Example: hour
            // "13" fails and "12" passes.
            if (hour > 12) {
                Util.showAlertDialog(this, Applanga.getString(getResources(), R.string.invalid_time));
                return false;
            }
            if (minute > 59) {
                Util.showAlertDialog(this, Applanga.getString(getResources(), R.string.invalid_time));
                return false;
            }
            // The parsed values are written back without padding, so "07" becomes "7" in the
            // field.
            Applanga.setText(minuteText, String.valueOf(minute));
            Applanga.setText(hourText, String.valueOf(hour));

            // The onClick handlers keep exactly one of the two layouts visible, so the visible
            // layout tells which half of the day is chosen.
            if (timeAmLayout.getVisibility() == View.VISIBLE) {
                amPm = "AM";

            } else {
                amPm = "PM";
            }
            // Hour 0 is stored as 12. Example: hour "00", minute "30" with the AM layout visible
            // stores "12,30,AM", while the field shows "0".
            int hourValue = hour == 0 ? 12 : hour;
            PreferenceStore.put(PreferenceKeys.TIME_TRAVEL_TIME, hourValue + "," + minute + "," + amPm);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLogger.warn(LogTags.TIME_TRAVEL, ex.toString());
        }
        return false;
    }

    /**
     * Drops the cached study data and nulls the static Retrofit fields in ApiClient. It then
     * repeats the licence check, locale and country-configuration steps that onResume otherwise
     * runs.
     */
    private void clearStoredSession() {
        MainApp.dataProvider.clearStudyCache();
        ApiClient.retrofit = null;
        ApiClient.service = null;
        checkLicenceUpdate();
        AppLocaleManager.getInstance().applyLocale(MainActivity.this);
        MainApp.dataProvider.refreshCountryConfiguration(MainActivity.this);
    }

    /**
     * Fills the picker with the current 12-hour time and stores it. Calendar.HOUR runs 0–11, so
     * noon and midnight show "00". Example: 3:07 PM gives "03" and "07", the PM layout,
     * selectedTime "03:07:00" and the stored string "03,07,PM".
     */
    private void setCurrentTimeFields() {
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        cal.setTime(date);
        if (cal.get(Calendar.HOUR) <= 9) {
            // A char plus a String concatenates, so '0' + "7" yields "07".
            String result = '0' + String.valueOf(cal.get(Calendar.HOUR));
            Applanga.setText(hourText, result);
        } else {
            Applanga.setText(hourText, String.valueOf(cal.get(Calendar.HOUR)));
        }
        if (cal.get(Calendar.MINUTE) <= 9) {
            String result = '0' + String.valueOf(cal.get(Calendar.MINUTE));
            Applanga.setText(minuteText, result);

        } else {
            Applanga.setText(minuteText, String.valueOf(cal.get(Calendar.MINUTE)));
        }
        int ampmTime;
        ampmTime = cal.get(Calendar.AM_PM);
        if (ampmTime == 0) {
            timeAmLayout.setVisibility(View.VISIBLE);
            timePmLayout.setVisibility(View.GONE);
            amPm = "AM";
        } else {
            timePmLayout.setVisibility(View.VISIBLE);
            timeAmLayout.setVisibility(View.GONE);
            amPm = "PM";
        }
        // selectedTime keeps the 12-hour hour here, with no 24-hour conversion; the other paths
        // use DateUtils.setTimeIn24Format.
        selectedTime = hourText.getText().toString() + ":" + minuteText.getText().toString() + ":00";
        PreferenceStore.put(PreferenceKeys.TIME_TRAVEL_TIME, hourText.getText().toString() + "," + minuteText.getText().toString() + "," + amPm);
    }

    /**
     * Asks the server to clear every notification for this participant. The catch block covers a
     * failure while the request is built; network errors go to onClearNotificationsError.
     */
    private void clearAllNotifications() {
        try {
            clearRequest = new ClearNotificationDataModel(String.valueOf(participantInfo.getParticipantId()), true, timezoneOffset);
            MainApp.dataProvider.clearNotifications(clearRequest)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(response -> onClearNotificationsSuccess(response),
                            e -> onClearNotificationsError(e));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies a pending study-version change only when one is recorded and the stored account
     * count equals the number of accounts now held. Example: 2 stored and 2 present applies it; 2
     * stored and 3 present does not.
     */
    private void applyStudyVersionUpdate() {
        if (!Util.isNullOrBlank(PreferenceStore.get(PreferenceKeys.CHANGED_STUDY_VERSION))
                && PreferenceStore.get(PreferenceKeys.STUDY_VERSION_ACCOUNT_COUNT) == AccountRepository.getInstance(this).getAccounts().size()) {
            String changedVersion = PreferenceStore.get(PreferenceKeys.CHANGED_STUDY_VERSION);

            String pref = PreferenceStore.getPreferences(true).getString("studyVersion", changedVersion);
            String filePath = this.getFilesDir().toString() + "/" + MainApp.dataProvider.getStudyId()
                    + "/" + changedVersion;

            // The persisted studyVersion is switched only when that version's folder exists under
            // files/<studyId>/. ResourcePathManager.studyVersion and the resource reload below
            // happen either way.
            if (Util.isFilePathExits(this, filePath)) {
                PreferenceStore.getPreferences(true).edit().putString("studyVersion", changedVersion).commit();
            }
            ResourcePathManager.studyVersion = changedVersion;
            ((MainApp) getApplicationContext()).reloadStudyResources();
            MainApp.dataProvider.clearStudyCache();
            PreferenceStore.put(PreferenceKeys.CHANGED_STUDY_VERSION, "");
            TasksFragment.setReloadRequired(true);
        }
        // The pending change is cleared even when the guard above failed, so a change skipped
        // because the counts differ is not retried on the next resume.
        PreferenceStore.put(PreferenceKeys.CHANGED_STUDY_VERSION, "");
    }

    /**
     * Leaves noNotificationText as it is; only onClearNotificationsSuccess makes that text
     * visible.
     */
    private void hideNotificationViews() {
        slideView.setVisibility(View.GONE);
        notificationList.setVisibility(View.GONE);
        clearAllText.setVisibility(View.GONE);
    }

    /**
     * Leaves the time-travel picker and shows the tab content again. The toolbar is retitled to
     * the activities string whatever tab is selected.
     */
    private void showMainContent() {
        frameContainer.setVisibility(View.VISIBLE);
        timeTravelLayout.setVisibility(View.GONE);
        Applanga.setText(toolbarTitle, Applanga.getString(getResources(), R.string.activities));
        timeTravelActive = false;
    }

    /**
     * Launch-time work in order: prepare the data provider, start a data sync, start the session,
     * refresh participant status (which continues in checkStatusChange) and schedule the
     * notification job. A disconnected web socket is reconnected only when a socket URL is known.
     */
    private void doOnLaunch() {
        MainApp.dataProvider.prepareLaunch();
        com.thread.TURBO.datasync.DataSyncReceiver.sync();
        MainApp.dataProvider.startSession(this);
        MainApp.participantStatusRepo.refreshStatus(refreshed -> checkStatusChange());
        ScheduleNotificationJob.schedule(MainActivity.this);
        AppLogger.debug(LogTags.LAUNCH, "doOnLaunch isSocketDisconnected: " + WebSocketManager.INSTANCE.isDisconnected());
        if (WebSocketManager.INSTANCE.isDisconnected() && !TextUtils.isEmpty(WebSocketManager.INSTANCE.getSocketUrl())) {
            WebSocketManager.INSTANCE.reconnect();
        }
        // The notification permission check runs when notifications are enabled, or when the
        // re-prompt count has reached exactly 2.
        if (MainApp.dataProvider.isNotificationEnabled(MainActivity.this)
                || MainApp.dataProvider.getRePromptPushPopupCount(MainActivity.this) == 2) {
            Util.checkNotificationPermission(this);
        }
    }

    /**
     * Called from PemDownloadTask.doInBackground. It removes and recreates the Pem folder, then
     * downloads the document at the given path, and saveDownloadedPem writes it as licence.pem.
     * Download errors are passed to ignoreError, which does nothing.
     */
    @SuppressLint("CheckResult")
    private void downloadPemFile(String path) {
        String rootPath = MainActivity.this.getFilesDir().toString() + "/Pem";
        File dirPem = new File(rootPath);
        if (dirPem.exists()) {
            dirPem.delete();
        }
        dirPem.mkdir();

        MainApp.dataProvider.fetchConsentDocument(path)
                .compose(ObservableUtils.applyDefault())
                .subscribe(responseBody -> saveDownloadedPem(responseBody), e -> ignoreError(e));
    }

    /**
     * Needs initViews and gestureHelper to have run, because it uses the bound views and calls
     * gestureHelper.formatDate.
     */
    private void setupListeners() {
        slideView.setOnClickListener(MainActivity.this);
        clearAllText.setOnClickListener(MainActivity.this);
        cancelButton.setOnClickListener(MainActivity.this);
        confirmButton.setOnClickListener(MainActivity.this);
        timePmLayout.setOnClickListener(MainActivity.this);
        timeAmLayout.setOnClickListener(MainActivity.this);
        timeAmLayout.setOnClickListener(MainActivity.this);
        resetTodayButton.setOnClickListener(MainActivity.this);
        findViewById(R.id.leftArrow).setOnClickListener(MainActivity.this);
        // With the drawer locked closed, swipes cannot open it; only the bell and the arrow open
        // or close it through openDrawer and closeDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        notificationAdapter = new NotificationAdapter(MainActivity.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false);
        notificationList.setLayoutManager(linearLayoutManager);
        notificationList.setItemAnimator(new DefaultItemAnimator());
        notificationList.setAdapter(notificationAdapter);
        // The stored time-travel date is read here so formattedDate and dateSelected are set
        // before the first notification request is built.
        if (PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_DATE) != null) {
            formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_DATE));
            dateSelected = true;
        }
        notificationRequest = new NotificationPostDataModel(requestPage, false, timezoneOffset,
                gestureHelper.formatDate(studyStartDate, "yyyy-MM-dd"),
                formattedDate, selectedTime, dateSelected);
        // When the user scrolls near the end, the listener asks for more unless a load is running
        // or all pages are in. Example: on page 1 of 3, it sets loadingMore, raises requestPage to
        // 2 and fetches page 2.
        notificationList.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            public boolean isLastPage() {
                return allPagesLoaded;
            }

            @Override
            public boolean isLoading() {
                return loadingMore;
            }

            @Override
            protected void loadMoreItems() {
                loadingMore = true;
                requestPage++;
                loadMoreNotifications();
            }

            @Override
            public void onScrolledToTop() {
            }
        });
        // A pull always replaces the list, because onSwipeRefresh sets needsRefresh before
        // reloading.
        swipeRefresh.setOnRefreshListener(() -> {
            onSwipeRefresh();
        });
        // Focusing either time field switches the time box to its picker background; losing focus
        // does not switch it back.
        minuteText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    timeViewLayout.setBackground(getResources().getDrawable(R.drawable.bg_time_picker_view));
                }
            }
        });
        hourText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    timeViewLayout.setBackground(getResources().getDrawable(R.drawable.bg_time_picker_view));
                }
            }
        });
        // Handles a tap on an active calendar day. The reset button shows for any date that is not
        // exactly now, and confirm is disabled for dates before this moment minus one day.
        // Example: at 10:00 today, yesterday 00:00 is before yesterday 10:00, so confirm is
        // disabled; today 00:00 is not, so it stays enabled.
        calendarView.setOnDateSelection(new OnDateSelectionListener() {
            @Override
            public void onDateSelected(Date date) {
                if (date.after(Calendar.getInstance().getTime())) {
                    resetTodayButton.setVisibility(View.VISIBLE);
                } else if (date.before(Calendar.getInstance().getTime())) {
                    resetTodayButton.setVisibility(View.VISIBLE);
                } else {
                    resetTodayButton.setVisibility(View.GONE);
                }
                selectedDate = date;
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.add(Calendar.DAY_OF_MONTH, -1);
                if (date.before(endCalendar.getTime())) {
                    confirmButton.setEnabled(false);
                } else if (date.equals(Calendar.getInstance().getTime())) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(true);
                }

                // The study day of the picked date is computed from getStartDate2 and passed as
                // both start and end day.
                int selectedDay = DateUtils.getDays(MainApp.dataProvider.getStartDate2(), date.getTime());
                // Cancels every subscription held by SubscriptionHelper, including an unfinished
                // notification load or an earlier day's sync, before a new sync starts for this
                // day.
                SubscriptionHelper.clear();
                syncTasksForDate(MainActivity.this, date, selectedDay, selectedDay, new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        AppLogger.debug(LogTags.SYNC, "Sync success for time travel x10 ");
                    }
                });
            }
        });

        // Inactive days can still be selected and stored in selectedDate, but confirm is always
        // disabled for them.
        calendarView.setOnInactiveDateSelection(new OnInactiveDateSelectionListener() {
            @Override
            public void onInactiveDateSelected(Date date) {
                if (date.after(Calendar.getInstance().getTime())) {
                    resetTodayButton.setVisibility(View.VISIBLE);
                } else if (date.before(Calendar.getInstance().getTime())) {
                    resetTodayButton.setVisibility(View.VISIBLE);
                } else {
                    resetTodayButton.setVisibility(View.GONE);
                }
                selectedDate = date;
                confirmButton.setEnabled(false);
            }
        });

    }

    /**
     * The spinner is stopped right away instead of after the reload finishes, and needsRefresh
     * makes the next non-empty page replace the list.
     */
    private void onSwipeRefresh() {
        needsRefresh = true;
        refreshData();
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Returns null when the study manager has no profile.
     */
    private String getCurrentUserEmail() {
        Profile profile = MainApp.studyManager.getProfile();

        String email = null;
        if (profile != null) {
            email = profile.getEmail();
        }
        return email;
    }

    /**
     * Returns null when no profile is stored.
     */
    private String getMobileNumber() {
        Profile profile = MainApp.studyManager.getProfile();

        String mobile = null;
        if (profile != null) {
            mobile = profile.mobile;
        }
        return mobile;
    }

    /**
     * The badge shows the count for 1–99, a fixed string from resources at 100 or more, and
     * nothing at 0. Example: 7 shows "7" and 150 shows the fixed string.
     */
    private void updateNotificationCountBadge() {
        if (unreadCount > 0) {
            if (unreadCount >= 100) {
                Applanga.setText(notificationCountText, Applanga.getString(MainApp.appContext.getResources(), R.string.fixed_notification_count));
            } else {
                Applanga.setText(notificationCountText, String.valueOf(unreadCount));
            }
        } else {
            Applanga.setText(notificationCountText, "");
        }
    }

    /**
     * Returns null when no profile is stored.
     */
    private String getCognitoUserName() {

        Profile profile = MainApp.studyManager.getProfile();
        String cognitoUsername = null;
        if (profile != null) {
            cognitoUsername = profile.getCognitoUsername();
        }
        return cognitoUsername;
    }

    /**
     * Shows the list and its controls. The bell slider appears only on the first tab, and the
     * badge is refreshed from unreadCount.
     */
    private void showNotificationViews() {
        noNotificationText.setVisibility(View.GONE);
        notificationList.setVisibility(View.VISIBLE);
        clearAllText.setVisibility(View.VISIBLE);
        bellIcon.setVisibility(View.VISIBLE);
        lineSeparator.setVisibility(View.VISIBLE);
        if (selectedTabIndex == 0) {
            slideView.setVisibility(View.VISIBLE);
        }
        updateNotificationCountBadge();
    }

    /**
     * Does nothing unless time travel is active. The stored millis and date are used when present,
     * otherwise the current time and today. The reset button is shown unless the date equals this
     * exact moment.
     */
    private void restoreSelectedDate() {
        if (PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_ACTIVE) == true) {
            if (PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_MILLIS) != null) {
                selectedTimeMillis = Long.parseLong(PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_MILLIS));
            } else {
                selectedTimeMillis = System.currentTimeMillis();
            }
            if (PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_DATE) != null) {
                selectedDate = PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_DATE);
            } else {
                selectedDate = Calendar.getInstance().getTime();
            }
            if (selectedDate.after(Calendar.getInstance().getTime())) {
                resetTodayButton.setVisibility(View.VISIBLE);
            } else if (selectedDate.before(Calendar.getInstance().getTime())) {
                resetTodayButton.setVisibility(View.VISIBLE);
            } else {
                resetTodayButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Returns the app to the present. The picker is closed, the clock fields are reset and today's
     * date and millis are stored, and from those the offset and study day are rebuilt. A full
     * notification reload follows. animate is false when called from initTimeTravelState and true
     * from the reset button.
     */
    private void resetToToday(boolean animate) {
        showMainContent();
        setCurrentTimeFields();
        selectedDate = DateUtils.getTodayDate();
        PreferenceStore.put(PreferenceKeys.TIME_TRAVEL_DATE, selectedDate);
        PreferenceStore.put(PreferenceKeys.TIME_TRAVEL_MILLIS, String.valueOf(System.currentTimeMillis()));
        // As travelling sets them: the travelled day's reminders back on today's clock, then the
        // study day and the tab's date back to today.
        PreferenceStore.put(PreferenceKeys.TIME_OFFSET, String.valueOf(DateUtils.getUATTimeTravelDateAndTimeCombination().getTime() - MainApp.studyManager.getStartDate()));
        new NormalNotificationAlerts(MainActivity.this).rescheduleAll();
        PreferenceStore.put(PreferenceKeys.DAYS_AHEAD, DateUtils.getDays(MainApp.studyManager.getStartDate(), selectedDate.getTime()));
        new TaskScheduleManager().setStudyDay();
        // When the tasks tab is not shown, these two calls go to the no-op listener, and that tab
        // picks up the stored date later.
        shownTasksFragment().setTimeTravelEnabled(false);
        shownTasksFragment().onDateChanged(selectedDate, true);
        calendarView.scrollToToday(animate);
        needsRefresh = true;
        refreshData();
    }

    private void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Commits the picked date and time. The date is stored and time travel is marked active, then
     * the millis come from the validated fields. TIME_OFFSET and DAYS_AHEAD are derived from those
     * stored values, the study day is set and reminders are rescheduled. The notification list is
     * emptied and reloaded for that date.
     */
    private void submitTimeTravel() {
        showMainContent();
        TaskScheduleManager ts = new TaskScheduleManager();
        if (selectedDate == null) {
            selectedDate = DateUtils.getTodayDate();
        }
        // The shown tasks tab is notified with the date as an argument before the preferences are
        // written.
        shownTasksFragment().onDateChanged(selectedDate, true);
        PreferenceStore.put(PreferenceKeys.TIME_TRAVEL_DATE, selectedDate);
        PreferenceStore.put(PreferenceKeys.TIME_TRAVEL_ACTIVE, true);
        // The fields have just passed validateTimeInput, so both parse as integers; amPm was set
        // by that validation.
        selectedTimeMillis = DateUtils.getMillisForTime(Integer.parseInt(hourText.getText().toString()), Integer.parseInt(minuteText.getText().toString()), amPm);
        PreferenceStore.put(PreferenceKeys.TIME_TRAVEL_MILLIS, String.valueOf(selectedTimeMillis));
        // The reminders of the travelled study day follow the travelled clock.
        PreferenceStore.put(PreferenceKeys.TIME_OFFSET, String.valueOf(DateUtils.getUATTimeTravelDateAndTimeCombination().getTime() - MainApp.studyManager.getStartDate()));
        PreferenceStore.put(PreferenceKeys.DAYS_AHEAD, DateUtils.getDays(MainApp.studyManager.getStartDate(), selectedDate.getTime()));
        ts.setStudyDay();
        new NormalNotificationAlerts(MainActivity.this).rescheduleAll();
        new NormalNotificationAlerts(MainActivity.this).rescheduleAll();
        // Items are removed from the current adapter so the reload for the travelled date does not
        // append to the old list.
        notificationAdapter.getItems().clear();
        notificationAdapter.notifyDataSetChanged();
        formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_DATE));
        refreshData();
    }

    /**
     * Clearing runs only when the user confirms; cancel just dismisses.
     */
    private void showClearConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        Applanga.setMessage(builder, Applanga.getString(MainApp.appContext.getResources(), R.string.clear_notification_confirmation_message));
        Applanga.setPositiveButton(builder, Applanga.getString(MainApp.appContext.getResources(), R.string.yes),
                (dialog, which) -> {
                    onClearConfirmed(dialog, which);
                });
        Applanga.setNegativeButton(builder, Applanga.getString(MainApp.appContext.getResources(), R.string.label_cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onClearConfirmed(DialogInterface dialog, int which) {
        clearAllNotifications();
    }

    /**
     * Click handler of the return-to-video banner; finishing this activity leaves the screen
     * beneath it in front.
     */
    private void exitOnClick(View view1) {
        finish();
    }

    /** The profile, and the schedules from today on with the site and its visits; the task list shows them. */
    private void syncAccountData() {
        MainApp.dataProvider.syncAccountData(this);
        // MainApp.taskList is null when no task list is registered; in that case the synced
        // schedules are only stored.
        MainApp.taskSchedulesRepo.syncSchedules(this, synced -> {
            if (MainApp.taskList != null) {
                MainApp.taskList.refreshTasks();
            }
        });
    }

    /**
     * Returns the paging state to page 1 with nothing loading and more pages expected, so the next
     * load starts from the top.
     */
    private void resetPaging() {
        requestPage = 1;
        totalPages = 0;
        currentPage = 1;
        loadingMore = false;
        allPagesLoaded = false;
    }

    /**
     * Binds views and copies study values. The toolbar title is bound later in onCreate, so
     * setTitle and showMainContent must not run before that.
     */
    private void initViews() {
        participantInfo = new ParticipantInfo();
        timezoneOffset = Util.getCurrentDate("XXX");
        studyStartDate = MainApp.studyManager.getStartDate();
        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        slideView = findViewById(R.id.viewSlide);
        drawerLayout = findViewById(R.id.drawer_layout);
        notificationList = findViewById(R.id.rvNotificationList);
        noNotificationText = findViewById(R.id.textNoNotification);
        notificationCountText = findViewById(R.id.text_count_notification);
        clearAllText = findViewById(R.id.textClearAll);
        lineSeparator = findViewById(R.id.lineSeparator);
        bellIcon = findViewById(R.id.bellicon);
        timeTravelLayout = findViewById(R.id.layout_timetravel_calender);
        frameContainer = findViewById(R.id.frame_container);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_cancel);
        timePmLayout = findViewById(R.id.timeZoneviewpm);
        timeAmLayout = findViewById(R.id.timeZoneviewam);
        resetTodayButton = findViewById(R.id.btn_reset_today);
        minuteText = findViewById(R.id.txt_time_min);
        hourText = findViewById(R.id.txt_time_hrs);
        timeViewLayout = findViewById(R.id.ll_timeview);
        resetTodayButton = findViewById(R.id.btn_reset_today);
        calendarView = findViewById(R.id.calendarView);
    }

    /**
     * Before the replace, every back-stack entry named after the fragment's class is popped
     * synchronously. The new fragment is tagged with that class name and the commit runs
     * asynchronously.
     */
    private void showFragment(Fragment fragment) {
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        manager.popBackStackImmediate(backStateName, 1);
        ft.replace(R.id.frame_container, fragment, backStateName);
        ft.commit();
    }

    /**
     * When time travel is enabled, a missing travelled date means the request fields take today's
     * date and time. The gesture is armed unless limited mode is still locked and
     * TIME_TRAVEL_UNLOCKED is false. When time travel is disabled but still active, it is switched
     * off and the app returns to today without animation.
     */
    private void initTimeTravelState() {
        if (PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_ENABLED)) {
            if (PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_DATE) == null) {
                formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                selectedTime = new SimpleDateFormat("HH:mm:ss").format(new Date());
            }
            if (MainApp.limitedMode == true) {
                if (MainApp.limitedModeUnlocked == true) {
                    enableDrawerTouch();
                } else {
                    if (PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_UNLOCKED)) {
                        enableDrawerTouch();
                    } else {
                        PreferenceStore.put(PreferenceKeys.TIME_TRAVEL_UNLOCKED, false);
                    }
                }
            } else {
                enableDrawerTouch();
            }
        } else {
            if (PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_ACTIVE)) {
                PreferenceStore.put(PreferenceKeys.TIME_TRAVEL_ACTIVE, false);
                resetToToday(false);
            }
        }
    }

    /**
     * Only acts offline and only when a last sync time is stored. Example: last sync 10 days ago
     * with a 7-day retention shows the offline-limit alert; 3 days ago shows the plain
     * connectivity alert.
     */
    private void checkOfflineLimit() {
        if (PreferenceStore.get(PreferenceKeys.LAST_SYNC_TIME) != null) {
            long lastSycTime = PreferenceStore.get(PreferenceKeys.LAST_SYNC_TIME);
            int n = DateUtils.getDays(lastSycTime, System.currentTimeMillis());
            if (!Util.isNetworkAvailable(this)) {
                if (n > MainApp.studyManager.getDataRetentionDays()) {
                    Util.showAlertDialog(this, Applanga.getString(getResources(), R.string.offline_support_limit_alert, "" + MainApp.studyManager.getDataRetentionDays()));
                } else {
                    Util.showAlertDialog(this, Applanga.getString(getResources(), R.string.internet_connectivity_message));
                }
            }
        }
    }


    /**
     * Adds a full-width banner to main_container and colours the status bar to match on API 21 and
     * up. Tapping the banner finishes this activity.
     */
    private void showReturnToVideoBanner() {

        RelativeLayout mainContainer = (RelativeLayout) MainActivity.this.findViewById(R.id.main_container);
        TextView returnText = new TextView(MainActivity.this);
        returnText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Applanga.setText(returnText, Applanga.getString(getResources(), R.string.label_returntovideo));
        returnText.setGravity(Gravity.CENTER);
        Context context = MainActivity.this;
        returnText.setTextColor(ContextCompat.getColor(context, R.color.white));
        returnText.setBackgroundColor(ContextCompat.getColor(context, R.color.background_truclinic1));
        mainContainer.addView(returnText);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.background_truclinic1));
        }

        returnText.setOnClickListener(view1 -> exitOnClick(view1));
    }

    /**
     * Returns false while the picker is open, so the bar rejects the tap and keeps the old tab.
     * Otherwise the tapped index picks the TabItem; the first tab also runs the offline check, and
     * every switch rechecks the licence and starts a sync.
     */
    private boolean onNavItemSelected(List<MenuItem> menuItems, List<TabItem> tabs, MenuItem selectedItem) {
        if (!timeTravelActive) {
            int position = menuItems.indexOf(selectedItem);
            if (position == 0) {
                checkOfflineLimit();
            }
            TabItem tab = tabs.get(position);
            selectedTabIndex = position;
            showFragment(ViewUtils.createFragment(tab.getFragmentClass()));
            setTitle(tab.getTitleRes());
            checkLicenceUpdate();
            com.thread.TURBO.datasync.DataSyncReceiver.sync();
            return true;
        }
        return false;
    }

    private static void onStudyPushMetaDataSuccess(Response response) throws Exception {
        AppLogger.info(LogTags.PUSH, "callStudyPushMetaData: " + response);
    }

    /**
     * Watches raw touches on the drawer. When the presenter recognises the time-travel gesture and
     * the picker is hidden, the picker opens. Returning false lets the touch carry on to normal
     * handling.
     */
    private void setupDrawerTouch() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent je) {
                if (gestureHelper.isTimeTravelGesture(je)) {
                    if (timeTravelLayout.getVisibility() == View.GONE) {
                        showTimeTravelPicker();
                    }
                }
                return false;
            }
        });
    }

    private static void onPushMetaError(Throwable e) throws Exception {
        AppLogger.warn(LogTags.PUSH, "throwable: " + e.getMessage());
    }

    /**
     * Opens the picker and fills it from the stored time when time travel is active, padding
     * single digits. Example: "7,5,PM" gives "07" and "05" and the PM layout, and is stored again
     * as "07,05,PM". A value of 0 becomes "00", and a value such as "05" already containing a zero
     * is kept. Without a stored time the current time is used.
     */
    private void showTimeTravelPicker() {
        Applanga.setText(toolbarTitle, Applanga.getString(getResources(), R.string.change_date_and_time));
        frameContainer.setVisibility(View.GONE);
        timeTravelLayout.setVisibility(View.VISIBLE);
        timeTravelActive = true;
        if (PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_ACTIVE) == true) {
            if (PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_TIME) != null) {
                String deviceTime = PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_TIME);
                String[] time = deviceTime.split(",");
                String timeText = time[0];
                String minutes = time[1];
                String amPmText = time[2];
                if (Integer.parseInt(timeText) <= 9) {
                    if (Integer.parseInt(timeText) == 0) {
                        Applanga.setText(hourText, "00");
                    } else {
                        if (timeText.contains("0")) {
                            Applanga.setText(hourText, timeText);
                        } else {
                            String result = '0' + timeText;
                            Applanga.setText(hourText, result);

                        }
                    }
                } else {
                    Applanga.setText(hourText, timeText);

                }
                if (Integer.parseInt(minutes) <= 9) {
                    if (Integer.parseInt(minutes) == 0) {
                        Applanga.setText(minuteText, "00");
                    } else {
                        if (minutes.contains("0")) {
                            Applanga.setText(minuteText, minutes);
                        } else {
                            String result = '0' + minutes;
                            Applanga.setText(minuteText, result);

                        }
                    }
                } else {
                    Applanga.setText(minuteText, minutes);

                }
                if (amPmText.equalsIgnoreCase("AM")) {
                    timeAmLayout.setVisibility(View.VISIBLE);
                    timePmLayout.setVisibility(View.GONE);
                    amPm = "AM";
                } else {
                    timePmLayout.setVisibility(View.VISIBLE);
                    timeAmLayout.setVisibility(View.GONE);
                    amPm = "PM";
                }
                selectedTime = DateUtils.setTimeIn24Format(hourText.getText().toString(), minuteText.getText().toString(), amPm);
                PreferenceStore.put(PreferenceKeys.TIME_TRAVEL_TIME, hourText.getText().toString() + "," + minuteText.getText().toString() + "," + amPm);
            } else {
                setCurrentTimeFields();
            }
        } else {
            setCurrentTimeFields();
        }
    }

    /**
     * Completion of pushModifications for role 1; the result value is not checked.
     */
    private void onStatusChangeA(Boolean result) {
        completeStatusChange();
    }

    /**
     * Sets the static flag and installs the drawer touch listener that recognises the time-travel
     * gesture.
     */
    private void enableDrawerTouch() {
        touchListenerEnabled = true;
        setupDrawerTouch();
    }


    /**
     * Completion of loadDisableItems for roles 2 and 0; the result value is not checked.
     */
    private void onStatusChangeB(Boolean result) {
        completeStatusChange();
    }


    /**
     * Clears the status-change markers so checkStatusChange will not act on them again. The
     * account sync is posted 500 ms later on the main looper, and the progress view hides
     * immediately.
     */
    private void completeStatusChange() {
        EventLogger.put("is_status_changed", Boolean.FALSE);
        EventLogger.put("status_change", -1);
        new Handler(Looper.getMainLooper()).postDelayed(this::syncAccountData, 500);
        progressView.setVisibility(View.GONE);

    }

    /**
     * Only a successful HTTP response clears the local views; an unsuccessful one is logged and
     * the list is kept.
     */
    private void onClearNotificationsSuccess(Response response) throws Exception {
        if (response.isSuccessful()) {
            AppLogger.error(LogTags.NOTIFICATIONS, "Response in clear Notification %s", response);
            notificationAdapter.notifyDataSetChanged();
            // The adapter is detached here. needsRefresh is set, so a new adapter is attached on
            // the next non-empty load.
            notificationList.setAdapter(null);
            needsRefresh = true;
            Applanga.setText(notificationCountText, "");
            noNotificationText.setVisibility(View.VISIBLE);
            Applanga.setText(noNotificationText, Applanga.getString(MainApp.appContext.getResources(), R.string.notification_not_available));
            notificationList.setVisibility(View.GONE);
            clearAllText.setVisibility(View.GONE);
            slideView.setVisibility(View.GONE);
        } else {
            AppLogger.warn(LogTags.NOTIFICATIONS, "Error clear in Notification %s");
        }
    }

    private static void onClearNotificationsError(Throwable e) throws Exception {
        AppLogger.error(LogTags.NOTIFICATIONS, "Exception clear in Notification %s", e);

    }

    /**
     * Reads the scheduled tasks for the date on an io thread and continues on the main thread with
     * the network check and server fetch. Errors are only printed.
     */
    private void syncTasksForDate(Context context, Date startDate, int n, int n1, ResultCallback<Boolean> completion) {
        SubscriptionHelper.add(new TaskScheduleManager()
                .getScheduledTasksByDate(MainActivity.this, startDate)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                        currentList -> checkNetworkAndFetch(context, n, n1, completion, currentList),
                        throwable -> throwable.printStackTrace()));
    }

    /**
     * A null body is ignored and nothing is written.
     */
    private void saveDownloadedPem(ResponseBody body) throws Exception {
        if (body != null) {
            writePemFile(body);
        }
    }

    private void checkLicenceUpdate() {
        if (Util.isNetworkAvailable(this)) {
            MainApp.dataProvider.checkLicence(this);
        }
    }

    /**
     * Streams the body into files/Pem/licence.pem in 4096-byte chunks until read returns -1. After
     * the write, the stored language keys are reloaded into LanguageSelectionActivity when
     * present. IOExceptions are swallowed, and both streams are closed in finally when they were
     * opened.
     */
    private void writePemFile(ResponseBody body) {
        try {

            String rootPath = MainActivity.this.getFilesDir().toString() + "/Pem";
            File dirPem = new File(rootPath);
            if (!dirPem.exists()) {
                dirPem.mkdirs();
            }

            File futureStudioIconFile = new File(dirPem, "licence.pem");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] arr = new byte[4096];

                body.contentLength();
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                while (true) {
                    int read = inputStream.read(arr);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(arr, 0, read);

                }
                outputStream.flush();

                if (LanguageSelectionActivity.getStoredLanguageKeys(MainActivity.this.getBaseContext()) != null) {
                    LanguageSelectionActivity.languageKeys = (HashMap) LanguageSelectionActivity.getStoredLanguageKeys(MainActivity.this.getBaseContext());
                }

            } catch (IOException e) {

            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {

        }
    }

    /**
     * Parses the JSON body into PemData and starts a PemDownloadTask for its Android path. A parse
     * failure or a null result is caught and printed, and nothing is downloaded.
     */
    private void handlePemResponse(ResponseBody response) throws Exception {
        Gson gson = new Gson();
        try {
            PemData data = gson.fromJson(response.string(), PemData.class);
            PemDownloadTask pemTask = new PemDownloadTask(data.getAndroidpath());
            pemTask.execute();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Logs a failed PEM metadata request with this class as the source.
     */
    private void logPemError(Throwable e) throws Exception {
        AppLogger.logException(getClass(), e);
    }

    /**
     * Consumer for fetchTaskNotifications. After the reset and cancellation, syncTaskSchedules
     * stores the data and reports to the completion. A failure hides the progress bar.
     */
    private void onTaskSchedulesReady(Context context, ResultCallback<Boolean> completion, TaskScheduleAndNotifications notifications)
            throws Exception {
        try {
            // The sync tracker is reset and all scheduled alerts are cancelled before
            // the new schedules are stored, so stale alerts do not fire alongside the rescheduled
            // ones.
            DataSyncTracker.reset();
            com.thread.TURBO.receiver.AlertReceiver.cancelAll(context);
            syncTaskSchedules(context, notifications, completion);
            AppLogger.debug(LogTags.SYNC, notifications.toString());
        } catch (Exception e) {
            Util.hideProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * Logs a failed schedule fetch; the completion callback is not invoked.
     */
    private static void logSyncError(Throwable e) throws Exception {
        AppLogger.error(LogTags.SYNC, "Exception %s ", e.getMessage());
    }

    /**
     * Handles page 1 of a refresh. A non-empty reply is added to the list and unread, total and
     * current page are taken from it, all parsed from strings. An empty or null reply hides the
     * notification views. With RxJava's lambda subscriber, an exception thrown here ends up in
     * onNotificationsLoadError.
     */
    private void onNotificationsLoaded(NotificationResponseList response) throws Exception {
        if (response != null && response.getNotificationDataModels() != null && response.getNotificationDataModels().size() > 0) {
            // needsRefresh is set by swipe-to-refresh, requestFullRefresh, reset to today and clear-all. In those cases a new
            // adapter replaces the old list instead of appending page 1 again, and the flag is
            // consumed here.
            if (needsRefresh) {
                notificationAdapter = new NotificationAdapter(MainActivity.this);
                notificationList.setAdapter(notificationAdapter);
                needsRefresh = false;
            }
            notificationAdapter.addItems(response.getNotificationDataModels());
            notificationAdapter.notifyDataSetChanged();
            unreadCount = Integer.parseInt(response.unreadCount);
            totalPages = Integer.parseInt(response.totalPages);
            currentPage = Integer.parseInt(response.currentPage);
            showNotificationViews();
            // Example: current page 1 of 3 adds a loading footer for the scroll listener; page 3
            // of 3 marks all pages as loaded.
            if (currentPage < totalPages) {
                notificationAdapter.addLoadingFooter();
            } else {
                allPagesLoaded = true;
            }
        } else {
            hideNotificationViews();
        }
    }

    /**
     * Removes a pending footer; loadingMore and requestPage are left as they are.
     */
    private void onNotificationsLoadError(Throwable e) throws Exception {
        notificationAdapter.removeLoadingFooter();
        AppLogger.error(LogTags.NOTIFICATIONS, "Exception in Notification %s", e);

    }

    /**
     * Steps requestPage back, so the next scroll asks for the same page again. Example: a failed
     * page 3 returns requestPage to 2, and the listener raises it to 3 again.
     */
    private void onMoreNotificationsError(Throwable e) throws Exception {
        notificationAdapter.removeLoadingFooter();
        loadingMore = false;
        requestPage--;
        AppLogger.error(LogTags.NOTIFICATIONS, "Exception in Notification %s", e);

    }

    /**
     * Appends a further page. The unread count is taken only when requestPage is 1. Here the
     * footer is kept while currentPage differs from totalPages. An empty reply marks all pages as
     * loaded.
     */
    private void onMoreNotificationsLoaded(NotificationResponseList response) throws Exception {
        if (response != null && response.getNotificationDataModels() != null && response.getNotificationDataModels().size() > 0) {
            notificationAdapter.removeLoadingFooter();
            loadingMore = false;
            notificationAdapter.addItems(response.getNotificationDataModels());
            notificationAdapter.notifyDataSetChanged();
            if (requestPage == 1) {
                unreadCount = Integer.parseInt(response.unreadCount);
            }
            totalPages = Integer.parseInt(response.totalPages);
            currentPage = Integer.parseInt(response.currentPage);
            showNotificationViews();

            if (currentPage != totalPages) {
                notificationAdapter.addLoadingFooter();

            } else {
                allPagesLoaded = true;
            }
        } else {
            allPagesLoaded = true;
            notificationAdapter.removeLoadingFooter();
        }
    }

    /** Time travel reaches the tasks tab only while it is the one shown; other tabs read the stored date when shown. */
    private TimeTravelListener shownTasksFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // A fragment that is not yet added gets the no-op listener, so callers never need a null
        // check.
        if (fragment instanceof TasksFragment && fragment.isAdded()) {
            return (TasksFragment) fragment;
        }
        return new TimeTravelListener() {
            @Override
            public void setTimeTravelEnabled(boolean enabled) {
            }

            @Override
            public void onDateChanged(Date date, boolean fromCalendar) {
            }
        };
    }

    /**
     * Called by the tasks tab after a day was picked. The first commit has no body for it and
     * nothing in the app says what the check does, so it does nothing.
     */
    public void checkFirstStudyDay() {
    }

    /**
     * Starts a fresh MainActivity and finishes this one, which reruns the whole onCreate setup.
     */
    public void restartActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Acts on a recorded participant status change. Role 1 pushes modifications and roles 2 and 0
     * load disabled items, each behind the progress view until completeStatusChange. With no
     * change recorded, the account data is synced directly. A recorded change with any other role,
     * such as -1, does nothing.
     */
    public void checkStatusChange() {
        boolean changedRole = EventLogger.get("is_status_changed", Boolean.FALSE);
        if (changedRole) {
            int role = EventLogger.get("status_change", -1);
            if (1 == role) {
                progressView.setVisibility(View.VISIBLE);
                MainApp.participantStatusRepo.pushModifications(MainActivity.this, role, b1 -> onStatusChangeA(b1));
            } else if (2 == role || 0 == role) {
                progressView.setVisibility(View.VISIBLE);
                MainApp.participantStatusRepo.loadDisableItems(MainActivity.this, b1 -> onStatusChangeB(b1));
            }

        } else {
            syncAccountData();
        }
    }

    /**
     * Unlocks time travel once in limited mode. Because TIME_TRAVEL_UNLOCKED is now true,
     * initTimeTravelState arms the gesture when time travel is enabled, and the calendar is then
     * initialized.
     */
    public void initializeSessionState() {
        if (MainApp.limitedMode == true) {
            if (PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_UNLOCKED) == false) {
                PreferenceStore.put(PreferenceKeys.TIME_TRAVEL_UNLOCKED, true);
                initTimeTravelState();
                calendarView.initialize();
            }
        }
    }

    /**
     * Empties the adapter before refreshData, so an offline refresh leaves an empty, hidden list
     * instead of stale rows.
     */
    @Override
    public void reloadNotifications() {
        notificationAdapter.getItems().clear();
        notificationAdapter.notifyDataSetChanged();
        refreshData();
    }

    /**
     * The null check lets a fragment call this before the drawer is bound.
     */
    public void closeDrawer() {

        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(8388613)) {
                drawerLayout.closeDrawer(8388613);
            }
        }
    }

    /**
     * Runs from onResume when the user signed in with a country. The account's country is saved
     * and the cached session cleared. A saved language is only stored; without one, the licence,
     * locale and country configuration are refreshed here.
     */
    public void applyAccountSettings() {
        if (CountrySelectionChecker.INSTANCE.isSignedInWithCountry(MainActivity.this)) {
            Account account = AccountRepository.getInstance(this).getCurrentAccount();
            if(account != null) {
                if (account.getCountry() != null) {
                    CountryPreferenceWriter.INSTANCE.saveCountry(account.getCountry());
                    clearStoredSession();
                }
                if (account.getLanguage() != null) {
                    LanguageManager.INSTANCE.saveLanguage(account.getLanguage());
                } else {
                    checkLicenceUpdate();
                    AppLocaleManager.getInstance().applyLocale(MainActivity.this);
                    MainApp.dataProvider.refreshCountryConfiguration(MainActivity.this);
                }
            }
        }
    }

    /**
     * Requests PEM metadata for the current study and licence version; handlePemResponse then
     * starts the file download.
     */
    @SuppressLint("CheckResult")
    public void fetchPemFromServer() {
        MainApp.dataProvider.getPemData(MainApp.dataProvider.getStudyId(), MainApp.dataProvider.getLicenceVersion()).compose(ObservableUtils.applyDefault()).subscribe(response -> {
            handlePemResponse(response);
        }, e -> {
            logPemError(e);
        });
    }

    @Override
    public void showProgress() {
        Util.showProgressDialog(this, Applanga.getString(this.getResources(), R.string.progress_message), false);

    }

    /**
     * Fetches schedules for a window 15 days wider on each side. Example: study day 20 requests
     * days 5 to 35. The work runs on io, and results go to onTaskSchedulesReady on the main
     * thread.
     */
    public void fetchTaskNotifications(Context context, int startDay, int endDay, ResultCallback<Boolean> completion) {
        SubscriptionHelper.add(MainApp.taskSchedulesRepo.fetchSchedules(startDay - 15,
                endDay + 15)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(notifications ->
                                onTaskSchedulesReady(context, completion, notifications),
                        e -> logSyncError(e)));
    }


    @Override
    public void hideProgress() {
        Util.hideProgressDialog();
    }

    /**
     * On a finger lift with an EditText focused (web views excluded), the tap is mapped into the
     * field's parent coordinates, and the keyboard is hidden when the tap falls outside the field.
     * Example: field left at 20 and 100 px from the screen edge, tap at raw x 50 gives x = -30,
     * which is outside. The event always continues to the default dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        if (v != null && ev.getAction() == MotionEvent.ACTION_UP && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                hideKeyboard(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * With the "country" flag set, the user is sent to country and language selection; otherwise
     * onboarding starts. The clear-top flags reuse an existing instance, and this activity
     * finishes.
     */
    @Override
    public void openOnboarding() {
        Intent intent;
        if (PreferenceStore.getPreferences(true).getBoolean("country", false)) {
            intent = new Intent(MainActivity.this, CountryAndLanguageSelectionActivity.class);
            intent.putExtra("isRefresh", false);
        } else {
            intent = new Intent(MainActivity.this, OnboardingActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * A tab other than activities has laid out its view (LearnFragment): the bell belongs to the
     * activities tab, so it is hidden, as ProfileFragment does through hideSlideView.
     */
    public void onFragmentViewCreated() {
        hideSlideView();
    }

    /**
     * The null check allows fragments to call this before initViews has bound the slider.
     */
    public void hideSlideView() {
        if (slideView != null) {
            slideView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a modal tooltip over the anchor and shows only the card that matches the overlay
     * type, with a bold heading followed by its explanation. A tap inside dismisses it; taps
     * outside do not.
     */
    public void showDashboardTooltip(View anchorView, DashboardOverlayConsumer.OverlayType type) {
        Tooltip tooltip =
                new Tooltip.Builder(this)
                        .anchorView(anchorView)
                        .gravity(17)
                        .dismissOnInsideTouch(true)
                        .dismissOnOutsideTouch(false)
                        .modal(true)
                        .showArrow(false)
                        .margin(DisplayUtils.dpToPx(50))
                        .contentView(R.layout.dashboard_tooltip, R.id.text_info_overallprogress)
                        .transparentOverlay(true)
                        .build();

        CardView activityProgressCard = tooltip.findViewById(R.id.card_info_overallprogress);
        CardView activitiesCard = tooltip.findViewById(R.id.card_info_todaysactivity);
        CardView milestoneCard = tooltip.findViewById(R.id.card_info_milestone);
        TextView activityText = tooltip.findViewById(R.id.text_info_overallprogress);
        TextView activitiesText = tooltip.findViewById(R.id.text_info_todaysactivity);
        TextView milestoneText = tooltip.findViewById(R.id.text_info_milestone);
        switch (type) {
            case OVERALL_PROGRESS:
                activityProgressCard.setVisibility(View.VISIBLE);
                activitiesCard.setVisibility(View.GONE);
                milestoneCard.setVisibility(View.GONE);
                Applanga.setText(activityText, Html.fromHtml("<b>" + Applanga.getString(MainApp.appContext, R.string.dashboard_over_progress) + "</b> " + Applanga.getString(MainApp.appContext, R.string.dashboard_info_overall_progress)));
                break;
            case TODAYS_ACTIVITY:
                activityProgressCard.setVisibility(View.GONE);
                activitiesCard.setVisibility(View.VISIBLE);
                milestoneCard.setVisibility(View.GONE);
                Applanga.setText(activitiesText, Html.fromHtml("<b>" + Applanga.getString(MainApp.appContext, R.string.dashboard_todays_activities) + "</b> " + Applanga.getString(MainApp.appContext, R.string.dashboard_info_todays_activities)));
                break;
            case MILESTONE:
                activityProgressCard.setVisibility(View.GONE);
                activitiesCard.setVisibility(View.GONE);
                milestoneCard.setVisibility(View.VISIBLE);
                Applanga.setText(milestoneText, Html.fromHtml("<b>" + Applanga.getString(MainApp.appContext, R.string.dashboard_milestones) + "</b> " + Applanga.getString(MainApp.appContext, R.string.dashboard_info_milestone)));
                break;
        }
        tooltip.show();
    }

    /**
     * A telehealth call counts as active when the launch extras name THVideoViewActivity as the
     * caller and telehealth is enabled, or otherwise when ACCOUNT_ON_CALL is stored and true.
     */
    public boolean isTelehealthCallerActive() {
        Bundle bundle = getIntent().getExtras();
        boolean isTeleHealthCallActive = false;
        if (bundle != null) {
            if (MainApp.studyManager.isTelehealthEnabled()) {
                String mCallerActivityName = (String) bundle.getCharSequence("telehealth_caller_activity");
                if (mCallerActivityName != null && mCallerActivityName.equalsIgnoreCase(THVideoViewActivity.class.getName())) {
                    isTeleHealthCallActive = true;
                }
            }
        }
        if (!isTeleHealthCallActive) {
            if (PreferenceStore.get(PreferenceKeys.ACCOUNT_ON_CALL) != null) {
                isTeleHealthCallActive = PreferenceStore.get(PreferenceKeys.ACCOUNT_ON_CALL);
            }
        }
        return isTeleHealthCallActive;
    }

    /**
     * Same as a pull-to-refresh without the spinner: the next non-empty page 1 replaces the list.
     */
    public void requestFullRefresh() {
        needsRefresh = true;
        refreshData();
    }

    /**
     * Stores the fetched data through syncTaskData on an io thread and reports back on the main
     * thread. A storage error is only logged, and the completion is not called.
     */
    public void syncTaskSchedules(Context context, TaskScheduleAndNotifications notifications, ResultCallback<Boolean> completion) {
        SubscriptionHelper.add(io.reactivex.Observable
                .fromCallable(() -> syncTaskData(context, notifications))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(isSyncSuccessful -> onSyncFinished(completion, isSyncSuccessful),
                        e -> onStoreError(e)));
    }

    /**
     * Forwards the result only after a saved-state restore left a pending schedule, posted one
     * second later so the fragment can settle.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (hasTaskScheduleExtra && pendingTaskSchedule != null) {
            Handler handler = new Handler(getMainLooper());
            handler.postDelayed(() -> forwardActivityResult(resultCode,
                    data), 1000);
        }
    }


    /**
     * Writes adherence, then notifications, then schedules, then reads adherence back. It returns
     * true when none of these throws; any exception goes to onStoreError.
     */
    private static Boolean syncTaskData(Context context, TaskScheduleAndNotifications notifications) throws Exception {
        MainApp.dataProvider.saveTaskAdherence(context, notifications.participantTaskAdherence);
        MainApp.dataProvider.storeNotificationData(context, notifications.participantCustomNotifications,notifications.participantTaskNotifications);
        MainApp.dataProvider.storeTaskScheduleData(context, notifications.participantTaskSchedules);
        MainApp.dataProvider.getAdherence(context);
        return true;
    }

    /**
     * Reports success to the completion and hides the progress bar only for a true result.
     */
    private static void onSyncFinished(ResultCallback<Boolean> completion, Boolean isSyncSuccessful) throws Exception {
        if (isSyncSuccessful) {
            completion.onResult(true);
            Util.hideProgressBar();
        }
    }

    private static void onStoreError(Throwable e) throws Exception {
        AppLogger.exception(LogTags.DATABASE, e, "Store database exception");

    }

    /**
     * Back closes the open drawer first. Otherwise it does nothing during a telehealth call;
     * outside a call it runs the default back, signals the storage layer and finishes the whole
     * task affinity.
     */
    @Override
    public void onBackPressed() {
        // If navigation drawer is open, close it first
        if (drawerLayout.isDrawerOpen(8388613)) {
            drawerLayout.closeDrawer(8388613);
        } else {
            if (!isTelehealthCallerActive()) {
                super.onBackPressed();

                MainApp.storageAccess.onScreenResumed();

                finishAffinity();

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Validate input, update preference and send event back to TasksFragment
            case R.id.btn_confirm:
                if (validateTimeInput()) {
                    /** TIMETRAVEL **/
                    submitTimeTravel();
                }
                break;
            case R.id.btn_cancel:
                showMainContent();
                break;
            case R.id.btn_reset_today:
                resetToToday(true);
                break;
            // Tapping the visible half-of-day label swaps it for the other one: PM shows AM and AM
            // shows PM.
            case R.id.timeZoneviewpm:
                timeAmLayout.setVisibility(View.VISIBLE);
                timePmLayout.setVisibility(View.GONE);
                break;
            case R.id.timeZoneviewam:
                timeAmLayout.setVisibility(View.GONE);
                timePmLayout.setVisibility(View.VISIBLE);
                break;
            // Closing through the arrow sets the PinCodeActivity flag to true, while opening
            // through the bell sets it to false.
            case R.id.leftArrow:
                PinCodeActivity.isDisableQuestion = true;
                Applanga.setText(notificationCountText, "");
                drawerLayout.closeDrawer(8388613);
                break;
            case R.id.viewSlide:
                PinCodeActivity.isDisableQuestion = false;
                onBellClicked();
                break;
            case R.id.textClearAll:
                showClearConfirmDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Restore the task schedule kept for ViewTask result processing
        if (savedInstanceState != null && savedInstanceState.containsKey("ViewTaskActivity.ExtraTaskSchedule")) {
            pendingTaskSchedule = (TaskSchedule) savedInstanceState.getSerializable("ViewTaskActivity.ExtraTaskSchedule");
            hasTaskScheduleExtra = true;
        }
        progressView = findViewById(R.id.progress);
        // Created before setupListeners, which needs gestureHelper.formatDate for the first
        // notification request.
        gestureHelper = new SessionPresenter(this, AccountRepository.getInstance(this), new SessionNavigator(this));
        EventBus.getDefault().register(this);
        if (getIntent() != null) {
            try {
                // When the intent has no extras, getExtras returns null and the exception path
                // logs instead of crashing.
                if (getIntent().getExtras().getBoolean("NotificationClick")) {
                    AppLogger.debug(LogTags.LAUNCH, "NotificationClick ");
                }
            } catch (Exception e) {
                AppLogger.debug(LogTags.LAUNCH, "NotificationClick Exception");
            }
        }
        initializeSession();
        initViews();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // Runs after initViews and the toolbar binding, because a return to today touches the
        // calendar, the picker fields and the title.
        initTimeTravelState();
        setupListeners();
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
        }
        AppLocaleManager.getInstance().initialize();
        if (isTelehealthCallerActive()) {
            showReturnToVideoBanner();
        }
        doOnLaunch();
        checkOfflineLimit();
        subscribeStudyPushMetaData();
        // Setting this flag makes the next onResume apply the account's country settings when the
        // "country" preference is on.
        CountryAndLanguageSelectionActivity.isExiting = true;
        setupBottomNavigation();
        observeConnection();
        tasksFragment = new TasksFragment();
        fetchPemFromServer();

        // Open the Documents screen after a delay
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                openDocumentsIfRequested();
            }

        }, 2000);
    }

    /**
     * After the base handling, the failure is rethrown as a RuntimeException.
     */
    @Override
    public void onDataFailed() {
        super.onDataFailed();
        throw new RuntimeException("Registering FileAccess has failed");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Applanga before anything inflates, so localized strings
        // apply to this activity's resources.
        super.attachBaseContext(Applanga.wrapContext(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on an EventBus background thread, so no view may be touched here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(StopSyncEvent event) {
        com.thread.TURBO.datasync.DataSyncManager.reset();
    }

    /**
     * With the default posting mode this runs on the poster's thread, and a dialog needs the main
     * thread.
     */
    @Subscribe
    public void onEvent(SessionExpiredEvent event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        Applanga.setMessage(builder, Applanga.getString(getResources(), R.string.rss_network_error_session_timeout));
        Applanga.setPositiveButton(builder, Applanga.getString(getResources(), R.string.rss_network_error_sign_in_action),
                (dialogInterface, i) -> retrySignIn(dialogInterface, i));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101: {
                // Granted only when every requested permission was granted
                boolean granted = false;
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                    granted = true;
                }
                if (!granted) {
                    // The message stays on screen for 6000 ms.
                    Snackbar.make(findViewById(android.R.id.content), Applanga.getString(getResources(), R.string.notification_permission_enable_message), 6000).show();
                }
                break;
            }
        }
    }

    /**
     * Each resume checks the pending restore flag and the privacy and landscape prompts. It then
     * applies either account country settings or the default licence and locale refresh, rebuilds
     * the drawer listener and applies a pending study-version change.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PreferenceStore.getPreferences(true).getBoolean("restoreCompileStudyVersion", false)) {
            MainApp.restorePending = true;
        }
        boolean displayDataPrivacyStatus;
        displayDataPrivacyStatus = PreferenceStore.get(PreferenceKeys.DATA_PRIVACY_STATUS_DISPLAYED);
        if (!displayDataPrivacyStatus) {
            MainApp.dataProvider.showDataPrivacyStatus();
        }
        if (PreferenceStore.getPreferences(true).getBoolean("country", false) && CountryAndLanguageSelectionActivity.isExiting) {
            applyAccountSettings();
        } else {
            checkLicenceUpdate();
            AppLocaleManager.getInstance().applyLocale(MainActivity.this);
            MainApp.dataProvider.refreshCountryConfiguration(MainActivity.this);

        }
        boolean landscapePromptExhausted = PreferenceStore.get(PreferenceKeys.LANDSCAPE_PROMPT_EXHAUSTED);
        if (!landscapePromptExhausted) {
            MainApp.dataProvider.showLandscapePrompt();
        }
        setupDrawer();
        applyStudyVersionUpdate();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (pendingTaskSchedule != null) {
            savedInstanceState.putSerializable("ViewTaskActivity.ExtraTaskSchedule", pendingTaskSchedule);
        }
    }


    /**
     * Paired with onStop, so on-demand availability is only observed while the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(studyReadyReceiver, new IntentFilter("ondemand_available"));

    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(studyReadyReceiver);
    }

    /**
     * Tab titles are resource ids and are set on the custom toolbar TextView; the action bar title
     * is hidden in onCreate.
     */
    @Override
    public void setTitle(int fromHtmlResId) {
        Applanga.setText(toolbarTitle, fromHtmlResId);
    }

    /**
     * Inner AsyncTask that holds the activity; the varargs given to execute are ignored in favour
     * of the constructor path.
     */
    @SuppressLint("StaticFieldLeak")
    public class PemDownloadTask extends AsyncTask<String, Void, String> {
        String path;

        public PemDownloadTask(String path) {
            this.path = path;
        }

        @Override
        protected void onPostExecute(String feed) {

        }

        @Override
        protected String doInBackground(String... path) {
            downloadPemFile(this.path);
            return "download";
        }

    }
        /**
         * Error consumer for the PEM download; it does nothing, so a failed download leaves the
         * Pem folder empty.
         */
        private static void ignoreError(Throwable e) throws Exception {

        }
    }
