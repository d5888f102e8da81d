/*
 * Declares the HTTP endpoints the client uses for participant accounts, sign-in and tokens,
 * consents and documents, schedules, surveys, adherence, telehealth appointments, SMS settings and
 * device registration; Retrofit builds the implementation from these annotations at runtime. Most
 * methods take a caller-supplied header map and fill path segments and query parameters from their
 * arguments, and a body goes through the converter the Retrofit instance was built with.
 * RxJava-typed methods send nothing until subscribed, and Call-typed ones send nothing until
 * executed or enqueued. With the RxJava 2 call adapter, a Response wrapper delivers a non-2xx
 * status as a value, while a bare model type turns that status into an error. The interface holds
 * no state of its own.
 */
package api;

import com.thread.TURBO.IRBScreen.SessionInfoForIRB;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.bridge.body.ActivityBody;
import com.thread.TURBO.bridge.body.AdherenceBody;
import com.thread.TURBO.bridge.body.AdherenceRequestBody;
import com.thread.TURBO.bridge.body.ConfirmAppointmentRequestBody;
import com.thread.TURBO.bridge.body.ConfirmAppointmentResponseBody;
import com.thread.TURBO.bridge.body.ConsentBody;
import com.thread.TURBO.bridge.body.CountryLanguageCheckBody;
import com.thread.TURBO.bridge.body.CreateUserNameBody;
import com.thread.TURBO.bridge.body.DailySummaryRequest;
import com.thread.TURBO.bridge.body.DailySummaryResponse;
import com.thread.TURBO.bridge.body.EULABody;
import com.thread.TURBO.bridge.body.EmailBody;
import com.thread.TURBO.bridge.body.EmailForgotBody;
import com.thread.TURBO.bridge.body.FeedbackBody;
import com.thread.TURBO.bridge.body.MultiConsentBody;
import com.thread.TURBO.bridge.body.PasswordBody;
import com.thread.TURBO.bridge.body.PhoneNumberBody;
import com.thread.TURBO.bridge.body.PreSignedUrlBody;
import com.thread.TURBO.bridge.body.ProfileBody;
import com.thread.TURBO.bridge.body.RefreshTokenBody;
import com.thread.TURBO.bridge.body.SignInBody;
import com.thread.TURBO.bridge.body.SignUpBody;
import com.thread.TURBO.bridge.body.StudyFeatures;
import com.thread.TURBO.bridge.body.StudyListBody;
import com.thread.TURBO.bridge.body.StudyPushMetaData;
import com.thread.TURBO.bridge.body.SurveyBody;
import com.thread.TURBO.bridge.body.TaskScheduleBody;
import com.thread.TURBO.bridge.body.TaskScheduleRequest;
import com.thread.TURBO.bridge.body.TriggeredDayBody;
import com.thread.TURBO.bridge.body.VerifyOTPBody;
import com.thread.TURBO.bridge.body.VisitAddress;
import com.thread.TURBO.bridge.body.WithdrawStudyBody;
import com.thread.TURBO.data.db.entity.TaskAdherence;
import com.thread.TURBO.model.AccountDeletion;
import com.thread.TURBO.model.CalendarHistoryModel;
import com.thread.TURBO.model.ClearNotificationDataModel;
import com.thread.TURBO.model.CohortDataModel;
import com.thread.TURBO.model.CohortResponse;
import com.thread.TURBO.model.ConsentDocResponseModel;
import com.thread.TURBO.model.Countrylistmodel;
import com.thread.TURBO.model.DeviceDataModel;
import com.thread.TURBO.model.DisableItems;
import com.thread.TURBO.model.DocumentModel;
import com.thread.TURBO.model.DocumentUploadModel;
import com.thread.TURBO.model.ESignStatusAPIResponseModel;
import com.thread.TURBO.model.GetDisableItems;
import com.thread.TURBO.model.InpersonSiteAddress;
import com.thread.TURBO.model.InvitationResponse;
import com.thread.TURBO.model.Languagelistmodel;
import com.thread.TURBO.model.NotificationPostDataModel;
import com.thread.TURBO.model.NotificationResponseList;
import com.thread.TURBO.model.OnDemandStatusResponseModel;
import com.thread.TURBO.model.OptInSMSModel;
import com.thread.TURBO.model.ParticipantAdminModel;
import com.thread.TURBO.model.ParticipantDocumentUploadModel;
import com.thread.TURBO.model.ParticipantOnBoardingConsentEventsModel;
import com.thread.TURBO.model.ParticipantStatus;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.PsoriasisSkinTrackerUploadModel;
import com.thread.TURBO.model.QuizAnalyticsModel;
import com.thread.TURBO.model.ScheduleStatus;
import com.thread.TURBO.model.SiteInfo;
import com.thread.TURBO.model.SiteTeamVisitNotificationResponse;
import com.thread.TURBO.model.StudyAppMetaData;
import com.thread.TURBO.model.TaskScheduleAndNotifications;
import com.thread.TURBO.model.TeleHealthAppointmentList;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.model.TeleHealthAvailableSlots;
import com.thread.TURBO.model.TeleHealthSessionResponse;
import com.thread.TURBO.model.VerificationOptInSMSModel;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.talberia.backbone.DataResponse;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Retrofit API for participant operations.
 */
public interface ParticipantApi {

    /**
     * Because the result is wrapped in Response, a non-2xx status reaches the subscriber as a
     * value carrying its code and errorBody() rather than as a stream error. The participantId is
     * URL-encoded into its segment, and a null id makes Retrofit throw IllegalArgumentException
     * when the request is built.
     */
    @GET("/api/v2/participantmanagement/participants/{participantId}/signedconsents")
    Observable<Response<List<ConsentDocResponseModel>>>getSignedConsents(@HeaderMap Map<String, String> headers, @Path("participantId") String participantId);


    /**
     * A Single emits exactly one Response or one error, which suits this one-shot metadata read
     * keyed only by studyId.
     */
    @GET("/api/v1/studymanagement/studies/{studyId}/studyappmetadata")
    Single<Response<List<StudyAppMetaData>>> getStudyAppMetadata(@HeaderMap Map<String, String> headers, @Path("studyId") String studyId);


