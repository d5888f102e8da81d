package progress;

/** A layout that fades its progress indicator in and out. */
public interface ProgressFader {
    void fadeInProgress();

    void fadeOutProgress();
}
