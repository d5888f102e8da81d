/*
 * Runs the forgotten-username and password-reset flows and the sign-out and account re-entry after
 * them, reporting through the attached ForgotPasswordView. Requests go through the static
 * MainApp.dataProvider as Rx observables. Sign-out runs logout, an optional notification check,
 * signOutUser and handleSignOutResponse. That last step reopens the current account or, with one
 * account, rebuilds the data provider in initializeApp and lets handleLoginResult go home.
 * loadAccount and applyCountry store country and language preferences, reset the API clients, then
 * navigate or check the stored session in signInWithSession. The "country" preference chooses
 * branches throughout, and attachView must run before any call that uses the view.
 */
package com.thread.TURBO.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

import com.applanga.android.Applanga;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.accounts.model.Account;
import com.thread.TURBO.accounts.model.AccountSession;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.bridge.body.AccessToken;
import com.thread.TURBO.bridge.body.StudyListBody;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.fragment.signin.StudyListFragment;
import com.thread.TURBO.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import study.StudyManager;

import account.AccountRepository;

import app.session.WebSocketManager;

import okhttp3.ResponseBody;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.ObservableUtils;
import org.talberia.backbone.utils.TextUtils;

import notifications.NotificationHelper;

import retrofit2.Response;

import usersession.UserNavigator;
import usersession.UserSession;

import api.ApiClient;

import io.reactivex.Observable;

import callbacks.ResultCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import subscriptions.SubscriptionHelper;
import app.logging.AppLogger;
import app.logging.LogTags;

public class ForgotPasswordPresenterImpl implements ForgotPasswordPresenter {

    /**
     * Set only by attachView and dereferenced directly by the handlers, so attachView must run
     * before any request starts and the view must stay attached until its result arrives.
     */
    private ForgotPasswordView view;
    /**
     * Starts as the constructor's context and is replaced by logout. signIn casts it to
     * AppCompatActivity, and clearSession and the no-argument network check read it.
     */
    private Context context;

    /**
     * Takes the context used for resources, network checks and, in signIn, the fragment manager.
     */
    ForgotPasswordPresenterImpl(Context context) {
        this.context = context;

    }

    @Override
    public void attachView(ForgotPasswordView view) {
        this.view = view;
    }

    @Override
    @SuppressLint("CheckResult")
    public void requestUsername(String accessCode, String email) {
        // A missing connection shows the no_internet error and returns before progress is shown,
        // so no hideProgress is needed on that path.
        if (!ensureNetworkAvailable()) return;

        view.showProgress();

        // Both outcomes end the progress, because the response handler and the error handler each
        // call hideProgress first.
        MainApp.dataProvider.forgotUsername(accessCode, email)
                .compose(ObservableUtils.applyDefault())
                .subscribe(this::handleForgotUsernameResponse,
                        this::handleForgotUsernameError);
    }

    /**
     * Guard shared by the request methods. It shows the no_internet error using the field context
     * and returns false. logout and the session code use the overload that takes a context.
     */
    private boolean ensureNetworkAvailable() {
        if (!Util.isNetworkAvailable(context)) {
            view.showError(Applanga.getString(context.getResources(), R.string.no_internet));
            return false;
        }
        return true;
    }

