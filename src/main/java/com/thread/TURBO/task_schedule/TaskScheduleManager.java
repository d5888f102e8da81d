package com.thread.TURBO.task_schedule;

import android.content.Context;

import com.thread.TURBO.dailysummary.CompletionSummary;
import com.thread.TURBO.data.db.AppDatabase;
import com.thread.TURBO.model.TaskScheduleAndNotifications.ParticipantTaskSchedules;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;
import summary.CompletionSummaryMap;
import io.reactivex.Single;

/**
 * Reads and marks the stored task schedules by study day. The study day of a date counts whole
 * days from the stored study start ("start_date"); the start day is day 0, as is every date while
 * no start is stored.
 */
public class TaskScheduleManager {

    /** The app's today: the time-travel date once setStudyDay has taken it, else the device date. */
    private static Date today;

    public Single<List<TaskSchedule>> getScheduledTasksByDate(Context context, Date date) {
        return store(context).getScheduledTasksByDay(studyDay(date));
    }

    public Single<List<TaskSchedule>> getTodayScheduledTasksByDay(Context context) {
        return getScheduledTasksByDate(context, today());
    }

    public List<TaskSchedule> filterScheduledTasksByDate(List<TaskSchedule> schedules, Date date) {
        List<TaskSchedule> filtered = new ArrayList<>();
        int day = studyDay(date);
        for (TaskSchedule schedule : schedules) {
            if (schedule.scheduleDay == day || schedule.startDay <= day && day <= schedule.endDay) {
                filtered.add(schedule);
            }
        }
        return filtered;
    }

    public void updateCompletedTask(Context context, String taskInstanceUUID) {
        store(context).updateCompletedTask(taskInstanceUUID, System.currentTimeMillis());
    }

    /** A task has history on the past day shown when that day's summaries hold a response of it. */
    public boolean isHistoryAvailable(Context context, String taskId) {
        CompletionSummary summary = PreferenceStore.getOrDefault(PreferenceKeys.DAILY_SUMMARIES, new CompletionSummaryMap()).summaries.get(taskId);
        return summary != null && !summary.responseIds.isEmpty();
    }

    public void setStudyDay() {
        today = PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_DATE);
    }

    public void storeTaskAndScheduleData(Context context, ArrayList<ParticipantTaskSchedules> schedules) {
        store(context).saveTaskSchedules(ScheduleHelper.getTaskSchedules(context, schedules, null));
    }

    public Single<List<String>> getTaskInstanceUUIDsForStudyDay(Context context) {
        return getTodayScheduledTasksByDay(context).map(schedules -> {
            List<String> ids = new ArrayList<>();
            for (TaskSchedule schedule : schedules) {
                ids.add(schedule.taskInstanceUUID);
            }
            return ids;
        });
    }

    public Single<TaskSchedule> getTeleHealthTaskScheduleForTheDay(Context context) {
        return store(context).getTaskScheduleByType("telehealth", studyDay(today()));
    }

    private static TaskScheduleDBHelper store(Context context) {
        return AppDatabase.getInstance(context).taskScheduleDBHelper();
    }

    private static Date today() {
        return today != null ? today : new Date();
    }

    private static int studyDay(Date date) {
        long start = PreferenceStore.getSharedPreferences(true).getLong("start_date", 0);
        return start == 0 ? 0 : Days.daysBetween(new LocalDate(start), new LocalDate(date)).getDays();
    }
}
