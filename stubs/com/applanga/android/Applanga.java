// Stand-in for the Applanga localization SDK (com.applanga.android:Applanga, not served here).
// Strings come from the app's own resources; updates report completion at once.
package com.applanga.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.List;

public final class Applanga {

    private static Context appContext;

    private Applanga() {
    }

    private static void remember(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context wrapContext(Context base) {
        remember(base);
        return base;
    }

    /**
     * These overloads return the bundled resource string as it is, while the real SDK returns its
     * downloaded translation for the id when it has one.
     */
    public static String getString(Resources resources, int id) {
        return resources.getString(id);
    }

    public static String getString(Context context, int id) {
        remember(context);
        return context.getString(id);
    }

    public static String getString(androidx.fragment.app.Fragment fragment, int id) {
        return fragment.getString(id);
    }

    public static String getString(Resources resources, int id, Object... args) {
        return resources.getString(id, args);
    }

    public static String getString(Context context, int id, Object... args) {
        remember(context);
        return context.getString(id, args);
    }

    /** The app's string of that id, or the default when no context is known yet. */
    public static String getString(int id, String defaultValue) {
        return appContext != null ? appContext.getString(id) : defaultValue;
    }

    /** The app's string resource named by the key, else the default. */
    public static String getString(String key, String defaultValue) {
        if (appContext == null || key == null) {
            return defaultValue;
        }
        // Only the app's bundled string resources are searched by name, so the text is either that
        // resource or the default. The real SDK also looks up its own translations for the key.
        int id = appContext.getResources().getIdentifier(key, "string", appContext.getPackageName());
        return id != 0 ? appContext.getString(id) : defaultValue;
    }

    public static String[] getStringArray(Resources resources, int id) {
        return resources.getStringArray(id);
    }

    public static void setText(TextView view, CharSequence text) {
        view.setText(text);
    }

    public static void setText(TextView view, int id) {
        remember(view.getContext());
        view.setText(id);
    }

    public static void setHint(TextView view, CharSequence hint) {
        view.setHint(hint);
    }

    public static <B extends android.app.AlertDialog.Builder> B setTitle(B builder, CharSequence title) {
        builder.setTitle(title);
        return builder;
    }

    public static <B extends android.app.AlertDialog.Builder> B setMessage(B builder, CharSequence message) {
        builder.setMessage(message);
        return builder;
    }

    public static <B extends android.app.AlertDialog.Builder> B setMessage(B builder, int id) {
        builder.setMessage(id);
        return builder;
    }

    public static <B extends android.app.AlertDialog.Builder> B setPositiveButton(B builder, CharSequence text,
            DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return builder;
    }

    public static <B extends android.app.AlertDialog.Builder> B setPositiveButton(B builder, int id,
            DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(id, listener);
        return builder;
    }

    public static <B extends android.app.AlertDialog.Builder> B setNegativeButton(B builder, CharSequence text,
            DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return builder;
    }

    public static <B extends android.app.AlertDialog.Builder> B setNegativeButton(B builder, int id,
            DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(id, listener);
        return builder;
    }

    public static <B extends androidx.appcompat.app.AlertDialog.Builder> B setTitle(B builder, CharSequence title) {
        builder.setTitle(title);
        return builder;
    }

    public static <B extends androidx.appcompat.app.AlertDialog.Builder> B setTitle(B builder, int id) {
        builder.setTitle(id);
        return builder;
    }

    public static <B extends androidx.appcompat.app.AlertDialog.Builder> B setMessage(B builder, CharSequence message) {
        builder.setMessage(message);
        return builder;
    }

    public static <B extends androidx.appcompat.app.AlertDialog.Builder> B setMessage(B builder, int id) {
        builder.setMessage(id);
        return builder;
    }

    public static <B extends androidx.appcompat.app.AlertDialog.Builder> B setPositiveButton(B builder, CharSequence text,
            DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return builder;
    }

    public static <B extends androidx.appcompat.app.AlertDialog.Builder> B setPositiveButton(B builder, int id,
            DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(id, listener);
        return builder;
    }

    public static <B extends androidx.appcompat.app.AlertDialog.Builder> B setNegativeButton(B builder, CharSequence text,
            DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return builder;
    }

    public static <B extends androidx.appcompat.app.AlertDialog.Builder> B setNegativeButton(B builder, int id,
            DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(id, listener);
        return builder;
    }

    /** The app switches its own locale, which picks the language of the resources. */
    public static void setLanguage(String languageCulture) {
    }

    /** Reports the update of the current language as finished. */
    public static void update(ApplangaCallback callback) {
        // Success is posted to the main looper with nothing fetched, so the callback runs after
        // the caller returns. The real SDK reports only once its update has finished and can
        // report failure.
        new Handler(Looper.getMainLooper()).post(() -> callback.onLocalizeFinished(true));
    }

    public static void update(List<String> groups, List<String> languages, ApplangaCallback callback) {
        update(callback);
    }

    /** The SDK's draft-mode gesture; there is no draft mode here. */
    public static void dispatchTouchEvent(MotionEvent event, Activity activity) {
    }
}
