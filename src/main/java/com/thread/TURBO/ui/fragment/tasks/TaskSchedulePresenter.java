/*
 * Drives the task list screen: it picks which tasks to show for the selected date, keeps the local
 * schedule and notification store in step with the server, opens tasks and surveys, and saves
 * finished results. For today (or before a study start date is stored) tasks come from the local
 * schedule; future dates are filtered from it; past dates are fetched from the server into the
 * static scheduleList. A typical load runs setLoadingCallback, then the view's sync listener, then
 * onSyncResult, loadNotifications, saving (after a database wipe when one is pending),
 * refreshTasks and showTaskList. showTaskList then starts the telehealth checks and the
 * study-start (trigger day) flow. attachView must run first, since nearly every path calls the
 * view, and selectedDate, scheduleList and the trigger flags are static, so every instance shares
 * them.
 */
package com.thread.TURBO.ui.fragment.tasks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;
import app.resources.ResourceColors;

import com.applanga.android.Applanga;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.StudyManager;
import com.thread.TURBO.bridge.body.DailySummaryRequest;
import com.thread.TURBO.bridge.body.DailySummaryResponse;
import com.thread.TURBO.bridge.body.SurveyBody;
import com.thread.TURBO.dailysummary.CompletionSummary;
import com.thread.TURBO.data.db.SiteTeamVisitNotificationHelper;
import com.thread.TURBO.data.db.entity.SiteTeamVisitAppointment;
import com.thread.TURBO.data.db.entity.SiteTeamVisitNotification;
import com.thread.TURBO.datasync.DataSyncReceiver;
import com.thread.TURBO.helper.ActivityOpenHelperModel;
import com.thread.TURBO.model.CalendarHistoryModel;
import com.thread.TURBO.model.ParticipantTriggeredDayResponse;
import com.thread.TURBO.model.SiteTeamVisitNotificationResponse;
import com.thread.TURBO.model.TaskScheduleAndNotifications;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.model.TriggeredDayConfirmResponse;
import com.thread.TURBO.task.SurveyTask;
import com.thread.TURBO.task_schedule.TaskProvider;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.TURBO.ui.BaseActivity;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.adapter.item_views.CalendarItem;
import com.thread.TURBO.ui.adapter.item_views.CalendarView;
import com.thread.TURBO.utils.DateUtils;
import com.thread.TURBO.utils.SequenceSort;
import com.thread.TURBO.utils.SingleUtils;
import com.thread.TURBO.utils.Util;

import app.logging.AppLogger;
import app.logging.LogTags;
import app.schedule2.ScheduleViewType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import summary.CompletionSummaryMap;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.thread.TURBO.data.db.entity.UploadRequest;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.talberia.backbone.model.tasks.TaskType;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.ObservableUtils;

import retrofit2.Response;

import subscriptions.SubscriptionHelper;

import items.BaseItemType;

import callbacks.Callback;
import callbacks.ResultCallback;

public class TaskSchedulePresenter implements TasksPresenter {

    /**
     * Tasks for a past date, rebuilt by fetchTaskSchedules on each call and shown by refreshTasks
     * when the selected date is before today.
     */
    static List<TaskSchedule> scheduleList;
    /**
     * Task ids parallel to scheduleList, sent by fetchTaskSchedules to fetchDailySummary so the
     * server returns summaries for just those surveys.
     */
    static List<String> taskIds;

    private final Context context;
    private final boolean telehealthEnabled;
    private TaskScheduleManager scheduleManager;
    private TasksView view;
    /**
     * Set while a study-start confirmation is in flight with the server. onTriggeredDayLoaded
     * reads it so it does not show the start dialog again.
     */
    public static boolean triggerDayPending;
    /**
     * True while the study-start dialog is on screen; its OK handler clears it, and so does a
     * fresh status poll in onTriggeredDayLoaded.
     */
    public static boolean studyStartDialogShowing;
    /**
     * Last calendar history loaded by fetchCalendarHistory. isScheduledDay reads it, and a
     * response with no body leaves the earlier value in place.
     */
    public static CalendarHistoryModel calendarHistory;
    /**
     * Date the list is built for, shared by all instances. null means not chosen yet; attachView
     * resets it, and refreshTasks may replace it with the stored study start date.
     */
    public static Date selectedDate;
    /**
     * Passed to the list header in showTaskList. setCurrentDate sets it only when the study has
     * started and the date falls on the stored start date.
     */
    private boolean isToday;
    /**
     * When true and the study has not started, showTaskList adds no rows at all; the calendar
     * toggle states set it from their visibility.
     */
    private boolean dayLocked;
    /**
     * True when a task was opened through loadTaskSchedule, false when it was opened through
     * onTaskAction.
     */
    public static boolean scheduleOpenedFlag;
    /**
     * Lets onSyncResult load schedules just once per sync; setLoadingCallback clears it before
     * each new sync.
     */
    public boolean dataSynced;
    /**
     * Survey response id from the last onTaskAction. When it is set, launchTask fetches that
     * stored response rather than a blank survey.
     */
    public String pendingSurveyId;
    /**
     * Percent of past-date tasks completed, worked out in fetchTaskSchedules and shown in the
     * header. setCurrentDate resets it to 0.
     */
    private int completionPercent = 0;
    private final Calendar calendar = Calendar.getInstance();

    public TaskSchedulePresenter(Context context) {
        this.context = context;
        scheduleManager = new TaskScheduleManager();
        // The telehealth switch is read once here, so a later change in the study manager does not
        // reach this presenter.
        telehealthEnabled = MainApp.studyManager.isTelehealthEnabled();
    }

    /**
     * Picks the data source from the stored start date and how selectedDate compares with today,
     * by calendar day only. Once a start date is stored, tasks always load for selectedDate, which
     * is forced to the start date unless dates are unlocked. Otherwise today (or no date) loads
     * today's tasks, a future date filters the schedule, and a past date shows the static
     * scheduleList.
     */
    @Override
    public void refreshTasks() {
        if (PreferenceStore.get(PreferenceKeys.STUDY_START_DATE) != null) {
            if (!PreferenceStore.get(PreferenceKeys.DATE_UNLOCKED)
                || selectedDate == null) {
                // A copy of the stored start date is made so that moving selectedDate later cannot
                // change the stored value.
                selectedDate = new Date(PreferenceStore.get(PreferenceKeys.STUDY_START_DATE).getTime());
            }
            SubscriptionHelper.track(scheduleManager.getScheduledTasksByDate(context, selectedDate)
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(this::onScheduledTasksLoaded, Throwable::printStackTrace));
            // Questions are enabled again for today's or the start day's list; only the past and
            // future branches below disable them.
            PinCodeActivity.isDisableQuestion = false;
        } else {
            // The negated `!= 0` means this branch runs when selectedDate is null or falls on
            // today's calendar day.
            if (selectedDate == null || !(DateTimeComparator.getDateOnlyInstance()
                                                            .compare(Calendar.getInstance().getTime(), selectedDate)
                                          != 0)) {
                SubscriptionHelper.track(scheduleManager.getTodayScheduledTasksByDay(context)
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(this::onTodayTasksLoaded, Throwable::printStackTrace));
                PinCodeActivity.isDisableQuestion = false;
            } else {
                // compare(now, selected) < 0 means today is before the selected day, so this is a
                // future date, filtered by onFilteredTasksLoaded.
                if (DateTimeComparator.getDateOnlyInstance().compare(Calendar.getInstance().getTime(), selectedDate) < 0) {
                    SubscriptionHelper.track(scheduleManager.getScheduledTasksByDate(context, selectedDate)
                                                            .subscribeOn(Schedulers.io())
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(this::onFilteredTasksLoaded, Throwable::printStackTrace));
                } else if (DateTimeComparator.getDateOnlyInstance().compare(Calendar.getInstance().getTime(), selectedDate) > 0) {
                    // Past date: nothing is loaded here; it relies on scheduleList having been
                    // filled by fetchTaskSchedules, which setCurrentDate runs for past dates.
                    showTaskList(scheduleList);
                }
                PinCodeActivity.isDisableQuestion = true;
            }
        }
    }

