/*
 * Shows the participant's task list for a chosen day with a calendar header, and opens the screen
 * that matches each tapped task. onCreateView builds a progress overlay and may start fetching the
 * unplanned-visit text. onViewCreated binds the views, builds the visit banners and a new
 * presenter, and links clicks from the list rows and the calendar header to that presenter through
 * static handlers. The presenter, recycler view, date label and host are static fields, so those
 * handlers and outside code reach whichever fragment was created last. Task screens return through
 * onActivityResult, and their results go to the presenter with the schedule that opened them.
 * EventBus is registered between onStart and onStop, and onDestroy ends the Rx subscriptions.
 */
package com.thread.TURBO.ui.fragment.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.StudyManager;
import com.thread.TURBO.bridge.TaskListRefresher;
import com.thread.TURBO.bridge.body.SurveyBody;
import com.thread.TURBO.model.OnDemandStatusResponseModel;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.RemoteNotificationModel;
import com.thread.TURBO.model.THVideoData;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.model.TeleHealthSessionResponse;
import com.thread.TURBO.task.SurveyTask;
import com.thread.TURBO.task.TeleHealthTask;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.ui.BaseFragment;
import com.thread.TURBO.ui.GpskinActivity;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.SkinTrackerActivity;
import com.thread.TURBO.ui.SpirometerActivity;
import com.thread.TURBO.ui.SurveyTaskActivity;
import com.thread.TURBO.ui.THVideoViewActivity;
import com.thread.TURBO.ui.TargetLesionActivity;
import com.thread.TURBO.ui.TeleHealthActivity;
import com.thread.TURBO.ui.adapter.item_views.CalendarItem;
import com.thread.TURBO.ui.adapter.item_views.CalendarView;
import com.thread.TURBO.ui.adapter.item_views.HeaderEvents;
import com.thread.TURBO.ui.iHealthActivity;
import com.thread.TURBO.ui.visit.UnPlannedVisitView;
import com.thread.TURBO.ui.visit.VisitView;
import com.thread.TURBO.ui.visit.participant.ParticipantCallVisitView;
import com.thread.TURBO.ui.visit.participant.ParticipantHomeVisitView;
import com.thread.TURBO.ui.visit.participant.ParticipantOfficeVisitBeforeCallView;
import com.thread.TURBO.ui.visit.participant.ParticipantOfficeVisitJoinCallView;
import com.thread.TURBO.ui.visit.participant.ParticipantTHBeforeCallView;
import com.thread.TURBO.ui.visit.participant.ParticipantTHJoinCallScheduleView;
import com.thread.TURBO.ui.visit.participant.ParticipantTHJoinCallView;
import com.thread.TURBO.ui.visit.participant.ParticipantTHMissedCallView;
import com.thread.TURBO.ui.visit.participant.ParticipantTHTimeOfCallView;
import com.thread.TURBO.ui.visit.site_team.SiteTeamHomeVisitView;
import com.thread.TURBO.ui.visit.site_team.SiteTeamOfficeVisitView;
import com.thread.TURBO.ui.visit.site_team.SiteTeamPhoneCallView;
import com.thread.TURBO.ui.visit.site_team.SiteTeamTHMissedCallView;
import com.thread.TURBO.ui.visit.site_team.SiteTeamTHTimeOfCallView;
import com.thread.TURBO.ui.visit.site_team.SiteTeamVideoCallView;
import com.thread.TURBO.utils.DateUtils;
import com.thread.TURBO.utils.Util;

import adapters.BinderRecyclerAdapter;

import app.logging.AppLogger;
import app.logging.LogTags;
import app.schedule.TeleHealthService;
import app.schedule2.PlaceholderAdapter;
import app.schedule2.ScheduleViewType;
import app.schedule2.TaskScheduleAdapter;

import callbacks.StatusCallback;

import events.ProfileUpdateEvent;
import events.TaskScheduleUpdateEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.utils.ObservableUtils;

import subscriptions.SubscriptionHelper;

import items.BaseItemType;

import callbacks.DateSelectionListener;
import callbacks.ResultCallback;
import callbacks.TasksHost;

import rx.Subscription;

/**
 * Serves as the view that TasksPresenter drives, receives date picks as a DateSelectionListener,
 * and lets other code ask for a refresh through TaskListRefresher; onViewCreated stores this
 * fragment in MainApp.taskList for that purpose.
 */
public class TasksFragment extends BaseFragment implements TasksView, DateSelectionListener, TaskListRefresher {


    @BindView(R.id.thContainer)
    FrameLayout thContainer;
    @BindView(R.id.tvName)
    TextView tvName;
    /**
     * Assigned in onViewCreated; updateCalendarDate writes to it, so that method must not run
     * before the view exists.
     */
    public static TextView dateTextView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeToRefresh;
    /**
     * Added on top of the inflated layout in onCreateView and kept hidden until showProgress.
     */
    private View progressView;
    /**
     * Maps a layout resource id to its banner; it stays null unless both telehealth checks in
     * createVisitViews pass.
     */
    private Map<Integer, VisitView> visitViews;

