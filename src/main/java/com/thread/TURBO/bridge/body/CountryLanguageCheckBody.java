package com.thread.TURBO.bridge.body;

/**
 * Checks that a language is offered in a country.
 */
public class CountryLanguageCheckBody {

    private String country;
    private String language;
    private String languageName;

    public CountryLanguageCheckBody(String country, String language, String languageName) {
        this.country = country;
        this.language = language;
        this.languageName = languageName;
    }
}