    @HTTP(method = "DELETE", path = "/api/v2/participantmanagement/participants/device/deregister", hasBody = true)
    Observable<Response<ResponseBody>> deregisterDevice(@HeaderMap Map<String, String> headers, @Body DeviceDataModel body);


    /**
     * The bare InvitationResponse type means a non-2xx status ends the Observable with an error
     * instead of a value. A null siteId or countryId is dropped from the query string rather than
     * sent empty.
     */
    @GET("/api/v1/participantmanagement/participants/approvedlanguages")
    Observable<InvitationResponse> getApprovedLanguages(@HeaderMap Map<String, String> headers, @Query("siteId") String siteId, @Query("countryId") String countryId);


    /**
     * The path segment and the participantId query each take their own argument, so the caller
     * supplies the id twice. The argument named questionnaireId is sent as studyVersionId. from is
     * a boxed Long: null leaves it out, and a value such as 42 is sent as from=42.
     */
    @GET("/api/v1/responsemanagement/participants/{participantId}/sitetasks/participantNotifications")
    Observable<Response<SiteTeamVisitNotificationResponse>> getSiteTeamVisitNotifications(@HeaderMap Map<String, String> headers, @Path("participantId") String participantId, @Query("studyId") String studyId, @Query("from") Long from, @Query("studyVersionId") String questionnaireId, @Query("participantId") String queryParticipantId);

    /**
     * A new SessionInfo comes back inside the Response. On a non-2xx status body() is null and the
     * caller must read errorBody() instead.
     */
    @PUT("/api/v2/participantmanagement/participants/token")
    Observable<Response<SessionInfo>> refreshToken (@HeaderMap Map<String, String> headers, @Body RefreshTokenBody body);


    /**
     * consentID fills the path segment. submitOnboarding posts the same QuizAnalyticsModel type to
     * a v1 route that has no consent segment.
     */
    @POST("/api/v2/responsemanagement/onboarding/consent/{consentID}")
    Observable<Response<ResponseBody>> submitOnboardingConsent(@HeaderMap Map<String, String> headers, @Path("consentID") String consentID, @Body QuizAnalyticsModel quizAnalyticsModel);

    /**
     * Reads the contact details for one appointment. postTelehealthVisitAddress writes to this
     * same path with POST, using the same two ids.
     */
    @GET("/api/v1/responsemanagement/participant/telehealth/studies/appointment/{appointmentId}/contact-details")
    Observable<Response<VisitAddress>> getTelehealthVisitAddress(@HeaderMap Map<String, String> headers, @Path("appointmentId") String appointmentId, @Query("participantId") String participantId);


    /**
     * studyVersionId and participantId fill the path, and studyId goes in the query.
     * createSchedules posts to the .../schedules sibling of this path with the same two path
     * values.
     */
    @GET("/api/v1/participantmanagement/participants/{participantId}/version/{studyVersionId}/checkschedules")
    Observable<Response<ScheduleStatus>> checkSchedules(@HeaderMap Map<String, String> headers, @Path("participantId") String participantId, @Path("studyVersionId") String studyVersionId, @Query("studyId") String studyId);

    /**
     * Like the other /cognito routes that return bare DataResponse, HTTP failures arrive through
     * onError, not as a Response.
     */
    @POST("/cognito/api/v1/participant/web-register")
    Observable<DataResponse> registerWebParticipant(@HeaderMap Map<String, String> headers, @Body VerifyOTPBody body);

    /**
     * The body converts straight to a list of DocumentModel, so an error status surfaces as
     * onError rather than as an empty list.
     */
    @GET("/api/v2/participantmanagement/participants/{pid}/mobiledocuments")
    Observable<List<DocumentModel>> getMobileDocuments(@HeaderMap Map<String, String> headers, @Path("pid") String pid, @Query("studyId") String studyId);

    /**
     * The v2 contact route with a typed InpersonSiteAddress result. getSiteContact calls the v1
     * route with the same two queries and returns the raw body.
     */
    @GET("/api/v2/responsemanagement/contact/pi")
    Observable<Response<InpersonSiteAddress>> getInpersonSiteAddress(@HeaderMap Map<String, String> headers, @Query("siteId") String siteId, @Query("participantId") String participantId);


    /**
     * Here the participant id travels as a query parameter, not a path segment, next to the
     * serialized AdherenceBody.
     */
    @PUT("/api/v1/responsemanagement/adherence")
    Single<Response<ResponseBody>> updateAdherence(@HeaderMap Map<String, String> headers, @Query("participantId") String participantId, @Body AdherenceBody adherenceBody);


    /**
     * siteId fills the path, and participantId narrows the query; a null participantId is simply
     * omitted.
     */
    @GET("/api/v1/responsemanagement/telehealth/site/{siteId}/appointments")
    Observable<Response<TeleHealthAppointmentList>> getTelehealthAppointments(@HeaderMap Map<String, String> headers, @Path("siteId") String siteId, @Query("participantId") String participantId);


    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's own path
     * rather than the host root. It reaches the same place as the slash-prefixed routes only when
     * the base URL has no path beyond the host. getStartStatus uses the same form.
     */
    @PUT("api/v1/participantmanagement/participants/{participantId}/start/confirm")
    Observable<Response<ResponseBody>> confirmStart(@HeaderMap Map<String, String> headers, @Path("participantId") String participantId, @Body TriggeredDayBody triggerDay, @Query("studyId") String studyId);

    /**
     * Writes the participant's cohort. getCohort reads it back by id through a bare
     * CohortResponse, where errors become onError.
     */
    @POST("/api/v2/participantmanagement/participant/cohort")
    Observable<Response<ResponseBody>> saveCohort(@HeaderMap Map<String, String> headers, @Body CohortDataModel cohortDataModel);

    /**
     * pID and docID each fill their own segment, while studyId rides in the query beside the
     * DocumentUploadModel body.
     */
    @PUT("/api/v1/participantmanagement/participants/{pID}/documents/{docID}/esignature")
    Observable<Response<ResponseBody>> uploadESignature(@HeaderMap Map<String, String> headers, @Path("pID") String pID, @Path("docID") String docID, @Query("studyId") String studyId, @Body DocumentUploadModel documentUploadModel);