    public static RecyclerView recyclerView;
    private BinderRecyclerAdapter adapter;
    /**
     * Static so the static method-reference callbacks and handleOnDemandStatus can reach it; each
     * onViewCreated replaces it with a new instance.
     */
    public static TasksPresenter presenter;
    private TaskScheduleAdapter scheduleLoader;
    private CalendarItem dateItemEvents;
    private HeaderEvents headerEvents;
    private CalendarView calendarView;
    /**
     * Taken from the activity in onCreateView; the activity must implement TasksHost or the cast
     * throws ClassCastException.
     */
    private static TasksHost host;
    /**
     * Held so unsubscribeAll can end each one in onDestroy.
     */
    private Subscription scheduleSubscription, dateSubscription, itemSubscription, headerSubscription,
            calendarItemSubscription, calendarClickSubscription, backToTodaySubscription;
    /**
     * Collects the start-call and reject-call subscriptions of the banners built in
     * createVisitViews.
     */
    private final List<Subscription> subscriptions = new ArrayList<>();
    @BindView(R.id.itemHeader)
    RelativeLayout itemHeader;

    /**
     * Created in onViewCreated, handed to the presenter through getSubscription and disposed in
     * onDestroy.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * Set in showTaskSchedule so onActivityResult can pair a returned result with the schedule
     * that opened the task.
     */
    public TaskSchedule currentSchedule;

    @BindView(R.id.calendarViewContainer)
    FrameLayout calendarViewContainer;

    /**
     * Stays empty until loadUnplannedVisit reads a body; while it is empty, showAppointmentStatus
     * hides the unplanned banner.
     */
    private String unplannedVisitText = "";
    TeleHealthService teleHealthService;
    /**
     * Static flag that onResume reads once and clears.
     */
    private static boolean reloadRequired;

    @Override
    public void onResume() {
        super.onResume();
        // The name line is shown only when the display_name_enabled resource is true.
        if (getResources().getBoolean(R.bool.display_name_enabled)){
            tvName.setVisibility(View.VISIBLE);
            updateUserName();
        }
        updateCalendarDate();
        // Refreshes on every resume, so the list picks up changes made in the task screens that
        // were closed.
        presenter.refreshTasks();
        if (reloadRequired) {
            // Cleared before the load starts, so a second resume does not reload again.
            reloadRequired = false;
            presenter.loadSchedules(TasksFragment::refreshCalendar);
        }
    }

    /** Set by the host when the study's schedules changed on the server; the next resume reloads them. */
    public static void setReloadRequired(boolean required) {
        reloadRequired = required;
    }

    @Override
    public void refreshTasks() {
        // Entry point for outside callers that hold this fragment as a TaskListRefresher.
        presenter.refreshTasks();
    }

    @Override
    public void onCalendarShown(boolean isOpen) {

        // A toggle state with both flags set is sent to the presenter, then both date labels are
        // rewritten.
        CalendarItem.CalendarToggleState state = new CalendarItem.CalendarToggleState();
        state.setSelected(Boolean.TRUE);
        state.setVisible(Boolean.TRUE);
        presenter.setCalendarListener(state);
        updateCalendarDate();
        // The stored date is used only when the flag is set and a date exists; otherwise today's
        // date is shown. The "MMM dd" pattern gives a short month name and a two-digit day.
        if(PreferenceStore.get(PreferenceKeys.IS_DATE_SELECTED) &&
                PreferenceStore.get(PreferenceKeys.SELECTED_DATE) != null) {

            Applanga.setText(CalendarView.dateText, new SimpleDateFormat("MMM dd").format(PreferenceStore.get(PreferenceKeys.SELECTED_DATE).getTime()));
            // The item label is checked for null before writing, while the header label is written
            // without a check.
            if (CalendarItem.dateText != null) Applanga.setText(CalendarItem.dateText, new SimpleDateFormat("MMM dd").format(PreferenceStore.get(PreferenceKeys.SELECTED_DATE).getTime()));
        }else{
            Applanga.setText(CalendarView.dateText, new SimpleDateFormat("MMM dd").format(Calendar.getInstance().getTime()));
            if (CalendarItem.dateText != null) Applanga.setText(CalendarItem.dateText, new SimpleDateFormat("MMM dd").format(Calendar.getInstance().getTime()));
        }

    }

    @Override
    public void showHeader(ScheduleViewType mode) {
        // calendarView is created in onViewCreated, so the presenter must not call this before
        // then.
        calendarView.bind(mode);
    }

