/*
 * Fetches the participant's site information and stores it in preferences, optionally pulling the
 * telehealth appointment list into the local database. It also requests participant details for
 * the data provider's response handling. Each request runs on the IO scheduler and is handled on
 * the main thread. After a site info reply, whether success or HTTP error, the optional callback
 * in callbackHolder is told the work is complete; a network exception skips it.
 */
package api;

import android.content.Context;

import callbacks.ResultCallback;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.ParticipantDataProvider;
import com.thread.TURBO.data.db.entity.SiteTeamVisitAppointment;
import com.thread.TURBO.data.db.entity.TelehealthAppointment;
import com.thread.TURBO.model.SiteInfo;
import com.thread.TURBO.model.TeleHealthAppointmentList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import listeners.CallbackHolder;

import app.logging.AppLogger;
import app.logging.LogTags;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

import retrofit2.Response;

import subscriptions.SubscriptionHelper;

public class SiteApi extends BaseApi {

    /**
     * Public slot for an optional completion callback; it is read again on each reply, so whatever
     * callback is set when the reply arrives is the one notified.
     */
    public CallbackHolder callbackHolder = new CallbackHolder();

    public SiteApi(ParticipantDataProvider bridge) {
        super(bridge);
    }

    /**
     * Auth headers and IDs are read when the call is made, not when the reply arrives.
     */
    public void fetchSiteInfo() {
        Map<String, String> authParams = getAuthParams();
        String participantId = getParticipantId();
        String studyId = getStudyId();
        SubscriptionHelper.add(
                ApiClient.getService().getParticipantSites(authParams, participantId, studyId)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(response -> onSiteInfoLoaded(response),
                                e -> logSiteInfoError(e)));
    }

    private void onSiteInfoLoaded(Response<SiteInfo> response) throws Exception {
        // Only a successful reply with a body replaces the stored site info; otherwise the old
        // value stays.
        if (response.isSuccessful() && response.body() != null) {
            PreferenceStore.save(PreferenceKeys.SITE_INFO, response.body());
            AppLogger.info(LogTags.DEFAULT, "Participant requested site history");
        } else {
            AppLogger.error(LogTags.DEFAULT, "Status code : %s, %s", response.code(), response.message());
        }
        if (callbackHolder.callback != null) {
            callbackHolder.callback.onComplete();
        }
    }

    private static void logSiteInfoError(Throwable e) throws Exception {
        AppLogger.exception(LogTags.DEFAULT, e, "Get site info exception");
    }


    /**
     * Sends the same request as fetchSiteInfo; on success it also loads the telehealth
     * appointments.
     */
    public void fetchTeleHealthSiteInfo(final Context context) {
        Map<String, String> authParams = getAuthParams();
        String participantId = getParticipantId();
        String studyId = getStudyId();
        SubscriptionHelper.add(
                ApiClient.getService().getParticipantSites(authParams, participantId, studyId)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(response -> onTeleHealthSiteInfoLoaded(context, response),
                                e -> logTeleHealthSiteInfoError(e)));
    }

