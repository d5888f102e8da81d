/*
 * Maps a culture code to a Locale, using the device default when none is given.
 */
package org.talberia.backbone.utils;

import java.util.Locale;

public class LanguageUtils {

    /** culture is "en", "en-US" or "en_US". */
    public static Locale getLocaleFromSelectedLanguage(String culture) {
        if (culture == null || culture.isEmpty()) {
            return Locale.getDefault();
        }
        // forLanguageTag expects hyphens, so "en_US" becomes "en-US" first.
        return Locale.forLanguageTag(culture.replace('_', '-'));
    }
}
