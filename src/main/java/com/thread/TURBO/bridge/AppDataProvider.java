package com.thread.TURBO.bridge;

import android.content.Context;
import android.provider.Settings;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.EmailBody;
import com.thread.TURBO.bridge.body.TriggeredDayBody;
import com.thread.TURBO.bridge.body.ActivityBody;
import com.thread.TURBO.data.db.entity.UploadRequest;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.ResourcePathManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Consumer;

import api.ApiClient;
import api.LegacyApiClient;
import app.logging.AppLogger;
import app.logging.LogTags;
import app.session.WebSocketManager;
import callbacks.ResultCallback;
import helpers.ProfileCallback;
import io.reactivex.disposables.Disposable;
import notification.CustomNotificationScheduler;
import notification.TaskNotificationScheduler;
import okhttp3.ResponseBody;
import prefs.PreferenceKeys;
import prefs.PreferenceStore;
import retrofit2.Response;
import subscriptions.SubscriptionHelper;
import com.thread.TURBO.bridge.body.SurveyBody;
import org.talberia.backbone.result.TaskResult;
import com.thread.TURBO.bridge.body.PreSignedUrlBody;
import com.thread.TURBO.ui.layout.imagecapturesurvey.ImageModel;
import org.talberia.backbone.result.StepResult;
import io.reactivex.Single;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import io.reactivex.Observable;

/**
 * The app's data provider: the study's identity and switches, and the server calls the app makes
 * beyond those of ParticipantDataProvider.
 */
public class AppDataProvider extends ParticipantDataProvider {

    private String activitySchedulingMode;

    private static Context context() {
        return MainApp.appContext;
    }

    private static boolean flag(String key) {
        return PreferenceStore.getPreferences(true).getBoolean(key, false);
    }

    @Override
    public String getClientId() {
        return context().getString(R.string.client_id);
    }

    @Override
    public String getDeviceId() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getSiteId() {
        return MainApp.studyManager != null ? MainApp.studyManager.getSiteId() : "";
    }

    @Override
    public String getSiteName() {
        return MainApp.studyManager != null ? MainApp.studyManager.getSiteName() : "";
    }

    @Override
    public String getStudyId() {
        return context().getString(R.string.study_id);
    }

    @Override
    public String getStudyName() {
        return MainApp.studyManager != null && MainApp.studyManager.getStudy() != null
                ? MainApp.studyManager.getStudy().getName() : getAppName();
    }

    /** The downloaded study version in use, else the version the app was built with. */
    @Override
    public String getStudyVersion() {
        String version = PreferenceStore.getPreferences(true).getString("studyVersion", "");
        return version.isEmpty() ? context().getString(R.string.study_version_id) : version;
    }

    public String getAppName() {
        return context().getString(R.string.app_name);
    }

    public boolean isCognitoAuthEnable() {
        return flag("isCognitoAuthEnable");
    }

    public boolean isInstanceAppEnable() {
        return flag("isInstanceAppEnable");
    }

    public boolean isApplangaEnable() {
        return flag("isApplangaEnable");
    }

    /** Whether e-signature documents follow the order flow (opened by their order status). */
    public boolean isOrderFlowEnabled() {
        return flag("isOrderFlowEnabled");
    }

    /** Whether a participant may get the username or a reset code through a verification phone. */
    public boolean isVerificationPhoneEnabled() {
        return flag("isVerificationPhoneEnabled");
    }

    /** Whether e-mail addresses are sent as typed (else in lower case). */
    public boolean isEmailCaseSensitive() {
        return flag("isEmailCaseSensitive");
    }

    /**
     * Brings the account's data up to date with the server before the sign-in goes on; the
     * callback gets false (with the reason) when there is no network.
     */
    public void showSyncPrompt(Context context, callbacks.StatusCallback callback) {
        if (!com.thread.TURBO.utils.Util.isNetworkAvailable(context)) {
            callback.onResult(false, context.getString(R.string.no_internet));
            return;
        }
        syncAccountData(context);
        callback.onResult(true, null);
    }

    /** The study offers no video call on the contact screen. */
    public boolean isVideoCallDisabled() {
        return flag("isVideoCallDisabled");
    }

    public String getAWSIDToken() {
        return PreferenceStore.getPreferences(true).getString("awsIdToken", null);
    }

