package com.thread.TURBO.bridge.body;

import java.util.List;

/**
 * Asks for the day's completions of the given surveys; participantTimeEpoch is epoch milliseconds
 * as text.
 */
public class DailySummaryRequest {

    private String timezone;
    private String participantTimeEpoch;
    private List<String> surveyIds;

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setParticipantTimeEpoch(String participantTimeEpoch) {
        this.participantTimeEpoch = participantTimeEpoch;
    }

    public void setSurveyIds(List<String> surveyIds) {
        this.surveyIds = surveyIds;
    }
}
