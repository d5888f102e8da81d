/*
 * Holds the settings an image-capture question needs beyond a plain question: the edit checks with
 * their on or off flag, the folder that photos are saved in, and an optional template URL. The
 * setters also fill the inherited image, text and message fields, and setting the message switches
 * it on or off.
 */
package com.thread.TURBO.ui.layout.imagecapturesurvey;

import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.step.QuestionStep;

import java.util.List;

/**
 * A survey question answered by a photo or a scanned QR code; photos go to the step's folder,
 * with an optional template image (asset) or template URL over the camera.
 */
public class ImageCaptureStep extends QuestionStep {
    /**
     * Null until set; dataconfigurecheck is kept as a separate flag next to the checks.
     */
    private List<DataEditChecks> dataEditChecks;
    private boolean dataconfigurecheck;
    /**
     * Photos go to "imageCapture" unless setFolderName gives another folder.
     */
    private String folderName = "imageCapture";
    /**
     * Null unless set, in which case no template URL is in use.
     */
    private String templateImageUrl;

    public ImageCaptureStep(String identifier) {
        super(identifier);
        setStepLayoutClass(ImageCaptureStepLayout.class);
    }

    public List<DataEditChecks> getDataEditChecks() {
        return dataEditChecks;
    }

    public void setDataEditChecks(List<DataEditChecks> dataEditChecks) {
        this.dataEditChecks = dataEditChecks;
    }

    public boolean isDataconfigurecheck() {
        return dataconfigurecheck;
    }

    public void setDataconfigurecheck(boolean dataconfigurecheck) {
        this.dataconfigurecheck = dataconfigurecheck;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getTemplateImageUrl() {
        return templateImageUrl;
    }

    public void setTemplateImageUrl(String templateImageUrl) {
        this.templateImageUrl = templateImageUrl;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The message is switched on only when it is non-null and non-empty; setting null switches it
     * off again.
     */
    public void setAddMessage(String addMessage) {
        this.addMessage = addMessage;
        messageEnabled = addMessage != null && !addMessage.isEmpty();
    }
}