    /**
     * The language query is left out when null, so the server sees no language parameter at all.
     */
    @PUT("/api/v2/participantmanagement/participants/email/verify")
    Observable<Response<ResponseBody>> verifyEmail(@HeaderMap Map<String, String> headers, @Body EmailBody body, @Query("language") String language);


    /**
     * startDay and endDay are passed through as strings, and a null one is dropped.
     * getParticipantScheduleNotifications calls a related path without the version segment and
     * takes its filters as a map.
     */
    @GET("/api/v2/participantmanagement/studies/{studyId}/participants/{participantId}/version/{versionId}/schedules/notifications")
    Single<Response<TaskScheduleAndNotifications>> getScheduleAndNotifications(@HeaderMap Map<String, String> headers, @Path("studyId") String studyId, @Path("participantId") String participantId, @Path("versionId") String versionId, @Query("startDay") String startDay, @Query("endDay") String endDay);

    /**
     * Fetches a resource from an absolute URL.
     */
    @GET
    Observable<Response<ResponseBody>> fetchDocumentByUrl(@Url String urlPath);


    /**
     * The raw ResponseBody must be read or closed by the caller. OkHttp holds the underlying
     * connection until that happens.
     */
    @GET("/api/v1/participantmanagement/studies/{studyId}/participants/{pid}/pemfile/download")
    Observable<Response<ResponseBody>> downloadPemFile(@HeaderMap Map<String, String> headers, @Path("studyId") String studyId, @Path("pid") String pid);

    /**
     * The path placeholder is participantsID, and the annotation must match it exactly for
     * Retrofit to accept the method.
     */
    @GET("/api/v2/participantmanagement/participant/{participantsID}/cohort")
    Observable<CohortResponse> getCohort(@HeaderMap Map<String, String> headers, @Path("participantsID") String participantsID);

    // Consent APIs

    @POST("/api/v1/participantmanagement/participants/{pid}/consent")
    Single<Response<ResponseBody>> postConsent(@HeaderMap Map<String, String> headers, @Path("pid") String pid, @Body ConsentBody consentBody);


    /**
     * A PUT with no body; the path id alone selects whose phone OTP is resent.
     */
    @PUT("/api/v1/participantmanagement/participants/{participantId}/resend/phone/otp")
    Observable<Response<ResponseBody>> resendPhoneOtp(@HeaderMap Map<String, String> headers, @Path("participantId") String participantId);





    /**
     * Comes back as raw bytes, which the caller parses itself; two path values select study and
     * version.
     */
    @GET("/api/v2/participantmanagement/studies/{studyId}/participants/configuration/studyversion/{studyVersionId}")
    Observable<Response<ResponseBody>> getStudyVersionConfiguration(@HeaderMap Map<String, String> headers, @Path("studyId") String studyId, @Path("studyVersionId") String studyVersionId);


    @GET("/api/v2/responsemanagement/participants/{participantId}/tasksadherence")
    Single<Response<List<TaskAdherence>>> getTasksAdherence(@HeaderMap Map<String, String> headers, @Path("participantId") String participantId, @QueryMap Map<String, String> options);


    /**
     * A POST without a body; the language id travels only in the query.
     */
    @POST("/api/v2/participantmanagement/participants/{pid}/languages")
    Single<Response<DataResponse>> addLanguage(@HeaderMap Map<String, String> headers, @Path("pid") String pid, @Query("languageId") String languageId);

    /**
     * updateEmailV3 takes the same arguments on the v3 path.
     */
    @PUT("/api/v2/participantmanagement/participants/{participantId}/updateemail")
    Observable<Response<ResponseBody>> updateEmail(@HeaderMap Map<String, String> headers, @Path("participantId") String participantId, @Body EmailBody body, @Query("language") String language);

    /**
     * signInV3 and generateJwtToken send the same SignInBody type to other routes and also return
     * SessionInfo.
     */
    @POST("/api/v4/participantmanagement/participants/signin")
    Single<Response<SessionInfo>> signInV4(@HeaderMap Map<String, String> headers, @Body SignInBody signInBody);


    /**
     * Unwrapped SessionInfoForIRB, so any non-2xx status is an error. generateJwtTokenIrb posts
     * the same ParticipantAdminModel type.
     */
    @POST("/api/v1/auth/sign-in")
    Single<SessionInfoForIRB> signInIrb(@HeaderMap Map<String, String> headers, @Body ParticipantAdminModel signInBody);

    @PUT
    Call<ResponseBody> putToPresignedUrl(@Url String presignedUrl, @Body RequestBody file);

    /*
     * Method to disable task notifications
     */
    @PUT("/api/v2/responsemanagement/participant/{pid}/tasknnotificationdisable")
    Single<Response<ResponseBody>> disableTaskNotifications(@HeaderMap Map<String, String> headers, @Path("pid") String participantId, @Query("participantId") String pid, @Query("studyId") String studyId, @Query("studyVersionId") String studyVersionId, @Body DisableItems disableItems);

    /**
     * signUpV3 has the same signature on the v3 route. Both drop a null language or country from
     * the query.
     */
    @POST("/api/v4/participantmanagement/participants/signup")
    Observable<Response<SessionInfo>> signUpV4(@HeaderMap Map<String, String> headers, @Body SignUpBody signUpBody, @Query("language") String language, @Query("country")String country);

    /**
     * Part of the cognito OTP family: sendOtp, resendGeneralOtp, sendGeneralOtp and verifyEmailOtp
     * all take an EmailBody.
     */
    @POST("/cognito/api/v1/participant/otp/send")
    Observable<DataResponse> sendOtp(@HeaderMap Map<String, String> headers, @Body EmailBody emailBody);

    /**
     * The v3 twin of signUpV4, with identical arguments.
     */
    @POST("/api/v3/participantmanagement/participants/signup")
    Observable<Response<SessionInfo>> signUpV3(@HeaderMap Map<String, String> headers, @Body SignUpBody signUpBody, @Query("language") String language, @Query("country")String country);

