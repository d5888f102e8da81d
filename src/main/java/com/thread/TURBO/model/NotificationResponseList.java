package com.thread.TURBO.model;

import java.util.List;

/**
 * One page of notifications; the counters come as numeric text.
 */
public class NotificationResponseList {

    private List<NotificationDataModel> notificationDataModels;
    public String unreadCount;
    public String totalPages;
    public String currentPage;

    public List<NotificationDataModel> getNotificationDataModels() {
        return notificationDataModels;
    }
}
