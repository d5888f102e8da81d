/*
 * Drives the profile screen: signing in and out of stored accounts, applying an account's country
 * and language, editing the profile, withdrawing from the study and reloading study status. Public
 * methods mostly check the network, show loading, then start an RxJava chain registered with
 * SubscriptionHelper whose callbacks update the view. attachView must come first, since those
 * callbacks use view. The cognitoUsername field carries the username from signIn or signOut2 into
 * later session lookups and switches. Many branches turn on the "country" preference: when it is
 * set, the account's country is applied before signing in or switching, otherwise AccountSwitcher
 * is used directly.
 */
package com.thread.TURBO.ui.fragment.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.Toast;

import account.AccountRepository;
import account.AccountSwitcher;

import api.ApiClient;

import io.reactivex.schedulers.Schedulers;

import callbacks.ResultCallback;

import cognito.CognitoAuth;

import com.applanga.android.Applanga;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.accounts.model.Account;
import com.thread.TURBO.accounts.model.AccountSession;
import com.thread.TURBO.bridge.FileDownloadService;
import com.thread.TURBO.bridge.ParticipantStatus;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.bridge.body.AccessToken;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.model.ParticipantMeta;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.utils.SingleUtils;
import com.thread.TURBO.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import com.applanga.android.ApplangaCallback;

import app.logging.AppLogger;
import app.logging.LogTags;

import io.reactivex.android.schedulers.AndroidSchedulers;

import notifications.NotificationHelper;

import okhttp3.ResponseBody;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.ObservableUtils;
import org.talberia.backbone.utils.TextUtils;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

import io.reactivex.Observable;

import retrofit2.Response;

import subscriptions.SubscriptionHelper;

import app.session.WebSocketManager;

public class ProfilePresenter implements ProfileMvpPresenter {

    /**
     * Set only by attachView; the callbacks below dereference it, so no presenter method may run
     * before a view is attached.
     */
    private ProfileView view;
    private AccountRepository accountRepository = AccountRepository.getInstance(MainApp.appContext);
    private static final String TAG = ProfileMvpPresenter.class.getName();
    /**
     * Not assigned in this class; when non-null, the download-completed listener deletes a folder
     * of that name under the study's files directory.
     */
    public String dataDirName;
    /**
     * Set by signIn from its argument and by signOut2 from the profile, then read after async
     * calls for session lookup, account saves and switching.
     */
    private String cognitoUsername = null;
    /**
     * Assigned only in signOut2 and read only by the listener built in the constructor.
     */
    private Context context;

    /**
     * When offline, shows the no-internet snack message and returns false; callers then stop
     * before showing loading.
     */
    private boolean checkNetwork(Context context) {
        if (!Util.isNetworkAvailable(context)) {
            view.showError(R.string.no_internet);
            return false;
        }
        return true;
    }

    private static void onRequestSuccess(DataResponse response) throws Exception {
        Util.hideProgressDialog();
        AppLogger.info(LogTags.DEFAULT, response.getMessage());
    }

    /**
     * Closes the progress dialog and shows a toast, passing the bundled label_server_problem text
     * as the fallback for the Applanga key of that name.
     */
    private static void onRequestError(Context context, Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        Toast.makeText(context, Applanga.getString("label_server_problem", Applanga.getString(context, R.string.label_server_problem)), Toast.LENGTH_SHORT).show();
        AppLogger.error(LogTags.DEFAULT, throwable.getMessage());
    }

    /**
     * Both callers ignore the Boolean passed to the callback and continue either way.
     */
    private void requestNotificationConsent(ResultCallback<Boolean> callBack) {
        NotificationHelper.INSTANCE.check(callBack);
    }

    /**
     * Runs on an io thread via prepareStudy. The old provider records the compile-time study
     * version before the static reference is cleared; the application then builds a new provider,
     * and only that new instance gets its API client. Returns TRUE whenever it does not throw.
     */
    private static Boolean setupStudyVersion(Context context) throws Exception {
        MainApp.studyVersionChanged = true;
        MainApp.dataProvider.setCompliedTimeStudyVersion(context);
        MainApp.dataProvider = null;
        ((MainApp) context.getApplicationContext()).initDataProvider();
        MainApp.dataProvider.initApiClient();
        return Boolean.TRUE;
    }

