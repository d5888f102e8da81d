package com.thread.TURBO.ui.layout.skintracker;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.SessionInfo;

import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;

/**
 * Uploads the photo just taken. One counter, takeAnotherPhotoCount, is the number of the next
 * photo of the current area: the layout reads and sets it as the photo count, steps it back when
 * an upload is undone, and the task reads it as the take-another count for the next photo step.
 */
public class PsoriasisSkinTrackerUploadStep extends Step {
    public String imagePath;
    public boolean takeAnother;
    public int takeAnotherPhotoCount = 1;
    /** The area of the last take-another or back; "" until then, so the first upload starts at 1. */
    private String currentArea = "";
    private Task task;

    public PsoriasisSkinTrackerUploadStep(String identifier) {
        super(identifier);
        setStepLayoutClass(PsoriasisSkinTrackerUploadLayout.class);
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

    public int getPhotoCount() {
        return takeAnotherPhotoCount;
    }

    public void setPhotoCount(int photoCount) {
        takeAnotherPhotoCount = photoCount;
    }

    public int getTakeAnotherCount() {
        return takeAnotherPhotoCount;
    }

    public String getCurrentArea() {
        return currentArea;
    }

    public void setCurrentArea(String currentArea) {
        this.currentArea = currentArea;
    }

    /** The signed-in participant's session, whose token authorises the upload. */
    public SessionInfo getSession() {
        return MainApp.studyManager.getSession();
    }
}
