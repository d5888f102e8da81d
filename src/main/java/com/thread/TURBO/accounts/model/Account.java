/*
 * Holds one account's identity, which is either an e-mail or a mobile number with its country
 * code, along with the username, the ID token and, optionally, the chosen country and language.
 * The two longer constructors hand identity and token to the shorter ones and then set country and
 * language. Each constructor sets only one kind of identity, so the other kind stays null.
 */
package com.thread.TURBO.accounts.model;

import com.thread.TURBO.model.LanguageCountryModel;

/**
 * A signed-in account, known by e-mail or by mobile number, with the country and language chosen
 * for it and its ID token.
 */
public class Account {

    private String email;
    private String mobileCountryCode;
    private String mobile;
    private String username;
    private LanguageCountryModel.Countries country;
    private LanguageCountryModel.LanguagesBean language;
    private String idToken;

    public Account(String mobileCountryCode, String mobile, String username,
                   LanguageCountryModel.Countries country, LanguageCountryModel.LanguagesBean language,
                   String idToken) {
        // Identity and token go through the four-argument mobile constructor, so email stays null
        // on this path.
        this(mobileCountryCode, mobile, username, idToken);
        this.country = country;
        this.language = language;
    }

    public Account(String email, String username, LanguageCountryModel.Countries country,
                   LanguageCountryModel.LanguagesBean language, String idToken) {
        // The three-argument e-mail constructor fills email, username and token, so mobile and its
        // country code stay null.
        this(email, username, idToken);
        this.country = country;
        this.language = language;
    }

    /**
     * Accounts built with this constructor or with the three-argument e-mail one have a null
     * country and language, and getCountry and getLanguage return null for them.
     */
    public Account(String mobileCountryCode, String mobile, String username, String idToken) {
        this.mobileCountryCode = mobileCountryCode;
        this.mobile = mobile;
        this.username = username;
        this.idToken = idToken;
    }

    public Account(String email, String username, String idToken) {
        this.email = email;
        this.username = username;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUsername() {
        return username;
    }

    public LanguageCountryModel.Countries getCountry() {
        return country;
    }

    public LanguageCountryModel.LanguagesBean getLanguage() {
        return language;
    }
}