    /**
     * Creates the fragment's view with a progress overlay.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout and the progress overlay share one FrameLayout; the overlay is added
        // second, so it is drawn on top.
        FrameLayout frameLayout=new FrameLayout(container.getContext());
        frameLayout.addView((ViewGroup) inflater.inflate(R.layout.fragment_activities, container, false));
        host = (TasksHost) getActivity();

        progressView = inflater.inflate(R.layout.progress, container, false);
        progressView.setVisibility(View.GONE);

        frameLayout.addView(progressView);
        // Offline, the fetch is skipped and the unplanned text stays empty, so no unplanned banner
        // is shown.
        if(Util.isNetworkAvailable(requireContext())) {
            loadUnplannedVisit();
        }
        return frameLayout;
    }

    /**
     * Sets up the views, the presenter and the click subscriptions.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the @BindView fields; every use of thContainer, swipeToRefresh,
        // calendarViewContainer and itemHeader must come after this.
        ButterKnife.bind(this, view);
        calendarViewContainer.setVisibility(View.VISIBLE);
        // Must run before showUnplannedVisit, which reads the banner from visitViews.
        createVisitViews();
        // The text is non-empty here only if the fetch started in onCreateView has already
        // delivered it.
        if(!unplannedVisitText.isEmpty()) {
            showUnplannedVisit();
        }
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent);
        disposables = new io.reactivex.disposables.CompositeDisposable();

        // A fresh presenter per view replaces the static one and attaches to this fragment.
        presenter = new TaskSchedulePresenter(getContext());
        presenter.attachView(this);
        MainApp.taskList = this;

        dateTextView = view.findViewById(R.id.tvDate);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        ((MainActivity)requireActivity()).requestFullRefresh();

        scheduleLoader = new TaskScheduleAdapter();
        // A schedule row chosen in the list goes through this subject to onScheduleLoaded, which
        // asks the presenter to load that task.
        scheduleSubscription = scheduleLoader.getSelectSubject().subscribe(TasksFragment::onScheduleLoaded);
        // Reloads only when online and a last sync time is stored; with neither, no reload starts
        // here.
        if (Util.isNetworkAvailable(requireContext())) {

            if (PreferenceStore.get(PreferenceKeys.LAST_SYNC_TIME)  != null) {
                StudyManager studyManager = MainApp.studyManager;
                // Reloads behind a blocking dialog when more days have passed since the last sync
                // than the retention period, or when on-demand is active; with 7 retention days, a
                // sync 10 days ago gives 10 > 7 and reloads. onScheduleRefreshed closes the
                // dialog.
                if (DateUtils.getDays(PreferenceStore.get(PreferenceKeys.LAST_SYNC_TIME), System.currentTimeMillis()) > MainApp.studyManager.getDataRetentionDays()
                        || MainApp.onDemandActive) {
                    Util.showScheduleProgressDialog(getActivity(), Applanga.getString(getResources(), R.string.progress_message), false);
                    presenter.loadSchedules(TasksFragment::onScheduleRefreshed);
                } else if (studyManager.getSession().getStartDate() == 0 && !MainApp.startDateRequested) {
                    presenter.loadSchedules(TasksFragment::refreshCalendar);
                }
            }
        }
        // Binders for the calendar row and the header row in the list; their clicks reach the
        // presenter through the static handlers.
        dateItemEvents = new CalendarItem();
        headerEvents = new HeaderEvents();
        dateSubscription = dateItemEvents.getItemClickListener().subscribe(TasksFragment::selectDate);
        itemSubscription = dateItemEvents.getCalendarClickListener().subscribe(TasksFragment::selectItem);
        headerSubscription = headerEvents.getHeaderClicks().subscribe(TasksFragment::selectHeader);

        calendarView = new CalendarView(getContext());
        // Clears the container first so a recreated view does not stack a second header.
        calendarViewContainer.removeAllViews();
        calendarViewContainer.addView(calendarView);
        calendarItemSubscription = calendarView.getItemClickListener().subscribe(TasksFragment::selectCalendarDate);
        calendarClickSubscription = calendarView.getCalendarClickListener().subscribe(TasksFragment::selectCalendarClick);
        backToTodaySubscription = calendarView.getBackToTodayClickListener().subscribe(TasksFragment::backToToday);

        // With a stored date, both binders are rebuilt and linked to the alternate handlers, which
        // call the same presenter methods as the first set.
        if(PreferenceStore.get(PreferenceKeys.IS_DATE_SELECTED)){
            dateItemEvents = new CalendarItem();
            headerEvents = new HeaderEvents();
            dateSubscription = dateItemEvents.getItemClickListener().subscribe(TasksFragment::selectDateOnly);
            itemSubscription = dateItemEvents.getCalendarClickListener().subscribe(TasksFragment::onItemSelected);
            headerSubscription = headerEvents.getHeaderClicks().subscribe(TasksFragment::onHeaderSelected);
        }
        swipeToRefresh.setOnRefreshListener(this::onSwipeRefresh);

        loadOnDemandStatus();

    }

    public void loadUnplannedVisit(){
        // Shows a progress dialog and fetches the raw unplanned-visit text; each callback path
        // hides the dialog.
        teleHealthService = MainApp.teleHealthService;

        Util.showProgressDialog(getContext(), Applanga.getString(getResources(), R.string.progress_message), false);
        teleHealthService.fetchRawResponse(new ResultCallback<ResponseBody>() {
            @Override
            public void onMessage(CharSequence message) {
                Util.hideProgressDialog();
                // Messages and errors are shown as alerts only while the network is available.
                if (Util.isNetworkAvailable(requireContext())) {
                    Util.showAlertDialog(getContext(), (String) message);
                }
            }

            @Override
            public void onSuccess(ResponseBody response) {
                Util.hideProgressDialog();
                try {
                    // The whole body is read into a String with the platform default charset; a
                    // null response or an IOException leaves the text empty.
                    unplannedVisitText = response != null ? new String(response.bytes()) : "";
                } catch (IOException e) {
                    unplannedVisitText = "";
                    e.printStackTrace();
                }
                UnPlannedVisitView vw = new UnPlannedVisitView(getActivity(), unplannedVisitText);
                // Replaces the banner built in createVisitViews with one that holds the new text,
                // but only when the map exists.
                if (visitViews != null) visitViews.put(R.layout.layout_unplanned_evisit, vw);
            }

            @Override
            public void onError(Throwable error) {
                Util.hideProgressDialog();
                if (Util.isNetworkAvailable(requireContext())) {
                    Util.showAlertDialog(getContext(), error.getMessage());
                }
            }
        });
    }

    private void updateCalendarDate() {
        // Uses the stored date when the flag is set and a date exists, otherwise now.
        Date NewDate = PreferenceStore.get(PreferenceKeys.IS_DATE_SELECTED)
                && PreferenceStore.get(PreferenceKeys.SELECTED_DATE) != null
                ? PreferenceStore.get(PreferenceKeys.SELECTED_DATE) : new Date();

        Applanga.setText(dateTextView, Util.localizationDate(NewDate, "activity"));

        dateTextView.setVisibility(View.VISIBLE);
        // Rebinds the header with a fixed view type when calendarView exists; before onViewCreated
        // builds it, the header is not touched.
        if(calendarView!=null)
        calendarView.bind(new ScheduleViewType(1, true, 0));
    }

    private void updateUserName() {
        Profile profile = MainApp.studyManager.getProfile();
        String name = "";
        // With Cognito auth, the Cognito username is shown; otherwise the email is shown, followed
        // by the participant's first name on a second line when it has text. A missing profile or
        // field gives an empty name.
        if (MainApp.dataProvider.isCognitoAuthEnable()) {
            if (profile == null || profile.getCognitoUsername() == null) {
                name = "";
            } else {
                name = profile.getCognitoUsername();
            }
        } else {
            if (profile == null || profile.getEmail() == null) {
                name = "";
            } else {
                name = profile.getEmail();
                String parPrefName = MainApp.studyManager.getParticipantFirstName();
                if (hasText(parPrefName)) {
                    name = name + "\n" + parPrefName;
                }
            }
        }
        Applanga.setText(tvName, name);
    }

    private boolean hasText(String participantFirstName) {
        // Treats null, empty and the literal text "null" as no text; any other string, even a
        // single space, counts as text.
        return !(TextUtils.isEmpty(participantFirstName) || TextUtils.equals(participantFirstName, "null"));
    }


    private void loadOnDemandStatus() {
        // The subscription is tracked by SubscriptionHelper, not by unsubscribeAll.
        SubscriptionHelper.add(MainApp.dataProvider.getOnDemandStatus()
                .compose(ObservableUtils.applyDefault())
                .subscribe(TasksFragment::onOnDemandStatus, TasksFragment::onOnDemandStatusError));

    }

    /* Creates the telehealth and visit banners, keyed by their layout */
    private void createVisitViews() {
        // Both the study flag and the country preference must allow telehealth; otherwise
        // visitViews stays null and no banner subscriptions are added.
        if (MainApp.studyManager.isTelehealthEnabled()
                && isTelehealthEnabled()) {
            visitViews = new HashMap<>();
            UnPlannedVisitView unPlannedVisitView = new UnPlannedVisitView(getActivity(), unplannedVisitText);
            ParticipantTHTimeOfCallView timeOfCallView = new ParticipantTHTimeOfCallView(getActivity());
            ParticipantTHMissedCallView missedCallView = new ParticipantTHMissedCallView(getActivity());
            ParticipantTHJoinCallView joinCallView = new ParticipantTHJoinCallView(getActivity());
            ParticipantTHJoinCallScheduleView joinCallViewSchedule = new ParticipantTHJoinCallScheduleView(getActivity());
            ParticipantTHBeforeCallView beforeCallView = new ParticipantTHBeforeCallView(getActivity());

            ParticipantOfficeVisitJoinCallView participantOfficeVisitJoinCallView = new ParticipantOfficeVisitJoinCallView(getActivity());
            ParticipantOfficeVisitBeforeCallView participantOfficeVisitBeforeCallView = new ParticipantOfficeVisitBeforeCallView(getActivity());

            ParticipantHomeVisitView homeVisitView = new ParticipantHomeVisitView(getActivity());

            ParticipantCallVisitView callVisitView = new ParticipantCallVisitView(getActivity());

            // Start-call clicks open the video session and reject-call clicks refresh the list;
            // only the banners linked here send those clicks to this fragment.
            subscriptions.add(timeOfCallView.getStartCallSubject()
                    .subscribe(this::startTeleHealthSession));
            subscriptions.add(timeOfCallView.getRejectCallSubject()
                    .subscribe(this::onRejectCall));

            subscriptions.add(joinCallView.getStartCallSubject()
                    .subscribe(this::startTeleHealthSession));
            subscriptions.add(joinCallView.getRejectCallSubject()
                    .subscribe(this::onRejectCall));

            subscriptions.add(joinCallViewSchedule.getStartCallSubject()
                    .subscribe(this::startTeleHealthSession));
            subscriptions.add(joinCallViewSchedule.getRejectCallSubject()
                    .subscribe(this::onRejectCall));
            // The in-person join banner is linked for rejection only.
            subscriptions.add(participantOfficeVisitJoinCallView.getRejectCallSubject()
                    .subscribe(this::onRejectCall));
            // The keys are the layout ids that showAppointmentStatus later receives from
            // status.getItemLayoutId(); there are sixteen entries in all, ten for the participant
            // and six for the site team.
            visitViews.put(R.layout.layout_unplanned_evisit, unPlannedVisitView);
            visitViews.put(R.layout.layout_timeoftelehealthcall, timeOfCallView);
            visitViews.put(R.layout.layout_missedvideocall, missedCallView);
            visitViews.put(R.layout.layout_jointelehealthcall, joinCallView);
            visitViews.put(R.layout.layout_telehealthtimeofcall, joinCallViewSchedule);
            visitViews.put(R.layout.layout_telehealthbeforevideocall, beforeCallView);

            visitViews.put(R.layout.layout_inperson_banner, participantOfficeVisitJoinCallView);
            visitViews.put(R.layout.layout_inperson_reschedule_banner, participantOfficeVisitBeforeCallView);

            visitViews.put(R.layout.layout_home_visit, homeVisitView);

            visitViews.put(R.layout.layout_phonecall, callVisitView);

            // Site Team

            SiteTeamVideoCallView siteTeamVideoCallView = new SiteTeamVideoCallView(getActivity());
            SiteTeamHomeVisitView siteTeamHomeVisitView = new SiteTeamHomeVisitView(getActivity());
            SiteTeamOfficeVisitView siteTeamOfficeVisitView = new SiteTeamOfficeVisitView(getActivity());
            SiteTeamPhoneCallView siteTeamPhoneCallView = new SiteTeamPhoneCallView(getActivity());
            SiteTeamTHTimeOfCallView siteTeamTHTimeOfCallView = new SiteTeamTHTimeOfCallView(getActivity());
            SiteTeamTHMissedCallView siteTeamTHMissedCallView = new SiteTeamTHMissedCallView(getActivity());

            // Of the site team banners, only the time-of-call banner is linked to start and reject
            // handlers.
            subscriptions.add(siteTeamTHTimeOfCallView.getStartCallSubject()
                .subscribe(this::startTeleHealthSession));
            subscriptions.add(siteTeamTHTimeOfCallView.getRejectCallSubject()
                .subscribe(this::onRejectCall));
            visitViews.put(R.layout.layout_siteteam_videocall,siteTeamVideoCallView);
            visitViews.put(R.layout.layout_siteteam_homevisit,siteTeamHomeVisitView);
            visitViews.put(R.layout.layout_siteteam_officevisit,siteTeamOfficeVisitView);
            visitViews.put(R.layout.layout_siteteam_phonecall,siteTeamPhoneCallView);
            visitViews.put(R.layout.layout_site_team_time_of_video_call,siteTeamTHTimeOfCallView);
            visitViews.put(R.layout.layout_site_team_missed_video_call,siteTeamTHMissedCallView);

        }
    }

