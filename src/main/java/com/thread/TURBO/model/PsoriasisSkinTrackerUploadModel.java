package com.thread.TURBO.model;

/**
 * Reply with the presigned URL for a skin tracker photo upload.
 */
public class PsoriasisSkinTrackerUploadModel {
}
