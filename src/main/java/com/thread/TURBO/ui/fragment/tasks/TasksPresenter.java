/*
 * Contract for the tasks screen's presenter. It builds completion summaries for schedules, tracks
 * the current date and calendar toggle state, and loads or refreshes task schedules, reporting
 * through boolean callbacks. It also launches tasks, stores a task result together with its
 * schedule, and handles actions on a schedule chosen by a type string.
 */
package com.thread.TURBO.ui.fragment.tasks;

import callbacks.Callback;

import com.thread.TURBO.dailysummary.CompletionSummary;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.ui.adapter.item_views.CalendarItem;
import com.thread.TURBO.ui.adapter.item_views.CalendarView;

import java.util.Date;

import mvp.BasePresenter;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.task.Task;

public interface TasksPresenter extends BasePresenter<TasksView> {
    CompletionSummary getCompletionSummary(TaskSchedule taskSchedule);

    void onCalendarToggled(final CalendarItem.CalendarToggleState calendarToggleState);

    void setTaskAdapter(final CalendarView.CalendarToggleState calendarToggleState);

    void setCalendarListener(final CalendarItem.CalendarToggleState calendarListener);

    void setCurrentDate(final Date currentDate);

    void launchTask(final TaskSchedule taskSchedule, final Task task);

    void loadTaskSchedule(final TaskSchedule taskSchedule);

    void setLoadingCallback(final Callback<Boolean> loadingCallback);

    void loadSchedules(Callback<Boolean> callback);

    void refreshTasks();

    void storeTaskResultAndSchedule(final TaskResult taskResult, final TaskSchedule taskSchedule);

    TasksView getTasksView();

    void onTaskAction(TaskSchedule taskSchedule, String type);

    void onDateChanged(Date date);

}
