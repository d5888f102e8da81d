/*
 * Defines the names and defaults under which PreferenceStore keeps each setting. Each Key pairs
 * its SharedPreferences entry name with the value reads return when nothing is stored or the
 * stored text cannot be parsed. A key's T only types calls at compile time; the class read back
 * comes from the class name stored with the JSON. Most keys read as null until set, flags read as
 * false, and DAYS_AHEAD reads as 0.
 */
package prefs;

import android.content.Context;

import java.util.Date;

import storage.StoredValues;

/**
 * The typed keys of {@link PreferenceStore}. Boolean keys read as false until set, all others as null.
 * Keys whose value is a model class are typed Object here, so the store does not depend on the model.
 */
public final class PreferenceKeys {

    /**
     * PreferenceStore compares keys by reference, which is how it singles out APP_CONTEXT, so
     * callers must use these constants; the package-private constructor keeps key creation inside
     * this package.
     */
    public static final class Key<T> {
        public final String key;
        public final T defaultValue;

        Key(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }

    /**
     * T is inferred from the field's declared type, so one helper serves every type; the null
     * default makes an unset key read as null.
     */
    private static <T> Key<T> key(String name) {
        return new Key<>(name, null);
    }

    /**
     * A FALSE default lets getBoolean and getFlag, which unbox the result, give false for an unset
     * flag instead of failing on null.
     */
    private static Key<Boolean> flag(String name) {
        return new Key<>(name, Boolean.FALSE);
    }

