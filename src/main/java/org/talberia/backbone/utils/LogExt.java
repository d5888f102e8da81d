/*
 * Logs a throwable under the class's simple name as tag; a null message is logged as the text
 * "null".
 */
package org.talberia.backbone.utils;

import android.util.Log;

public class LogExt {

    public static void e(Class<?> type, Throwable throwable) {
        Log.e(type.getSimpleName(), String.valueOf(throwable.getMessage()), throwable);
    }
}
