package com.thread.TURBO.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;

import com.thread.TURBO.R;
import com.thread.TURBO.ui.PasscodeTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.talberia.backbone.StorageAccess;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.task.OrderedTask;

/**
 * The passcode created after sign-in (as SplashActivity starts it): typed twice it is stored and
 * asked for at the next start; two different entries start over.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeCreationTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    private Activity start(SignUpPinCodeCreationStepLayout.State state) {
        PassCodeCreationStep step = new PassCodeCreationStep("PassCodeCreation", R.string.rsb_passcode);
        step.setStateOrdinal(state.ordinal());
        return Robolectric.buildActivity(PasscodeTaskActivity.class,
                PasscodeTaskActivity.newIntent(context, new OrderedTask("task_passcode", step))).setup().get();
    }

    private static void type(Activity activity, String pin) {
        ((EditText) activity.findViewById(R.id.pincode)).setText(pin);
    }

    @Test
    public void aPasscodeTypedTwiceIsStoredAndAskedForAtTheNextStart() {
        Activity activity = start(SignUpPinCodeCreationStepLayout.State.CREATE);
        type(activity, "135790");
        type(activity, "135790");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TaskResult result = (TaskResult) shadowOf(activity).getResultIntent().getSerializableExtra("ViewTaskActivity.ExtraTaskResult");
        assertEquals("135790", result.getStepResult("PassCodeCreation").getResult());
        assertTrue(StorageAccess.getInstance().hasPinCode(context));

        // the next start of the app: the data is locked until the passcode is given
        long autoLock = StorageAccess.getInstance().getPinCodeConfig().getPinAutoLockTime();
        try {
            StorageAccess.getInstance().getPinCodeConfig().setPinAutoLockTime(0);
            StorageAccess.getInstance().onScreenPaused();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            assertTrue(StorageAccess.getInstance().isAuthenticationNeeded(context));
            assertFalse(StorageAccess.getInstance().authenticate(context, "000000"));
            assertTrue(StorageAccess.getInstance().authenticate(context, "135790"));
        } finally {
            StorageAccess.getInstance().getPinCodeConfig().setPinAutoLockTime(autoLock);
        }
    }

    @Test
    public void twoDifferentEntriesStartOverWithoutStoringAPasscode() {
        Activity activity = start(SignUpPinCodeCreationStepLayout.State.CREATE);
        type(activity, "135790");
        type(activity, "246801");

        assertFalse(activity.isFinishing());
        assertFalse(StorageAccess.getInstance().hasPinCode(context));
        assertEquals(context.getString(R.string.rsb_passcode_mismatch),
                ((TextView) activity.findViewById(R.id.text)).getText().toString());
        assertEquals(context.getString(R.string.rsb_passcode_create),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }
}
