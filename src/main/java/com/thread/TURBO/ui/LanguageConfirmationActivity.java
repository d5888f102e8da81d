package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.onboarding.OnboardingActivity;

/**
 * Shows the language and country just chosen; confirming goes on to onboarding, where the
 * participant signs in or up.
 */
public class LanguageConfirmationActivity extends StudyBaseActivity implements View.OnClickListener {

    private static final String EXTRA_LANGUAGE = "languageName";
    private static final String EXTRA_COUNTRY = "countryName";

    public static Intent newIntent(Context context, String languageName, String countryName) {
        return new Intent(context, LanguageConfirmationActivity.class)
                .putExtra(EXTRA_LANGUAGE, languageName)
                .putExtra(EXTRA_COUNTRY, countryName);
    }

    /**
     * Screens ask this whether study texts are to be translated: they are when the study has
     * translations (Applanga) enabled.
     */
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_confirmation);
        Applanga.setText((TextView) findViewById(R.id.language_value), getIntent().getStringExtra(EXTRA_LANGUAGE));
        Applanga.setText((TextView) findViewById(R.id.country_value), getIntent().getStringExtra(EXTRA_COUNTRY));
        findViewById(R.id.confirmBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(this, OnboardingActivity.class));
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Applanga.wrapContext(newBase));
    }

    /** The main screen's name for the same check: its tab titles come translated. */
    public static boolean shouldLocalizeMenu() {
        return isTranslationEnabled();
    }
}
