package com.thread.TURBO.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.logging.AppLogger;
import app.logging.LogTags;
import notification.CustomNotificationScheduler;
import notification.PendingIntentFlags;
import notification.TaskNotificationScheduler;

/**
 * Acts on the notification broadcasts: alarms of the stored notifications are set once they were
 * (re)stored and cancelled before they are replaced; a posted notification opens the app when
 * tapped and reports here when it is swiped away.
 */
public class AlertReceiver extends BroadcastReceiver {

    public static final String KEY_NOTIFICATION_ID = "AlertReceiver.KEY_NOTIFICATION_ID";

    public static final String ALERT_CANCEL_ALL = "com.thread.notification.ALERT_CANCEL_ALL";
    public static final String TASK_ALERT_CREATE = "com.thread.notification.TASK_ALERT_CREATE";
    public static final String NORMAL_ALERT_CREATE = "com.thread.notification.NORMAL_ALERT_CREATE";
    public static final String NORMAL_ALERT_REMOVE = "com.thread.notification.NORMAL_ALERT_REMOVE";

    /** The app sends these actions to itself, so the receiver listens for them while the app runs. */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(ALERT_CANCEL_ALL);
        filter.addAction(TASK_ALERT_CREATE);
        filter.addAction(NORMAL_ALERT_CREATE);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(new AlertReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(new AlertReceiver(), filter);
        }
    }

    /** Cancels the alarms of the stored notifications, at once: callers clear or replace the rows next. */
    public static void cancelAll(Context context) {
        new TaskNotificationScheduler(context).cancelAllAlerts();
        new CustomNotificationScheduler(context).cancelAllAlerts();
    }

    public static PendingIntent getContentIntent(Context context, int notificationId) {
        return getContentIntent(context, notificationId, null);
    }

    /** Opens the app where it starts; a task's reminder names its task, which the activities tab then opens. */
    public static PendingIntent getContentIntent(Context context, int notificationId, String taskId) {
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (start == null) {
            start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        }
        start.putExtra(KEY_NOTIFICATION_ID, notificationId).putExtra("task_id", taskId);
        return PendingIntent.getActivity(context, notificationId, start, PendingIntentFlags.FLAGS.current());
    }

    /** Comes back here with the action when the notification is swiped away. */
    public static PendingIntent getDeleteIntent(Context context, int notificationId, String action) {
        Intent intent = new Intent(context, AlertReceiver.class).setAction(action);
        intent.putExtra(KEY_NOTIFICATION_ID, notificationId);
        return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntentFlags.FLAGS.current());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ALERT_CANCEL_ALL.equals(action)) {
            cancelAll(context);
        } else if (TASK_ALERT_CREATE.equals(action)) {
            new TaskNotificationScheduler(context).scheduleUpcoming();
        } else if (NORMAL_ALERT_CREATE.equals(action)) {
            new CustomNotificationScheduler(context).scheduleUpcoming();
        } else if (NORMAL_ALERT_REMOVE.equals(action)) {
            AppLogger.info(LogTags.TAG, "Notification dismissed : %s ", intent.getIntExtra(KEY_NOTIFICATION_ID, -1));
        }
    }
}
