package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;

import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

/**
 * Hosts the iHealth blood-pressure task ("iHealth Track BPM") opened from the activities tab. The
 * task's steps run as in any task screen; no iHealth device SDK is part of the app.
 */
public class iHealthActivity extends ViewTaskActivity {

    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, iHealthActivity.class);
        intent.putExtra(EXTRA_TASK, task);
        return intent;
    }
}
