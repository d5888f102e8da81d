/*
 * Builds a serializable upload payload for one finished survey from a TaskResult. The static
 * create method walks every step result once. It turns each step into a SurveyAnswer and collects
 * media file names, data checks, the question type and the QR flag along the way. It then fills
 * identity, device and timing fields from shared app state. The scheduling mode comes from the
 * data provider when it has one; otherwise it is inferred from substrings of the task instance id.
 */
package com.thread.TURBO.bridge.body;

import android.text.TextUtils;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.TaskModel;
import com.thread.TURBO.task.SurveyTask;
import com.thread.TURBO.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.talberia.backbone.result.Datacheck;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.utils.FormatHelper;

public class SurveyBody implements Serializable {

    private static final String DEVICE_TYPE = "Android";

    /**
     * Appended to a question id to name that question's captured image; for example, question "q7"
     * gives "q7.jpeg".
     */
    public static final String IMAGE_TYPE_EXT = ".jpeg";

    public static final String AUDIO_TYPE_EXT = ".3gp";

    public static final String VIDEO_TYPE_EXT = ".mp4";

    public String studyId;
    public String activityId;
    public String surveyId;
    public String revisionId;
    public String participantId;
    public String deviceType;
    public String uuidFromMobile;
    public String completionTimeUtc;
    public String completionTimeLocal;
    public String completionLocalOffset;
    /**
     * One answer per step result, in the iteration order of the task result's map values.
     */
    public List<SurveyAnswer> results;
    public List<String> imageFileNames;
    public List<String> audioFileNames;
    public List<String> videoFileNames;
    public List<String> medicationImageFileNames;
    public String deviceId;
    public String studyVersionId;
    public String taskInstanceId;
    public String activitySchedulingMode;
    public String questionType;
    public List<Datacheck> dataChecks;
    public boolean isQrCode = false;

    /**
     * taskInstancedId must be non-null whenever the data provider has no scheduling mode, because
     * the fallback below calls contains on it.
     */
    public static SurveyBody create(TaskResult taskResult,String taskInstancedId) {
        List<SurveyAnswer> results = new ArrayList<>();
        List<String> imageFileNames = new ArrayList<>();
        List<String> medicationImageFileNames = new ArrayList<>();
        List<String> audioFileNames = new ArrayList<>();
        List<String> videoFileNames = new ArrayList<>();
        List<Datacheck> dataChecks = new ArrayList<>();
        String questionType = null;
        boolean isQrCode = false;



        for (StepResult sr : taskResult.getResults().values()) {
            SurveyAnswer sa = SurveyAnswer.create(sr);
            results.add(sa);
            // Medication-image answers take priority: their files go to their own list, and
            // because of the else the generic image name is not added for that step.
            if(sa.medicationImageFileNames)
            {
                medicationImageFileNames.addAll(sa.listMedicationImageForStorage);
            }
           else if (sa.hasImageResponse && !TextUtils.isEmpty(sa.answerText)) {
                // The image name is derived rather than read from the answer: it is the question
                // id plus IMAGE_TYPE_EXT, added only when the answer text is non-empty.
                imageFileNames.add(sa.questionId + IMAGE_TYPE_EXT);
            }
            if (sa.hasAudioResponse && !TextUtils.isEmpty(sa.answerText)) {
                audioFileNames.addAll(sa.listAudioForStorage);
            }

            if (sa.hasVideoResponse && !TextUtils.isEmpty(sa.answerText)) {
                videoFileNames.addAll(sa.listVideoForStorage);
            }
            // sa.questionType must be non-null here or equalsIgnoreCase throws; when several steps
            // are ImageCapture, the flag from the last one visited wins.
            if (sa.questionType.equalsIgnoreCase("ImageCapture")) {
                isQrCode = sa.isQrCode;
            }
            if (sa.dataChecks != null) {
                dataChecks.addAll(sa.dataChecks);
            }
            // Overwritten on each pass, so the body carries the question type of the last step
            // visited; with no steps it stays null.
            questionType = sa.questionType;
        }

        SurveyBody surveyBody = new SurveyBody();
        surveyBody.studyId = MainApp.dataProvider.getStudyId();
        surveyBody.surveyId =taskResult.getIdentifier();
        surveyBody.activityId = new TaskModel().activityId;

        surveyBody.questionType = questionType;
        surveyBody.dataChecks = dataChecks;
        surveyBody.activityId = SurveyTask.activityId;
        surveyBody.revisionId = SurveyTask.revisionId;
        surveyBody.participantId = MainApp.dataProvider.getParticipantId();
        surveyBody.results = results;
        surveyBody.deviceType = DEVICE_TYPE;
        // A fresh random id on every call, so building twice from the same result yields two
        // different ids.
        surveyBody.uuidFromMobile = UUID.randomUUID().toString();
        surveyBody.imageFileNames = imageFileNames;
        surveyBody.audioFileNames = audioFileNames;
        surveyBody.videoFileNames = videoFileNames;
        surveyBody.isQrCode = isQrCode;
        surveyBody.medicationImageFileNames = medicationImageFileNames;
        surveyBody.taskInstanceId = taskInstancedId;
        surveyBody.deviceId = MainApp.dataProvider.getDeviceId();
        surveyBody.studyVersionId = MainApp.dataProvider.getStudyVersion();
        // When the time-travel preference is set, the completion time comes from DateUtils'
        // adjusted date instead of the device clock.
        if (PreferenceStore.get(PreferenceKeys.UAT_TIME_TRAVEL)!=null) {
            surveyBody.completionTimeUtc = FormatHelper.getUTCTime(DateUtils.getUATTimeTravelDateAndTimeCombination());
        }
        else
        {
            surveyBody.completionTimeUtc = FormatHelper.getUTCTime(new Date());

        }
        surveyBody.completionTimeLocal = MainApp.studyManager.getFormattedDate();
        surveyBody.completionLocalOffset = MainApp.studyManager.getTimeZoneOffset();
        if (MainApp.dataProvider.getActivitySchedulingMode() != null) {
            surveyBody.activitySchedulingMode = MainApp.dataProvider.getActivitySchedulingMode();
        } else {
            // Order matters: "dynamicOnly" is tested before "dynamic" because any id containing
            // "dynamicOnly" also contains "dynamic". For example, "x_dynamicOnly_1" maps to
            // "dynamicOnly", "x_dynamic_1" maps to "dynamic", an id containing both "schedule" and
            // "on_demand" gets "schedule", and an id matching none gets "both".
            if (surveyBody.taskInstanceId.contains("schedule")) {
                surveyBody.activitySchedulingMode = "schedule";

            } else if (surveyBody.taskInstanceId.contains("on_demand")) {
                surveyBody.activitySchedulingMode = "onDemand";

            } else if (surveyBody.taskInstanceId.contains("dynamicOnly")) {
                surveyBody.activitySchedulingMode = "dynamicOnly";

            } else if (surveyBody.taskInstanceId.contains("dynamic")) {
                surveyBody.activitySchedulingMode = "dynamic";

            } else {
                surveyBody.activitySchedulingMode = "both";
            }
        }

        return surveyBody;
    }
}
