/*
 * Keeps the local task adherence table in step with the server's adherence records. getAdherence
 * builds a request from the cached schedules. Before day zero (session start date 0 and day zero
 * not reached) it GETs the records; afterwards it POSTs the task IDs. Each returned record is
 * written into the local table, and a missing row is created from the schedule cache.
 * uploadTaskAdherence adds one to a task's local completed count and POSTs; that reply is merged
 * with the local rows, and the merged rows are sent back through updateAdherence. Before day zero,
 * matching schedule rows also get their completion flags reset from the counts.
 */
package api;

import android.content.Context;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.ParticipantDataProvider;
import com.thread.TURBO.bridge.StudyManager;
import com.thread.TURBO.bridge.body.AdherenceBody;
import com.thread.TURBO.bridge.body.AdherenceRequestBody;
import com.thread.TURBO.data.db.TaskAdherenceHelper;
import com.thread.TURBO.data.db.entity.TaskAdherence;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.utils.SingleUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

import app.logging.AppLogger;
import app.logging.LogTags;

import org.talberia.backbone.Adherence;
import org.talberia.backbone.model.SchedulesAndTasksModel;
import org.talberia.backbone.result.TaskResult;

import retrofit2.Response;

import subscriptions.SubscriptionHelper;

public class AdherenceRepository extends BaseApi implements Adherence {
    /**
     * Shared buffer for updateScheduledCompletionCount. It is cleared once per adherence record,
     * and each async callback appends its matching schedule and then writes the whole list. Inside
     * that lambda a parameter of the same name shadows this field, so the field is reached as
     * this.taskSchedules.
     */
    List<TaskSchedule> taskSchedules = new ArrayList<>();
    /**
     * Cache of the first task of each valid schedule, rebuilt by buildAdherenceRequestBody.
     * findTaskSchedule searches only this list, so until a request body has been built it is empty
     * and no missing rows can be created.
     */
    private final ArrayList<SchedulesAndTasksModel.TaskScheduleModel> taskScheduleModels = new ArrayList<>();
    /**
     * Captured when the repository is constructed. The pre-day-zero test used throughout is a
     * session start date of 0 while MainApp.dayZeroReached is false.
     */
    StudyManager participantState = MainApp.studyManager;

    public AdherenceRepository(ParticipantDataProvider bridge) {
        super(bridge);
    }

    /**
     * Loads every local adherence row, then merges the given server records into them; load errors
     * are only printed.
     */
    private void getTasksAdherence(Context context, final List<TaskAdherence> tasks) {
        TaskAdherenceHelper taskAdherenceHelper = MainApp.getTaskAdherenceHelper(context);
        SubscriptionHelper.add(
                taskAdherenceHelper.loadAll()
                        .compose(SingleUtils.applyDefault())
                        .subscribe(adherence -> mergeServerAdherence(tasks, taskAdherenceHelper, context, adherence),
                                Throwable::printStackTrace));
    }

    /**
     * Handles the response to postAdherence. Only a response that passes isSuccessful() with a non-null body
     * is merged; otherwise status and message are logged and nothing local changes.
     */
    private void onPostAdherenceResponse(Context context, Response<List<TaskAdherence>> response) throws Exception {
        if (response.isSuccessful() && response.body() != null) {
            getTasksAdherence(context, response.body());
            AppLogger.info(LogTags.DEFAULT, "Received participant adherence from server successfully");
        } else {
            AppLogger.error(LogTags.DEFAULT, "Status code : %s, %s", response.code(), response.message());
        }
    }

