/*
 * Runs the Validic task as a ValidicHost. The Connect action jumps straight to the task's devices
 * step.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;

import com.thread.TURBO.task.ValidicTask;

import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

import host.ValidicHost;

/** Runs the Validic task; Connect on the instruction screen opens the app list. */
public class ValidicTaskActivity extends ViewTaskActivity implements ValidicHost {

    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, ValidicTaskActivity.class);
        intent.putExtra(EXTRA_TASK, task);
        return intent;
    }

    @Override
    public void connectValidic() {
        // Jumps directly to the step with the ValidicTask.DEVICES identifier in the running task,
        // skipping any steps in between.
        showStep(getTask().getStepWithIdentifier(ValidicTask.DEVICES));
    }
}
