package com.thread.TURBO.model;

/**
 * A configured document the participant uploads.
 */
public class ParticipantDocumentUploadModel {
}
