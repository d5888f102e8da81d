package com.thread.TURBO.bridge;

import com.thread.TURBO.model.LanguageCountryModel;

import java.util.ArrayList;

/**
 * The study's languages and countries as last loaded by the data provider (loadLanguageConfig),
 * from which the participant's language is picked.
 */
public final class LanguageCountryConfig {

    public static ArrayList<LanguageCountryModel.LanguagesBean> languages;
    public static ArrayList<LanguageCountryModel.Countries> countries;

    private LanguageCountryConfig() {
    }
}
