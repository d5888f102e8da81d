/*
 * Exposes telehealth backend calls (appointments, slots, visit and site addresses, notifications,
 * video sessions), each as a method that starts an asynchronous request and returns at once. Every
 * request runs on the RxJava IO scheduler, and its outcome is delivered on the Android main thread
 * through the caller's ResultCallback. An HTTP success goes to onSuccess, a non-success status
 * goes to onFailure with a message built by parseErrorMessage, and a thrown error goes to onError.
 * The request identifiers come from BaseRepo and from the site info in PreferenceStore.
 * fetchVisitNotifications also keeps a lower time bound in EventLogger from one call to the next.
 */
package app.schedule

import api.ApiClient
import app.logging.AppLogger
import app.logging.LogTags
import com.thread.TURBO.R
import com.thread.TURBO.bridge.ParticipantDataProvider
import com.thread.TURBO.bridge.StudyManager
import com.thread.TURBO.bridge.body.ConfirmAppointmentRequestBody
import com.thread.TURBO.bridge.body.ConfirmAppointmentResponseBody
import com.thread.TURBO.bridge.body.VisitAddress
import com.thread.TURBO.model.InpersonSiteAddress
import com.thread.TURBO.model.SiteTeamVisitNotificationResponse
import com.thread.TURBO.model.TeleHealthAppointmentList
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.model.TeleHealthAvailableSlots
import com.thread.TURBO.model.TeleHealthSessionResponse
import prefs.PreferenceKeys
import prefs.PreferenceStore
import app.resources.ResourceColors
import io.reactivex.android.schedulers.AndroidSchedulers as MainThreadSchedulers
import io.reactivex.schedulers.Schedulers as WorkerSchedulers
import storage.EventLogger
import subscriptions.SubscriptionHelper
import io.reactivex.observers.DisposableObserver as BaseDisposableObserver
import json.JsonHelper
import okhttp3.ResponseBody
import org.talberia.backbone.DataResponse
import retrofit2.Response
import callbacks.ResultCallback
import java.io.IOException
import java.util.TimeZone

/**
 * Holds no fields of its own; headers, siteId, userId, studyId2 and studyVersion used by the
 * requests below are inherited from BaseRepo.
 */
