package com.thread.TURBO.bridge.body;

import com.google.gson.JsonElement;

/**
 * Body of an activity result upload.
 */
public class ActivityBody {

    public String taskId;
    public JsonElement results;
}
