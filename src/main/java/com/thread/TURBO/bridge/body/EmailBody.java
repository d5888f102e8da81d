/*
 * Builds the body for e-mail and one-time-code requests through a chain of constructors, each
 * adding fields to a shorter one; any field a constructor does not take stays null.
 */
package com.thread.TURBO.bridge.body;

/**
 * Body of the e-mail and one-time-code requests. source is "mobile" for requests from the app.
 */
public class EmailBody {

    private String studyId;
    private String email;
    private String name;
    private String language;
    private String selectedStudyId;
    private String oldEmail;
    private String participantId;
    private String source;

    /**
     * The base form sets only the study, address and language.
     */
    public EmailBody(String studyId, String email, String language) {
        this.studyId = studyId;
        this.email = email;
        this.language = language;
    }

    public EmailBody(String studyId, String name, String email, String language) {
        this(studyId, email, language);
        this.name = name;
    }

    public EmailBody(String studyId, String name, String email, String language, String selectedStudyId) {
        this(studyId, name, email, language);
        this.selectedStudyId = selectedStudyId;
    }

    /**
     * For an address change, the old address, participant id and source go with the new address;
     * name and selectedStudyId stay null.
     */
    public EmailBody(String studyId, String email, String language, String oldEmail, String participantId,
                     String source) {
        this(studyId, email, language);
        this.oldEmail = oldEmail;
        this.participantId = participantId;
        this.source = source;
    }

    /**
     * Takes the e-mail first and studyId fifth, unlike the other constructors, and sets every
     * field. Both arguments are String, so swapping them still compiles.
     */
    public EmailBody(String email, String name, String language, String selectedStudyId, String studyId,
                     String participantId, String oldEmail, String source) {
        this(studyId, name, email, language, selectedStudyId);
        this.participantId = participantId;
        this.oldEmail = oldEmail;
        this.source = source;
    }
}
