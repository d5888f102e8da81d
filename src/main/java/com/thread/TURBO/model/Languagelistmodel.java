/*
 * Read-only language record with an id, names, culture and draft flag; the fields have getters but
 * no setters or constructor.
 */
package com.thread.TURBO.model;

/**
 * A language linked to the chosen country.
 */
public class Languagelistmodel {

    private String language_id;
    private String name;
    private String languageName;
    private String language_culture;
    private boolean draft;

    public String getLanguage_id() {
        return language_id;
    }

    public String getName() {
        return name;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getLanguage_culture() {
        return language_culture;
    }

    /**
     * false unless the filled value says otherwise.
     */
    public boolean isDraft() {
        return draft;
    }
}
