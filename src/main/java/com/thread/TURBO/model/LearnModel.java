/*
 * Holds the parsed Learn content in three parts: the section list, the feedback block with its
 * quiz, and the social sharing block with its options. Getters hand back the stored objects and
 * lists themselves, null when never filled. A few setters on SectionItem and QuizItem let callers
 * rewrite a title, question text, English labels, scale bounds or text limit after the content has
 * loaded.
 */
package com.thread.TURBO.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The study's Learn content: the sections of the Learn tab, the feedback quiz and the sharing
 * options.
 */
public class LearnModel {

    /**
     * The list keeps the order the sections were given in; nothing here sorts them.
     */
    private List<SectionItem> sections;
    private Feedback feedback;
    private SocialSharing socialSharing;

    public List<SectionItem> getSections() {
        return sections;
    }

    public Feedback getFeedback() {
        return feedback;
    }

    public SocialSharing getSocialSharing() {
        return socialSharing;
    }

    /**
     * sectionType is "overview", "feedback" or "sharing"; sectionHtmlDetails names the section's
     * HTML page and sectionIcon its icon asset.
     */
    public static class SectionItem {
        private String id;
        private String sectionType;
        private String sectionTitle;
        private String sectionHtmlDetails;
        private String sectionIcon;

        public String getId() {
            return id;
        }

        public String getSectionType() {
            return sectionType;
        }

        public String getSectionTitle() {
            return sectionTitle;
        }

        /**
         * The title is the only section value that can be replaced after loading.
         */
        public void setSectionTitle(String sectionTitle) {
            this.sectionTitle = sectionTitle;
        }

        public String getSectionHtmlDetails() {
            return sectionHtmlDetails;
        }

        public String getSectionIcon() {
            return sectionIcon;
        }
    }

    public static class Feedback {
        private String title;
        /**
         * summary is public as well as having a getter, while title and quiz are private.
         */
        public String summary;
        private List<QuizItem> quiz;

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public List<QuizItem> getQuiz() {
            return quiz;
        }
    }

    /**
     * One feedback question. type is "numberScale", "customScale" or "text"; direction
     * "Horizontal" lays a scale out horizontally; limit is the text answer's maximum length.
     */
    public static class QuizItem {
        private String identifier;
        private String type;
        private String body;
        private String direction;
        /**
         * labels and labelsInEnglish are separate lists; nothing here keeps them the same length
         * or in step.
         */
        private ArrayList<String> labels;
        private ArrayList<String> labelsInEnglish;
        /**
         * middleValue is a flag on its own; this class does not use it to change the scale.
         */
        private boolean middleValue;
        /**
         * minValue and maxValue are plain ints, 0 when never set, and can be rewritten through
         * their setters; nothing here checks that the minimum is below the maximum.
         */
        private int minValue;
        private int maxValue;
        /**
         * Held as text, so a limit such as "250" must be parsed before it can be compared with a
         * length.
         */
        private String limit;

        public String getIdentifier() {
            return identifier;
        }

        public String getType() {
            return type;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getDirection() {
            return direction;
        }

        public ArrayList<String> getLabels() {
            return labels;
        }

        public ArrayList<String> getLabelsInEnglish() {
            return labelsInEnglish;
        }

        public void setLabelsInEnglish(ArrayList<String> labelsInEnglish) {
            this.labelsInEnglish = labelsInEnglish;
        }

        public boolean isMiddleValue() {
            return middleValue;
        }

        public int getMinValue() {
            return minValue;
        }

        public void setMinValue(int minValue) {
            this.minValue = minValue;
        }

        public int getMaxValue() {
            return maxValue;
        }

        public void setMaxValue(int maxValue) {
            this.maxValue = maxValue;
        }

        public String getLimit() {
            return limit;
        }

        public void setLimit(String limit) {
            this.limit = limit;
        }
    }

    public static class SocialSharing {
        private String summary;
        /**
         * Options are looked up by string key; the map is returned as stored, null when never
         * filled.
         */
        private Map<String, SharingOptions> sharingOptions;

        public String getSummary() {
            return summary;
        }

        public Map<String, SharingOptions> getSharingOptions() {
            return sharingOptions;
        }

        /**
         * icon names a drawable; body is the option's text and subject the e-mail subject.
         */
        public static class SharingOptions {
            private String body;
            private String icon;
            private String subject;

            public String getBody() {
                return body;
            }

            public String getIcon() {
                return icon;
            }

            public String getSubject() {
                return subject;
            }
        }
    }
}
