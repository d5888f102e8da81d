package com.thread.TURBO.helper;

/** Per-task state kept by the study manager: whether the task is completed and whether it is opened. */
public class ActivityOpenHelperModel {

    private final boolean completed;
    private final boolean opened;

    public ActivityOpenHelperModel(boolean completed, boolean opened) {
        this.completed = completed;
        this.opened = opened;
    }

    public boolean isOpened() {
        return opened;
    }
}
