package com.thread.TURBO.bridge.body;

import android.text.TextUtils;

import com.thread.TURBO.model.AudioModel;
import com.thread.TURBO.ui.layout.imagecapturesurvey.ImageModel;

import org.talberia.backbone.result.Datacheck;
import org.talberia.backbone.result.StepResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One answered question of a {@link SurveyBody}. Image and audio answers name the files that are
 * uploaded beside the body; every other answer is sent as text.
 */
public class SurveyAnswer implements Serializable {

    public String questionId;
    public String questionText;
    public String questionType;
    public String answerText;
    public boolean isQrCode;
    public boolean hasImageResponse;
    public boolean hasAudioResponse;
    public boolean hasVideoResponse;
    public boolean medicationImageFileNames;
    public List<String> listAudioForStorage = new ArrayList<>();
    public List<String> listVideoForStorage = new ArrayList<>();
    public List<String> listMedicationImageForStorage = new ArrayList<>();
    public List<Datacheck> dataChecks;

    /**
     * A photo answer has the text of its file path and is stored as questionId + ".jpeg"; a scanned
     * QR code answers with its URL. Recordings are named by their file names, a typed audio answer
     * by its text. An empty answer leaves answerText null.
     */
    public static SurveyAnswer create(StepResult stepResult) {
        SurveyAnswer answer = new SurveyAnswer();
        answer.questionId = stepResult.getIdentifier();
        answer.questionText = stepResult.getDisplayQuestionText();
        answer.dataChecks = stepResult.getDataChecks();
        answer.questionType = "Text";
        Object result = stepResult.getResult();
        if (result instanceof ImageModel) {
            ImageModel image = (ImageModel) result;
            answer.questionType = "ImageCapture";
            answer.isQrCode = image.isQRPath;
            answer.hasImageResponse = !image.isQRPath;
            answer.answerText = image.getPath();
        } else if (result instanceof List && !((List<?>) result).isEmpty()
                && ((List<?>) result).get(0) instanceof AudioModel) {
            answer.questionType = "AudioCapture";
            for (Object item : (List<?>) result) {
                AudioModel audio = (AudioModel) item;
                if (audio.isTextEnable()) {
                    answer.answerText = audio.getText();
                } else {
                    answer.listAudioForStorage.add(audio.getName());
                }
            }
            if (!answer.listAudioForStorage.isEmpty()) {
                answer.hasAudioResponse = true;
                answer.answerText = TextUtils.join(",", answer.listAudioForStorage);
            }
        } else if (result != null && !(result instanceof List && ((List<?>) result).isEmpty())) {
            answer.answerText = String.valueOf(result);
        }
        return answer;
    }
}