    /**
     * The siteId segment is filled from the argument named appointmentId. The two primitive
     * booleans are always sent as true or false, while rescheduleId is dropped when null.
     * confirmTelehealthAppointmentNoReschedule PUTs to this same path without the reschedule
     * parameters.
     */
    @PUT("/api/v1/responsemanagement/telehealth/site/{siteId}/appointment")
    Observable<Response<ConfirmAppointmentResponseBody>> confirmTelehealthAppointment(@HeaderMap Map<String, String> headers, @Path("siteId") String appointmentId, @Query("participantId") String participantId,
                                                                                  @Query("isReschedule") boolean isReschedule, @Query("rescheduleId") String rescheduleId,
                                                                                  @Query("isScheduledOutsideCompletionWindow") boolean isScheduledOutsideCompletionWindow,
                                                                                  @Body ConfirmAppointmentRequestBody body);

    /**
     * participantLocalTime is sent as the caller formats it; nothing here converts or validates
     * it.
     */
    @POST("/api/v1/responsemanagement/feedback")
    Single<Response<ResponseBody>> submitFeedback(@HeaderMap Map<String, String> headers, @Query("participantId") String participantId, @Query("participantLocalTime") String participantLocalTime, @Body FeedbackBody body);

    /**
     * Read side of the SMS toggle, whose write side is updateSmsOptIn on the same path with PUT.
     */
    @GET("/api/v2/participantmanagement/participants/{pid}/smstoggle")
    Observable<OptInSMSModel> getSmsOptIn(@HeaderMap Map<String, String> headers, @Path("pid") String participantId);

    /**
     * The v1 onboarding post; submitOnboardingConsent is the v2 form that adds a consent id
     * segment.
     */
    @POST("/api/v1/responsemanagement/onboarding")
    Observable<Response<ResponseBody>> submitOnboarding(@HeaderMap Map<String, String> headers, @Body QuizAnalyticsModel quizAnalyticsModel);

    /**
     * The dtVersionId segment is filled from the argument named dtVersion, and the request has no
     * body.
     */
    @POST("/api/v2/participantmanagement/participants/{pid}/dtversion/{dtVersionId}")
    Single<Response<DataResponse>> updateDtVersion(@HeaderMap Map<String, String> headers, @Path("pid") String pid, @Path("dtVersionId") String dtVersion);

    /**
     * The v3 plural route taking a MultiConsentBody; postConsent sends a single ConsentBody to the
     * v1 route.
     */
    @POST("/api/v3/participantmanagement/participants/{pid}/consents")
    Observable<Response<ResponseBody>> postMultiConsents(@HeaderMap Map<String, String> headers, @Path("pid") String pid, @Body MultiConsentBody consentBody);

    /**
     * The v2 twin of getLatestSurveyResponseV1, with the same map-based filters.
     */
    @GET("/api/v2/responsemanagement/surveys/{surveyId}/latestresponse")
    Single<Response<SurveyBody>> getLatestSurveyResponseV2(@HeaderMap Map<String, String> headers, @Path("surveyId") String surveyId, @QueryMap Map<String, String> options);

    /**
     * The siteId path segment takes the argument named appointmentId, while the separate siteId
     * argument goes in the query, so the two need not match. Each null query argument is left out
     * of the URL.
     */
    @GET("/api/v1/responsemanagement/telehealth/site/{siteId}/appointment")
    Observable<Response<TeleHealthAvailableSlots>> getAvailableTelehealthSlots(@HeaderMap Map<String, String> headers, @Path("siteId") String appointmentId, @Query("studyId") String studyId, @Query("siteId") String siteId,
                                                                           @Query("participantId") String participantId, @Query("startDate") String startDate,
                                                                           @Query("endDate") String endDate, @Query("visitId") String visitId, @Query("timeZone") String timeZone);

    /**
     * Like fetchDocumentByUrl, it takes a full or relative URL and no header map.
     */
    @GET
    Observable<Response<ResponseBody>> fetchRawByUrl(@Url String urlPath);

    /**
     * Read side of the verification SMS toggle, which updateVerificationSmsOptIn sets.
     */
    @GET("/api/v2/participantmanagement/participants/{pid}/verification/smstoggle")
    Observable<VerificationOptInSMSModel> getVerificationSmsOptIn(@HeaderMap Map<String, String> headers, @Path("pid") String participantId);

    /**
     * Posts the same SignInBody as signInV4 but to the token route, returning a SessionInfo.
     */
    @POST("/api/v4/participantmanagement/participants/generatejwttoken")
    Single<Response<SessionInfo>> generateJwtToken(@HeaderMap Map<String, String> headers, @Body SignInBody signInBody);


    /**
     * Withdrawal details travel in the WithdrawStudyBody; the path carries only the participant
     * id.
     */
    @PUT("/api/v2/participantmanagement/participants/{pid}/withdrawstudy")
    Single<Response<ResponseBody>> withdrawFromStudy(@HeaderMap Map<String, String> headers, @Path("pid") String pid, @Body WithdrawStudyBody withdrawStudyBody);

    /**
     * studyId fills the path, and the StudyPushMetaData becomes the body.
     */
    @POST("/api/v2/participantmanagement/participants/studies/{studyId}/studyregionpushmetadata")
    Observable<Response<ResponseBody>> postStudyPushMetadata(@HeaderMap Map<String, String> headers, @Path("studyId") String studyId, @Body StudyPushMetaData metaData);

    /**
     * All filters come from the options map, so the caller chooses which query keys are sent.
     */
    @GET("/api/v1/responsemanagement/participants/{pid}/historical/calendare/schedules")
    Single<Response<CalendarHistoryModel>> getCalendarHistory(@HeaderMap Map<String, String> headers, @Path("pid") String pid, @QueryMap Map<String, String> options);

    /**
     * A POST that takes both a query map and a fixed androidCall flag. If the map also holds an
     * androidCall key, both values are appended as a repeated parameter.
     */
    @POST("/api/v1/responsemanagement/participants/taskschedulesbyids")
    Single<Response<TaskScheduleBody>> getTaskSchedulesByIds(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> options, @Query("androidCall") boolean androidCall, @Body TaskScheduleRequest taskScheduleRequest);

    /**
     * Relative path without a leading slash, resolved like confirmStart's. This route reads
     * start/status where confirmStart writes start/confirm.
     */
    @GET("api/v1/participantmanagement/participants/{participantId}/start/status")
    Observable<Response<ResponseBody>> getStartStatus(@HeaderMap Map<String, String> headers, @Path("participantId") String participantId, @Query("studyId") String studyId);

