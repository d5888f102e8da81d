package com.thread.TURBO.model;

/**
 * Asks for one page of the participant's notifications. studyStartDate is yyyy-MM-dd; date and
 * time are the (time-travel) reference moment, used when dateSelected is set.
 */
public class NotificationPostDataModel {

    private int page;
    private boolean markAsRead;
    private String timezoneOffset;
    private String studyStartDate;
    private String date;
    private String time;
    private boolean dateSelected;

    public NotificationPostDataModel(int page, boolean markAsRead, String timezoneOffset,
                                     String studyStartDate, String date, String time,
                                     boolean dateSelected) {
        this.page = page;
        this.markAsRead = markAsRead;
        this.timezoneOffset = timezoneOffset;
        this.studyStartDate = studyStartDate;
        this.date = date;
        this.time = time;
        this.dateSelected = dateSelected;
    }
}
