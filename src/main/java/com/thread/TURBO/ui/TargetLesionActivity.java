/*
 * Runs the target lesion task and publishes its identifier to ImageUploadService once created, so
 * photos taken in it are tied to this task.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.thread.TURBO.bridge.ImageUploadService;

import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

/** Runs the target lesion; its photos are uploaded for this activity. */
public class TargetLesionActivity extends ViewTaskActivity {

    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, TargetLesionActivity.class);
        intent.putExtra(EXTRA_TASK, task);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. The static field is shared with SkinTrackerActivity, so the
        // screen created last decides its value.
        ImageUploadService.activityId = getTask().getIdentifier();
    }
}