    /**
     * The v1 twin of getLatestSurveyResponseV2.
     */
    @GET("/api/v1/responsemanagement/surveys/{surveyId}/latestresponse")
    Single<Response<SurveyBody>> getLatestSurveyResponseV1(@HeaderMap Map<String, String> headers, @Path("surveyId") String surveyId, @QueryMap Map<String, String> options);

    /**
     * tzOffset is a primitive long, so offset is always sent, even as 0.
     */
    @GET("/api/v2/responsemanagement/participants/videocall-details")
    Observable<Response<TeleHealthSessionResponse>> getVideoCallDetails(@HeaderMap Map<String, String> headers, @Query("participantId") String participantId,
                                                                               @Query("id") String id, @Query("offset") long tzOffset);

    /**
     * The pID segment and the participantId query come from separate arguments.
     */
    @POST("/api/v2/participantmanagement/participants/{pID}/studies/{studyId}/configured/document")
    Observable<DataResponse> uploadConfiguredDocument(@HeaderMap Map<String, String> headers, @Path("pID") String pID, @Path("studyId") String studyId, @Query("participantId") String participantId, @Body ParticipantDocumentUploadModel documentUploadModel);

    /**
     * The username reminder is keyed by the EmailBody; the result is a bare DataResponse.
     */
    @POST("/cognito/api/v1/participant/forgot-username")
    Observable<DataResponse> sendForgotUsername(@HeaderMap Map<String, String> headers, @Body EmailBody emailBody);

    /**
     * The languageversion query is filled from the argument named languageId.
     */
    @GET("/api/v1/participantmanagement/studies/{studyId}/participants/languages")
    Observable<Response<ResponseBody>> getParticipantLanguages(@HeaderMap Map<String, String> headers, @Path("studyId") String studyId, @Query("languageversion") String languageId);

    /**
     * Checks a CreateUserNameBody; an error status surfaces through onError.
     */
    @POST("/cognito/api/v1/participant/check-username")
    Observable<DataResponse> checkUsername( @HeaderMap Map<String, String> headers, @Body CreateUserNameBody body);

    /**
     * Same GET URL as getParticipantDetails. This one returns raw bytes, while that one converts
     * to DataResponse.
     */
    @GET("/api/v1/participantmanagement/participants/{pid}")
    Single<Response<ResponseBody>> getParticipantRecord(@HeaderMap Map<String, String> headers, @Path("pid") String pid);

    /**
     * The path placeholder named participants takes the participant id.
     */
    @GET("/api/v1/responsemanagement/participants/{participants}/demand/activity/status")
    Observable<OnDemandStatusResponseModel> getOnDemandActivityStatus(@HeaderMap Map<String, String> headers, @Path("participants") String participantId, @Query("studyId") String studyId);

    /**
     * A bodyless PUT whose four inputs all travel as query parameters; any null one is omitted.
     */
    @PUT("/api/v1/participantmanagement/participants/activate")
    Observable<Response<InvitationResponse>> activateParticipant(@HeaderMap Map<String, String> headers, @Query("code") String code, @Query("studyId") String studyId, @Query("language")String language, @Query("country")String country);

    /**
     * Unlike most cognito routes, this one wraps DataResponse in Response, so a non-2xx status
     * arrives as a value.
     */
    @POST("/cognito/api/v1/participant/country/language")
    Observable<Response<DataResponse>> checkCountryLanguage(@HeaderMap Map<String, String> headers, @Body CountryLanguageCheckBody countryLanguageCheckBody);

    /**
     * Resend counterpart of sendGeneralOtp, with the same EmailBody.
     */
    @POST("/cognito/api/v1/participant/general/otp/resend")
    Observable<DataResponse> resendGeneralOtp(@HeaderMap Map<String, String> headers, @Body EmailBody emailBody);

    /**
     * The ProfileBody is the only payload; getProfile reads from the v2 profile path.
     */
    @PUT("/api/v1/participantmanagement/participants/{pid}/profile")
    Observable<Response<DataResponse>> updateProfile(@HeaderMap Map<String, String> headers, @Path("pid") String pid, @Body ProfileBody profileBody);

    /**
     * optInSms is a primitive boolean, so it is always present as true or false.
     */
    @PUT("/api/v2/participantmanagement/participants/{pid}/smstoggle")
    Observable<Response<DataResponse>> updateSmsOptIn(@HeaderMap Map<String, String> headers, @Path("pid") String participantId, @Query("optInSms") boolean optInSms);

    /**
     * Raw asset payload for one study version, which the caller parses.
     */
    @GET("/api/v1/participantmanagement/studies/{studyId}/version/{versionId}/assets")
    Observable<Response<ResponseBody>> getStudyAssets(@HeaderMap Map<String, String> headers, @Path("studyId") String studyId, @Path("versionId") String versionId);

    /**
     * Two path segments in participant-then-study order, with the events model as the body.
     */
    @POST("/api/v2/responsemanagement/participants/{participantId}/{studyId}/consents")
    Observable<Response<ResponseBody>> postParticipantConsentEvents(@HeaderMap Map<String, String> headers, @Path("participantId") String participantId, @Path("studyId") String studyId, @Body ParticipantOnBoardingConsentEventsModel consentEventsModel);

    /**
     * A read done as a POST: the summary criteria go in the DailySummaryRequest body, and extra
     * filters go in the query map.
     */
    @POST("/api/v2/responsemanagement/taskdetails")
    Single<Response<DailySummaryResponse>> getDailySummary(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> options, @Body DailySummaryRequest dailySummaryRequest);


    /**
     * The URL orders studyId before pid, but the arguments come as participant id then study id.
     * Retrofit matches them by placeholder name, not by position.
     */
    @GET("/api/v2/participantmanagement/studies/{studyId}/participants/{pid}/schedules/notifications")
    Single<Response<TaskScheduleAndNotifications>> getParticipantScheduleNotifications(@HeaderMap Map<String, String> headers, @Path("pid") String participantId, @Path("studyId") String studyId, @QueryMap Map<String, String> options);