    public String getAWSIDTokenIRB() {
        return PreferenceStore.getPreferences(true).getString("awsIdTokenIrb", null);
    }

    public String getActivitySchedulingMode() {
        return activitySchedulingMode;
    }

    public void setSchedulingMode(String activitySchedulingMode) {
        this.activitySchedulingMode = activitySchedulingMode;
    }

    public int getStartIndex() {
        return PreferenceStore.getInt(PreferenceKeys.SYNC_START_INDEX, 0);
    }

    public String getLicenceVersion() {
        return PreferenceStore.getPreferences(true).getString("licenceVersion", getStudyVersion());
    }

    /** The licence (PEM) file is fetched again on every check while online. */
    public void checkLicence(LicenceHolder activity) {
        activity.fetchPemFromServer();
    }

    public Observable<ResponseBody> getPemData(String studyId, String licenceVersion) {
        PreferenceStore.getPreferences(true).edit().putString("licenceVersion", licenceVersion).apply();
        return ApiClient.getService().downloadPemFile(getCommonHeaders(), studyId, getParticipantId()).map(Response::body);
    }

    /** Keeps the version the app was built with, so a later start can tell it was switched. */
    public void setCompliedTimeStudyVersion(Context context) {
        PreferenceStore.put(PreferenceKeys.COMPILED_STUDY_VERSION, context.getString(R.string.study_version_id));
    }

    /** After the provider is rebuilt: Retrofit is built again over the current base URL. */
    public void initApiClient() {
        ApiClient.service = null;
        LegacyApiClient.service = null;
        ApiClient.initRetrofit();
    }

    /**
     * The participant's session on this device ends (another country, so another server, was
     * chosen, or the participant left the study): signed out, and the API client is built again
     * over the base URL stored by then.
     */
    public void resetSession(Context context) {
        PreferenceStore.put(PreferenceKeys.SIGNED_IN, Boolean.FALSE);
        ApiClient.retrofit = null;
        ApiClient.service = null;
        LegacyApiClient.service = null;
    }

    /** Reads the downloaded study again: its resources and the services built over them. */
    public void reloadStudy() {
        ResourcePathManager.studyVersion = getStudyVersion();
        clearStudyCache();
        initializeServices();
    }

    public void clearStudyCache() {
        setCohort(null);
        setCohortSection(null);
        setAssociatedConsent(null);
        clearSurveyCache();
    }

    public void clearSurveyCache() {
        setStepResult(null);
    }

    /** Signed out on this device: the participant's data is wiped. */
    public void clearUserData(Context context) {
        wipeAppData(context);
    }

    /** A changed password ends the session, as the stored one no longer holds. */
    public void handlePasswordUpdate(Context context) {
        PreferenceStore.remove(PreferenceKeys.PASSWORD_UPDATE);
        wipeAppData(context);
    }

    /** Loads the signed-in participant's study: schedules (with the site and its visits), profile and its language configuration. */
    public void loadStudy(Context context, ResultCallback<Boolean> callback) {
        MainApp.taskSchedulesRepo.syncSchedules(context, null);
        refreshProfile(context, true, new ProfileCallback() {
            @Override
            public void onSuccess() {
                callback.onResult(true);
            }

            @Override
            public void onFailed() {
                callback.onResult(false);
            }
        });
    }

    /** Passes true when the server accepts this build for the given study version. */
    public void checkStudyVersion(String studyVersion, String participantId, Consumer<Boolean> result) {
        add(ApiClient.getService().validateBuildVersion(getCommonHeaders(), getStudyId(), studyVersion, participantId,
                context().getString(R.string.study_version_id))
                .subscribe(response -> result.accept(response.isSuccessful()), throwable -> result.accept(false)));
    }

    public Observable<ResponseBody> getStudyVersionDetail(Context context, String studyId, String studyVersion, String compiledVersion) {
        return ApiClient.getService().validateBuildVersion(getCommonHeaders(), studyId, studyVersion, getParticipantId(), compiledVersion)
                .map(Response::body);
    }

    public Observable<ResponseBody> getStudyAssets(String studyId, String versionId) {
        return ApiClient.getService().getStudyAssets(getCommonHeaders(), studyId, versionId).map(Response::body);
    }