    /**
     * For each server record, takes the first local row whose task ID matches ignoring case,
     * copies the server's scheduled count onto it and collects it. Server records with no local
     * row, and local rows the server did not return, stay out of the collected list, so they are
     * neither rewritten nor uploaded. Example: server [A scheduled 5] and local [a completed 2, B]
     * give one row, a, with scheduled 5 and completed 2.
     */
    private void mergeServerAdherence(List<TaskAdherence> tasksA, TaskAdherenceHelper taskAdherenceHelper,
                                       Context context, List<TaskAdherence> adherenceTasksDb) {
        List<TaskAdherence> tasksEA = new ArrayList<TaskAdherence>();
        for (TaskAdherence adherenceA : tasksA) {
            for (TaskAdherence adherenceDB : adherenceTasksDb) {
                if (adherenceDB.getTaskId().equalsIgnoreCase(adherenceA.getTaskId())) {
                    adherenceDB.setScheduledCount(adherenceA.getScheduledCount());
                    tasksEA.add(adherenceDB);
                    break;
                }
            }
        }
        // The rows are saved locally before the same list is sent, so the local copy keeps the
        // merged counts even when the upload fails.
        taskAdherenceHelper.insert(tasksEA);
        // Schedule flags are reset from the counts only before day zero.
        if (participantState.getSession().getStartDate() == 0 && !MainApp.dayZeroReached) {
            updateScheduledCompletionCount(context, tasksEA);
        }
        uploadAdherence(tasksEA);
    }

    /*Update the completion count in pre-zero*/
    private void updateScheduledCompletionCount(Context context, List<TaskAdherence> taskAdherences) {
        // One schedule query starts per record; each callback checks its own record's task ID but
        // writes through the shared list.
        for (TaskAdherence adherence : taskAdherences) {
            taskSchedules.clear();
            SubscriptionHelper.add(
                    MainApp.getTaskScheduleHelper(context).getScheduledTasksById(adherence.getTaskId()).compose(SingleUtils.applyDefault())
                            .subscribe(taskSchedules -> {
                                if (!taskSchedules.isEmpty()) {
                                    for (TaskSchedule taskSchedule: taskSchedules) {
                                        if (adherence.getTaskId().equals(taskSchedule.taskId)) {
                                            // Before day zero a task counts as done at most once:
                                            // allowMultiple is turned off and the daily count is
                                            // capped at 1. Example: completed count 3 gives
                                            // dailyCompletionCount 1 and completed true, while 0
                                            // gives 0 and false.
                                            taskSchedule.allowMultiple = false;
                                            if (adherence.getCompletedCount() > 0) {
                                                taskSchedule.dailyCompletionCount = 1;
                                                taskSchedule.completed = true;
                                            } else {
                                                taskSchedule.dailyCompletionCount = 0;
                                                taskSchedule.completed = false;
                                            }
                                            this.taskSchedules.add(taskSchedule);
                                            // The whole shared list, including schedules added by
                                            // earlier callbacks, is written on every match.
                                            MainApp.getTaskScheduleHelper(context)
                                                    .updateCompletedRecordsPreZero(this.taskSchedules);
                                        }
                                    }
                                }
                            }));
        }
    }

    /**
     * Adds one to the local completed count, saves the row, then POSTs adherence. That reply goes
     * through onPostAdherenceResponse, the merge and a final updateAdherence upload.
     */
    private void onTaskComplete(TaskAdherenceHelper taskAdherenceHelper, Context context,
                                 TaskAdherence adherence) {
        // A null row, which arrives when no local record has the task's ID, skips the increment,
        // but the update and the post still run.
        if (adherence != null) {
            adherence.setCompletedCount(adherence.getCompletedCount() + 1);
        }
        taskAdherenceHelper.update(adherence);
        postAdherence(context);
    }

    /**
     * Sends the given rows in an AdherenceBody through updateAdherence on the IO scheduler; the
     * outcome is only logged, with no retry and no local change.
     */
    private void uploadAdherence(List<TaskAdherence> taskAdherences) {
        AdherenceBody adherenceBody = new AdherenceBody();
        adherenceBody.setResults(taskAdherences);
        SubscriptionHelper.add(
                ApiClient.getService().updateAdherence(getAuthParams(), getParticipantId(), adherenceBody)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(response -> AppLogger.debug(LogTags.DEFAULT, "Status code : %s, %s", response.code(),
                                response.message()), e -> AppLogger
                                .exception(LogTags.DEFAULT, e, "Post adherence exception")));
    }