    /**
     * Posts a TaskScheduleBody, the same type getTaskSchedulesByIds returns.
     */
    @POST("/api/v1/responsemanagement/participants/taskschedules")
    Single<Response<ResponseBody>> postTaskSchedules(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> options, @Body TaskScheduleBody taskScheduleBody);

    /**
     * A POST that reports status: the VerifyOTPBody carries the lookup.
     */
    @POST("/cognito/api/v1/participant/email/status")
    Observable<DataResponse> getEmailStatus(@HeaderMap Map<String, String> headers, @Body VerifyOTPBody body);

    /**
     * A null featureKey is dropped from the query.
     */
    @GET("/api/v1/studymanagement/studies/{studyId}/mobile/studyfeatures")
    Single<Response<StudyFeatures>> getStudyFeatures(@HeaderMap Map<String, String> headers, @Path("studyId") String studyId, @Query("featureKey") String featureKey);

    /**
     * The placeholder participant_id is filled from the argument named id.
     */
    @POST("/api/v2/participantmanagement/participants/{participant_id}/eula")
    Observable<Response<ResponseBody>> acceptEula(@HeaderMap Map<String, String> headers, @Path("participant_id") String id, @Body EULABody eulaBody);

    /**
     * The phone query is filled from the argument named otp, and mobileCountryCode from
     * countryCode.
     */
    @POST("/api/v1/participantmanagement/participants/send/login/otp")
    Observable<Response<ResponseBody>> sendLoginOtp(@HeaderMap Map<String, String> headers, @Query("studyId") String studyId, @Query("mobileCountryCode") String countryCode, @Query("phone") String otp);

    /**
     * The OTP travels in the query of a bodyless PUT.
     */
    @PUT("/api/v1/participantmanagement/participants/{participantId}/verify/otp")
    Observable<Response<ResponseBody>> verifyOtp(@HeaderMap Map<String, String> headers, @Path("participantId") String participantId, @Query("otp") String otp);

    /**
     * The v3 sign-in twin of signInV4.
     */
    @POST("/api/v3/participantmanagement/participants/signin")
    Single<Response<SessionInfo>> signInV3(@HeaderMap Map<String, String> headers, @Body SignInBody signInBody);
    /**
     * The PasswordBody carries the change; the path carries the participant id.
     */
    @POST("/api/v1/participantmanagement/participants/{pid}/changepassword")
    Observable<Response<ResponseBody>> changePassword(@HeaderMap Map<String, String> headers, @Path("pid") String pid, @Body PasswordBody passwordBody);

    /**
     * Raw response, which the caller parses.
     */
    @GET("/api/v1/participantmanagement/participants/{pid}/validicinfo")
    Single<Response<ResponseBody>> getValidicInfo(@HeaderMap Map<String, String> headers, @Path("pid") String participantId);

    /**
     * Write side of getTelehealthVisitAddress on the same path.
     */
    @POST("/api/v1/responsemanagement/participant/telehealth/studies/appointment/{appointmentId}/contact-details")
    Observable<Response<ResponseBody>> postTelehealthVisitAddress(@HeaderMap Map<String, String> headers, @Path("appointmentId") String appointmentId, @Body VisitAddress address, @Query("participantId") String participantId);

    /**
     * participantLocalTime and participantLocalTimeOffset, the latter from timezoneOffset, are
     * sent as strings with no formatting here.
     */
    @POST("/api/v1/participantmanagement/participants/{participantId}/version/{studyVersionId}/schedules")
    Observable<Response<ResponseBody>> createSchedules(@HeaderMap Map<String, String> headers, @Path("participantId") String participantId, @Path("studyVersionId") String studyVersionId, @Query("studyId") String studyId, @Query("participantLocalTime") String participantLocalTime, @Query("participantLocalTimeOffset") String timezoneOffset);

    /**
     * Same request as fetchRawByUrl, but returned as Single instead of Observable.
     */
    @GET
    Single<Response<ResponseBody>> fetchFromUrlRx(@Url String urlPath);

    /**
     * The v1 contact route returning raw bytes, alongside the typed v2 getInpersonSiteAddress.
     */
    @GET("/api/v1/responsemanagement/contact/pi")
    Observable<Response<ResponseBody>> getSiteContact(@HeaderMap Map<String, String> headers, @Query("siteId") String siteId, @Query("participantId") String participantId);

    /**
     * The v2 twin of submitSurveyV1, with identical arguments.
     */
    @POST("/api/v2/responsemanagement/surveys")
    Single<Response<DataResponse>> submitSurvey(@HeaderMap Map<String, String> headers, @Query("participantId") String participantId, @Query("participantLocalTime") String participantLocalTime, @Body SurveyBody body);

    /**
     * Bare list result: an error status becomes onError, not an empty list.
     */
    @GET("/api/v3/participantmanagement/studies/{studyId}/participants/instance/linkedLanguages")
    Observable<List<Languagelistmodel>> getLinkedLanguages(@HeaderMap Map<String, String> headers, @Path("studyId") String studyId, @Query("countryId") String countryId, @Query("studyVersionId") String studyVersionId);

    /**
     * signOutV2 makes the same bodyless PUT on the v2 path.
     */
    @PUT("/api/v3/participantmanagement/participants/{pid}/signout")
    Single<Response<DataResponse>> signOutV3(@HeaderMap Map<String, String> headers, @Path("pid") String participantId);

    /**
     * Register side of deregisterDevice, using the same DeviceDataModel type.
     */
    @POST("/api/v2/participantmanagement/participants/device/register")
    Observable<Response<ResponseBody>> registerDevice(@HeaderMap Map<String, String> headers, @Body DeviceDataModel device);

    /**
     * A PUT whose ClearNotificationDataModel body describes what to clear for the participant in
     * the path.
     */
    @PUT("/api/v1/responsemanagement/participants/{participants}/notifications")
    Observable<Response<ResponseBody>> clearNotifications(@HeaderMap Map<String, String> headers, @Path("participants") String participantId, @Body ClearNotificationDataModel data);


