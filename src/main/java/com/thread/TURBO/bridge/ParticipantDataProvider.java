/*
 * Acts as the participant-side data layer on top of DataProvider. Most public methods build a
 * request body and a header map, call a Retrofit service from ApiClient or LegacyApiClient, and
 * map the Response into a DataResponse, a model or a raw ResponseBody for the caller to subscribe
 * to. Most shared state sits outside the class: the StudyManager kept in store, PreferenceStore
 * entries such as configurationDownloaded, SIGNED_IN and languageId, and MainApp statics. Sign-in
 * runs through signIn or a variant, then completeSignIn or completeSignInLegacy, which save the
 * session, set SIGNED_IN, fetch consents and the profile, and record the account; wipeAppData
 * undoes this state. Several flows subscribe internally through SubscriptionHelper and write their
 * results back into preferences, the store or the database, while handleErrorResponse turns
 * selected HTTP codes into local broadcasts or a token renewal.
 */
package com.thread.TURBO.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import accounts.AccountsService;

import storage.EventLogger;

import api.AdherenceRepository;
import api.ApiClient;
import api.DailySummaryApi;
import api.LegacyApiClient;
import api.SiteApi;
import api.TaskScheduleApi;

import callbacks.ResultCallback;

import com.applanga.android.Applanga;
import com.applanga.android.ApplangaCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.thread.TURBO.IRBScreen.SessionInfoForIRB;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.accounts.model.Account;
import com.thread.TURBO.accounts.model.AccountSession;
import com.thread.TURBO.bridge.body.AccessToken;
import com.thread.TURBO.bridge.body.ConsentBody;
import com.thread.TURBO.bridge.body.CountryLanguageCheckBody;
import com.thread.TURBO.bridge.body.CreateUserNameBody;
import com.thread.TURBO.bridge.body.DailySummaryRequest;
import com.thread.TURBO.bridge.body.DailySummaryResponse;
import com.thread.TURBO.bridge.body.ESignAuthBody;
import com.thread.TURBO.bridge.body.EULABody;
import com.thread.TURBO.bridge.body.EmailBody;
import com.thread.TURBO.bridge.body.EmailForgotBody;
import com.thread.TURBO.bridge.body.FeedbackBody;
import com.thread.TURBO.bridge.body.MultiConsentBody;
import com.thread.TURBO.bridge.body.PasswordBody;
import com.thread.TURBO.bridge.body.PhoneNumberBody;
import com.thread.TURBO.bridge.body.ProfileBody;
import com.thread.TURBO.bridge.body.RefreshTokenBody;
import com.thread.TURBO.bridge.body.SignInBody;
import com.thread.TURBO.bridge.body.SignUpBody;
import com.thread.TURBO.bridge.body.StudyListBody;
import com.thread.TURBO.bridge.body.StudyPushMetaData;
import com.thread.TURBO.bridge.body.SurveyBody;
import com.thread.TURBO.bridge.body.TaskScheduleBody;
import com.thread.TURBO.bridge.body.TaskScheduleRequest;
import com.thread.TURBO.bridge.body.TriggeredDayBody;
import com.thread.TURBO.bridge.body.VerifyOTPBody;
import com.thread.TURBO.bridge.body.WithdrawStudyBody;
import com.thread.TURBO.dailysummary.DailySummaryFetcher;
import com.thread.TURBO.data.db.TaskAdherenceHelper;
import com.thread.TURBO.data.db.entity.TaskAdherence;
import com.thread.TURBO.datasync.DataSyncManager;
import com.thread.TURBO.datasync.DataSyncWorkManager;
import com.thread.TURBO.model.AccountDeletion;
import com.thread.TURBO.model.CalendarHistoryModel;
import com.thread.TURBO.model.ClearNotificationDataModel;
import com.thread.TURBO.model.CohortDataModel;
import com.thread.TURBO.model.CohortResponse;
import com.thread.TURBO.model.CohortSectionModel;
import com.thread.TURBO.model.ConsentDocResponseModel;
import com.thread.TURBO.model.Countrylistmodel;
import com.thread.TURBO.model.DeviceDataModel;
import com.thread.TURBO.model.DocumentModel;
import com.thread.TURBO.model.DocumentUploadModel;
import com.thread.TURBO.model.ESignStatusAPIResponseModel;
import com.thread.TURBO.model.InvitationResponse;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.model.Languagelistmodel;
import com.thread.TURBO.model.NotificationPostDataModel;
import com.thread.TURBO.model.NotificationResponseList;
import com.thread.TURBO.model.OnDemandStatusResponseModel;
import com.thread.TURBO.model.OptInSMSModel;
import com.thread.TURBO.model.ParticipantAdminModel;
import com.thread.TURBO.model.ParticipantDocumentUploadModel;
import com.thread.TURBO.model.ParticipantMeta;
import com.thread.TURBO.model.ParticipantOnBoardingConsentEventsModel;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.QuizAnalyticsModel;
import com.thread.TURBO.model.ScheduleStatus;
import com.thread.TURBO.model.SiteInfo;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.model.TaskScheduleAndNotifications;
import com.thread.TURBO.model.VerificationOptInSMSModel;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.LanguageSelectionActivity;
import account.AccountRepository;
import com.thread.TURBO.ui.fragment.profile.ProfileMvpPresenter;
import com.thread.TURBO.utils.DateUtils;
import com.thread.TURBO.utils.RetryWithDelay;
import com.thread.TURBO.utils.SingleUtils;
import com.thread.TURBO.utils.Util;

import events.MessageEvent;

import helpers.ProfileCallback;
import subscriptions.SubscriptionHelper;

import instance.InstanceAppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import app.logging.AppLogger;
import app.logging.LogTags;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.talberia.backbone.DataProvider;
import org.talberia.backbone.DataResponse;
import org.talberia.backbone.StorageAccess;
import org.talberia.backbone.model.AssociatedConsent;
import org.talberia.backbone.model.Cohort;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.FormatHelper;
import org.talberia.backbone.utils.ObservableUtils;

import notification.CustomNotificationScheduler;
import notification.TaskNotificationScheduler;
import prefs.PreferenceKeys;
import prefs.PreferenceStore;
import app.resources.ResourceColors;

import push.PushTokenManager;

import retrofit2.Response;

import studyday.DayCounter;

import app.session.WebSocketManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

public abstract class ParticipantDataProvider extends DataProvider {

    /**
     * Points at MainApp.studyManager once initializeServices has run; until then it is null, so
     * every method that reads store directly needs configuration to have been downloaded first.
     */
    private StudyManager store;
    private TaskScheduleApi taskApi;
    private AdherenceRepository adherenceManager;
    private SiteApi syncManager;
    private Cohort cohort;
    private AssociatedConsent associatedConsent;
    private StepResult stepResult;
    private CohortSectionModel cohortSection;
    private boolean active;
    private DailySummaryFetcher dailySummaryCache;
    private DailySummaryApi dailySummaryApi;
    private String userId;
    private DayCounter dayCounter;

    private ProfileMvpPresenter profileStore;

    /**
     * Lenient Gson, reused by the response handlers to read error bodies and by getPId2 to read
     * the decoded access token.
     */
    public Gson gson = new GsonBuilder().setLenient().create();

    /**
     * The service fields stay null until configurationDownloaded is true, so a provider built
     * before configuration exists must have initializeServices called later.
     */
    public ParticipantDataProvider() {
        boolean profileExists = PreferenceStore.getPreferences(true).getBoolean("configurationDownloaded", false);
        if (profileExists) {
            initializeServices();
        }
    }

    @Override
    public Observable<DataResponse> initialize(Context context) {

        // defer delays ApiClient.initRetrofit until subscription, so each subscriber
        // re-initialises Retrofit before onInitialized runs its session and token checks.
        return Observable.defer(ParticipantDataProvider::createInitialSessionResponse)
                .doOnNext(responseStatus -> onInitialized(context, responseStatus));
    }

    /**
     * Returns null when isSuccessful() is false or body() is null.
     */
    private static ResponseBody extractConsentPayload(Response<ResponseBody> response) throws Exception {
        if (!response.isSuccessful() || response.body() == null) {
            return null;
        }
        return response.body();
    }

    /**
     * Returns null only when isSuccessful() is false. A true isSuccessful() passes body() through even if it is null.
     */
    private static ResponseBody extractConsentResponse(Response<ResponseBody> response) throws Exception {
        if (!response.isSuccessful()) {
            return null;
        }
        return response.body();
    }

    public void setStepResult(StepResult stepResult) {
        this.stepResult = stepResult;
    }

    /**
     * Keeps only emailVerified from the server body and drops every other field before passing it
     * downstream.
     */
    private static VerifyOTPBody mapEmailVerification(VerifyOTPBody verifyOTPBody) throws Exception {
        AppLogger.info(LogTags.API, "Getting Email Status.");
        return new VerifyOTPBody(verifyOTPBody.emailVerified);
    }

    /**
     * Copies the server's opt-in value into the caller's profile and persists it through store, so
     * the local profile follows the server rather than the value the UI last showed.
     */
    private OptInSMSModel handleMessagingPreference(Profile profile, OptInSMSModel model) throws Exception {
        profile.setOptInSMS(model.optInSMS);
        store.updateProfile(profile);
        AppLogger.info(LogTags.API, "Getting messaging preference.");
        return new OptInSMSModel(model.optInSMS);
    }

    /**
     * Same pattern as handleMessagingPreference, but for the verification phone's opt-in flag.
     */
    private VerificationOptInSMSModel handleVerificationMessagingPreference(Profile profile, VerificationOptInSMSModel model) throws Exception {
        profile.setVerificationPhoneOptInSms(model.verificationOptInSMS);
        store.updateProfile(profile);
        AppLogger.info(LogTags.API, "Getting messaging preference verification phone.");
        return new VerificationOptInSMSModel(model.verificationOptInSMS);
    }

    public void setCohort(Cohort cohort) {
        this.cohort = cohort;
    }

    public String getUserId() {
        return userId;
    }

    public Cohort getCohort() {
        return cohort;
    }

    public void setAssociatedConsent(AssociatedConsent associatedConsent) {
        this.associatedConsent = associatedConsent;
    }

    public AssociatedConsent getAssociatedConsent() {
        return associatedConsent;
    }

    /**
     * Delegates to dailySummaryCache.fetchSummary; dailySummaryCache is created in
     * initializeServices, so this needs that call to have run.
     */
    public void clearDailySummaryCache(Context context) {
        dailySummaryCache.fetchSummary(context);
    }

    /**
     * Creates every helper that holds a reference back to this provider and binds store to the
     * application-wide StudyManager; each call replaces the previous helper instances.
     */
    public void initializeServices() {
        store = MainApp.studyManager;
        taskApi = new TaskScheduleApi(this);
        adherenceManager = new AdherenceRepository(this);
        syncManager = new SiteApi(this);
        dailySummaryApi = new DailySummaryApi(this);
        dailySummaryCache = new DailySummaryFetcher();
        dayCounter = new DayCounter();
        // Called for its side effect of creating the AccountRepository singleton early with the
        // application context; the return value is ignored.
        AccountRepository.getInstance(MainApp.appContext);
    }

    /**
     * Chooses one of three endpoints: Cognito sign-in (V4 with Cognito headers) unless the call is
     * for slot booking, else the JWT endpoint for instance apps, else the V3 sign-in. For example,
     * Cognito enabled with isForSlotBooking true falls through to the instance-app check.
     */
    public Single<Response<SessionInfo>> signIn(String username, String password,
                                             String languageId, String countryId,
                                             boolean isForSlotBooking) {
        SignInBody signInBody = new SignInBody(username, password, languageId, countryId, false)
                .build();

        // Slot booking always bypasses the Cognito route, even when Cognito auth is enabled.
        if (MainApp.dataProvider.isCognitoAuthEnable() && !isForSlotBooking) {
            return ApiClient.getService().signInV4(getCognitoHeaders(), signInBody);
        } else {
            if (MainApp.dataProvider.isInstanceAppEnable()) {
                return ApiClient.getService().generateJwtToken(getCommonHeaders(), signInBody);
            }
            return ApiClient.getService().signInV3(getCommonHeaders(), signInBody);
        }
    }

    /**
     * Fetches the profile and stores it whenever a body arrives, and reports only success and the
     * HTTP message.
     */
    public Single<DataResponse> refreshUserProfile() {
        return ApiClient.getService().getProfile(getCommonHeaders(), getParticipantId()).map(profileResponse -> handleProfileRefresh(profileResponse));
    }

    /**
     * The body is saved even if isSuccessful() is false, as long as it is non-null; the
     * DataResponse carries the HTTP status message, not a server message.
     */
    private DataResponse handleProfileRefresh(Response<Profile> profileResponse) throws Exception {
        if (profileResponse.body() != null) {
            store.updateProfile(profileResponse.body());
        }
        return new DataResponse(profileResponse.isSuccessful(), profileResponse.message());
    }

    /**
     * IRB sign-in sends a username/password model with webPortalLogIn false; Cognito installs use
     * getIrbHeaders and the JWT IRB endpoint, others the plain IRB endpoint with common headers.
     */
    public Single<SessionInfoForIRB> adminSignIn(String username,
                                              String password, String languageId, String countryId) {

        ParticipantAdminModel model = new ParticipantAdminModel();
        model.setPassword(password);
        model.setUsername(username);
        model.setWebPortalLogIn(false);

        if (MainApp.dataProvider.isCognitoAuthEnable()) {
            return ApiClient.getService().generateJwtTokenIrb(getIrbHeaders(), model);
        } else {
            return ApiClient.getService().signInIrb(getCommonHeaders(), model);
        }
    }

    /**
     * The map step only widens the raw List back to the typed list; no filtering happens.
     */
    public Observable<List<Countrylistmodel>> getCountries(String codeAppVersion, String versionNumber) {
        return ApiClient.getService().getLinkedCountries(getCommonHeaders(), codeAppVersion, versionNumber).map(ParticipantDataProvider::passThroughCountries);
    }

