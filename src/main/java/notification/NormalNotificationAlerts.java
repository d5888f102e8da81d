/*
 * Re-arms stored NormalNotification rows against a shifted clock, or shows them at once.
 * TIME_OFFSET moves the study start to a travelled now, and each row's alarm time is measured from
 * it. rescheduleAll loads rows for the DAYS_AHEAD preference and passes them to rescheduleAlerts.
 * That method cancels each row's alarm, then either shows the row immediately when its minute
 * matches the travelled now, or arms an exact wakeup alarm at the same gap from the real clock.
 * showNotificationById reads one row and posts it on the "Custom" channel, unless the participant
 * is withdrawn, the row is disabled or notifications are switched off.
 */
package notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;
import app.resources.ResourceColors;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.ParticipantStatus;
import com.thread.TURBO.data.db.NormalNotificationHelper;
import com.thread.TURBO.data.db.entity.NormalNotification;
import com.thread.TURBO.receiver.AlertReceiver;
import com.thread.TURBO.receiver.NormalNotificationReceiver;
import com.thread.TURBO.utils.SingleUtils;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import app.logging.AppLogger;
import app.logging.LogTags;

import org.joda.time.DateTime;
import org.joda.time.Period;

import subscriptions.SubscriptionHelper;

import io.reactivex.Single;

public class NormalNotificationAlerts {

    private Context context;
    private NormalNotificationHelper normalHelper;

    public NormalNotificationAlerts(Context context) {
        this.context = context;
        normalHelper = MainApp.normalNotificationHelper(context);
    }


    /**
     * Each row's old alarm is cancelled first, so an earlier alarm with that id cannot fire
     * alongside this one. Rows whose gap is zero or negative end up with no alarm at all.
     */
    private void rescheduleAlerts(List<NormalNotification> notifications) {

        for (NormalNotification n : notifications) {

        cancelAlert(n.id);

        // Start of the row's study day plus its ISO period, computed the same way as in
        // CustomNotificationScheduler.
        Date execTime = computeAlertTime(MainApp.studyManager.getStartOfDay().plusDays(n.scheduleDay).getMillis(), n.duration);

            // TIME_OFFSET (a string of milliseconds, written when a date is travelled to) is how
            // far the travelled clock stands past the study start: the shifted start is the
            // travelled now.
            long timeOffSet = Long.parseLong(PreferenceStore.get(PreferenceKeys.TIME_OFFSET));
            // getStartDate is used as epoch milliseconds. A non-numeric TIME_OFFSET makes
            // parseLong throw, which stops the loop for the remaining rows.
            Date studyStartDate = new Date(MainApp.studyManager.getStartDate() + timeOffSet);

            // Local date, hour and minute are compared. Seconds are ignored, so a start of
            // Monday 09:00:30 matches an alert at 09:00 on that same Monday.
            if (studyStartDate.getYear() == execTime.getYear() && studyStartDate.getMonth() == execTime.getMonth() &&
                    studyStartDate.getDate() == execTime.getDate() && studyStartDate.getHours() == execTime.getHours() &&
                    studyStartDate.getMinutes() == execTime.getMinutes()) {



                // Shown directly rather than through an alarm, since the travelled now already
                // stands at this row's minute.
                showNotificationById(context, n.id);







            } else {
                // The alarm fires this gap from now, not at execTime. For example, a travelled now
                // of 08:00 and execTime of 09:30 give 90 minutes, so it fires 90 minutes after
                // this call. Gaps of zero or less are skipped.
                long duration = execTime.getTime() - studyStartDate.getTime();
                if (duration <= 0) {
                    continue;
                }
                // Built with the same id-keyed intent that cancelAlert rebuilds, so a later cancel
                // of this id finds this alarm.
                PendingIntent pendingIntent = buildPendingIntent(n.id);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // This is an exact wakeup alarm, unlike the RTC alarms in the schedulers.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + duration, pendingIntent);

            }



        }

    }


    /**
     * Builds an intent equal to the one CustomNotificationScheduler arms: same receiver, same
     * request code. Cancelling here therefore also clears alarms armed there.
     */
    private PendingIntent buildPendingIntent(int notificationId) {
        Intent intent = new Intent(context, NormalNotificationReceiver.class);
        intent.putExtra("AlertReceiver.KEY_NOTIFICATION_ID", notificationId);
        return PendingIntent.getBroadcast(
                context,
                notificationId,
                intent,
                PendingIntentFlags.FLAGS.current()
        );
    }



