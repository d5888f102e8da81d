/*
 * Turns server-supplied custom notification definitions into stored NormalNotification rows and
 * arms one AlarmManager broadcast for each row. buildNotifications copies each definition, swaps
 * in a translated message once the language is confirmed, and inserts the batch.
 * replaceNotifications clears the store first and then broadcasts a create action.
 * scheduleUpcoming and rescheduleAlerts load rows, arm their alarms on an io thread, flag each row
 * as scheduled and then write the rows back on the main thread. Alarms are keyed by the row id, so
 * cancelAlert can find an alarm only by rebuilding the same PendingIntent that scheduling used.
 */
package notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.data.db.NormalNotificationHelper;
import com.thread.TURBO.data.db.entity.NormalNotification;
import com.thread.TURBO.model.TaskScheduleAndNotifications;
import com.thread.TURBO.receiver.NormalNotificationReceiver;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.utils.SingleUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import app.logging.AppLogger;
import app.logging.LogTags;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.talberia.backbone.utils.FormatHelper;

import subscriptions.SubscriptionHelper;

import io.reactivex.Completable;
import io.reactivex.Single;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class CustomNotificationScheduler {

    private Context context;
    /**
     * Row store fetched once from MainApp; every read, insert, update and clear in this class goes
     * through it.
     */
    private NormalNotificationHelper customHelper;


    public CustomNotificationScheduler(Context context) {
        this.context = context;
        customHelper = MainApp.normalNotificationHelper(context);
    }

    /**
     * Alarms armed for the old rows are not touched here. cancelAllAlerts reads those rows to
     * cancel them, so it has to run before this clear.
     */
    private void replaceStoredNotifications(ArrayList<TaskScheduleAndNotifications.ParticipantCustomNotifications> list) {
        customHelper.clear();
        buildNotifications(list);

    }


    /**
     * Past times return early, so a reminder whose moment has passed is never armed. A
     * SecurityException from the alarm service is printed and swallowed, so the caller gets no
     * sign that arming failed. RTC alarms do not wake the device, which is why the log says "on or
     * near".
     */
    private void setAlarm(Context context, PendingIntent pendingIntent, Date execTime) {

        if (execTime.before(new Date()))
            return;

        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Objects.requireNonNull(alarmManager).set(AlarmManager.RTC, execTime.getTime(), pendingIntent);
            DateFormat timestampFormat = FormatHelper.getFormat(DateFormat.LONG, DateFormat.LONG);
            AppLogger.info(LogTags.TAG, "NormalNotification - Alarm  Created. Executing on or near %s ",
                    timestampFormat.format(execTime));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }


    /**
     * The row id is both the request code and the extra. That gives each row its own
     * PendingIntent, and lets cancelAlert rebuild an equal one from the id alone. Two rows with
     * the same id would share one alarm.
     */
    private PendingIntent buildPendingIntent(int notificationId) {
        Intent intent = new Intent(context, NormalNotificationReceiver.class);
        intent.putExtra("AlertReceiver.KEY_NOTIFICATION_ID", notificationId);
        return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntentFlags.FLAGS.current());
    }

    private void cancelAlerts(List<NormalNotification> notifications) {
        for (NormalNotification n : notifications) {
            cancelAlert(n.id);
        }
    }

    /**
     * Returns a value only so it can back Completable.fromCallable. The flag is set whether or not
     * an alarm was really armed, because scheduleAlert returns nothing and catches its own
     * exceptions.
     */
    private Object scheduleAlerts(List<NormalNotification> notifications) throws Exception {

        for (NormalNotification n : notifications) {

            scheduleAlert(n);
            n.isScheduled = true;

        }

        return true;

    }

    /**
     * Persists the isScheduled flags set in scheduleAlerts. It runs only after that Completable
     * has completed.
     */
    private void updateNotifications(List<NormalNotification> notifications) throws Exception {

        customHelper.update(notifications);

    }

    private static void logRescheduleError(Throwable error) throws Exception {
        AppLogger.error(LogTags.TAG, "NormalNotification -  rescheduleAlert %s : ", error.getMessage());

    }

    private static void logScheduleError(Throwable error) throws Exception {
        AppLogger.error(LogTags.TAG, "NormalNotification -  scheduleAlert %s : ", error.getMessage());

    }

    /**
     * Takes the day start of timeMillis in the default time zone and adds an ISO-8601 period. For
     * a study day of 3 March, "PT9H30M" gives 3 March 09:30 and "P1DT8H" gives 4 March 08:00. A
     * malformed string makes Period.parse throw.
     */
    private Date computeAlertTime(long timeMillis, String duration) {
        Period period = Period.parse(duration);
        return new DateTime(timeMillis)
                .withTimeAtStartOfDay()
                .plus(period)
                .toDate();
    }

    /**
     * Arming runs on the io scheduler. The DB update runs on the main thread, and only after every
     * row has been armed. An error while arming skips the update and is printed.
     */
    private void scheduleAndUpdate(List<NormalNotification> notifications){
        SubscriptionHelper.add(Completable.fromCallable(() -> scheduleAlerts(notifications) )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> updateNotifications(notifications), Throwable::printStackTrace));
    }


    /**
     * Loads the rows within the coming week and hands them to scheduleAndUpdate. A load error is
     * only logged.
     */
    public void scheduleUpcoming() {
        SubscriptionHelper.add(loadUpcomingNotifications()
                .compose(SingleUtils.applyDefault())
                .subscribe((notifications) -> scheduleAndUpdate(notifications),
                        (error) -> logScheduleError((error))));
    }


    /**
     * The create broadcast is sent only after the clear and the insert calls have returned for the
     * new list.
     */
    public void replaceNotifications(ArrayList<TaskScheduleAndNotifications.ParticipantCustomNotifications> list) {
        replaceStoredNotifications(list);
        context.sendBroadcast(new Intent("com.thread.notification.NORMAL_ALERT_CREATE"));
    }


    public void saveNotifications(List<NormalNotification> notifications) {
        AppLogger.debug(LogTags.TAG, "Normal Notifications are generated and saving to DB size : %s ", notifications.size());
        customHelper.insert(notifications);
    }




    /**
     * A null list skips the insert entirely. An empty list still calls saveNotifications with zero
     * rows.
     */
    public void buildNotifications(ArrayList<TaskScheduleAndNotifications.ParticipantCustomNotifications> customNotifications) {
        List<NormalNotification> notifications = new ArrayList<>();

        if (customNotifications != null) {
            for (TaskScheduleAndNotifications.ParticipantCustomNotifications pn: customNotifications) {

                NormalNotification n = new NormalNotification();

                n.notificationId = pn.notificationId;
                n.message = pn.message; // Overwritten below
                n.duration = pn.delay;
                n.scheduleDay = pn.scheduleDay;
                n.type = pn.scheduleType;

                n.notificationUUID = pn.id;
                // Overwrite message with Applanga Strings
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {

                    // Without a confirmed language, or without a key, the server text from
                    // pn.message is kept.
                    String notificationMlKey = pn.notificationMlKey;
                    if (notificationMlKey != null) {
                         // The server message is passed as Applanga's default, so a key with no
                         // translation keeps it.
                         n.message = Applanga.getString(notificationMlKey, pn.message);
                    }
                }
                notifications.add(n);

            }
            saveNotifications(notifications);
        }

    }

    /**
     * An id of -1 is ignored. Otherwise the PendingIntent is rebuilt from the same id, because
     * cancel only matches an equal intent.
     */
    public void cancelAlert(int notificationId) {
        if (notificationId == -1) {
            return;
        }
        PendingIntent pendingIntent = buildPendingIntent(notificationId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Objects.requireNonNull(alarmManager).cancel(pendingIntent);
    }


    /** Reads the rows at once, so the alarms are cancelled before the caller clears them. */
    public void cancelAllAlerts() {
        // blockingGet waits on the calling thread until the scheduled rows are read.
        cancelAlerts(customHelper.getScheduledNotifications().blockingGet());
    }


    /**
     * The alarm time is the start of the row's study day (study start plus scheduleDay days) with
     * duration added. For scheduleDay 2 and "PT8H", that is 08:00 two days after the study start
     * day. Any exception, including a bad duration, is logged and swallowed.
     */
    public void scheduleAlert(NormalNotification notification) {
        try {
            PendingIntent pendingIntent = buildPendingIntent(notification.id);
            Date execTime = computeAlertTime(MainApp.studyManager.getStartOfDay().plusDays(notification.scheduleDay).getMillis(), notification.duration);
            setAlarm(context, pendingIntent, execTime);
        } catch (Exception error) {
            AppLogger.error(LogTags.TAG, "NormalNotification -  createAlert: ", error);
        }
    }


    /**
     * The bound is the current study day count plus 7. For example, on study day 10 the value
     * passed is 17.
     */
    public Single<List<NormalNotification>> loadUpcomingNotifications() {
        // Notifications up to a week ahead
        int ahead = (MainApp.studyManager.getDaysSinceStart() + 7);
        return customHelper.loadAllTillDay(ahead);
    }


    /**
     * Re-arms rows already flagged as scheduled, each on its own study day.
     */
    public void rescheduleAlerts() {
        // Uses the same scheduleAndUpdate path, so past times are skipped and the rows are written
        // back after arming.
        SubscriptionHelper.add(customHelper.getScheduledNotifications()
                .compose(SingleUtils.applyDefault())
                .subscribe((notifications) -> scheduleAndUpdate(notifications),
                        (error) -> logRescheduleError((error))));
    }


}
