/*
 * Drives the two photo tasks screen by screen for a signed-in participant and checks what reaches
 * the server: PUT requests under /uploads/ and the activity results read back through
 * participant.activityResults. The helpers all work through the shared ParticipantSupport rule.
 * takePhoto hands a named frame to the step layout now shown, awaitUpload waits for the
 * upload-success label, and uploads counts the recorded upload requests. Each click acts on
 * whatever screen is on top at that moment, so the tests must follow the tasks' screen order
 * exactly.
 */
package com.thread.TURBO.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import devices.CameraStandIn;
import okhttp3.mockwebserver.RecordedRequest;
import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/** The photo tasks from their rows on the activities tab ("Skin Photos", "Lesion Photo"), P-1001 signed in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTasksTest {
    /**
     * Gives each test its own participant, server and app state; every helper reaches screens and
     * recorded requests through it.
     */
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    /** The camera takes a photo (the stand-in hands the step the frame). */
    private void takePhoto(String name) throws Exception {
        // The current step layout is the first child of the task's content container, so this only
        // works while the photo step is the one shown.
        ViewGroup steps = participant.top().findViewById(org.talberia.backbone.R.id.rsb_content_container);
        CameraStandIn.deliverPhoto(steps.getChildAt(0), participant.photo(name));
        // Runs the queued main-thread work, so the preview for the delivered frame is on screen
        // before the caller clicks on it.
        ParticipantSupport.idle();
    }

    private void awaitUpload() throws Exception {
        // findViewById returns null while another screen is on top, and the null check keeps the
        // poll from failing before the upload screen appears.
        ParticipantSupport.waitFor(() -> participant.top().findViewById(R.id.tv_upload_successful) != null
                && participant.top().findViewById(R.id.tv_upload_successful).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, participant.view(R.id.tv_upload_successful).getVisibility());
    }

    /**
     * On this task the field with id ethnicity_et takes the area's percentage; for example "20"
     * comes back as estimatePercentage for the upper area.
     */
    private void estimate(String percent) throws Exception {
        participant.type(R.id.ethnicity_et, percent);
        participant.click(R.id.next_btn);
    }

    /** Photograph screen, then the front side, then the photo step. */
    private void photographFront() throws Exception {
        // The order matters: first past the photograph screen, then choose the front side (it
        // comes back as lesionSide "Front"), then on to the photo step.
        participant.click(R.id.next_btn);
        participant.click(R.id.radiobuttonfront);
        participant.click(R.id.next_btn);
    }

    /**
     * Only PUTs whose path starts with /uploads/ are counted, so other calls are not counted and
     * each uploaded photo adds exactly one.
     */
    private int uploads() {
        int n = 0;
        for (RecordedRequest request : participant.server.requests()) {
            if ("PUT".equals(request.getMethod()) && request.getPath().startsWith("/uploads/")) {
                n++;
            }
        }
        return n;
    }

    /**
     * Reads the step's "results" object; if the step is absent, getAsJsonObject returns null and
     * the second call throws a NullPointerException.
     */
    private static JsonObject results(JsonObject result, String step) {
        return result.getAsJsonObject(step).getAsJsonObject("results");
    }

    @Test
    public void skinTrackerOverTwoAreasWithARetakeReachesTheServer() throws Exception {
        participant.signIn();
        participant.openTask("Skin Photos");
        participant.click(R.id.next_btn);
        participant.click(R.id.next_btn); // nothing chosen: the question is asked again
        participant.click(R.id.checkbox_upper);
        participant.click(R.id.checkbox_lower);
        participant.click(R.id.next_btn);

        estimate("20");
        photographFront();
        participant.click(R.id.captureButton); // the camera isn't bound yet: nothing happens
        takePhoto("upper-1");
        participant.click(R.id.btn_take_another_photo); // retake from the preview
        takePhoto("upper-1b");
        // Next from the preview starts the upload of the kept frame; awaitUpload blocks until it
        // is reported done.
        participant.click(R.id.next_btn);
        awaitUpload();
        participant.click(R.id.btnTakeAnotherPhoto); // a second photo of the same area
        takePhoto("upper-2");
        participant.click(R.id.next_btn);
        awaitUpload();
        participant.click(R.id.next_btn); // next area

        estimate("35");
        photographFront();
        takePhoto("lower-1");
        participant.click(R.id.next_btn);
        awaitUpload();
        participant.click(R.id.next_btn); // last area: the result is built
        participant.click(R.id.next_btn); // complete

        // The three are upper-1b, upper-2 and lower-1; the retaken upper-1 is never uploaded.
        assertEquals(3, uploads());
        JsonObject upload = results(participant.activityResults("T-PSO", 1).get(0), "PsoriasisUploadSkinTracker");
        // finalSkinTrackerResult holds JSON as a string inside the JSON result, so it is parsed a
        // second time to get the array of areas.
        JsonArray areas = JsonParser.parseString(upload.get("finalSkinTrackerResult").getAsString()).getAsJsonArray();
        assertEquals(2, areas.size());
        JsonObject upper = areas.get(0).getAsJsonObject();
        assertEquals("Upper body and neck", upper.get("bodyPart").getAsString());
        assertEquals("20", upper.get("estimatePercentage").getAsString());
        assertEquals("Front", upper.get("lesionSide").getAsString());
        JsonArray upperImages = upper.getAsJsonArray("images");
        assertEquals(2, upperImages.size());
        String first = upperImages.get(0).getAsJsonObject().get("path").getAsString();
        // A path starts with the participant and task ids and carries the area name with its
        // spaces turned into hyphens, plus a counter per area: "Upper body and neck" becomes
        // "-Upper-body-and-neck-1", and the second photo ends in "-2".
        assertTrue(first, first.startsWith("P-1001/T-PSO/") && first.contains("-Upper-body-and-neck-1"));
        assertTrue(upperImages.get(1).getAsJsonObject().get("path").getAsString().contains("-Upper-body-and-neck-2"));
        JsonObject lower = areas.get(1).getAsJsonObject();
        assertEquals("35", lower.get("estimatePercentage").getAsString());
        assertEquals(1, lower.getAsJsonArray("images").size());
        assertEquals("success", upload.get("uploadstep").getAsString());
    }

    @Test
    public void noPsoriasisGoesStraightToTheEndWithoutPhotos() throws Exception {
        participant.signIn();
        participant.openTask("Skin Photos");
        participant.click(R.id.next_btn);
        participant.click(R.id.checkbox_upper);
        participant.click(R.id.checkbox_no_psoriasis); // clears the areas
        participant.click(R.id.next_btn);
        // The estimate field is never shown, which proves the task went from the area question
        // straight to its end.
        assertNull(participant.top().findViewById(R.id.ethnicity_et));
        participant.click(R.id.next_btn);

        JsonObject result = participant.activityResults("T-PSO", 1).get(0);
        // The answer is a JSON array that holds only the no-psoriasis choice; the upper area
        // picked before it is gone.
        assertEquals("[\"I don't have any psoriasis right now\"]",
                results(result, "PsoriasisAreaStepSkinTracker").get("areas").toString());
        // The upload step has no entry in the result at all, not merely an empty one.
        assertNull(result.get("PsoriasisUploadSkinTracker"));
        assertEquals(0, uploads());
    }

    @Test
    public void targetLesionWithItsOutlineReachesTheServer() throws Exception {
        participant.signIn();
        participant.openTask("Lesion Photo");
        participant.click(R.id.next_btn);
        participant.click(R.id.captureButton); // the camera isn't bound yet: nothing happens
        takePhoto("lesion-1");
        // Taking another photo replaces the first one, so button_next uploads only lesion-2.
        participant.click(R.id.button_take_another);
        takePhoto("lesion-2");
        participant.click(R.id.button_next);
        awaitUpload();
        participant.click(R.id.next_btn);
        participant.click(R.id.next_btnfinal);

        assertEquals(1, uploads());
        // finalresult is also JSON stored as a string; its first element is the target lesion.
        JsonObject lesion = JsonParser.parseString(results(participant.activityResults("T-LESION", 1).get(0),
                "TargetLesionUploadStep").get("finalresult").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Target Lesion", lesion.get("id").getAsString());
        String path = lesion.getAsJsonArray("images").get(0).getAsJsonObject().get("path").getAsString();
        assertTrue(path, path.startsWith("P-1001/T-LESION/"));
        // The outline's file path is kept in PreferenceStore under OUTLINE_PATH; the test checks
        // that it ends in .png and that the file exists.
        String outline = PreferenceStore.get(PreferenceKeys.OUTLINE_PATH);
        assertNotNull(outline);
        assertTrue(outline, outline.endsWith(".png") && new File(outline).exists());
    }
}
