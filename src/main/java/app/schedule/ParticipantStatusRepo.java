/*
 * Keeps the participant's status, disabled items and local schedules in step with the server.
 * refreshStatus stores the fetched status. loadDisableItems fetches disabled tasks and custom
 * notifications, stamps any new ones, and either PUTs them back or stores them before calling
 * pushModifications. pushModifications fetches schedules for a day window, replaces stored
 * notifications and adherence, then replaces stored schedules from startDayOffset on in the
 * background. Network calls run on an io scheduler with results handled on the Android main
 * thread, and callbacks hear true or false.
 */
package app.schedule;

import android.content.Context;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.ParticipantDataProvider;
import com.thread.TURBO.bridge.StudyManager;
import com.thread.TURBO.datasync.job.ScheduleNotificationJob;
import com.thread.TURBO.model.DisableItems;
import com.thread.TURBO.model.GetDisableItems;
import com.thread.TURBO.model.ParticipantStatus;
import com.thread.TURBO.model.TaskScheduleAndNotifications;
import com.thread.TURBO.task_schedule.ScheduleHelper;
import com.thread.TURBO.task_schedule.TaskSchedule;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.logging.AppLogger;
import app.logging.LogTags;

import okhttp3.ResponseBody;

import org.talberia.backbone.model.SchedulesAndTasksModel;

import storage.EventLogger;

import retrofit2.Response;

import subscriptions.SubscriptionHelper;

import api.ApiClient;

import callbacks.Callback;

import io.reactivex.Single;

public class ParticipantStatusRepo extends BaseRepo {

    /**
     * Start day of the most recent pushModifications call; replaceSchedules reads it later on an
     * io thread to pick the day from which local schedules are cleared, so it is set before the
     * fetch is subscribed.
     */
    private int startDayOffset = 0;

    public ParticipantStatusRepo(ParticipantDataProvider config, StudyManager session) {
        super(config, session);
    }

    private void onStatusReceived(Response<ParticipantStatus> response) throws Exception {
        if (response.isSuccessful() && response.body() != null) {
            int statusAction = session.getParticipant()
                    .getStatusChangeEvent(response.body().getStatus());
            PreferenceStore.put(PreferenceKeys.PARTICIPANT_STATUS, response.body().getStatus());
            if (com.thread.TURBO.bridge.ParticipantStatus.ACTIVE.name().equalsIgnoreCase(response.body().getStatus())) {
                PreferenceStore.remove(PreferenceKeys.DISABLE_ITEMS);
            }
            // Any status action other than 3 is flagged in EventLogger together with the action
            // value; action 3 leaves EventLogger untouched.
            if (3 != statusAction) {
                EventLogger.putValue("is_status_changed", true);
                EventLogger.putValue("status_change", statusAction);
            }
        } else {
            // A failed or bodiless response is only logged, and the stored status stays as it was.
            AppLogger.debug("ActiveWithModifications","GetStatusAndUpdateAppData: status %s",response.isSuccessful());
        }
    }

    private static void onStatusError(Throwable throwable) throws Exception {
        AppLogger.error("ActiveWithModifications","GetStatusAndUpdateAppData exception: %s",throwable.getMessage());
    }

   
    /**
     * Runs in Completable.fromCallable on an io thread, so the returned value is discarded; an
     * exception here reaches the printStackTrace handler in applyNotifications and the callback is
     * never called.
     */
    private Object replaceSchedules(Context context, TaskScheduleAndNotifications schedulesData) throws Exception {
        // clear schedules from the start day on,
        // and save the fetched ones
        MainApp.getTaskScheduleHelper(context)
                .clearSchedulesFromDay(startDayOffset);
        List<TaskSchedule> tasks = ScheduleHelper.getTaskSchedules(context,
                schedulesData.participantTaskSchedules, getUserId());
        MainApp.getTaskScheduleHelper(context)
                .saveTaskSchedules(tasks);
        return true;
    }

