package com.thread.TURBO.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;

import com.thread.TURBO.MainApp;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.talberia.backbone.ResourcePathManager;

import prefs.PreferenceStore;
import studyserver.StudyServer;

/** The app pointed at the study server stand-in, online, with the study configuration downloaded. */
final class SignInTestSupport {

    private SignInTestSupport() {
    }

    static void configure(MainApp app, StudyServer server) throws Exception {
        PreferenceStore.getPreferences(true).edit().putBoolean("country", true)
                .putString("countryBaseURL", server.url()).putString("studyVersion", "SV-3")
                .putBoolean("configurationDownloaded", true).commit();
        ResourcePathManager.studyVersion = "SV-3";
        File study = new File(app.getFilesDir(), "STUDY-001/SV-3/study.json");
        study.getParentFile().mkdirs();
        Files.write(study.toPath(), "{}".getBytes());
        app.onConfigurationDownloaded();
        MainApp.dataProvider.initApiClient();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
    }

    /** Runs the main looper until the condition holds (the server answers on its own thread). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void waitForFinishOrDialog(Activity activity) throws InterruptedException {
        waitFor(() -> activity.isFinishing() || ShadowDialog.getLatestDialog() != null);
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
