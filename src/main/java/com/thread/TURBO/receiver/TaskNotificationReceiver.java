/*
 * Posts a stored task reminder when its alarm broadcast arrives. onReceive reads the notification
 * id from the extra under AlertReceiver.KEY_NOTIFICATION_ID and looks up the stored
 * TaskNotification for that id through the app's task notification helper. It passes the result to
 * post, which builds and shows the notification. A tap reopens the app through AlertReceiver's
 * content intent, which carries the task id.
 */
package com.thread.TURBO.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.data.db.entity.TaskNotification;
import com.thread.TURBO.utils.SingleUtils;

import app.logging.AppLogger;
import app.logging.LogTags;
import app.resources.ResourceColors;
import notification.NotificationChannelFactory;
import prefs.PreferenceKeys;
import prefs.PreferenceStore;
import subscriptions.SubscriptionHelper;

/**
 * The alarm of a task notification went off: the stored notification is posted, unless
 * notifications are switched off (default on).
 */
public class TaskNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getIntExtra returns the fallback -1 when the extra is missing, and a broadcast without
        // an id names no stored row, so it is ignored.
        int id = intent.getIntExtra(AlertReceiver.KEY_NOTIFICATION_ID, -1);
        if (id == -1) {
            return;
        }
        // The result callback keeps the application context, not the context the broadcast was
        // delivered with.
        Context appContext = context.getApplicationContext();
        // The subscription is handed to SubscriptionHelper; a failed lookup is only logged, so
        // nothing is posted for it.
        SubscriptionHelper.add(MainApp.getTaskNotificationHelper(appContext).get(id)
                .compose(SingleUtils.applyDefault())
                .subscribe(notification -> post(appContext, id, notification),
                        error -> AppLogger.error(LogTags.TAG, "Task Notification Exception %s ", error.getMessage())));
    }

    private static void post(Context context, int id, TaskNotification notification) {
        // A missing row, or NOTIFICATIONS_ENABLED stored as false, ends here; an unset preference
        // counts as true.
        if (notification == null || !PreferenceStore.getOrDefault(PreferenceKeys.NOTIFICATIONS_ENABLED, true)) {
            return;
        }
        // The channel id "Custom" must match the channel created below. The content intent uses
        // this id as its request code and carries the task id, and auto-cancel removes the
        // notification once it is tapped.
        Notification notify = new NotificationCompat.Builder(context, "Custom")
                .setContentIntent(AlertReceiver.getContentIntent(context, id, notification.taskId))
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(ResourceColors.getString(R.string.reminder))
                .setContentText(notification.message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.message))
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Notification channels exist only from Android O (API 26). Creating one again with
            // the same id is allowed, so it is done on every post.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(NotificationChannelFactory.createChannel("Custom", "Custom Channel"));
            }
            // Notifying with the stored id replaces any notification already shown under that id.
            manager.notify(id, notify);
        }
    }
}
