package com.thread.TURBO.model;

/**
 * Request to delete the participant's account, with the reason and the local time it was made.
 */
public class AccountDeletion {

    private String participantId;
    private String reason;
    private String languageId;
    private String countryId;
    private String siteId;
    private String studyId;
    private String utcDate;
    private String utcOffset;

    public AccountDeletion(String participantId, String reason, String languageId, String countryId,
                           String siteId, String studyId, String utcDate, String utcOffset) {
        this.participantId = participantId;
        this.reason = reason;
        this.languageId = languageId;
        this.countryId = countryId;
        this.siteId = siteId;
        this.studyId = studyId;
        this.utcDate = utcDate;
        this.utcOffset = utcOffset;
    }
}