    /**
     * Called on the main thread only after replaceSchedules completes, so the adherence refresh
     * and the notification job start once the new schedules are saved; it is the one place in the
     * pushModifications flow that reports true.
     */
    private void onSchedulesSaved(Context context, Callback<Boolean> callback) throws Exception {
        // refresh data...
        config.getAdherence(context);
        ScheduleNotificationJob.schedule(context);
        notifyCallback(callback, true);
    }
     /**
     * Save fetched schedules and notifications in local database
     */
    private void applyNotifications(Context context,
                                    final int action,
                                    Callback<Boolean> callback,
                                    TaskScheduleAndNotifications schedulesData)
            throws Exception {
        // A null schedulesData changes nothing locally and the callback is not called.
        if(schedulesData!=null) {
            //Cancel existing repeating notifications and clear database
            com.thread.TURBO.receiver.AlertReceiver.cancelAll(context);
            MainApp.getTaskNotificationHelper(context).clear();
            //Save Adherence and Notification Schedule
            config.saveTaskAdherence(context, schedulesData.participantTaskAdherence);
            //action 1 clears all stored DisableItems
            if (action == 1) {
                PreferenceStore.remove(PreferenceKeys.DISABLE_ITEMS);
            }
            config.storeNotificationData(context, schedulesData.participantCustomNotifications, schedulesData.participantTaskNotifications);

            //replace stored task schedules in the background
            SubscriptionHelper.add(io.reactivex.Completable.fromCallable(() -> replaceSchedules(context, schedulesData))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(()-> onSchedulesSaved(context, callback),Throwable::printStackTrace));
        }
    }

    /**
     * Reached when the schedule fetch fails; the callback gets false and nothing stored locally
     * has changed yet, since clearing starts only in applyNotifications.
     */
    private void onModificationsError(Callback<Boolean> callback, Throwable throwable) throws Exception {
        AppLogger.error("ActiveWithModifications","OnStatusFromModificationsToActive Throwable: %s",throwable.getMessage());
        notifyCallback(callback, false);
    }


    /**
     * Success path of the PUT from applyDisableItems: the stamped items are stored only once the
     * server accepts them, and the callback result then comes from the pushModifications reload,
     * not from here.
     */
    private void onModificationsPut(DisableItems disableItems,
                                    Context context,
                                    Callback<Boolean> callback,
                                    Response<ResponseBody> putResponse) throws Exception {
        if (putResponse.isSuccessful()) {
            //Store the saved DisableItems and reload schedule data
            PreferenceStore.put(PreferenceKeys.DISABLE_ITEMS, disableItems);
            pushModifications(context, 0, callback);
            AppLogger.debug(ParticipantStatusRepo.class.getName(),"Put participant updated");
        }else {
            // A non-2xx PUT reports false and leaves the stored DisableItems unchanged.
            notifyCallback(callback, false);
        }
    }

