package com.thread.TURBO.data.db.entity;

/**
 * A task result waiting to be uploaded; the row is deleted once the upload succeeds.
 */
public class UploadRequest {

    public int id;
    public String taskId;
    public String results;
}
