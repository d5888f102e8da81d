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
 * Shows the language and country just chosen. Confirming goes on to onboarding (or, for a
 * signed-in participant, home); changing goes back to the country and language screen.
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
        findViewById(R.id.changeBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.confirmBtn) {
            Intent next;
            if (MainApp.dataProvider.isSignedIn(this)) {
                next = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                next = new Intent(this, OnboardingActivity.class);
            }
            startActivity(next);
        } else {
            startActivity(new Intent(this, CountryAndLanguageSelectionActivity.class));
        }
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Applanga.wrapContext(newBase));
    }
}