    /**
     * The v3 twin of updateEmail, with the same arguments.
     */
    @PUT("/api/v3/participantmanagement/participants/{participantId}/updateemail")
    Observable<Response<ResponseBody>> updateEmailV3(@HeaderMap Map<String, String> headers, @Path("participantId") String participantId, @Body EmailBody body, @Query("language") String language);

    // Fetches a resource from an absolute URL.
    @GET
    Single<Response<ResponseBody>> fetchFromUrlDeferred(@Url String urlPath);

    /**
     * A bare DataResponse, so a failed verification status reaches the subscriber as onError.
     */
    @POST("/cognito/api/v1/participant/username/verify-otp")
    Observable<DataResponse> verifyUsernameOtp(@HeaderMap Map<String, String> headers, @Body VerifyOTPBody body);

    /**
     * Typed status read for one participant in the path.
     */
    @GET("/api/v1/participantmanagement/participants/{pid}/status")
    Single<Response<ParticipantStatus>> getParticipantStatus(@HeaderMap Map<String, String> headers,@Path("pid")String pid);

    /**
     * The {pid} segment takes the first string argument, named participantId, while the
     * participantId query takes the one named pid. Callers pass the values by position, so the
     * order matters here.
     */
    @GET("/api/v2/responsemanagement/participant/{pid}/tasknnotificationdisable")
    Single<Response<GetDisableItems>> getDisableItems(@HeaderMap Map<String, String> headers, @Path("pid") String participantId, @Query("participantId") String pid, @Query("studyId") String studyId, @Query("studyVersionId") String studyVersionId);

    /**
     * IRB counterpart of generateJwtToken, using the same ParticipantAdminModel body as signInIrb.
     */
    @POST("/api/v1/auth/generatejwttoken")
    Single<SessionInfoForIRB> generateJwtTokenIrb(@HeaderMap Map<String, String> headers, @Body ParticipantAdminModel signInBody);

    /**
     * The AccountDeletion body carries the request details; the result is wrapped in Response.
     */
    @POST("/api/v1/participantmanagement/participants/{pid}/request-delete-account")
    Observable<Response<DataResponse>> requestAccountDeletion(@HeaderMap Map<String, String> headers, @Path("pid") String pid, @Body AccountDeletion body);

    /**
     * Here isScheduledOutsideCompletionWindow is a boxed Boolean, so null leaves it out, unlike
     * the primitive in confirmTelehealthAppointment.
     */
    @PUT("/api/v1/responsemanagement/telehealth/site/{siteId}/appointment")
    Observable<Response<ConfirmAppointmentResponseBody>> confirmTelehealthAppointmentNoReschedule(@HeaderMap Map<String, String> headers, @Path("siteId") String appointmentId, @Query("participantId") String participantId,
                                                                                   @Query("isScheduledOutsideCompletionWindow") Boolean isScheduledOutsideCompletionWindow,
                                                                                   @Body ConfirmAppointmentRequestBody body);

    /**
     * Returns a Call, so the caller chooses synchronous execute() or asynchronous enqueue(). A
     * null fileName or participantId is omitted from the query.
     */
    @GET("/api/v1/responsemanagement/studies/{studyId}/activity/{activityId}/presignedurl")
    Call<PsoriasisSkinTrackerUploadModel> getPresignedUploadUrl(@HeaderMap Map<String, String> headers, @Path("studyId") String studyId, @Path("activityId") String activityId, @Query("fileName") String fileName, @Query("participantId") String participantId);


    /**
     * Sends a general OTP using the same EmailBody as the other cognito OTP calls.
     */
    @POST("/cognito/api/v1/participant/general/otp/send")
    Observable<DataResponse> sendGeneralOtp(@HeaderMap Map<String, String> headers, @Body EmailBody emailBody);

    /**
     * Typed appointment status, keyed only by the participantId query.
     */
    @GET("/api/v2/responsemanagement/participants/appointment-status")
    Observable<Response<TeleHealthAppointmentStatusResponse>> getAppointmentStatus(@HeaderMap Map<String, String> headers, @Query("participantId") String participantId);


    /**
     * A bodyless PUT; the participant and call ids both travel as query values.
     */
    @PUT("/api/v2/responsemanagement/telehealth/appointment/rejectvideocall")
    Observable<Response<ResponseBody>> rejectVideoCall(@HeaderMap Map<String, String> headers, @Query("participantId") String participantId, @Query("id") String id);

    /**
     * The v2 profile read, whose write side is updateProfile.
     */
    @GET("/api/v2/participantmanagement/participants/{pid}/profile")
    Single<Response<Profile>> getProfile(@HeaderMap Map<String, String> headers, @Path("pid") String pid);

    /**
     * Three path segments name participant, version and schedule day. The bare
     * NotificationResponseList means HTTP errors arrive through onError.
     */
    @POST("/api/v1/responsemanagement/participant/{participant}/version/{version}/notifications/scheduleDay/{scheduleDay}")
    Observable<NotificationResponseList> postNotifications(@HeaderMap Map<String, String> headers, @Path("participant") String participantId, @Path("version") String studyVersionId, @Path("scheduleDay") String scheduleDay, @Body NotificationPostDataModel notificationPostDataModel);
    //v1 activities API
    @POST("/api/v1/responsemanagement/activities")
     Single<Response<DataResponse>> submitActivities(@HeaderMap Map<String, String> headers, @Query("participantId") String participantId, @Query("participantLocalTime") String participantLocalTime, @Body ActivityBody body);
    /**
     * VerifyOTPBody is reused here as the response type of a GET.
     */
    @GET("/api/v2/participantmanagement/participants/{participantId}/emailverificationstatus")
    Observable<VerifyOTPBody> getEmailVerificationStatus(@HeaderMap Map<String, String> headers,@Path("participantId")String participantId);
    /**
     * The EmailForgotBody carries the lookup; the result is the raw body.
     */
    @POST("/api/v1/participantmanagement/participants/forgotpassword")
    Observable<Response<ResponseBody>> forgotPassword(@HeaderMap Map<String, String> headers,@Body EmailForgotBody emailForgotBody);
    /**
     * Verifies an OTP with an EmailBody and returns a bare DataResponse.
     */
    @POST("/cognito/api/v1/participant/otp/verify")
    Observable<DataResponse> verifyEmailOtp(@HeaderMap Map<String, String> headers, @Body EmailBody body);
    /**
     * The query keys type, docId and orderTaskId differ from the argument names eSignType,
     * eSignDocID and orderTaskID.
     */
    @GET("/esign/api/v1/order-status")
    Observable<ESignStatusAPIResponseModel> getESignOrderStatus(@HeaderMap Map<String, String> headers,@Query("type") String eSignType,@Query("docId") String eSignDocID,@Query("userType") String userType,@Query("orderTaskId") String orderTaskID,@Query("studyId") String studyId);
    /**
     * The email travels in the URL query, where Retrofit URL-encodes it, rather than in a body.
     */
    @GET("/api/v3/participantmanagement/participants/instance/studies")
    Observable<Response<StudyListBody>> getStudiesForInstance(@HeaderMap Map<String, String> headers, @Query("email") String email, @Query("country") String country, @Query("deviceType") String deviceType, @Query("userRole") String userRole);