    /**
     * Its Boolean is always TRUE, so the branch runs whenever setup succeeded. With other accounts
     * stored, the current one is saved and the app moves to the active account; with none, the
     * session is ended.
     */
    private void onSetupComplete(Context context, Boolean shouldSignIn) throws Exception {
        if (shouldSignIn) {
            if (accountRepository.hasOtherAccounts()) {
                accountRepository.saveAccount(view.getCurrentUserEmail(), MainApp.dataProvider.getCognitoUsername(), MainApp.dataProvider.getMobileNumber());
                // With the "country" preference, applyAccount with isSignIn false applies the
                // active account's settings and switches to it if it has a country.
                if (PreferenceStore.getPreferences(true).getBoolean("country", false))
                    applyAccount(context, accountRepository.getActiveAccount().getEmail(), accountRepository.getActiveAccount().getUsername(), accountRepository.getActiveAccount().getMobile(), false);
                else {
                    // Otherwise the switch happens only when a PIN code is stored.
                    if (MainApp.storageAccess.hasPinCode(context)) {
                        ((MainActivity) context).onDataAuth();
                        new AccountSwitcher(context).switchTo(accountRepository.getActiveAccount().getEmail(), cognitoUsername, accountRepository.getActiveAccount().getMobile());
                    }
                }
            } else {
                // Last account: its details are saved before the stored session is removed, user
                // data is cleared and the view is told the session ended.
                accountRepository.saveAccount(view.getCurrentUserEmail(), MainApp.dataProvider.getCognitoUsername(), MainApp.dataProvider.getMobileNumber());
                PreferenceStore.remove(PreferenceKeys.USER_SESSION);
                MainApp.dataProvider.clearUserData(context);
                view.onSessionEnded();
            }
        }
    }

    private static void onSetupError(Throwable throwable) throws Exception {
        AppLogger.exception(LogTags.STUDY, throwable, "Set compile time study version");
    }

    /**
     * The response is not inspected; success and failure both hide loading and go to the welcome
     * step.
     */
    private void onStatusLoaded(DataResponse response) throws Exception {
        view.hideLoading();
        view.navigateToWelcome();
    }

    private void onStatusError(Throwable throwable) throws Exception {
        view.hideLoading();
        throwable.printStackTrace();
        view.navigateToWelcome();
    }

    private void onWithdrawStudyError(Throwable throwable) throws Exception {
        view.hideLoading();
        AppLogger.exception(LogTags.DEFAULT, throwable, "Withdraw study exception");
    }

    /**
     * The session is cleared only on server success with other accounts remaining; the message is
     * shown either way, used as its own Applanga key and fallback when translation is on.
     */
    private void onWithdrawStudySuccess(DataResponse response) throws Exception {
        view.hideLoading();
        if (response.isSuccess() && accountRepository.hasOtherAccounts())
            view.clearSession();

        if (LanguageConfirmationActivity.isTranslationEnabled()) {
            view.showMessage(Applanga.getString(response.getMessage(), response.getMessage()));
        } else {
            view.showMessage(response.getMessage());
        }
    }

    private void onProfileSaved(Context context, DataResponse response) throws Exception {
        AppLogger.info(LogTags.DEFAULT, "Profile updated...");
        view.finishProfileEdit();
        view.showMessage(Applanga.getString(context, R.string.label_profile_updated));
    }

    private static void onProfileSaveError(Throwable throwable) throws Exception {
        AppLogger.error(LogTags.DEFAULT, throwable.getMessage());
    }