    // Telehealth is always allowed unless a country setting says otherwise
    private static boolean isTelehealthEnabled() {
        // When the "country" flag is set, "isTelehealthEnable" decides and defaults to false; so a
        // country flag with no telehealth key turns telehealth off.
        if (PreferenceStore.getPreferences(true).getBoolean("country", false)) {
            return  PreferenceStore.getPreferences(true).getBoolean("isTelehealthEnable", false);
        } else {
            return true;
        }
    }

    /**
     * Handles the loaded on-demand status.
     */
    private static void onOnDemandStatus(OnDemandStatusResponseModel onDemandStatusResponseModel) throws Exception {
        // Only a non-null status that is true reaches handleOnDemandStatus; null or false does
        // nothing.
        if(onDemandStatusResponseModel != null){
            if(onDemandStatusResponseModel.status!=null && onDemandStatusResponseModel.status){
                handleOnDemandStatus(onDemandStatusResponseModel.status);
            }
        }
    }

    private static void onOnDemandStatusError(Throwable throwable) throws Exception {
        AppLogger.error(LogTags.ON_DEMAND, "Exception in OnDemandAPIStatus %s", throwable);
    }

    /**
     * Reloads the schedules when on-demand is active or the study has no start date yet.
     */
    public static void handleOnDemandStatus(boolean status){

        // Sets onDemandActive, which onViewCreated also reads, so later view creations reload
        // behind the dialog. Because the flag was just set, this reload runs whenever a last sync
        // time is stored.
        if (status) {
            MainApp.onDemandActive = true;
            long currentTime = System.currentTimeMillis();
            if (PreferenceStore.get(PreferenceKeys.LAST_SYNC_TIME) != null &&
                    (DateUtils.getDays(PreferenceStore.get(PreferenceKeys.LAST_SYNC_TIME), currentTime) > MainApp.studyManager.getDataRetentionDays() || MainApp.onDemandActive)) {
                presenter.loadSchedules(TasksFragment::refreshAfterOnDemand);
            }
        }

        // Runs whatever the status is: with no start date and none requested, schedules are
        // reloaded and the list refreshed.
        StudyManager manager = MainApp.studyManager;
        if (manager.getSession().getStartDate() == 0 && !MainApp.startDateRequested) {
            presenter.loadSchedules(TasksFragment::refreshFromStart);
        }
    }
    /**
     * The Boolean from the load is not read; the list is simply refreshed.
     */
    private static void refreshAfterOnDemand(Boolean booleanValue) {
        presenter.refreshTasks();
    }

