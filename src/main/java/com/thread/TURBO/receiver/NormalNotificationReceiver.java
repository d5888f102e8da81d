package com.thread.TURBO.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import notification.NormalNotificationAlerts;

/**
 * The alarm of a custom (normal) notification went off: the stored notification is posted.
 */
public class NormalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(AlertReceiver.KEY_NOTIFICATION_ID, -1);
        if (id != -1) {
            new NormalNotificationAlerts(context).showNotificationById(context, id);
        }
    }
}