    /**
     * Same routing as signIn, but language and country come from the stored languageId and
     * countryId preferences, which may be null, and the last SignInBody flag is true.
     */
    public Single<Response<SessionInfo>> signInWithLanguage(String username, String password, boolean isForSlotBooking) {
        String languageId = PreferenceStore.getPreferences(true).getString("languageId", null);
        String countryId = PreferenceStore.getPreferences(true).getString("countryId", null);
        SignInBody signInBody = new SignInBody(username, password, languageId, countryId, true)
                .build();

        if (MainApp.dataProvider.isCognitoAuthEnable() && !isForSlotBooking) {
            return ApiClient.getService().signInV4(getCognitoHeaders(), signInBody);
        } else {
            if (MainApp.dataProvider.isInstanceAppEnable()) {
                return ApiClient.getService().generateJwtToken(getCommonHeaders(), signInBody);
            }
            return ApiClient.getService().signInV3(getCommonHeaders(), signInBody);
        }
    }

    public Observable<List<Languagelistmodel>> getLanguages(String studyId, String studyVersion, String client) {
        return ApiClient.getService().getLinkedLanguages(getCommonHeaders(), studyId, studyVersion, client).map(ParticipantDataProvider::passThroughLanguages);
    }

    /**
     * Always uses the V3 endpoint with common headers, whatever the Cognito or instance-app
     * settings; usePhoneNumber is not read here.
     */
    public Single<Response<SessionInfo>> signInWithSite(String username, String password, String languageId, String countryId, String siteId, boolean usePhoneNumber, boolean isSignUpVerification) {
        SignInBody signInBody = new SignInBody(username, password, languageId, countryId, siteId, isSignUpVerification)
                .build();
        return ApiClient.getService().signInV3(getCommonHeaders(), signInBody);
    }

    /**
     * startDay and endDay are passed as a query map; the participant id comes from store, so it is
     * null before initializeServices.
     */
    public Single<Response<CalendarHistoryModel>> getCalendarHistory(String startDay, String endDay) {
        Map<String, String> parameters = new WeakHashMap<>();
        parameters.put("startDay", startDay);
        parameters.put("endDay", endDay);
        return ApiClient.getService().getCalendarHistory(getCommonHeaders(), getParticipantId(), parameters);
    }

    /**
     * context is not used; the Cognito setting picks V4 or V3 sign-up, and both success handlers
     * keep the returned SessionInfo in SESSION_INFO for the sign-in that follows.
     */
    public Observable<DataResponse> signUp(Context context, SignUpBody body, String username, String password) {
        if (MainApp.dataProvider.isCognitoAuthEnable()) {
            return ApiClient.getService().signUpV4(getCommonHeaders(), body, username, password).map(this::handleCognitoSignUpResponse);
        } else {
            return ApiClient.getService().signUpV3(getCommonHeaders(), body, username, password).map(this::handleSignUpResponse);
        }
    }

    public Observable<CohortResponse> getCohorts(String studyId) {
        return ApiClient.getService().getCohort(getCommonHeaders(), studyId);
    }

    /**
     * Only the language list of the server reply is kept in the InvitationResponse handed back.
     */
    public Observable<InvitationResponse> getInvitation(String username, String password) {
        return ApiClient.getService().getApprovedLanguages(getCommonHeaders(), username, password).map(response -> new InvitationResponse(response.getLanguages()));
    }

    public CohortSectionModel getCohortSection() {
        return cohortSection;
    }

    /**
     * Converts server adherence rows into TaskAdherence entities stamped with this device,
     * participant, site and study version, and inserts them in one batch. A null list inserts
     * nothing; a non-null list is inserted even when every row was filtered out.
     */
    public void saveTaskAdherence(Context context, ArrayList<TaskScheduleAndNotifications.ParticipantTaskAdherence> adherences) {
        TaskAdherenceHelper taskAdherenceHelper = MainApp.getTaskAdherenceHelper(context);
        List<TaskAdherence> taskAdherences = new ArrayList<>();
        if (adherences != null) {
            for (TaskScheduleAndNotifications.ParticipantTaskAdherence adherence : adherences) {
                // Telehealth rows are kept only while isTelehealthAvailable() is true; every other
                // task type is always kept. A null taskType throws here.
                if (adherence.taskType.equals("telehealth")) {
                    if (isTelehealthAvailable()) {
                        TaskAdherence taskAdherence = new TaskAdherence();
                        taskAdherence.setTaskId(adherence.taskId);
                        taskAdherence.setTaskName(adherence.taskName);
                        taskAdherence.setTaskType(adherence.taskType);
                        taskAdherence.setDeviceId(MainApp.dataProvider.getDeviceId());
                        taskAdherence.setParticipantId(MainApp.dataProvider.getParticipantId());
                        taskAdherence.setSiteId(MainApp.dataProvider.getSiteId());
                        taskAdherence.setSiteName(MainApp.dataProvider.getSiteName());
                        taskAdherence.setStudyId(adherence.studyId);
                        taskAdherence.setStudyVersionId(MainApp.dataProvider.getStudyVersion());

                        taskAdherences.add(taskAdherence);
                    }
                }else {

                    TaskAdherence taskAdherence = new TaskAdherence();
                    taskAdherence.setTaskId(adherence.taskId);
                    taskAdherence.setTaskName(adherence.taskName);
                    taskAdherence.setTaskType(adherence.taskType);
                    taskAdherence.setDeviceId(MainApp.dataProvider.getDeviceId());
                    taskAdherence.setParticipantId(MainApp.dataProvider.getParticipantId());
                    taskAdherence.setSiteId(MainApp.dataProvider.getSiteId());
                    taskAdherence.setSiteName(MainApp.dataProvider.getSiteName());
                    taskAdherence.setStudyId(adherence.studyId);
                    taskAdherence.setStudyVersionId(MainApp.dataProvider.getStudyVersion());

                    taskAdherences.add(taskAdherence);
                }
            }
            // One insert for the whole batch, after the loop, so a list of three tasks becomes a
            // single insert of up to three entities.
            taskAdherenceHelper.insert(taskAdherences);
        }
    }

    // Telehealth is always available unless a country is selected that disables it.
    public static boolean isTelehealthAvailable() {
        return PreferenceStore.getPreferences(true).getBoolean("country", false)
                ? PreferenceStore.getPreferences(true).getBoolean("isTelehealthEnable", false)
                : true;
    }

    /**
     * Reads the mobile field from the StudyManager's profile; returns null when no profile is
     * stored.
     */
    public String getMobileNumber() {
        Profile profile = MainApp.studyManager.getProfile();
        if (profile != null) {
            return profile.mobile;
        }
        return null;
    }

    /**
     * Unlike getMobileNumber, this reads from MainApp.profileRepository, not MainApp.studyManager.
     */
    public String getCognitoUsername() {
        Profile profile = MainApp.profileRepository.getProfile();
        if (profile != null) {
            return profile.getCognitoUsername();
        }
        return null;
    }

    /**
     * Each field of the ESignAuthBody becomes a separate argument of the legacy e-sign status
     * call.
     */
    public Observable<ESignStatusAPIResponseModel> getESignStatus(ESignAuthBody body) {

        return LegacyApiClient.getService().getESignOrderStatus(getCommonHeaders(), body.getType(), body.getDocId(), body.getUserType(), body.getOrderTaskId(), body.getStudyId());
    }

    /**
     * The request sends the participant id and "mobile" in the body, and passes notName again as a
     * separate argument; parseResponse returns the raw response text.
     */
    public Observable<DataResponse> sendEmailVerification(String existing, String notName, String fileName) {
        EmailBody body = new EmailBody(getStudyId(), existing, notName, fileName, getParticipantId(), "mobile");
        return ApiClient.getService().updateEmail(getCommonHeaders(), getParticipantId(), body, notName)
                .map(this::parseResponse);
    }

    /**
     * Documents are requested for the current participant and study; the map step only restores
     * the element type.
     */
    public Observable<List<DocumentModel>> getDocuments() {
        return ApiClient.getService().getMobileDocuments(getCommonHeaders(), getParticipantId(), getStudyId()).map(ParticipantDataProvider::passThroughDocuments);
    }

    /**
     * The new phone details are sent inside a ParticipantMeta wrapper and written into the local
     * profile only after the server accepts them.
     */
    public Observable<DataResponse> updatePhoneNumber(final Profile profile, final String isoCode, final String dialCode, final String
            phoneNumber) {

        PhoneNumberBody phoneNumberBody = new PhoneNumberBody();

        PhoneNumberBody.ParticipantMeta participantMeta = new PhoneNumberBody.ParticipantMeta(isoCode,
                dialCode, phoneNumber);

        phoneNumberBody.setParticipantMeta(participantMeta);

        return ApiClient.getService().updatePhoneNumber(getCommonHeaders(), getParticipantId(), phoneNumberBody)
                .map(response ->
                        handlePhoneNumberUpdate(profile, isoCode, dialCode, phoneNumber, response));
    }

    /**
     * The participant meta is changed in place and persisted only when isSuccessful() is true, and a null
     * meta throws. The result is read from body() in both branches, so a null body() throws.
     */
    private DataResponse handlePhoneNumberUpdate(Profile profile, String isoCode, String dialCode, String phoneNumber, Response<DataResponse> response) throws Exception {
        if (response.isSuccessful()) {
            ParticipantMeta meta = profile.getParticipantMeta();
            meta.smsCountryIsoName = isoCode;
            meta.countryCode = dialCode;
            meta.phoneNumber = phoneNumber;
            profile.setParticipantMeta(meta);
            store.updateProfile(profile);
            AppLogger.info(LogTags.API, "participant phone number update successfully.");
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s , %s", response.code(), response.message());
        }
        return new DataResponse(response.body().isSuccess(), response.body().getMessage());
    }

    /**
     * Reduces the server reply to the emailVerified flag through mapEmailVerification.
     */
    public Observable<VerifyOTPBody> getEmailStatus() {
        return ApiClient.getService().getEmailVerificationStatus(getCommonHeaders(), getParticipantId()).map(ParticipantDataProvider::mapEmailVerification);
    }

    /**
     * Uses default headers without Authorization, so it can run before the participant signs in;
     * the raw Response is returned for the caller to inspect.
     */
    public Observable<Response<DataResponse>> checkCountryLanguage(String country, String language, String languageName) {
        CountryLanguageCheckBody body = new CountryLanguageCheckBody(country, language, languageName);
        return LegacyApiClient.getService().checkCountryLanguage(getDefaultHeaders(), body);
    }

    public StepResult getStepResult() {
        return stepResult;
    }

    /**
     * Delegates to syncManager.fetchSiteUpdate; syncManager is null until initializeServices runs.
     */
    public void syncDeviceData(Context context) {
        syncManager.fetchSiteUpdate(context);
    }

    /**
     * participantId is resolved here but not sent; the configuration call uses only studyId and
     * versionId, and siteId is not read.
     */
    public Observable<ResponseBody> fetchStudyConfig(Context context, String studyId, String siteId, String versionId) {
        String participantId = null;
        boolean isSessionReadyFor = PreferenceStore.getPreferences(true).getBoolean("configurationDownloaded", false);
        if (isSessionReadyFor) {
            participantId = MainApp.studyManager.getParticipantPid();
        }
        if (participantId == null) {
            participantId = "null";
        }
        return ApiClient.getService()
                .getStudyVersionConfiguration(getCommonHeaders(), studyId, versionId).map(ParticipantDataProvider::extractConsentEntity);
    }

