package com.thread.TURBO.ui;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The language picker. It keeps the chosen language's texts for the rest of the app: server
 * messages by their message_key.
 */
public class LanguageSelectionActivity extends AppCompatActivity {

    public static Map<String, String> messageTranslations = new HashMap<>();

    /** The same texts, as the sign-in screens name them. */
    public static Map<String, String> translations = messageTranslations;
}
