package com.thread.TURBO;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity;
import com.thread.TURBO.ui.SplashActivity;
import com.thread.TURBO.ui.fragment.CountryLanguageSelection.CountryItem;
import com.thread.TURBO.ui.fragment.CountryLanguageSelection.LanguageItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Robolectric hosts it, against the study server stand-in, and prints what the
 * screen shows once the start settles (each visible view's id and text):
 *
 *     mvn -B -q test -Dtest=StartApp
 *
 * The start is the shared test support's (ParticipantSupport): a new install, the launcher activity
 * the manifest declares, MainApp the application Robolectric creates from it, the app pointed at the
 * stand-in by the server preferences a chosen country leaves ("country" and "countryBaseURL").
 * Background work runs on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    @Test
    public void start() throws Exception {
        System.out.println("study server stand-in: " + participant.server.url());
        Activity screen = participant.launch();
        System.out.println("screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        if (screen instanceof CountryAndLanguageSelectionActivity) {
            // What its two pickers offer.
            StringBuilder countries = new StringBuilder();
            for (CountryItem country : SplashActivity.countryItems) {
                countries.append(countries.length() > 0 ? ", " : "").append(country.getName());
            }
            StringBuilder languages = new StringBuilder();
            for (LanguageItem language : SplashActivity.languageItems) {
                languages.append(languages.length() > 0 ? ", " : "").append(language.getDisplayName());
            }
            System.out.println("  countries offered: " + countries);
            System.out.println("  languages offered: " + languages);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            String id;
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = Integer.toHexString(view.getId());
            }
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("  " + id + " (" + view.getClass().getSimpleName() + ")" + text);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  - (" + view.getClass().getSimpleName() + ") \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
