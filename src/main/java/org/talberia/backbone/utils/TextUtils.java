/*
 * Null-tolerant string checks and UTF-8 URL encoding.
 */
package org.talberia.backbone.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TextUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrBlank(String text) {
        // Unlike isEmpty, a text of only spaces counts as blank here.
        return text == null || text.trim().isEmpty();
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms always support UTF-8, so the checked exception is rewrapped instead
            // of declared.
            throw new IllegalStateException(e);
        }
    }
}