    /**
     * Loads the schedule window starting at the stored sync index when the study has started and
     * one exists. In every other case it starts from the data provider's start index, with the
     * retention days as the window length.
     */
    public void loadSchedules(Callback<Boolean> callback) {
        if (PreferenceStore.get(PreferenceKeys.STUDY_STARTED)) {
            if (PreferenceStore.get(PreferenceKeys.SYNC_START_INDEX) != null) {
                loadNotifications(context, PreferenceStore.get(PreferenceKeys.SYNC_START_INDEX), MainApp.studyManager
                                                                                                           .getDataRetentionDays(), callback);
            } else {
                loadNotifications(context, MainApp.dataProvider
                                                           .getStartIndex(), MainApp.studyManager
                                                                                                     .getDataRetentionDays(), callback);
            }
        } else {
            loadNotifications(context, MainApp.dataProvider.getStartIndex(), MainApp.studyManager.getDataRetentionDays(), callback);
        }
    }

    /**
     * Moves the list to the given date. Past days go to the server through fetchTaskSchedules with
     * the study day number and a yyyy-MM-dd date. Today and future days go through refreshTasks.
     * selectedDate is set before the branch, because both paths read it.
     */
    @Override
    public void setCurrentDate(Date date) {
        dayLocked = false;
        if (PreferenceStore.get(PreferenceKeys.STUDY_STARTED)) {
            if (PreferenceStore.get(PreferenceKeys.STUDY_START_DATE)
                != null) {
                // isToday here means the chosen date is the study start day, not the calendar's
                // today.
                isToday = DateTimeComparator.getDateOnlyInstance()
                                            .compare(PreferenceStore.get(PreferenceKeys.STUDY_START_DATE), date) == 0;
            } else {
                isToday = false;
            }
        } else {
            isToday = false;
        }

        selectedDate = date;

        // Reset values when changing dates
        completionPercent = 0;

        // The study day number is computed for every date but is only sent for past dates, as
        // fetchTaskSchedules' triggered-day argument.
        int days = DateUtils.getDays(MainApp.dataProvider.getStartDate2(), date.getTime());
        if (selectedDate != null && (DateTimeComparator.getDateOnlyInstance()
                                                      .compare(selectedDate, Calendar.getInstance().getTime())
                                     < 0)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = sdf.format(selectedDate);
            fetchTaskSchedules(String.valueOf(days), formattedDate);
        } else {
            refreshTasks();
        }
    }

    /**
     * Starts a sync-then-load cycle. Clearing dataSynced lets the next successful sync result in
     * onSyncResult load schedules once.
     */
    @Override
    public void setLoadingCallback(Callback<Boolean> callback) {
        dataSynced = false;

        // The spinner is shown only after a study update, and onStoreSuccess hides it once the
        // store succeeds.
        if (MainApp.studyManager.wasUpdated()) {
            view.showLoading();
        }

        syncAndLoad(callback);

    }

    /**
     * Opens a task in write mode, subject to the date rules. With time travel allowed it always
     * opens. Otherwise a future date before study start does nothing. After start with a stored
     * start date, it opens only when selectedDate is the start day. Without a start date it opens.
     */
    @Override
    public void loadTaskSchedule(TaskSchedule schedule) {
        scheduleOpenedFlag = true;

        if (MainApp.studyManager.isTimeTravelAllowed()) {
            loadTaskAsync(schedule, true);
        } else {
            DateTime today = DateTime.now().withTimeAtStartOfDay();

            if (!PreferenceStore.get(PreferenceKeys.STUDY_STARTED) && selectedDate != null && DateTimeComparator.getDateOnlyInstance()
                                                                                                               .compare(selectedDate, today)
                                                                                              > 0) {
                return;
            }
            if (PreferenceStore.get(PreferenceKeys.STUDY_STARTED)
                && PreferenceStore.get(PreferenceKeys.STUDY_START_DATE)
                   != null) {
                if (DateTimeComparator.getDateOnlyInstance()
                                      .compare(PreferenceStore.get(PreferenceKeys.STUDY_START_DATE), selectedDate) == 0) {
                    loadTaskAsync(schedule, true);
                }
                // This runs whether or not the task opened, so questions are re-enabled even when
                // the selected day is not the start day.
                PinCodeActivity.isDisableQuestion = false;
            } else {
                loadTaskAsync(schedule, true);
            }
        }

    }

    /**
     * Result storage and upload run in the background, but the completed flag is written at once,
     * on the calling thread, so the refreshTasks below already sees the task as done. The view's
     * subscription holds the background work, so it can be disposed with the view.
     */
    @Override
    public void storeTaskResultAndSchedule(TaskResult taskResult, TaskSchedule schedule) {
        view.getSubscription()
            .add(Single.fromCallable(() -> storeTaskResult(taskResult, schedule))
                       .subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(TaskSchedulePresenter::acknowledge, Throwable::printStackTrace));
        // Immediately update
        scheduleManager.updateCompletedTask(context, schedule.taskInstanceUUID);

        refreshTasks();
        AppLogger.log(LogTags.TASK, "Task Completed taskInstanceUUID :  %s ", schedule.getTaskInstanceUUID());
    }

    /**
     * Selects today's date and reloads the tasks.
     *
     * @param date date of day clicked
     */
    @Override
    public void onDateChanged(Date date) {
        // The date argument is not used: the list always jumps to the current time, and
        // refreshTasks then takes its today branch when no start date is stored.
        isToday = true;
        dayLocked = false;
        selectedDate = Calendar.getInstance().getTime();
        refreshTasks();
    }

    /**
     * Same reset as onDateChanged; the toggle state is not read.
     */
    @Override
    public void onCalendarToggled(CalendarItem.CalendarToggleState state) {
        isToday = true;
        dayLocked = false;
        selectedDate = Calendar.getInstance().getTime();
        refreshTasks();
    }

    /**
     * Opens a task from a list action and keeps surveyId for launchTask. With time travel allowed
     * it opens without write mode; on every other path that opens, write mode is on. A future
     * selectedDate blocks opening whether or not the study has started, and after start only the
     * start day opens.
     */
    @Override
    public void onTaskAction(TaskSchedule taskSchedule, String surveyId) {
        scheduleOpenedFlag = false;
        pendingSurveyId = surveyId;
        if (MainApp.studyManager.isTimeTravelAllowed()) {
            loadTaskAsync(taskSchedule, false);

        } else {
            DateTime today = DateTime.now().withTimeAtStartOfDay();

            if (selectedDate != null && DateTimeComparator.getDateOnlyInstance().compare(selectedDate, today) > 0) {
                return;
            }
            if (PreferenceStore.get(PreferenceKeys.STUDY_STARTED)
                && PreferenceStore.get(PreferenceKeys.STUDY_START_DATE)
                   != null) {
                if (DateTimeComparator.getDateOnlyInstance()
                                      .compare(PreferenceStore.get(PreferenceKeys.STUDY_START_DATE), selectedDate) == 0) {
                    loadTaskAsync(taskSchedule, true);
                }
                PinCodeActivity.isDisableQuestion = false;
            } else {
                loadTaskAsync(taskSchedule, true);
            }
        }

    }

