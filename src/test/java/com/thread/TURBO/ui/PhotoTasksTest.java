package com.thread.TURBO.ui;

import static com.thread.TURBO.ui.StudyTaskRule.await;
import static com.thread.TURBO.ui.StudyTaskRule.click;
import static com.thread.TURBO.ui.StudyTaskRule.result;
import static com.thread.TURBO.ui.StudyTaskRule.schedule;
import static com.thread.TURBO.ui.StudyTaskRule.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.thread.TURBO.R;
import com.thread.TURBO.task_schedule.TaskProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.task.Task;

import java.io.File;

import devices.CameraStandIn;
import okhttp3.mockwebserver.RecordedRequest;
import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/** The photo tasks as the activities tab starts them, against the study server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTasksTest {
    @Rule
    public StudyTaskRule study = new StudyTaskRule();

    private Activity start(String taskId, String className, Class<? extends Activity> type) throws Exception {
        Task task = TaskProvider.loadTask(study.app, schedule(taskId, "activity", className));
        android.content.Intent intent = type == SkinTrackerActivity.class
                ? SkinTrackerActivity.newIntent(study.app, task) : TargetLesionActivity.newIntent(study.app, task);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void estimate(Activity activity, String percent) {
        ((EditText) shown(activity).findViewById(R.id.ethnicity_et)).setText(percent);
        click(activity, R.id.next_btn);
    }

    /** Photograph screen, then the side, then the photo step. */
    private void photographFront(Activity activity) {
        click(activity, R.id.next_btn);
        click(activity, R.id.radiobuttonfront);
        click(activity, R.id.next_btn);
    }

    private void takePhoto(Activity activity, String name) throws Exception {
        CameraStandIn.deliverPhoto(shown(activity), study.photo(name));
        StudyTaskRule.idle();
    }

    private int uploads() {
        int n = 0;
        for (RecordedRequest request : study.server.requests()) {
            if ("PUT".equals(request.getMethod()) && request.getPath().startsWith("/uploads/")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void skinTrackerOverTwoAreasWithARetakeHandsBackItsResult() throws Exception {
        Activity activity = start("T-PSO", "Psoriasis Report", SkinTrackerActivity.class);
        click(activity, R.id.next_btn);
        click(activity, R.id.checkbox_upper);
        click(activity, R.id.checkbox_lower);
        click(activity, R.id.next_btn);

        estimate(activity, "20");
        photographFront(activity);
        takePhoto(activity, "upper-1");
        click(activity, R.id.btn_take_another_photo); // retake from the preview
        takePhoto(activity, "upper-1b");
        click(activity, R.id.next_btn);
        await(activity, R.id.tv_upload_successful);
        click(activity, R.id.btnTakeAnotherPhoto); // a second photo of the same area
        takePhoto(activity, "upper-2");
        click(activity, R.id.next_btn);
        await(activity, R.id.tv_upload_successful);
        click(activity, R.id.next_btn); // next area

        estimate(activity, "35");
        photographFront(activity);
        takePhoto(activity, "lower-1");
        click(activity, R.id.next_btn);
        await(activity, R.id.tv_upload_successful);
        click(activity, R.id.next_btn); // last area: the result is built
        click(activity, R.id.next_btn); // complete

        assertTrue(activity.isFinishing());
        assertEquals(3, uploads());
        TaskResult result = result(activity);
        JsonArray areas = JsonParser.parseString(String.valueOf(result.getStepResult("PsoriasisUploadSkinTracker")
                .getResultForIdentifier("finalSkinTrackerResult"))).getAsJsonArray();
        assertEquals(2, areas.size());
        JsonObject upper = areas.get(0).getAsJsonObject();
        assertEquals("Upper body and neck", upper.get("bodyPart").getAsString());
        assertEquals("20", upper.get("estimatePercentage").getAsString());
        assertEquals("Front", upper.get("lesionSide").getAsString());
        JsonArray upperImages = upper.getAsJsonArray("images");
        assertEquals(2, upperImages.size());
        String first = upperImages.get(0).getAsJsonObject().get("path").getAsString();
        assertTrue(first, first.startsWith("P-1001/T-PSO/") && first.contains("-Upper-body-and-neck-1"));
        assertTrue(upperImages.get(1).getAsJsonObject().get("path").getAsString().contains("-Upper-body-and-neck-2"));
        JsonObject lower = areas.get(1).getAsJsonObject();
        assertEquals("35", lower.get("estimatePercentage").getAsString());
        assertEquals(1, lower.getAsJsonArray("images").size());
        assertEquals("success", result.getStepResult("PsoriasisUploadSkinTracker").getResultForIdentifier("uploadstep"));
    }

    @Test
    public void noPsoriasisGoesStraightToTheEndWithoutPhotos() throws Exception {
        Activity activity = start("T-PSO", "Psoriasis Report", SkinTrackerActivity.class);
        click(activity, R.id.next_btn);
        click(activity, R.id.next_btn); // nothing chosen: the question is asked again
        assertNotNull(shown(activity).findViewById(R.id.checkbox_no_psoriasis));
        click(activity, R.id.checkbox_upper);
        click(activity, R.id.checkbox_no_psoriasis); // clears the areas
        click(activity, R.id.next_btn);
        assertNotNull(shown(activity).findViewById(R.id.next_btn));
        assertNull(shown(activity).findViewById(R.id.ethnicity_et));
        click(activity, R.id.next_btn);

        assertTrue(activity.isFinishing());
        TaskResult result = result(activity);
        assertEquals("[I don't have any psoriasis right now]",
                String.valueOf(result.getStepResult("PsoriasisAreaStepSkinTracker").getResultForIdentifier("areas")));
        assertNull(result.getStepResult("PsoriasisUploadSkinTracker"));
        assertEquals(0, uploads());
    }

    @Test
    public void targetLesionRunsWithItsOutlineAndHandsBackItsResult() throws Exception {
        Activity activity = start("T-LESION", "Target Lesion", TargetLesionActivity.class);
        click(activity, R.id.next_btn);
        takePhoto(activity, "lesion-1");
        click(activity, R.id.button_take_another);
        takePhoto(activity, "lesion-2");
        click(activity, R.id.button_next);
        await(activity, R.id.tv_upload_successful);
        click(activity, R.id.next_btn);
        click(activity, R.id.next_btnfinal);

        assertTrue(activity.isFinishing());
        assertEquals(1, uploads());
        TaskResult result = result(activity);
        JsonObject lesion = JsonParser.parseString(String.valueOf(result.getStepResult("TargetLesionUploadStep")
                .getResultForIdentifier("finalresult"))).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Target Lesion", lesion.get("id").getAsString());
        String path = lesion.getAsJsonArray("images").get(0).getAsJsonObject().get("path").getAsString();
        assertTrue(path, path.startsWith("P-1001/T-LESION/"));
        String outline = PreferenceStore.get(PreferenceKeys.OUTLINE_PATH);
        assertTrue(outline, outline.endsWith(".png") && new File(outline).exists());
    }
}
