package com.thread.TURBO.model;

/**
 * A target-lesion photo: where it is on the device and where it was uploaded.
 */
public class TargetLesionModel {

    public String localPath;
    public String s3Path;
    public String outlinePath;
}
