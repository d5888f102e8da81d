package com.thread.TURBO.model;

import com.thread.TURBO.data.db.entity.SiteTeamVisitNotification;

import java.util.List;

/**
 * One page of site-visit reminders; from is the bound to ask from next time.
 */
public class SiteTeamVisitNotificationResponse {

    public List<SiteTeamVisitNotification> notifications;
    public Long from;
}
