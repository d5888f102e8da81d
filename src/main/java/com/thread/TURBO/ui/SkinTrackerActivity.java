/*
 * Runs the skin tracker task and, once created, publishes the task's identifier to
 * ImageUploadService so the task's photos are tied to it.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.thread.TURBO.bridge.ImageUploadService;

import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

/** Runs the psoriasis skin tracker; its photos are uploaded for this activity. */
public class SkinTrackerActivity extends ViewTaskActivity {

    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, SkinTrackerActivity.class);
        intent.putExtra(EXTRA_TASK, task);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. The field is static and TargetLesionActivity writes it too,
        // so it holds the identifier of whichever of these screens was created last.
        ImageUploadService.activityId = getTask().getIdentifier();
    }
}
