/*
 * Turns server task notification definitions into stored TaskNotification rows and arms one
 * AlarmManager broadcast per row for TaskNotificationReceiver. buildNotifications copies each
 * definition and, once the language is confirmed, picks a call-reminder or task translation. It
 * drops telehealth rows when telehealth is off and inserts the rest. replaceNotifications clears
 * the store first and then broadcasts the task create action. scheduleUpcoming and
 * rescheduleAlerts load rows, arm their alarms on an io thread, flag each row as scheduled and
 * write the rows back on the main thread.
 */
package notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import prefs.PreferenceStore;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.data.db.TaskNotificationHelper;
import com.thread.TURBO.data.db.entity.TaskNotification;
import com.thread.TURBO.model.TaskScheduleAndNotifications;
import com.thread.TURBO.receiver.TaskNotificationReceiver;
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

public class TaskNotificationScheduler {

    private Context context;
    private TaskNotificationHelper taskHelper;


    public TaskNotificationScheduler(Context context) {
        this.context = context;
        taskHelper = MainApp.getTaskNotificationHelper(context);
    }

    /**
     * Telehealth counts as on unless the "country" flag is set. When it is set, the stored
     * isTelehealthEnable value decides, and an absent value gives false. For example, country true
     * with nothing stored gives false.
     */
    private boolean isTelehealthEnabled() {

        if (PreferenceStore.sharedPreferences(true).getBoolean("country", false)) {
            return PreferenceStore.sharedPreferences(true).getBoolean("isTelehealthEnable", false);
        } else {

            return true;

        }

    }

    /**
     * Alarms for the old rows are not cancelled here. cancelAllAlerts has to run before this
     * clear, since it reads the rows it cancels.
     */
    private void resetAndSchedule(ArrayList<TaskScheduleAndNotifications.ParticipantTaskNotifications> list) {
        taskHelper.clear();
        buildNotifications(list);

    }

    /**
     * Past times return early. The RTC alarm does not wake the device, and a SecurityException is
     * printed and swallowed.
     */
    private void setAlarm(PendingIntent pendingIntent, Date execTime) {
        if (execTime.before(new Date())) {
            return;
        }
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Objects.requireNonNull(alarmManager).set(AlarmManager.RTC, execTime.getTime(), pendingIntent);
            DateFormat timestampFormat = FormatHelper.getFormat(DateFormat.LONG, DateFormat.LONG);
            AppLogger.info(LogTags.TAG, "TaskNotification - Alarm  Created. Executing on or near %s ",
                    timestampFormat.format(execTime));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same id-keyed pattern as the custom scheduler, but with TaskNotificationReceiver.
     * Task and custom alarms with equal ids therefore remain distinct PendingIntents.
     */
    private PendingIntent buildPendingIntent(int notificationId) {
        Intent intent = new Intent(context, TaskNotificationReceiver.class);
        intent.putExtra("AlertReceiver.KEY_NOTIFICATION_ID", notificationId);
        return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntentFlags.FLAGS.current());
    }

    private void cancelAlerts(List<TaskNotification> schedules) {
        for (TaskNotification n : schedules) {
            cancelAlert(n.id);
        }
    }

    /**
     * The flag is set even when scheduleAlert armed nothing, for example for a null duration or a
     * past time.
     */
    private Object scheduleAlertsFor(List<TaskNotification> notifications) throws Exception {
        for (TaskNotification n : notifications) {
            scheduleAlert(n);
            n.isScheduled = true;
        }
        return true;
    }

    private void updateNotifications(List<TaskNotification> notifications) throws Exception {
        taskHelper.update(notifications);
    }

    private static void logRescheduleError(Throwable e) throws Exception {
        AppLogger.error(LogTags.TAG, "Task Notifications rescheduleAlerts :  ", e.getMessage());
    }

    private static void logScheduleError(Throwable error) throws Exception {
        AppLogger.error(LogTags.TAG, "Task Notifications scheduleAlerts :  ", error.getMessage());
    }

    private Date computeAlertTime(long timeMillis, String duration) {
        Period period = Period.parse(duration);
        return new DateTime(timeMillis)
                .withTimeAtStartOfDay()
                .plus(period)
                .toDate();
    }


    public void replaceNotifications(ArrayList<TaskScheduleAndNotifications.ParticipantTaskNotifications> list) {
        resetAndSchedule(list);
        context.sendBroadcast(new Intent("com.thread.notification.TASK_ALERT_CREATE"));
    }


    public void saveNotifications(List<TaskNotification> notifications) {
        AppLogger.debug(LogTags.TAG, "Task Notifications are generated and saving to DB size : %s ", notifications.size());
        taskHelper.insert(notifications);
    }


