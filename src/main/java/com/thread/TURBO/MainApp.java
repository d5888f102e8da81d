/*
 * The Application subclass that builds the app's shared objects at startup and hands them out
 * through static fields and getters. onCreate first registers itself as the app context, then
 * creates the resource manager, storage access, analytics, the data provider, logging, the
 * Retrofit client and two broadcast receivers. Study-bound objects are built over a StudyManager
 * and are rebuilt through onConfigurationDownloaded. Database helpers are created on first request
 * and reused after that.
 */
package com.thread.TURBO;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;

import com.thread.TURBO.bridge.AppDataProvider;
import com.thread.TURBO.bridge.AppResourceManager;
import com.thread.TURBO.bridge.ProfileRepository;
import com.thread.TURBO.bridge.SessionErrorReceiver;
import com.thread.TURBO.bridge.StudyManager;
import com.thread.TURBO.bridge.TaskListRefresher;
import com.thread.TURBO.data.db.AppDatabase;
import com.thread.TURBO.data.db.NormalNotificationHelper;
import com.thread.TURBO.data.db.SiteTeamVisitAppointmentHelper;
import com.thread.TURBO.data.db.SiteTeamVisitNotificationHelper;
import com.thread.TURBO.data.db.TaskAdherenceHelper;
import com.thread.TURBO.data.db.TaskNotificationHelper;
import com.thread.TURBO.data.db.TaskResultsUploadHelper;
import com.thread.TURBO.data.db.TelehealthAppointmentHelper;
import com.thread.TURBO.receiver.AlertReceiver;
import com.thread.TURBO.task_schedule.TaskScheduleDBHelper;

import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.StorageAccess;

import analytics.AppAnalytics;

import api.ApiClient;
import app.logging.AppLogger;
import app.schedule.ParticipantStatusRepo;
import app.schedule.TaskSchedulesRepo;
import app.schedule.TeleHealthService;
import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/**
 * Creates the app's objects once and keeps one static root per object. Study-bound objects
 * (study manager, telehealth, schedule repo) exist once the study configuration is downloaded.
 */
public class MainApp extends Application implements Configuration.Provider {

    /**
     * Both are set in onCreate and stay null until the Application has been created.
     */
    public static Context appContext;
    public static MainApp instance;

    public static AppDataProvider dataProvider;
    public static StudyManager studyManager;
    public static AppResourceManager resourceManager;
    public static StorageAccess storageAccess;
    public static TeleHealthService teleHealthService;
    public static TaskSchedulesRepo taskSchedulesRepo;
    public static ParticipantStatusRepo participantStatusRepo;
    /**
     * Unlike the other roots, this one is built when the class loads, before onCreate runs.
     */
    public static ProfileRepository profileRepository = new ProfileRepository();
    public static AppAnalytics analytics;
    /** The task list on screen, while the tasks tab is shown; null otherwise. */
    public static TaskListRefresher taskList;

    /**
     * Built on first request by the synchronized getters below and kept for the life of the
     * process.
     */
    private static TaskAdherenceHelper taskAdherenceHelper;
    private static TaskNotificationHelper taskNotificationHelper;
    private static NormalNotificationHelper normalNotificationHelper;
    private static SiteTeamVisitAppointmentHelper siteTeamVisitAppointmentHelper;
    private static SiteTeamVisitNotificationHelper siteVisitHelper;
    private static TelehealthAppointmentHelper appointmentDao;
    private static TaskResultsUploadHelper taskResultsUploadHelper;

    /**
     * Process-wide study state flags; of these, only isTriggerDay0Activated is loaded here, from
     * its stored preference, and the rest start false.
     */
    public static boolean isTriggerDay0Activated;
    public static boolean isStudyStarted;
    public static boolean isAwaitingStart;
    public static boolean isWipePending;
    public static boolean prescreeningDone;
    public static boolean onDemandActive;
    public static boolean startDateRequested;
    public static boolean dayZeroReached;
    public static boolean limitedMode;
    public static boolean limitedModeUnlocked;
    public static boolean restorePending;
    public static boolean languageSelectionOpen;
    public static boolean studyVersionChanged;

    /** The Kotlin callers' form: MainApp.Companion.getAppSettings(). */
    public static final class Companion {
        /**
         * Returns the current data provider, which initDataProvider replaces on each call.
         */
        public static AppDataProvider getAppSettings() {
            return dataProvider;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Done first, because ResourceColors, AppLocaleManager and ConfigManager read the context
        // from APP_CONTEXT, so anything created after this line can use them.
        PreferenceStore.put(PreferenceKeys.APP_CONTEXT, this);
        appContext = this;
        instance = this;
        resourceManager = new AppResourceManager();
        storageAccess = StorageAccess.getInstance();
        analytics = new AppAnalytics();
        // Read from the preference on each start; false when it was never stored.
        isTriggerDay0Activated = PreferenceStore.getPreferences(true).getBoolean("isParticipantTriggerDay0Activated", false);
        initDataProvider();
        AppLogger.init(this);
        ApiClient.initRetrofit();
        SessionErrorReceiver.register(this);
        AlertReceiver.register(this);
    }

