/*
 * Shows the stored language in one text view, preferring the display name and falling back to the
 * plain name when the display name is empty or absent.
 */
package com.thread.TURBO.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.thread.TURBO.R;

import prefs.PreferenceStore;

/** Shows the language the app runs in, as chosen at sign-up (display name, else its name). */
public class DisplaySelectedLanguageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_language);
        setTitle(R.string.label_language);
        // Both lookups default to "", so the view is left blank when neither preference is stored.
        String name = PreferenceStore.getPreferences(true).getString("languageDisplayName", "");
        if (name.isEmpty()) {
            name = PreferenceStore.getPreferences(true).getString("languageName", "");
        }
        ((TextView) findViewById(R.id.tv_selected_language)).setText(name);
    }
}
