package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;

import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

/** Hosts the passcode creation task that follows sign-in. */
public class PasscodeTaskActivity extends ViewTaskActivity {

    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, PasscodeTaskActivity.class);
        intent.putExtra(EXTRA_TASK, task);
        return intent;
    }
}
