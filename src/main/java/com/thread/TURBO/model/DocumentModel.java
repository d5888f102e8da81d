package com.thread.TURBO.model;

/**
 * A document of the participant as the mobiledocuments list returns it.
 */
public class DocumentModel {

    public String consentId;
    public String fileName;
    public String orderStatus;
    public String mode;
}