    /**
     * Handles the GET reply before day zero by looking up each server record locally by task ID. A
     * local row with exactly the same ID gets both counts overwritten from the server. Otherwise a
     * new row is built from the cached schedule model, with identity, participant, site and study
     * fields taken from the data provider. A record with neither a local row nor a cached schedule
     * is skipped.
     */
    private void loadInitialAdherence(Context context, List<TaskAdherence> adherenceList) {
        TaskAdherenceHelper taskAdherenceHelper = MainApp.getTaskAdherenceHelper(context);
        for (TaskAdherence adherence : adherenceList) {
            SubscriptionHelper.add(taskAdherenceHelper
                    .findById(adherence.getTaskId())
                    .compose(SingleUtils.applyDefault())
                    .subscribe(taskAdherence -> {
                        if (taskAdherence != null && taskAdherence.getTaskId().equals(adherence.getTaskId())) {
                            taskAdherence.setCompletedCount(adherence.getCompletedCount());
                            taskAdherence.setScheduledCount(adherence.getScheduledCount());
                            taskAdherenceHelper.insert(taskAdherence);
                        } else {
                            SchedulesAndTasksModel.TaskScheduleModel taskSchedule = findTaskSchedule(adherence.getTaskId());
                            if (taskSchedule != null) {
                                TaskAdherence task = new TaskAdherence();
                                task.setTaskId(taskSchedule.taskID);
                                task.setTaskName(taskSchedule.taskTitle);
                                task.setTaskType(taskSchedule.taskType);
                                task.setDeviceId(getDeviceId());
                                task.setParticipantId(getParticipantId());
                                task.setSiteId(getSiteId());
                                task.setSiteName(getSiteName());
                                task.setStudyId(getStudyId());
                                task.setStudyVersionId(bridge.getStudyVersion());
                                taskAdherenceHelper.insert(task);
                            }
                        }
                    }, Throwable::printStackTrace));
        }
        // This runs right after the lookups are subscribed, not inside their callbacks, and it
        // uses the server records as given.
        if (participantState.getSession().getStartDate() == 0 && !MainApp.dayZeroReached) {
            updateScheduledCompletionCount(context, adherenceList);
        }
    }

    /**
     * Rebuilds the schedule cache and the request body from the stored tasks-and-schedules
     * resource. Only schedules passing isValid count, and only their first task is used. When the
     * resource or its schedule list is null, the body comes back without a task ID list and
     * getAdherence sends nothing.
     */
    private AdherenceRequestBody buildAdherenceRequestBody(Context context) {
        ArrayList<String> ids = new ArrayList<>();
        taskScheduleModels.clear();
        AdherenceRequestBody body = new AdherenceRequestBody();
        SchedulesAndTasksModel taskSchedulesModel = (SchedulesAndTasksModel) MainApp.resourceManager
                .getTasksAndSchedules().create(context);
        if (taskSchedulesModel != null && taskSchedulesModel.schedules != null) {
            for (SchedulesAndTasksModel.ScheduleModel scheduleModel : taskSchedulesModel.schedules) {
                if (scheduleModel.isValid()) {
                    SchedulesAndTasksModel.TaskScheduleModel taskScheduleModel = scheduleModel.tasks.get(0);

                    // A telehealth task's ID is sent only while telehealth is available, but its
                    // model is cached either way, so a row can still be created for it. Example:
                    // valid schedules [survey, telehealth] with telehealth off send only the
                    // survey ID and cache both models.
                    if (taskScheduleModel.taskType.equals("telehealth")) {
                        if (ParticipantDataProvider.isTelehealthAvailable())
                            ids.add(taskScheduleModel.taskID);
                    } else {
                        ids.add(taskScheduleModel.taskID);
                    }
                    taskScheduleModels.add(taskScheduleModel);
                }
            }
            body.setTaskIdList(ids);
            body.setSchedule(taskSchedulesModel);
        }
        return body;
    }

