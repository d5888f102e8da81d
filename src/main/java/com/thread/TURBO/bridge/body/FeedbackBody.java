/*
 * Collects the feedback quiz answers for upload. The setters fill the participant's e-mail, the
 * study's id and name, and a list of FeedbackItem, one per answered question. Nothing is read back
 * through this class, and any field a setter never sets stays null.
 */
package com.thread.TURBO.bridge.body;

import java.util.ArrayList;

/**
 * The participant's answers to the feedback quiz. Each item carries the question and answer both
 * as sent in the study's language and as displayed.
 */
public class FeedbackBody {

    private String participantEmail;
    private String studyId;
    private String studyName;
    /**
     * Each entry is one answered question; an empty list sends the body with no answers.
     */
    private ArrayList<FeedbackItem> responses;

    public void setParticipantEmail(String participantEmail) {
        this.participantEmail = participantEmail;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public void setStudyName(String studyName) {
        this.studyName = studyName;
    }

    public void setResponses(ArrayList<FeedbackItem> responses) {
        this.responses = responses;
    }

    /**
     * Each item carries its own question id, body and type, so items do not depend on one another
     * or on their order in the list.
     */
    public static class FeedbackItem {
        private String questionId;
        private String questionBody;
        private String questionType;
        private String appLanguageId;
        private String displayLanguage;
        private String questionText;
        private String displayQuestionText;
        /**
         * The study version is set on each item rather than once on the body.
         */
        private String studyVersionId;
        private String answerText;
        private String displayAnswerText;

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public void setQuestionBody(String questionBody) {
            this.questionBody = questionBody;
        }

        public void setQuestionType(String questionType) {
            this.questionType = questionType;
        }

        public void setAppLanguageId(String appLanguageId) {
            this.appLanguageId = appLanguageId;
        }

        public void setDisplayLanguage(String displayLanguage) {
            this.displayLanguage = displayLanguage;
        }

        public void setQuestionText(String questionText) {
            this.questionText = questionText;
        }

        public void setDisplayQuestionText(String displayQuestionText) {
            this.displayQuestionText = displayQuestionText;
        }

        public void setStudyVersionId(String studyVersionId) {
            this.studyVersionId = studyVersionId;
        }

        public void setAnswerText(String answerText) {
            this.answerText = answerText;
        }

        public void setDisplayAnswerText(String displayAnswerText) {
            this.displayAnswerText = displayAnswerText;
        }
    }
}
