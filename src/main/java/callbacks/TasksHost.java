package callbacks;

/** The activity that hosts the tasks screen. */
public interface TasksHost {
    void onTasksRefreshed();
}
