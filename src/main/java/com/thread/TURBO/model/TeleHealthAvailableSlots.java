package com.thread.TURBO.model;

import java.util.List;

/**
 * Free visit slots of a site, day by day.
 */
public class TeleHealthAvailableSlots {

    public String siteId;
    public String visitId;
    public String timeZone;
    public List<DaySlots> availableSlots;

    /** The free slots of one day (date as yyyy-MM-dd). */
    public static class DaySlots {
        public String date;
        public List<Slot> slots;
    }

    /** One slot; start and end in epoch milliseconds. */
    public static class Slot {
        public long startTime;
        public long endTime;
    }
}