    /**
     * Query parameters for the POST calls; participantCurrentDay is the study manager's day count
     * as a decimal string, so 7 becomes "7".
     */
    private Map<String, String> buildPostParams() {
        Map<String, String> params = new WeakHashMap<>();
        params.put("studyId", getStudyId());
        params.put("participantId", getParticipantId());
        params.put("participantCurrentDay", String.valueOf(MainApp.studyManager.getDaysSinceStart()));
        return params;
    }

    /**
     * Query parameters for the pre-day-zero GET, with startDate fixed at "0".
     */
    private Map<String, String> buildGetParams() {
        Calendar currentLocalTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
                Locale.getDefault());
        Date date = currentLocalTime.getTime();
        // A Date is an instant with no zone, and a new SimpleDateFormat uses the device's default
        // zone, so the GMT calendar has no effect here. offset is the device's current UTC offset
        // in the form the ZZZZZ pattern gives.
        String formattedTimeZone = new SimpleDateFormat("ZZZZZ", Locale.getDefault()).format(date);
        Map<String, String> params = new WeakHashMap<>();
        params.put("studyId", getStudyId());
        params.put("participantId", getParticipantId());
        params.put("startDate", String.valueOf(0));
        params.put("offset", formattedTimeZone);
        return params;
    }

    /**
     * Linear search of the schedule cache by exact task ID; returns the first match, or null when
     * nothing matches or the cache is empty.
     */
    private SchedulesAndTasksModel.TaskScheduleModel findTaskSchedule(String id) {
        for (SchedulesAndTasksModel.TaskScheduleModel taskScheduleModel : taskScheduleModels) {
            if (taskScheduleModel.taskID.equals(id)) {
                return taskScheduleModel;
            }
        }
        return null;
    }

    /**
     * Finds the local row whose ID equals the task result's identifier and hands it to
     * onTaskComplete; lookup errors are only printed.
     */
    @Override
    public void uploadTaskAdherence(Context context, TaskResult taskResult) {
        String id = taskResult.getIdentifier();
        TaskAdherenceHelper taskAdherenceHelper = MainApp.getTaskAdherenceHelper(context);
        SubscriptionHelper.add(
                taskAdherenceHelper
                        .findById(id)
                        .compose(SingleUtils.applyDefault())
                        .subscribe(taskAdherence -> onTaskComplete(taskAdherenceHelper,
                                context, taskAdherence), Throwable::printStackTrace));
    }

    /**
     * GET reply handler: a successful reply with a body goes to loadInitialAdherence, and anything
     * else is logged only.
     */
    private void getInitialAdherence(Context context, Response<List<TaskAdherence>> response) throws Exception {
        if (response.isSuccessful() && response.body() != null) {
            loadInitialAdherence(context, response.body());
            AppLogger.info(LogTags.DEFAULT, "Received participant adherence from server successfully");
        } else {
            AppLogger.error(LogTags.DEFAULT, "Status code : %s, %s", response.code(), response.message());
        }
    }

    /**
     * Builds the body first, which also refreshes the schedule cache used to create missing rows;
     * with no task IDs nothing is requested. Before day zero the body is not sent and a GET with
     * the offset parameters is made instead; afterwards the task IDs and schedule are POSTed.
     * Either reply is written into the local table, but neither path uploads afterwards.
     */
    @Override
    public void getAdherence(Context context) {
        AdherenceRequestBody adherenceBody = buildAdherenceRequestBody(context);
        if (adherenceBody.getTaskIdList() != null && !adherenceBody.getTaskIdList().isEmpty()) {
            if (MainApp.studyManager.getSession().getStartDate() == 0 && !MainApp.dayZeroReached) {
                SubscriptionHelper.add(ApiClient
                        .getService()
                        .getTasksAdherence(getAuthParams(), getParticipantId(), buildGetParams())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(response -> getInitialAdherence(context, response), e -> AppLogger
                                .exception(LogTags.DEFAULT, e, "Get adherence exception")));
            } else {
                SubscriptionHelper.add(ApiClient
                        .getService()
                        .postTasksAdherence(getAuthParams(), getParticipantId(), buildPostParams(), adherenceBody)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(response -> onAdherenceFetched(context, response), e -> AppLogger
                                .exception(LogTags.DEFAULT, e, "Get adherence exception")));
            }
        }
    }

    /**
     * POST reply handler for getAdherence: a successful reply with a body goes to
     * mergeAdherenceFromServer; anything else is logged and the local table is left as it is.
     */
    private void onAdherenceFetched(Context context, Response<List<TaskAdherence>> response) throws Exception {
        if (response.isSuccessful() && response.body() != null) {
            mergeAdherenceFromServer(context, response.body());
            AppLogger.info(LogTags.DEFAULT, "Received participant adherence from server successfully");
        } else {
            AppLogger.error(LogTags.DEFAULT, "Status code : %s, %s", response.code(), response.message());
        }
    }

    /**
     * Uses the same per-record rules as loadInitialAdherence: both counts are overwritten on an
     * exact ID match, and otherwise a row is created from the cached schedule model if one exists.
     * Unlike mergeServerAdherence, it uploads nothing.
     */
    private void mergeAdherenceFromServer(Context context, List<TaskAdherence> tasksA) {
        TaskAdherenceHelper taskAdherenceHelper = MainApp.getTaskAdherenceHelper(context);
        for (TaskAdherence adherence : tasksA) {
            SubscriptionHelper.add(taskAdherenceHelper
                    .findById(adherence.getTaskId())
                    .compose(SingleUtils.applyDefault())
                    .subscribe(taskAdherence -> {
                        if (taskAdherence != null && taskAdherence.getTaskId().equals(adherence.getTaskId())) {
                            taskAdherence.setCompletedCount(adherence.getCompletedCount());
                            taskAdherence.setScheduledCount(adherence.getScheduledCount());
                            taskAdherenceHelper.insert(taskAdherence);
                        } else {
                            SchedulesAndTasksModel.TaskScheduleModel taskSchedule = findTaskSchedule(adherence.getTaskId());
                            if (taskSchedule != null) {
                                TaskAdherence task = new TaskAdherence();
                                task.setTaskId(taskSchedule.taskID);
                                task.setTaskName(taskSchedule.taskTitle);
                                task.setTaskType(taskSchedule.taskType);
                                task.setDeviceId(getDeviceId());
                                task.setParticipantId(getParticipantId());
                                task.setSiteId(getSiteId());
                                task.setSiteName(getSiteName());
                                task.setStudyId(getStudyId());
                                task.setStudyVersionId(bridge.getStudyVersion());
                                taskAdherenceHelper.insert(task);
                            }
                        }
                    }, Throwable::printStackTrace));
        }
        if (participantState.getSession().getStartDate() == 0 && !MainApp.dayZeroReached) {
            updateScheduledCompletionCount(context, tasksA);
        }
    }

    /**
     * POSTs the current task IDs and schedule without checking for day zero or an empty ID list.
     * The reply is merged with the local rows, and the merged rows are then uploaded.
     */
    @Override
    public void postAdherence(Context context) {
        SubscriptionHelper.add(
                ApiClient.getService()
                        .postTasksAdherence(getAuthParams(), getParticipantId(), buildPostParams(),
                                buildAdherenceRequestBody(context))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(response -> onPostAdherenceResponse(context, response), e -> AppLogger
                                .exception(LogTags.DEFAULT, e, "Get adherence exception")));
    }
}
