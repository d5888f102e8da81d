/*
 * Tells whether text contains anything matching Android's web-URL pattern; null gives false.
 */
package org.talberia.backbone.utils;

import android.util.Patterns;

public class StepHelper {

    public static boolean isTextContainsUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text).find();
    }
}
