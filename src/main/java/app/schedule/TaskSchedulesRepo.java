package app.schedule;

import android.content.Context;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.ParticipantDataProvider;
import com.thread.TURBO.bridge.StudyManager;
import com.thread.TURBO.model.TaskScheduleAndNotifications;

import retrofit2.Response;

import subscriptions.SubscriptionHelper;

import api.ApiClient;

import callbacks.Callback;

import app.logging.AppLogger;

import io.reactivex.Single;

public class TaskSchedulesRepo extends BaseRepo {

    public TaskSchedulesRepo(ParticipantDataProvider config, StudyManager session) {
        super(config, session);
    }

    /**
     * Update schedules in local database
     * @param context app context
     * @param callback receives whether the operation succeeded
     * @param taskScheduleAndNotifications entity from which data should be saved
     */
    private void handleSchedules(final Context context, final Callback<Boolean> callback, final TaskScheduleAndNotifications taskScheduleAndNotifications){
        // Any exception while saving is logged and reported as false. True is reported even when
        // neither branch ran, that is when the start date is 0 and prescreening is done.
        try {
            // study has started:
            // save adherence, notification and schedule
            if(session.getSession().getStartDate()!=0)
            {
                config.saveTaskAdherence(context, taskScheduleAndNotifications.participantTaskAdherence);
                config.storeNotificationData(context, taskScheduleAndNotifications.participantCustomNotifications, taskScheduleAndNotifications.participantTaskNotifications);
                config.storeTaskScheduleData(context, taskScheduleAndNotifications.participantTaskSchedules);
                config.getAdherence(context);
                config.stopDeviceSync(context);
            } else if (session.getSession().getStartDate() == 0 && !MainApp.prescreeningDone) {
                config.storeTaskScheduleData(context, taskScheduleAndNotifications.participantTaskSchedules);
                config.getAdherence(context);
            }
            if (callback != null) {
                callback.onResult(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("TaskSchedulesRepo","StudyScheduledTaskAndNotifications Exception: %s",e.getMessage());
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    private static void onScheduleError(Throwable throwable) throws Exception {
        AppLogger.error("TaskSchedulesRepo","StudyScheduledTaskAndNotifications Throwable: %s", throwable.getMessage());
    }

    /**
     * A null body is passed on as is. LAST_SYNC_TIME only advances on a successful response that
     * has a body.
     */
    private static TaskScheduleAndNotifications unwrapSchedules(Response<TaskScheduleAndNotifications> response) throws Exception {
        if (response.isSuccessful() && response.body() != null) {
            PreferenceStore.put(PreferenceKeys.LAST_SYNC_TIME, System.currentTimeMillis());
        }
        return response.body();
    }

    private static TaskScheduleAndNotifications unwrapScheduleResponse(Response<TaskScheduleAndNotifications> response) throws Exception {
        if (response.isSuccessful() && response.body() != null) {
            PreferenceStore.put(PreferenceKeys.LAST_SYNC_TIME, System.currentTimeMillis());
        }
        return response.body();
    }



      /**
     * Get schedules from start date to startDate+days
     * @param startDate start day in study
     * @param days number of days from start date
     */

    public void loadSchedules(Context context, int startDate, int days, Callback<Boolean> callback) {
        //Make  a call to get schedule and notifications
        SubscriptionHelper.add(fetchSchedules(startDate, startDate + days)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(taskScheduleAndNotifications ->handleSchedules(context, callback, taskScheduleAndNotifications),  throwable -> {
                    onScheduleError(throwable);
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }));
    }
     /**
     * Fetch schedule from start day to end day
     * @param startDay studyDayNumber from which task is to be fetched
     * @param endDay studyDayNumber till which task is to be fetched
     * @return schedule and notifications
     */
    public Single<TaskScheduleAndNotifications> fetchSchedules(int startDay, int endDay){
        String startDate = String.valueOf(startDay);
        String endDate = String.valueOf(endDay);
        // This is the same condition as in handleSchedules. When it holds, the prescreened
        // endpoint is called and startDay and endDay are not sent.
        if (session.getSession().getStartDate() == 0 && !MainApp.prescreeningDone)
            return ApiClient.getService().getPrescreenedSchedules(getHeaders(), getStudyId2(), getUserId(), getStudyVersion()).map(TaskSchedulesRepo::unwrapSchedules);
        else
            return ApiClient.getService().getScheduleAndNotifications(getHeaders(), getStudyId2(), getUserId(), getStudyVersion(), startDate, endDate).map(TaskSchedulesRepo::unwrapScheduleResponse);
    }

    /**
     * Reload schedules starting from the custom start day if it is enabled and set,
     * otherwise from the current study day
     */
    public void syncSchedules(final Context context, Callback<Boolean> callback) {
        // A custom start day is used only when the flag is on and a day is stored. For example,
        // custom day 5 with 30 retention days fetches days 5 to 35.
        if (PreferenceStore.get(PreferenceKeys.CUSTOM_START_DAY_ENABLED) && PreferenceStore.get(PreferenceKeys.CUSTOM_START_DAY) != null)
            loadSchedules(context, PreferenceStore.get(PreferenceKeys.CUSTOM_START_DAY), session.getDataRetentionDays(), callback);
        else
            loadSchedules(context, config.getStudyDayNumber(), session.getDataRetentionDays(), callback);
    }
}