    public Observable<DataResponse> forgotUsername(String accessCode, String email) {
        return LegacyApiClient.getService().sendForgotUsername(getDefaultHeaders(), new EmailBody(getStudyId(), email, accessCode));
    }

    public Observable<DataResponse> checkUsername(String username, String languageCode) {
        return createUserName(username, null, null);
    }

    /** The participant's status, kept under PARTICIPANT_STATUS. */
    public Single<DataResponse> fetchStudyStatus() {
        return ApiClient.getService().getParticipantStatus(getCommonHeaders(), getParticipantId()).map(response -> {
            if (response.isSuccessful() && response.body() != null) {
                PreferenceStore.put(PreferenceKeys.PARTICIPANT_STATUS, response.body().getStatus());
            }
            return new DataResponse(response.isSuccessful(), response.message());
        });
    }

    /** Confirms day 1 with the body postTriggeredDayOne sends; the local time and zone are logged. */
    public Observable<ResponseBody> getServerTime(String localTime, String timezone, String timezoneId) {
        AppLogger.infoFormat(LogTags.TRIGGERED_DAY, "Confirm start at %s %s %s", localTime, timezone, timezoneId);
        TriggeredDayBody body = new TriggeredDayBody(true, getStudyId(), getParticipantId(), getDeviceId());
        return ApiClient.getService().confirmStart(getCommonHeaders(), getParticipantId(), body, getStudyId()).map(Response::body);
    }

    public TaskNotificationScheduler getNotificationScheduler() {
        return new TaskNotificationScheduler(context());
    }

    /** Sets the alarms of the coming task and custom notifications. */
    public void scheduleAlarms(Context context) {
        new TaskNotificationScheduler(context).scheduleUpcoming();
        new CustomNotificationScheduler(context).scheduleUpcoming();
    }

    /** At launch: the language and DT version are posted when not done yet. */
    public void prepareLaunch() {
        if (!PreferenceStore.getBoolean(PreferenceKeys.LANGUAGE_ID_POSTED)) {
            checkLanguageId();
        }
        if (!PreferenceStore.getBoolean(PreferenceKeys.DT_VERSION_POSTED)) {
            checkDtVersion();
        }
    }

    public void startSession(Context context) {
        WebSocketManager.INSTANCE.setupWebSocket();
    }

    public void syncAccountData(Context context) {
        fetchParticipantProfile();
    }

    /** The selected country's server: Retrofit is rebuilt and the session renewed there. */
    public void refreshCountryConfiguration(Context context) {
        initApiClient();
        renewAccessToken(context);
    }

    public void showDataPrivacyStatus() {
        PreferenceStore.put(PreferenceKeys.DATA_PRIVACY_STATUS_DISPLAYED, Boolean.TRUE);
    }

    public void showLandscapePrompt() {
        PreferenceStore.put(PreferenceKeys.LANDSCAPE_PROMPT_EXHAUSTED, Boolean.TRUE);
    }

    /** Sends one stored task result (UploadRequest row) to the server as a finished activity. */
    public Single<Response<DataResponse>> uploadTaskResult(Context context, UploadRequest request) {
        ActivityBody body = new ActivityBody();
        body.taskId = request.taskId;
        body.results = new com.google.gson.Gson().fromJson(request.results, com.google.gson.JsonElement.class);
        String localTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        return ApiClient.getService().submitActivities(getCommonHeaders(), getParticipantId(), localTime, body);
    }

    /** A task result reached the server: adherence is brought up to date. */
    public void onTaskResultUploaded(Context context) {
        getAdherence(context);
    }

    /**
     * Sends the answers of a finished survey (its TaskResult) to the server as a survey body, after
     * the photos of its image answers (questionId.jpeg, as the body names them) went up to the
     * presigned URLs the server gives for them.
     */
    public Single<Response<DataResponse>> submitSurvey(TaskResult taskResult, String taskInstanceId) {
        SurveyBody body = SurveyBody.create(taskResult, taskInstanceId);
        String localTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        return Single.fromCallable(() -> uploadSurveyImages(taskResult))
                .flatMap(uploaded -> ApiClient.getService().submitSurvey(getCommonHeaders(), getParticipantId(), localTime, body));
    }

