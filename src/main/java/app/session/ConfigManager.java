package app.session;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/**
 * The downloaded study configuration (study.json of the study version in use, under
 * filesDir/studyId/studyVersion/).
 */
public final class ConfigManager {

    private static ConfigManager instance;

    private JsonObject config;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
            instance.reload();
        }
        return instance;
    }

    /** Reads the configuration of the study version now stored as "studyVersion". */
    public void reload() {
        Context context = PreferenceStore.get(PreferenceKeys.APP_CONTEXT);
        String studyId = context.getString(com.thread.TURBO.R.string.study_id);
        String version = PreferenceStore.getPreferences(true).getString("studyVersion", "");
        if (version.isEmpty()) {
            version = context.getString(com.thread.TURBO.R.string.study_version_id);
        }
        File file = new File(context.getFilesDir(), studyId + "/" + version + "/study.json");
        try {
            config = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            config = null;
        }
    }

    /** True when the configuration of the version in use could not be read, so it has to be fetched again. */
    public boolean hasFailedTestVersion() {
        return config == null;
    }
}
