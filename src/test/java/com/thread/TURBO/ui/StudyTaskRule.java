package com.thread.TURBO.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.task_schedule.TaskSchedule;

import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.result.TaskResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import prefs.PreferenceStore;
import retrofit2.Response;
import studyserver.StudyServer;

/**
 * The app signed in as the seeded participant (alex, P-1001) against the study server stand-in,
 * with the camera and microphone allowed; helpers to drive the task screens.
 */
public class StudyTaskRule extends ExternalResource {
    public StudyServer server;
    public MainApp app;

    @Override
    protected void before() throws Exception {
        server = new StudyServer().start(0);
        app = ApplicationProvider.getApplicationContext();
        PreferenceStore.getPreferences(true).edit().putBoolean("country", true)
                .putString("countryBaseURL", server.url()).putString("studyVersion", "SV-3")
                .putBoolean("configurationDownloaded", true).commit();
        ResourcePathManager.studyVersion = "SV-3";
        writeStudyFile("study.json", "{\"studyId\":\"STUDY-001\",\"name\":\"Skin-Study\",\"activityAllowed\":true}");
        app.onConfigurationDownloaded();
        MainApp.dataProvider.initApiClient();
        Response<SessionInfo> signIn = MainApp.dataProvider.signIn("alex", "2468", "en-US", "US", false).blockingGet();
        MainApp.studyManager.saveSession(signIn.body());
        Shadows.shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Online
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        // The device says it has cameras, but none can be opened here: CameraX fails to start
        // (as it does on a phone whose camera service is down), and CameraStandIn takes photos.
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
    }

    @Override
    protected void after() {
        server.shutdown();
    }

    public void writeStudyFile(String name, String content) throws Exception {
        File file = new File(app.getFilesDir(), "STUDY-001/SV-3/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    public static TaskSchedule schedule(String taskId, String taskType, String className) {
        TaskSchedule schedule = new TaskSchedule();
        schedule.taskId = taskId;
        schedule.taskType = taskType;
        schedule.taskClassName = className;
        schedule.taskTitle = className;
        schedule.taskInstanceUUID = taskId + "-instance";
        return schedule;
    }

    /** A photo as the camera would save it: a skin-coloured frame with a red lesion. */
    public File photo(String name) throws Exception {
        File file = new File(app.getFilesDir(), "camera/" + name + ".jpeg");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(230, 190, 170));
        Paint red = new Paint();
        red.setColor(Color.rgb(200, 40, 40));
        canvas.drawCircle(32, 24, 10, red);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The layout of the step on screen. */
    public static View shown(Activity activity) {
        ViewGroup container = activity.findViewById(org.talberia.backbone.R.id.rsb_content_container);
        return container.getChildAt(0);
    }

    public static void click(Activity activity, int id) {
        idle();
        shown(activity).findViewById(id).performClick();
        idle();
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the view with this id is visible (the reply of a background call). */
    public static void await(Activity activity, int id) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            View view = shown(activity).findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("never shown: " + activity.getResources().getResourceEntryName(id)
                + " on " + shown(activity).getClass().getSimpleName());
    }

    public static TaskResult result(Activity activity) {
        return (TaskResult) Shadows.shadowOf(activity).getResultIntent()
                .getSerializableExtra("ViewTaskActivity.ExtraTaskResult");
    }
}