    /**
     * Reads the row asynchronously and does all the work in the success callback; a null row is
     * ignored. The row is skipped when the participant is active with modifications and the row's
     * server notificationId is in the disabled resource list. A null participant status counts as
     * not withdrawn.
     */
    public void showNotificationById(Context context, int id) {
        SubscriptionHelper.add(MainApp.normalNotificationHelper(context)
                .get(id)
                .compose(SingleUtils.applyDefault())
                .subscribe((notification)->{

                            String participantStatus = MainApp.studyManager.getParticipantStatus();
                            AppLogger.debug(LogTags.TAG, "Participant Status : %s ", participantStatus);

                            // WITHDRAWN
                            if (notification != null) {

                                // Compared with the enum's name, ignoring case, so any casing of
                                // WITHDRAWSTUDY matches.
                                if (participantStatus == null || !participantStatus.equalsIgnoreCase(ParticipantStatus.WITHDRAWSTUDY.name())) {

                                    if (MainApp.studyManager.getParticipant().isActiveWithModifications() &&
                                            MainApp.participantStatusRepo.getCustomNotificationResourceIds().contains(notification.notificationId)) {
                                        AppLogger.info(LogTags.TAG, "Normal Notification Disabled: ID : %s , Message : %s ", notification.notificationId, notification.message);
                                        return;
                                    }

                                    AppLogger.info(LogTags.TAG, "Normal: Notification ID : %s , Notification Message : %s ", notification.notificationId, notification.message);

                                    // Notifications count as on when the preference has never been
                                    // set.
                                    boolean notificationOn = PreferenceStore.getOrDefault(PreferenceKeys.NOTIFICATIONS_ENABLED,true);

                                    if (notificationOn){
                                        // Both intents carry the row id. The delete intent, with
                                        // the remove action, fires when the user dismisses the
                                        // notification.
                                        PendingIntent contentIntent = AlertReceiver.getContentIntent(context, id);
                                        PendingIntent deleteIntent = AlertReceiver.getDeleteIntent(context, id, "com.thread.notification.NORMAL_ALERT_REMOVE");

                                        // NotificationCompat.Builder(Context) sets no channel by
                                        // itself, so setChannelId supplies "Custom". BigTextStyle
                                        // lets a long message expand past one line.
                                        Notification notify = new NotificationCompat.Builder(context)
                                                .setContentIntent(contentIntent)
                                                .setDeleteIntent(deleteIntent)
                                                .setSmallIcon(R.drawable.ic_notification)
                                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                                                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                                                .setTicker(ResourceColors.getString(R.string.reminder))
                                                .setAutoCancel(true)
                                                .setChannelId("Custom")
                                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                                .setContentTitle(ResourceColors.getString(R.string.reminder))
                                                .setContentText(notification.message)
                                                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.message))
                                                .build();

                                        // Below API 24, the platform's internal right_icon view id
                                        // is looked up by name and hidden in the content view. A
                                        // lookup result of 0 means no such id, and nothing is
                                        // changed.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            @SuppressLint("PrivateApi") int id_android_R_right_icon = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
                                            if (id_android_R_right_icon != 0) {
                                                // Hide the right icon view
                                                if (notify.contentView != null) {
                                                    notify.contentView.setViewVisibility(id_android_R_right_icon, View.GONE);
                                                }
                                            }
                                        }

                                        // If a notification has this ID, it will be replaced
                                        NotificationManager manager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
                                        if (manager != null) {
                                            // The channel is created before every notify on API 26
                                            // and above. Recreating an existing channel does not
                                            // reset the user's settings on it.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                NotificationChannel channel = NotificationChannelFactory.createChannel("Custom", "Custom Channel");
                                                manager.createNotificationChannel(channel);
                                            }
                                            manager.notify(id, notify);


                                        }
                                    }



                                }
                            }

                        }
                        , (error)->logShowError(error)));
    }


    private static void logShowError(Throwable error) throws Exception {
        AppLogger.error(LogTags.TAG, "Normal Notification Exception %s ", error.getMessage());
    }



    private static void logScheduleError(Throwable error) throws Exception {
        AppLogger.error(LogTags.TAG, "UAT Time Travel NormalNotification -  scheduleAlert %s : ", error.getMessage());
    }


    /**
     * A malformed duration makes Period.parse throw IllegalArgumentException, and nothing in
     * rescheduleAlerts catches it.
     */
    private Date computeAlertTime(long timeMillis, String duration) {
        Period period = Period.parse(duration);
        return new DateTime(timeMillis)
                .withTimeAtStartOfDay()
                .plus(period)
                .toDate();
    }


    /**
     * Ignores -1. Otherwise it rebuilds the id-keyed PendingIntent and cancels it.
     */
    public void cancelAlert(int notificationId) {
        if (notificationId == -1) {
            return;
        }
        PendingIntent pendingIntent = buildPendingIntent(notificationId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Objects.requireNonNull(alarmManager).cancel(pendingIntent);
    }



    /**
     * The day bound comes from the DAYS_AHEAD preference, not from the study day count. It is
     * passed to loadAllByDay, not to the loadAllTillDay used by the schedulers.
     */
    public Single<List<NormalNotification>> loadUpcomingNotifications() {
        int ahead = PreferenceStore.get(PreferenceKeys.DAYS_AHEAD).intValue();
        return  normalHelper.loadAllByDay(ahead);
    }


    /**
     * Load errors are only logged. Unlike the schedulers' scheduleAndUpdate, no row flags are
     * written back here.
     */
    public void rescheduleAll() {
        SubscriptionHelper.add(loadUpcomingNotifications()
                .compose(SingleUtils.applyDefault())
                .subscribe(
                        (notifications)-> {

                            rescheduleAlerts(notifications);

                        }
                        , (error)->logScheduleError(error)
                ));
    }

}
