package com.thread.TURBO.model;

import java.util.List;

/**
 * The study days on which the participant had scheduled activities.
 */
public class CalendarHistoryModel {

    private List<ScheduleDatesBean> scheduleDates;

    public List<ScheduleDatesBean> getScheduleDates() {
        return scheduleDates;
    }

    public static class ScheduleDatesBean {
        private int scheduleDay;

        public int getScheduleDay() {
            return scheduleDay;
        }
    }
}
