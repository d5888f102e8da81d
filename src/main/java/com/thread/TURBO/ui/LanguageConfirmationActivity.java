package com.thread.TURBO.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.thread.TURBO.MainApp;

/**
 * The screen that confirms the chosen language. Screens ask it whether study texts are to be
 * translated: they are when the study has translations (Applanga) enabled.
 */
public class LanguageConfirmationActivity extends AppCompatActivity {

    public static boolean isTranslationEnabled() {
        return MainApp.dataProvider != null && MainApp.dataProvider.isApplangaEnable();
    }

    public static boolean isLanguageConfirmed() {
        return isTranslationEnabled();
    }

    public static boolean isLocalizationEnabled() {
        return isTranslationEnabled();
    }

    public static boolean isApplangaEnabled() {
        return isTranslationEnabled();
    }

    public static boolean isLanguageSelectionEnabled() {
        return isTranslationEnabled();
    }

    public static boolean isLanguageSelected() {
        return isTranslationEnabled();
    }
}
