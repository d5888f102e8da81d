package com.thread.TURBO.model;

/**
 * Where the Android certificate file can be downloaded.
 */
public class PemData {

    private String androidpath;

    public String getAndroidpath() {
        return androidpath;
    }
}
