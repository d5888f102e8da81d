/*
 * Gathers static helpers that the rest of the app calls without an instance. Three static fields
 * each hold the last dialog of their kind, and showing a progress dialog first closes the one
 * before it. The skin tracker's ordered area list and its image map live as JSON strings in the
 * preferences from PreferenceStore.getPreferences(true), and one shared Gson reads and writes them
 * whole. The signed-in profile and the app context are read from PreferenceStore.
 */
package com.thread.TURBO.utils;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.PsoriasisImageModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/** App-wide helpers: dialogs, network, files, dates, the signed-in user and the skin tracker prefs. */
public class Util {

    /**
     * Preference key under which the ordered list of skin tracker body areas is stored as a JSON
     * array.
     */
    private static final String AREAS = "skinTrackerAreas";
    /**
     * Preference key for a JSON object that maps an image group name (upperImageModel,
     * shoulderImageModel or lowerImageModel) to its list of images.
     */
    private static final String IMAGES = "skinTrackerImages";
    /**
     * Gson keeps no per-call state, so this one instance serves every read and write below.
     */
    private static final Gson GSON = new Gson();

    /**
     * Null until the first show and again after each hide; it holds only the most recent general
     * progress dialog.
     */
    private static ProgressDialog progressDialog;
    private static ProgressDialog scheduleProgressDialog;
    private static AlertDialog alertDialog;

    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        // Closes any dialog still open first, so repeated calls leave a single spinner on screen
        // and the field points at it.
        hideProgressDialog();
        // Indeterminate spinner with no title; cancelable decides whether back can dismiss it.
        progressDialog = ProgressDialog.show(context, null, message, true, cancelable);
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was already gone, so the next show starts from an empty
        // field.
        progressDialog = null;
    }

    /**
     * Another name for hideProgressDialog; it closes the general dialog, never the schedule one.
     */
    public static void hideProgressBar() {
        hideProgressDialog();
    }

    /** The blocking dialog shown while schedules are downloaded. */
    public static void showScheduleProgressDialog(Context context, String message, boolean cancelable) {
        // Kept apart from progressDialog, so hideProgressDialog leaves this dialog open and only
        // hideScheduleProgressDialog closes it.
        hideScheduleProgressDialog();
        scheduleProgressDialog = ProgressDialog.show(context, null, message, true, cancelable);
    }

    public static void hideScheduleProgressDialog() {
        if (scheduleProgressDialog != null && scheduleProgressDialog.isShowing()) {
            scheduleProgressDialog.dismiss();
        }
        scheduleProgressDialog = null;
    }

    public static void showAlertDialog(Context context, String message) {
        // The OK button has no listener and only closes the dialog; the field is not cleared when
        // it closes, so dismissAlertDialog relies on isShowing.
        alertDialog = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showAlertDialog(Context context, String title, String message, String ok, String cancel,
                                       View.OnClickListener onOk) {
        // Passes no cancel listener, so the cancel button just closes the dialog.
        showAlertDialog(context, title, message, ok, cancel, onOk, null);
    }

    /** Two buttons; each listener (may be null) runs after its button closes the dialog. */
    public static void showAlertDialog(Context context, String title, String message, String ok, String cancel,
                                       View.OnClickListener onOk, View.OnClickListener onCancel) {
        // setCancelable(false) stops back presses and outside taps, so the user has to press one
        // of the two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton(ok, (d, w) -> click(onOk))
                .setNegativeButton(cancel, (d, w) -> click(onCancel));
        // A null or whitespace-only title leaves the dialog without a title bar.
        if (!isNullOrBlank(title)) {
            builder.setTitle(title);
        }
        alertDialog = builder.show();
    }

    /** One button; an empty cancel text leaves the second button out. */
    public static void showAlertDialogSingle(Context context, String title, String message, String ok, String cancel,
                                             View.OnClickListener onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton(ok, (d, w) -> click(onOk));
        // The check is isNullOrBlank, so a cancel text of null, "" or "  " gives a lone OK button,
        // while "No" adds a button that only closes the dialog.
        if (!isNullOrBlank(cancel)) {
            builder.setNegativeButton(cancel, null);
        }
        if (!isNullOrBlank(title)) {
            builder.setTitle(title);
        }
        alertDialog = builder.show();
    }

    /**
     * Clears the shared reference before the listener runs, so a dialog the listener itself opens
     * stays in the field; the listener is handed a null view, so it must not use its argument.
     */
    private static void click(View.OnClickListener listener) {
        alertDialog = null;
        if (listener != null) {
            listener.onClick(null);
        }
    }

    public static void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service is treated as offline.
        if (manager == null) {
            return false;
        }
        // getActiveNetwork gives null when offline, and the capabilities of a null network are
        // null, which counts as no network; NET_CAPABILITY_INTERNET means the network claims
        // internet access, not that it has been validated.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** Records whether the user allows notifications. */
    public static void checkNotificationPermission(Context context) {
        // The stored flag is a snapshot of the system setting at this call and does not follow
        // later changes until this runs again.
        PreferenceStore.put(PreferenceKeys.NOTIFICATIONS_ENABLED,
                NotificationManagerCompat.from(context).areNotificationsEnabled());
    }

    /**
     * Cancels the notification this app posted with this id and no tag.
     */
    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static void cancelAllNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static File getDataDir(Context context) {
        return context.getFilesDir();
    }

    public static File getDataDir(Context context, String path) {
        File dir = new File(context.getFilesDir(), path);
        // mkdirs also creates missing parents; its result is ignored, so the returned File is not
        // checked to exist.
        dir.mkdirs();
        return dir;
    }

    /** Deletes the downloaded archive folder (dataDir/asset_download) once it is extracted. */
    public static void deleteDataDir(Context context) {
        deleteExitsFileDir(new File(getDataDir(context), "asset_download"));
    }

    /**
     * Depth first: children are deleted before their folder because File.delete removes only empty
     * directories. A plain file has null listFiles and is deleted directly; a null or missing path
     * does nothing.
     */
    public static void deleteExitsFileDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteExitsFileDir(child);
            }
        }
        file.delete();
    }

    public static boolean isFilePathExits(Context context, String path) {
        // False for a null path; otherwise true when a file or a directory exists there.
        return path != null && new File(path).exists();
    }

    /** The app's files directory, ending with "/". */
    public static String getFilePath() {
        // Needs the app context stored under PreferenceKeys.APP_CONTEXT beforehand, since
        // getFilesDir is called on whatever is stored there.
        Context context = PreferenceStore.get(PreferenceKeys.APP_CONTEXT);
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    public static boolean isNullOrBlank(String value) {
        // Whitespace-only counts as blank: "  " gives true, " a " gives false.
        return value == null || value.trim().isEmpty();
    }

    public static boolean validateEmail(String email) {
        // Uses the platform's email pattern and requires the whole string to match; null gives
        // false.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhoneNumber(String digits) {
        // Checks only the length, 7 to 15 characters inclusive, not that the characters are
        // digits: "1234567" passes, "123456" fails.
        return digits != null && digits.length() >= 7 && digits.length() <= 15;
    }

    /** At least 8 characters with a letter, a digit and a symbol. */
    public static boolean isValidPassword(String password) {
        // Three lookaheads ask for a letter, a digit and a character that is neither letter, digit
        // nor whitespace, and (?s) lets the dot cross newlines; "abcdefg1" fails for lack of a
        // symbol, "abcdef1!" passes.
        return password != null && password.length() >= 8 && password.matches("(?s)(?=.*[a-zA-Z])(?=.*\\d)(?=.*[^a-zA-Z\\d\\s]).*");
    }

    /** The payload of a JWT as a JSON string. */
    public static String decoded(String token) {
        // A JWT is header.payload.signature, so the payload is the second part; a string with no
        // dot is decoded whole. URL_SAFE with NO_PADDING matches base64url without = padding, and
        // input that is not base64 makes Base64.decode throw IllegalArgumentException.
        String[] parts = token.split("\\.");
        String payload = parts.length > 1 ? parts[1] : parts[0];
        return new String(Base64.decode(payload, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                StandardCharsets.UTF_8);
    }

    public static String getCurrentDate(String pattern) {
        // Locale.US keeps digits and month names in English whatever the device locale; pattern
        // follows SimpleDateFormat syntax.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** The device's offset from UTC in minutes. */
    public static long getCurrentOffset() {
        // getOffset includes daylight saving at this instant; dividing milliseconds by 60000 gives
        // minutes, so UTC+5:30 is 19800000 ms, which becomes 330.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000L;
    }

    public static String getTimeZoneID() {
        return TimeZone.getDefault().getID();
    }

    /** The date in the user's locale: full for telehealth, long for activities, medium otherwise. */
    public static String localizationDate(Date date, String type) {
        // Any other type, null included, gets MEDIUM; equals is called on the literals, so a null
        // type does not throw.
        int style = "telehealth".equals(type) ? DateFormat.FULL : "activity".equals(type) ? DateFormat.LONG : DateFormat.MEDIUM;
        return DateFormat.getDateInstance(style, Locale.getDefault()).format(date);
    }

    public static String localizationTime(Date date) {
        // SHORT time style in the device locale, such as 3:30 PM in US English or 15:30 in German.
        return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    public static Spanned getSpannedText(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static String getCurrentUserName() {
        Profile profile = profile();
        // Prefers the value of getCognitoUsername and falls back to the email; null when no
        // profile is stored.
        return profile == null ? null : profile.getCognitoUsername() != null ? profile.getCognitoUsername() : profile.getEmail();
    }

    public static String getCurrentMobile() {
        Profile profile = profile();
        return profile == null ? null : profile.mobile;
    }

    private static Profile profile() {
        Object profile = PreferenceStore.get(PreferenceKeys.PROFILE);
        // Anything stored under PROFILE that is not a Profile, null included, reads as no profile.
        return profile instanceof Profile ? (Profile) profile : null;
    }

    private static SharedPreferences prefs() {
        return PreferenceStore.getPreferences(true);
    }

    /** The body areas still to photograph in the skin tracker, first is the current one. */
    public static ArrayList<String> getPrefs() {
        // A missing key hands Gson null, and Gson returns null for it, so an empty list is
        // returned instead; the TypeToken carries the element type that erasure would drop.
        ArrayList<String> areas = GSON.fromJson(prefs().getString(AREAS, null), new TypeToken<ArrayList<String>>() { }.getType());
        return areas == null ? new ArrayList<>() : areas;
    }

    /** Stores the chosen body areas, in the order they are photographed. */
    public static void setPrefs(ArrayList<String> areas) {
        // Overwrites the whole stored list; apply changes the in-memory preferences at once and
        // writes to disk in the background.
        prefs().edit().putString(AREAS, GSON.toJson(areas)).apply();
    }

    /** Drops the current (first) area from the list and stores the rest. */
    public static void removeSinglePrefs(ArrayList<String> areas) {
        // Also removes the first area from the caller's own list; an empty list is stored as []
        // rather than having the key removed.
        if (!areas.isEmpty()) {
            areas.remove(0);
        }
        prefs().edit().putString(AREAS, GSON.toJson(areas)).apply();
    }

    public static void removeAllPrefs() {
        // With the key gone, getPrefs returns an empty list.
        prefs().edit().remove(AREAS).apply();
    }

    public static HashMap<String, ArrayList<PsoriasisImageModel>> getImagesFromPref() {
        HashMap<String, ArrayList<PsoriasisImageModel>> images = GSON.fromJson(prefs().getString(IMAGES, null),
                new TypeToken<HashMap<String, ArrayList<PsoriasisImageModel>>>() { }.getType());
        // Same null handling as getPrefs: a missing key gives an empty map.
        return images == null ? new HashMap<>() : images;
    }

    public static void setUpperImageModelPrefs(List<PsoriasisImageModel> images) {
        // Each of the three setters replaces only its own group in the map and leaves the other
        // groups as stored.
        putImages("upperImageModel", images);
    }

    public static void setShoulderImageModelPrefs(List<PsoriasisImageModel> images) {
        putImages("shoulderImageModel", images);
    }

    public static void setLowerImageModelPrefs(List<PsoriasisImageModel> images) {
        putImages("lowerImageModel", images);
    }

    private static void putImages(String key, List<PsoriasisImageModel> images) {
        // Loads the whole map, replaces one key with a copy of the given list and saves the map
        // back, so the caller's later changes to its list are not stored.
        HashMap<String, ArrayList<PsoriasisImageModel>> all = getImagesFromPref();
        all.put(key, new ArrayList<>(images));
        prefs().edit().putString(IMAGES, GSON.toJson(all)).apply();
    }

    public static void removeAllImagePrefs() {
        // Clears all three image groups at once.
        prefs().edit().remove(IMAGES).apply();
    }
}
