package com.thread.TURBO.model;

/**
 * A notification to show to the participant, also posted on the event bus so the task list
 * refreshes.
 */
public class RemoteNotificationModel {

    private String title;
    private String message;
    private String type;
    private String click_action;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setClick_action(String click_action) {
        this.click_action = click_action;
    }
}
