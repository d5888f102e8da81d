/*
 * Builds the nested answer object: gpskin holds a result, a version and the question, and the
 * result holds the list of attributes. The nested types are filled only through their constructors
 * and have no getters, so values cannot change after construction.
 */
package com.thread.TURBO.model;

import java.util.List;

/**
 * A skin measurement as it is stored in the survey answer (JSON): the measured attributes, the
 * result version and the question text.
 */
public class GpskinSurveyResult {

    public GpskinBean gpskin;

    public static class GpskinBean {
        private ResultBean result;
        private int version;
        private String question;

        public GpskinBean(ResultBean result, int version, String question) {
            this.result = result;
            this.version = version;
            this.question = question;
        }

        public static class ResultBean {
            private List<AttributesBean> attributes;

            public ResultBean(List<AttributesBean> attributes) {
                this.attributes = attributes;
            }

            public static class AttributesBean {
                /**
                 * Each attribute pairs a numeric value with its own name and unit, so the unit
                 * text travels beside the number rather than inside it.
                 */
                private double value;
                private String name;
                private String unit;

                public AttributesBean(double value, String name, String unit) {
                    this.value = value;
                    this.name = name;
                    this.unit = unit;
                }
            }
        }
    }
}