    /**
     * Same URL as getParticipantRecord, but the body is converted to DataResponse.
     */
    @GET("/api/v1/participantmanagement/participants/{pid}")
    Single<Response<DataResponse>> getParticipantDetails(@HeaderMap Map<String, String> headers, @Path("pid") String participantId);

    /**
     * Same path family as getScheduleAndNotifications, with a fixed prescreened/activity tail and
     * no query.
     */
    @GET("/api/v2/participantmanagement/studies/{studyId}/participants/{participantId}/version/{versionId}/schedules/prescreened/activity")
    Single<Response<TaskScheduleAndNotifications>> getPrescreenedSchedules(@HeaderMap Map<String, String> headers, @Path("studyId") String studyId, @Path("participantId") String participantId, @Path("versionId") String versionId);

    /**
     * POST twin of getTasksAdherence on the same path, adding an AdherenceRequestBody.
     */
    @POST("/api/v2/responsemanagement/participants/{participantId}/tasksadherence")
    Single<Response<List<TaskAdherence>>> postTasksAdherence(@HeaderMap Map<String, String> headers, @Path("participantId") String participantId, @QueryMap Map<String, String> options, @Body AdherenceRequestBody body);

    /**
     * The flag is a primitive boolean, always sent, and the updated model comes back in the
     * Response.
     */
    @PUT("/api/v2/participantmanagement/participants/{pid}/verification/smstoggle")
    Observable<Response<VerificationOptInSMSModel>> updateVerificationSmsOptIn(@HeaderMap Map<String, String> headers, @Path("pid") String participantId, @Query("verificationPhoneOptInSms") boolean verificationPhoneOptInSms);

    /**
     * PreSignedUrlBody is both the request and the response type. As a Call, it is run with
     * execute() or enqueue().
     */
    @POST("/api/v1/responsemanagement/surveys/imagacapture/presignedurls")
    Call<PreSignedUrlBody> getImageCapturePresignedUrls(@HeaderMap Map<String, String> headers, @Query("participantId") String participantId, @Body PreSignedUrlBody preSignedUrlBody);

    /**
     * studyId is dropped from the query when null.
     */
    @GET("/api/v1/participantmanagement/participants/{pid}/sites")
    Single<Response<SiteInfo>> getParticipantSites(@HeaderMap Map<String, String> headers, @Path("pid") String pid, @Query("studyId") String studyId);

    /**
     * The phone change travels as a PhoneNumberBody.
     */
    @PUT("/api/v2/participantmanagement/participants/{pid}/phonenumber")
    Observable<Response<DataResponse>> updatePhoneNumber(@HeaderMap Map<String, String> headers, @Path("pid") String pid, @Body PhoneNumberBody phoneNumberBody);
    /**
     * v1 twin of submitSurvey.
     */
    @POST("/api/v1/responsemanagement/surveys")
    Single<Response<DataResponse>> submitSurveyV1(@HeaderMap Map<String, String> headers, @Query("participantId") String participantId, @Query("participantLocalTime") String participantLocalTime, @Body SurveyBody body);

    /**
     * buildCompileVersion is passed as a string and omitted when null.
     */
    @GET("/api/v1/participantmanagement/studies/{studyId}/version/{versionId}/validate")
    Observable<Response<ResponseBody>> validateBuildVersion(@HeaderMap Map<String, String> headers, @Path("studyId") String studyId, @Path("versionId") String versionId, @Query("participantId") String participantId, @Query("buildCompileVersion") String buildCompileVersion);
    /**
     * Takes only the header map, so what the server returns depends entirely on those headers.
     */
    @GET("/api/v3/participantmanagement/studies/instance/configuration")
    Observable<Response<ResponseBody>> getInstanceConfiguration(@HeaderMap Map<String, String> headers);
    /**
     * v2 twin of signOutV3.
     */
    @PUT("/api/v2/participantmanagement/participants/{pid}/signout")
    Single<Response<DataResponse>> signOutV2(@HeaderMap Map<String, String> headers, @Path("pid") String participantId);

    /**
     * A bare list, so an error status becomes onError.
     */
    @GET("/api/v3/participantmanagement/studies/{studyId}/participants/instance/linkedCountries")
    Observable<List<Countrylistmodel>> getLinkedCountries(@HeaderMap Map<String, String> headers, @Path("studyId") String studyId, @Query("languageId") String languageId);

    /**
     * Two path segments for version and consent; the raw payload is parsed by the caller.
     */
    @GET("/api/v1/participantmanagement/studies/version/{versionId}/consents/{consentId}")
    Observable<Response<ResponseBody>> getConsent(@HeaderMap Map<String, String> headers, @Path("versionId") String versionId, @Path("consentId") String consentId);

    /**
     * A null version leaves the query off, requesting the document without one.
     */
    @GET("/api/v1/participantmanagement/documents/{documentId}")
    Observable<Response<ResponseBody>> getDocument(@HeaderMap Map<String, String> headers, @Path("documentId") String documentId, @Query("version") String version);

    /**
     * filter and sort are passed through verbatim as query strings.
     */
    @GET("/api/v1/responsemanagement/surveys")
    Observable<Response<ResponseBody>> fetchSurveys(@HeaderMap Map<String, String> headers, @Query("filter") String filter, @Query("sort") String sort);
}
