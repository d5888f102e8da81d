package com.thread.TURBO.model;

/**
 * A spirometer reading; qualityMessage tells how good the blow was.
 */
public class SpiroReading {

    public String qualityMessage;
}
