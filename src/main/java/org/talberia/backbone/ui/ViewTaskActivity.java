/*
 * Runs a task one screen at a time behind the PIN lock of PinCodeActivity. onCreate takes the
 * TaskResult and current Step from saved instance state, else from the static saved-progress
 * lists, else starts afresh; onDataReady, which follows unlocking, shows that step or the task's
 * first. Each layout reports through onSaveStep, which stores the answer and asks the Task for the
 * neighbouring step, returning RESULT_OK past the last step and cancelling before the first.
 * Subscribers added by registerEvent get string events on the EventBus and are dropped in
 * onDestroy.
 */
package org.talberia.backbone.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import org.talberia.backbone.R;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs the Task of its intent one Step at a time, each shown by a new instance of the step's
 * StepLayout, and returns the TaskResult in EXTRA_TASK_RESULT.
 */
public class ViewTaskActivity extends PinCodeActivity implements StepCallbacks {
    /**
     * Holds the Task in the launch intent; in a cancel result it holds the list of tasks with
     * saved progress instead.
     */
    public static final String EXTRA_TASK = "ViewTaskActivity.ExtraTask";
    /**
     * A TaskResult in the OK result and the saved state, a list of them in a cancel result.
     */
    public static final String EXTRA_TASK_RESULT = "ViewTaskActivity.ExtraTaskResult";
    public static final String EXTRA_TASK_RESULT_PATH = "ViewTaskActivity.ExtraTaskResultPath";
    /**
     * The current Step in the saved state; the list of current steps in a cancel result.
     */
    public static final String EXTRA_STEP = "ViewTaskActivity.ExtraStep";
    /**
     * Request codes that onRequestPermissionsResult answers; other codes are left to the
     * superclass.
     */
    private static final int REQUEST_CAMERA = 1501;
    private static final int REQUEST_AUDIO = 1502;

    /** Events of the skin measuring device, posted on the EventBus. */
    public enum GpSkinCallbacks {
        INVALID_MEASUREMENT, FAILED, START, DISCONNECTED, READY, DONE, CONNECTED
    }

    /** The skin measuring device as the steps drive it; the device host sets it. */
    public interface DeviceManager {
        void startMeasure();

        void finishMeasure();
    }

    /** A cancelled task keeps its progress for the next launch of the same task. */
    public static boolean allowSaveProgress;
    public static boolean skintrackerhelp;
    /** Saved progress: tasks, their results and current steps, at the same index. */
    public static ArrayList taskResult1;
    public static ArrayList currentStep1;
    public static ArrayList task1;

    public boolean isSkip;
    /**
     * True from onDataAuth until onDataReady, while the data waits to be unlocked.
     */
    public boolean isPinRequested;
    public boolean isDiscarded;
    public boolean isFromBack;
    public boolean isDeviceConnected;
    public boolean isInitialize;
    public DeviceManager deviceManager;

