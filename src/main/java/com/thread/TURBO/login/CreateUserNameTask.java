/*
 * Defines a task with a single step that creates a username. The first request for a next step
 * returns that step, any later request returns null, and there is never a previous step. The step
 * is built once per task and reused, and each request refills it from static fields of
 * RequestUsernameStepLayout. When both a pending email and a pending username are set, they take
 * priority over the entered email.
 */
package com.thread.TURBO.login;

import android.content.Context;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.OrderedTask;

public class CreateUserNameTask extends OrderedTask {
    private CreateUserNameStep createUserNameStep;

    /**
     * The context is not used. The id string must match the one CreateUserNameTaskActivity passes
     * to TaskProvider.get.
     */
    public CreateUserNameTask(Context context) {
        super("TaskProvider.TASK_ID_CREATE_USER_NAME");
    }

    /**
     * The step is created only on the first call. Later calls reuse it and overwrite the entered
     * email.
     */
    Step buildStep(String email) {
        if (createUserNameStep == null) {
            createUserNameStep = new CreateUserNameStep("id_create_user_name");
            createUserNameStep.setStepTitle(R.string.label_create_username);
            createUserNameStep.setStepLayoutClass(CreateUserNameStepLayout.class);
        }
        createUserNameStep.setEnteredEmail(email);
        return createUserNameStep;
    }

    /**
     * This fills the pending fields instead of the entered email, so an email set by an earlier
     * buildStep call stays on the reused step.
     */
    Step buildStepWithValues(String entered_email, String entered_username) {
        if (createUserNameStep == null) {
            createUserNameStep = new CreateUserNameStep("id_create_user_name");
            createUserNameStep.setStepTitle(R.string.label_create_username);
            createUserNameStep.setStepLayoutClass(CreateUserNameStepLayout.class);
        }
        createUserNameStep.setPendingEmail(entered_email);
        createUserNameStep.setPendingUsername(entered_username);
        return createUserNameStep;
    }

    @Override
    public Step getStepAfterStep(Step previous_step, TaskResult result) {
        // A non-null previous step means the single step was already shown, so returning null ends
        // the task.
        if (previous_step != null) return null;
        // Both pending values must be non-null. For example, a pending email with a null username
        // falls back to buildStep with enteredEmail.
        if (RequestUsernameStepLayout.pendingEmail != null && RequestUsernameStepLayout.pendingUsername != null) {
            return buildStepWithValues(RequestUsernameStepLayout.pendingEmail, RequestUsernameStepLayout.pendingUsername);
        } else {
            return buildStep(RequestUsernameStepLayout.enteredEmail);

        }
    }

    @Override
    public Step getStepBeforeStep(Step previous_step, TaskResult result) {
        return null;
    }
}
