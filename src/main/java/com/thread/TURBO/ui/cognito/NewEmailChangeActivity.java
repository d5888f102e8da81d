package com.thread.TURBO.ui.cognito;

import android.content.Context;
import android.content.Intent;

import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

/**
 * Runs the e-mail change task for a Cognito user; the profile screen adds the current address as
 * the "change_email" extra.
 */
public class NewEmailChangeActivity extends ViewTaskActivity {

    public static Intent newIntent(Context context, Task task) {
        return new Intent(context, NewEmailChangeActivity.class).putExtra(EXTRA_TASK, task);
    }
}