    /**
     * A thrown PUT error reports false without storing the items or reloading schedules.
     */
    private void onPutError(Callback<Boolean> callback, Throwable throwable) throws Exception {
        AppLogger.error(LogTags.PARTICIPANT,throwable,"Put Participant status exception");
        notifyCallback(callback, false);
    }
     /**
      * Results in this class go through here, so callers may pass a null callback.
      */
     private void notifyCallback(Callback<Boolean> callback, boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    private Single<Response<ParticipantStatus>> fetchStatus() {
        return ApiClient.getService().getParticipantStatus(getHeaders(), getUserId());
    }

    /**
     * A successful response with a body hands the server's items and its syncRequired flag to
     * applyDisableItems; anything else reports false.
     */
    private void onDisableItemsLoaded(Context context, Callback<Boolean> callback, Response<GetDisableItems> disableItems) throws Exception {
        if (disableItems.isSuccessful() && disableItems.body() != null) {
            applyDisableItems(context, disableItems.body().getDisableItems(), disableItems.body().getSyncRequired(), callback);
        } else {
            notifyCallback(callback, false);
        }
    }

    private void onDisableItemsError(Callback<Boolean> callback, Throwable throwable) throws Exception {
        AppLogger.error(LogTags.PARTICIPANT,throwable,"Get Participant status exception");
        notifyCallback(callback, false);
    }

    /**
     * Fetch schedules and notifications from server, starting from the custom start day if it
     * is enabled and set, otherwise from the current study day, and store them in local database
     */
    public void pushModifications(Context context, int action, Callback<Boolean> callback) {

        // The custom start day is used only when the enable flag is set and a value is stored;
        // otherwise the provider's current study day is used.
        if (PreferenceStore.get(PreferenceKeys.CUSTOM_START_DAY_ENABLED) && PreferenceStore.get(PreferenceKeys.CUSTOM_START_DAY) != null) {
            startDayOffset = PreferenceStore.get(PreferenceKeys.CUSTOM_START_DAY);
        } else {
            startDayOffset = config.getStudyDayNumber();
        }
        // Example: custom start day 5 and 30 retention days give a fetch window of days 5 to 35,
        // and local schedules from day 5 on are replaced.
        int endDay = startDayOffset + session.getDataRetentionDays();
        // Fetching goes through the shared MainApp.taskSchedulesRepo, whose fetchSchedules picks
        // the prescreening or the day-window endpoint and updates LAST_SYNC_TIME on a successful
        // response with a body.
        SubscriptionHelper.add(MainApp.taskSchedulesRepo
                .fetchSchedules(startDayOffset, endDay)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(schedulesData -> applyNotifications(context, action, callback, schedulesData),
                        throwable -> onModificationsError(callback, throwable)));
    }

    /**
     * Items without participantDisableStartDateTimeEpoc count as newly disabled and are stamped in
     * place with the current time, days since study start and the stored study start offset;
     * already stamped items are left alone. The passed object itself is changed, so the stamps go
     * with it into both the store and the PUT.
     */
    public void applyDisableItems(Context context,
                                  DisableItems disableItems,
                                  boolean sync,
                                  Callback<Boolean> callback) {
        boolean isAdded = false;
        for (DisableItems.Task task : disableItems.getTasks()) {
            if (task.participantDisableStartDateTimeEpoc == null) {
                task.participantDisableStartDateTimeEpoc = Calendar.getInstance()
                        .getTimeInMillis();
                task.participantDisableStartDay = MainApp.studyManager.getDaysSinceStart();
                task.participantDisableStartDateOffset = PreferenceStore.get(PreferenceKeys.STUDY_START_OFFSET);
                isAdded = true;
            }
        }
        for (DisableItems.CustomNotification notification : disableItems.getCustomNotifications()) {
            if (notification.participantDisableStartDateTimeEpoc == null) {
                notification.participantDisableStartDateTimeEpoc = Calendar.getInstance()
                        .getTimeInMillis();
                notification.participantDisableStartDay = MainApp.studyManager.getDaysSinceStart();
                notification.participantDisableStartDateOffset = PreferenceStore.get(PreferenceKeys.STUDY_START_OFFSET);
                isAdded = true;
            }
        }

        // Only when the server asks for a sync and no item was newly stamped is its copy stored as
        // is and the schedules reloaded without a PUT. Example: sync true with every item already
        // stamped skips the PUT; sync true with one new item, or sync false, PUTs first.
        if (sync && !isAdded) {
            PreferenceStore.put(PreferenceKeys.DISABLE_ITEMS, disableItems);
            pushModifications(context, 0, callback);
        } else {
            SubscriptionHelper.add(putDisableItems(disableItems)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(responseBodyResponse -> onModificationsPut(disableItems, context, callback,
                            responseBodyResponse),
                            throwable -> onPutError(callback, throwable)));
        }
    }

    /**
     * Save/Update DisableItems
     * @param disableItems entity to be saved
     * @return API response
     */
    public Single<Response<ResponseBody>> putDisableItems(DisableItems disableItems) {
        // Sends the token-bearing headers with the participant, study id and study version;
        // callers here store the items only after this response succeeds.
        return ApiClient.getService().disableTaskNotifications(getHeaders(), getUserId(), getUserId(), getStudyId2(), getStudyVersion(), disableItems);
    }

    /**
     * Gets DisableItems; Items the participant doesn't want to show/notify related to task or
     * custom/adhoc notifications
     * @return API response
     */
    public Single<Response<GetDisableItems>> fetchDisableItems(){
        return ApiClient.getService().getDisableItems(getHeaders(), getUserId(), getUserId(), getStudyId2(), getStudyVersion());
    }


    /**
     * Get latest DisableItems
     * @param context app context
     * @param callback receives whether the operation succeeded
     */
    public void loadDisableItems(Context context, Callback<Boolean> callback){
        // Entry point of the disable-items flow: fetch, then stamp and PUT or store, then reload
        // schedules through pushModifications; the callback hears the result of whichever step
        // ends the chain.
        SubscriptionHelper.add(fetchDisableItems()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(disableItems ->
                        onDisableItemsLoaded(context, callback, disableItems),
                        throwable -> onDisableItemsError(callback, throwable)));
    }

    /**
     * Reads the stored DisableItems on each call and returns a new list, empty when nothing is
     * stored or there are no custom notifications, never null.
     */
    public List<String> getCustomNotificationResourceIds() {
        List<String> customNotificationResourceIds = new ArrayList<>();
        DisableItems disableItems = PreferenceStore.get(PreferenceKeys.DISABLE_ITEMS);
        if (disableItems!= null && disableItems.getCustomNotifications() != null &&
            disableItems.getCustomNotifications().size() != 0) {
            for (DisableItems.CustomNotification customNotification :
                    disableItems.getCustomNotifications()) {
                customNotificationResourceIds.add(customNotification.resourceId);
            }
        }
        return customNotificationResourceIds;
    }

    /**
     * Same rules as the method above, applied to disabled tasks.
     */
    public List<String> getTaskResourceIds() {
        List<String> taskResourceIds = new ArrayList<>();
        DisableItems disableItems = PreferenceStore.get(PreferenceKeys.DISABLE_ITEMS);
        if (disableItems!= null && disableItems.getTasks() != null && !disableItems.getTasks()
                .isEmpty()) {
            for (DisableItems.Task task : disableItems.getTasks()) {
                taskResourceIds.add(task.resourceId);
            }
        }
        return taskResourceIds;
    }

    /**
     * Returns the taskIDs of the session's schedule list minus those matching a disabled task's
     * resourceId; with no disabled tasks stored, every taskID is returned. Example: schedules A,
     * B, C with B disabled give A, C, keeping list order and repeats.
     */
    public List<String> getTaskScheduleIds(){
        List<String> taskScheduleIds = new ArrayList<>();
        DisableItems disableItems = PreferenceStore.get(PreferenceKeys.DISABLE_ITEMS);
        if (disableItems!= null && disableItems.getTasks() != null && !disableItems.getTasks()
                .isEmpty()) {
            List<String> disableItemIds = getTaskResourceIds();
            for (SchedulesAndTasksModel.TaskScheduleModel taskSchedule :
                    session.getTaskScheduleList()) {
                if (!disableItemIds.contains(taskSchedule.taskID)) {
                    taskScheduleIds.add(taskSchedule.taskID);
                }
            }
        } else {
            for (SchedulesAndTasksModel.TaskScheduleModel taskSchedule :
                    session.getTaskScheduleList()) {
                taskScheduleIds.add(taskSchedule.taskID);
            }
        }
        return taskScheduleIds;
    }

    /** The callback runs once the status is stored (true) or could not be had (false). */
    public void refreshStatus(Callback<Boolean> callback) {
        // The callback gets true only for a successful response with a body, the same case in
        // which onStatusReceived stores the status; a failed response or a thrown error gives
        // false.
        SubscriptionHelper.add(fetchStatus().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> { onStatusReceived(response); notifyCallback(callback, response.isSuccessful() && response.body() != null); },
                        (Throwable throwable) -> { onStatusError(throwable); notifyCallback(callback, false); }));
    }
}
