/*
 * Operations a tasks screen offers its presenter. It exposes a disposable container for
 * subscriptions and takes a status listener. It can show a header, a title, a task list, a survey
 * result, a task schedule with a loading flag, an appointment status, an error text or a resource
 * message, and it can refresh its tasks.
 */
package com.thread.TURBO.ui.fragment.tasks;

import callbacks.StatusCallback;

import com.thread.TURBO.bridge.body.SurveyBody;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.task_schedule.TaskSchedule;

import items.BaseItemType;

import java.util.List;

import mvp.BaseView;

import org.talberia.backbone.task.Task;

import app.schedule2.ScheduleViewType;

public interface TasksView extends BaseView {

    io.reactivex.disposables.CompositeDisposable getSubscription();

    void setListener(StatusCallback listener);

    void showHeader(ScheduleViewType viewType);

    void showTitle(CharSequence title);

    void showTaskList(List<BaseItemType> taskScheduleList);

    void showSurveyResult(TaskSchedule taskSchedule, SurveyBody surveyBody);

    void showTaskSchedule(TaskSchedule taskSchedule, Task task, boolean loading);

    void showAppointmentStatus(TeleHealthAppointmentStatusResponse healthAppointmentStatusResponse);

    void showError(String errorMsg);

    void showMessage(int resId);

    void refreshTasks();
}
