/*
 * Checks that, once a PIN is stored, ViewTaskActivity opens on a PIN field instead of the task's
 * step. A wrong PIN empties the field and keeps the lock. The right PIN removes the field and
 * shows the only step. It reuses the step and shown helpers from ViewTaskActivityTest.
 */
package org.talberia.backbone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.talberia.backbone.R;
import org.talberia.backbone.StorageAccess;
import org.talberia.backbone.task.OrderedTask;

@RunWith(RobolectricTestRunner.class)
public class PinCodeGateTest {

    @Test
    public void staysLockedUntilTheRightPinIsEntered() {
        Context context = ApplicationProvider.getApplicationContext();
        // The PIN is stored before the activity is built, so the lock is in place when setup()
        // runs.
        StorageAccess.getInstance().createPinCode(context, "123456");
        Intent intent = ViewTaskActivity.newIntent(context, new OrderedTask("task", ViewTaskActivityTest.step("only")));
        ViewTaskActivity activity = Robolectric.buildActivity(ViewTaskActivity.class, intent).setup().get();

        EditText pin = activity.findViewById(R.id.pincode);
        assertNotNull(pin);
        // While locked, the content container holds no step layout, so shown returns null.
        assertNull(ViewTaskActivityTest.shown(activity));

        // Setting the text alone must trigger the check, with no button press.
        pin.setText("654321");
        assertNull(ViewTaskActivityTest.shown(activity));
        // A rejected PIN clears the field so the next attempt starts empty.
        assertEquals("", pin.getText().toString());
        assertNotNull(activity.findViewById(R.id.pincode));

        pin.setText("123456");
        // Accepting the PIN takes the field out of the view hierarchy.
        assertNull(activity.findViewById(R.id.pincode));
        assertEquals("only", ViewTaskActivityTest.shown(activity).step.getIdentifier());
    }
}
