/*
 * Asks the server to generate the participant's schedules for a date range and follows the
 * generation status until it succeeds. requestScheduleGeneration and pollScheduleStatus call each
 * other through their result handlers, with each status result held back 3000 ms before it is
 * handled. SCHEDULE_GENERATION_FAILED records whether the last generation request was rejected.
 */
package app.schedule;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.ParticipantDataProvider;
import com.thread.TURBO.bridge.StudyManager;
import com.thread.TURBO.model.ScheduleStatus;

import java.util.concurrent.TimeUnit;

import app.logging.AppLogger;
import app.logging.LogTags;

import org.talberia.backbone.utils.ObservableUtils;

import retrofit2.Response;

import subscriptions.SubscriptionHelper;

import callbacks.Callback;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

public class ScheduleGenerationRepo extends BaseRepo {

    public ScheduleGenerationRepo(ParticipantDataProvider config, StudyManager session) {
        super(config, session);;
    }

    /**
     * SUCCEEDED ends the loop, INPROGRESS schedules another poll, and any other status, a non-2xx
     * response or a missing body starts a new generation request.
     */
    private void handleScheduleStatus(String startDate,
                                      String endDate,
                                      Callback<Boolean> callback,
                                      Response<ScheduleStatus> response) throws Exception {
        if (response.isSuccessful() && response.body() != null) {
            //This request returns status of participant schedule generation (e.g. SUCCEEDED, INPROGRESS)
            if (response.body().status.equals("SUCCEEDED")) {
                AppLogger.debug(LogTags.SCHEDULE,"Received updated schedules");
            } else if(response.body().status.equals("INPROGRESS")) {
                AppLogger.debug(LogTags.SCHEDULE,"Schedule generation is in progress");
                pollScheduleStatus(startDate, endDate, callback);
            } else {
                AppLogger.error(LogTags.SCHEDULE,"Error in generating schedules " + response.message());
                requestScheduleGeneration(startDate, endDate, callback);
            }
        } else {
            requestScheduleGeneration(startDate, endDate, callback);
        }
        // The callback fires on each poll whose response has a body, not only at the end:
        // INPROGRESS, INPROGRESS, SUCCEEDED reports false, false, true. A response without a body
        // re-requests generation without calling it.
        if (callback != null && response.body()!=null) {
            callback.onResult(response.body().status.equals("SUCCEEDED"));
        }
    }

    private void onGenerationResult(String startDate,
                                    String endDate,
                                    Callback<Boolean> callback,
                                    Response<okhttp3.ResponseBody> response) throws Exception {

        if (response.isSuccessful()) {
            pollScheduleStatus(startDate, endDate, callback);

        }
        // Set true on a non-2xx response and false on success; a thrown error goes to
        // onGenerationError and leaves the flag as it was.
        PreferenceStore.put(PreferenceKeys.SCHEDULE_GENERATION_FAILED, !response.isSuccessful());
    }

    /**
     * Errors are only logged: the callback is not called and neither polling nor requesting goes
     * on.
     */
    private void onGenerationError(Throwable throwable) throws Exception {
        AppLogger.error(ScheduleGenerationRepo.class,throwable);
    }

    /**
     * Poll for Schedules
     */
    public void pollScheduleStatus(String startDate, String endDate, Callback<Boolean> callback) {
        //Check the status after a 3 second delay
        SubscriptionHelper.add(config.fetchScheduleStatus(MainApp.dataProvider.getStudyId(), startDate, endDate)
                .compose(ObservableUtils.applyDefault())
                .delay(3000, TimeUnit.MILLISECONDS)
                .subscribe(response -> handleScheduleStatus(startDate, endDate, callback, response),
                        throwable -> onGenerationError(throwable)));
    }

    /**
     * Request Schedule
     */
    public void requestScheduleGeneration(String startDate, String endDate, Callback<Boolean> callback) {
        // Polling starts only after this request succeeds; a rejected request records the failure
        // flag and stops there.
        SubscriptionHelper.add(config.fetchTriggeredData(MainApp.dataProvider.getStudyId(), startDate, endDate)
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> onGenerationResult(startDate, endDate, callback, response),
                        throwable -> onGenerationError(throwable)));
    }

}
