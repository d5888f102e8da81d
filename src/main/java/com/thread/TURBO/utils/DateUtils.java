package com.thread.TURBO.utils;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Calendar-day arithmetic in the device's time zone. */
public final class DateUtils {

    private DateUtils() {
    }

    /** Whole calendar days from the day of {@code from} to the day of {@code to}. */
    public static int getDays(long from, long to) {
        return Days.daysBetween(new LocalDate(from), new LocalDate(to)).getDays();
    }

    public static String getLocalTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** The day of the time as yyyy-MM-dd. */
    public static String getPlainDateFromDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }
}
