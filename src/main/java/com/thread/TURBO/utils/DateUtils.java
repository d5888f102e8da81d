/*
 * Date helpers built on the default time zone and Calendar. Day counts and "today" both go through
 * startOfDay, which sets a moment to local midnight. The 12-hour inputs are folded with hour % 12
 * plus an AM/PM flag, so 12 AM is midnight and 12 PM is noon. The time-travel helper reads a
 * stored date and time from PreferenceStore and falls back to the real now.
 */
package com.thread.TURBO.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

public class DateUtils {

    /** Whole calendar days from the day of fromMillis to the day of toMillis (local time). */
    public static int getDays(long fromMillis, long toMillis) {
        long from = startOfDay(fromMillis).getTimeInMillis();
        long to = startOfDay(toMillis).getTimeInMillis();
        // Rounding absorbs daylight-saving days. For example, a 23-hour day gives 0.958, which
        // rounds to 1.
        return Math.round((to - from) / (float) TimeUnit.DAYS.toMillis(1));
    }

    public static Date getTodayDate() {
        return startOfDay(System.currentTimeMillis()).getTime();
    }

    /** Today at the given 12-hour clock time ("AM"/"PM"), in epoch millis. */
    public static long getMillisForTime(int hour, int minute, String amPm) {
        Calendar calendar = Calendar.getInstance();
        // HOUR takes 0 to 11, so hour 12 becomes 0; with PM that is noon, and with AM it is
        // midnight.
        calendar.set(Calendar.HOUR, hour % 12);
        calendar.set(Calendar.AM_PM, "PM".equalsIgnoreCase(amPm) ? Calendar.PM : Calendar.AM);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** A 12-hour clock time ("7", "5", "PM") as "HH:mm:ss" ("19:05:00"). */
    public static String setTimeIn24Format(String hour, String minute, String amPm) {
        // Any value other than "PM" counts as AM. For example, ("12", "30", "AM") gives 00:30:00
        // and ("12", "0", "PM") gives 12:00:00.
        int h = Integer.parseInt(hour.trim()) % 12 + ("PM".equalsIgnoreCase(amPm.trim()) ? 12 : 0);
        return String.format(Locale.US, "%02d:%02d:00", h, Integer.parseInt(minute.trim()));
    }

    /** Now, or the time-travel date at the time-travel time ("hour,minute,AM|PM") when one is set. */
    public static Date getUATTimeTravelDateAndTimeCombination() {
        Date date = PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_DATE);
        String time = PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_TIME);
        // A missing date, a missing time or fewer than three comma-separated parts fall back to
        // the real current time.
        if (date == null || time == null || time.split(",").length < 3) {
            return new Date();
        }
        String[] parts = time.split(",");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Seconds and millis are not reset, so they stay as stored in the time-travel date.
        calendar.set(Calendar.HOUR, Integer.parseInt(parts[0].trim()) % 12);
        calendar.set(Calendar.AM_PM, "PM".equalsIgnoreCase(parts[2].trim()) ? Calendar.PM : Calendar.AM);
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        return calendar.getTime();
    }

    /** The local date of the moment as yyyy-MM-dd. */
    public static String getPlainDateFromDateTime(long millis) {
        // Each call makes its own formatter, so no formatter instance is shared between callers.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    public static String getLocalTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getTimeInEpoch() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Midnight is taken in the default time zone, which is also the zone the day counts use.
     */
    private static Calendar startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
