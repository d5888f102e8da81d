package study;

import android.content.Context;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/**
 * The study the participant signs in to, chosen before the session exists (one study of an
 * account, or the instance app's study version).
 */
public class StudyManager {

    private static StudyManager instance;

    private String studyId;
    private String studyVersionId;

    /** Told when the instance app has been set up for the signed-in study. */
    public interface Listener {
        void onAppInitialized();
    }

    public static synchronized StudyManager getInstance() {
        if (instance == null) {
            instance = new StudyManager();
        }
        return instance;
    }

    public String getStudyId() {
        return studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public void setStudyVersionId(String studyVersionId) {
        this.studyVersionId = studyVersionId;
    }

    public String getStudyVersionId() {
        return studyVersionId;
    }

    /**
     * Sets the instance app up for the chosen study version (its own preference store), then tells
     * the listener.
     */
    public void initInstanceApp(Context context, Listener listener) {
        PreferenceStore.selectStore(PreferenceKeys.INSTANCE_APP);
        listener.onAppInitialized();
    }
}
