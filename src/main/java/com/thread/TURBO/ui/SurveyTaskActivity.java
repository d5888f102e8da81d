/*
 * Builds the intents for this activity. Both carry the schedule's task instance UUID under
 * EXTRA_TASK_INSTANCE.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;

import com.thread.TURBO.bridge.body.SurveyBody;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.ui.layout.survey.SurveySummaryStep;

import org.talberia.backbone.task.OrderedTask;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

/**
 * Runs a survey (newTaskIntent), or shows a past survey read-only with its answers
 * (newResultIntent).
 */
public class SurveyTaskActivity extends ViewTaskActivity {
    public static final String EXTRA_TASK_INSTANCE = "SurveyTaskActivity.ExtraTaskInstance";

    public static Intent newTaskIntent(Context context, TaskSchedule schedule, Task task) {
        Intent intent = new Intent(context, SurveyTaskActivity.class);
        intent.putExtra(EXTRA_TASK, task);
        intent.putExtra(EXTRA_TASK_INSTANCE, schedule.taskInstanceUUID);
        return intent;
    }

    public static Intent newResultIntent(Context context, TaskSchedule schedule, SurveyBody body) {
        // The result view is a one-step OrderedTask whose only step shows the stored answers from
        // body. Its identifier prefixes the schedule's task id, so taskId "42" gives "result-42".
        // The schedule's title is used as its title.
        OrderedTask summary = new OrderedTask("result-" + schedule.taskId, new SurveySummaryStep("SurveySummary", body));
        summary.setTitle(schedule.taskTitle);
        Intent intent = new Intent(context, SurveyTaskActivity.class);
        intent.putExtra(EXTRA_TASK, summary);
        intent.putExtra(EXTRA_TASK_INSTANCE, schedule.taskInstanceUUID);
        return intent;
    }
}
