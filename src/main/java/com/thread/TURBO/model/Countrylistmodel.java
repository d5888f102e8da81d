/*
 * Read-only country record with server addresses and feature flags: the fields have getters but no
 * setters or constructor, so they are filled only from outside the class's methods. It carries the
 * same fields as LanguageCountryModel.Countries except the draft-only flag.
 */
package com.thread.TURBO.model;

/**
 * A country linked to the chosen language.
 */
public class Countrylistmodel {

    private String country_id;
    private String name;
    private String isoCode3;
    private String isoCode2;
    private String baseUrl;
    private String baseUrlServerless;
    private String serverlessWebSocketUrl;
    private String groupName;
    /**
     * Read through getIsTelehealthEnabled here, while the matching field in
     * LanguageCountryModel.Countries is read through isTelehealthEnabled().
     */
    private boolean isTelehealthEnabled;
    private boolean isPinpointEnable;

    public String getCountry_id() {
        return country_id;
    }

    public String getName() {
        return name;
    }

    public String getIsoCode3() {
        return isoCode3;
    }

    public String getIsoCode2() {
        return isoCode2;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBaseUrlServerless() {
        return baseUrlServerless;
    }

    public String getServerlessWebSocketUrl() {
        return serverlessWebSocketUrl;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean getIsTelehealthEnabled() {
        return isTelehealthEnabled;
    }

    public boolean getIsPinpointEnable() {
        return isPinpointEnable;
    }
}
