/*
 * Fetches per-survey daily completion summaries from the server and caches them in preferences.
 * fetchSummary builds the request with the local time zone and an epoch time, then loads all task
 * adherence rows. submitRequest puts their task ids into the request and calls the data provider
 * on an IO thread, handling the reply on the main thread. A successful reply with a body becomes a
 * CompletionSummaryMap keyed by survey id, stored under DAILY_SUMMARIES; other replies and errors
 * are only logged.
 */
package com.thread.TURBO.dailysummary;

import android.content.Context;

import app.logging.AppLogger;
import app.logging.LogTags;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

import summary.CompletionSummaryMap;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.body.DailySummaryRequest;
import com.thread.TURBO.bridge.body.DailySummaryResponse;
import com.thread.TURBO.data.db.entity.TaskAdherence;
import com.thread.TURBO.utils.DateUtils;
import com.thread.TURBO.utils.SingleUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import subscriptions.SubscriptionHelper;

import io.reactivex.Single;

public class DailySummaryFetcher {

    private Single<List<TaskAdherence>> loadAdherence(Context context) {
        return MainApp.getTaskAdherenceHelper(context).loadAll();
    }

    /**
     * A non-successful response, or a successful one with no body, is logged with its code and
     * message and leaves the stored summaries unchanged.
     */
    private void handleResponse(String time, String timezone, Response<DailySummaryResponse> response) throws Exception {
        if (response.isSuccessful() && response.body() != null) {
            storeSummaries(time, timezone, response.body());
        } else {
            AppLogger.error(LogTags.DAILY_SUMMARY, "Daily Summary Status code : %s, %s", response.code(), response.message());
        }
    }

    private static void logError(Throwable error) throws Exception {
        AppLogger.error(LogTags.DAILY_SUMMARY, error, "Daily Summary exception");
    }

    private void submitRequest(DailySummaryRequest dailySummaryRequest, String particpantTime, String localTimeZone,
                               List<TaskAdherence> adherences) throws Exception {
        // A null list and null entries are skipped, so an empty adherence table sends an empty
        // survey id list.
        List<String> taskIds = new ArrayList<>();
        if (adherences != null) {
            for (TaskAdherence adherence : adherences) {

                if (adherence != null) {
                    taskIds.add(adherence.getTaskId());
                }
            }
        }
        dailySummaryRequest.setSurveyIds(taskIds);

        // The network call runs on the IO scheduler and the reply is handled on the main thread;
        // the subscription is registered with SubscriptionHelper.
        SubscriptionHelper.addSubscription(MainApp.dataProvider
                .getDailySummary(dailySummaryRequest)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> this.handleResponse(particpantTime, localTimeZone, response),
                        DailySummaryFetcher::logError));
    }

    /**
     * Replaces the whole stored map rather than merging, so any survey missing from this response
     * disappears from the cache.
     */
    private void storeSummaries(String time, String timezone, DailySummaryResponse dailySummaryResponse) {
        CompletionSummaryMap completionSummaries = new CompletionSummaryMap();

        List<DailySummaryResponse.ParticipantSurveyResponsesDetailsBean> participantSurveyResponsesDetails = dailySummaryResponse.getParticipantSurveyResponsesDetails();
        if (participantSurveyResponsesDetails != null) {
            for (DailySummaryResponse.ParticipantSurveyResponsesDetailsBean participantSurveyResponsesDetailsBean : participantSurveyResponsesDetails) {
                List<String> timeStamps = new ArrayList<>();
                List<String> responsesId = new ArrayList<>();

                // getDailyCompletionTimes must return a list here; a null would throw while
                // iterating.
                for (DailySummaryResponse.ParticipantSurveyResponsesDetailsBean.DailyCompletionTimesBean dailyCompletionTimesBean : participantSurveyResponsesDetailsBean.getDailyCompletionTimes()) {
                    // Each entry joins the time and the response id with "*"; for example,
                    // "1690000000" and "r1" give "1690000000*r1". The response ids are also kept
                    // in a parallel list in the same order.
                    timeStamps.add(dailyCompletionTimesBean.getDailyCompletionTime() + "*" + dailyCompletionTimesBean.getResponseId());
                    responsesId.add(dailyCompletionTimesBean.getResponseId());
                }

                CompletionSummary completionSummary = new CompletionSummary(timeStamps, responsesId);
                // If a survey id repeats in the response, the later entry overwrites the earlier
                // one.
                completionSummaries.summaries.put(participantSurveyResponsesDetailsBean.getSurveyId(), completionSummary);
            }
        }
        PreferenceStore.put(PreferenceKeys.DAILY_SUMMARIES, completionSummaries);
    }

    public void fetchSummary(Context context) {
        DailySummaryRequest dailySummaryRequest = new DailySummaryRequest();

        String localTimeZone = DateUtils.getLocalTimeZone();

        dailySummaryRequest.setTimezone(localTimeZone);

        String epochTime;
        // With USE_PARTICIPANT_TIME on, the stored PARTICIPANT_TIME is sent when present.
        // Otherwise, and whenever the flag is off, the current epoch from DateUtils is used.
        if (PreferenceStore.get(PreferenceKeys.USE_PARTICIPANT_TIME)) {
            if (PreferenceStore.get(PreferenceKeys.PARTICIPANT_TIME) != null) {
                epochTime = String.valueOf(PreferenceStore.get(PreferenceKeys.PARTICIPANT_TIME));
                dailySummaryRequest.setParticipantTimeEpoch(epochTime);
            } else {
                epochTime = DateUtils.getTimeInEpoch();
                dailySummaryRequest.setParticipantTimeEpoch(epochTime);
            }
        } else {
            epochTime = DateUtils.getTimeInEpoch();
            dailySummaryRequest.setParticipantTimeEpoch(epochTime);
        }

        // Loading uses SingleUtils' default composition, and load failures are only printed. The
        // same epoch and zone strings captured above are handed to submitRequest.
        SubscriptionHelper.addSubscription(loadAdherence(context)
                .compose(SingleUtils.applyDefault())
                .subscribe(tasks -> submitRequest(dailySummaryRequest, epochTime, localTimeZone, tasks),
                        Throwable::printStackTrace));
    }

}