    /**
     * Writes the names and gender onto the participant meta again, though updateProfile set them
     * before the request, and stores the meta back via setParticipantMeta.
     */
    private void onProfileUpdateSuccess(Profile profile, String firstName, String lastName, String gender, Context context, DataResponse response) throws Exception {
        AppLogger.info(LogTags.DEFAULT, "Profile updated...");
        ParticipantMeta participantMeta = profile.getParticipantMeta();
        participantMeta.firstName = firstName;
        participantMeta.lastName = lastName;
        participantMeta.gender = gender;
        profile.setParticipantMeta(participantMeta);
        view.finishProfileEdit();
        view.showMessage(Applanga.getString(context, R.string.label_profile_updated));
    }

    private static void onProfileUpdateFailed(Throwable throwable) throws Exception {
        AppLogger.error(LogTags.DEFAULT, throwable.getMessage());
    }

    /**
     * Server sign-out runs on an io thread and its result is handled on the main thread.
     */
    private void signOutUser(Context context) {
        SubscriptionHelper.add(MainApp.dataProvider.signOut(context).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> onSignOutSuccess(context, response), this::onSignOutError));
    }

    /**
     * Same branching as onSetupComplete when other accounts exist, but switching with the active
     * account's own username rather than the cognitoUsername field; with none, prepareStudy
     * rebuilds the provider and then ends the session.
     */
    private void onSignOutSuccess(Context context, DataResponse response) throws Exception {
        if (accountRepository.hasOtherAccounts()) {
            accountRepository.saveAccount(view.getCurrentUserEmail(), MainApp.dataProvider.getCognitoUsername(), MainApp.dataProvider.getMobileNumber());
            if (PreferenceStore.getPreferences(true).getBoolean("country", false))
                applyAccount(context, accountRepository.getActiveAccount().getEmail(), accountRepository.getActiveAccount().getUsername(), accountRepository.getActiveAccount().getMobile(), false);
            else {
                if (MainApp.storageAccess.hasPinCode(context)) {
                    ((MainActivity) context).onDataAuth();
                    new AccountSwitcher(context).switchTo(accountRepository.getActiveAccount().getEmail(), accountRepository.getActiveAccount().getUsername(), accountRepository.getActiveAccount().getMobile());
                }
            }
        } else {
            prepareStudy(context);
        }
    }

    private void onSignOutError(Throwable throwable) throws Exception {
        view.hideLoading();
        AppLogger.exception(LogTags.AUTH, throwable, "Sign out exception");
    }

    /**
     * shouldSignOut is ignored; sign-out always proceeds.
     */
    private void signOutAfterNotification(Context context, Boolean shouldSignOut) {
        signOutUser(context);
    }

    /**
     * shouldSignIn is ignored. With the "country" preference, applyAccount with isSignIn true
     * applies the country and then re-runs signInWithSession; otherwise the switch is immediate.
     */
    private void continueSignIn(Context context, String email, String username, String mobile, Boolean shouldSignIn) {
        if (PreferenceStore.getPreferences(true).getBoolean("country", false))
            applyAccount(context, email, username, mobile, true);
        else new AccountSwitcher(context).switchTo(email, username, mobile);
    }

    private void saveAccount(String email, String username, String mobile) {
        accountRepository.saveAccount(email, username, mobile);
    }

    /**
     * Handles the participant-record response. Without the "country" preference, success leads to
     * account verification; with it, verification already happened, so it switches directly. Trace
     * without it: signIn, signInWithSession, here, checkNotificationThenSignIn, handleAuthChoice,
     * switchTo. On failure the account is still saved and the server error shown.
     */
    private void onSignInResponse(Context context, String email, String mobile, Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            if (PreferenceStore.getPreferences(true).getBoolean("country", false)) {
                new AccountSwitcher(context).switchTo(email, cognitoUsername, mobile);
            } else checkNotificationThenSignIn(context, email, cognitoUsername, mobile);
        } else {
            view.hideLoading();
            saveAccount(email, cognitoUsername, mobile);
            showErrorResponse(response);
        }
        AppLogger.infoFormat(LogTags.DEFAULT, "Status code : %s, %s", response.code(), response.message());
    }

    private void onSignInError(Throwable throwable) throws Exception {
        view.hideLoading();
        AppLogger.error(LogTags.DEFAULT, throwable.getMessage());
    }

    /**
     * The raw access token is sent as Authorization with no scheme prefix, plus a fixed device
     * name and the provider's client id.
     */
    private Map<String, String> buildAuthHeaders(SessionInfo sessionData) {
        String accessToken = sessionData.getAccessToken();
        Map<String, String> mapHeaders = new WeakHashMap<>();
        mapHeaders.put("Authorization", accessToken);
        mapHeaders.put("latest_used_device", "Android");
        mapHeaders.put("clientId", MainApp.dataProvider.getClientId());
        return mapHeaders;
    }

    /**
     * Reads the participant id from the token after Util.decoded and Gson parsing; a missing
     * session or token gives null, which signInWithSession treats as empty.
     */
    private String getParticipantId(SessionInfo sessionData) {
        if (sessionData != null && sessionData.getAccessToken() != null) {
            AccessToken accessToken = new Gson().fromJson(Util.decoded(sessionData.getAccessToken()), AccessToken.class);
            return accessToken.getPId();
        }
        return null;
    }

    /**
     * Shows nothing when response.body() is null. A read failure is only logged.
     */
    private void showErrorResponse(Response<ResponseBody> response) {
        if (response.errorBody() != null) {
            try {
                // string() consumes the body stream, so it can be read once; only the message
                // field of the parsed DataResponse is shown.
                DataResponse responseError = new Gson().fromJson(response.errorBody().string(), DataResponse.class);
                view.showMessage(responseError.getMessage());
            } catch (IOException e) {
                AppLogger.error(LogTags.DEFAULT, "Error while parsing response. %s " + e.getMessage());
            }
        }
    }

    /**
     * Takes the result of view.verifyAccount. When allowed, sign-in continues, after a
     * notification check if notifications are enabled, through the same country branch as
     * continueSignIn; when refused, loading is hidden and the reason shown.
     */
    private void handleAuthChoice(Context context, String email, String username, String mobile, boolean isAllowed, String message) {
        if (isAllowed) {
            if (MainApp.dataProvider.isNotificationEnabled(context)) {
                requestNotificationConsent(shouldSignIn -> continueSignIn(context, email, username, mobile, shouldSignIn));
            } else {
                if (PreferenceStore.getPreferences(true).getBoolean("country", false))
                    applyAccount(context, email, username, mobile, true);
                else new AccountSwitcher(context).switchTo(email, username, mobile);
            }
        } else {
            view.hideLoading();
            view.showMessage(message);
        }
    }

    private void checkNotificationThenSignIn(Context context, String email, String username, String mobile) {
        if (checkNetwork(context)) {
            view.showLoading();
            view.verifyAccount((isAllowed, message) -> handleAuthChoice(context, email, username, mobile, isAllowed, message));
        }
    }

    /**
     * Looks up a stored session by email, then by the cognitoUsername field, then by mobile,
     * keeping the first match; a new email with a known username still finds that username's
     * session. A request is made only with session info and a non-empty participant id.
     */
    private void signInWithSession(Context context, String email, String mobile) {
        if (checkNetwork(context)) {
            view.showLoading();
            AccountSession sessionData = accountRepository.findSessionByEmail(email);

            if (sessionData == null)
                sessionData = accountRepository.findSessionByUsername(cognitoUsername);

            if (sessionData == null)
                sessionData = accountRepository.findSessionByMobile(mobile);

            if (sessionData != null && sessionData.getSessionInfo() != null) {
                Map<String, String> mapHeaders = buildAuthHeaders(sessionData.getSessionInfo());
                String participantId = getParticipantId(sessionData.getSessionInfo());
                // Both this case and the missing-session case hide loading and save the account,
                // and no request is made.
                if (TextUtils.isEmpty(participantId)) {
                    view.hideLoading();
                    saveAccount(email, cognitoUsername, mobile);
                    return;
                }
                // Every response, successful or not, goes to onSignInResponse.
                SubscriptionHelper.add(ApiClient.getService().getParticipantRecord(mapHeaders, participantId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> onSignInResponse(context, email, mobile, response), this::onSignInError));
            } else {
                view.hideLoading();
                saveAccount(email, cognitoUsername, mobile);
            }
        }
    }

    /**
     * Shows a progress dialog and calls the provider's deleteAccount with null. singleOrError
     * fails unless exactly one item is emitted; either outcome closes the dialog. The disposable
     * is not kept, hence the CheckResult suppression.
     */
    @SuppressLint("CheckResult")
    @Override
    public void fetchParticipantData(Context context) {
        if (checkNetwork(context)) {
            Util.showProgressDialog(context, Applanga.getString(context, R.string.progress_message), false);
            MainApp.dataProvider.deleteAccount(null).singleOrError().compose(SingleUtils.applyDefault()).subscribe(response ->
                    onRequestSuccess(response), e -> onRequestError(context, e));
        }
    }

    @Override
    public void attachView(ProfileView view) {
        this.view = view;
    }

    public String getDataDirName() {
        return dataDirName;
    }

    /**
     * A null study session makes withdrawStudy, updateProfile and saveProfile do nothing, with no
     * message.
     */
    public boolean isSessionValid() {
        return MainApp.studyManager.getSession() != null;
    }

    /**
     * Keeps the context for the download listener. With Cognito enabled, the profile's pool user
     * is signed out and its name kept for the switch in onSetupComplete. Server sign-out follows,
     * after a notification check when notifications are enabled.
     */
    @Override
    public void signOut2(Context context) {
        if (checkNetwork(context)) {
            this.context = context;
            view.showLoading();

            if (MainApp.dataProvider.isCognitoAuthEnable()) {
                CognitoAuth.init(context, false);
                Profile profile = getProfile();
                CognitoAuth.getUserPool().getUser(profile.getCognitoUsername()).signOut();
                cognitoUsername = profile.getCognitoUsername();
            }

            if (MainApp.dataProvider.isNotificationEnabled(context))
                requestNotificationConsent(shouldSignOut -> signOutAfterNotification(context, shouldSignOut));
            else signOutUser(context);
        }
    }

    @Override
    public void withdrawStudy(Context context) {
        // Loading is shown before verification; confirmWithdrawStudy hides it on refusal, and the
        // result handlers hide it after the server answers.
        if (checkNetwork(context) && isSessionValid()) {
            view.showLoading();
            view.verifyAccount(this::confirmWithdrawStudy);
        }
    }

    /**
     * Only an allowed result sends the withdrawal; a refusal reason is shown, looked up in
     * Applanga with itself as fallback when translation is on.
     */
    private void confirmWithdrawStudy(boolean isAllowed, String message) {
        if (isAllowed) {
            SubscriptionHelper.add(MainApp.dataProvider.withdrawFromStudy()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onWithdrawStudySuccess, this::onWithdrawStudyError));
        } else {
            view.hideLoading();
            if (LanguageConfirmationActivity.isTranslationEnabled()) {
                view.showMessage(Applanga.getString(message, message));
            } else {
                view.showMessage(message);
            }
        }
    }

    @Override
    public Profile getProfile() {
        return MainApp.profileRepository.getProfile();
    }

    /**
     * Applies the stored account's country first; applyCountry also starts sign-in or the switch,
     * so that begins before the language is written. An account without a country is neither
     * signed in nor switched from here.
     */
    @Override
    public void applyAccount(Context context, String email, String username, String mobile, boolean isSignIn) {
        Account account = accountRepository.getAccountStore().get(email, username, mobile);

        if (account.getCountry() != null)
            applyCountry(context, account.getCountry(), email, isSignIn, account.getUsername(), mobile);

        if (account.getLanguage() != null) {
            applyLanguage(account.getLanguage());

            // Locale and Applanga language change only when the instance-app flag is on; otherwise
            // only the language preferences are written.
            if (MainApp.dataProvider.isInstanceAppEnable()) {
                applyLocale(context, account.getLanguage().languageCulture);
                Applanga.setLanguage(account.getLanguage().languageCulture);
                Applanga.update(new ApplangaCallback() {
                    @Override
                    public void onLocalizeFinished(boolean success) {
                        // nothing to do once the update has finished
                    }
                });
            }
        }
    }

    /**
     * Culture codes use an underscore, which forLanguageTag does not take, so "pt_BR" becomes
     * "pt-BR", language pt and region BR. The locale becomes the JVM default and the resources'
     * configuration, layout direction included.
     */
    public void applyLocale(Context context, String lang) {
        Locale myLocale = Locale.forLanguageTag(lang.replace('_', '-'));
        Locale.setDefault(myLocale);
        Resources res = context.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.locale = myLocale;
        conf.setLayoutDirection(myLocale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    /**
     * Stored first because the later session lookup and sign-in response read the field. With the
     * "country" preference, verification comes before the session request; without it, it comes
     * after.
     */
    @Override
    public void signIn(Context context, String email, String username, String mobile) {
        cognitoUsername = username;
        if (PreferenceStore.getPreferences(true).getBoolean("country", false))
            checkNotificationThenSignIn(context, email, username, mobile);
        else
            signInWithSession(context, email, mobile);
    }

    /**
     * Writes the country's URLs, ids, names, ISO codes and feature flags to preferences, each with
     * its own apply, then resets the websocket URL, the provider's API client and the cached
     * ApiClient fields before signInWithSession calls ApiClient.getService().
     */
    public void applyCountry(Context context, LanguageCountryModel.Countries countries, String email, boolean isSignIn, String username, String mobile) {
        PreferenceStore.getPreferences(true).edit().putString("baseUrlServerless", countries.baseUrlServerless).apply();
        PreferenceStore.getPreferences(true).edit().putString("countryBaseURL", countries.baseUrl).apply();
        PreferenceStore.getPreferences(true).edit().putString("countryId", countries.country_id).apply();
        PreferenceStore.getPreferences(true).edit().putString("countryName", countries.name).apply();
        PreferenceStore.getPreferences(true).edit().putString("countryIsoCode", countries.isoCode3).apply();
        PreferenceStore.getPreferences(true).edit().putString("countryIsoCode2", countries.isoCode2).apply();
        PreferenceStore.getPreferences(true).edit().putBoolean("isTelehealthEnable", countries.isTelehealthEnabled).apply();
        PreferenceStore.getPreferences(true).edit().putBoolean("isPinpointEnable", countries.isPinpointEnable).apply();
        PreferenceStore.getPreferences(true).edit().putString("groupName", countries.groupName).apply();
        PreferenceStore.getPreferences(true).edit().putString("serverlessWebSocketUrl", countries.serverlessWebSocketUrl).apply();

        WebSocketManager.INSTANCE.saveBaseUrl(countries.serverlessWebSocketUrl);
        MainApp.dataProvider.initApiClient();
        ApiClient.retrofit = null;
        ApiClient.service = null;

        // isSignIn is true on sign-in paths and re-runs the session request; false, from sign-out
        // or setup, switches straight to the account.
        if (isSignIn) signInWithSession(context, email, mobile);
        else new AccountSwitcher(context).switchTo(email, username, mobile);
    }

    /**
     * Edits the cached profile in place, genderIdentifier included, before the request, so after a
     * failure, which is only logged, the local copy keeps the new values.
     */
    @Override
    public void updateProfile(Context context, String firstName, String lastName, String gender, String genderIdentifier) {
        if (checkNetwork(context) && isSessionValid()) {
            Profile profile = getProfile();
            if (profile == null || profile.getParticipantMeta() == null) return;

            profile.getParticipantMeta().firstName = firstName;
            profile.getParticipantMeta().lastName = lastName;
            profile.getParticipantMeta().gender = gender;
            profile.getParticipantMeta().genderIdentifier = genderIdentifier;

            MainApp.dataProvider.updateProfile(context, profile).compose(ObservableUtils.applyDefault()).subscribe(r2 -> onProfileUpdateSuccess(profile, firstName, lastName, gender, context, r2), e -> onProfileUpdateFailed(e));
        }
    }

    public void prepareStudy(Context context) {
        SubscriptionHelper.add(Observable.fromCallable(() -> setupStudyVersion(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> onSetupComplete(context, b), ProfilePresenter::onSetupError));
    }

    /**
     * Sends the given profile unchanged; if any check fails, nothing happens and no message is
     * shown.
     */
    @Override
    public void saveProfile(Context context, Profile profile) {
        if (checkNetwork(context) && isSessionValid() && profile != null && profile.getParticipantMeta() != null) {
            MainApp.dataProvider.updateProfile(context, profile).compose(ObservableUtils.applyDefault()).subscribe(r2 -> onProfileSaved(context, r2), e -> onProfileSaveError(e));
        }
    }

    /**
     * Also sets the PIN screen's static module_language; languageCulture is stored under both the
     * languageCulture and languageCultureFull keys.
     */
    public void applyLanguage(LanguageCountryModel.LanguagesBean languagesBean) {
        PinCodeActivity.module_language = languagesBean.languageCulture;
        PreferenceStore.getPreferences(true).edit().putString("languageId", languagesBean.languageId).apply();
        PreferenceStore.getPreferences(true).edit().putString("languageName", languagesBean.name).apply();
        PreferenceStore.getPreferences(true).edit().putString("languageDisplayName", languagesBean.languageName).apply();
        PreferenceStore.getPreferences(true).edit().putString("languageCulture", languagesBean.languageCulture).apply();
        PreferenceStore.getPreferences(true).edit().putString("languageCultureFull", languagesBean.languageCulture).apply();
    }

    public ProfilePresenter() {
        // The listener is created here but never kept or registered.
        new FileDownloadService.DownloadListener() {
            @Override
            public void onDownloadFailed() {
                view.hideLoading();
                AppLogger.debug(TAG, "onDownloadFailed");
            }

            @Override
            public void onDownloadProgress(int i) {
                AppLogger.debug(TAG, i + " % onDownloadProgress");
            }

            @Override
            public void onDownloadCompleted() {
                AppLogger.debug(TAG, "onDownloadCompleted");
                // Uses the context field, so signOut2 must have run. The shared data directory and
                // then, if named, <filesDir>/<studyId>/<dataDirName> are deleted before the
                // configuration is marked downloaded.
                Util.deleteDataDir(context);
                if (getDataDirName() != null) {
                    File file = new File(context.getFilesDir().getAbsolutePath() + "/" + MainApp.dataProvider.getStudyId() + "/" + getDataDirName());
                    Util.deleteExitsFileDir(file);
                }
                view.hideLoading();
                ResourcePathManager.studyVersion = PreferenceStore.getPreferences(true).getString("studyVersion", "");
                PreferenceStore.getPreferences(true).edit().putBoolean("configurationDownloaded", true).apply();
                ((MainApp) context.getApplicationContext()).onConfigurationDownloaded();
                // Then the same save, remove-session, clear-data and session-ended steps as the
                // last-account branch of onSetupComplete.
                accountRepository.saveAccount(view.getCurrentUserEmail(), MainApp.dataProvider.getCognitoUsername(), MainApp.dataProvider.getMobileNumber());
                PreferenceStore.remove(PreferenceKeys.USER_SESSION);
                MainApp.dataProvider.clearUserData(context);
                view.onSessionEnded();
            }

            @Override
            public void onDownloadStarted() {
                AppLogger.debug(TAG, "onDownloadStarted");
            }
        };
    }

    @Override
    public boolean isStudyWithdrawn() {
        // Case-insensitive match against the WITHDRAWSTUDY name, so "withdrawStudy" matches; a
        // null status gives false.
        String studyStatus = MainApp.studyManager.getParticipantStatus();
        return ParticipantStatus.WITHDRAWSTUDY.name().equalsIgnoreCase(studyStatus);
    }

    @Override
    public void loadStudyStatus() {
        // Both outcomes hide this loading indicator.
        view.showLoading();
        SubscriptionHelper.add(MainApp.dataProvider.fetchStudyStatus()
                .compose(SingleUtils.applyDefault())
                .subscribe(this::onStatusLoaded, this::onStatusError));
    }
}