    /**
     * Arming runs on the io scheduler. The update runs on the main thread, only after every row is
     * armed. Errors are printed and skip the update.
     */
    private void scheduleAndUpdate(List<TaskNotification> notifications) {
        SubscriptionHelper.add(Completable.fromCallable(() -> scheduleAlertsFor(notifications) )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> updateNotifications(notifications), Throwable::printStackTrace));
    }

    public void scheduleUpcoming() {
        SubscriptionHelper.add(loadUpcomingNotifications()
                .compose(SingleUtils.applyDefault())
                .subscribe((notifications) -> scheduleAndUpdate(notifications),
                        (error) -> logScheduleError((error))));
    }


    /**
     * The telehealth check inside the language branch is case-sensitive, so a taskType of
     * "Telehealth" takes the task-key branch. isTelehealthType, used for filtering below, ignores
     * case.
     */
    public void buildNotifications(ArrayList<TaskScheduleAndNotifications.ParticipantTaskNotifications> taskNotifications) {
        List<TaskNotification> notifications = new ArrayList<>();
        if (taskNotifications != null) {
            for (TaskScheduleAndNotifications.ParticipantTaskNotifications pn: taskNotifications) {

                TaskNotification n = new TaskNotification();

                n.taskId = pn.taskId;
                n.message = pn.message; // Overwritten below
                n.duration = pn.delay;
                n.scheduleDay = pn.scheduleDay;
                n.type = pn.scheduleType;
                n.eventType = pn.delayType;
                n.eventTime = pn.eventTime;

                n.notificationUUID = pn.id;
                n.notificationMLKey = pn.notificationMlKey;
                n.callReminderNotificationKey = pn.callRemindersMlKey;

                n.taskInstanceUUID = pn.taskInstanceId;
                // Overwrite message with Applanga Strings
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {

                    // A telehealth row with no eventType also falls to the task-key branch. In
                    // either branch, a null key keeps the server message.
                    if ("telehealth".equals(pn.taskType)&&  n.eventType!=null) {
                        //For Call Reminder Notifications
                        if (n.callReminderNotificationKey != null) {

                            n.message = Applanga.getString(pn.callRemindersMlKey, pn.message);

                        }


                    } else {
                        //Task Notification keys
                        if (n.notificationMLKey != null) {

                            n.message = Applanga.getString(pn.notificationMlKey, pn.message);

                        }

                    }


                }



                // Telehealth rows are kept only when isTelehealthEnabled is true, and every other
                // type is always kept. A null list saves nothing.
                if (isTelehealthType(pn.taskType)) {

                    if (isTelehealthEnabled()) {
                        notifications.add(n);
                    }
                } else {
                    notifications.add(n);

                }






            }
            saveNotifications(notifications);

        }

    }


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
        cancelAlerts(taskHelper.getScheduledNotifications().blockingGet());
    }


    /**
     * A null duration arms no alarm. Errors, including a malformed period, are logged and
     * swallowed.
     */
    public void scheduleAlert(TaskNotification notification) {
        try {

            if (notification.duration!=null) {

                PendingIntent pendingIntent = buildPendingIntent(notification.id);
                // The offset is applied to the start of the row's own study day.
                Date execTime = computeAlertTime(MainApp.studyManager.getStartOfDay().plusDays(notification.scheduleDay).getMillis(), notification.duration);
                setAlarm(pendingIntent, execTime);

            }
        } catch (Exception error) {
            AppLogger.error(LogTags.TAG, "NormalNotification -  createAlert: ", error);
        }
    }


    /**
     * The bound is the current study day count plus 7. For example, on study day 3 the value
     * passed is 10.
     */
    public Single<List<TaskNotification>> loadUpcomingNotifications() {
        // Notifications up to a week ahead
        int ahead = (MainApp.studyManager.getDaysSinceStart() + 7);
        return taskHelper.loadAllTillDay(ahead);
    }


    /**
     * Null-safe: a null type is not telehealth.
     */
    public boolean isTelehealthType(String type) {
        return "telehealth".equalsIgnoreCase(type);
    }


    /**
     * Re-arms rows already flagged as scheduled, each on its own study day.
     */
    public void rescheduleAlerts() {
        // Goes through the same scheduleAndUpdate path, so past times are skipped and the rows are
        // written back after arming.
        SubscriptionHelper.add(taskHelper.getScheduledNotifications()
                .compose(SingleUtils.applyDefault())
                .subscribe((notifications) -> scheduleAndUpdate(notifications),
                        (error) -> logRescheduleError((error))));
    }


}