    private void onTeleHealthSiteInfoLoaded(Context context, Response<SiteInfo> response) throws Exception {
        if (response.isSuccessful() && response.body() != null) {
            PreferenceStore.save(PreferenceKeys.SITE_INFO, response.body());
            // The appointment fetch only starts here, and the completion callback below fires
            // before its result is stored.
            MainApp.teleHealthService.fetchAppointmentList(new ResultCallback<TeleHealthAppointmentList>() {
                @Override
                public void onMessage(CharSequence message) {
                    AppLogger.error(LogTags.DEFAULT, "Fetch appointment list failure: %s", message);
                }

                @Override
                public void onSuccess(TeleHealthAppointmentList appointmentDataResponse) {
                    // An empty list stores nothing, so the existing rows are kept.
                    if (appointmentDataResponse.appointmentList.size() > 0) {
                        List<TelehealthAppointment> telehealthAppointments = new ArrayList<>();
                        List<SiteTeamVisitAppointment> siteVisitAppointments = new ArrayList<>();
                        for (TeleHealthAppointmentList.AppointmentData appointmentData : appointmentDataResponse.appointmentList) {
                            // Entries whose configFor is "site", in any case, become site team
                            // visits, which also keep visitNote; all others become telehealth
                            // appointments. Example: entries with configFor "site" and "video"
                            // give one of each.
                            if (appointmentData.configFor.equalsIgnoreCase("site")) {
                                SiteTeamVisitAppointment siteVisitAppointment = new SiteTeamVisitAppointment();
                                siteVisitAppointment.appointmentId = appointmentData.appointmentId;
                                siteVisitAppointment.startTime = appointmentData.startTime;
                                siteVisitAppointment.status = appointmentData.status;
                                siteVisitAppointment.type = appointmentData.type;
                                siteVisitAppointment.studyId = appointmentData.studyId;
                                siteVisitAppointment.siteId = appointmentData.siteId;
                                siteVisitAppointment.visitId = appointmentData.visitId;
                                siteVisitAppointment.taskInstanceUUID = appointmentData.taskInstanceUUID;
                                siteVisitAppointment.appointmentDate = appointmentData.appointmentDate;
                                siteVisitAppointment.visitType = appointmentData.visitType;
                                siteVisitAppointment.visitNote = appointmentData.visitNote;
                                siteVisitAppointments.add(siteVisitAppointment);
                            } else {
                                TelehealthAppointment telehealthAppointment = new TelehealthAppointment();
                                telehealthAppointment.appointmentId = appointmentData.appointmentId;
                                telehealthAppointment.startTime = appointmentData.startTime;
                                telehealthAppointment.status = appointmentData.status;
                                telehealthAppointment.type = appointmentData.type;
                                telehealthAppointment.studyId = appointmentData.studyId;
                                telehealthAppointment.siteId = appointmentData.siteId;
                                telehealthAppointment.visitId = appointmentData.visitId;
                                telehealthAppointment.taskInstanceUUID = appointmentData.taskInstanceUUID;
                                telehealthAppointment.appointmentDate = appointmentData.appointmentDate;
                                telehealthAppointment.visitType = appointmentData.visitType;
                                telehealthAppointments.add(telehealthAppointment);
                            }
                        }
                        // Telehealth rows are inserted without clearing their table first. The
                        // site team visit table is cleared and then refilled, so it holds only
                        // this reply's visits.
                        MainApp.appointmentDao(context)
                                .insert(telehealthAppointments);
                        MainApp.getDatabase(context).clearSiteTeamVisitAppointments();
                        MainApp.getSiteTeamVisitAppointmentHelper(context)
                                .insert(siteVisitAppointments);
                    } else {
                        AppLogger.log(getClass(), "TeleHealthAppointmentList size is zero");
                    }
                    AppLogger.log(getClass(), "TeleHealthAppointmentList onSuccess");
                }

                @Override
                public void onError(Throwable e) {
                    AppLogger.exception(LogTags.DEFAULT, e, "Fetch appointment list exception");
                }
            });
            AppLogger.info(LogTags.DEFAULT, "Participant requested site history");
        } else {
            AppLogger.error(LogTags.DEFAULT, "Status code : %s, %s", response.code(), response.message());
        }
        if (callbackHolder.callback != null) {
            callbackHolder.callback.onComplete();
        }
    }

    private static void logTeleHealthSiteInfoError(Throwable e) throws Exception {
        AppLogger.exception(LogTags.DEFAULT, e, "Get site info exception");
    }

    /**
     * Requests the participant's details; the reply, whatever its status, goes to the data
     * provider's handleErrorResponse.
     */
    public void fetchSiteUpdate(final Context context) {
        SubscriptionHelper.add(
                ApiClient.getService().getParticipantDetails(getAuthParams(), getParticipantId())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(response -> onSiteUpdateLoaded(context, response),
                                e -> logSiteUpdateError(e)));
    }

    private void onSiteUpdateLoaded(Context context, Response<org.talberia.backbone.DataResponse> response) throws Exception {
        // The data provider sees the full response before its status is logged.
        bridge.handleErrorResponse(context, response);
        AppLogger.debug(LogTags.DEFAULT, "Status code : %s, %s", response.code(), response.message());
    }

    /**
     * Network failures are logged only as a warning with the message, without the stack trace.
     */
    private static void logSiteUpdateError(Throwable e) throws Exception {
        AppLogger.warn(LogTags.DEFAULT, e.getMessage());
    }

}