    /** WorkManager (the upload workers) starts on first use with its default configuration. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /** (Re)builds the data provider and, once the study configuration is there, the study-bound objects. */
    public void initDataProvider() {
        // The data provider comes first: the study's files are found under its study id. Its
        // services are then set up again over the study manager built here.
        dataProvider = new AppDataProvider();
        // Without the downloaded configuration, no StudyManager is made here and
        // initializeServices is not called.
        if (PreferenceStore.getPreferences(true).getBoolean("configurationDownloaded", false)) {
            // The study version stored in preferences, or the one built into the resources when
            // none is stored, is set before StudyManager is built.
            ResourcePathManager.studyVersion = PreferenceStore.getPreferences(true).getString("studyVersion", getString(R.string.study_version_id));
            studyManager = new StudyManager(resourceManager, this);
            dataProvider.initializeServices();
        }
        // This tests the static field rather than the flag: on a later call with the flag unset, a
        // StudyManager from an earlier call stays, and the telehealth, schedule and status objects
        // are rebuilt over it and the new data provider.
        if (studyManager != null) {
            teleHealthService = new TeleHealthService(dataProvider, studyManager);
            taskSchedulesRepo = new TaskSchedulesRepo(dataProvider, studyManager);
            participantStatusRepo = new ParticipantStatusRepo(dataProvider, studyManager);
        }
    }

    /** The study configuration was downloaded: the study-bound objects are built over it. */
    public void onConfigurationDownloaded() {
        // Same sequence as the downloaded branch of initDataProvider, but on the existing data
        // provider and without checking the flag.
        studyManager = new StudyManager(resourceManager, this);
        dataProvider.initializeServices();
        teleHealthService = new TeleHealthService(dataProvider, studyManager);
        taskSchedulesRepo = new TaskSchedulesRepo(dataProvider, studyManager);
        participantStatusRepo = new ParticipantStatusRepo(dataProvider, studyManager);
    }

    /** The study version switched: the study resources are read again. */
    public void reloadStudyResources() {
        // The whole study-bound set is rebuilt, not only the resources.
        onConfigurationDownloaded();
    }

    /**
     * Each call goes to AppDatabase.getInstance; no instance is cached here.
     */
    public static AppDatabase getDatabase(Context context) {
        return AppDatabase.getInstance(context);
    }

    /** The task schedule store. */
    public static TaskScheduleDBHelper getTaskScheduleHelper(Context context) {
        // Not cached either: the helper comes from the database on every call.
        return getDatabase(context).taskScheduleDBHelper();
    }

    /**
     * The context matters only on the first call, which builds the helper over its DAO; later
     * calls return that instance. Because the method is synchronized, two first calls cannot build
     * two helpers. The getters below work the same way.
     */
    public static synchronized TaskAdherenceHelper getTaskAdherenceHelper(Context context) {
        return taskAdherenceHelper != null ? taskAdherenceHelper
                : (taskAdherenceHelper = new TaskAdherenceHelper(getDatabase(context).taskAdherenceDao()));
    }

    public static synchronized TaskNotificationHelper getTaskNotificationHelper(Context context) {
        return taskNotificationHelper != null ? taskNotificationHelper
                : (taskNotificationHelper = new TaskNotificationHelper(getDatabase(context).taskNotificationDao()));
    }

    public static synchronized NormalNotificationHelper normalNotificationHelper(Context context) {
        return normalNotificationHelper != null ? normalNotificationHelper
                : (normalNotificationHelper = new NormalNotificationHelper(getDatabase(context).normalNotificationDao()));
    }

    public static synchronized SiteTeamVisitAppointmentHelper getSiteTeamVisitAppointmentHelper(Context context) {
        return siteTeamVisitAppointmentHelper != null ? siteTeamVisitAppointmentHelper
                : (siteTeamVisitAppointmentHelper = new SiteTeamVisitAppointmentHelper(getDatabase(context).siteTeamVisitAppointmentDao()));
    }

    public static synchronized SiteTeamVisitNotificationHelper getSiteVisitHelper(Context context) {
        return siteVisitHelper != null ? siteVisitHelper
                : (siteVisitHelper = new SiteTeamVisitNotificationHelper(getDatabase(context).siteTeamVisitNotificationDao()));
    }

    /** The telehealth appointment store. */
    public static synchronized TelehealthAppointmentHelper appointmentDao(Context context) {
        // Despite the name, this returns the helper that wraps the telehealth appointment DAO.
        return appointmentDao != null ? appointmentDao
                : (appointmentDao = new TelehealthAppointmentHelper(getDatabase(context).telehealthAppointmentDao()));
    }

    public static synchronized TaskResultsUploadHelper taskResultsUploadHelper(Context context) {
        return taskResultsUploadHelper != null ? taskResultsUploadHelper
                : (taskResultsUploadHelper = new TaskResultsUploadHelper(getDatabase(context).uploadRequestDao()));
    }

    /** The screen a finished flow (feedback) shows in its host: the thank-you screen. */
    public String getMainFragmentName() {
        // Returns the fully qualified class name, not a fragment instance.
        return com.thread.TURBO.ui.fragment.thankyou.ThankYouFragment.class.getName();
    }
}
