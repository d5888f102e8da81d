/*
 * Plain data holder for one country row and the server settings that come with it. Every field is
 * read and written only through its getter and setter. Unset strings are null and unset flags are
 * false.
 */
package com.thread.TURBO.ui.fragment.CountryLanguageSelection;

/**
 * A country of the study as the country and language screen lists it, with the server settings
 * that come with it.
 */
public class CountryItem {
    private String countryId;
    private String name;
    private boolean pinpointEnable;
    /**
     * The two-letter code. CountryListFragment shows it as the row's code.
     */
    private String isoCode2;
    private String isoCode3;
    private boolean telehealthEnabled;
    private String baseUrlServerless;
    private String baseUrl;
    private String groupName;
    private String serverlessWebSocketUrl;

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPinpointEnable() {
        return pinpointEnable;
    }

    public void setPinpointEnable(boolean pinpointEnable) {
        this.pinpointEnable = pinpointEnable;
    }

    public String getIsoCode2() {
        return isoCode2;
    }

    public void setIsoCode2(String isoCode2) {
        this.isoCode2 = isoCode2;
    }

    /** The three-letter ISO code (the one stored as "countryIsoCode" elsewhere). */
    public String getIsoCode() {
        return isoCode3;
    }

    /**
     * This setter fills the field that getIsoCode returns. The getter and setter of the
     * three-letter code have different names, so code looking for setIsoCode or getIsoCode3 will
     * not find a pair.
     */
    public void setIsoCode3(String isoCode3) {
        this.isoCode3 = isoCode3;
    }

    public boolean isTelehealthEnabled() {
        return telehealthEnabled;
    }

    public void setTelehealthEnabled(boolean telehealthEnabled) {
        this.telehealthEnabled = telehealthEnabled;
    }

    public String getBaseUrlServerless() {
        return baseUrlServerless;
    }

    public void setBaseUrlServerless(String baseUrlServerless) {
        this.baseUrlServerless = baseUrlServerless;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getServerlessWebSocketUrl() {
        return serverlessWebSocketUrl;
    }

    public void setServerlessWebSocketUrl(String serverlessWebSocketUrl) {
        this.serverlessWebSocketUrl = serverlessWebSocketUrl;
    }
}
