package com.thread.TURBO.ui;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's downloaded translations. Only these shared tables and their loaders are used; no
 * screen of this name is started anywhere in the app.
 */
public final class LanguageSelectionActivity {

    /** Strings of the language resource file (filesDir/Languages/language.json). */
    public static HashMap<String, String> languageStrings = new HashMap<>();
    /** Keys that come with the licence file (filesDir/Pem/licence.pem). */
    public static HashMap<String, String> languageKeys = new HashMap<>();
    /** Server messages by English text. */
    public static Map<String, String> translations = new HashMap<>();
    /** Server messages by message key. */
    public static Map<String, String> messageTranslations = new HashMap<>();

    private LanguageSelectionActivity() {
    }

    /** The strings of the downloaded language file, or null when there is none or it is not a JSON object. */
    public static Map<String, String> readLanguageFile(Context context) {
        return readJson(new File(context.getFilesDir(), "Languages/language.json"));
    }

    /** The keys stored with the licence file, or null when there is none or it holds no JSON object. */
    public static Map<String, String> getStoredLanguageKeys(Context context) {
        return readJson(new File(context.getFilesDir(), "Pem/licence.pem"));
    }

    private static Map<String, String> readJson(File file) {
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new FileReader(file)) {
            return new Gson().fromJson(reader, new TypeToken<HashMap<String, String>>() { }.getType());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