    /**
     * Past dates read DAILY_SUMMARIES, which storeDailySummary fills from the server, while today
     * and future dates read COMPLETION_SUMMARIES. Both look up by task id and fall back to an
     * empty CompletionSummary, so the result is never null.
     */
    @Override
    public CompletionSummary getCompletionSummary(TaskSchedule scheduleItem) {
        CompletionSummary summary;
        if (selectedDate != null && (DateTimeComparator.getDateOnlyInstance()
                                                      .compare(selectedDate, Calendar.getInstance().getTime())
                                     < 0)) {
            summary = PreferenceStore.getOrDefault(PreferenceKeys.DAILY_SUMMARIES, new CompletionSummaryMap())
                                     .summaries.get(scheduleItem.taskId);
            if (summary == null) {
                summary = new CompletionSummary();
            }

        } else {
            summary = PreferenceStore.getOrDefault(PreferenceKeys.COMPLETION_SUMMARIES, new CompletionSummaryMap())
                                     .summaries.get(scheduleItem.taskId);
            if (summary == null) {
                summary = new CompletionSummary();
            }
        }
        return summary;
    }

    /**
     * Must run before any other method that uses the view. It also clears the shared selectedDate,
     * so the next refreshTasks starts from today or the start date, and it loads calendar history
     * only when a network is available.
     */
    @Override
    public void attachView(TasksView tasksView) {
        this.view = tasksView;
        selectedDate = null;

        if (Util.isNetworkAvailable(context)) {
            fetchCalendarHistory();
        }

    }

    /**
     * The task is cast to SurveyTask, so any other Task type throws ClassCastException. With a
     * pending survey id and daily summary enabled, it shows that stored response; otherwise it
     * fetches the survey body. On a failed request the view still gets showSurveyResult with a
     * null body.
     */
    @Override
    public void launchTask(TaskSchedule schedule, Task task) {
        SurveyTask surveyTask = (SurveyTask) task;
        if (pendingSurveyId != null && !pendingSurveyId.isEmpty()
            && surveyTask.showDailySummary) {
            view.showLoading();
            MainApp.dataProvider
                               .fetchSurveyResponse(schedule.taskId, pendingSurveyId)
                               .subscribeOn(Schedulers.io())
                               .observeOn(AndroidSchedulers.mainThread())
                               .subscribe(new SingleObserver<Response<SurveyBody>>() {
                                   @Override
                                   public void onSubscribe(Disposable d) {
                                       SubscriptionHelper.track(d);
                                   }

                                   @Override
                                   public void onSuccess(Response<SurveyBody> response) {
                                         view.hideLoading();
                                         view.showSurveyResult(schedule, response.body());
                                   }

                                   @Override
                                   public void onError(Throwable e) {
                                         view.hideLoading();
                                         view.showSurveyResult(schedule, null);
                                       e.printStackTrace();
                                   }
                               });
        } else {
            view.showLoading();
            MainApp.dataProvider
                               .fetchSurveyBody(schedule.taskId)
                               .subscribeOn(Schedulers.io())
                               .observeOn(AndroidSchedulers.mainThread())
                               .subscribe(new SingleObserver<Response<SurveyBody>>() {
                                   @Override
                                   public void onSubscribe(Disposable d) {
                                       SubscriptionHelper.track(d);
                                   }

                                   @Override
                                   public void onSuccess(Response<SurveyBody> response) {
                                         view.hideLoading();
                                         view.showSurveyResult(schedule, response.body());
                                   }

                                   @Override
                                   public void onError(Throwable e) {
                                         view.hideLoading();
                                         view.showSurveyResult(schedule, null);
                                       e.printStackTrace();
                                   }
                               });
        }
    }

    @Override
    public TasksView getTasksView() {
        return view;
    }

    /**
     * dayLocked follows the toggle's visibility, and the list reloads only when the toggle reports
     * itself selected.
     */
    @Override
    public void setCalendarListener(CalendarItem.CalendarToggleState state) {
        dayLocked = state.getVisible();
        isToday = false;
        if (state.getSelected()) {
            refreshTasks();
        }
    }

    /**
     * Same handling as setCalendarListener, for the item view's toggle state.
     */
    @Override
    public void setTaskAdapter(CalendarView.CalendarToggleState state) {
        dayLocked = state.getVisible();
        isToday = false;
        if (state.getSelected()) {
            refreshTasks();
        }
    }

    /**
     * Asks the study manager to fetch task schedules again; showTaskList calls this every time it
     * renders.
     */
    public void resetDataState() {
        MainApp.studyManager.fetchTaskSchedules(context);
    }

    /**
     * Requests history from study day 0 to the day before today, stores it in calendarHistory and
     * shows a spinner until it answers. For example, if getDays gives 10 from the start date to
     * now, it sends "0" and "9". The calendar shifts change only the instance field calendar,
     * which the request does not read.
     */
    public void fetchCalendarHistory() {
        calendar.add(Calendar.MONTH, -1);
        calendar.add(Calendar.DAY_OF_MONTH, -5);
        int endDays = DateUtils.getDays(MainApp.dataProvider.getStartDate2(), System.currentTimeMillis());

        view.showLoading();
        MainApp.dataProvider
                           .getCalendarHistory(String.valueOf(0), String.valueOf(endDays - 1))
                           .subscribeOn(Schedulers.io())
                           .observeOn(AndroidSchedulers.mainThread())
                           .subscribe(new SingleObserver<Response<CalendarHistoryModel>>() {
                               @Override
                               public void onSubscribe(Disposable d) {
                                   SubscriptionHelper.track(d);
                               }

                               @Override
                               public void onSuccess(Response<CalendarHistoryModel> response) {
                                   if (response.body() != null) {
                                       calendarHistory = response.body();
                                   }
                                      view.hideLoading();
                               }

                               @Override
                               public void onError(Throwable e) {
                                      view.hideLoading();
                                   e.printStackTrace();
                               }
                           });
    }

    /**
     * Asks the server for the day's survey completions and stores them through storeDailySummary.
     * The context argument is not used. participantTime is captured in the lambda because the
     * store step receives it with the timezone.
     */
    public void fetchDailySummary(Context context, List<String> surveyIds, Date selectedDate) {
        DailySummaryRequest request = new DailySummaryRequest();
        String participantTime;
        // Before the study starts, the selected date's time in milliseconds is sent. After it
        // starts, the stored start date is sent instead, also in milliseconds.
        if (!PreferenceStore.get(PreferenceKeys.STUDY_STARTED)) {
            participantTime = String.valueOf(selectedDate.getTime());
        } else if (PreferenceStore.get(PreferenceKeys.STUDY_START_DATE) != null) {
            participantTime = String.valueOf(PreferenceStore.get(PreferenceKeys.STUDY_START_DATE).getTime());
        } else {
            participantTime = String.valueOf(selectedDate.getTime());
        }
        String timezone = DateUtils.getLocalTimeZone();
        request.setParticipantTimeEpoch(participantTime);
        request.setTimezone(timezone);
        request.setSurveyIds(surveyIds);
        SubscriptionHelper.track(MainApp.dataProvider.getDailySummary(request)
                                                 .subscribeOn(Schedulers.io())
                                                 .observeOn(AndroidSchedulers.mainThread())
                                                 .subscribe(response -> onDailySummaryLoaded(participantTime, timezone, response), TaskSchedulePresenter::onDailySummaryError));
    }