class TeleHealthService(participantData: ParticipantDataProvider, studyManager: StudyManager) :
    BaseRepo(participantData, studyManager) {

    /**
     * Turns a non-success response body into a user-facing message, either the server's own
     * message or the generic error_server string. It gives the fallback when the body parses to
     * null, when the message is null, or when reading the body throws IOException. Only
     * IOException is caught here, so any other exception thrown while parsing reaches the caller
     * of onNext.
     */
    private fun ResponseBody.parseErrorMessage(): CharSequence {
        return try {
            // string() reads the whole OkHttp body, and a body can be read only once, so this must
            // be its single consumer.
            val dataResponse =
                JsonHelper.fromJson(string(), DataResponse::class.java)

            // Both null cases fall back to the same generic string, so the caller always gets a
            // non-null message once a body exists.
            if (dataResponse != null) {
                if (dataResponse.getMessage() != null)
                    dataResponse.message
                else
                    ResourceColors.getString(R.string.error_server)
            } else
                ResourceColors.getString(R.string.error_server)
        } catch (exc: IOException) {
            // The read failure is only logged; the user sees the generic server error instead.
            AppLogger.logError(
                TeleHealthService::class.java.simpleName,
                "getFailureMessage: " + exc.message
            )
            return ResourceColors.getString(R.string.error_server)
        }
    }

    /**
     * Logs every error, then swaps an IOException for a plain Throwable whose message is the
     * localized error_server text. Other types pass through unchanged, so the receiver can still
     * inspect them.
     */
    private fun Throwable.mapError(): Throwable {
        AppLogger.error(LogTags.TELE_HEALTH, "TeleHealth exception %s ", this.message)
        if (this is IOException) {
            // The replacement carries no cause, so the original exception type and stack trace are
            // not passed on to the receiver.
            return Throwable(ResourceColors.getString(R.string.error_server))
        }
        return this
    }

    /**
     * Logs the HTTP status and reason phrase of a failed response under the TELE_HEALTH tag.
     */
    private fun logStatusCode(code: Int, message: String) {
        AppLogger.error(LogTags.TELE_HEALTH, "Status code : %s, %s ", code, message)
    }

    private fun logMessage(message: String) {
        AppLogger.info(LogTags.TELE_HEALTH, message)
    }

    /**
     * Books an appointment through the endpoint that takes no appointment id; the flag is passed
     * to the service unchanged.
     */
    fun confirmAppointment(
        flag: Boolean,
        body: ConfirmAppointmentRequestBody,
        resultReceiver: ResultCallback<ConfirmAppointmentResponseBody>
    ) {
        // The observer is registered with SubscriptionHelper before the request finishes.
        // subscribeOn moves the network call off the main thread, and observeOn brings the
        // callbacks back to it, so the receiver may touch UI directly.
        SubscriptionHelper.add(
            ApiClient.service.confirmTelehealthAppointmentNoReschedule(headers, siteId, userId, flag, body)
                .subscribeOn(WorkerSchedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeWith(object : BaseDisposableObserver<Response<ConfirmAppointmentResponseBody>>() {
                    // A Retrofit observable emits one Response and then completes, so disposing
                    // here ends this observer after its single result.
                    override fun onComplete() {
                        dispose()
                    }

                    // With a Response wrapper, Retrofit delivers non-2xx statuses here as normal
                    // items, not through onError; isSuccessful is true only for codes 200 to 299.
                    override fun onNext(response: Response<ConfirmAppointmentResponseBody>) {
                        if (response.isSuccessful)
                            // body() can be null even on success (for example a 204 reply), and
                            // that null is passed to the receiver as is.
                            resultReceiver.onSuccess(response.body())
                        else {
                            // If the error response has no body, the safe call yields null and
                            // onFailure receives null, not the generic message.
                            resultReceiver.onFailure(
                                response.errorBody()?.parseErrorMessage()
                            )
                            // The status is logged after the receiver has been notified, so a
                            // receiver that throws skips this log.
                            logStatusCode(response.code(), response.message())
                        }
                    }

                    // Network, conversion and other thrown errors arrive here, after mapError has
                    // logged them and possibly replaced them.
                    override fun onError(e: Throwable) {
                        resultReceiver.onError(e.mapError())
                    }
                })
        )
    }

    /**
     * Reschedules an existing appointment through the same confirm endpoint used with an
     * appointment id; the result is handled exactly as in confirmAppointment.
     */
    fun rescheduleAppointment(
        flag: Boolean,
        appointmentID: String,
        body: ConfirmAppointmentRequestBody,
        resultReceiver: ResultCallback<ConfirmAppointmentResponseBody>
    ) {
        // Unlike confirmAppointment, this variant always passes the literal true and the
        // appointmentID, together with the caller's flag.
        SubscriptionHelper.add(
            ApiClient.service.confirmTelehealthAppointment(headers, siteId, userId, true, appointmentID, flag, body)
                .subscribeOn(WorkerSchedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeWith(object : BaseDisposableObserver<Response<ConfirmAppointmentResponseBody>>() {
                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<ConfirmAppointmentResponseBody>) {
                        if (response.isSuccessful) {
                            resultReceiver.onSuccess(response.body())
                        } else {
                            resultReceiver.onFailure(
                                response.errorBody()?.parseErrorMessage()
                            )
                            logStatusCode(response.code(), response.message())
                        }
                    }

                    override fun onError(e: Throwable) {
                        resultReceiver.onError(e.mapError())
                    }
                })
        )
    }

    /**
     * Fetches the participant's appointments for the site stored in the latest site info, not the
     * inherited site.
     */
    fun fetchAppointmentList(resultReceiver: ResultCallback<TeleHealthAppointmentList>) {
        // This local siteId shadows the inherited one, so the request uses the preference value.
        // The site info is read twice, once for each id.
        val siteId = PreferenceStore.get(PreferenceKeys.SITE_INFO).latestSiteInfo.siteId
        val participantId = PreferenceStore.get(PreferenceKeys.SITE_INFO).latestSiteInfo.participantId
        SubscriptionHelper.add(
            ApiClient.service.getTelehealthAppointments(headers, siteId, participantId)
                .subscribeOn(WorkerSchedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeWith(object : BaseDisposableObserver<Response<TeleHealthAppointmentList>>() {
                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<TeleHealthAppointmentList>) {
                        if (response.isSuccessful)
                            resultReceiver.onSuccess(response.body())
                        else {
                            resultReceiver.onFailure(
                                response.errorBody()?.parseErrorMessage()
                            )
                            logStatusCode(response.code(), response.message())
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The raw message is logged before mapError logs it again and may replace
                        // it.
                        logMessage("Message throw" + e.message)
                        resultReceiver.onError(e.mapError())
                    }
                })
        )
    }

    /**
     * Requests bookable slots for one visit between startTime and endTime. The strings go to the
     * server unchanged, and the device time zone is added.
     */
    fun fetchAvailableSlots(
        visitId: String,
        startTime: String,
        endTime: String,
        resultReceiver: ResultCallback<TeleHealthAvailableSlots>
    ) {
        // siteId fills two parameter slots. TimeZone.getDefault().id sends the device's zone name,
        // such as "Europe/Berlin", so results follow the phone's current setting.
        SubscriptionHelper.add(
            ApiClient.service.getAvailableTelehealthSlots(
                headers,
                siteId,
                studyId2,
                siteId,
                userId,
                startTime,
                endTime,
                visitId,
                TimeZone.getDefault().id
            )
                .subscribeOn(WorkerSchedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeWith(object : BaseDisposableObserver<Response<TeleHealthAvailableSlots>>() {
                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<TeleHealthAvailableSlots>) {
                        if (response.isSuccessful)
                            resultReceiver.onSuccess(response.body())
                        else {
                            resultReceiver.onFailure(
                                response.errorBody()?.parseErrorMessage()
                            )
                            logStatusCode(response.code(), response.message())
                        }
                    }

                    // Only mapError logs this error; no extra message is written.
                    override fun onError(e: Throwable) {

                        resultReceiver.onError(e.mapError())
                    }
                })
        )
    }

    /**
     * Loads the address tied to one appointment, using the participant id from the stored site
     * info.
     */
    fun fetchVisitAddress(appointmentId: String, resultReceiver: ResultCallback<VisitAddress>) {
        val participantId = PreferenceStore.get(PreferenceKeys.SITE_INFO).latestSiteInfo.participantId
        SubscriptionHelper.add(
            ApiClient.service.getTelehealthVisitAddress(headers, appointmentId, participantId)
                .subscribeOn(WorkerSchedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeWith(object : BaseDisposableObserver<Response<VisitAddress>>() {
                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<VisitAddress>) {
                        if (response.isSuccessful)
                            resultReceiver.onSuccess(response.body())
                        else {
                            resultReceiver.onFailure(
                                response.errorBody()?.parseErrorMessage()
                            )
                            logStatusCode(response.code(), response.message())
                        }
                    }

                    override fun onError(e: Throwable) {
                        AppLogger.error(LogTags.TELE_HEALTH, "Message throw" + e.message)
                        resultReceiver.onError(e.mapError())
                    }
                })
        )
    }

    /**
     * Fetches site-team visit notifications newer than a stored bound, and on success saves the
     * bound the server returns for the next call.
     */
    fun fetchVisitNotifications(resultReceiver: ResultCallback<SiteTeamVisitNotificationResponse>) {
        // If nothing has been stored yet, the bound is 0, so the first call asks for notifications
        // from the start.
        val from = EventLogger.getLong("site_visit_notification_from_time", 0L)

        // userId is sent in two parameter positions, and the stored bound goes in between with
        // studyId2 and studyVersion.
        SubscriptionHelper.add(
            ApiClient.service.getSiteTeamVisitNotifications(headers, userId, studyId2, from, studyVersion, userId)
                .subscribeOn(WorkerSchedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeWith(object : BaseDisposableObserver<Response<SiteTeamVisitNotificationResponse>>() {
                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<SiteTeamVisitNotificationResponse>) {
                        if (response.isSuccessful) {
                            // A successful reply with a null body skips the run block, so no bound
                            // is stored and onSuccess receives null.
                            val result = response.body()
                            result?.run {
                                // A response without a notification list is treated as an error
                                if (notifications == null) {
                                    // Reporting the error here skips both storing the new bound
                                    // and the onSuccess call below.
                                    onError(NullPointerException())
                                    return
                                }
                                // this.from names the response's field; a bare from would mean the
                                // local bound read above. For example, sending 0 and receiving
                                // 1700 means the next call sends 1700.
                                EventLogger.putLong(
                                    "site_visit_notification_from_time",
                                    this.from
                                )
                            }
                            // This is the same object checked above, passed on after the new bound
                            // is saved.
                            resultReceiver.onSuccess(response.body())
                        } else {
                            resultReceiver.onFailure(
                                response.errorBody()?.parseErrorMessage()
                            )
                            logStatusCode(response.code(), response.message())
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The NullPointerException raised above for a missing list also arrives
                        // here, and mapError passes it on unchanged.
                        AppLogger.error(LogTags.TELE_HEALTH, "Message throw" + e.message)
                        resultReceiver.onError(e.mapError())
                    }
                })
        )
    }

    /**
     * Fetches site contact data and gives the caller the raw, unparsed OkHttp body.
     */
    fun fetchRawResponse(resultReceiver: ResultCallback<ResponseBody>) {
        SubscriptionHelper.add(
            ApiClient.service.getSiteContact(headers, siteId, userId)
                .subscribeOn(WorkerSchedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeWith(object : BaseDisposableObserver<Response<ResponseBody>>() {
                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            // The body is handed over unread, so reading and closing it is left to
                            // the receiver.
                            resultReceiver.onSuccess(response.body())
                        } else {
                            resultReceiver.onFailure(
                                response.errorBody()?.parseErrorMessage()
                            )
                            logStatusCode(response.code(), response.message())
                        }
                    }

                    override fun onError(e: Throwable) {
                        resultReceiver.onError(e.mapError())
                    }
                })
        )
    }

    /**
     * Fetches video call details for the session id, sending the caller's timestamp along with it.
     */
    fun fetchSession(id: String, timestamp: Long, resultReceiver: ResultCallback<TeleHealthSessionResponse>) {
        SubscriptionHelper.add(
            ApiClient.service.getVideoCallDetails(headers, userId, id, timestamp)
                .subscribeOn(WorkerSchedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeWith(object : BaseDisposableObserver<Response<TeleHealthSessionResponse>>() {
                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<TeleHealthSessionResponse>) {
                        if (response.isSuccessful)
                            resultReceiver.onSuccess(response.body())
                        else {
                            resultReceiver.onFailure(
                                response.errorBody()?.parseErrorMessage()
                            )
                            logStatusCode(response.code(), response.message())
                        }
                    }

                    override fun onError(e: Throwable) {
                        resultReceiver.onError(e.mapError())
                    }
                })
        )
    }

    /**
     * Queries the appointment status for the current user only.
     */
    fun fetchAppointmentStatus(resultReceiver: ResultCallback<TeleHealthAppointmentStatusResponse>) {
        SubscriptionHelper.add(
            ApiClient.service.getAppointmentStatus(headers, userId)
                .subscribeOn(WorkerSchedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeWith(object : BaseDisposableObserver<Response<TeleHealthAppointmentStatusResponse>>() {
                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<TeleHealthAppointmentStatusResponse>) {
                        if (response.isSuccessful)
                            resultReceiver.onSuccess(response.body())
                        else {
                            resultReceiver.onFailure(
                                response.errorBody()?.parseErrorMessage()
                            )
                            logStatusCode(response.code(), response.message())
                        }
                    }

                    override fun onError(e: Throwable) {
                        resultReceiver.onError(e.mapError())
                    }
                })
        )
    }

    /**
     * Fetches the in-person site address, using site and participant ids from the stored site
     * info, as fetchAppointmentList does.
     */
    fun fetchSiteAddress(resultReceiver: ResultCallback<InpersonSiteAddress>) {
        val siteId = PreferenceStore.get(PreferenceKeys.SITE_INFO).latestSiteInfo.siteId
        val participantId = PreferenceStore.get(PreferenceKeys.SITE_INFO).latestSiteInfo.participantId
        SubscriptionHelper.add(
            ApiClient.service.getInpersonSiteAddress(headers, siteId, participantId)
                .subscribeOn(WorkerSchedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeWith(object : BaseDisposableObserver<Response<InpersonSiteAddress>>() {
                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<InpersonSiteAddress>) {
                        if (response.isSuccessful)
                            resultReceiver.onSuccess(response.body())
                        else {
                            resultReceiver.onFailure(
                                response.errorBody()?.parseErrorMessage()
                            )
                            logStatusCode(response.code(), response.message())
                        }
                    }

                    override fun onError(e: Throwable) {
                        AppLogger.error(LogTags.TELE_HEALTH, "Message throw" + e.message)
                        resultReceiver.onError(e.mapError())
                    }
                })
        )
    }

    /**
     * Sends the rejection for the given appointment through rejectVideoCall. A null appointmentId
     * is passed to the service as is.
     */
    fun cancelAppointment(appointmentId: String?, resultReceiver: ResultCallback<ResponseBody>) {
        SubscriptionHelper.add(
            ApiClient.service.rejectVideoCall(headers, userId, appointmentId)
                .subscribeOn(WorkerSchedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeWith(object : BaseDisposableObserver<Response<ResponseBody>>() {
                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<ResponseBody>) {
                        if (response.isSuccessful)
                            resultReceiver.onSuccess(response.body())
                        else {
                            resultReceiver.onFailure(
                                response.errorBody()?.parseErrorMessage()
                            )
                            logStatusCode(response.code(), response.message())
                        }
                    }

                    override fun onError(e: Throwable) {
                        resultReceiver.onError(e.mapError())
                    }
                })
        )
    }

    /**
     * Posts a changed visit address for an appointment. The participant id is read from stored
     * site info.
     */
    fun updateVisitAddress(
        appointmentId: String,
        visitAddress: VisitAddress,
        resultReceiver: ResultCallback<ResponseBody>
    ) {
        val participantId = PreferenceStore.get(PreferenceKeys.SITE_INFO).latestSiteInfo.participantId
        SubscriptionHelper.add(
            ApiClient.service.postTelehealthVisitAddress(headers, appointmentId, visitAddress, participantId)
                .subscribeOn(WorkerSchedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeWith(object : BaseDisposableObserver<Response<ResponseBody>>() {
                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<ResponseBody>) {
                        if (response.isSuccessful)
                            resultReceiver.onSuccess(response.body())
                        else {
                            resultReceiver.onFailure(
                                response.errorBody()?.parseErrorMessage()
                            )
                            logStatusCode(response.code(), response.message())
                        }
                    }

                    // Unlike the other calls, the throwable reaches the receiver without mapError:
                    // it is not logged here, and an IOException stays an IOException.
                    override fun onError(e: Throwable) {
                        resultReceiver.onError(e)
                    }
                })
        )
    }
}
