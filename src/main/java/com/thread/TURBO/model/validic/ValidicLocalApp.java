package com.thread.TURBO.model.validic;

/**
 * An app installed on the device that Validic can connect to.
 */
public class ValidicLocalApp {

    public String appName;
}