    private static void refreshFromStart(Boolean booleanValue) {
        presenter.refreshTasks();
    }

    /**
     * Opens a survey task, prefilling it where needed.
     */
    private void startSurveyTask(TaskSchedule schedule, Task task, boolean isFromCalendar) {
        Util.hideProgressDialog();
        // The cast holds for the "survey" and "epro" task types that showTaskSchedule sends here.
        SurveyTask surveyTask = (SurveyTask) task;
        boolean activityAllow = task.activityAllow;
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        // Tasks of past days open with their daily summary
        if (TaskSchedulePresenter.selectedDate != null &&
                DateTimeComparator.getDateOnlyInstance().compare(TaskSchedulePresenter.selectedDate, today) < 0) {
            surveyTask.showDailySummary = true;
            surveyTask.prePopulationEnabled = true;
        }
        // The schedule's title replaces the task title only for calendar launches when display
        // names are on.
        if (getResources().getBoolean(R.bool.display_name_enabled) && isFromCalendar) {
            surveyTask.setTitle(schedule.taskTitle);
        }
        if (PinCodeActivity.isDisableQuestion) {
            surveyTask.prePopulationEnabled = true;
        }
        // Copied into a static on ViewTaskActivity, which the task screen reads when it opens.
        ViewTaskActivity.allowSaveProgress = surveyTask.allowSaveProgress;
        // The summary is attached only when the presenter's scheduleOpenedFlag is also set.
        if (surveyTask.showDailySummary && TaskSchedulePresenter.scheduleOpenedFlag) {
            surveyTask.setDailySummary(presenter.getCompletionSummary(schedule), schedule);
        }
        // Pre-populated tasks are launched by the presenter; others open SurveyTaskActivity with
        // request 1492, which onActivityResult handles.
        if (surveyTask.prePopulationEnabled) {
            presenter.launchTask(schedule, surveyTask);
        } else {
            startActivityForResult(SurveyTaskActivity.newTaskIntent(getContext(), schedule, task), 1492);
        }

    }

