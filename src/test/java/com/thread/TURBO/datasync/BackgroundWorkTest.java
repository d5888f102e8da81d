package com.thread.TURBO.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.bridge.body.SurveyBody;
import com.thread.TURBO.data.db.entity.UploadRequest;
import com.thread.TURBO.datasync.job.ScheduleNotificationJob;
import com.thread.TURBO.datasync.worker.AdherenceUploadWorker;
import com.thread.TURBO.datasync.worker.ResultsUploadWorker;
import com.thread.TURBO.datasync.worker.SchedulesUploadWorker;
import com.thread.TURBO.model.TaskScheduleAndNotifications;
import com.thread.TURBO.receiver.TaskNotificationReceiver;
import com.thread.TURBO.task_schedule.TaskScheduleManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.talberia.backbone.ResourcePathManager;

import api.ApiClient;
import app.session.WebSocketManager;
import prefs.PreferenceKeys;
import prefs.PreferenceStore;
import studyserver.StudyServer;

/** Notifications, upload workers, the on-demand socket and the daily summary against the study server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
    private final StudyServer server = new StudyServer().start(0);
    private MainApp app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        PreferenceStore.getPreferences(true).edit().putBoolean("country", true)
                .putString("countryBaseURL", server.url()).putString("studyVersion", "SV-3")
                .putString("serverlessWebSocketUrl", server.socketUrl())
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
    }

    @After
    public void tearDown() {
        WebSocketManager.INSTANCE.disconnect("test over");
        server.shutdown();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private TaskScheduleAndNotifications dayZero() {
        return MainApp.dataProvider.getTaskSchedules("0", "0").blockingGet().body();
    }

    private <W extends Worker> ListenableWorker.Result run(Class<W> type, int attempt) throws Exception {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), attempt, 0, Runnable::run, null, null, null, null);
        return type.getConstructor(Context.class, WorkerParameters.class).newInstance(app, params).doWork();
    }

    private boolean received(String method, String pathEnd) {
        for (RecordedRequest request : server.requests()) {
            if (method.equals(request.getMethod()) && request.getRequestUrl().encodedPath().endsWith(pathEnd)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void taskNotificationIsScheduledAndShown() throws Exception {
        // the app's clock stands on tomorrow morning, so today's reminder times are still ahead
        PreferenceStore.put(PreferenceKeys.UAT_TIME_TRAVEL, Boolean.TRUE);
        PreferenceStore.put(PreferenceKeys.TIME_TRAVEL_DATE, new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)));
        PreferenceStore.put(PreferenceKeys.TIME_TRAVEL_TIME, "7,00,AM");
        TaskScheduleAndNotifications day = dayZero();
        MainApp.dataProvider.storeNotificationData(app, day.participantCustomNotifications, day.participantTaskNotifications);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> alarms.getScheduledAlarms().size() >= 2);
        ShadowAlarmManager.ScheduledAlarm task = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (TaskNotificationReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                task = alarm;
            }
        }
        assertTrue(task.getTriggerAtMs() > System.currentTimeMillis());

        task.operation.send();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        String text = shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, day.participantTaskNotifications.stream().anyMatch(n -> text.equals(n.message)));
        assertEquals("Custom", shown.getChannelId());
    }

    @Test
    public void storedNotificationsAreRescheduledAtStart() throws Exception {
        TaskScheduleAndNotifications day = dayZero();
        day.participantTaskNotifications.forEach(n -> n.delay = "P1DT9H");
        MainApp.dataProvider.storeNotificationData(app, new ArrayList<>(), day.participantTaskNotifications);
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> !shadowOf(manager).getScheduledAlarms().isEmpty());
        // a restart: the system dropped the alarms, the stored rows stay
        shadowOf(manager).getScheduledAlarms().forEach(alarm -> manager.cancel(alarm.operation));
        assertTrue(shadowOf(manager).getScheduledAlarms().isEmpty());

        ScheduleNotificationJob.schedule(app);
        waitFor(() -> shadowOf(manager).getScheduledAlarms().size() == day.participantTaskNotifications.size());
    }

    private boolean syncQueued() throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync_all").get();
        return work.size() == 2 && work.stream().noneMatch(w -> w.getState().isFinished());
    }

    @Test
    public void syncIsEnqueuedAtStartAndBeforeTheTaskListLoads() throws Exception {
        MainApp.dataProvider.initialize(app).blockingFirst();
        assertTrue(syncQueued());
        // signing out drops it; the task list (TaskSchedulePresenter) queues it again
        DataSyncManager.reset();
        assertFalse(syncQueued());
        DataSyncReceiver.sync();
        assertTrue(syncQueued());
        DataSyncManager.reset();
    }

    @Test
    public void schedulesWorkerUploadsCompletedSchedules() throws Exception {
        TaskScheduleAndNotifications day = dayZero();
        MainApp.dataProvider.storeTaskScheduleData(app, day.participantTaskSchedules);
        String done = day.participantTaskSchedules.stream().filter(s -> "T-DAILY".equals(s.taskId)).findFirst().get().taskInstanceId;
        new TaskScheduleManager().updateCompletedTask(app, done);
        assertTrue(MainApp.getTaskScheduleHelper(app).doGetAllPendingSyncRecords().stream().anyMatch(s -> done.equals(s.taskInstanceUUID)));

        ListenableWorker.Result r = run(SchedulesUploadWorker.class, 0);
        assertTrue(r.toString(), r instanceof ListenableWorker.Result.Success);
        assertTrue(received("POST", "/taskschedules"));
        assertTrue(MainApp.getTaskScheduleHelper(app).doGetAllPendingSyncRecords().isEmpty());
        assertTrue(dayZero().participantTaskAdherence.stream()
                .anyMatch(a -> "T-DAILY".equals(a.taskId) && "1".equals(a.completedCount)));
    }

    private UploadRequest storeResult(String taskId) {
        UploadRequest request = new UploadRequest();
        request.taskId = taskId;
        MainApp.taskResultsUploadHelper(app).insert(request);
        return request;
    }

    @Test
    public void resultsWorkerUploadsAndDeletesItsRows() throws Exception {
        storeResult("T-PSO");
        assertTrue(run(ResultsUploadWorker.class, 0) instanceof ListenableWorker.Result.Success);
        assertTrue(received("POST", "/activities"));
        assertTrue(MainApp.taskResultsUploadHelper(app).loadAllRequests().isEmpty());
    }

    @Test
    public void failedResultUploadIsKeptForRetry() throws Exception {
        storeResult("T-PSO");
        server.shutdown();
        assertTrue(run(ResultsUploadWorker.class, 0) instanceof ListenableWorker.Result.Retry);
        assertEquals(1, MainApp.taskResultsUploadHelper(app).loadAllRequests().size());
        assertTrue(run(ResultsUploadWorker.class, 3) instanceof ListenableWorker.Result.Failure);
        assertEquals(1, MainApp.taskResultsUploadHelper(app).loadAllRequests().size());
    }

    @Test
    public void adherenceWorkerPostsAdherence() throws Exception {
        MainApp.dataProvider.saveTaskAdherence(app, dayZero().participantTaskAdherence);
        assertTrue(run(AdherenceUploadWorker.class, 0) instanceof ListenableWorker.Result.Success);
        waitFor(() -> received("POST", "/tasksadherence"));
    }

    @Test
    public void onDemandMessageReachesTheApp() throws Exception {
        List<Intent> received = new ArrayList<>();
        r1.a_2.b(app).c(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("ondemand_available"));
        MainApp.dataProvider.startSession(app);
        waitFor(() -> received("GET", "/websocket") && !WebSocketManager.INSTANCE.isDisconnected());

        // pushed again until the server has taken the socket in
        waitFor(() -> {
            server.pushOnDemandActivity("P-1001");
            return !received.isEmpty();
        });
        assertEquals("onDemandActivity", received.get(0).getStringExtra("new_activity_available"));
    }

    @Test
    public void dailySummaryIsFetchedAndReadBack() throws Exception {
        MainApp.dataProvider.saveTaskAdherence(app, dayZero().participantTaskAdherence);
        waitFor(() -> !MainApp.getTaskAdherenceHelper(app).loadAll().blockingGet().isEmpty());
        SurveyBody survey = new SurveyBody();
        survey.surveyId = "T-DAILY";
        assertTrue(ApiClient.getService().submitSurvey(MainApp.dataProvider.getCommonHeaders(), "P-1001",
                String.valueOf(System.currentTimeMillis()), survey).blockingGet().isSuccessful());
        TaskScheduleManager tasks = new TaskScheduleManager();
        assertFalse(tasks.isHistoryAvailable(app, "T-DAILY"));

        MainApp.dataProvider.clearDailySummaryCache(app);
        waitFor(() -> tasks.isHistoryAvailable(app, "T-DAILY"));
        assertFalse(tasks.isHistoryAvailable(app, "T-WEEKLY"));
    }
}
