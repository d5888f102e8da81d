package instance;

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
}
