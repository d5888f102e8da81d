package callbacks;

/** The main screen: reloads its notification list when the tasks were refreshed. */
public interface HostCallback extends TasksHost {
    void reloadNotifications();

    @Override
    default void onTasksRefreshed() {
        reloadNotifications();
    }
}