    /**
     * Returns body() whatever isSuccessful() is, so a failed call yields null or the success body,
     * never errorBody().
     */
    private static ResponseBody extractConsentEntity(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            response.body();
        }
        return response.body();
    }

    /**
     * Authorization is added only when configuration is downloaded and the stored access token is
     * non-empty; before sign-in the map still carries the device and client id headers.
     */
    public Map<String, String> getCommonHeaders() {
        Map<String, String> headerMap = new WeakHashMap<>();
        if (PreferenceStore.getPreferences(true).getBoolean("configurationDownloaded", false)) {
            String accessToken = store.getAccessToken();
            if (!TextUtils.isEmpty(accessToken)) {
                headerMap.put("Authorization", accessToken);
            }
        }
        headerMap.put("latest_used_device", "Android");
        headerMap.put("clientId", getClientId());
        // Every call also saves the current client id under CLIENT_ID_FOR_IRB, so that value
        // follows the most recent header build.
        PreferenceStore.getPreferences(true).edit().putString("CLIENT_ID_FOR_IRB", getClientId()).apply();
        return headerMap;
    }

    /**
     * The cohort model is built from the three ids and sent; handleDataResponse reads a message
     * only from an error body.
     */
    public Observable<DataResponse> submitCohortData(String protocolId, String cohortId, String participantId) {
        return ApiClient.getService().saveCohort(getCommonHeaders(), new CohortDataModel(protocolId, participantId, cohortId)).map(this::handleDataResponse);
    }

    /**
     * consentId is not sent; assets are requested for the stored study id and the given version.
     */
    public Observable<DataResponse> fetchStudyData(String consentId, String versionId) {
        return ApiClient.getService().getStudyAssets(getCommonHeaders(), getStudyId(), versionId).map(this::parseGenericResponse);
    }

    /**
     * Builds the headers from a SessionInfo that has not been stored yet, so calls made
     * mid-sign-in can authorise before store holds the session. Unlike getCommonHeaders, there is
     * no configurationDownloaded check and no CLIENT_ID_FOR_IRB write.
     */
    public Map<String, String> getSessionHeaders(SessionInfo sessionInfo) {
        Map<String, String> headerMap = null;
        String accessToken = sessionInfo.getAccessToken();
        headerMap = new WeakHashMap<>();
        if (!TextUtils.isEmpty(accessToken)) {
            headerMap.put("Authorization", accessToken);
        }
        headerMap.put("latest_used_device", "Android");
        headerMap.put("clientId", getClientId());
        return headerMap;
    }

    public Observable<DataResponse> sendEmail(String name, String email, String tag, String studyId) {
        EmailBody emailBody = new EmailBody(getStudyId(), name, email, tag, studyId);
        return LegacyApiClient.getService().sendGeneralOtp(getDefaultHeaders(), emailBody);
    }

    /**
     * The minimal header set for calls made before any session exists, with no Authorization
     * entry.
     */
    public Map<String, String> getDefaultHeaders() {
        Map<String, String> map = new WeakHashMap<>();
        map.put("latest_used_device", "Android");
        map.put("clientId", getClientId());
        return map;
    }

    /**
     * Returns null, not an Observable, when no multi-consent body is stored. Callers must check before
     * subscribing.
     */
    public Observable<DataResponse> uploadMultiConsent(String consentId) {
        if (store.getMultiConsentBody() != null) {
            MultiConsentBody consentBody = store.getMultiConsentBody();
            return ApiClient.getService().postMultiConsents(getCommonHeaders(), getParticipantId(), consentBody).map(this::handleConsentUploadResponse);
        } else {
            return null;
        }
    }

    public Observable<DataResponse> sendEmailWithLanguage(String name, String email, String tag, String studyId) {
        EmailBody emailBody = new EmailBody(email, name, tag, studyId, getStudyId(), "", "", "mobile");
        return LegacyApiClient.getService().verifyEmailOtp(getDefaultHeaders(), emailBody);
    }

    /**
     * Same as getCommonHeaders plus a cognitoToken entry from getAWSIDToken(), and without the
     * CLIENT_ID_FOR_IRB write.
     */
    public Map<String, String> getCognitoHeaders() {
        Map<String, String> map = new WeakHashMap<>();
        if (PreferenceStore.getPreferences(true).getBoolean("configurationDownloaded", false)) {
            String accessToken = store.getAccessToken();
            if (!TextUtils.isEmpty(accessToken)) {
                map.put("Authorization", accessToken);
            }
        }

        // A null AWS id token is put into the map as a null value.
        map.put("cognitoToken", MainApp.dataProvider.getAWSIDToken());
        map.put("latest_used_device", "Android");
        map.put("clientId", getClientId());
        return map;
    }


    /**
     * Identity mapper used only to restore the element type of the language list.
     */
    private static List passThroughLanguages(List passedInList) throws Exception {
        return passedInList;
    }

    /**
     * Posts the study's DT version id once per call, off the main thread, and stores whether the
     * post succeeded; an empty id logs and returns without any call.
     */
    public void checkDtVersion() {
        StudyModel selectedStudy = store.getStudy();
        String dtVersionId = selectedStudy.getDtVersionId();
        if (TextUtils.isEmpty(selectedStudy.getDtVersionId())) {
            AppLogger.info(LogTags.API, "DT version is null or empty!");
            return;
        }
        SubscriptionHelper.add(
                ApiClient.getService().updateDtVersion(getCommonHeaders(), getParticipantId(), dtVersionId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(ParticipantDataProvider::logDtVersionResult)
        );
    }

    public Observable<DataResponse> verifyOtpCode(String email, String mobileNumber, String otp) {
        VerifyOTPBody emailBody = new VerifyOTPBody(mobileNumber, email, otp);
        return LegacyApiClient.getService().verifyUsernameOtp(getDefaultHeaders(), emailBody);
    }

    /**
     * IRB headers carry the IRB Cognito token but never an Authorization entry.
     */
    public Map<String, String> getIrbHeaders() {
        Map<String, String> map = new WeakHashMap<>();

        map.put("cognitoToken", MainApp.dataProvider.getAWSIDTokenIRB());
        map.put("latest_used_device", "Android");
        map.put("clientId", getClientId());
        return map;
    }

    /**
     * Saves the HTTP success of the DT version post under DT_VERSION_POSTED, so a failed post
     * records false.
     */
    private static void logDtVersionResult(Response<DataResponse> result) throws Exception {
        PreferenceStore.put(PreferenceKeys.DT_VERSION_POSTED, result.isSuccessful());
        AppLogger.info(LogTags.API, "DT version API Call. Status: " + result.isSuccessful());
    }

    /**
     * Identity mapper for the document list, as for languages and countries.
     */
    private static List passThroughDocuments(List passedInList) throws Exception {
        return passedInList;
    }

    /**
     * studyId is not sent; headers and the participant id both come from the given session, so the
     * EULA can be accepted before the session is stored.
     */
    public Observable<DataResponse> postEula(SessionInfo sessionInfo, String studyId, EULABody body) {
        return ApiClient.getService().acceptEula(getSessionHeaders(sessionInfo), getPId2(sessionInfo), body).map(this::handleEulaResponse);
    }

    /**
     * Only a failed response carries a message, read from errorBody(). An unreadable error body leaves it
     * null.
     */
    private DataResponse handleEulaResponse(Response<ResponseBody> response) throws Exception {
        String message = null;
        if (response.isSuccessful()) {
            message = null;
            AppLogger.info(LogTags.API, "EULA posted successfully");
        } else {
            try {
                message = gson.fromJson(response.errorBody().string(), DataResponse.class).getMessage();
            } catch (IOException e) {
                AppLogger.logException(getClass(), e);
            }
        }
        return new DataResponse(response.isSuccessful(), message);
    }

    /**
     * Registers through the legacy service with default headers; the VerifyOTPBody carries the
     * stored study id in front of the given values.
     */
    public Observable<DataResponse> verifyOtpWithStudy(String email, String tag, String name, String code, String studyId) {
        VerifyOTPBody emailBody = new VerifyOTPBody(getStudyId(), email, tag, name, code, studyId);
        return LegacyApiClient.getService().registerWebParticipant(getDefaultHeaders(), emailBody);
    }

    /**
     * Saves the HTTP success of the language id post under LANGUAGE_ID_POSTED.
     */
    private static void logLanguageIdResult(Response<DataResponse> result) throws Exception {
        PreferenceStore.put(PreferenceKeys.LANGUAGE_ID_POSTED, result.isSuccessful());
        AppLogger.info(LogTags.API, "Language Id API Call. Status: " + result.isSuccessful());
    }


    /**
     * extractRawConsent returns body() unchanged, so a failed call gives null, not the error body.
     */
    public Observable<ResponseBody> fetchConsent(String versionId, String consentId) {

        return ApiClient.getService().getConsent(getCommonHeaders(), versionId, consentId).map(ParticipantDataProvider::extractRawConsent);
    }

    /**
     * Fills the participant email when a profile is stored, plus the study id and name, then
     * submits; the value of store.getFormattedDate() is sent as the third path argument.
     */
    public Single<DataResponse> sendFeedback(FeedbackBody body) {
        Profile profile = store.getProfile();
        if (profile != null) {
            body.setParticipantEmail(profile.getEmail());
        }
        body.setStudyId(getStudyId());
        body.setStudyName(getStudyName());

        final String participantId = store.getFormattedDate();
        return ApiClient.getService().submitFeedback(getCommonHeaders(), getParticipantId(), participantId, body).map(this::parseResponse);
    }

    /**
     * endPoint is passed through to verifyOtp; headers and participant id come from the given
     * session.
     */
    public Observable<DataResponse> postSessionUpdate(SessionInfo sessionInfo, String endPoint) {
        return ApiClient.getService().verifyOtp(getSessionHeaders(sessionInfo), getPId2(sessionInfo), endPoint).map(this::parseGenericResponse);
    }


    /**
     * Instance apps ignore both arguments and fetch the instance configuration instead of the
     * participant language list.
     */
    public Observable<ResponseBody> fetchParticipantConsent(String languageId, String version) {

        if (MainApp.dataProvider.isInstanceAppEnable()) {
            return ApiClient.getService().getInstanceConfiguration(getCommonHeaders()).map(Response::body);

        }
        return ApiClient.getService().getParticipantLanguages(getCommonHeaders(), languageId, version).map(response -> extractRawBody(response));
    }


    /**
     * Posts the stored languageId for the participant off the main thread and stores the outcome;
     * with no stored id it logs and stops.
     */
    public void checkLanguageId() {
        String languageId = PreferenceStore.getPreferences(true).getString("languageId", null);
        if (TextUtils.isEmpty(languageId)) {
            AppLogger.info(LogTags.API, "Language Id is null or empty!");
            return;
        }
        SubscriptionHelper.add(ApiClient.getService().addLanguage(getCommonHeaders(), getParticipantId(), languageId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(ParticipantDataProvider::logLanguageIdResult)
        );
    }

    /**
     * SIGNED_IN is set false first. The database wipe is then started asynchronously, and
     * preferences are cleared synchronously, so the wipe may still be running after this returns.
     * Clearing them also drops SIGNED_IN, which then reads as its false default.
     */
    public void wipeAppData(Context context) {
        PreferenceStore.put(PreferenceKeys.SIGNED_IN, Boolean.FALSE);
        wipeAppDataAsync(context);
        clearCachesAndSession();
        Util.cancelAllNotification(context);
        WebSocketManager.INSTANCE.disconnect("wipeAppData");
    }

    /**
     * clearAllUserData runs on the io scheduler; its Boolean result is only logged, and errors go
     * to logWipeDatabaseError.
     */
    private void wipeAppDataAsync(Context context) {
        SubscriptionHelper.add(Observable.fromCallable(() -> clearAllUserData(context)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ParticipantDataProvider::logDbClearResult, ParticipantDataProvider::logWipeDatabaseError));
    }

    /**
     * Sends old and new passwords in one body; parseResponse returns the raw text so the caller
     * can show the server's message.
     */
    @Override
    public Observable<DataResponse> changePassword(String oldPassword, String newPassword) {
        PasswordBody changePasswordBody = new PasswordBody(oldPassword, newPassword);
        return ApiClient.getService().changePassword(getCommonHeaders(), getParticipantId(), changePasswordBody).map(this::parseResponse);
    }

    /**
     * Resets both shared lists before fetching, so storeLanguageCountryConfig appends into fresh
     * lists instead of adding to older entries.
     */
    public void loadLanguageConfig(final Context context, final String languageId) {

        LanguageCountryConfig.languages = new ArrayList<>();
        LanguageCountryConfig.countries = new ArrayList<>();

        // The study id is passed in the languageId position of fetchParticipantConsent; on success
        // the reply is parsed and the locale for languageId is applied.
        SubscriptionHelper.add(MainApp.dataProvider.fetchParticipantConsent(MainApp.dataProvider.getStudyId(), MainApp.dataProvider.getStudyVersion()).compose(ObservableUtils.applyDefault()).subscribe(response -> storeLanguageCountryConfig(languageId, context, response), ParticipantDataProvider.this::logError)
        );
    }


    /**
     * studyVersionId is not sent; the events go to the stored participant under the given studyId.
     */
    public Observable<DataResponse> postConsentEvents(String studyId, String studyVersionId, ParticipantOnBoardingConsentEventsModel
            events) {

        return ApiClient.getService().postParticipantConsentEvents(getCommonHeaders(), getParticipantId(), studyId, events).map(this::handleOptionalMessageResponse);
    }

    /**
     * The participantId argument goes into the body, while the path uses the stored participant id
     * and study id.
     */
    public Observable<ResponseBody> postTriggeredDayOne(String studyId, String participantId, String deviceDataId) {

        TriggeredDayBody body = new TriggeredDayBody(true, studyId, participantId, deviceDataId);

        return ApiClient.getService().confirmStart(getCommonHeaders(), getParticipantId(), body, getStudyId()).map(ParticipantDataProvider::logTriggeredDayOneResult);
    }

    /**
     * The server's SMS opt-in value replaces the one in the given profile and is persisted through
     * handleMessagingPreference.
     */
    public Observable<OptInSMSModel> fetchOptInSms(Profile profile) {
        return ApiClient.getService().getSmsOptIn(getCommonHeaders(), getParticipantId()).map(model -> handleMessagingPreference(profile, model));
    }

    /**
     * A failed post yields the message from the error body, and the status code is logged.
     */
    public Observable<DataResponse> postQuizAnalytics(QuizAnalyticsModel quizAnalyticsModel) {
        return ApiClient.getService().submitOnboarding(getCommonHeaders(), quizAnalyticsModel).map(this::handleQuizAnalyticsResponse);
    }

    /**
     * The withdraw body is sent empty; the result message comes from parseGenericResponse, with
     * localisation applied.
     */
    public Single<DataResponse> withdrawFromStudy() {
        WithdrawStudyBody withdrawStudyBody = new WithdrawStudyBody();
        return ApiClient.getService().withdrawFromStudy(getCommonHeaders(), getParticipantId(), withdrawStudyBody).map(this::handleWithdrawStudyResponse);
    }

    /**
     * Logs the outcome only; the message shown to the user is chosen by parseGenericResponse.
     */
    private DataResponse handleWithdrawStudyResponse(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            AppLogger.info(LogTags.API, "Participant successfully withdrawn from study.");
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s, %s", response.code(), response.message());
        }
        return parseGenericResponse(response);
    }

    @Override
    public Observable<DataResponse> forgotPassword(Context context, String phoneNumber, String email, boolean isEmail) {
        // Instance apps take the study id from InstanceAppConfig, since the provider's own study
        // id may not be set before sign-in.
        if (MainApp.dataProvider.isInstanceAppEnable()) {
            return ApiClient.getService().forgotPassword(getCommonHeaders(), new EmailForgotBody(InstanceAppConfig.getInstance().getStudyId(), phoneNumber, email, isEmail)).map(this::parseGenericResponse);
        } else {
            return ApiClient.getService().forgotPassword(getCommonHeaders(), new EmailForgotBody(getStudyId(), phoneNumber, email, isEmail)).map(this::parseGenericResponse);
        }
    }

    /**
     * The server's verification-phone opt-in value replaces the one in the given profile and is
     * persisted.
     */
    public Observable<VerificationOptInSMSModel> fetchVerificationOptIn(Profile profile) {
        return ApiClient.getService().getVerificationSmsOptIn(getCommonHeaders(), getParticipantId()).map(model -> handleVerificationMessagingPreference(profile, model));
    }

    /**
     * Metadata is fixed to Android, an empty token and "StudyApp"; the raw Response is returned
     * unmapped.
     */
    public Observable<Response<ResponseBody>> fetchStudyPushMetaData() {
        StudyPushMetaData metaData = new StudyPushMetaData("Android", "", "StudyApp");
        return ApiClient.getService().postStudyPushMetadata(getCommonHeaders(), getStudyId(), metaData);
    }

    @Override
    public void getAdherence(Context context) {
        adherenceManager.getAdherence(context);
    }

    @Override
    public void postAdherence(Context context) {
        adherenceManager.postAdherence(context);
    }

    /**
     * Number of push permission prompts shown so far, 0 when never stored; promptPushPermission
     * stops once this reaches 2.
     */
    @Override
    public int getRePromptPushPopupCount(Context context) {
        return PreferenceStore.get(PreferenceKeys.PUSH_PROMPT_COUNT,
                0).intValue();

    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Sends only participant meta and the study version; the full profile is saved locally only
     * after the server accepts the update.
     */
    public Observable<DataResponse> updateProfile(Context context, Profile profile) {

        ProfileBody profileBody = new ProfileBody();

        profileBody.setParticipantMeta(profile.getParticipantMeta());
        profileBody.setStudyVersionId(MainApp.dataProvider.getStudyVersion());

        return ApiClient.getService().updateProfile(getCommonHeaders(), getParticipantId(), profileBody).map(response ->
                handleProfileUpdateResponse(profile, context, response));
    }

    /**
     * The local profile and account change only after isSuccessful() is true. On failure, handleErrorResponse
     * may renew the token or send an error action. The returned message is always null.
     */
    private DataResponse handleProfileUpdateResponse(Profile profile, Context context, Response<DataResponse> response) throws Exception {
        if (response.isSuccessful()) {
            store.updateProfile(profile);
            updateAccountFromProfile(profile);
            AppLogger.info(LogTags.API, "Participant updated the profile information.");
        } else {
            handleErrorResponse(context, response);
            AppLogger.errorFormat(LogTags.API, "Status code : %s , %s", response.code(), response.message());
        }
        return new DataResponse(response.isSuccessful(), null);
    }

    /**
     * Builds a query map of day/date bounds plus the device's current offset as text and requests
     * schedules and notifications in one call.
     */
    public Single<Response<TaskScheduleAndNotifications>> getTaskSchedules(String startDay, String endDay) {

        Map<String, String> parameters = new WeakHashMap<>();

        // Util.getCurrentOffset() is sent as its decimal string form.
        long timeZoneOffset = Util.getCurrentOffset();
        String offset = String.valueOf(timeZoneOffset);
        parameters.put("startDay", startDay);
        parameters.put("endDay", startDay);
        parameters.put("startDate", endDay);
        parameters.put("endDate", endDay);
        parameters.put("offset", offset);

        return ApiClient.getService().getParticipantScheduleNotifications(getCommonHeaders(), getParticipantId(), getStudyId(), parameters);
    }

    /**
     * email is handed to fetchFromUrlRx as its only argument, with no headers, and the raw text
     * comes back through parseResponse.
     */
    public Single<DataResponse> fetchParticipantInfo(String email) {
        return ApiClient.getService().fetchFromUrlRx(email).map(this::parseResponse);
    }

    /**
     * Sends the requested opt-in flag and, on success, copies the same requested value into the
     * profile.
     */
    public Observable<DataResponse> updateMessagingPreference(boolean optInSMS, Profile profile) {
        return ApiClient.getService().updateSmsOptIn(getCommonHeaders(), getParticipantId(), optInSMS).map(
                response -> handleOptInSmsUpdate(profile, optInSMS, response));
    }

    /**
     * The opt-in flag is saved locally only when isSuccessful() is true. The result is read from body() either
     * way, so a null body() throws.
     */
    private DataResponse handleOptInSmsUpdate(Profile profile, boolean optInSMS, Response<DataResponse> response) throws Exception {
        if (response.isSuccessful()) {
            profile.setOptInSMS(optInSMS);
            store.updateProfile(profile);
            AppLogger.info(LogTags.API, "Messaging service updated.");
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s , %s", response.code(), response.message());
        }

        return new DataResponse(response.body().isSuccess(), response.body().getMessage());
    }

    /**
     * Builds an Account from the mobile identity plus the country and language choices kept in
     * preferences, then adds it or overwrites the existing one.
     */
    public void saveAccountWithCountry(AccountsService accountsService, String
            mobileCountryCode, String mobileNumber, String username,
                                       boolean overwrite, String aWSIDToken) {

        LanguageCountryModel.Countries countryBean = new LanguageCountryModel.Countries();
        LanguageCountryModel.LanguagesBean languagesBean = new LanguageCountryModel.LanguagesBean();


        // Every country and language field comes from preferences with an empty or false default,
        // so a fresh install yields an account with blank locale data.
        countryBean.country_id = PreferenceStore.getPreferences(true).getString("countryId", "");
        countryBean.name = PreferenceStore.getPreferences(true).getString("countryName", "");
        countryBean.isoCode3 = PreferenceStore.getPreferences(true).getString("countryIsoCode", "");
        countryBean.isoCode2 = PreferenceStore.getPreferences(true).getString("countryIsoCode2", "");
        countryBean.baseUrlServerless = PreferenceStore.getPreferences(true).getString("baseUrlServerless", "");
        countryBean.baseUrl = PreferenceStore.getPreferences(true).getString("countryBaseURL", "");
        countryBean.isTelehealthEnabled = PreferenceStore.getPreferences(true).getBoolean("isTelehealthEnable", false);
        countryBean.isPinpointEnable = PreferenceStore.getPreferences(true).getBoolean("isPinpointEnable", false);
        countryBean.groupName = PreferenceStore.getPreferences(true).getString("groupName", "");
        countryBean.serverlessWebSocketUrl = PreferenceStore.getPreferences(true).getString("serverlessWebSocketUrl", "");


        languagesBean.languageId = PreferenceStore.getPreferences(true).getString("languageId", "");
        languagesBean.name = PreferenceStore.getPreferences(true).getString("languageName", "");
        languagesBean.languageName = PreferenceStore.getPreferences(true).getString("languageDisplayName", "");
        languagesBean.languageCulture = PreferenceStore.getPreferences(true).getString("languageCulture", "");
        // The second assignment replaces the first, so languageCulture ends up holding the
        // languageCultureFull preference.
        languagesBean.languageCulture = PreferenceStore.getPreferences(true).getString("languageCultureFull", "");


        // With overwrite, a missing country code or mobile number means nothing is saved; the add
        // path below has no such check.
        if (overwrite) {

            // With no token given, the mobile number is stored in its place, so an account with
            // mobile "5550100" and a null token stores "5550100".
            if (mobileCountryCode != null && mobileNumber != null) {
                if (aWSIDToken == null) {
                    aWSIDToken = mobileNumber;
                }
                accountsService.updateAccount(new Account(mobileCountryCode, mobileNumber, username,
                        countryBean, languagesBean, aWSIDToken));
            }
        } else {

            // Same null-token substitution as the overwrite branch.
            if (aWSIDToken == null) {
                aWSIDToken = mobileNumber;
            }
            accountsService.addAccount(new Account(mobileCountryCode, mobileNumber, username,
                    countryBean, languagesBean, aWSIDToken));
        }
    }

    /**
     * extractConsentResponse keeps a successful null body and returns null for any failure.
     */
    public Observable<ResponseBody> fetchConsentDocument(String id) {
        return ApiClient.getService().fetchDocumentByUrl(id).map(ParticipantDataProvider::extractConsentResponse);
    }

    /**
     * Fetches the participant record with headers and id taken from the given session instead of
     * the stored one.
     */
    public Single<DataResponse> fetchSessionData(SessionInfo sessionInfo) {
        return ApiClient.getService()
                .getParticipantRecord(getSessionHeaders(sessionInfo), getPId2(sessionInfo))
                .map(this::parseResponse);
    }

    /**
     * Email-based counterpart of saveAccountWithCountry: builds an Account from the same
     * preference fields and adds or overwrites it.
     */
    public void saveAccount(AccountsService accountsService, String email, String
            username, boolean overwrite, String aWSIDToken) {

        LanguageCountryModel.Countries countryBean = new LanguageCountryModel.Countries();
        LanguageCountryModel.LanguagesBean languagesBean = new LanguageCountryModel.LanguagesBean();

        countryBean.country_id = PreferenceStore.getPreferences(true).getString("countryId", "");
        countryBean.name = PreferenceStore.getPreferences(true).getString("countryName", "");
        countryBean.isoCode3 = PreferenceStore.getPreferences(true).getString("countryIsoCode", "");
        countryBean.isoCode2 = PreferenceStore.getPreferences(true).getString("countryIsoCode2", "");
        countryBean.baseUrlServerless = PreferenceStore.getPreferences(true).getString("baseUrlServerless", "");
        countryBean.baseUrl = PreferenceStore.getPreferences(true).getString("countryBaseURL", "");
        countryBean.isTelehealthEnabled = PreferenceStore.getPreferences(true).getBoolean("isTelehealthEnable", false);
        countryBean.isPinpointEnable = PreferenceStore.getPreferences(true).getBoolean("isPinpointEnable", false);
        countryBean.groupName = PreferenceStore.getPreferences(true).getString("groupName", "");
        countryBean.serverlessWebSocketUrl = PreferenceStore.getPreferences(true).getString("serverlessWebSocketUrl", "");

        languagesBean.languageId = PreferenceStore.getPreferences(true).getString("languageId", "");
        languagesBean.name = PreferenceStore.getPreferences(true).getString("languageName", "");
        languagesBean.languageName = PreferenceStore.getPreferences(true).getString("languageDisplayName", "");
        languagesBean.languageCulture = PreferenceStore.getPreferences(true).getString("languageCulture", "");
        languagesBean.languageCulture = PreferenceStore.getPreferences(true).getString("languageCultureFull", "");

        // Both branches choose the token the same way and differ only in updateAccount versus
        // addAccount.
        if (overwrite) {

            // Under Cognito a missing token falls back to the email value only when
            // Util.validateEmail rejects it; an address it accepts keeps a null token.
            if (MainApp.dataProvider.isCognitoAuthEnable()) {
                if (!Util.validateEmail(email) && aWSIDToken == null) {
                    aWSIDToken = email;
                }
            }else{
                // Without Cognito any given token is dropped, so these accounts never carry one.
                aWSIDToken = null;
            }
            accountsService.updateAccount(new Account(email, username,
                    countryBean, languagesBean, aWSIDToken));
        } else {

            if (MainApp.dataProvider.isCognitoAuthEnable()) {
                if (!Util.validateEmail(email) && aWSIDToken == null) {
                    aWSIDToken = email;
                }
            }else{
                aWSIDToken = null;
            }

            accountsService.addAccount(new Account(email, username,
                    countryBean, languagesBean, aWSIDToken));
        }
    }

    /**
     * extractConsentPayload turns both a failure and a null body into null.
     */
    public Observable<ResponseBody> fetchConsentDocumentById(String id) {
        return ApiClient.getService().fetchRawByUrl(id).map(ParticipantDataProvider::extractConsentPayload);
    }

    /**
     * Maps error codes to app-wide reactions. 449 renews the token and sends nothing; 410, 467,
     * 412, 401 and 419 each send one local broadcast; any other code does nothing.
     */
    public void handleErrorResponse(Context context, Response<DataResponse> response) {
        // Returns right after starting the renewal, so 449 never reaches the broadcast below.
        if (449 == response.code()) {
            renewAccessToken(context);
            return;
        }
        String action = null;
        Intent intent = new Intent();
        switch (response.code()) {
            case 410:
                action = "ERROR_APP_UPGRADE_REQUIRED";
                break;
            case 467:
                action = "ERROR_WITHDRAWN_PARTICIPANT";
                break;
            case 419:
            case 401:
                // 401 and 419 share this branch; the message extra is added only if the error body
                // can be read, but the session timeout action is sent either way.
                try {
                    DataResponse errorResponse = new Gson().fromJson(response.errorBody().string(), DataResponse.class);
                    String message = "";

                    // With localisation, message_key is looked up in Applanga with the key itself
                    // as fallback; a 419 with no key gets the session timeout string, and a 401
                    // with no key sends an empty message.
                    if (LanguageConfirmationActivity.isLocalizationEnabled()) {
                        if (errorResponse.getMessage_key() != null) {
                            message = Applanga.getString(errorResponse.getMessage_key(), errorResponse.getMessage_key());
                        } else {
                            if (response.code() == 419) {
                                message = Applanga.getString(context, R.string.rss_network_error_session_timeout);
                            }
                        }
                    } else {
                        message = errorResponse.getMessage();
                    }
                    intent.putExtra("message", message);
                    AppLogger.errorFormat(LogTags.API, "Status code: %s, %s", response.code(), errorResponse.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                action = "ERROR_SESSION_TIMEOUT";
                break;
            case 412:
                action = "ERROR_CONSENT_REQUIRED";
                break;
        }
        // Cases that only log, and codes outside the switch, leave action null, so no broadcast is
        // sent.
        if (action != null) {
            intent.setAction(action);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Sends the email in a VerifyOTPBody whose other two fields are empty strings.
     */
    public Observable<DataResponse> requestOtp(String email) {
        VerifyOTPBody emailBody = new VerifyOTPBody("", email, "");
        return LegacyApiClient.getService().getEmailStatus(getDefaultHeaders(), emailBody);
    }

    private static List passThroughCountries(List passedInList) throws Exception {
        return passedInList;
    }

    /**
     * Status of on-demand activities for the participant and the stored study.
     */
    public Observable<OnDemandStatusResponseModel> getOnDemandStatus() {
        return ApiClient.getService().getOnDemandActivityStatus(getCommonHeaders(), MainApp.dataProvider.getParticipantId(), getStudyId());
    }

    /**
     * The stored participant id fills two argument positions of the upload call.
     */
    public Observable<DataResponse> uploadDocument(ParticipantDocumentUploadModel body) {

        return ApiClient.getService().uploadConfiguredDocument(getCommonHeaders(), getParticipantId(), getStudyId(), getParticipantId(), body);

    }

    /**
     * Language and country come from stored preferences and may be null; context, version and pid
     * are not used in the request.
     */
    @Override
    public Observable<DataResponse> verifyParticipantInvitationCode(final Context context, final String version, final String pid, final String invitationCode) {
        return ApiClient.getService().activateParticipant(getCommonHeaders(), invitationCode, getStudyId(), PreferenceStore.getPreferences(true).getString("languageId", null), PreferenceStore.getPreferences(true).getString("countryId", null)).map(
                response -> handleInvitationCodeResponse(response));
    }

    /**
     * The invitation response and SITE_INFO are stored before isSuccessful() is checked, so a failed
     * verification still overwrites them. A null body() stores null and an empty SiteInfo. siteId is
     * only ever filled from the error body.
     */
    private DataResponse handleInvitationCodeResponse(Response<InvitationResponse> response) throws Exception {
        store.setInvitationResponse(response.body());

        SiteInfo siteInfo = new SiteInfo();
        if (response.body() != null) {
            siteInfo.add(response.body().siteMeta);
        }
        PreferenceStore.put(PreferenceKeys.SITE_INFO, siteInfo);

        String siteId = null;
        String message = null;

        if (!response.isSuccessful()) {

            try {
                DataResponse errorResponse = gson.fromJson(response.errorBody().string(), DataResponse.class);

                message = errorResponse.getMessage();
                siteId = errorResponse.getSiteId();

                AppLogger.errorFormat(LogTags.API, "Status code : %s, %s", errorResponse.getStatusCode(), errorResponse.getMessage());
            } catch (IOException e) {
                AppLogger.error(LogTags.API, e, "Verify Participant Invitation Code exception");
            }
        } else {
            AppLogger.info(LogTags.API, "Verified the invitation code successfully.");
        }

        return new DataResponse(response.isSuccessful(), message, siteId);
    }

    /**
     * A null participant id is sent as an empty string, so a device can register before sign-in;
     * the three unnamed fields are sent empty and the flag as "true".
     */
    public Observable<DataResponse> postDeviceModel(String deviceToken) {

        String participantId = "";
        if (getParticipantId() != null) {
            participantId = getParticipantId();
        }
        DeviceDataModel data = new DeviceDataModel(participantId, getStudyId(), deviceToken,
                "Android", "", "", "", "true", "");

        return ApiClient.getService().registerDevice(getCommonHeaders(), data).map(ParticipantDataProvider::toDataResponse);
    }

    /**
     * Same payload as postDeviceModel, sent to the deregister endpoint.
     */
    public Observable<DataResponse> postDeviceData(String deviceToken) {
        String participantId = "";
        if (getParticipantId() != null) {
            participantId = getParticipantId();
        }
        DeviceDataModel data = new DeviceDataModel(participantId, getStudyId(), deviceToken,
                "Android", "", "", "", "true", "");
        return ApiClient.getService().deregisterDevice(getCommonHeaders(), data).map(ParticipantDataProvider::unwrapDataResponse);
    }

    /**
     * extractResponseBody returns body() unchanged, so a failed call yields null.
     */
    public Observable<ResponseBody> fetchSurveys(String filter, String sort) {
        return ApiClient.getService().fetchSurveys(getCommonHeaders(), filter, sort).map(ParticipantDataProvider::extractResponseBody);
    }

    /**
     * Sends the participant, reason, locale ids, site, study, a timestamp and a separate zone
     * offset.
     */
    public Observable<DataResponse> deleteAccount(String reason) {
        String pid = null;
        // Both values come from Util.getCurrentDate with different patterns: a full timestamp,
        // then only the offset.
        String utcDate = Util.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String utcOffset = Util.getCurrentDate("XXX");
        String languageId = PreferenceStore.getPreferences(true).getString("languageId", null);
        String countryId = PreferenceStore.getPreferences(true).getString("countryId", null);

        pid = getParticipantId();

        final AccountDeletion accountDeletion = new AccountDeletion(pid, reason, languageId, countryId,
                getSiteId(), getStudyId(), utcDate, utcOffset);
        return ApiClient.getService().requestAccountDeletion(getCommonHeaders(),
                getParticipantId(), accountDeletion)
                .map(ParticipantDataProvider::handleAccountDeletionResponse);
    }

    /**
     * body() is read on both branches, so a null body() throws instead of returning.
     */
    private static DataResponse handleAccountDeletionResponse(Response<DataResponse> response) throws Exception {
        if (response.isSuccessful()) {
            AppLogger.info(LogTags.API, response.body().getMessage());
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s , %s", response.code(), response.message());
        }
        return new DataResponse(response.body().isSuccess(), response.body().getMessage());
    }

    /**
     * accessToken is not used; headers come from the stored session.
     */
    public Single<DataResponse> fetchParticipantDetails(String accessToken) {
        return ApiClient.getService().getParticipantRecord(getCommonHeaders(), getParticipantId()).map(this::parseResponse);
    }


    /**
     * Response::body yields null for a failed call, since the error body is not read.
     */
    public Observable<StudyListBody> fetchStudyList(String country, String environment, String deviceType) {

        return ApiClient.getService().getStudiesForInstance(getCommonHeaders(), country, environment, "Android", deviceType).map(Response::body);
    }

    /**
     * The base64 signature and the participant's name are sent for the document id under the
     * current participant and study.
     */
    public Observable<Response<ResponseBody>> uploadSignature(final String documentID, final String name, final String base64String) {
        DocumentUploadModel documentUploadModel = new DocumentUploadModel();
        documentUploadModel.signature = base64String;
        documentUploadModel.participantName = name;
        return ApiClient.getService().uploadESignature(getCommonHeaders(), getParticipantId(), documentID, getStudyId(), documentUploadModel);
    }

    /**
     * Asks for the latest survey response with study, participant and site as query parameters;
     * fetchSurveyResponse adds a responseId and uses V2.
     */
    public Single<Response<SurveyBody>> fetchSurveyBody(String surveyId) {
        Map<String, String> surveyParams = new WeakHashMap<>();
        surveyParams.put("studyId", getStudyId());
        surveyParams.put("participantId", getParticipantId());
        surveyParams.put("siteId", getSiteId());
        return ApiClient.getService().getLatestSurveyResponseV1(getCommonHeaders(), surveyId, surveyParams);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Fetches the profile in the background and lets handleProfileResponse update the store and
     * account; errors are only printed.
     */
    public void fetchParticipantProfile() {
        SubscriptionHelper.add(
                ApiClient.getService().getProfile(getCommonHeaders(), getParticipantId()).compose(SingleUtils.applyDefault()).subscribe(this::handleProfileResponse, Throwable::printStackTrace)
        );
    }


    private void handleProfileResponse(Response<Profile> profileResponse) throws Exception {
        // A reply for a participant who is no longer the session's (signed out, the data wiped before it came) reaches nothing.
        if (profileResponse.body() != null && !(isSignedIn(null) && Objects.equals(profileResponse.body().getPid(), getParticipantId()))) {
            return;
        }
        // A failed response changes nothing locally and is only logged.
        if (profileResponse.isSuccessful()) {
            AppLogger.info(LogTags.API, "Participant requested profile information.");
            Profile profile = profileResponse.body();
            // A non-zero start date marks day 0 as triggered both in preferences and in MainApp; a
            // zero date or a null profile clears both.
            if (profile != null && profile.getStartDate() != 0) {
                PreferenceStore.getPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", true).apply();
                MainApp.isTriggerDay0Activated = true;
            } else {
                PreferenceStore.getPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", false).apply();
                MainApp.isTriggerDay0Activated = false;
            }
            store.updateProfile(profile);
            if (profile != null) {
                updateAccountFromProfile(profile);
            }
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s, %s", profileResponse.code(), profileResponse.message());
        }
    }

    public void setCohortSection(CohortSectionModel cohortSection) {
        this.cohortSection = cohortSection;
    }

    /**
     * Like fetchSurveyBody but for a specific responseId, through the V2 endpoint.
     */
    public Single<Response<SurveyBody>> fetchSurveyResponse(String surveyId, String responseId) {
        Map<String, String> surveyParams = new WeakHashMap<>();
        surveyParams.put("studyId", getStudyId());
        surveyParams.put("participantId", getParticipantId());
        surveyParams.put("siteId", getSiteId());
        surveyParams.put("responseId", responseId);
        return ApiClient.getService().getLatestSurveyResponseV2(getCommonHeaders(), surveyId, surveyParams);
    }

    /**
     * Clears every kind of local participant data: in-memory alarms, scheduled alerts, all
     * database tables, the PIN code and the study cache, then rebuilds the data provider.
     */
    private static Boolean clearAllUserData(Context context) throws Exception {
        if (MainApp.studyManager != null && MainApp.studyManager.getScheduledAlarms() != null && MainApp.studyManager.getScheduledAlarms().size() >= 1) {
            MainApp.studyManager.getScheduledAlarms().clear();
        }
        // Alerts are cancelled before the tables are cleared.
        com.thread.TURBO.receiver.AlertReceiver.cancelAll(context);

        MainApp.getDatabase(context).clearAllTables();

        StorageAccess.getInstance().removePinCode(context);

        // initDataProvider runs after the wipe, so later calls go to a new provider built on the
        // emptied state.
        MainApp.dataProvider.clearStudyCache();
        MainApp.instance.initDataProvider();
        return Boolean.TRUE;
    }

    /**
     * Sends the requested flag, but handleVerificationOptInUpdate stores the value the server
     * returns.
     */
    public Observable<VerificationOptInSMSModel> updateVerificationOptIn(boolean optVerificationInSMS, Profile profile) {
        return ApiClient.getService().updateVerificationSmsOptIn(getCommonHeaders(), getParticipantId(), optVerificationInSMS).map(
                response -> handleVerificationOptInUpdate(profile, response));
    }

    /**
     * The server's value, not the requested one, is copied into the profile. A null body() throws in
     * both branches.
     */
    private VerificationOptInSMSModel handleVerificationOptInUpdate(Profile profile, Response<VerificationOptInSMSModel> response) throws Exception {
        if (response.isSuccessful()) {
            profile.setVerificationPhoneOptInSms(response.body().verificationOptInSMS);
            store.updateProfile(profile);
            AppLogger.info(LogTags.API, "Messaging service updated for verification phone.");
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s , %s", response.code(), response.message());
        }

        return new VerificationOptInSMSModel(response.body().verificationOptInSMS, response.body().getMessage());
    }

    /**
     * Writes the chosen language into the same preference keys that saveAccount reads back, and
     * sets PinCodeActivity.module_language.
     */
    private void saveLanguagePreferences(final LanguageCountryModel.LanguagesBean selectedLanguage) {
        PinCodeActivity.module_language = selectedLanguage.languageCulture;
        PreferenceStore.getPreferences(true).edit().putString("languageId", selectedLanguage.languageId).apply();
        PreferenceStore.getPreferences(true).edit().putString("languageName", selectedLanguage.name).apply();
        PreferenceStore.getPreferences(true).edit().putString("languageDisplayName", selectedLanguage.languageName).apply();
        PreferenceStore.getPreferences(true).edit().putString("languageCulture", selectedLanguage.languageCulture).apply();
        // languageCultureFull receives the same culture value as languageCulture.
        PreferenceStore.getPreferences(true).edit().putString("languageCultureFull", selectedLanguage.languageCulture).apply();
    }

    /**
     * A false confirmation leaves the callback uncalled, so the caller gets no result in that
     * case.
     */
    private static void loadStudyWhenConfirmed(Context context, final ResultCallback<Boolean> callback, Boolean confirmed) {
        if (confirmed) {
            MainApp.dataProvider.loadStudy(context, callback);
        }
    }

    /**
     * Rebuilds the stored account from the profile, keyed by phone when isProfilePhoneVerified
     * says so, otherwise by email; a profile without participant meta changes nothing.
     */
    private void updateAccountFromProfile(Profile profile) {
        if (profile.getParticipantMeta() != null) {
            Account account = null;
            if (MainApp.studyManager.isProfilePhoneVerified(profile)) {
                account = new Account(profile.mobileCountryCode, profile.mobile,
                        store.getParticipantFirstName(), profile.getCognitoUsername());

            } else {
                account = new Account(profile.getEmail(),
                        store.getParticipantFirstName(), profile.getCognitoUsername());
            }
            // With the country flag set, the account is rewritten through the save helpers so
            // country and language data are kept; otherwise the plain Account built above replaces
            // it.
            if (PreferenceStore.getPreferences(true).getBoolean("country", false)) {
                if (MainApp.studyManager.isProfilePhoneVerified(profile)) {
                    saveAccountWithCountry(AccountRepository.getInstance(MainApp.appContext), profile.mobileCountryCode,
                            profile.mobile, store.getParticipantFirstName(), true, profile.getCognitoUsername());
                } else {
                    saveAccount(AccountRepository.getInstance(MainApp.appContext), profile.getEmail(),
                            store.getParticipantFirstName(), true, profile.getCognitoUsername());
                }
            } else {
                AccountRepository.getInstance(MainApp.appContext).updateAccount
                        (account
                        );
            }
        }
    }


    /**
     * Reuses the legacy sendOtp endpoint that sendEmailOtp calls, with a different EmailBody
     * shape.
     */
    public Observable<DataResponse> sendEmailReminder(String email, String studyId) {
        EmailBody emailBody = new EmailBody(getStudyId(), email, studyId);
        return LegacyApiClient.getService().sendOtp(getDefaultHeaders(), emailBody);
    }

    /**
     * dailySummaryApi is created in initializeServices, so this needs configuration to be
     * downloaded first.
     */
    public Single<Response<DailySummaryResponse>> getDailySummary(DailySummaryRequest request) {
        return dailySummaryApi.fetchDailySummary(request);
    }

    private static void logSignedConsentError(Throwable throwable) throws Exception {
        AppLogger.error(LogTags.API, throwable, "Get signed consent exception");
    }

    private static void logConsentUploadError(Throwable throwable) throws Exception {
        AppLogger.error(LogTags.API, throwable, "Upload consent exception");
    }


    /**
     * pickResponseBody returns the error body on failure, so callers get content even for non-2xx
     * replies.
     */
    public Observable<ResponseBody> fetchDocument(String id, String version) {
        return ApiClient.getService().getDocument(getCommonHeaders(), id, version).map(ParticipantDataProvider::pickResponseBody);
    }

    public Observable<DataResponse> sendEmailOtp(String name, String email, String tag) {
        EmailBody body = new EmailBody(getStudyId(), name, email, tag);
        return LegacyApiClient.getService().sendOtp(getDefaultHeaders(), body);
    }

    /**
     * The day number sent is the distance from the start date to REFERENCE_DATE when that mode is
     * on and a date is stored, otherwise dayCounter's current day. The study version goes in the
     * position named defaultSiteId.
     */
    public Observable<NotificationResponseList> postNotifications(NotificationPostDataModel notifications) {
        final String defaultSiteId = MainApp.dataProvider.getStudyVersion();
        int days;
        // Both conditions must hold; with USE_REFERENCE_DATE on but no stored date, the counter's
        // day is used.
        if (PreferenceStore.get(PreferenceKeys.USE_REFERENCE_DATE) && PreferenceStore.get(PreferenceKeys.REFERENCE_DATE) != null) {
            days = DateUtils.getDays(MainApp.dataProvider.getStartDate2(), PreferenceStore.get(PreferenceKeys.REFERENCE_DATE).getTime());
            return ApiClient.getService().postNotifications(getCommonHeaders(), getParticipantId(), defaultSiteId, String.valueOf(days), notifications);

        }
        return ApiClient.getService().postNotifications(getCommonHeaders(), getParticipantId(), defaultSiteId, String.valueOf(dayCounter.getCurrentDay()), notifications);
    }

    public void ignoreQuizAnalytics(QuizAnalyticsModel quizAnalyticsModel) {

    }

    /**
     * Reports HTTP success and message; the body is not read.
     */
    private static DataResponse unwrapDataResponse(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            response.body();
        }
        return new DataResponse(response.isSuccessful(), response.message());
    }

    /**
     * Same mapping as unwrapDataResponse, used for device registration.
     */
    private static DataResponse toDataResponse(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            response.body();
        }
        return new DataResponse(response.isSuccessful(), response.message());
    }

    public SiteApi getSyncManager() {
        return syncManager;
    }

    /**
     * Reads whether day one was triggered; the mapper returns body(), which is null on failure.
     */
    public Observable<ResponseBody> getTriggeredDayOne() {
        return ApiClient.getService().getStartStatus(getCommonHeaders(), getParticipantId(), getStudyId()).map(ParticipantDataProvider::logTriggeredDayOne);

    }
    /**
     * Logs the same text as the posting path and returns body() unchanged.
     */
    private static ResponseBody logTriggeredDayOne(Response<ResponseBody> response) throws Exception {
        AppLogger.info(LogTags.API, "post ParticipantTriggeredDayOne details successfully");
        return response.body();
    }

    /**
     * Rebuilds the multi-consent body from the server's signed consents, keeping those that match
     * an AssociatedConsent in the cohort sections.
     */
    private void storeSignedConsents(Context context, Response<List<ConsentDocResponseModel>> response) throws Exception {
        if (response.isSuccessful()) {
            List<ConsentDocResponseModel> signedConsentList = response.body();
            List<MultiConsentBody.Consents> consentList = new ArrayList<>();
            if (signedConsentList != null) {

                for (ConsentDocResponseModel consentDocResponseModel : signedConsentList) {
                    // The cohort sections are created again for every signed consent rather than
                    // once for the whole list.
                    CohortSectionModel cohortSection = (CohortSectionModel) MainApp.resourceManager.getCohortSections().create(context);

                    if (cohortSection.getCohortList() != null) {
                        for (Cohort cohort : cohortSection.getCohortList()) {
                            for (AssociatedConsent associatedConsent : cohort.getAssociatedConsentList()) {
                                // Ids are compared without regard to case, so "ABC" on the server
                                // matches "abc" in the cohort configuration.
                                if (associatedConsent.consentId.equalsIgnoreCase(consentDocResponseModel.consentId)) {
                                    boolean isExist = false;

                                    // Skips a consent already added, so one shared by two cohorts
                                    // yields a single entry.
                                    for (MultiConsentBody.Consents consent : consentList) {
                                        if (consent.consentId.contentEquals(associatedConsent.consentId)) {
                                            isExist = true;
                                            break;
                                        }
                                    }
                                    if (!isExist) {
                                        consentList.add(new MultiConsentBody.Consents(consentDocResponseModel.firstName,
                                                consentDocResponseModel.lastName, "", associatedConsent.consentName, consentDocResponseModel.consentId));
                                    }
                                    // Stops at the first matching consent within this cohort; the
                                    // loop over cohorts continues.
                                    break;
                                }
                            }
                        }
                    }

                }
                // Stored even when nothing matched, as an empty consents list. Skipped entirely
                // when body() is null.
                MultiConsentBody multiConsentBody = new MultiConsentBody(getStudyId(), getStudyName(), consentList);
                MainApp.dataProvider.storeMultiConsentBody(multiConsentBody);
            }
            AppLogger.info(LogTags.API, "Received Participants signed consents");
        }
    }

    /**
     * Resend variant of sendEmail, through resendGeneralOtp with default headers.
     */
    public Observable<DataResponse> sendEmailNotification(String name, String email, String tag, String studyId) {
        EmailBody body = new EmailBody(getStudyId(), name, email, tag, studyId);
        return LegacyApiClient.getService().resendGeneralOtp(getDefaultHeaders(), body);
    }

    /**
     * Headers and participant id come from the given session; studyId goes as a separate argument
     * and the body carries only the name.
     */
    public Observable<DataResponse> sendEmailWithoutStudy(String name, SessionInfo tag, String studyId) {
        EmailBody body = new EmailBody(getStudyId(), name, null);
        return ApiClient.getService().updateEmailV3(getSessionHeaders(tag), getPId2(tag), body, studyId)
                .map(this::parseResponse);
    }

    /**
     * Sends the stored languageId, or an empty string, so the email can be sent in the
     * participant's language.
     */
    public Observable<DataResponse> sendLanguageEmail(String email) {
        EmailBody emailBody = new EmailBody(getStudyId(), email, PreferenceStore.getPreferences(true).getString("languageId", ""), "", "", "mobile");
        return LegacyApiClient.getService().sendForgotUsername(getDefaultHeaders(), emailBody);
    }

    /**
     * The participant id inside the body is taken from the session's token through getPId2.
     */
    public Observable<DataResponse> postEmailVerify(String name, SessionInfo tag, String studyId) {
        EmailBody body = new EmailBody(getStudyId(), name, null, "", getPId2(tag), "mobile");
        return ApiClient.getService().verifyEmail(getSessionHeaders(tag), body, studyId)
                .map(this::parseResponse);
    }

    /**
     * taskApi is created in initializeServices; the raw Response is returned to the caller.
     */
    public Single<Response<ResponseBody>> postTaskSchedules(TaskScheduleBody body) {
        return taskApi.submitTaskSchedule(body);

    }

    @Override
    public void uploadTaskAdherence(Context context, TaskResult taskResult) {
        adherenceManager.uploadTaskAdherence(context, taskResult);
    }

    /**
     * Sends the clear request for the stored participant and returns the raw Response.
     */
    public Observable<Response<ResponseBody>> clearNotifications(ClearNotificationDataModel notificationDataModel) {
        return ApiClient.getService().clearNotifications(getCommonHeaders(), getParticipantId(), notificationDataModel);
    }

    /**
     * Resends the phone OTP with headers and participant id taken from the given session.
     */
    public Observable<DataResponse> fetchSessionUpdate(SessionInfo tag) {

        return ApiClient.getService().resendPhoneOtp(getSessionHeaders(tag), getPId2(tag))
                .map(this::parseGenericResponse);
    }

    /**
     * Null-safe before initializeServices: returns null instead of throwing when store is unset.
     */
    public String getParticipantId() {
        if (store != null) {
            return store.getParticipantPid();
        }
        return null;
    }

    /**
     * Replaces stored notifications off the main thread; errors are printed and success calls the
     * empty callback.
     */
    public void storeNotificationData(Context context,
                                      ArrayList<TaskScheduleAndNotifications.ParticipantCustomNotifications> customNotifications,
                                      ArrayList<TaskScheduleAndNotifications.ParticipantTaskNotifications> taskNotifications) {
        SubscriptionHelper.add(io.reactivex.Completable.fromCallable(() -> saveNotifications(context, taskNotifications, customNotifications))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(ParticipantDataProvider::emptyCallback, Throwable::printStackTrace));
    }

    private static Object saveNotifications(Context context,
                                            ArrayList<TaskScheduleAndNotifications.ParticipantTaskNotifications> taskNotifications,
                                            ArrayList<TaskScheduleAndNotifications.ParticipantCustomNotifications> customNotifications) throws Exception {
        // The alarms of the rows being replaced go with them.
        com.thread.TURBO.receiver.AlertReceiver.cancelAll(context);
        // Task notifications are replaced before custom ones; both schedulers get the same
        // context.
        new TaskNotificationScheduler(context).replaceNotifications(taskNotifications);
        new CustomNotificationScheduler(context).replaceNotifications(customNotifications);
        return Boolean.TRUE;
    }

    /**
     * Delegates storage of the schedules to a new TaskScheduleManager on each call.
     */
    public void storeTaskScheduleData(Context context, ArrayList<TaskScheduleAndNotifications.ParticipantTaskSchedules> participantTaskSchedules) {
        new TaskScheduleManager().storeTaskAndScheduleData(context, participantTaskSchedules);
    }

    /**
     * Only the stored participant, study version and study id are sent; the three arguments are
     * not used.
     */
    public Observable<Response<ScheduleStatus>> fetchScheduleStatus(String taskId, String participantId, String taskType) {
        return ApiClient.getService().checkSchedules(getCommonHeaders(), getParticipantId(), getStudyVersion(), getStudyId());
    }

    /**
     * Reads the participant id out of the session's access token, falling back to the stored
     * invitation response when the token is empty or carries no pid.
     */
    public String getPId2(SessionInfo info) {
        String pid = null;
        String access_token = info.getAccessToken();
        if (!TextUtils.isEmpty(access_token)) {
            // Util.decoded turns the token into JSON that Gson maps onto AccessToken.
            AccessToken token = gson.fromJson(Util.decoded(access_token), AccessToken.class);
            pid = token.getPId();
        }

        if (TextUtils.isEmpty(pid)) { // fall back to the pid of the invitation response
            InvitationResponse invitationResponse = store.getInvitationResponse();
            if (invitationResponse != null) {
                pid = invitationResponse.pid;
            }
        }

        return pid;
    }

    /**
     * studyId comes from the caller, while participant and version come from the store; the date
     * and local time zone let the server create schedules for this day.
     */
    public Observable<Response<ResponseBody>> fetchTriggeredData(String studyId, String participantId, String siteId) {
        String formattedDate = MainApp.studyManager.getFormattedDate();
        String timeZone = FormatHelper.getLocalTimeZone();
        return ApiClient.getService().createSchedules(getCommonHeaders(), getParticipantId(), getStudyVersion(), studyId, formattedDate, timeZone);
    }


    /**
     * An empty list skips the upload; the refresh then runs only when wasUpdated is set, and the
     * flag is not cleared here.
     */
    private void scheduleTaskRequest(Context context, List<String> subList) throws Exception {
        if (!subList.isEmpty()) {
            TaskScheduleRequest taskScheduleRequest = new TaskScheduleRequest(subList);
            uploadTaskSchedules(context, taskScheduleRequest);
        } else if (MainApp.studyManager.wasUpdated()) {
            TaskListRefresher presenter = MainApp.taskList;
            if (presenter != null) {
                presenter.refreshTasks();
            }
        }
    }

    /**
     * Second step of loadTaskInstanceUUIDs: sends the ids, then handleTaskSchedulesResponse
     * updates completed records and clears wasUpdated.
     */
    public void uploadTaskSchedules(final Context context, TaskScheduleRequest taskSchedule) {
        SubscriptionHelper.add(taskApi.fetchTaskSchedule(taskSchedule).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(taskResponse -> handleTaskSchedulesResponse(context,
                taskResponse), ParticipantDataProvider::handleTaskSyncError
        ));
    }

    /**
     * Completed records are updated only when isSuccessful() is true and body() is non-null. The refresh check
     * runs either way, and wasUpdated is always cleared, so one update refreshes the task view at
     * most once.
     */
    private static void handleTaskSchedulesResponse(Context context, Response<TaskScheduleBody> taskResponse) throws Exception {
        if (taskResponse.isSuccessful() && taskResponse.body() != null) {
            MainApp.getTaskScheduleHelper(context).updateCompletedRecords(taskResponse.body().
                    taskSchedules);
            EventBus.getDefault().post(new MessageEvent("TaskSchedules updated."));
            AppLogger.info(LogTags.API, "Received TaskSchedules from server successfully.");
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s, %s", taskResponse.code(), taskResponse.message());
        }
        if (MainApp.studyManager.wasUpdated()) {
            TaskListRefresher presenter = MainApp.taskList;
            if (presenter != null) {
                presenter.refreshTasks();
            }
        }
        MainApp.studyManager.setWasUpdated(false);
    }

    /**
     * On a failed sync the task view is still refreshed if needed, but wasUpdated stays set, so a
     * later success can refresh again.
     */
    private static void handleTaskSyncError(Throwable throwable) throws Exception {
        if (MainApp.studyManager.wasUpdated()) {
            TaskListRefresher presenter = MainApp.taskList;
            if (presenter != null) {
                presenter.refreshTasks();
            }
        }
        AppLogger.errorFormat(LogTags.TASKS, "Exception: %s", throwable);
    }

    /**
     * Collects the task instance ids for the current study day and passes them to
     * scheduleTaskRequest, which uploads them or only refreshes.
     */
    public void loadTaskInstanceUUIDs(final Context context) {
        SubscriptionHelper.add(new TaskScheduleManager().getTaskInstanceUUIDsForStudyDay(context).compose(SingleUtils.applyDefault()).subscribe(strings -> scheduleTaskRequest(context, strings), ParticipantDataProvider::handleTaskInstanceError));
    }

    /**
     * Same handling as handleTaskSyncError, for a failure while reading local ids.
     */
    private static void handleTaskInstanceError(Throwable throwable) throws Exception {
        if (MainApp.studyManager.wasUpdated()) {
            TaskListRefresher presenter = MainApp.taskList;
            if (presenter != null) {
                presenter.refreshTasks();
            }
        }
        AppLogger.errorFormat(LogTags.TASKS, "Exception: %s", throwable);
    }

    /**
     * Kept in store; fetchSignedConsents uploads it for studies without multi-consent.
     */
    public void storeConsentBody(ConsentBody consentBody) {
        store.setConsentBody(consentBody);
    }

    /**
     * Checks the username through the legacy service before sign-up, with the stored study id.
     */
    public Observable<DataResponse> createUserName(String name, String email, String password) {
        CreateUserNameBody body = new CreateUserNameBody(getStudyId(), name, email, password);
        return LegacyApiClient.getService().checkUsername(getDefaultHeaders(), body);
    }

    /**
     * Shows the enable-push dialog at most twice over the app's life while notifications are off.
     * A count of 0 shows it and stores 1, 1 shows it and stores 2, and 2 shows nothing.
     */
    public void promptPushPermission(final Context context) {
        int promptCount = getRePromptPushPopupCount(context);
        // The count is raised before the dialog appears, so a dismissed dialog still counts as
        // shown.
        if ((!isNotificationEnabled(context)) && (promptCount < 2)) {
            PreferenceStore.put(PreferenceKeys.PUSH_PROMPT_COUNT, promptCount + 1
            );
            Util.showAlertDialog(context,
                    Applanga.getString(context, R.string.push_enable_title), Applanga.getString(context,
                            R.string.push_enable_text), Applanga.getString(context, R.string.label_allow),
                    Applanga.getString(context, R.string.label_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only Allow triggers token registration; the cancel label gets no
                            // listener here.
                            PushTokenManager.INSTANCE.registerToken(isGranted -> {
                                registerToken(context, isGranted);
                            });
                        }
                    });
        }
    }

    /**
     * Whatever the grant result, the notification permission state is re-checked through Util.
     */
    private static void registerToken(Context context, Boolean isGranted) {
        AppLogger.errorFormat(LogTags.PUSH, "registerToken %s", isGranted);
        Util.checkNotificationPermission(context);
    }

    /**
     * Delegates to syncManager.fetchTeleHealthSiteInfo.
     */
    public void stopDeviceSync(Context applicationContext) {
        syncManager.fetchTeleHealthSiteInfo(applicationContext);
    }

    /**
     * Start date in the unit store keeps; DateUtils.getDays and postNotifications take it as the
     * start point.
     */
    public long getStartDate2() {
        return store.getStartDate();
    }

    /**
     * Distance from the start date to the current time, as counted by DateUtils.getDays.
     */
    public int getStudyDayNumber() {
        long timeMs = System.currentTimeMillis();
        return DateUtils.getDays(getStartDate2(), timeMs);
    }

    /**
     * Saved in store; uploadMultiConsent sends it later.
     */
    public void storeMultiConsentBody(MultiConsentBody body) {
        store.setMultiConsentBody(body);
    }

    @Override
    public boolean isNotificationEnabled(Context context) {
        return PreferenceStore.get(PreferenceKeys.NOTIFICATIONS_ENABLED,
                Boolean.FALSE);

    }

    /**
     * context is not used; the Cognito sign-out is chosen only when Cognito is on and an AWS id
     * token exists.
     */
    @Override
    public Single<DataResponse> signOut(Context context) {
        if (MainApp.dataProvider.isCognitoAuthEnable() && MainApp.dataProvider.getAWSIDToken() != null) {
            return ApiClient.getService().signOutV3(getCommonHeaders(), getParticipantId()).map(ParticipantDataProvider::handleCognitoSignOutResponse);
        }
        return ApiClient.getService().signOutV2(getCommonHeaders(), getParticipantId()).map(ParticipantDataProvider::handleSignOutResponse);

    }

    /**
     * Does nothing unless signed in; multi-consent studies re-read signed consents from the
     * server, others upload any pending single consent body.
     */
    public void fetchSignedConsents(final Context context) {
        if (isSignedIn(context)) {
            if (MainApp.resourceManager.isMultiConsentEnabled(context)) {
                SubscriptionHelper.add(ApiClient.getService().getSignedConsents(getCommonHeaders(), getParticipantId()).compose(ObservableUtils.applyDefault()).subscribe(response -> storeSignedConsents(context, response), ParticipantDataProvider::logSignedConsentError)
                );
            } else {
                // With no consent body stored there is nothing to upload and no call is made.
                if (store.getConsentBody() != null) {
                    uploadConsentSignature(store.getConsentBody());
                }
            }
        }
    }

    /**
     * Uploads in the background; handleConsentUploaded removes PENDING_CONSENT only on success.
     */
    private void uploadConsentSignature(ConsentBody body) {
        SubscriptionHelper.add(
                ApiClient.getService().postConsent(getCommonHeaders(), getParticipantId(), body)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(ParticipantDataProvider::handleConsentUploaded, ParticipantDataProvider::logConsentUploadError)
        );
    }

    /**
     * PENDING_CONSENT is removed only when isSuccessful() is true. A failed upload leaves the entry in place.
     */
    private static void handleConsentUploaded(Response<ResponseBody> uploadConsentResponse) throws Exception {
        if (uploadConsentResponse.isSuccessful()) {
            PreferenceStore.remove(PreferenceKeys.PENDING_CONSENT);
            AppLogger.info(LogTags.API, "Uploaded participant consent signature successfully.");
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s, %s", uploadConsentResponse.code(), uploadConsentResponse.message());
        }
    }

    /**
     * Delegates to syncManager.fetchSiteInfo.
     */
    public void resetSyncManager() {
        syncManager.fetchSiteInfo();
    }

    @Override
    public boolean isSignedIn(Context context) {
        return PreferenceStore.get(PreferenceKeys.SIGNED_IN,
                Boolean.FALSE);
    }

    /**
     * Always false; sign-up state is not tracked here.
     */
    @Override
    public boolean isSignedUp(Context context) {
        return false;
    }

    /**
     * Static so it can be deferred; initialises Retrofit and emits a single success response.
     */
    private static ObservableSource<DataResponse> createInitialSessionResponse() throws Exception {
        ApiClient.initRetrofit();
        return Observable.just(new DataResponse(true, null));
    }

    /**
     * Reloads the stored session when configured, queues a full sync for signed-in users, renews
     * an expired token and re-fetches consents, in that order.
     */
    private void onInitialized(Context context, DataResponse status) throws Exception {
        boolean initialized = PreferenceStore.getPreferences(true).getBoolean("configurationDownloaded", false);
        if (initialized) {
            store.reloadSession();
        }
        if (isSignedIn(context)) {
            DataSyncWorkManager.Companion.getInstance(context).enqueueSyncAll();
            AppLogger.debugFormat(LogTags.STUDY, "Participant Study day : %s ", store.getDaysSinceStart());
        }
        // Comes after the session reload so the renewal schedule and refresh token are read from
        // the current session.
        renewTokenIfExpired(context);
        fetchSignedConsents(context);
    }

    /**
     * Renews only for a signed-in user whose scheduled renewal time has passed.
     */
    private void renewTokenIfExpired(Context context) {
        if (isSignedIn(context)) {
            DateTime schedule = store.getTokenRenewSchedule();
            if (DateTime.now().isAfter(schedule)) {
                renewAccessToken(context);
            }
        }
    }

    /**
     * Finishes a sign-in: saves the trigger state, start date and session, marks the user signed
     * in, fetches consents and profile, records the account, then loads the study or calls back.
     */
    public void completeSignIn(final Context context, SessionInfo info, String password,
                               final String phoneNumber,
                               final ResultCallback<Boolean> callback) {

        AccountSession accountSession = new AccountSession(password, phoneNumber, info);
        if (accountSession.getSessionInfo().getStartDate() != 0) {
            PreferenceStore.getPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", true).apply();
            MainApp.isTriggerDay0Activated = true;
        } else {
            PreferenceStore.getPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", false).apply();
            MainApp.isTriggerDay0Activated = false;
        }
        PreferenceStore.getPreferences(true).edit().putLong("start_date", info.getStartDate()).apply();
        // SIGNED_IN must be true before fetchSignedConsents and fetchParticipantProfile, since
        // both check it and otherwise do nothing or drop the reply.
        PreferenceStore.put(PreferenceKeys.SIGNED_IN,
                Boolean.TRUE);
        // The session is stored before the fetches below, since getParticipantId and
        // getCommonHeaders read it from store.
        store.saveSession(info);
        fetchSignedConsents(context);
        fetchParticipantProfile();
        // SESSION_INFO held the sign-up session saved by saveSessionInfo and is no longer needed
        // once the session is in store.
        PreferenceStore.remove(PreferenceKeys.SESSION_INFO);
        saveSessionAccountWithCountry(password, phoneNumber, info);

        // The callback path needs a zero start date together with isTriggerDay0Activated; any
        // other combination goes to loadStudy.
        if (info.getStartDate() == 0 && (info.getStartDate() != 0 || MainApp.isTriggerDay0Activated)) {
            callback.onResult(true);
        } else {
            MainApp.dataProvider.loadStudy(context, callback);
        }
    }

    /**
     * Sets the account session, then saves the account through the country-aware helper when the
     * country flag is set, or adds a plain Account otherwise.
     */
    private void saveSessionAccountWithCountry(String cognitoUsername, String password, SessionInfo sessionInfo) {
        AccountSession accountSession = new AccountSession(cognitoUsername, password, sessionInfo);
        AccountRepository.getInstance(MainApp.appContext).setSession(accountSession);
        if (PreferenceStore.getPreferences(true).getBoolean("country", false)) {
            saveAccountWithCountry(AccountRepository.getInstance(MainApp.appContext), cognitoUsername, password, null, false, sessionInfo.getUserName());
        } else {
            AccountRepository.getInstance(MainApp.appContext).addAccount(
                    new Account(cognitoUsername, password, null, sessionInfo.getUserName())
            );
        }
    }

    /**
     * Like completeSignIn but identified by username; it then confirms the study version before
     * loading the study.
     */
    public void completeSignInLegacy(final Context context, SessionInfo info, String username,
                                     final ResultCallback<Boolean> callback) {

        AccountSession accountSession = new AccountSession(username, info);
        if (accountSession.getSessionInfo().getStartDate() != 0) {
            PreferenceStore.getPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", true).apply();
            MainApp.isTriggerDay0Activated = true;
        } else {
            PreferenceStore.getPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", false).apply();
            MainApp.isTriggerDay0Activated = false;
        }
        PreferenceStore.getPreferences(true).edit().putLong("start_date", info.getStartDate()).apply();
        PreferenceStore.put(PreferenceKeys.SIGNED_IN,
                Boolean.TRUE);
        store.saveSession(info);
        fetchSignedConsents(context);
        fetchParticipantProfile();
        PreferenceStore.remove(PreferenceKeys.SESSION_INFO);

        saveSessionAccount(username, info);

        // Both version-check branches load the study only when the check reports true.
        if (info.getStartDate() != 0) {
            // The literal id is used unless Util.isNullOrBlank rejects it, in which case the
            // stored study version is used.
            String studyVersion = (Util.isNullOrBlank("b148484c-d11b-40cd-a76c-b0ea989c5f36")) ? MainApp.dataProvider.getStudyVersion() : "b148484c-d11b-40cd-a76c-b0ea989c5f36";

            MainApp.dataProvider.checkStudyVersion(studyVersion, MainApp.studyManager.getParticipantPid(), confirmed -> loadStudyWhenConfirmed(context, callback, confirmed));

        } else if (info.getStartDate() == 0 && !MainApp.isTriggerDay0Activated) {
            String studyVersion = (Util.isNullOrBlank("b148484c-d11b-40cd-a76c-b0ea989c5f36")) ? MainApp.dataProvider.getStudyVersion() : "b148484c-d11b-40cd-a76c-b0ea989c5f36";

            MainApp.dataProvider.checkStudyVersion(studyVersion, MainApp.studyManager.getParticipantPid(), selected -> loadStudyWhenSelected(context, callback, selected));
        } else {
            callback.onResult(true);
        }
    }

    /**
     * Mirror of loadStudyWhenConfirmed; a false result leaves the callback uncalled.
     */
    private static void loadStudyWhenSelected(Context context, final ResultCallback<Boolean> callback, Boolean selected) {
        if (selected) {
            MainApp.dataProvider.loadStudy(context, callback);
        }
    }

    /**
     * Username-based counterpart of saveSessionAccountWithCountry; no email is passed to
     * saveAccount.
     */
    private void saveSessionAccount(String name, SessionInfo responseBody) {
        AccountSession accountSession = new AccountSession(name, responseBody);
        AccountRepository.getInstance(MainApp.appContext).setSession(accountSession);
        if (PreferenceStore.getPreferences(true).getBoolean("country", false)) {
            saveAccount(AccountRepository.getInstance(MainApp.appContext), name, null, false, responseBody.getUserName());
        } else {
            AccountRepository.getInstance(MainApp.appContext).addAccount(
                    new Account(name, null, responseBody.getUserName())
            );
        }
    }

    @Override
    public void renewAccessToken(final Context context) {
        // Without a refresh token nothing is sent.
        if (store.getRefreshToken() != null) {
            RefreshTokenBody refreshTokenBody = new RefreshTokenBody(getParticipantId(), getDeviceId(), store.getRefreshToken());
            // Failures go through RetryWithDelay(3, 2000) before logAccessTokenRenewError sees
            // them.
            SubscriptionHelper.add(
                    refreshAccessToken(refreshTokenBody)
                            .retryWhen(new RetryWithDelay(3, 2000))
                            .subscribe(ParticipantDataProvider::logAccessTokenRenewed, ParticipantDataProvider::logAccessTokenRenewError)
            );
        }
    }

    /**
     * refreshParticipantSession replaces the stored session only on a successful non-empty reply.
     */
    private Observable<DataResponse> refreshAccessToken(RefreshTokenBody body) {
        return ApiClient.getService().refreshToken(getCommonHeaders(), body)
                .map(this::refreshParticipantSession);
    }

    /**
     * Sends the quiz results for the given participant id rather than the stored one.
     */
    public Observable<DataResponse> postQuizAnalyticsForParticipant(final String participantId,
                                                             QuizAnalyticsModel quizAnalyticsModel) {
        return ApiClient.getService().submitOnboardingConsent(getCommonHeaders(), participantId, quizAnalyticsModel).map(this::handleMessageResponse);
    }

    /**
     * The message is filled only on failure, from errorBody(). An unreadable body leaves it null.
     */
    private DataResponse handleMessageResponse(Response<ResponseBody> response) throws Exception {
        String message = null;
        if (!response.isSuccessful()) {
            try {
                message = gson.fromJson(response.errorBody().string(), DataResponse.class).getMessage();
            } catch (IOException e) {
                AppLogger.logException(getClass(), e);
            }
        }
        return new DataResponse(response.isSuccessful(), message);
    }

    /**
     * Final error handler for token renewal; the stored session is left as it was.
     */
    private static void logAccessTokenRenewError(Throwable throwable) throws Exception {
        AppLogger.error(LogTags.API, throwable, "Renew access token exception");
    }

    /**
     * Logs the success flag produced by refreshParticipantSession.
     */
    private static void logAccessTokenRenewed(DataResponse refreshTokenResponse) throws Exception {
        AppLogger.infoFormat(LogTags.API, "Get New Access Token response: %s", refreshTokenResponse.isSuccess());
    }

    /**
     * The new session replaces the stored one only when isSuccessful() is true and body() is non-null. Otherwise
     * the old session stays and the result is (false, null).
     */
    private DataResponse refreshParticipantSession(Response<SessionInfo> response) throws Exception {
        boolean isSuccess = false;
        if (response.isSuccessful() && response.body() != null) {
            isSuccess = true;
            store.saveSession(response.body());
            AppLogger.info(LogTags.API, "Participant session is refreshed successfully.");
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s, %s", response.code(), response.message());
        }

        return new DataResponse(isSuccess, null);
    }

    /**
     * Logs success whatever the status and returns body(), which is null on failure.
     */
    private static ResponseBody logTriggeredDayOneResult(Response<ResponseBody> response) throws Exception {
        AppLogger.info(LogTags.API, "post ParticipantTriggeredDayOne details successfully");
        return response.body();
    }

    /**
     * Error handler for the language config fetch; logs the exception.
     */
    private void logError(Throwable throwable) throws Exception {
        AppLogger.logException(getClass(), throwable);
    }

    /**
     * Parses the language and country config, appends it to LanguageCountryConfig, and applies the
     * language whose id matches localeId.
     */
    private void storeLanguageCountryConfig(String localeId, final Context context, ResponseBody languageConfigResponse) throws Exception {
        Gson gson = new Gson();
        try {

            LanguageCountryModel result = gson.fromJson(languageConfigResponse.string(), LanguageCountryModel.class);
            // Store Country Config
            if (result != null && result.countries.size() > 0) {

                //Update the country config info
                for (LanguageCountryModel.Countries item : result.countries) {
                    LanguageCountryConfig.countries.add(item);
                }
            }

            // With one language offered, its id and culture are saved right away, before the
            // lookup below.
            if (result != null && result.languages.size() > 0) {
                // If localeId matches no listed language, nothing after this is applied, but a
                // single offered language has still been saved.
                if (result.languages.size() == 1) {
                    PreferenceStore.getPreferences(true).edit().putString("languageId", result.languages.get(0).languageId).apply();
                    PreferenceStore.getPreferences(true).edit().putString("languageCulture", result.languages.get(0).languageCulture).apply();
                }

                //Update the langugages config info
                for (LanguageCountryModel.LanguagesBean item : result.languages) {
                    LanguageCountryConfig.languages.add(item);
                }

                // Applies the preferences, then the app locale, then the Applanga language, so
                // later strings resolve in the new language.
                LanguageCountryModel.LanguagesBean selectedLanguage = findLanguageById(localeId);
                if (selectedLanguage != null) {
                    saveLanguagePreferences(selectedLanguage);
                    setLocale(context, selectedLanguage.languageCulture);
                    Applanga.setLanguage(selectedLanguage.languageCulture);
                    Applanga.update(new ApplangaCallback() {
                        @Override
                        public void onLocalizeFinished(boolean success) {
                        }
                    });
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the JVM default locale and updates the resource configuration, layout direction
     * included, so right-to-left languages mirror the layout.
     */
    public void setLocale(Context context, String locale) {
        Locale myLocale = new Locale(locale);
        Locale.setDefault(myLocale);
        Resources res = context.getResources();
        Configuration con = new Configuration(res.getConfiguration());
        con.locale = myLocale;
        con.setLayoutDirection(myLocale);
        res.updateConfiguration(con, res.getDisplayMetrics());
    }

    /**
     * Scans the shared list without stopping, so with two entries for the same id the later one is
     * returned.
     */
    private LanguageCountryModel.LanguagesBean findLanguageById(String languageId) {
        LanguageCountryModel.LanguagesBean selectedLanguage = null;
        if (LanguageCountryConfig.languages != null && LanguageCountryConfig.languages.size() > 0) {
            for (LanguageCountryModel.LanguagesBean item : LanguageCountryConfig.languages) {
                if (item.languageId.equals(languageId)) {
                    selectedLanguage = item;
                }
            }
        }
        return selectedLanguage;
    }

    /**
     * Fetches the profile in the background and reports through callback; loadLanguage also
     * applies the profile's language.
     */
    public void refreshProfile(final Context context, final boolean loadLanguage, final ProfileCallback callback) {
        SubscriptionHelper.add(
                ApiClient.getService().getProfile(getCommonHeaders(), getParticipantId()).compose(SingleUtils.applyDefault()).subscribe((profileResponse) -> handleProfileLoaded(loadLanguage, context, callback, profileResponse), Throwable::printStackTrace
                ));
    }

    private void handleProfileLoaded(boolean loadLanguage, Context context, ProfileCallback callback, Response<Profile> profileResponse) throws Exception {
        if (profileResponse.isSuccessful()) {
            AppLogger.info(LogTags.API, "Participant requested profile information.");
            Profile profile = profileResponse.body();
            if (profile != null) {
                // start_date changes only when a profile body arrived.
                PreferenceStore.getPreferences(true).edit().putLong("start_date", profile.getStartDate()).apply();
            }
            if (profile != null && profile.getStartDate() != 0) {
                PreferenceStore.getPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", true).apply();
                MainApp.isTriggerDay0Activated = true;
            } else {
                PreferenceStore.getPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", false).apply();
                MainApp.isTriggerDay0Activated = false;
            }
            store.updateProfile(profile);
            if (profile != null) {
                updateAccountFromProfile(profile);
            }
            if (loadLanguage && profile != null && profile.getLanguageId() != null) {
                loadLanguageConfig(context, profile.getLanguageId());
            }
            // onSuccess is called on any successful status, even when the body was null.
            callback.onSuccess();
        } else {
            callback.onFailed();
            AppLogger.errorFormat(LogTags.API, "Status code : %s, %s", profileResponse.code(), profileResponse.message());
        }
    }

    /**
     * Falls back to errorBody() whenever isSuccessful() is false or body() is null.
     */
    private static ResponseBody pickResponseBody(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful() && response.body() != null) {
            return response.body();
        }
        return response.errorBody();
    }

    /**
     * Completion callback for storeNotificationData.
     */
    private static void emptyCallback() throws Exception {
    }

    /**
     * Reached only when clearAllUserData throws; the wipe stops at that step.
     */
    private static void logWipeDatabaseError(Throwable throwable) throws Exception {
        AppLogger.error(LogTags.DATABASE, throwable, "Wipe database exception");

    }

    /**
     * Logs only a true result.
     */
    private static void logDbClearResult(Boolean dbClearResult) throws Exception {
        if (dbClearResult) {
            AppLogger.debug(LogTags.DATABASE, "DB clear was success");
        }
    }

    /**
     * Holds a sign-up session until completeSignIn or completeSignInLegacy stores it properly and
     * removes this key.
     */
    private void saveSessionInfo(SessionInfo sessionInfo) {
        PreferenceStore.put(PreferenceKeys.SESSION_INFO, sessionInfo);
    }

    /**
     * Parses body() when isSuccessful() is true, otherwise errorBody(), as DataResponse, then picks the text to show.
     * Without localization, a message_key swaps the server text for its entry in
     * messageTranslations. That entry can be null.
     */
    private DataResponse parseGenericResponse(Response<ResponseBody> response) {
        String responseString = response.message();
        try {
            String body;
            if (response.isSuccessful()) {
                body = response.body().string();
            } else {
                body = response.errorBody().string();
            }

            DataResponse dataResponse = gson.fromJson(body, DataResponse.class);
            if (LanguageConfirmationActivity.isLocalizationEnabled()) {

                if (dataResponse.getMessage_key() != null) {
                    if (LanguageSelectionActivity.messageTranslations.get(dataResponse.getMessage_key()) != null) {
                        responseString = Applanga.getString(dataResponse.getMessage_key(), Applanga.getString(MainApp.appContext, R.string.FORGOT_PASS_PWD));

                    } else {
                        responseString = dataResponse.getMessage();
                        if (dataResponse.getMessage_key() != null) {
                            responseString = LanguageSelectionActivity.messageTranslations.get(dataResponse.getMessage_key());
                        }
                    }
                } else {
                    responseString = dataResponse.getMessage();
                }
            } else {
                responseString = dataResponse.getMessage();
                if (dataResponse.getMessage_key() != null) {
                    responseString = LanguageSelectionActivity.messageTranslations.get(dataResponse.getMessage_key());
                }
            }
        } catch (IOException | NullPointerException e) {
            AppLogger.error(LogTags.API, e, "Parse response exception");
        }
        if (TextUtils.isEmpty(responseString)) {
            responseString = Applanga.getString("FORGOT_PASS_PWD", Applanga.getString(MainApp.appContext, R.string.FORGOT_PASS_PWD));
        }
        return new DataResponse(response.isSuccessful(), responseString);
    }

    /**
     * Returns body() regardless of status.
     */
    private static ResponseBody extractRawConsent(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            ResponseBody signedConsent = response.body();
        }
        return response.body();
    }

    /**
     * Returns body() regardless of status; used for the participant language config.
     */
    private static ResponseBody extractRawBody(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            ResponseBody participantConsent = response.body();
        }
        return response.body();
    }

    /**
     * Returns body() regardless of status; used for surveys.
     */
    private static ResponseBody extractResponseBody(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            ResponseBody response1 = response.body();
        }
        return response.body();
    }

    /**
     * Returns success with no message, or failure with the message read from the error body.
     */
    private DataResponse handleConsentUploadResponse(Response<ResponseBody> response) throws Exception {
        String message = null;
        if (response.isSuccessful()) {
            message = null;
            AppLogger.info(LogTags.API, "Consent uploaded successfully");
        } else {
            try {
                message = gson.fromJson(response.errorBody().string(), DataResponse.class).getMessage();
            } catch (IOException e) {
                AppLogger.logException(getClass(), e);
            }
        }
        return new DataResponse(response.isSuccessful(), message);
    }

    /**
     * Same as handleOptionalMessageResponse, used for cohort saving.
     */
    private DataResponse handleDataResponse(Response<ResponseBody> response) throws Exception {
        String message = null;
        if (!response.isSuccessful()) {
            try {
                message = gson.fromJson(response.errorBody().string(), DataResponse.class).getMessage();
            } catch (IOException e) {
                AppLogger.logException(getClass(), e);
            }
        }
        return new DataResponse(response.isSuccessful(), message);
    }

    /**
     * Also logs the server's status code from the error body.
     */
    private DataResponse handleQuizAnalyticsResponse(Response<ResponseBody> response) throws Exception {
        String message = null;
        if (!response.isSuccessful()) {
            try {
                DataResponse dataResponse = gson.fromJson(response.errorBody().string(), DataResponse.class);
                message = dataResponse.getMessage();
                AppLogger.errorFormat(LogTags.API, "Status code : %s, %s", dataResponse.getStatusCode(), dataResponse.getMessage());
            } catch (IOException e) {
                AppLogger.error(LogTags.API, e, "Post quiz analytics exception");
            }
        } else {
            AppLogger.info(LogTags.API, "Posted onBoarding results to server successfully");
        }
        return new DataResponse(response.isSuccessful(), message);
    }


    /**
     * A failed response yields the error body's message; an unreadable body leaves it null.
     */
    private DataResponse handleOptionalMessageResponse(Response<ResponseBody> response) throws Exception {
        String message = null;
        if (!response.isSuccessful()) {
            try {
                DataResponse dataResponse = gson.fromJson(response.errorBody().string(), DataResponse.class);
                message = dataResponse.getMessage();
            } catch (IOException e) {
                AppLogger.logException(getClass(), e);
            }
        }
        return new DataResponse(response.isSuccessful(), message);
    }

    /**
     * Removes every preference except five keys in one editor transaction, then resets the sync
     * manager and clears the event log.
     */
    private void clearCachesAndSession() {
        // The device keeps the server its chosen country set and the study it downloaded (the
        // files stay): the next sign-in goes on from them.
        SharedPreferences.Editor editor = PreferenceStore.getPreferences(true).edit();
        // Reading the keys from getAll() while removing through the editor is fine, since nothing
        // is removed until apply.
        for (String key : PreferenceStore.getPreferences(true).getAll().keySet()) {
            if (!Arrays.asList("country", "countryBaseURL", "serverlessWebSocketUrl", "configurationDownloaded", "studyVersion").contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
        DataSyncManager.reset();
        EventLogger.clear();
    }

    /**
     * Keeps the session in SESSION_INFO on success; any failure, or a success without a body, is
     * parsed as a sign-in error.
     */
    private DataResponse handleSignUpResponse(Response<SessionInfo> response) throws Exception {
        if (response.isSuccessful() && response.body() != null) {
            saveSessionInfo(response.body());
            AppLogger.info(LogTags.API, "Participant registration is successful.");
            return new DataResponse(response.isSuccessful(), response.message());
        } else {
            return parseSignInResponse(response);
        }
    }

    /**
     * Identical handling to handleSignUpResponse, used for the Cognito sign-up route.
     */
    private DataResponse handleCognitoSignUpResponse(Response<SessionInfo> response) throws Exception {
        if (response.isSuccessful() && response.body() != null) {
            saveSessionInfo(response.body());
            AppLogger.info(LogTags.API, "Participant registration is successful.");
            return new DataResponse(response.isSuccessful(), response.message());
        } else {
            return parseSignInResponse(response);
        }

    }

    /**
     * Reports only HTTP success and message; the body is logged but never read into the result.
     */
    private static DataResponse handleSignOutResponse(Response<DataResponse> response) throws Exception {
        AppLogger.infoFormat(LogTags.API, "Status code : %s, %s", response.code(), response.body());
        return new DataResponse(response.isSuccessful(), response.message());
    }

    /**
     * Same mapping as handleSignOutResponse, used when signing out through Cognito.
     */
    private static DataResponse handleCognitoSignOutResponse(Response<DataResponse> response) throws Exception {
        AppLogger.infoFormat(LogTags.API, "Status code : %s, %s", response.code(), response.body());
        return new DataResponse(response.isSuccessful(), response.message());
    }

    /**
     * Returns the raw body text from body() or errorBody() together with code() and isSuccessful(), without JSON parsing.
     * If reading fails, the message() text stays.
     */
    private DataResponse parseResponse(Response<ResponseBody> response) {
        String responseString = response.message();
        try {
            if (response.isSuccessful()) {
                responseString = response.body().string();
            } else {
                responseString = response.errorBody().string();
            }
        } catch (IOException e) {
            AppLogger.error(LogTags.API, e, "Parse response exception");
        }
        return new DataResponse(response.code(), response.isSuccessful(), responseString);
    }

    /**
     * Parses errorBody() as DataResponse and overwrites its success flag and status code from the
     * response. An empty error body makes Gson return null, which throws at setSuccess and lands
     * in the same wrong_credentials fallback as a missing errorBody().
     */
    private DataResponse parseSignInResponse(Response<SessionInfo> response) {
        String responseString = null;
        try {
            DataResponse dataResponse = gson.fromJson(Objects.requireNonNull(response.errorBody()).string(), DataResponse.class);
            dataResponse.setSuccess(response.isSuccessful());
            dataResponse.setStatusCode(response.code());
            AppLogger.errorFormat(LogTags.API, "Status code : %s , %s", response.code(), response.message());
            return dataResponse;

        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            responseString = ResourceColors.getString(R.string.wrong_credentials);
            AppLogger.errorFormat(LogTags.API, "Status code : %s , %s", response.code(), response.message());
            return new DataResponse(response.code(), response.isSuccessful(), responseString);
        }

    }
}
