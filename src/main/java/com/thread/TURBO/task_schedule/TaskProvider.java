package com.thread.TURBO.task_schedule;

import android.content.Context;

import org.talberia.backbone.task.OrderedTask;
import org.talberia.backbone.task.Task;

/**
 * Builds the task a schedule row opens, by class: surveys and ePROs open the survey task, visits
 * the telehealth task, activities the task named by their class name. A task class takes
 * (Context, TaskSchedule) or (Context, String taskId).
 */
public class TaskProvider {

    public static Task loadTask(Context context, TaskSchedule schedule) throws Exception {
        Class<?> type = Class.forName(taskClassFor(schedule));
        try {
            return (Task) type.getConstructor(Context.class, TaskSchedule.class).newInstance(context, schedule);
        } catch (NoSuchMethodException e) {
            return (Task) type.getConstructor(Context.class, String.class).newInstance(context, schedule.taskId);
        }
    }

    /** A task that is not a schedule row, named by its TaskProvider.TASK_ID_* key (the documents list, ...). */
    public static Task getTask(String taskId) {
        return new OrderedTask(taskId);
    }

    private static String taskClassFor(TaskSchedule schedule) throws ClassNotFoundException {
        switch (schedule.taskType) {
            case "survey":
            case "epro":
                return "com.thread.TURBO.task.SurveyTask";
            case "telehealth":
                return "com.thread.TURBO.task.TeleHealthTask";
            case "activity":
                if ("Psoriasis Report".equals(schedule.taskClassName)) {
                    return "com.thread.TURBO.task.PsoriasisSkinTrackerTask";
                }
        }
        throw new ClassNotFoundException("No task for " + schedule.taskType + " " + schedule.taskClassName);
    }
}
