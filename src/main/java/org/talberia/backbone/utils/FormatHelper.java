/*
 * Date and time text helpers: a shared pattern with a numeric zone offset, locale display formats,
 * the default zone id, and UTC timestamps.
 */
package org.talberia.backbone.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatHelper {

    /**
     * Z writes the default zone's numeric offset, e.g. +0100, unlike the literal Z in getUTCTime.
     */
    public static final DateFormat DEFAULT_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

    public static DateFormat getFormat(int dateStyle, int timeStyle) {
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle);
    }

    public static String getLocalTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getUTCTime(Date date) {
        // The formatter is set to UTC, so the literal 'Z' matches the zone actually used.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
