package com.thread.TURBO.datasync.job;

import android.content.Context;

import com.thread.TURBO.MainApp;

/**
 * Sets the alarms of the stored task and custom notifications of the coming days, after the
 * schedules and notifications were (re)stored.
 */
public final class ScheduleNotificationJob {

    private ScheduleNotificationJob() {
    }

    public static void schedule(Context context) {
        MainApp.dataProvider.scheduleAlarms(context);
    }
}
