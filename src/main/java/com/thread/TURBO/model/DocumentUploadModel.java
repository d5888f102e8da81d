package com.thread.TURBO.model;

/**
 * E-signature upload: the signature image as Base64 and the signer's name.
 */
public class DocumentUploadModel {

    public String signature;
    public String participantName;
}