    /**
     * A finished task's result as the tasks tab hands it on (its results upload row is stored
     * already): a survey's answers, those of the survey last opened, are sent with their photos,
     * and the sync takes the rest.
     */
    public void submitTaskResult(Context context, TaskResult taskResult, String taskInstanceId) {
        if (taskResult.getIdentifier().equals(com.thread.TURBO.task.SurveyTask.activityId)) {
            add(submitSurvey(taskResult, taskInstanceId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(response -> com.thread.TURBO.datasync.DataSyncReceiver.sync(),
                            error -> AppLogger.error("AppDataProvider", "survey not sent: " + error)));
            return;
        }
        com.thread.TURBO.datasync.DataSyncReceiver.sync();
    }

    private boolean uploadSurveyImages(TaskResult taskResult) throws IOException {
        Map<String, File> files = new LinkedHashMap<>();
        for (Object value : taskResult.getResults().values()) {
            StepResult stepResult = (StepResult) value;
            if (stepResult.getResult() instanceof ImageModel) {
                ImageModel image = (ImageModel) stepResult.getResult();
                if (!image.isQRPath && image.getPath() != null && !image.getPath().isEmpty()) {
                    files.put(stepResult.getIdentifier() + SurveyBody.IMAGE_TYPE_EXT, new File(image.getPath()));
                }
            }
        }
        if (files.isEmpty()) {
            return false;
        }
        PreSignedUrlBody request = new PreSignedUrlBody();
        request.imageFileNames = new ArrayList<>(files.keySet());
        Response<PreSignedUrlBody> reply = ApiClient.getService()
                .getImageCapturePresignedUrls(getCommonHeaders(), getParticipantId(), request).execute();
        if (!reply.isSuccessful() || reply.body() == null || reply.body().preSignedUrls == null) {
            throw new IOException("No upload URLs for the survey images");
        }
        for (PreSignedUrlBody.PreSignedUrl target : reply.body().preSignedUrls) {
            File file = files.get(target.fileName);
            if (file != null && !ApiClient.getService().putToPresignedUrl(target.url,
                    RequestBody.create(file, MediaType.parse("image/jpeg"))).execute().isSuccessful()) {
                throw new IOException("Upload failed for " + target.fileName);
            }
        }
        return true;
    }

    /** Uploads a photo of the photo tasks (see ImageUploadService); emits true once it is on the server. */
    public Observable<Boolean> uploadImage(String imagePath, String destination) {
        return new ImageUploadService(this).uploadImage(imagePath, destination);
    }

    /** Whether the participant connected or disconnected a Validic app during the last visit of the app list. */
    public void setValidicChanged(boolean changed) {
        PreferenceStore.put(PreferenceKeys.VALIDIC_CHANGED, changed);
    }

    public boolean isValidicConnected() {
        return PreferenceStore.getBoolean(PreferenceKeys.VALIDIC_CONNECTED);
    }

    public void setValidicConnected(boolean connected) {
        PreferenceStore.put(PreferenceKeys.VALIDIC_CONNECTED, connected);
    }

    /** The participant's Validic details (the marketplace URL) as the body of the response. */
    public Observable<DataResponse> getValidicInfo(SessionInfo sessionInfo) {
        return ApiClient.getService().getValidicInfo(getSessionHeaders(sessionInfo), getPId2(sessionInfo))
                .map(AppDataProvider::toDataResponse).toObservable();
    }

    /** The Validic marketplace apps (a JSON list) as the body of the response. */
    public Observable<DataResponse> getMarketplaceApps(String marketplaceUrl) {
        return ApiClient.getService().fetchRawByUrl(marketplaceUrl).map(AppDataProvider::toDataResponse);
    }

    /** Calls the disconnect URL the marketplace gave for a connected app. */
    public Observable<DataResponse> disconnectValidic(String disconnectUrl) {
        return ApiClient.getService().fetchRawByUrl(disconnectUrl).map(AppDataProvider::toDataResponse);
    }

    private static DataResponse toDataResponse(Response<ResponseBody> response) throws IOException {
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        return new DataResponse(response.code(), response.isSuccessful(), body != null ? body.string() : response.message());
    }

    private static void add(Disposable disposable) {
        SubscriptionHelper.add(disposable);
    }
}
