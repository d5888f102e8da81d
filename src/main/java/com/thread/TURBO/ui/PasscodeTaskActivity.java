package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;

import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

/** Runs the passcode task (creating the participant's PIN) and returns its TaskResult. */
public class PasscodeTaskActivity extends ViewTaskActivity {

    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, PasscodeTaskActivity.class);
        intent.putExtra(EXTRA_TASK, task);
        return intent;
    }
}