    /**
     * Fetches one past day's schedule and adherence and rebuilds the static scheduleList and
     * taskIds. Both are emptied before the request, so after a failure the past-date list renders
     * empty. On success it sets completionPercent, requests daily summaries and re-renders.
     */
    public void fetchTaskSchedules(String triggeredDay, String date) {
        scheduleList = new ArrayList<>();
        taskIds = new ArrayList<>();
        view.showLoading();
        MainApp.dataProvider
                         .getTaskSchedules(triggeredDay, date)
                         .subscribeOn(Schedulers.io())
                         .observeOn(AndroidSchedulers.mainThread())
                         .subscribe(new SingleObserver<Response<TaskScheduleAndNotifications>>() {
                             @Override
                             public void onSubscribe(Disposable d) {
                                 SubscriptionHelper.track(d);
                             }

                             @Override
                             public void onSuccess(Response<TaskScheduleAndNotifications> response) {
                                view.hideLoading();
                                if (response.body() != null) {
                                    // Sorted by SequenceSort before copying, so scheduleList and
                                    // taskIds keep that order.
                                    Collections.sort(response.body().participantTaskSchedules, new SequenceSort());
                                    int completed = 0;
                                    for (TaskScheduleAndNotifications.ParticipantTaskSchedules taskSchedules : response.body().participantTaskSchedules) {
                                        // Tasks with either of these two titles (case ignored) are
                                        // skipped: they are not listed and get no adherence match,
                                        // yet they are still counted in the total used for the
                                        // percentage below.
                                        if (taskSchedules.taskTitle.equalsIgnoreCase("Psoriasis Report")
                                            || taskSchedules.taskTitle.equalsIgnoreCase("Target Lesion")) {
                                            continue;
                                        }
                                        TaskSchedule taskSchedule = new TaskSchedule();
                                                    taskSchedule.studyVersionId = taskSchedules.studyVersionId;
                                                    taskSchedule.taskInstanceUUID = taskSchedules.taskInstanceId;
                                                    taskSchedule.taskId = taskSchedules.taskId;
                                                    taskSchedule.taskType = taskSchedules.taskType;
                                                    taskSchedule.taskTitle = taskSchedules.taskTitle;
                                                    taskSchedule.taskClassName = taskSchedules.taskClassName;
                                                    taskSchedule.taskFileName = taskSchedules.taskFileName;
                                                    taskSchedule.scheduleId = taskSchedules.scheduleId;
                                                    taskSchedule.allowMultiple = taskSchedules.allowMultiple;
                                                    taskSchedule.sequence = taskSchedules.sequence;
                                                    taskSchedule.startDay = taskSchedules.startDay;
                                                    taskSchedule.endDay = taskSchedules.endDay;
                                                    taskSchedule.scheduleDay = taskSchedules.scheduleDay;
                                                    taskSchedule.scheduleCount = taskSchedules.scheduleCount;
                                                    taskSchedule.activityIsOptional = taskSchedules.activityIsOptional;
                                        // Each adherence entry with the same task id (case
                                        // ignored) sets the flags, and each one with a count above
                                        // zero adds to completed, so duplicate entries are each
                                        // counted. A count that is not a number makes parseInt
                                        // throw.
                                        for (TaskScheduleAndNotifications.ParticipantTaskAdherence taskAdherence: response.body().participantTaskAdherence) {
                                            if (taskAdherence.taskId.equalsIgnoreCase(taskSchedule.taskId)) {
                                                taskSchedule.completed = Integer.parseInt(taskAdherence.completedCount) > 0;
                                                taskSchedule.dailyCompletionCount = Integer.parseInt(taskAdherence.completedCount);
                                                if (taskSchedule.dailyCompletionCount > 0) {
                                                    completed = completed + 1;
                                                }
                                            }
                                        }
                                        scheduleList.add(taskSchedule);
                                        taskIds.add(taskSchedule.taskId);
                                    }
                                    // Divides by the full server list, skipped titles included.
                                    // For example, 4 schedules with 1 skipped and 2 completed give
                                    // 2/4 = 0.5, so 50. An empty list gives 0/0 = NaN, which
                                    // Math.round turns into 0.
                                    float percentCompleted = (float)completed / (float)response.body().participantTaskSchedules.size();
                                    completionPercent = Math.round(percentCompleted * 100);
                                    fetchDailySummary(context, taskIds, selectedDate);
                                    // Runs after scheduleList is filled. When no start date is
                                    // stored, refreshTasks sees a past selectedDate and shows this
                                    // list.
                                    refreshTasks();
                                }
                             }

                             @Override
                             public void onError(Throwable e) {
                                view.hideLoading();
                                e.printStackTrace();
                             }
                         });
    }

    /**
     * Fetches schedules and notifications for days start to start + days, for example 5 to 35 for
     * start 5 and 30 days. Success hands off to onNotificationsLoaded. Failure logs and reports
     * false, but only when a callback was given.
     */
    public void loadNotifications(Context context, int start, int days, Callback<Boolean> callback) {
        SubscriptionHelper.track(MainApp.taskSchedulesRepo
                                                               .fetchSchedules(start, start + days)
                                                               .subscribeOn(Schedulers.io())
                                                               .observeOn(AndroidSchedulers.mainThread())
                                                               .subscribe(taskScheduleAndNotifications -> onNotificationsLoaded(context, callback, taskScheduleAndNotifications), error -> {
                                                                   onScheduleLoadError(error);
                                                                   if (callback != null) {
                                                                       callback.onResult(false);
                                                                   }
                                                               }));
    }

    /**
     * Stores everything in the background, then onStoreSuccess reports to the callback and
     * re-renders. A storage error is only logged, and the callback is not called.
     */
    public void saveNotifications(Context context, TaskScheduleAndNotifications taskScheduleAndNotifications, Callback<Boolean> callback) {
        SubscriptionHelper.track(Observable.fromCallable(() -> saveAllData(context, taskScheduleAndNotifications))
                                                  .subscribeOn(Schedulers.io())
                                                  .observeOn(AndroidSchedulers.mainThread())
                                                  .subscribe(aBoolean -> onStoreSuccess(callback, aBoolean), TaskSchedulePresenter::onStoreError));
    }

    /**
     * Chooses the start index by the same rules as loadSchedules, but only registers the sync
     * listener; loading waits for the sync result.
     */
    public void syncAndLoad(Callback<Boolean> callback) {
        if (PreferenceStore.get(PreferenceKeys.STUDY_STARTED)) {
            if (PreferenceStore.get(PreferenceKeys.SYNC_START_INDEX) != null) {
                syncAndLoadSchedule(context, PreferenceStore.get(PreferenceKeys.SYNC_START_INDEX), MainApp.studyManager
                                                                                                                .getDataRetentionDays(), callback);
            } else {
                syncAndLoadSchedule(context, MainApp.dataProvider
                                                             .getStartIndex(), MainApp.studyManager
                                                                                                       .getDataRetentionDays(), callback);
            }
        } else {
            syncAndLoadSchedule(context, MainApp.dataProvider.getStartIndex(), MainApp.studyManager.getDataRetentionDays(), callback);
        }
    }

    /**
     * Clears the database first and saves only after the wipe reports true. If the wipe fails, the
     * error is logged and nothing is saved or reported to the callback.
     */
    public void wipeAndSave(Context context, TaskScheduleAndNotifications taskScheduleAndNotifications, Callback<Boolean> callback) {
        SubscriptionHelper.track(Observable.fromCallable(TaskSchedulePresenter::wipeDatabase)
                                                  .subscribeOn(Schedulers.io())
                                                  .observeOn(AndroidSchedulers.mainThread())
                                                  .subscribe(aBoolean -> onWipeDone(context, taskScheduleAndNotifications, callback, aBoolean), TaskSchedulePresenter::onWipeError));
    }

    /**
     * Queues the result for upload, then sends adherence and submits it. Adherence goes up only
     * when the schedule was not already completed and the session start date is not 0.
     */
    public void saveTaskResult(TaskResult taskResult, TaskSchedule schedule) {
        MainApp.taskResultsUploadHelper(context).insert(uploadRequestFor(taskResult));
        StudyManager study = MainApp.studyManager;

        if (!schedule.isCompleted() && study.getSession().getStartDate() != 0L) {
            MainApp.dataProvider.uploadTaskAdherence(context, taskResult);
        }

        MainApp.dataProvider.submitTaskResult(context, taskResult, schedule.taskInstanceUUID);
    }

