package instance;

import android.content.Context;

import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.SessionInfo;

import prefs.PreferenceStore;
import study.StudyManager;

/** The instance app's settings: its study is the one chosen through {@link StudyManager}. */
public class InstanceAppConfig {

    private static final InstanceAppConfig INSTANCE = new InstanceAppConfig();

    public static InstanceAppConfig getInstance() {
        return INSTANCE;
    }

    public String getStudyId() {
        return StudyManager.getInstance().getStudyId();
    }

    /** Whether the app runs as an instance app (one app, a study chosen at sign-in). */
    public boolean isEnabled() {
        return MainApp.dataProvider.isInstanceAppEnable();
    }

    /** Records the signed-in study as this instance's study. */
    public void createOrUpdate(Context context) {
        PreferenceStore.getPreferences(true).edit().putString("instanceStudyId", getStudyId()).apply();
    }

    /** Keeps the instance's session, received before its study version is checked. */
    public void saveSession(SessionInfo sessionInfo) {
        PreferenceStore.getPreferences(true).edit().putString("instanceSession", new Gson().toJson(sessionInfo)).apply();
    }

    /** Records the participant and study version the instance is signed in to. */
    public void updateStudy(String participantId, String studyVersion) {
        PreferenceStore.getPreferences(true).edit().putString("instanceParticipantId", participantId)
                .putString("instanceStudyVersion", studyVersion).apply();
    }
}
