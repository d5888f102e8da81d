/*
 * Carries the participant's schedule data as four lists of nested records: task schedules,
 * per-task adherence, task notifications and custom notifications. All fields are public and there
 * is no logic, so each list starts null until filled and readers must check it. Schedule and
 * task-notification records share the taskId, taskType and taskInstanceId fields and carry day
 * numbers.
 */
package com.thread.TURBO.model;

import java.util.ArrayList;

/**
 * The participant's task schedules, adherence and notifications for a range of study days.
 */
public class TaskScheduleAndNotifications {

    public ArrayList<ParticipantTaskSchedules> participantTaskSchedules;
    public ArrayList<ParticipantTaskAdherence> participantTaskAdherence;
    public ArrayList<ParticipantTaskNotifications> participantTaskNotifications;
    public ArrayList<ParticipantCustomNotifications> participantCustomNotifications;

    public static class ParticipantTaskSchedules {
        public String studyVersionId;
        public String taskInstanceId;
        public String taskId;
        public String taskType;
        public String taskTitle;
        public String taskClassName;
        public String taskFileName;
        public String scheduleId;
        public boolean allowMultiple;
        public int sequence;
        public int startDay;
        public int endDay;
        public int scheduleDay;
        public int scheduleCount;
        public boolean activityIsOptional;
        public boolean completed;
        public int dailyCompletionCount;
        public String visitId;
    }

    /**
     * completedCount is an integer sent as text.
     */
    public static class ParticipantTaskAdherence {
        public String taskId;
        public String taskName;
        public String taskType;
        public String studyId;
        /**
         * Parse before use: Integer.parseInt("3") gives 3, and text that is not a number throws
         * NumberFormatException.
         */
        public String completedCount;
    }

    /**
     * delay is an ISO-8601 period counted from local midnight of scheduleDay, e.g. "P0DT9H".
     */
    public static class ParticipantTaskNotifications {
        public String id;
        public String taskId;
        public String taskType;
        public String taskInstanceId;
        public String message;
        /**
         * Worked example: scheduleDay 2 with "P0DT9H" falls at 09:00 local time on day 2.
         */
        public String delay;
        public String delayType;
        public String eventTime;
        public int scheduleDay;
        public String scheduleType;
        public String notificationMlKey;
        public String callRemindersMlKey;
    }

    /**
     * Notifications with no task fields, only their own id and notificationId.
     */
    public static class ParticipantCustomNotifications {
        public String id;
        public String notificationId;
        public String message;
        public String delay;
        public int scheduleDay;
        public String scheduleType;
        public String notificationMlKey;
    }
}