    /** A finished task's result as the results upload stores it. */
    private static UploadRequest uploadRequestFor(TaskResult taskResult) {
        UploadRequest request = new UploadRequest();
        request.taskId = taskResult.getIdentifier();
        request.results = new Gson().toJson(taskResult.getResults());
        return request;
    }

    /**
     * Works out the telehealth visit status and pushes it to the view and study manager. For
     * status 11 it saves a site appointment when configured for a site, then checks the stored
     * appointment date. A date before the study's reference day is reported as status 1; otherwise
     * the server result is passed on. A failed request reports a status 11 in-person visit.
     */
    private void checkTelehealthStatus() {
        MainApp.teleHealthService
                           .fetchAppointmentStatus(
                                   new ResultCallback<TeleHealthAppointmentStatusResponse>() {
                                       @Override
                                       public void onFailure(CharSequence errorMessage) {
                                           AppLogger.log(LogTags.VISIT_STATUS, "onFailure check Visit Session Status :  %s ", errorMessage);
                                       }

                                       @Override
                                       public void onSuccess(TeleHealthAppointmentStatusResponse result) {
                                           if (result != null && result.status == 11) {
                                                   if (result.configFor.equalsIgnoreCase("site")) {

                                                       SiteTeamVisitAppointment siteTeamVisitAppointment = new SiteTeamVisitAppointment();
                                                       siteTeamVisitAppointment.appointmentId = result.appointmentId;
                                                       siteTeamVisitAppointment.status = String.valueOf(result.status);
                                                       siteTeamVisitAppointment.visitId = result.visitId;
                                                       siteTeamVisitAppointment.visitType = result.visitType;
                                                       siteTeamVisitAppointment.visitNote = result.visitNote;

                                                       MainApp.getSiteTeamVisitAppointmentHelper(context)
                                                                   .insert(siteTeamVisitAppointment);
                                                   }

                                                   // The stored appointment for this id is read, the
                                                   // status reported, and then the row is deleted and
                                                   // updated with the server status, in that order.
                                                   SubscriptionHelper.track(MainApp.appointmentDao(context)
                                                                                            .getAppointmentDateByAppointmentId(result.appointmentId)
                                                                                            .compose(SingleUtils.applyDefault())
                                                                                            .subscribe(telehealthAppointment -> {
                                                                                                String appointmentDate = String.valueOf(telehealthAppointment.appointmentDate);
                                                                                                if (appointmentDate != null && !appointmentDate.equals("")) {
                                                                                                    DateTime dateTime;
                                                                                                    if (PreferenceStore.get(PreferenceKeys.STUDY_STARTED)) {
                                                                                                        if (PreferenceStore.get(PreferenceKeys.STUDY_START_DATE) != null) {
                                                                                                            // The reference day is the stored start date plus
                                                                                                            // the offset read from STUDY_START_OFFSET as a long,
                                                                                                            // cut to the start of that day. A value that is not
                                                                                                            // a number makes parseLong throw into the error
                                                                                                            // handler.
                                                                                                            long startDate = Long.parseLong(PreferenceStore.get(PreferenceKeys.STUDY_START_OFFSET));
                                                                                                            dateTime = new DateTime(PreferenceStore.get(PreferenceKeys.STUDY_START_DATE).getTime() + startDate).withTimeAtStartOfDay();
                                                                                                        } else {
                                                                                                            dateTime = new DateTime(DateTime.now().withTimeAtStartOfDay());
                                                                                                        }
                                                                                                    } else {
                                                                                                        dateTime = new DateTime(DateTime.now().withTimeAtStartOfDay());
                                                                                                    }
                                                                                                    DateTime readyToWriteDateTime = new DateTime(Long.parseLong(appointmentDate));
                                                                                                    // An appointment time before the reference day is
                                                                                                    // treated as past, so a new response with only
                                                                                                    // status 1 set replaces the server's.
                                                                                                    if (readyToWriteDateTime.isBefore(dateTime)) {
                                                                                                        TeleHealthAppointmentStatusResponse updateStatusResponse = new TeleHealthAppointmentStatusResponse();
                                                                                                        updateStatusResponse.status = 1;
                                                                                                        view.showAppointmentStatus(updateStatusResponse);
                                                                                                        MainApp.studyManager
                                                                                                                    .setTeleHealthAppointmentStatus(updateStatusResponse);
                                                                                                    } else {
                                                                                                        view.showAppointmentStatus(result);
                                                                                                        MainApp.studyManager
                                                                                                                    .setTeleHealthAppointmentStatus(result);
                                                                                                    }
                                                                                                } else {
                                                                                                    view.showAppointmentStatus(result);
                                                                                                    MainApp.studyManager
                                                                                                                .setTeleHealthAppointmentStatus(result);
                                                                                                }
                                                                                                MainApp.appointmentDao(context)
                                                                                                             .deleteByAppointmentId(result.appointmentId);
                                                                                                MainApp.appointmentDao(context)
                                                                                                            .update(result.status, result.appointmentId);
                                                                                            }, error -> AppLogger.error(LogTags.VISIT_STATUS, "onSuccess check Visit Session Status Exception :  %s ", error.getMessage())));
                                           } else {
                                               view.showAppointmentStatus(result);
                                               MainApp.studyManager
                                                           .setTeleHealthAppointmentStatus(result);
                                           }
                                       }

                                       @Override
                                       public void onError(Throwable e) {
                                           AppLogger.log(LogTags.VISIT_STATUS, "onError check Visit Session Status :  %s ", e.getMessage());

                                           TeleHealthAppointmentStatusResponse statusResponse = new TeleHealthAppointmentStatusResponse();
                                           statusResponse.visitType = "In-person";
                                           statusResponse.status = 11;
                                           view.showAppointmentStatus(statusResponse);
                                       }
                                   });
    }

    /**
     * Sends the device's current time, zone offset and zone id to the server, which confirms the
     * study start. Before the study is awaiting start, it marks the trigger as pending and shows a
     * spinner first. Success goes to onTriggeredDayConfirmed.
     */
    private void fetchServerTime() {
        if (!MainApp.isAwaitingStart && !MainApp.isStudyStarted) {
            triggerDayPending = true;
            studyStartDialogShowing = false;
            view.showLoading();
        }
        String studyStartDate = Util.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String timezone = Util.getCurrentDate("ZZZZZ");
        String timezoneID = Util.getTimeZoneID();
        SubscriptionHelper.track(MainApp.dataProvider
                                                 .getServerTime(studyStartDate, timezone, timezoneID)
                                                 .compose(ObservableUtils.applyDefault())
                                                 .subscribe(this::onTriggeredDayConfirmed, error -> onTriggerConfirmError(error)));
    }

