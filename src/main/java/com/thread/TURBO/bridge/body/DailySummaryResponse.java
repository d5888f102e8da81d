/*
 * Holds the reply to a daily summary request as nested beans: one entry per survey, each with that
 * day's completions. The fields have only getters and no constructor sets them, so they are filled
 * reflectively, as a JSON mapper does. Any list the reply omits stays null, so callers must check
 * before iterating.
 */
package com.thread.TURBO.bridge.body;

import java.util.List;

/**
 * Each survey's completions of the day, with the time and response id of each.
 */
public class DailySummaryResponse {

    private List<ParticipantSurveyResponsesDetailsBean> participantSurveyResponsesDetails;

    public List<ParticipantSurveyResponsesDetailsBean> getParticipantSurveyResponsesDetails() {
        return participantSurveyResponsesDetails;
    }

    public static class ParticipantSurveyResponsesDetailsBean {
        private String surveyId;
        private List<DailyCompletionTimesBean> dailyCompletionTimes;

        public String getSurveyId() {
            return surveyId;
        }

        public List<DailyCompletionTimesBean> getDailyCompletionTimes() {
            return dailyCompletionTimes;
        }

        /**
         * One completion: when it happened and which stored response it was, both kept as text.
         */
        public static class DailyCompletionTimesBean {
            private String dailyCompletionTime;
            private String responseId;

            public String getDailyCompletionTime() {
                return dailyCompletionTime;
            }

            public String getResponseId() {
                return responseId;
            }
        }
    }
}
