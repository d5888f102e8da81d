/*
 * Runs the study's questionnaires and checks the TaskResult held by the ViewTaskActivity, along
 * with what is sent: the POST to /surveys, the photo upload, and the adherence and schedule calls.
 * The activity field is shared: @Before opens the daily survey for every test, and the weekly test
 * replaces it after backing out. The helpers act on the question now shown, so their order follows
 * the survey's. choose answers a choice question and moves on, toPhotoQuestion takes the "No"
 * branch and types the voice answer, and result reads the answers stored so far.
 */
package com.thread.TURBO.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.data.db.entity.TaskAdherence;
import com.thread.TURBO.model.AudioModel;
import com.thread.TURBO.ui.layout.imagecapturesurvey.ImageModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.ui.ViewTaskActivity;

import java.util.Arrays;
import java.util.List;

import devices.CameraStandIn;

/**
 * The study's questionnaires, opened from their rows on the activities tab after a sign-in from
 * the launcher: the daily survey (a branch, audio, an image or QR code, text) and the weekly one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyTaskTest {
    /**
     * Gives each test its own participant, server and app state; the helpers reach screens and
     * requests through it.
     */
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();
    /**
     * Holds the task screen that openTask returned; result() casts it to ViewTaskActivity.
     */
    private Activity activity;

    @Before
    public void openSurvey() throws Exception {
        // Every test starts signed in and on the first question of the daily survey.
        participant.signIn();
        activity = participant.openTask("Daily Symptoms");
    }

    /** Chooses the answer with this text on the choice question shown. */
    private void choose(String text) throws Exception {
        // The choices sit in a RadioGroup that is the first child of llChoices. Every button whose
        // text matches is clicked, none if no text matches, and next is pressed either way.
        RadioGroup group = (RadioGroup) ((LinearLayout) participant.view(R.id.llChoices)).getChildAt(0);
        for (int i = 0; i < group.getChildCount(); i++) {
            CompoundButton button = (CompoundButton) group.getChildAt(i);
            if (text.contentEquals(button.getText())) {
                button.performClick();
            }
        }
        participant.click(R.id.next_btn);
    }

    private String question() {
        return ((TextView) participant.view(R.id.tvQuestionTitle)).getText().toString();
    }

    private TaskResult result() {
        // Holds the answers of the steps passed so far; a step never passed has no step result at
        // all.
        return ((ViewTaskActivity) activity).getTaskResult();
    }

    @Test
    public void surveyRunsEndToEndWithABranchTakenAndIsSent() throws Exception {
        choose("No"); // branches past the itch level to the voice question
        assertNotNull(participant.view(R.id.btnRecord));
        activity.onBackPressed(); // back retraces the questions shown
        assertEquals("Did your skin itch today?", question());
        choose("Yes"); // no branch: the next question
        assertEquals("How bad was the itch, from 0 to 10?", question());
        participant.type(R.id.etAnswer, "7");
        participant.click(R.id.next_btn);

        // tvTextResp switches the voice question to a typed answer, and btnRecordCom saves it.
        participant.click(R.id.tvTextResp);
        participant.type(R.id.etResponse, "Dry and tight");
        participant.click(R.id.btnRecordCom);
        participant.click(R.id.skip_tv); // the photo is optional
        participant.type(R.id.etAnswer, "Nothing else");
        participant.click(R.id.next_btn);

        // The last answer ends the survey, so the activity is finishing.
        assertTrue(activity.isFinishing());
        // The chosen answer is stored as a list holding its value, 1 for "Yes".
        assertEquals(Arrays.asList(1), result().getStepResult("itch").getResult());
        assertEquals("7", result().getStepResult("itch_level").getResult());
        // The voice answer is a list of AudioModel, and the typed text is the first element.
        List<?> voice = (List<?>) result().getStepResult("voice").getResult();
        assertEquals("Dry and tight", ((AudioModel) voice.get(0)).getText());
        // The skipped photo still has a step result, but its value is null.
        assertNull(result().getStepResult("photo").getResult());
        // The tab sends the finished survey to the server.
        ParticipantSupport.waitFor(() -> !participant.sent("POST", "/surveys").isEmpty());
        // The body is checked as JSON text for the task id and both typed answers.
        String sent = participant.sent("POST", "/surveys").get(0).toString();
        assertTrue(sent, sent.contains("T-DAILY") && sent.contains("Dry and tight") && sent.contains("Nothing else"));
    }

    @Test
    public void audioAnswerIsRecordedToAFile() throws Exception {
        choose("No");
        participant.click(R.id.btnRecord); // record
        participant.click(R.id.btnRecord); // stop
        participant.click(R.id.tvRecordAgain); // record another
        participant.click(R.id.btnRecord); // next while the second clip records

        List<?> clips = (List<?>) result().getStepResult("voice").getResult();
        // Both clips are kept, the stopped one and the one still recording when next was pressed.
        assertEquals(2, clips.size());
        AudioModel clip = (AudioModel) clips.get(0);
        // A recorded clip has its text disabled, unlike a typed answer.
        assertFalse(clip.isTextEnable());
        assertTrue(clip.getPath(), clip.getPath().startsWith(activity.getExternalCacheDir().getAbsolutePath()) && clip.getPath().endsWith(".3gp"));
        // Adding "" turns the name into a String; the clip's file name equals that name.
        assertEquals(clip.getName() + "", new java.io.File(clip.getPath()).getName());
    }

    private void toPhotoQuestion() throws Exception {
        choose("No");
        participant.click(R.id.tvTextResp);
        participant.type(R.id.etResponse, "Fine");
        participant.click(R.id.btnRecordCom);
    }

    private ImageModel photoAnswer() {
        return (ImageModel) result().getStepResult("photo").getResult();
    }

    /**
     * The image step is the first child of the content container, and CameraStandIn delivers
     * frames and codes to that view.
     */
    private View imageQuestion() {
        return ((ViewGroup) activity.findViewById(org.talberia.backbone.R.id.rsb_content_container)).getChildAt(0);
    }

    @Test
    public void imageAnswerTakesAPhotoThatIsUploaded() throws Exception {
        toPhotoQuestion();
        CameraStandIn.deliverPhoto(imageQuestion(), participant.photo("skin"));
        participant.click(R.id.btnCam); // use this image
        assertFalse(photoAnswer().isQRPath);
        // The photo is saved as imageCapture/photo.jpeg under a fixed name, and the next question
        // then shows.
        assertTrue(photoAnswer().getPath(), photoAnswer().getPath().endsWith("/imageCapture/photo.jpeg"));
        assertEquals("Anything else?", question());

        // Skipping the last question ends the survey, which triggers both the photo upload and the
        // POST to /surveys.
        participant.click(R.id.tv_skip_question);
        ParticipantSupport.waitFor(() -> !participant.sent("POST", "/surveys").isEmpty());
        boolean uploaded = false;
        for (okhttp3.mockwebserver.RecordedRequest request : participant.server.requests()) {
            // The |= keeps the flag true once any request matches the upload path.
            uploaded |= "PUT".equals(request.getMethod()) && request.getPath().equals("/uploads/P-1001/photo.jpeg");
        }
        assertTrue(uploaded);
        assertTrue(participant.sent("POST", "/surveys").get(0).toString().contains("photo.jpeg"));
    }

    @Test
    public void imageQuestionOffersTheQrCodeItScansEvenAfterAnotherCode() throws Exception {
        toPhotoQuestion();
        CameraStandIn.deliverCode(imageQuestion(), "lot 12345"); // not a URL: no answer, and no block
        ParticipantSupport.idle();
        assertEquals(View.GONE, participant.view(R.id.llQRUrl).getVisibility());
        CameraStandIn.deliverCode(imageQuestion(), "https://kit.example/lot/12345");
        ParticipantSupport.idle();
        assertEquals(View.VISIBLE, participant.view(R.id.llQRUrl).getVisibility());
        participant.click(R.id.btnCam); // done
        // A scanned URL is stored with isQRPath set and the URL itself as the path, in place of a
        // file.
        assertTrue(photoAnswer().isQRPath);
        assertEquals("https://kit.example/lot/12345", photoAnswer().getPath());
    }

    @Test
    public void anAnswerLeftEmptyIsCheckedAndStaysOnTheQuestion() throws Exception {
        choose("No");
        participant.click(R.id.tvTextResp);
        participant.click(R.id.btnRecordCom); // nothing typed: the HARD NOT_BLANK check
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(participant.view(R.id.etResponse));
        // The voice step was never passed, so it has no step result.
        assertNull(result().getStepResult("voice"));
    }

    @Test
    public void weeklyQuestionnaireShowsItsQuestions() throws Exception {
        activity.onBackPressed();
        // settle is called after backing out of the daily survey, before the weekly survey is
        // opened.
        participant.settle();
        activity = participant.openTask("Weekly Quality of Life");
        assertEquals("Did your skin keep you awake this week?", question());
        choose("Some nights");
        assertEquals("How many days of work or school did your skin make you miss?", question());
        participant.type(R.id.etAnswer, "2");
        participant.click(R.id.next_btn);
        assertEquals("What bothered you most?", question());
        participant.type(R.id.etAnswer, "The itch at night");
        participant.click(R.id.next_btn);
        assertTrue(activity.isFinishing());
        // The typed number is stored as the string "2".
        assertEquals("2", result().getStepResult("days_missed").getResult());
    }

    /** The daily survey's row in the last adherence the app sent, once one counts it done. */
    private JsonObject sentDailyAdherence() throws Exception {
        // A one-element array lets the lambda assign to it. Across all sent bodies the last
        // T-DAILY row wins.
        JsonObject[] daily = new JsonObject[1];
        ParticipantSupport.waitFor(() -> {
            for (JsonObject body : participant.sent("PUT", "/adherence")) {
                body.getAsJsonArray("results").forEach(e -> daily[0] = "T-DAILY".equals(e.getAsJsonObject().get("taskId").getAsString())
                        ? e.getAsJsonObject() : daily[0]);
            }
            // The wait ends only once a sent row counts the survey as done, since earlier
            // adherence bodies may carry a count of 0.
            return daily[0] != null && daily[0].get("completedCount").getAsInt() > 0;
        });
        return daily[0];
    }

    @Test
    public void aFinishedSurveyCountsInTheAdherenceTheAppSendsAndMergesBack() throws Exception {
        toPhotoQuestion();
        // The photo is skipped and next on the final question ends the survey.
        participant.click(R.id.skip_tv);
        participant.click(R.id.next_btn);
        JsonObject daily = sentDailyAdherence();
        assertEquals(1, daily.get("completedCount").getAsInt());
        assertEquals("Riverside Clinic", daily.get("siteName").getAsString());
        ParticipantSupport.waitFor(() -> !participant.sent("POST", "/taskschedules").isEmpty());
        // The schedule request carries the site name URL-encoded, with its space sent as %20.
        assertTrue(participant.server.requests().stream().anyMatch(r -> r.getPath().contains("/taskschedules?")
                && r.getPath().contains("siteName=Riverside%20Clinic")));

        // the app starts again: the schedule sync writes the adherence rows anew and merges the server's counts in
        participant.launch();
        // The latest /tasksadherence request must list T-DAILY among the tasks whose counts are
        // asked for.
        List<JsonObject> asked = participant.sent("POST", "/tasksadherence");
        assertTrue(asked.get(asked.size() - 1).getAsJsonArray("taskIdList").contains(new JsonPrimitive("T-DAILY")));
        for (TaskAdherence row : MainApp.getTaskAdherenceHelper(participant.app).loadAllRecords()) {
            // After the merge the stored T-DAILY row counts 1 and every other row counts 0; the
            // task id serves as the failure message.
            assertEquals(row.getTaskId(), row.getTaskId().equals("T-DAILY") ? 1 : 0, row.getCompletedCount());
        }
    }
}