    /**
     * Returns true when the loaded calendar history lists a schedule day equal to the study day of
     * currentDate. It returns false before fetchCalendarHistory has stored anything.
     */
    public static boolean isScheduledDay(Date currentDate) {
        int studyDay = DateUtils.getDays(MainApp.dataProvider.getStartDate2(), currentDate.getTime());
        if (calendarHistory != null) {
            List<CalendarHistoryModel.ScheduleDatesBean> scheduleDates = calendarHistory.getScheduleDates();
            for (CalendarHistoryModel.ScheduleDatesBean scheduleDatesBean : scheduleDates) {
                if (scheduleDatesBean.getScheduleDay() == studyDay) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<String> getDisabledTaskIds() {
        // A copy, so the caller can change the list without changing the study manager's ids.
        List<String> disabledTaskIds = new ArrayList<>(MainApp.studyManager.getRecentStudyIds());
        AppLogger.info(LogTags.TASK, "Disabled tasks : %s ", disabledTaskIds);
        return disabledTaskIds;
    }

    /**
     * Removes tasks whose id is in the disabled list, but only for a participant active with
     * modifications; otherwise it returns the same list unchanged.
     */
    private List<TaskSchedule> filterDisabledTasks(List<TaskSchedule> scheduleItems) {
        if (MainApp.studyManager.getParticipant().isActiveWithModifications()) {
            List<TaskSchedule> filtered = new ArrayList<>();
            for (TaskSchedule scheduleItem : scheduleItems) {
                // Fetched again for each item, so the disabled list is logged once per task.
                List<String> disabledTasks = getDisabledTaskIds();
                if (!disabledTasks.contains(scheduleItem.taskId)) {
                    filtered.add(scheduleItem);
                }
            }
            return filtered;
        } else {
            return scheduleItems;
        }
    }

    /**
     * Applies one page of site visit reminders: "add" actions are inserted, "delete" actions are
     * removed by id, and other actions are ignored. With translation on, a message with an nId is
     * replaced by its translated reminder string, and the server text is the fallback.
     */
    private void fetchSiteVisitNotifications(Context context) {
        MainApp.teleHealthService
                           .fetchVisitNotifications(
                                   new ResultCallback<SiteTeamVisitNotificationResponse>() {
                                       @Override
                                       public void onFailure(CharSequence errorMessage) {
                                           AppLogger.error(LogTags.SITE_VISIT, "Site Visit Notifications: onFailure: %s", errorMessage);
                                       }

                                       @Override
                                       public void onSuccess(SiteTeamVisitNotificationResponse result) {
                                           if (result != null && result.notifications != null) {
                                               SiteTeamVisitNotificationHelper siteVisitNotificationHelper = MainApp.getSiteVisitHelper(
                                                       context);
                                               SiteTeamVisitNotificationHelper store = siteVisitNotificationHelper;

                                               List<SiteTeamVisitNotification> notifications = result.notifications;
                                               List<SiteTeamVisitNotification> insertList = new ArrayList<>();
                                               List<String> deleteList = new ArrayList<>();

                                               for (SiteTeamVisitNotification siteNotification : notifications) {
                                                   if (LanguageConfirmationActivity.isTranslationEnabled() && siteNotification.nId != null) {
                                                       siteNotification.message = Applanga.getString(siteNotification.nId + "_call_reminder_message", siteNotification.message);
                                                   }
                                                   if ("add".equalsIgnoreCase(siteNotification.action)) {
                                                       insertList.add(siteNotification);
                                                   } else if ("delete".equalsIgnoreCase(siteNotification.action)) {
                                                       store.delete(siteNotification.id);
                                                       deleteList.add(siteNotification.id);
                                                   }
                                               }

                                               siteVisitNotificationHelper.insert(insertList);
                                               siteVisitNotificationHelper.deleteByIdList(deleteList);

                                               // The store is refreshed once per page, after the
                                               // database inserts and deletes.
                                               // (no other copy of the reminders is kept, so nothing is refreshed)
                                               // A full page means more notifications may follow
                                               if (result.from != null && result.from > 0 && result.notifications.size() >= 50) {
                                                   // Asks again only when from is positive and the page
                                                   // holds at least 50 entries; a shorter page ends the
                                                   // loop.
                                                   fetchSiteVisitNotifications(context);
                                               }
                                           }
                                       }

                                       @Override
                                       public void onError(Throwable e) {
                                           AppLogger.error(LogTags.SITE_VISIT, "Site Visit Notifications: onError: %s", e.getMessage());
                                       }
                                   });
    }

    /**
     * Polls the server for whether the study start has been triggered; the result goes to
     * onTriggeredDayLoaded.
     */
    private void fetchTriggeredDayStatus() {
        SubscriptionHelper.track(MainApp.dataProvider
                                                 .getTriggeredDayOne()
                                                 .compose(ObservableUtils.applyDefault())
                                                 .subscribe(this::onTriggeredDayLoaded, baseException -> onTriggeredDayError(baseException)));
    }

    /**
     * Loads the task definition on the io thread. The spinner shown here is hidden by onTaskLoaded
     * or onTaskLoadError.
     */
    private void loadTaskAsync(TaskSchedule scheduleItem, boolean shouldWrite) {
        view.showLoading();
        SubscriptionHelper.track(Single.fromCallable(() -> loadTask(scheduleItem))
                                                   .subscribeOn(Schedulers.io())
                                                   .observeOn(AndroidSchedulers.mainThread())
                                                   .subscribe(task -> onTaskLoaded(scheduleItem, shouldWrite, task), error -> onTaskLoadError(error)));
    }

    /**
     * Renders the given tasks with a header and, before study start, extra rows. It then runs the
     * follow-up checks in order: telehealth, auto-opening a pending task, and the study-start
     * flow. Because the last step runs on every render, the trigger poll or server-time request is
     * sent again each time the list is shown before the study starts.
     */
    private void showTaskList(List<TaskSchedule> scheduleList) {
        List<BaseItemType> channels = new ArrayList<>();
        resetDataState();

        String emptyMessage = scheduleList.isEmpty() ? ResourceColors.getString(R.string.rss_activities_empty_message)
                : ResourceColors.getString(R.string.rss_activities_today_header_message);
        view.showError(emptyMessage);

        // Header row type 1 carries isToday and the current completionPercent, so
        // fetchTaskSchedules must set the percent before it re-renders.
        ScheduleViewType headerView = new ScheduleViewType(1, isToday, completionPercent);
        view.showHeader(headerView);

        if (PreferenceStore.get(PreferenceKeys.STUDY_STARTED)) {
            channels.addAll(scheduleList);
        } else if (!dayLocked) {
            channels.addAll(scheduleList);
            if (scheduleList.size() > 0) {
                channels.add(new ScheduleViewType(2));
            }
            if (DateTimeComparator.getDateOnlyInstance().compare(Calendar.getInstance().getTime(), selectedDate) != 0) {
                channels.add(new ScheduleViewType(3));
            }
        }

        view.showTaskList(channels);
        if (telehealthEnabled) {
            // When the "country" flag is set, telehealth checks also need "isTelehealthEnable";
            // without that flag they run whenever telehealth is on for the study.
            if (PreferenceStore.getSharedPreferences(true).getBoolean("country", false)) {
                if (PreferenceStore.getSharedPreferences(true)
                                   .getBoolean("isTelehealthEnable", false)) {
                    checkTelehealth();
                }
            } else {
                checkTelehealth();
            }
        }

        if (MainApp.studyManager.hasPendingToken()) {
            autoOpenTasks(scheduleList);
        }

        // Awaiting start but not started polls the trigger status; neither awaiting nor started
        // asks for server time; once started, neither runs.
        if (MainApp.isAwaitingStart && !MainApp.isStudyStarted) {
            fetchTriggeredDayStatus();
        } else if (!MainApp.isAwaitingStart && !MainApp.isStudyStarted) {
            fetchServerTime();
        }
    }

    private static void logTaskStored(Boolean record) {
        AppLogger.debug(LogTags.TASK, "Task Scheduled and Notification data Stored :  %s ", record);
    }

    private void checkTelehealth() {
        checkTelehealthStatus();
        fetchSiteVisitNotifications(context);
    }

    /**
     * Parses the server's start confirmation. On success it stores the start date and activation
     * flag, marks the study started and reloads schedules with a fresh schedule manager. Whether
     * parsing fails or gives null, it clears the pending flag and hides the spinner. A null body
     * does nothing.
     */
    private void onTriggeredDayConfirmed(ResponseBody body) throws Exception {
        if (body != null) {
            Gson gson = new Gson();
            try {
                // body.string() reads the whole response body, so the body is read just once,
                // here.
                TriggeredDayConfirmResponse data = gson.fromJson(body.string(), TriggeredDayConfirmResponse.class);
                if (data != null) {
                    PreferenceStore.getSharedPreferences(true).edit().putLong("start_date", data.getStudyStartDate()).apply();
                    PreferenceStore.getSharedPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", true).apply();
                    MainApp.isStudyStarted = true;
                    this.scheduleManager = new TaskScheduleManager();
                    triggerDayPending = false;
                    loadSchedules(TaskSchedulePresenter::logTaskStored);
                } else {
                    view.hideLoading();
                    triggerDayPending = false;
                }

            } catch (IOException e) {
                triggerDayPending = false;
                view.hideLoading();
                AppLogger.log(LogTags.TRIGGERED_DAY, "onConfirm triggered day zero :  %s ", e.getMessage());
            }
        }
    }

    private void onTriggerConfirmError(Throwable error) throws Exception {
        AppLogger.report(TaskSchedulePresenter.class, error);
    }

    /**
     * Result sink for the background store in storeTaskResultAndSchedule; the value is not used.
     */
    private static void acknowledge(Boolean record) throws Exception {
    }

    /**
     * Acts only when the server reports PI confirmation and status false. If a dialog is pending
     * on the activity, a start is pending, or the start dialog is showing, it may poll again;
     * otherwise it shows the start dialog. The context must be a BaseActivity for the cast to
     * succeed.
     */
    private void onTriggeredDayLoaded(ResponseBody body) throws Exception {
        Gson gson = new Gson();
        if (body != null) {
            try {
                ParticipantTriggeredDayResponse data = gson.fromJson(body.string(), ParticipantTriggeredDayResponse.class);
                if (data != null && data.isPiConfirmed() && !data.isStatus()) {
                    if ((((BaseActivity) context).pendingDialog != null)
                        ||
                        triggerDayPending
                        || studyStartDialogShowing) {
                        // Polls again only while awaiting start with no request in flight,
                        // clearing studyStartDialogShowing first so the next response can show the
                        // dialog.
                        if (MainApp.isAwaitingStart && !MainApp.isStudyStarted && !triggerDayPending) {
                            studyStartDialogShowing = false;
                            fetchTriggeredDayStatus();
                        }
                    } else {
                        showStudyStartDialog();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void onTriggeredDayError(Throwable error) throws Exception {
        AppLogger.report(TaskSchedulePresenter.class, error);
    }

    /**
     * Shows the start confirmation. Pressing OK marks the start as pending and, while still
     * awaiting start, asks for server time, which leads on to onTriggeredDayConfirmed.
     */
    private void showStudyStartDialog() {
        studyStartDialogShowing = true;
        Util.showAlertDialogSingle(context,
                     "",
                     Applanga.getString(context.getResources(), R.string.study_start_confirmation_message),
                     Applanga.getString(context, R.string.label_ok),
                     "", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            triggerDayPending = true;
                            studyStartDialogShowing = false;
                            if (MainApp.isAwaitingStart && !MainApp.isStudyStarted) {
                                TaskSchedulePresenter.this.view.showLoading();
                                fetchServerTime();
                            }
                        }
                    });
    }

    /**
     * Only a successful response with a body is stored; other status codes are logged with their
     * code and message.
     */
    private void onDailySummaryLoaded(String participantTime, String timezone, Response<DailySummaryResponse> response) throws Exception {
        if (response.isSuccessful() && response.body() != null) {
            storeDailySummary(participantTime, timezone, response.body());
        } else {
            AppLogger.error(LogTags.DAILY_SUMMARY, "Daily Summary Status code : %s, %s", response.code(), response.message());
        }
    }

    private static void onDailySummaryError(Throwable error) throws Exception {
        AppLogger.exception(LogTags.DAILY_SUMMARY, error, "Daily Summary exception");
    }

    /**
     * Replaces DAILY_SUMMARIES with one CompletionSummary per survey id. Each entry pairs time and
     * response id as "time*responseId", so time t1 with response r1 becomes "t1*r1". With no
     * details list, an empty map is stored, so earlier summaries are gone.
     */
    private void storeDailySummary(String participantTime, String timezone, DailySummaryResponse summaryResponses) {
        CompletionSummaryMap summaryMap = new CompletionSummaryMap();
        List<DailySummaryResponse.ParticipantSurveyResponsesDetailsBean> participantSurveyResponsesDetails = summaryResponses.getParticipantSurveyResponsesDetails();
        if (participantSurveyResponsesDetails != null) {
            for (DailySummaryResponse.ParticipantSurveyResponsesDetailsBean details : participantSurveyResponsesDetails) {
                List<String> timestamps = new ArrayList<>();
                List<String> responseIds = new ArrayList<>();
                for (DailySummaryResponse.ParticipantSurveyResponsesDetailsBean.DailyCompletionTimesBean dailyCompletionTime : details.getDailyCompletionTimes()) {
                    timestamps.add(dailyCompletionTime.getDailyCompletionTime() + "*" +
                                   dailyCompletionTime.getResponseId());
                    responseIds.add(dailyCompletionTime.getResponseId());
                }
                CompletionSummary completionSummary = new CompletionSummary(timestamps, responseIds);
                summaryMap.summaries.put(details.getSurveyId(), completionSummary);
            }
        }
        PreferenceStore.put(PreferenceKeys.DAILY_SUMMARIES, summaryMap);
    }

    /**
     * Runs for the start-date branch of refreshTasks and renders only when a sync start index is
     * stored; otherwise the list is left unchanged. Unfinished tasks are always kept, and finished
     * ones only when their completion falls on the same plain date as selectedDate.
     */
    private void onScheduledTasksLoaded(List<TaskSchedule> scheduleList) throws Exception {
        if (PreferenceStore.get(PreferenceKeys.SYNC_START_INDEX) != null) {

            List<TaskSchedule> scheduledTaskList = new ArrayList<>();
            Map<String, ActivityOpenHelperModel> activityHelpers = MainApp.studyManager
                                                                                         .getActivityHelpers();
            for (TaskSchedule scheduleItem : scheduleList) {
                // Each task's completed and allowMultiple flags are kept under its id in the
                // shared helper map, and the map is stored back on each pass.
                activityHelpers.put(scheduleItem.taskId, new ActivityOpenHelperModel(scheduleItem.completed, scheduleItem.allowMultiple));
                if (scheduleItem.completed) {
                    String truncatedCompletedTime = DateUtils.getPlainDateFromDateTime(scheduleItem.completedDateTime);
                    String truncatedSelectedTime = DateUtils.getPlainDateFromDateTime(selectedDate.getTime());
                    if (truncatedCompletedTime.equals(truncatedSelectedTime)) {
                        scheduledTaskList.add(scheduleItem);
                    }
                } else {
                    scheduledTaskList.add(scheduleItem);
                }
                MainApp.studyManager
                              .setActivityHelpers(activityHelpers);
            }

            showTaskList(scheduledTaskList);
        }
    }

    private void onFilteredTasksLoaded(List<TaskSchedule> scheduleList) throws Exception {
        // Future dates: the schedule manager keeps only the tasks scheduled on selectedDate.
        showTaskList(scheduleManager.filterScheduledTasksByDate(scheduleList, selectedDate));
    }

    /**
     * Records open helpers for every task, translates titles when translation is on, then drops
     * disabled tasks before rendering. Helpers are recorded before filtering, so disabled tasks
     * still get entries.
     */
    private void onTodayTasksLoaded(List<TaskSchedule> scheduleList) throws Exception {
        Map<String, ActivityOpenHelperModel> helpers = MainApp.studyManager
                                                                              .getActivityHelpers();
        for (TaskSchedule scheduleItem : scheduleList) {
            helpers.put(scheduleItem.taskId, new ActivityOpenHelperModel(scheduleItem.completed, scheduleItem.allowMultiple));
            if (LanguageConfirmationActivity.isTranslationEnabled()) {
                // The untranslated title is kept in displayTaskTitle before taskTitle is
                // overwritten, and the lookup falls back to the original title.
                scheduleItem.displayTaskTitle = scheduleItem.taskTitle;
                if (scheduleItem.taskType.equals(TaskType.ACTIVITY.toString())) {
                    scheduleItem.taskTitle = Applanga.getString(MainApp.dataProvider.getStudyId() +
                                                               "_" + scheduleItem.taskId + "_title", scheduleItem.taskTitle);
                } else {
                    scheduleItem.taskTitle = Applanga.getString(scheduleItem.taskId +
                                                               "_taskTitle", scheduleItem.taskTitle);
                }
            }
            MainApp.studyManager
                          .setActivityHelpers(helpers);
        }
        scheduleList = filterDisabledTasks(scheduleList);
        showTaskList(scheduleList);
    }

    private static void onScheduleLoadError(Throwable error) throws Exception {
        AppLogger.error(LogTags.TASK, "Exception %s ", error.getMessage());
    }

    /**
     * Runs the pending data sync and cancels all alerts before storing, so the alerts rescheduled
     * by saveAllData replace the old ones. A pending wipe clears the database before the save. Any
     * exception here hides the spinners and stops, and the callback is not called.
     */
    private void onNotificationsLoaded(Context context, Callback<Boolean> callback,
                                       TaskScheduleAndNotifications taskScheduleAndNotifications) throws Exception {
        try {
            DataSyncReceiver.sync();

            com.thread.TURBO.receiver.AlertReceiver.cancelAll(context);

            if (MainApp.isWipePending) {
                wipeAndSave(context, taskScheduleAndNotifications, callback);
            } else {
                saveNotifications(context, taskScheduleAndNotifications, callback);
            }

            AppLogger.debug(LogTags.TASK, taskScheduleAndNotifications.toString());
        } catch (Exception e) {
            view.hideLoading();
            Util.hideScheduleProgressDialog();

            e.printStackTrace();
        }
    }

    /**
     * On success, schedules load only for the first result since setLoadingCallback cleared
     * dataSynced, and later results are logged only. The stored sync index wins over startIndex
     * once the study has started. On failure the spinners close and the message is shown as the
     * title.
     */
    private void onSyncResult(Context context, int retentionDays, Callback<Boolean> callback, int startIndex, boolean status, String message) {
        AppLogger.debug(LogTags.SYNC, "Pending Data Sync is in progress");
        if (status) {
            AppLogger.debug(LogTags.SYNC, "Data Sync is successful");
            AppLogger.debug(LogTags.SYNC, "isDataSyncAndGetTaskSchedule " + dataSynced);
            if (!dataSynced) {
                dataSynced = true;
                if (PreferenceStore.get(PreferenceKeys.STUDY_STARTED)) {
                    if (PreferenceStore.get(PreferenceKeys.SYNC_START_INDEX) != null) {
                        loadNotifications(context, PreferenceStore.get(PreferenceKeys.SYNC_START_INDEX), retentionDays, callback);
                    } else {
                        loadNotifications(context, startIndex, retentionDays, callback);
                    }
                } else {
                    loadNotifications(context, startIndex, retentionDays, callback);
                }
            }
        } else {
            view.hideLoading();
            view.showTitle(message);
            Util.hideScheduleProgressDialog();
            AppLogger.log(LogTags.SYNC, "Sync Error :  %s ", message);
        }
    }

    /**
     * Wraps saveTaskResult in a Boolean so it can run inside Single.fromCallable; any exception
     * goes to the error handler in storeTaskResultAndSchedule.
     */
    private Boolean storeTaskResult(TaskResult taskResult, TaskSchedule scheduleItem) throws Exception {
        saveTaskResult(taskResult, scheduleItem);
        return true;
    }

    private Task loadTask(TaskSchedule scheduleItem) throws Exception {
        return TaskProvider.loadTask(context, scheduleItem);
    }

    /**
     * Clears every table, then clears the pending flag so the next load saves without wiping
     * again.
     */
    private static Boolean wipeDatabase() throws Exception {
        MainApp.getDatabase(MainApp.appContext).clearAllTables();
        MainApp.isWipePending = false;
        return true;
    }

    /**
     * Runs on the io thread. Adherence, notifications and schedules are stored before alerts and
     * alarms are rescheduled, so scheduling reads the new data. The flag is written with commit,
     * which writes to storage before returning.
     */
    private static Boolean saveAllData(Context context, TaskScheduleAndNotifications taskScheduleAndNotifications) throws Exception {
        MainApp.dataProvider.saveTaskAdherence(context, taskScheduleAndNotifications.participantTaskAdherence);
        MainApp.dataProvider.storeNotificationData(context, taskScheduleAndNotifications.participantCustomNotifications,
                taskScheduleAndNotifications.participantTaskNotifications);
        MainApp.dataProvider.storeTaskScheduleData(context, taskScheduleAndNotifications.participantTaskSchedules);
        MainApp.dataProvider.getAdherence(context);

        MainApp.dataProvider.getNotificationScheduler().rescheduleAlerts();
        MainApp.dataProvider.scheduleAlarms(context);
        PreferenceStore.getSharedPreferences(true).edit().putBoolean("restoreCompileStudyVersion", false).commit();
        return true;
    }

    /**
     * The save runs only when the wipe returned true; otherwise the callback is not called.
     */
    private void onWipeDone(Context context, TaskScheduleAndNotifications taskScheduleAndNotifications, Callback<Boolean> callback, Boolean result) throws Exception {
        if (result) {
            saveNotifications(context, taskScheduleAndNotifications, callback);
        }
    }

    private static void onWipeError(Throwable error) throws Exception {
        AppLogger.exception(LogTags.STORE, error, "Wipe database exception");
    }

    /**
     * Reports success before re-rendering. The callback is called with no null check, so callers
     * of the save path pass one.
     */
    private void onStoreSuccess(Callback<Boolean> callback, Boolean result) throws Exception {
        if (result) {
            callback.onResult(true);
            refreshTasks();
            view.hideLoading();
            Util.hideScheduleProgressDialog();
        }
    }

    private static void onStoreError(Throwable error) throws Exception {
        AppLogger.exception(LogTags.STORE, error, "Store database exception");
    }

    /**
     * A null task shows a load error. Otherwise the scheduling mode is set before the task screen
     * opens, and writingData decides whether results are written.
     */
    private void onTaskLoaded(TaskSchedule scheduleItem, boolean writingData, Task task) throws Exception {
        view.hideLoading();
        if (task == null) {
            view.showMessage(R.string.local_error_load_task);
        } else {
            // Set the open activity type
            MainApp.dataProvider.setSchedulingMode(scheduleItem.activitySchedulingMode);

            view.showTaskSchedule(scheduleItem, task, writingData);
        }
    }

    private void onTaskLoadError(Throwable throwable) throws Exception {
        view.hideLoading();
        AppLogger.log(LogTags.TASK, "Load task: %s", throwable.getMessage());
    }

    /**
     * Opens the task whose id matches the pending token if it is unfinished or allows repeats,
     * then clears the token. Once the token is null no later id matches, so at most one task opens
     * per render.
     */
    private void autoOpenTasks(List<TaskSchedule> scheduleList) {
        for (TaskSchedule schedule : scheduleList) {
            if (schedule.taskId.equals(MainApp.studyManager.getPendingToken())) {
                if (!schedule.completed || schedule.allowMultiple) {
                    loadTaskSchedule(schedule);
                    MainApp.studyManager.setPendingToken(null);
                }
            }
        }
    }

    // Loads the schedule once the pending data sync reports its result
    private void syncAndLoadSchedule(Context context, int startDay, int days, Callback<Boolean> callback) {
        // startDay and days map to onSyncResult's startIndex and retentionDays; nothing loads
        // until the view reports a result.
        view.setListener((status, message) -> onSyncResult(context, days, callback, startDay, status, message));
    }
}