    private void handleForgotUsernameResponse(DataResponse response) throws Exception {
        view.hideProgress();
        // Only status 200 is handled; any other status just hides the progress, with no message
        // and no log. Within 200, a non-null error code maps to a localized warning or error. For
        // example, "username_not_found" in any case matches through equalsIgnoreCase and shows
        // label_user_email_not_found, while an unknown code shows the server's message text.
        if (response.getStatusCode() == 200) {
            if (response.getErrorMessage()!=null) {
                if (response.getErrorMessage().equalsIgnoreCase("USER_DOES_NOT_HAVE_USERNAME"))//username is not require Case
                {
                    // This is the only code shown as a warning rather than an error.
                    view.showWarning(Applanga.getString(context.getResources(), R.string.label_user_dose_not_have_username));
                }else if (response.getErrorMessage().equalsIgnoreCase("USERNAME_NOT_FOUND"))//Email not register
                {
                    view.showError(Applanga.getString(context.getResources(), R.string.label_user_email_not_found));
                }else if (response.getErrorMessage().equalsIgnoreCase("NOT_REGISTERED"))//Email not register
                {
                    view.showError(Applanga.getString(context.getResources(), R.string.label_account_not_registered));
                }else if (response.getErrorMessage().equalsIgnoreCase("PARTICIPANT_ACCOUNT_DEACTIVE"))//Deactive participant
                {
                    view.showError(Applanga.getString(context.getResources(), R.string.label_account_deactivated));
                }else if (response.getErrorMessage().equalsIgnoreCase("EMAIL_NOT_VERIFIED"))//Never verified account
                {
                    view.showError(Applanga.getString(context.getResources(), R.string.label_verify_email));
                }else {
                    view.showError(response.getMessage());
                }
            }else {
                // A null error message is taken to mean the username was sent.
                view.showMessage(Applanga.getString(context.getResources(), R.string.label_username_has_been_sent));
            }
            // Logged under FORGOT_USERNAME for every 200 response, whether it succeeded or not.
            AppLogger.logMessage(LogTags.FORGOT_USERNAME, response.getMessage());
        }
    }

    /**
     * A failed request only ends the progress and is logged; the user sees no message.
     */
    private void handleForgotUsernameError(Throwable throwable) throws Exception {
        view.hideProgress();
        AppLogger.logException(ForgotPasswordPresenterImpl.class, throwable);
    }

    @Override
    public void signIn(String username, String password) {
        // The study list is fetched for the country saved in preferences, or for an empty country
        // id when none has been chosen yet.
        String countryId = PreferenceStore.get(true)
                .getString("countryId", "");
        // The cast runs before any request, so a context that is not an AppCompatActivity fails
        // here with a ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) context;
        view.showProgress();
        SubscriptionHelper.add(
            MainApp.dataProvider
                    .fetchStudyList(username, countryId, "participant")
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(body -> {
                            // A false success flag and a null or empty study list give the same
                            // FORGOT_PASS_PWD error. Once the language is confirmed, the text is
                            // looked up in Applanga by that key, with the bundled resource string
                            // passed alongside.
                            if (!body.getSuccess()) {
                                view.hideProgress();
                                if (LanguageConfirmationActivity.isLanguageConfirmed())
                                    view.showError(Applanga.getString("FORGOT_PASS_PWD", Applanga.getString(context.getResources(), R.string.FORGOT_PASS_PWD)));
                                else
                                    view.showError(Applanga.getString(context.getResources(), R.string.FORGOT_PASS_PWD));
                            } else {
                                view.hideProgress();
                                List<StudyListBody.Study> studies = body.getStudies();
                                if (studies != null && studies.size() > 0) {
                                    // Two or more studies open StudyListFragment so the user can
                                    // pick one, and the view is cast to ResetPasswordStepLayout
                                    // for it. Exactly one study is stored in StudyManager, and the
                                    // reset continues through forgotPassword2 with
                                    // isUserNavigation false, so a success shows the server
                                    // message instead of navigating.
                                    if (studies.size() > 1) {
                                        StudyListFragment fragment = StudyListFragment.newInstance((ArrayList) studies,
                                                (ResetPasswordStepLayout) view);
                                        fragment.show(activity.getSupportFragmentManager(), fragment.getTag());
                                    } else {
                                        StudyManager.getInstance().setStudyId(studies.get(0).getStudyId());
                                        forgotPassword2(username, password, false);
                                    }
                                } else {
                                    view.hideProgress();
                                    if (LanguageConfirmationActivity.isLanguageConfirmed())
                                        view.showError(Applanga.getString("FORGOT_PASS_PWD", Applanga.getString(context.getResources(), R.string.FORGOT_PASS_PWD)));
                                    else
                                        view.showError(Applanga.getString(context.getResources(), R.string.FORGOT_PASS_PWD));
                                }
                            }
                    }, this::handleForgotPasswordError));
    }

