/*
 * View helpers: appending an input filter, creating fragments by reflection, and building a simple
 * OK dialog.
 */
package org.talberia.backbone.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;

import androidx.fragment.app.Fragment;

import org.talberia.backbone.R;

import java.util.Arrays;

public class ViewUtils {

    public static InputFilter[] addFilter(InputFilter[] filters, InputFilter filter) {
        // Returns a new array, so the caller must apply it, e.g. with setFilters; two filters in
        // give three out, with filter last.
        InputFilter[] result = Arrays.copyOf(filters, filters.length + 1);
        result[filters.length] = filter;
        return result;
    }

    public static Fragment createFragment(String className) {
        try {
            // asSubclass throws ClassCastException if the class is not a Fragment; only a missing
            // class becomes IllegalArgumentException.
            return createFragment(Class.forName(className).asSubclass(Fragment.class));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(className, e);
        }
    }

    public static Fragment createFragment(Class<? extends Fragment> fragmentClass) {
        try {
            // Needs a public no-argument constructor; any reflective failure becomes
            // IllegalArgumentException naming the class.
            return fragmentClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(fragmentClass.getName(), e);
        }
    }

    /** A message with an OK button; the caller shows it. */
    public static AlertDialog showPopUpDialog(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.rsb_ok, (dialog, which) -> dialog.dismiss())
                .create();
    }
}
