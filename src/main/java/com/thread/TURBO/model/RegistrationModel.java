package com.thread.TURBO.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The study's registration form: which profile fields are shown, for which countries, and the
 * values a field accepts.
 */
public class RegistrationModel {

    public List<Data> totalFields;

    /**
     * isOptional is "optional" for a field that may stay empty.
     */
    public static class Data {
        public String key;
        public String fieldTitle;
        public boolean isVisible;
        public String isOptional;
        public String[] expectedCountries;
        public List<String> expectedValues;
        public ArrayList<ExpectedValue> lookupExpectedValue;
    }

    public static class ExpectedValue {
        public String value;
        public String identifier;
    }
}
