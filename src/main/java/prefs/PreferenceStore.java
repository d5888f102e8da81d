package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.util.Date;

import prefs.PreferenceKeys.Key;

/**
 * The app's typed key/value store over SharedPreferences. Values are kept as their class name and
 * JSON, so any model can be stored; the application context ({@link PreferenceKeys#APP_CONTEXT}) is
 * kept in memory only, and putting it is what gives the store its context.
 */
public final class PreferenceStore {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, c) -> new JsonPrimitive(date.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, c) -> new Date(json.getAsLong()))
            .create();

    private static Context context;
    private static String storeName;

    private PreferenceStore() {
    }

    private static SharedPreferences prefs() {
        String name = storeName != null ? storeName : context.getPackageName() + "_preferences";
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The raw SharedPreferences of the current store. */
    public static SharedPreferences get(boolean appStore) {
        return prefs();
    }

    public static SharedPreferences getPreferences(boolean appStore) {
        return prefs();
    }

    public static SharedPreferences getPrefs(boolean appStore) {
        return prefs();
    }

    public static SharedPreferences sharedPreferences(boolean appStore) {
        return prefs();
    }

    public static SharedPreferences getSharedPreferences(boolean appStore) {
        return prefs();
    }

    /** Reads the value of the key, or the key's default (false for Boolean keys, else null). */
    @SuppressWarnings("unchecked")
    public static <T> T get(Key<? super T> key) {
        if (key == PreferenceKeys.APP_CONTEXT) {
            return (T) context;
        }
        String stored = context == null ? null : prefs().getString(key.key, null);
        if (stored == null) {
            return (T) key.defaultValue;
        }
        int split = stored.indexOf('\n');
        try {
            return (T) GSON.fromJson(stored.substring(split + 1), Class.forName(stored.substring(0, split)));
        } catch (ClassNotFoundException | RuntimeException e) {
            return (T) key.defaultValue;
        }
    }

    public static <T> T get(Key<? super T> key, T defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    public static <T> T getOrDefault(Key<? super T> key, T defaultValue) {
        return contains(key) ? get(key) : defaultValue;
    }

    public static <T> T getValue(Key<? super T> key, T defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    public static <T> T getObject(Key<? super T> key, T defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    public static boolean getBoolean(Key<Boolean> key) {
        return get(key);
    }

    public static boolean getBoolean(Key<Boolean> key, boolean defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    public static boolean getFlag(Key<Boolean> key) {
        return get(key);
    }

    public static Boolean isEnabled(Key<Boolean> key) {
        return get(key);
    }

    public static int getInt(Key<Integer> key, int defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    public static <T> void put(Key<T> key, T value) {
        if (key == PreferenceKeys.APP_CONTEXT) {
            context = value == null ? null : ((Context) value).getApplicationContext();
            return;
        }
        if (value == null) {
            remove(key);
            return;
        }
        prefs().edit().putString(key.key, value.getClass().getName() + "\n" + GSON.toJson(value)).apply();
    }

    public static <T> void save(Key<T> key, T value) {
        put(key, value);
    }

    public static void remove(Key<?> key) {
        prefs().edit().remove(key.key).apply();
    }

    /** Drops every value of the current store; each key then reads as its default. */
    public static void clear() {
        prefs().edit().clear().apply();
    }

    /** Switches to the store named by the key, e.g. the instance app's own store. */
    public static void selectStore(Key<?> key) {
        storeName = context.getPackageName() + "_" + key.key;
    }

    private static boolean contains(Key<?> key) {
        return key == PreferenceKeys.APP_CONTEXT || (context != null && prefs().contains(key.key));
    }
}
