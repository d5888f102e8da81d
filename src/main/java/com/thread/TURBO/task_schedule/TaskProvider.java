package com.thread.TURBO.task_schedule;

import android.content.Context;

import com.thread.TURBO.MainApp;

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

    /**
     * The tasks that are not scheduled, by id: "TaskProvider.TASK_ID_DOCUMENTS",
     * "TaskProvider.TASK_ID_VALIDIC" (its class takes the task id) and
     * "TaskProvider.TASK_ID_CREATE_USER_NAME" (its class takes a Context).
     */
    public static Task get(String taskId) {
        try {
            if ("TaskProvider.TASK_ID_DOCUMENTS".equals(taskId)) {
                // The documents screen lists the participant's documents; its task has no steps.
                return new OrderedTask(taskId);
            }
            if ("TaskProvider.TASK_ID_VALIDIC".equals(taskId)) {
                return (Task) Class.forName("com.thread.TURBO.task.ValidicTask").getConstructor(String.class).newInstance(taskId);
            }
            if ("TaskProvider.TASK_ID_CREATE_USER_NAME".equals(taskId)) {
                return (Task) Class.forName("com.thread.TURBO.login.CreateUserNameTask").getConstructor(Context.class).newInstance(MainApp.appContext);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Task " + taskId + " could not be built", e);
        }
        throw new IllegalArgumentException("No task " + taskId);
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
                if ("Target Lesion".equals(schedule.taskClassName)) {
                    return "com.thread.TURBO.task.TargetLesionTask";
                }
                if ("Skin Health Activity".equals(schedule.taskClassName)) {
                    return "com.thread.TURBO.task.GpskinTask";
                }
                if ("MirSpirometer".equals(schedule.taskClassName) || "MirSpirometerFVC".equals(schedule.taskClassName)
                        || "MirSpirometerFEV1".equals(schedule.taskClassName)) {
                    return "com.thread.TURBO.task.SpirometerTask";
                }
        }
        throw new ClassNotFoundException("No task for " + schedule.taskType + " " + schedule.taskClassName);
    }
}
