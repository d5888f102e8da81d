package com.thread.TURBO.ui;

import static com.thread.TURBO.ui.StudyTaskRule.click;
import static com.thread.TURBO.ui.StudyTaskRule.result;
import static com.thread.TURBO.ui.StudyTaskRule.schedule;
import static com.thread.TURBO.ui.StudyTaskRule.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.thread.TURBO.R;
import com.thread.TURBO.model.AudioModel;
import com.thread.TURBO.task_schedule.TaskProvider;
import com.thread.TURBO.ui.layout.imagecapturesurvey.ImageModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.task.Task;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import devices.CameraStandIn;
import studyserver.StudyServer;

/** The daily survey of the study server stand-in, opened as the activities tab opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyTaskTest {
    @Rule
    public StudyTaskRule study = new StudyTaskRule();
    private Activity activity;

    @Before
    public void openSurvey() throws Exception {
        try (InputStream in = StudyServer.class.getResourceAsStream("seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            study.writeStudyFile("tasks/T-DAILY.json",
                    seed.getAsJsonObject("study").getAsJsonObject("assets").get("tasks/T-DAILY.json").getAsString());
        }
        Task task = TaskProvider.loadTask(study.app, schedule("T-DAILY", "survey", "Daily Symptoms"));
        activity = Robolectric.buildActivity(SurveyTaskActivity.class,
                SurveyTaskActivity.newTaskIntent(study.app, schedule("T-DAILY", "survey", "Daily Symptoms"), task)).setup().get();
    }

    /** Chooses the answer with this text on the choice question shown. */
    private void choose(String text) {
        RadioGroup group = (RadioGroup) ((LinearLayout) shown(activity).findViewById(R.id.llChoices)).getChildAt(0);
        for (int i = 0; i < group.getChildCount(); i++) {
            CompoundButton button = (CompoundButton) group.getChildAt(i);
            if (text.contentEquals(button.getText())) {
                button.performClick();
            }
        }
        click(activity, R.id.next_btn);
    }

    private void type(int id, String text) {
        ((EditText) shown(activity).findViewById(id)).setText(text);
    }

    private String question() {
        return ((android.widget.TextView) shown(activity).findViewById(R.id.tvQuestionTitle)).getText().toString();
    }

    @Test
    public void surveyRunsEndToEndWithABranchTaken() {
        choose("No"); // branches past the itch level to the voice question
        assertNotNull(shown(activity).findViewById(R.id.btnRecord));
        activity.onBackPressed(); // back retraces the questions shown
        assertEquals("Did your skin itch today?", question());
        choose("Yes"); // no branch: the next question
        assertEquals("How bad was the itch, from 0 to 10?", question());
        type(R.id.etAnswer, "7");
        click(activity, R.id.next_btn);

        click(activity, R.id.tvTextResp);
        type(R.id.etResponse, "Dry and tight");
        click(activity, R.id.btnRecordCom);
        click(activity, R.id.skip_tv); // the photo is optional
        type(R.id.etAnswer, "Nothing else");
        click(activity, R.id.next_btn);

        assertTrue(activity.isFinishing());
        TaskResult result = result(activity);
        assertEquals("T-DAILY", result.getIdentifier());
        assertEquals(Arrays.asList(1), result.getStepResult("itch").getResult());
        assertEquals("7", result.getStepResult("itch_level").getResult());
        List<?> voice = (List<?>) result.getStepResult("voice").getResult();
        assertEquals("Dry and tight", ((AudioModel) voice.get(0)).getText());
        assertNull(result.getStepResult("photo").getResult());
        assertEquals("Nothing else", result.getStepResult("notes").getResult());
    }

    @Test
    public void finishedSurveyIsSentAndShownReadOnlyAsAPastSurvey() {
        choose("No");
        click(activity, R.id.tvTextResp);
        type(R.id.etResponse, "Calm");
        click(activity, R.id.btnRecordCom);
        click(activity, R.id.skip_tv);
        type(R.id.etAnswer, "All good");
        click(activity, R.id.next_btn);

        assertEquals(200, com.thread.TURBO.MainApp.dataProvider.submitSurvey(result(activity), "T-DAILY-instance").blockingGet().code());
        com.thread.TURBO.bridge.body.SurveyBody past = com.thread.TURBO.MainApp.dataProvider.fetchSurveyBody("T-DAILY").blockingGet().body();
        assertEquals("T-DAILY-instance", past.taskInstanceId);

        Activity summary = Robolectric.buildActivity(SurveyTaskActivity.class,
                SurveyTaskActivity.newResultIntent(study.app, schedule("T-DAILY", "survey", "Daily Symptoms"), past)).setup().get();
        LinearLayout answers = shown(summary).findViewById(R.id.llAnswers);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < answers.getChildCount(); i++) {
            text.append(((android.widget.TextView) answers.getChildAt(i)).getText()).append('|');
        }
        assertTrue(text.toString(), text.toString().contains("Did your skin itch today?|[0]|"));
        assertTrue(text.toString(), text.toString().contains("Tell us how your skin feels today.|Calm|"));
        assertTrue(text.toString(), text.toString().contains("Anything else?|All good|"));
        assertFalse(text.toString().contains("How bad was the itch"));
        click(summary, R.id.next_btn);
        assertTrue(summary.isFinishing());
    }

    @Test
    public void audioAnswerIsRecordedToAFile() {
        choose("No");
        click(activity, R.id.btnRecord); // record
        click(activity, R.id.btnRecord); // stop
        click(activity, R.id.btnRecord); // next

        List<?> clips = (List<?>) ((org.talberia.backbone.ui.ViewTaskActivity) activity).getTaskResult().getStepResult("voice").getResult();
        AudioModel clip = (AudioModel) clips.get(0);
        assertFalse(clip.isTextEnable());
        assertTrue(clip.getPath(), clip.getPath().startsWith(activity.getExternalCacheDir().getAbsolutePath()) && clip.getPath().endsWith(".3gp"));
        assertEquals(clip.getName() + "", new java.io.File(clip.getPath()).getName());
    }

    private void toPhotoQuestion() {
        choose("No");
        click(activity, R.id.tvTextResp);
        type(R.id.etResponse, "Fine");
        click(activity, R.id.btnRecordCom);
    }

    private ImageModel photoAnswer() {
        return (ImageModel) ((org.talberia.backbone.ui.ViewTaskActivity) activity).getTaskResult().getStepResult("photo").getResult();
    }

    @Test
    public void imageAnswerTakesAPhoto() throws Exception {
        toPhotoQuestion();
        CameraStandIn.deliverPhoto(shown(activity), study.photo("skin"));
        click(activity, R.id.btnCam); // use this image
        assertFalse(photoAnswer().isQRPath);
        assertTrue(photoAnswer().getPath(), photoAnswer().getPath().endsWith("/imageCapture/photo.jpeg"));
        assertTrue(new java.io.File(photoAnswer().getPath()).length() > 0);
        assertEquals("Anything else?", question());

        click(activity, R.id.tv_skip_question);
        assertEquals(200, com.thread.TURBO.MainApp.dataProvider.submitSurvey(result(activity), "T-DAILY-instance").blockingGet().code());
        boolean uploaded = false;
        for (okhttp3.mockwebserver.RecordedRequest request : study.server.requests()) {
            uploaded |= "PUT".equals(request.getMethod()) && request.getPath().equals("/uploads/P-1001/photo.jpeg");
        }
        assertTrue(uploaded);
        assertEquals(Arrays.asList("photo.jpeg"), com.thread.TURBO.MainApp.dataProvider.fetchSurveyBody("T-DAILY").blockingGet().body().imageFileNames);
    }

    @Test
    public void imageAnswerScansACodeEvenAfterAnotherCode() {
        toPhotoQuestion();
        CameraStandIn.deliverCode(shown(activity), "lot 12345"); // not a URL: no answer, and no block
        StudyTaskRule.idle();
        CameraStandIn.deliverCode(shown(activity), "https://kit.example/lot/12345");
        StudyTaskRule.idle();
        click(activity, R.id.btnCam); // done
        assertTrue(photoAnswer().isQRPath);
        assertEquals("https://kit.example/lot/12345", photoAnswer().getPath());
    }

    @Test
    public void anAnswerLeftEmptyIsCheckedAndStaysOnTheQuestion() {
        choose("No");
        click(activity, R.id.tvTextResp);
        click(activity, R.id.btnRecordCom); // nothing typed: the HARD NOT_BLANK check
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(shown(activity).findViewById(R.id.etResponse));
        assertNull(((org.talberia.backbone.ui.ViewTaskActivity) activity).getTaskResult().getStepResult("voice"));
    }
}
