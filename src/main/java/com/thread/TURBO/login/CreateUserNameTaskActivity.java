/*
 * Hosts the create-username task on top of ViewTaskActivity. It records the id of each step it
 * shows and uses that id to adjust the action bar and the discard behaviour. On the
 * create-username step, the up arrow and the clear menu item are hidden. Discarding from any other
 * step restarts the task in a new activity. When no PIN is stored, PIN authentication is skipped,
 * and all resources resolve through the Applanga-wrapped context.
 */
package com.thread.TURBO.login;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.task_schedule.TaskProvider;

import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

public class CreateUserNameTaskActivity extends ViewTaskActivity {
    private String currentStepId;

    public static Intent newIntent(Context context, Task task) {
        Intent result = new Intent(context, CreateUserNameTaskActivity.class);
        result.putExtra("ViewTaskActivity.ExtraTask", task);
        return result;
    }

    private void hideClearMenuItem() {
        // findViewById returns null until the menu item exists, so the check avoids a
        // NullPointerException.
        if (findViewById(R.id.rsb_clear_menu_item) != null) {
            findViewById(R.id.rsb_clear_menu_item).setVisibility(View.GONE);
        }
    }

    private void showClearMenuItem() {
        if (findViewById(R.id.rsb_clear_menu_item) != null) {
            findViewById(R.id.rsb_clear_menu_item).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void discardResultsAndFinish() {
        // If no step has been shown yet, discarding does nothing and the activity stays open.
        if (currentStepId != null) {
            if (currentStepId.equals("id_create_user_name")) {
                super.discardResultsAndFinish();
            } else {
                // On any other step, a new activity starts the task from its first step and this
                // one finishes without the base discard.
                startActivity(newIntent(this, TaskProvider.get("TaskProvider.TASK_ID_CREATE_USER_NAME")));
                finish();
            }
        }
    }

    @Override
    public void onDataAuth() {
        // With no stored PIN, the auth screen is skipped and the data is treated as ready at once.
        if (MainApp.storageAccess.hasPinCode(this)) {
            super.onDataAuth();
        } else {
            onDataReady();
        }
    }

    @Override
    protected void showStep(Step step) {
        super.showStep(step);
        currentStepId = step.getIdentifier();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The clear item is shown first so that it stays visible on every step except
            // create-username. Both branches disable the up arrow, and only the else branch calls
            // show.
            showClearMenuItem();
            if ("id_create_user_name".equals(step.getIdentifier())) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                hideClearMenuItem();
            } else {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.show();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before it reaches super, so every resource lookup in this
        // activity goes through Applanga.
        super.attachBaseContext(Applanga.wrapContext(newBase));
    }
}
