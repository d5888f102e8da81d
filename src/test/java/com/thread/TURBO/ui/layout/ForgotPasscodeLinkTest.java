package com.thread.TURBO.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.thread.TURBO.R;
import com.thread.TURBO.ui.PasscodeTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.talberia.backbone.StorageAccess;
import org.talberia.backbone.task.OrderedTask;

/** The passcode screen's "forgot passcode" link opens the password reset (PasscodeAttemptFinish). */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasscodeLinkTest {

    @Test
    public void theForgotLinkOpensThePasswordReset() {
        Context context = ApplicationProvider.getApplicationContext();
        StorageAccess.getInstance().createPinCode(context, "135790");
        PassCodeCreationStep step = new PassCodeCreationStep("passcode", R.string.rsb_passcode_change_title);
        step.setStateOrdinal(SignUpPinCodeCreationStepLayout.State.CHANGE.ordinal());
        PasscodeTaskActivity activity = Robolectric.buildActivity(PasscodeTaskActivity.class,
                PasscodeTaskActivity.newIntent(context, new OrderedTask("task_settings_passcode", step))).setup().get();

        // the data is locked: the passcode screen covers the task and offers the forgot link
        activity.findViewById(org.talberia.backbone.R.id.rsb_forgot_passcode_button).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.thread.TURBO.login.PasscodeAttemptFinish", next.getComponent().getClassName());
    }
}
