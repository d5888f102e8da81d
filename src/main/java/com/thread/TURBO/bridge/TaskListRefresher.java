package com.thread.TURBO.bridge;

/**
 * The task list on screen (the tasks tab's presenter), refreshed by the data provider once the
 * day's schedules were synced. It is set while the tab is shown ({@code MainApp.taskList}).
 */
public interface TaskListRefresher {

    void refreshTasks();
}
