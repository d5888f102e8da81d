package com.thread.TURBO.ui.visit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.data.db.AppDatabase;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.task_schedule.TaskSchedule;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;
import org.robolectric.Robolectric;
import org.talberia.backbone.ResourcePathManager;

import callbacks.ResultCallback;
import prefs.PreferenceStore;
import studyserver.StudyServer;

/**
 * The app signed in as alex (P-1001, site SITE-01) against the study server stand-in, with the
 * site info loaded, as the activities tab has it before it shows a visit banner. Seeded visits:
 * APPT-1 (video call tomorrow 10:00, booked by the participant) and APPT-2 (office visit in nine
 * days, booked by the site team).
 */
public final class VisitTestSupport {
    public final StudyServer server = new StudyServer().start(0);
    public final Application app = ApplicationProvider.getApplicationContext();

    public VisitTestSupport() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        PreferenceStore.getPreferences(true).edit().putBoolean("country", true)
                .putString("countryBaseURL", server.url()).putString("studyVersion", "SV-3")
                .putBoolean("configurationDownloaded", true).commit();
        ResourcePathManager.studyVersion = "SV-3";
        File study = new File(app.getFilesDir(), "STUDY-001/SV-3/study.json");
        study.getParentFile().mkdirs();
        Files.write(study.toPath(), "{}".getBytes());
        File visitTask = new File(study.getParentFile(), "tasks/T-VISIT.json");
        visitTask.getParentFile().mkdirs();
        Files.write(visitTask.toPath(), "{\"visitTypes\":[\"Telehealth\",\"Phonecall\"]}".getBytes());
        ((MainApp) app).onConfigurationDownloaded();
        MainApp.dataProvider.initApiClient();
        SessionInfo session = MainApp.dataProvider.signIn("alex", "2468", "en-US", "US", false).blockingGet().body();
        MainApp.studyManager.saveSession(session);
        PreferenceStore.getPreferences(true).edit().putLong("start_date", session.getStartDate()).commit();
        AppDatabase.getInstance(app).clearAllTables();
        MainApp.dataProvider.getSyncManager().fetchSiteInfo();
        idle();
    }

    public void close() {
        RxJavaPlugins.reset();
        server.shutdown();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A plain screen to host a banner. */
    AppCompatActivity host() {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    /** The visit the server reports next, as the activities tab fetches it. */
    TeleHealthAppointmentStatusResponse nextVisit() {
        List<TeleHealthAppointmentStatusResponse> out = new ArrayList<>();
        MainApp.teleHealthService.fetchAppointmentStatus((ResultCallback<TeleHealthAppointmentStatusResponse>) out::add);
        idle();
        return out.get(0);
    }

    TeleHealthAppointmentStatusResponse status(String appointmentId, String visitType, String configFor, long visitTime, int status) {
        TeleHealthAppointmentStatusResponse response = new TeleHealthAppointmentStatusResponse();
        response.appointmentId = appointmentId;
        response.visitType = visitType;
        response.configFor = configFor;
        response.visitTime = visitTime;
        response.status = status;
        response.visitId = "VISIT-1";
        return response;
    }

    static TaskSchedule visitSchedule() {
        TaskSchedule schedule = new TaskSchedule();
        schedule.taskId = "T-VISIT";
        schedule.taskType = "telehealth";
        schedule.taskTitle = "Video Visit";
        schedule.taskInstanceUUID = "T-VISIT-7";
        schedule.visitId = "VISIT-1";
        return schedule;
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The requests the app made with this method and a path starting so. */
    List<RecordedRequest> requests(String method, String pathStart) {
        List<RecordedRequest> out = new ArrayList<>();
        for (RecordedRequest r : server.requests()) {
            if (r.getMethod().equals(method) && r.getPath().startsWith(pathStart)) {
                out.add(r);
            }
        }
        return out;
    }
}
