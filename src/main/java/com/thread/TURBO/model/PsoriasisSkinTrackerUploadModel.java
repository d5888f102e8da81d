package com.thread.TURBO.model;

/**
 * Reply with the presigned URL for a skin tracker photo upload: the URL to PUT the file to and
 * the path the file then has on the server.
 */
public class PsoriasisSkinTrackerUploadModel {
    public String url;
    public String path;
    public String fileName;
}
