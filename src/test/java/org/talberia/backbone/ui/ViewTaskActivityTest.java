/*
 * Drives ViewTaskActivity under Robolectric through a two-step OrderedTask. It answers the first
 * step, goes back, changes that answer and answers the second, then reads the TaskResult the
 * finished activity returns. Its step and shown helpers are package-visible so PinCodeGateTest can
 * build steps the same way and find the layout now on screen.
 */
package org.talberia.backbone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.talberia.backbone.R;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.OrderedTask;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ViewTaskActivityTest {

    /**
     * Giving each step AnswerStepLayout as its layout class is what lets shown cast the
     * container's child and call answer on it.
     */
    static Step step(String id) {
        Step step = new Step(id);
        step.setStepLayoutClass(AnswerStepLayout.class);
        return step;
    }

    /**
     * Returns null when the content container is empty, as it is behind the PIN lock, and
     * otherwise its first child as an AnswerStepLayout.
     */
    static AnswerStepLayout shown(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.rsb_content_container);
        return container.getChildCount() == 0 ? null : (AnswerStepLayout) container.getChildAt(0);
    }

    @Test
    public void runsTwoStepsForwardBackAndReturnsTheTaskResult() {
        OrderedTask task = new OrderedTask("survey", step("first"), step("second"));
        Intent intent = ViewTaskActivity.newIntent(ApplicationProvider.getApplicationContext(), task);
        ViewTaskActivity activity = Robolectric.buildActivity(ViewTaskActivity.class, intent).setup().get();

        assertEquals("first", shown(activity).step.getIdentifier());
        // Answering moves the activity on by itself, so the next shown call already sees the
        // second step.
        shown(activity).answer("yes");
        assertEquals("second", shown(activity).step.getIdentifier());

        // The layout steps back itself and returns false: one step back, not two.
        activity.onBackPressed();
        AnswerStepLayout first = shown(activity);
        assertEquals("first", first.step.getIdentifier());
        // Going back must bring the earlier answer "yes" back as the first layout's initial
        // result.
        assertEquals("yes", first.initialResult.getResult());
        assertTrue(!activity.isFinishing());

        first.answer("no");
        // Answering the last step completes the task, so the activity is finishing right after
        // this call.
        shown(activity).answer("42");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TaskResult result = (TaskResult) shadowOf(activity).getResultIntent()
                .getSerializableExtra("ViewTaskActivity.ExtraTaskResult");
        assertEquals("survey", result.getIdentifier());
        // The key set is copied into a list so its order is compared too, and results must be in
        // step order.
        assertEquals(new ArrayList<>(result.getResults().keySet()), java.util.Arrays.asList("first", "second"));
        // The changed answer "no" replaces the first answer "yes" rather than adding to it.
        assertEquals("no", result.getStepResult("first").getResult());
        assertEquals("42", result.getStepResult("second").getResult());
        // A step that is not in the task has no result and gives null.
        assertNull(result.getStepResult("third"));
    }
}
