/*
 * A small persistent key-value store over one private SharedPreferences file that keeps each
 * value's runtime type. put writes the value's class name and its Gson JSON under the key, and get
 * rebuilds an object of that class from the text. The typed getters and the putValue/putLong
 * aliases all go through those two methods. A null value, log and clear remove entries rather than
 * write them. The Context comes from PreferenceStore, so it must hold APP_CONTEXT before the first
 * call.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/**
 * A persistent String-keyed store for app events and cached values (status changes, the web socket
 * URL, the last site-visit notification time). Values keep their type: each is saved with its class.
 */
public final class EventLogger {

    private static final Gson GSON = new Gson();

    private EventLogger() {
    }

    /**
     * Looked up again on each call, so every method reads the same "EventLogger" file.
     */
    private static SharedPreferences prefs() {
        Context context = PreferenceStore.get(PreferenceKeys.APP_CONTEXT);
        return context.getSharedPreferences("EventLogger", Context.MODE_PRIVATE);
    }

    public static Object get(String key) {
        String stored = prefs().getString(key, null);
        if (stored == null) {
            return null;
        }
        // The class name never contains a newline, so the first one splits it from the JSON:
        // "java.lang.Long\n5" gives class java.lang.Long and JSON "5", which reads back as 5L.
        int split = stored.indexOf('\n');
        try {
            return GSON.fromJson(stored.substring(split + 1), Class.forName(stored.substring(0, split)));
        } catch (ClassNotFoundException e) {
            // A stored class that can no longer be loaded reads as absent.
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        // Both a missing key and an unloadable class give null here, so both return defaultValue.
        T value = (T) get(key);
        return value != null ? value : defaultValue;
    }

    public static long getLong(String key, long defaultValue) {
        Long value = (Long) get(key);
        return value != null ? value : defaultValue;
    }

    public static void put(String key, Object value) {
        // Storing null deletes the key, so a later get returns null or the default.
        if (value == null) {
            log(key);
            return;
        }
        prefs().edit().putString(key, value.getClass().getName() + "\n" + GSON.toJson(value)).apply();
    }

    public static void putValue(String key, Object value) {
        put(key, value);
    }

    public static void putLong(String key, long value) {
        // The long is boxed to Long, so the stored class name is java.lang.Long and getLong can
        // cast it back.
        put(key, value);
    }

    /** Clears the value kept under the key. */
    public static void log(String key) {
        prefs().edit().remove(key).apply();
    }

    public static void clear() {
        prefs().edit().clear().apply();
    }
}