    @Override
    public boolean isValidEmail(String target) {
        return !android.text.TextUtils.isEmpty(target)
                && target.matches("^[\\w!#$%&'*+/=?`{|}~^-]+(?:\\.[\\w!#$%&'*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,6}$");
    }

    @Override
    public boolean isValidUsername(String username) {
        // Null or empty is rejected first; "jo.doe_1-x" passes and "jo doe" fails on the space.
        return !android.text.TextUtils.isEmpty(username) && username.matches("[A-Za-z0-9._-]+");
    }

    @Override
    @SuppressLint("CheckResult")
    public void resetPassword(String email, String languageId, boolean isUserNavigation) {
        // This calls forgotPassword with a null username, the e-mail in the second slot and true
        // as the last argument, whatever the caller passed. isUserNavigation only decides how
        // handleForgotPasswordResponse treats a success.
        if (!ensureNetworkAvailable()) return;
        view.showProgress();
        MainApp.dataProvider.forgotPassword(context, null, email, true)
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> handleForgotPasswordResponse(isUserNavigation, response),
                        this::handleForgotPasswordError);
    }

    @Override
    public void resetPasswordForInstance(String email, String languageId) {
        resetPassword(email, languageId, false);
    }

    @Override
    public void completeLogin(android.app.Activity activity) {
        // logout also checks the network first and replaces the stored context with this activity,
        // so offline nothing is signed out.
        logout(activity);
    }

    @Override
    public boolean isNotEmpty(String target) {
        return !android.text.TextUtils.isEmpty(target);
    }

    @Override
    @SuppressLint("CheckResult")
    public void forgotPassword2(String username, String password, boolean isUserNavigation) {
        // The same flag goes to the data provider and to handleForgotPasswordResponse, so one
        // value decides both the request and what a success does.
        if (!ensureNetworkAvailable()) return;
        view.showProgress();

        MainApp.dataProvider.forgotPassword(context, username, password, isUserNavigation)
                .compose(ObservableUtils.applyDefault())
                .subscribe(forgottenPasswordResponse ->
                                handleForgotPasswordResponse(isUserNavigation,
                                        forgottenPasswordResponse),
                        this::handleForgotPasswordError);
    }

    /**
     * Success with isUserNavigation ends the session the old password held (with its passcode)
     * and goes to the study screen, to sign in again; without it, it shows the server message.
     * Failure shows the message as an error and logs it under AUTH.
     */
    private void handleForgotPasswordResponse(boolean isUserNavigation,
                                              DataResponse forgottenPasswordResponse) throws Exception {
        // Progress is hidden before branching, so every outcome clears it.
        view.hideProgress();
        if (forgottenPasswordResponse.isSuccess()) {
            if (isUserNavigation) {
                MainApp.dataProvider.handlePasswordUpdate(context);
                view.navigateToStudy();
            } else {
                view.showMessage(forgottenPasswordResponse.getMessage());
            }
        } else {
            view.showError(forgottenPasswordResponse.getMessage());
            AppLogger.logMessage(LogTags.AUTH,
                    forgottenPasswordResponse.getMessage());
        }

    }

    private void handleForgotPasswordError(Throwable throwable) throws Exception {
            // Failures only end the progress and get logged; no message reaches the view.
            view.hideProgress();
            AppLogger.logException(ForgotPasswordPresenterImpl.class, throwable);
    }

    /**
     * Rebuilds the data provider on an IO thread, then finishes sign-in on the main thread. The
     * session is taken before the rebuild and reused afterwards, and failures are only logged
     * under STUDY_VERSION.
     */
    public void initializeApp(Context context) {
        UserSession session = AccountRepository.getInstance(context);
        SubscriptionHelper.add(
                Observable.fromCallable(() -> prepareStudyVersion(context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(success -> {
                        handleLoginResult(session, context, success);
                    }, ForgotPasswordPresenterImpl::logStudyVersionError));
    }

    /**
     * The order matters. The compile-time study version is saved on the old provider, the static
     * field is cleared, and MainApp builds a new provider. Only then can initApiClient run, since
     * dataProvider is null in between. The method returns true or throws, so handleLoginResult
     * always receives true from here.
     */
    private static Boolean prepareStudyVersion(Context context) throws Exception {
            MainApp.studyVersionChanged = true;
            MainApp.dataProvider.setCompliedTimeStudyVersion(context);
            MainApp.dataProvider = null;
            MainApp mainApp = (MainApp) context.getApplicationContext();
            mainApp.initDataProvider();
            MainApp.dataProvider.initApiClient();
            return true;
    }

    private void handleLoginResult(UserSession session, Context context, Boolean loggedIn) throws Exception {
        if (loggedIn) {
            // With several accounts, the view's e-mail plus the stored username and mobile pick
            // the current account. The "country" preference then sends it through loadAccount;
            // otherwise it is reopened only when a pin code exists, and that path needs the
            // context to be a MainActivity.
            if (session.hasMultipleAccounts()) {
                session.setCurrentAccount(view.getCurrentUserEmail(), Util.getCurrentUserName(), Util.getCurrentMobile());
                if (PreferenceStore.get(true).getBoolean("country", false)) {
                    loadAccount(context, session.getCurrentAccount().getEmail(), false);
                } else {
                    if (MainApp.storageAccess.hasPinCode(context)) {
                        ((MainActivity) context).onDataAuth();
                        UserNavigator userNavigator = new UserNavigator(context);
                        userNavigator.navigate(session.getCurrentAccount()
                                        .getEmail(), session.getCurrentAccount().getUsername(),
                                session.getCurrentAccount().getMobile());
                    }
                }
            } else {
                // With one account, the first account's username and mobile are paired with the
                // view's e-mail.
                session.setCurrentAccount(view.getCurrentUserEmail(),
                        session.getAccounts()
                                .get(0)
                                .getUsername(),
                        session.getAccounts()
                                .get(0)
                                .getMobile());
                // The stored PASSWORD_UPDATE flag is removed before the new provider handles the
                // password update and the view goes home.
                PreferenceStore.remove(PreferenceKeys.PASSWORD_UPDATE);

                    MainApp.dataProvider
                            .handlePasswordUpdate(context);

                view.navigateHome();

            }
        }
    }

    private static void logStudyVersionError(Throwable throwable) throws Exception {
        AppLogger.logError(LogTags.STUDY_VERSION, throwable, "Set compile time study version");
    }

    /**
     * Looks up the account by login id together with the current username and mobile. A country,
     * when present, is applied first, and that step already navigates or starts signInWithSession.
     * A language, when present, is saved afterwards, and only the instance app also switches the
     * locale and the Applanga language.
     */
    public void loadAccount(Context context, String loginId, boolean enableNotification) {
        Account account = AccountRepository.getInstance(context)
                .getAccounts()
                .get(loginId,
                        Util.getCurrentUserName(),
                        Util.getCurrentMobile());

        if (account.getCountry() != null) {
            applyCountry(context, account.getCountry(), loginId, enableNotification);
        }

        if (account.getLanguage() != null) {
            saveLanguage(account.getLanguage());
            if (MainApp.dataProvider.isInstanceAppEnable()) {
                applyLocale(context, account.getLanguage().languageCulture);
                Applanga.setLanguage(account.getLanguage().languageCulture);
                // Applanga.update is started with an empty callback, so nothing here waits for the
                // refreshed strings.
                Applanga.update(new com.applanga.android.ApplangaCallback() {
                    @Override
                    public void onLocalizeFinished(boolean initialized) {

                    }
                });
            }

        }
    }

    /**
     * Each country value is written with its own editor and apply call, under fixed keys that
     * other code reads, such as "countryId" in signIn.
     */
    public void applyCountry(Context context, LanguageCountryModel.Countries country, String loginId, boolean enableNotification) {
        PreferenceStore.get(true)
                .edit()
                .putString("countryBaseURL", country.baseUrl)
                .apply();
        PreferenceStore.get(true)
                .edit()
                .putString("countryId", country.country_id)
                .apply();
        PreferenceStore.get(true)
                .edit()
                .putString("countryName", country.name)
                .apply();
        PreferenceStore.get(true)
                .edit()
                .putString("countryIsoCode", country.isoCode3)
                .apply();
        PreferenceStore.get(true)
                .edit()
                .putString("countryIsoCode2", country.isoCode2)
                .apply();
        PreferenceStore.get(true)
                .edit()
                .putBoolean("isTelehealthEnable", country.isTelehealthEnabled)
                .apply();
        PreferenceStore.get(true)
                .edit()
                .putBoolean("isPinpointEnable", country.isPinpointEnable)
                .apply();
        PreferenceStore.get(true)
                .edit()
                .putString("groupName", country.groupName)
                .apply();
        PreferenceStore.get(true)
                .edit()
                .putString("serverlessWebSocketUrl", country.serverlessWebSocketUrl)
                .apply();

        // Hand the new WebSocket URL to the WebSocket manager
        WebSocketManager.INSTANCE.saveBaseUrl(country.serverlessWebSocketUrl);

        // With the new base URL stored, the API client is set up again, the account repository is
        // reloaded and fetched, and the cached ApiClient.retrofit and service fields are cleared.
        MainApp.dataProvider.initApiClient();
        AccountRepository.reload();
        AccountRepository.getInstance(context);
        ApiClient.retrofit = null;
        ApiClient.service = null;
        // enableNotification true checks the stored session against the server through
        // signInWithSession; false navigates straight to the account.
        if (enableNotification) {
            signInWithSession(context, loginId);
        } else {
            UserNavigator userNavigator = new UserNavigator(context);
            userNavigator.navigate(loginId,
                    Util.getCurrentUserName(),
                    Util.getCurrentMobile());
        }

    }

    public void applyLocale(Context context, String code) {
        // Codes with underscores become language tags first, so "pt_BR" becomes "pt-BR" and gives
        // a Portuguese (Brazil) locale. The layout direction follows the locale, so an Arabic code
        // switches to right-to-left.
        Locale locale = Locale.forLanguageTag(code.replace('_', '-'));
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy of the current configuration is changed and written back through
        // updateConfiguration, which updates this context's resources.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public void saveLanguage(LanguageCountryModel.LanguagesBean language) {
        // The culture code is also kept in PinCodeActivity's static module_language.
        PinCodeActivity.module_language = language.languageCulture;
        PreferenceStore.get(true)
                .edit()
                .putString("languageId", language.languageId)
                .apply();
        PreferenceStore.get(true)
                .edit()
                .putString("languageName", language.name)
                .apply();
        // The model's name goes under "languageName", and its languageName field goes under
        // "languageDisplayName".
        PreferenceStore.get(true)
                .edit()
                .putString("languageDisplayName", language.languageName)
                .apply();
        PreferenceStore.get(true)
                .edit()
                .putString("languageCulture", language.languageCulture)
                .apply();
        // languageCulture is stored under both "languageCulture" and "languageCultureFull".
        PreferenceStore.get(true)
                .edit()
                .putString("languageCultureFull", language.languageCulture)
                .apply();
    }


    @Override
    public void logout(Context context) {
        // The check uses the given context's resources. Offline, it returns before the stored
        // context is replaced.
        if (!ensureNetworkAvailable(context)) return;


        // Replacing the field makes later steps that read it, such as clearSession, use the
        // signing-out context.
        this.context = context;
        // When notifications are enabled, sign-out waits until NotificationHelper reports back.
        if (MainApp.dataProvider.isNotificationEnabled(context)) {
            requestNotificationCheck(enabled -> signOutAfterNotificationCheck(context, enabled));
        } else {
            signOutUser(context);
        }
    }

    /**
     * Same guard as the no-argument version, but strings are read from the passed context; the
     * error still goes to the attached view.
     */
    private boolean ensureNetworkAvailable(Context context) {
        if (!Util.isNetworkAvailable(context)) {
            view.showError(Applanga.getString(context.getResources(), R.string.no_internet));
            return false;
        }
        return true;
    }

    private void requestNotificationCheck(ResultCallback<Boolean> onFinish) {
        NotificationHelper.INSTANCE.check(onFinish);
    }

    private void signOutAfterNotificationCheck(Context context, Boolean notificationEnabled) {
        signOutUser(context);
    }

    /**
     * The session is taken before the call and used in the handler. Sign-out runs on an IO thread
     * and its handler on the main thread, while errors are only logged under SIGN_OUT.
     */
    private void signOutUser(Context context) {
        UserSession session = AccountRepository.getInstance(context);
        SubscriptionHelper.add(
                MainApp.dataProvider
                        .signOut(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> handleSignOutResponse(session, context, response),
                                ForgotPasswordPresenterImpl::logSignOutError));

    }

    private void handleSignOutResponse(UserSession session,
                                       Context context,
                                       DataResponse response) throws Exception {
        // With several accounts, the current account is chosen as in handleLoginResult and
        // reopened through loadAccount or, without the "country" preference, the pin-code path.
        // With one account, initializeApp rebuilds the data provider and handleLoginResult ends on
        // the home screen.
        if (session.hasMultipleAccounts()) {
            session.setCurrentAccount(view.getCurrentUserEmail(),
                    Util.getCurrentUserName(),
                    Util.getCurrentMobile());
            if (PreferenceStore.get(true)
                    .getBoolean("country", false)) {
                loadAccount(context, session.getCurrentAccount().getEmail(), false);
            } else {
                if (MainApp.storageAccess.hasPinCode(context)) {
                    ((MainActivity) context).onDataAuth();
                    UserNavigator userNavigator = new UserNavigator(context);
                    userNavigator.navigate(session.getCurrentAccount().getEmail(),
                            session.getCurrentAccount().getUsername(),
                            session.getCurrentAccount().getMobile());
                }
            }
        } else {
            initializeApp(context);
        }
    }

    private static void logSignOutError(Throwable throwable) throws Exception {
        AppLogger.logError(LogTags.SIGN_OUT, throwable, "Sign out exception");
    }


    /**
     * The stored access token goes into Authorization unchanged, with the device marked as Android
     * and the provider's client id added.
     */
    private Map<String, String> buildAuthHeaders(SessionInfo sessionInfo) {
        String sessionToken = sessionInfo.getAccessToken();

        Map<String, String> headers = new WeakHashMap<>();

        headers.put("Authorization", sessionToken);
        headers.put("latest_used_device", "Android");
        headers.put("clientId", MainApp.dataProvider.getClientId());

        return headers;
    }

    /**
     * A null session or token gives null, which signInWithSession treats as missing. Otherwise the
     * token is turned into JSON by Util.decoded, parsed into AccessToken, and its getPId value is
     * returned.
     */
    private String extractPatientId(SessionInfo sessionInfo) {
        if (sessionInfo == null || sessionInfo.getAccessToken() == null) {
            return null;
        }
        Gson gson = new Gson();
        String jsonToken = Util.decoded(sessionInfo.getAccessToken());
        AccessToken object = gson.fromJson(jsonToken, AccessToken.class);
        return object.getPId();
    }

    /**
     * A missing session, missing session info or empty patient id each end the attempt by making
     * loginId the current account, with no server call. Otherwise the participant record is
     * requested with the session headers on an IO thread and judged in handleSignInResponse; a
     * request error is only logged.
     */
    private void signInWithSession(Context context, String loginId) {
        if (!ensureNetworkAvailable(context)) return;
        AccountSession account = AccountRepository.getInstance(context)
                .getAccountSession(loginId);
        if (account == null || account.getSessionInfo() == null) {
            clearSession(loginId);
            return;
        }

        Map<String, String> headers = buildAuthHeaders(account.getSessionInfo());

        String patientId = extractPatientId(account.getSessionInfo());

        if (TextUtils.isEmpty(patientId)) {
            clearSession(loginId);
            return;
        }
        SubscriptionHelper.add(
                ApiClient.getService()
                        .getParticipantRecord(headers, patientId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> handleSignInResponse(context, loginId, result),
                                ForgotPasswordPresenterImpl::logSubscriptionError));
    }

    /**
     * Offline, no dialog appears. Otherwise the dialog's choice goes to handleNotificationResult
     * along with the login id.
     */
    private void promptNotificationChoice(Context context, String loginId) {
        if (!ensureNetworkAvailable(context)) return;
        view.showNotificationDialog((notifications, sitemodule) -> handleNotificationResult(context,
                loginId,
                notifications,
                sitemodule));

    }

    /**
     * Sets loginId, with the current username and mobile, as the repository's current account,
     * using the stored context rather than a passed one.
     */
    private void clearSession(String loginId) {
        AccountRepository.getInstance(context)
                .setCurrentAccount(loginId,
                        Util.getCurrentUserName(),
                        Util.getCurrentMobile());
    }
    /**
     * Handles sign-in response by either navigating using user navigator or prompting for notifications,
     * depending on app configuration.
     *
     * @param context App context
     * @param loginId Login id
     * @param response Response from sign-in request
     */
    private void handleSignInResponse(Context context,
                                      String loginId,
                                      Response response) throws Exception {
        if (response.isSuccessful()) {
            if (PreferenceStore.get(true)
                    .getBoolean("country", false)) {
                UserNavigator navigator = new UserNavigator(context);
                navigator.navigate(loginId,
                        Util.getCurrentUserName(),
                        Util.getCurrentMobile());
            } else {
                promptNotificationChoice(context, loginId);
            }
        } else {
            // A rejected request resets the current account to loginId before the error body is
            // read.
            clearSession(loginId);
            parseErrorBody(response);
        }
        // The status code and message are logged for both outcomes.
        AppLogger.logFormatted(LogTags.AUTH, "Status code : %s, %s",
                response.code(),
                response.message());
    }

    private void handleNotificationResult(Context context,
                                          String loginId,
                                          boolean isEnabled,
                                          String module) {
        // Only a true choice leads anywhere; false returns with no navigation. When notifications
        // are enabled, the NotificationHelper check runs first and navigateAfterNotification
        // continues. Otherwise the same choice is made at once: the "country" preference goes
        // through loadAccount with notifications on, and without it UserNavigator opens the
        // account.
        if (isEnabled) {
            if (MainApp.dataProvider
                    .isNotificationEnabled(context)) {
                requestNotificationCheck(notificationEnabled -> navigateAfterNotification(context,
                        loginId,
                        notificationEnabled));
            } else {
                if (PreferenceStore.get(true)
                        .getBoolean("country", false)) {
                    loadAccount(context, loginId, true);
                } else {
                    UserNavigator userNavigator = new UserNavigator(context);
                    userNavigator.navigate(loginId,
                            Util.getCurrentUserName(),
                            Util.getCurrentMobile());
                }
            }

        }
    }
    /**
     * Makes the same choice as handleNotificationResult once the check is done. loadAccount with
     * true reaches signInWithSession again, and while the "country" preference stays set that pass
     * navigates directly instead of prompting.
     */
    private void navigateAfterNotification(Context context,
                                           String loginId,
                                           Boolean notificationEnabled) {
        if (PreferenceStore.get(true)
                .getBoolean("country", false)) {
            loadAccount(context, loginId, true);
        } else {
            UserNavigator userNavigator = new UserNavigator(context);
            userNavigator.navigate(loginId,
                    Util.getCurrentUserName(),
                    Util.getCurrentMobile());
        }
    }


    /**
     * Only the throwable's message is logged under AUTH.
     */
    private static void logSubscriptionError(Throwable throwable) throws Exception {
        AppLogger.logFailure(LogTags.AUTH, throwable.getMessage());
    }

    private void parseErrorBody(Response<ResponseBody> response) {
        if (response.errorBody() != null) {
            try {

                // OkHttp lets a body be read as text only once. The text is then parsed into a
                // DataResponse, and a read failure is logged under AUTH.
                String jsonObject = response.errorBody().string();
                Gson gson = new Gson();
                DataResponse errorResponse = gson.fromJson(jsonObject,DataResponse.class);

            } catch (IOException e) {
                AppLogger.logFailure(LogTags.AUTH, "Error while parsing response. %s " + e.getMessage());
            }
        }
    }



}