    private Task task;
    private TaskResult taskResult;
    private Step currentStep;
    private StepLayout currentLayout;
    private final List<Object> subscribers = new ArrayList<>();

    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, ViewTaskActivity.class);
        intent.putExtra(EXTRA_TASK, task);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rsb_activity_view_task);
        // The task is read from the intent on every create, including after recreation; only the
        // result and position come from saved state.
        task = (Task) getIntent().getSerializableExtra(EXTRA_TASK);
        // Saved instance state wins over the static progress, which is consulted only on a fresh
        // start; with neither, the run starts with an empty result named after the task.
        if (savedInstanceState != null) {
            taskResult = (TaskResult) savedInstanceState.getSerializable(EXTRA_TASK_RESULT);
            currentStep = (Step) savedInstanceState.getSerializable(EXTRA_STEP);
        } else if (!restoreSavedProgress()) {
            taskResult = new TaskResult(task.getIdentifier());
        }
    }

    /** Takes the saved progress of this task, if any, out of the statics. */
    private boolean restoreSavedProgress() {
        if (!allowSaveProgress || task1 == null || taskResult1 == null || currentStep1 == null) {
            return false;
        }
        for (int i = 0; i < task1.size(); i++) {
            if (task.getIdentifier().equals(((Task) task1.get(i)).getIdentifier())) {
                // Removing the same index from all three lists keeps them aligned and makes the
                // saved progress single-use.
                taskResult = (TaskResult) taskResult1.remove(i);
                currentStep = (Step) currentStep1.remove(i);
                task1.remove(i);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The layout itself is not saved: currentLayout starts null after recreation, so
        // onDataReady rebuilds the saved step from its stored result.
        outState.putSerializable(EXTRA_TASK_RESULT, taskResult);
        outState.putSerializable(EXTRA_STEP, currentStep);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rsb_task_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.rsb_clear_menu_item) {
            discardResultsAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDataAuth() {
        // Set before super, since super may unlock at once and call onDataReady, which clears it
        // again.
        isPinRequested = true;
        super.onDataAuth();
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        isPinRequested = false;
        // Only the first unlock builds a layout; later unlocks, after an auto-lock or a resume,
        // keep the shown step and its entries, though "onDataReady" is posted each time. A task
        // with no steps finishes at once with an empty result.
        if (currentLayout == null) {
            Step first = currentStep != null ? currentStep : task.getStepAfterStep(null, taskResult);
            if (first == null) {
                finishWithResult();
                return;
            }
            showStep(first);
        }
        EventBus.getDefault().post("onDataReady");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Posted after super.onPause, which has already started the auto-lock clock in
        // StorageAccess.
        EventBus.getDefault().post("onPause");
    }

    @Override
    protected void onDestroy() {
        unRegisterAllEvents();
        super.onDestroy();
    }

    public Task getTask() {
        return task;
    }

    public TaskResult getTaskResult() {
        return taskResult;
    }

    /** Replaces the shown step by a new layout for step, given the result stored for it. */
    protected void showStep(Step step) {
        StepLayout layout;
        try {
            // Each step's layout class needs a public constructor taking a Context; without one
            // the run ends with IllegalStateException.
            layout = (StepLayout) step.getStepLayoutClass().getConstructor(Context.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No layout for step " + step.getIdentifier(), e);
        }
        currentStep = step;
        currentLayout = layout;
        layout.setCallbacks(this);
        // The stored result of this step, or null, lets a revisited step show its earlier answer.
        layout.initialize(step, taskResult.getStepResult(step.getIdentifier()));
        ViewGroup container = findViewById(R.id.rsb_content_container);
        container.removeAllViews();
        container.addView(layout.getLayout(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ActionBar actionBar = getSupportActionBar();
        // A step title resource of 0 means none: the task title is used, and with neither the
        // title stays as it was.
        if (step.getStepTitle() != 0) {
            setTitle(step.getStepTitle());
        } else if (task.getTitle() != null) {
            setTitle(task.getTitle());
        }
        Task.TaskProgress progress = task.getProgressOfCurrentStep(step, taskResult);
        // The subtitle shows only for multi-step tasks and a step found in the task: step 2 of 4
        // gives rsb_progress with 2 and 4, while a single-step task or progress 0 clears it.
        if (actionBar != null && progress != null && progress.getTotal() > 1 && progress.getCurrent() > 0) {
            actionBar.setSubtitle(getString(R.string.rsb_progress, progress.getCurrent(), progress.getTotal()));
        } else if (actionBar != null) {
            actionBar.setSubtitle(null);
        }
    }

    @Override
    public void onSaveStep(int action, Step step, StepResult result) {
        // Calls arriving once the activity is finishing are ignored, so a result already set
        // cannot change.
        if (isFinishing()) {
            return;
        }
        // A null result keeps what was stored before; the back key passes null.
        if (result != null) {
            taskResult.setStepResultForStepIdentifier(step.getIdentifier(), result);
        }
        // Any other action only stores the result and stays on the step.
        if (action == ACTION_NEXT) {
            Step next = task.getStepAfterStep(step, taskResult);
            if (next == null) {
                finishWithResult();
            } else {
                showStep(next);
            }
        } else if (action == ACTION_PREV) {
            Step previous = task.getStepBeforeStep(step, taskResult);
            if (previous == null) {
                // Going back from the first step leaves the task as cancelled.
                discardResultsAndFinish();
            } else {
                showStep(previous);
            }
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra(EXTRA_TASK_RESULT, taskResult);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Leaves the task without a result; with allowSaveProgress the progress goes back to the caller. */
    protected void discardResultsAndFinish() {
        isDiscarded = true;
        Intent data = null;
        // Progress is handed back only when a step was shown; otherwise the cancel result carries
        // no intent.
        if (allowSaveProgress && currentStep != null) {
            ArrayList<Object> tasks = new ArrayList<>();
            ArrayList<Object> results = new ArrayList<>();
            ArrayList<Object> steps = new ArrayList<>();
            // The static lists are copied, not changed, and this run is appended last; the
            // receiver of the result decides whether to store them.
            if (task1 != null && taskResult1 != null && currentStep1 != null) {
                tasks.addAll(task1);
                results.addAll(taskResult1);
                steps.addAll(currentStep1);
            }
            tasks.add(task);
            results.add(taskResult);
            steps.add(currentStep);
            data = new Intent();
            data.putExtra(EXTRA_TASK, tasks);
            data.putExtra(EXTRA_TASK_RESULT, results);
            data.putExtra(EXTRA_STEP, steps);
        }
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * Layouts either step back themselves (and may still return false) or leave it to this
     * method; a step back happens here only if the layout neither consumed the key nor moved.
     */
    @Override
    public void onBackPressed() {
        // With the PIN screen up or no step shown, PinCodeActivity's handling applies, which
        // leaves the screen while the PIN screen covers it.
        if (isPinCodeShown() || currentLayout == null) {
            super.onBackPressed();
            return;
        }
        StepLayout layout = currentLayout;
        // A layout that steps back itself calls onSaveStep, which replaces currentLayout; the
        // identity check then stops a second step back.
        if (!layout.isBackEventConsumed() && layout == currentLayout && !isFinishing()) {
            onSaveStep(ACTION_PREV, currentStep, null);
        }
    }

    public void registerEvent(Object subscriber) {
        // EventBus refuses to register a subscriber twice, so an already registered one is
        // skipped.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
            subscribers.add(subscriber);
        }
    }

    public void unRegisterEvent(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
        subscribers.remove(subscriber);
    }

    public void unRegisterAllEvents() {
        // Iterates a copy, as unRegisterEvent removes from subscribers.
        for (Object subscriber : new ArrayList<>(subscribers)) {
            unRegisterEvent(subscriber);
        }
    }

    /** Whether the camera may be used; with request, asks for it ("granted"/"notgranted" follow). */
    public boolean checkPermission(boolean request) {
        return checkPermission(Manifest.permission.CAMERA, REQUEST_CAMERA, request);
    }

    /** Whether the microphone may be used; with request, asks for it ("granted"/"notgranted" follow). */
    public boolean checkPermissionAudio(boolean request) {
        return checkPermission(Manifest.permission.RECORD_AUDIO, REQUEST_AUDIO, request);
    }

    private boolean checkPermission(String permission, int requestCode, boolean request) {
        // Returns the state now; when a request is made, the answer arrives later through
        // onRequestPermissionsResult.
        boolean granted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        if (!granted && request) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_AUDIO) {
            // An empty grantResults, as for an interrupted request, counts as not granted; only
            // the first entry is read, as one permission is asked at a time.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            EventBus.getDefault().post(granted ? "granted" : "notgranted");
        }
    }

    /** Sets up the skin measuring device; the device host overrides it. */
    public void initGpSkin() {
    }

    /** Looks for the skin measuring device; the device host overrides it. */
    public void scanDevice() {
    }

    public void setLocale(Locale locale, Context context) {
        // Changes the default locale of the whole process, then the resources of context, starting
        // from its current configuration so other settings stay.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
}
