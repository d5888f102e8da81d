package events;

/** EventBus event: something happened to a task schedule, e.g. "task_saved". */
public class TaskScheduleUpdateEvent {
    private final String action;

    public TaskScheduleUpdateEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
