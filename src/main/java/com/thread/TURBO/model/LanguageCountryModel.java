/*
 * Configuration lists for language and country pickers: languages and countries are public lists
 * that stay null until filled. LanguagesBean is a plain holder, while Countries exposes its
 * settings both as public fields and through getters, except the draft-only flag, which is private
 * and readable only through its getter.
 */
package com.thread.TURBO.model;

import java.util.List;

/**
 * The study's languages and countries as the server's language configuration lists them.
 */
public class LanguageCountryModel {

    public List<LanguagesBean> languages;
    public List<Countries> countries;

    public static class LanguagesBean {
        public String languageId;
        public String name;
        public String languageName;
        public String languageCulture;
        public boolean draft;
        /**
         * The field is read and written under this exact name, androifResourceURL.
         */
        public String androifResourceURL;
    }

    /**
     * A country and the server settings that come with it.
     */
    public static class Countries {
        public String country_id;
        public String name;
        public String isoCode3;
        public String isoCode2;
        public String baseUrl;
        public String baseUrlServerless;
        public String serverlessWebSocketUrl;
        public String groupName;
        public boolean isTelehealthEnabled;
        public boolean isPinpointEnable;
        /**
         * Private with no setter, so nothing in this class changes it; it keeps whatever value it
         * was filled with, false by default.
         */
        private boolean isHavingOnlyDraftLanguage;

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

        /**
         * Named like a boolean property, unlike getIsPinpointEnable just below, though both simply
         * return their field.
         */
        public boolean isTelehealthEnabled() {
            return isTelehealthEnabled;
        }

        public boolean getIsPinpointEnable() {
            return isPinpointEnable;
        }

        /**
         * True when every language of this country is still a draft.
         */
        public boolean isHavingOnlyDraftLanguage() {
            return isHavingOnlyDraftLanguage;
        }
    }
}