    /**
     * Start Tele Health
     * @param sessionResponse
     */
    private void startTeleHealthSession(TeleHealthSessionResponse sessionResponse) {
        MainActivity activity = (MainActivity) getActivity();
        // The video screen opens only when no telehealth caller is active; the host activity is
        // finished in both cases.
        if (!activity.isTelehealthCallerActive()) {
            THVideoData data = new THVideoData(sessionResponse.apiKey, sessionResponse.sessionId
                    , sessionResponse.token, sessionResponse.appointmentId, sessionResponse.type);
            startActivity(THVideoViewActivity.getStartIntent(getContext(), data));
        }
        getActivity().finish();

    }

    // Show the Task ...
    @Override
    public void showTaskSchedule(TaskSchedule schedule, Task task, boolean isFromCalendar) {
        Util.hideProgressDialog();
        // Records the schedule on MainActivity and in currentSchedule before any screen opens.
        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).pendingTaskSchedule = schedule;
        }
        this.currentSchedule = schedule;
        // Dispatches by task type: survey and epro tasks use startSurveyTask, telehealth uses
        // request 1494, and activity tasks pick a screen by class name with request 1492. Any
        // other type opens nothing.
        switch (schedule.taskType) {
            case "survey":
            case "epro": {
                startSurveyTask(schedule, task, isFromCalendar);
                break;
            }
            case "telehealth": {
                TeleHealthTask teleHealthTask = (TeleHealthTask) task;
                teleHealthTask.setSchedule(schedule);
                startActivityForResult(TeleHealthActivity.newIntent(getContext(), task), 1494);
                break;
            }
            case "activity": {
                switch (schedule.taskClassName) {
                    case "Psoriasis Report": {
                        startActivityForResult(SkinTrackerActivity.newIntent(getContext(), task), 1492);
                        break;
                    }
                    case "Skin Health Activity": {
                        startActivityForResult(GpskinActivity.newIntent(getContext(), task), 1492);
                        break;
                    }
                    case "MirSpirometer":
                    case "MirSpirometerFVC":
                    case "MirSpirometerFEV1": {
                        startActivityForResult(SpirometerActivity.newIntent(getContext(), task), 1492);
                        break;
                    }
                    case "Target Lesion": {
                        startActivityForResult(TargetLesionActivity.newIntent(getContext(), task), 1492);
                        break;
                    }
                    case "iHealth Track BPM": {
                        startActivityForResult(iHealthActivity.newIntent(getContext(), task), 1492);
                        break;
                    }
                    // An activity class name with no matching screen shows a load error instead.
                    default:
                        showMessage(R.string.local_error_load_task);
                        break;
                }
                break;
            }
        }
    }

    // If activity (task list) is updated ..
    @Override
    public void showTaskList(List<BaseItemType> items) {
        // The first call builds the adapter and its binders; later calls keep those binders and
        // only swap the items.
        if (adapter == null) {
            adapter = new BinderRecyclerAdapter(items).addBinder(scheduleLoader);
            adapter.addBinder(dateItemEvents).addBinder(new PlaceholderAdapter()).addBinder(headerEvents);
            // When a date is stored, MainActivity is asked to check the first study day on every
            // call.
            if (PreferenceStore.get(PreferenceKeys.IS_DATE_SELECTED)) {
                adapter.addBinder(dateItemEvents).addBinder(new PlaceholderAdapter()).addBinder(headerEvents);
                ((MainActivity)requireActivity()).checkFirstStudyDay();
            }
            recyclerView.setAdapter(adapter);
        } else {
            if (PreferenceStore.get(PreferenceKeys.IS_DATE_SELECTED)) {
                ((MainActivity)requireActivity()).checkFirstStudyDay();
            }
            adapter.setItems(items);
        }
        // This method only hides the no-activities text; it never shows it again.
        if(adapter != null && adapter.getItemCount() > 0){
            if(calendarView != null)
                calendarView.noActivitiesText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showError(String error) {
        // Writes the message into the header message view inside itemHeader.
        TextView tv = itemHeader.findViewById(R.id.activity_header_message);
        Applanga.setText(tv, error);
    }

    @Override
    public void setListener(StatusCallback listener) {
        // Only add listener if fragment is attached to activity
        // Nothing in the app reports the pending sync's end to a listener registry, so the load goes on at once.
        if (isAdded()) {
            // When the fragment is not added, the listener is not called at all.
            listener.onResult(true, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Request 1492 with RESULT_OK carries the result either as a file path or as a
        // serializable extra, and both are stored against currentSchedule.
        if (responseCode == Activity.RESULT_OK && requestCode == 1492) {
            // The task result comes either as a file path or as an extra
            String path = data.getStringExtra("ViewTaskActivity.ExtraTaskResultPath");
            if (!TextUtils.isEmpty(path)) {
                loadTaskResultFromPath(path);
            } else {
                // Fall back to an extra in the intent
                TaskResult result = (TaskResult) data.getSerializableExtra("ViewTaskActivity.ExtraTaskResult");
                presenter.storeTaskResultAndSchedule(result, currentSchedule);
            }

        } else if(responseCode == Activity.RESULT_OK && requestCode == 1494){
            TaskResult result = (TaskResult) data.getSerializableExtra("ViewTaskActivity.ExtraTaskResult");
            presenter.storeTaskResultAndSchedule(result, currentSchedule);
        } else if (responseCode == 0 && requestCode == 1492 && data != null) {
            ViewTaskActivity.taskResult1 = (ArrayList) data.getSerializableExtra("ViewTaskActivity.ExtraTaskResult");
            ViewTaskActivity.currentStep1 = (ArrayList) data.getSerializableExtra("ViewTaskActivity.ExtraStep");
            ViewTaskActivity.task1 = (ArrayList) data.getSerializableExtra("ViewTaskActivity.ExtraTask");
        } else {
            // Every other outcome tells the host to refresh, then passes the result on to the base
            // class.
            host.onTasksRefreshed();
            super.onActivityResult(requestCode, responseCode, data);
        }
    }

    private void loadTaskResultFromPath(String path) {
        // Reads the file on the io scheduler and handles it on the main thread; the overlay stays
        // visible until either handler hides it.
        showProgress();
        SubscriptionHelper.add(io.reactivex.Single.fromCallable(() -> readTaskResultFile(path))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onTaskResultLoaded, this::onTaskResultError));
    }

    /**
     * Deserializes one TaskResult and deletes the file only after a successful read.
     */
    private static TaskResult readTaskResultFile(String path) throws Exception {
        // Read TaskResult from disk then delete temporary file
        try {
            File file = new File(path);
            FileInputStream fileInput = new FileInputStream(file);
            ObjectInputStream objectInput = new ObjectInputStream(fileInput);
            TaskResult taskResult = (TaskResult) objectInput.readObject();
            objectInput.close();
            fileInput.close();
            file.delete();
            return taskResult;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            // In RxJava 2, a null from fromCallable is signalled as an error, so this path ends in
            // onTaskResultError.
            return null;
        }
    }

    private void onTaskResultLoaded(TaskResult result) throws Exception {
        hideProgress();

        if (result != null) {
            // Stores the result against the schedule recorded when the task opened.
            presenter.storeTaskResultAndSchedule(result, currentSchedule);
        }
    }

    private void onTaskResultError(Throwable throwable) throws Exception {
        hideProgress();
        throwable.printStackTrace();
    }


    @Override
    public io.reactivex.disposables.CompositeDisposable getSubscription() {
        return disposables;
    }

    @Override
    public void showSurveyResult(TaskSchedule schedule, SurveyBody body) {
        // Uses request 1492, so the result screen's return takes the same path as a survey result.
        startActivityForResult(SurveyTaskActivity.newResultIntent(getContext(), schedule, body), 1492);
    }


    private static void onScheduleLoaded(TaskSchedule taskSchedule) {
        // Called for each schedule that the schedule adapter's subject emits.
        presenter.loadTaskSchedule(taskSchedule);
    }

    private static void onScheduleRefreshed(Boolean flag) {
        presenter.refreshTasks();
        // Closes the blocking dialog shown in onViewCreated once the reload finishes.
        Util.hideScheduleProgressDialog();
    }

    @Override
    public void onDateSelected(Date taskDate, boolean isFromCalender) {
        // Stores the date and the flag before updating the presenter and the labels, so onResume
        // and later views see the same date.
        PreferenceStore.put(PreferenceKeys.SELECTED_DATE, taskDate);
        PreferenceStore.put(PreferenceKeys.IS_DATE_SELECTED, true);
        presenter.setCurrentDate(taskDate);
        updateCalendarDate();
        // The flag was just stored as true, so the else branch runs only if the stored date reads
        // back as null.
        if ((Boolean) PreferenceStore.get(PreferenceKeys.IS_DATE_SELECTED)
                && PreferenceStore.get(PreferenceKeys.SELECTED_DATE) != null) {
            if (CalendarItem.dateText != null) Applanga.setText(CalendarItem.dateText, new SimpleDateFormat("MMM dd").format(PreferenceStore.get(PreferenceKeys.SELECTED_DATE).getTime()));
            Applanga.setText(CalendarView.dateText, new SimpleDateFormat("MMM dd").format(PreferenceStore.get(PreferenceKeys.SELECTED_DATE).getTime()));

        } else {
            if (CalendarItem.dateText != null) Applanga.setText(CalendarItem.dateText, new SimpleDateFormat("MMM dd").format(Calendar.getInstance().getTime()));
            Applanga.setText(CalendarView.dateText, new SimpleDateFormat("MMM dd").format(Calendar.getInstance().getTime()));
        }

    }

    private static void onItemSelected(CalendarItem.CalendarToggleState toggleState) {
        presenter.onCalendarToggled(toggleState);
    }

    private static void onHeaderSelected(CalendarItem.CalendarToggleState toggleState) {
        presenter.setCalendarListener(toggleState);
    }

    private static void refreshCalendar(Boolean refreshFlag) {
        presenter.refreshTasks();
    }

    private static void selectDate(Date date) {
        presenter.setCurrentDate(date);
    }

    private static void selectDateOnly(Date date) {
        presenter.setCurrentDate(date);
    }

    private static void selectItem(CalendarItem.CalendarToggleState toggleState) {
        presenter.onCalendarToggled(toggleState);
    }

    private static void selectHeader(CalendarItem.CalendarToggleState toggleState) {
        presenter.setCalendarListener(toggleState);
    }

    private static void selectCalendarDate(Date date) {
        presenter.setCurrentDate(date);
    }

    private static void selectCalendarClick(CalendarView.CalendarToggleState toggleState) {
        // Toggles from the header calendar go to setTaskAdapter, while toggles from list rows go
        // to onCalendarToggled.
        presenter.setTaskAdapter(toggleState);
    }

    private static void backToToday(Date date) {
        // The back-to-today date is handed to onDateChanged rather than setCurrentDate.
        presenter.onDateChanged(date);
    }

    private void onSwipeRefresh() {
        presenter.refreshTasks();
        // The spinner stops right after the refresh is requested, not when it finishes.
        swipeToRefresh.setRefreshing(false);
        host.onTasksRefreshed();
    }

    private void showUnplannedVisit(){
        // Uses the same two checks as createVisitViews, so visitViews exists when it is read.
        if (MainApp.studyManager.isTelehealthEnabled()
                && isTelehealthEnabled()) {
            thContainer.removeAllViews();
            thContainer.addView(visitViews.get(R.layout.layout_unplanned_evisit));
        }
    }
    @Override
    public void showAppointmentStatus(TeleHealthAppointmentStatusResponse status) {
        // Unknown layout ids find no banner and leave the container unchanged.
        VisitView view = visitViews.get(status.getItemLayoutId());
        if (view != null) {
            if(view instanceof UnPlannedVisitView){
                // The unplanned banner is shown only when text was fetched; otherwise the
                // container is emptied and the banner hidden.
                if(!unplannedVisitText.isEmpty()){
                    view.setVisibility(View.VISIBLE);
                    thContainer.removeAllViews();
                    thContainer.addView(view.updateStatus(status));
                }else{
                    thContainer.removeAllViews();
                    view.setVisibility(View.GONE);
                }
            } else {
                // Other banners replace the container's content with the view that updateStatus
                // returns.
                thContainer.removeAllViews();
                thContainer.addView(view.updateStatus(status));
            }
        }
    }
    public void onRejectCall(String appointmentId) {
        // Rejecting a call from any linked banner refreshes the task list.
        presenter.refreshTasks();
    }

    /*********Subscriptions***********/
    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so events posted while stopped do not reach this
        // fragment.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Remote notifications are handled on the main thread, refreshing the list and telling the
     * host.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteNotificationModel notificationModel) {
        presenter.refreshTasks();
        host.onTasksRefreshed();

    }

    /**
     * No thread mode is given, so EventBus uses POSTING and this runs on the thread that posted
     * the event.
     */
    @Subscribe
    public void onProfileUpdate(ProfileUpdateEvent event) {
        updateUserName();
    }

    @Subscribe
    public void onTaskScheduleUpdate(TaskScheduleUpdateEvent event) {
        // Only the "task_saved" action passes the activity to the data provider.
        if (event.getAction().equals("task_saved")) {
            MainApp.dataProvider.onTaskResultUploaded(requireActivity());
        }
    }
    private void unsubscribeAll() {
        // Each field is null-checked because they are assigned only in onViewCreated.
        if (scheduleSubscription != null) scheduleSubscription.unsubscribe();
        if (dateSubscription != null) dateSubscription.unsubscribe();
        if (itemSubscription != null) itemSubscription.unsubscribe();
        if (headerSubscription != null) headerSubscription.unsubscribe();
        if (calendarClickSubscription != null) calendarClickSubscription.unsubscribe();
        if (calendarItemSubscription != null) calendarItemSubscription.unsubscribe();
        if (backToTodaySubscription != null) backToTodaySubscription.unsubscribe();

        for (Subscription subscription : subscriptions) {
            if (subscription != null) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public void showTitle(CharSequence title) {
        // Shows the message with an OK button only while attached; the OK button just dismisses
        // the dialog.
        if (getContext() != null) {
            Applanga.setPositiveButton(Applanga.setMessage(new AlertDialog.Builder(getContext()), title), Applanga.getString(getResources(), R.string.label_ok),
                    TasksFragment::dismissDialog).create().show();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the Rx 1 subscriptions first, then disposes the Rx 2 composite, which is null if
        // the view was never created.
        unsubscribeAll();
        if (getSubscription() != null) {
            getSubscription().dispose();
        }
    }
}
