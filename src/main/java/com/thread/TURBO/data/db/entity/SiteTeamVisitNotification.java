package com.thread.TURBO.data.db.entity;

/**
 * A site-visit reminder as the server sends it (action "add" or "delete"), stored by id.
 */
public class SiteTeamVisitNotification {

    public String id;
    public String nId;
    public String appointmentId;
    public String message;
    public String action;
}