    /**
     * Each string is the entry's name in SharedPreferences, so changing a string loses the value
     * stored under the old one.
     */
    public static final Key<Integer> ACCOUNT_COUNT = key("ACCOUNT_COUNT");
    public static final Key<Boolean> ACCOUNT_ON_CALL = flag("ACCOUNT_ON_CALL");
    /**
     * Never written to SharedPreferences: putting it keeps the application context in memory. It
     * must be put before the other keys are used, because until then reads give defaults and
     * writes need this context to name the store.
     */
    public static final Key<Context> APP_CONTEXT = key("APP_CONTEXT");
    public static final Key<Boolean> CALENDAR_OPEN = flag("CALENDAR_OPEN");
    public static final Key<Boolean> CALL_IN_PROGRESS = flag("CALL_IN_PROGRESS");
    public static final Key<String> CHANGED_STUDY_VERSION = key("CHANGED_STUDY_VERSION");
    public static final Key<String> COMPILED_STUDY_VERSION = key("COMPILED_STUDY_VERSION");
    /**
     * Object-typed keys hold whatever class was put; get rebuilds that class from its stored name,
     * and a wrong cast fails only where the caller uses the value.
     */
    public static final Key<Object> COMPLETION_SUMMARIES = key("COMPLETION_SUMMARIES");
    public static final Key<Boolean> CONNECTION_ALERT_ENABLED = flag("CONNECTION_ALERT_ENABLED");
    public static final Key<Object> CONSENT_BODY = key("CONSENT_BODY");
    public static final Key<Boolean> CURRENT_USER_IS_LOGGED_IN = flag("CURRENT_USER_IS_LOGGED_IN");
    public static final Key<Integer> CUSTOM_START_DAY = key("CUSTOM_START_DAY");
    public static final Key<Boolean> CUSTOM_START_DAY_ENABLED = flag("CUSTOM_START_DAY_ENABLED");
    public static final Key<Object> DAILY_SUMMARIES = key("DAILY_SUMMARIES");
    public static final Key<Boolean> DATA_PRIVACY_STATUS_DISPLAYED = flag("DATA_PRIVACY_STATUS_DISPLAYED");
    public static final Key<Boolean> DATE_UNLOCKED = flag("DATE_UNLOCKED");
    /** The study day travelled to, whose normal notifications are rescheduled. */
    public static final Key<Integer> DAYS_AHEAD = new Key<>("DAYS_AHEAD", 0);
    public static final Key<Object> DISABLE_ITEMS = key("DISABLE_ITEMS");
    public static final Key<Boolean> DISABLE_TASK_LOAD = flag("DISABLE_TASK_LOAD");
    public static final Key<Boolean> DT_VERSION_POSTED = flag("DT_VERSION_POSTED");
    public static final Key<Boolean> EXTENDED_DATA_RETENTION = flag("EXTENDED_DATA_RETENTION");
    /** Names the store used once an instance app is set up (see {@link PreferenceStore#selectStore}). */
    public static final Key<Object> INSTANCE_APP = key("INSTANCE_APP");
    /**
     * USE_SELECTED_DATE is this same object, so a write under either name is seen by the other.
     */
    public static final Key<Boolean> IS_DATE_SELECTED = flag("IS_DATE_SELECTED");
    public static final Key<Boolean> IS_SURVEY_INITITALIZED = flag("IS_SURVEY_INITITALIZED");
    public static final Key<Boolean> LANDSCAPE_PROMPT_EXHAUSTED = flag("LANDSCAPE_PROMPT_EXHAUSTED");
    public static final Key<Object> LANGUAGE_COUNTRY_JSON = key("LANGUAGE_COUNTRY_JSON");
    public static final Key<Boolean> LANGUAGE_ID_POSTED = flag("LANGUAGE_ID_POSTED");
    /**
     * A Long is restored as Long because its class name is stored alongside the JSON number.
     */
    public static final Key<Long> LAST_SYNC_TIME = key("LAST_SYNC_TIME");
    public static final Key<Integer> LOG_LEVEL = key("LOG_LEVEL");
    public static final Key<Object> MULTI_CONSENT_BODY = key("MULTI_CONSENT_BODY");
    public static final Key<Boolean> NOTIFICATIONS_ENABLED = flag("NOTIFICATIONS_ENABLED");
    public static final Key<Boolean> ONBOARDING_DONE = flag("ONBOARDING_DONE");
    public static final Key<String> OUTLINE_PATH = key("OUTLINE_PATH");
    public static final Key<String> PARTICIPANT_STATUS = key("PARTICIPANT_STATUS");
    public static final Key<Long> PARTICIPANT_TIME = key("PARTICIPANT_TIME");
    public static final Key<String> PASSCODE = key("PASSCODE");
    public static final Key<Object> PASSWORD_UPDATE = key("PASSWORD_UPDATE");
    public static final Key<Object> PENDING_CONSENT = key("PENDING_CONSENT");
    public static final Key<Object> PROFILE = key("PROFILE");
    public static final Key<Integer> PUSH_PROMPT_COUNT = key("PUSH_PROMPT_COUNT");
    /**
     * PreferenceStore's Gson adapter stores dates as epoch milliseconds, so a read gives back the
     * same instant.
     */
    public static final Key<Date> REFERENCE_DATE = key("REFERENCE_DATE");
    public static final Key<String> RELEASE_VERSION = key("RELEASE_VERSION");
    public static final Key<Boolean> SCHEDULE_GENERATION_FAILED = flag("SCHEDULE_GENERATION_FAILED");
    public static final Key<Date> SELECTED_DATE = key("SELECTED_DATE");
    public static final Key<Object> SESSION_INFO = key("SESSION_INFO");
    public static final Key<Boolean> SIGNED_IN = flag("SIGNED_IN");
    /**
     * Typed with the model class itself; it is stored like any other value, by class name and
     * JSON.
     */
    public static final Key<com.thread.TURBO.model.SiteInfo> SITE_INFO = key("SITE_INFO");
    public static final Key<StoredValues> STORED_VALUES = key("STORED_VALUES");
    public static final Key<Boolean> STUDY_STARTED = flag("STUDY_STARTED");
    public static final Key<Date> STUDY_START_DATE = key("STUDY_START_DATE");
    public static final Key<String> STUDY_START_OFFSET = key("STUDY_START_OFFSET");
    public static final Key<Integer> STUDY_VERSION_ACCOUNT_COUNT = key("STUDY_VERSION_ACCOUNT_COUNT");
    public static final Key<Integer> SYNC_START_INDEX = key("SYNC_START_INDEX");
    public static final Key<String> TIME_OFFSET = key("TIME_OFFSET");
    public static final Key<Boolean> TIME_TRAVEL_ACTIVE = flag("TIME_TRAVEL_ACTIVE");
    public static final Key<Date> TIME_TRAVEL_DATE = key("TIME_TRAVEL_DATE");
    public static final Key<Boolean> TIME_TRAVEL_ENABLED = flag("TIME_TRAVEL_ENABLED");
    public static final Key<String> TIME_TRAVEL_MILLIS = key("TIME_TRAVEL_MILLIS");
    public static final Key<String> TIME_TRAVEL_TIME = key("TIME_TRAVEL_TIME");
    public static final Key<Boolean> TIME_TRAVEL_UNLOCKED = flag("TIME_TRAVEL_UNLOCKED");
    public static final Key<Boolean> TOUCH_ID = flag("TOUCH_ID");
    public static final Key<Boolean> UAT_TIME_TRAVEL = flag("UAT_TIME_TRAVEL");
    public static final Key<Object> USER_SESSION = key("USER_SESSION");
    public static final Key<Boolean> USE_PARTICIPANT_TIME = flag("USE_PARTICIPANT_TIME");
    public static final Key<Boolean> USE_REFERENCE_DATE = flag("USE_REFERENCE_DATE");
    /** The calendar reads under this name the flag the tasks screen writes as IS_DATE_SELECTED. */
    public static final Key<Boolean> USE_SELECTED_DATE = IS_DATE_SELECTED;
    public static final Key<Boolean> VALIDIC_CHANGED = flag("VALIDIC_CHANGED");
    public static final Key<Boolean> VALIDIC_CONNECTED = flag("VALIDIC_CONNECTED");
    public static final Key<String> WEB_SOCKET_URL = key("WEB_SOCKET_URL");

    /**
     * This class holds only constants, so no instances are made.
     */
    private PreferenceKeys() {
    }
}
