package com.thread.TURBO.bridge.body;

/**
 * Body of an activity result upload.
 */
public class ActivityBody {

    public String taskId;
}
