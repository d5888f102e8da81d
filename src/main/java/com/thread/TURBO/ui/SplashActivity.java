/*
 * Runs the splash screen that decides where the app goes at launch: it checks the passcode, checks
 * and downloads study configuration assets, restores study data, loads the language and country
 * lists, and then opens onboarding, country and language selection, or the main screen. Control
 * moves through asynchronous callbacks: onDataAuth or onDataReady may lead to initialize and
 * checkStudyVersion, whose response starts either downloadStudyVersion (ending in
 * downloadListener) or restoreStudyData (ending in onRestoreFinished). Both paths reach
 * proceedAfterSetup, which calls loadLanguagesAndCountries, and handleLanguageCountryResponse does
 * the final routing. State is shared through preferences such as configurationDownloaded,
 * studyVersion and restoreCompileStudyVersion, through MainApp statics such as restorePending, and
 * through the public static lists this class refills.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.applanga.android.Applanga;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.FileDownloadService;
import com.thread.TURBO.events.Events;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.model.StudyAssetsFiles;
import com.thread.TURBO.model.StudyVersionDetail;
import com.thread.TURBO.onboarding.OnboardingActivity;
import com.thread.TURBO.ui.fragment.CountryLanguageSelection.CountryItem;
import com.thread.TURBO.ui.fragment.CountryLanguageSelection.LanguageItem;
import com.thread.TURBO.ui.layout.PassCodeCreationStep;
import com.thread.TURBO.ui.layout.SignUpPinCodeCreationStepLayout;
import com.thread.TURBO.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.logging.AppLogger;
import app.logging.LogTags;

import app.session.AppLocaleManager;
import app.session.ConfigManager;
import app.session.WebSocketManager;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

import storage.EventLogger;

import okhttp3.ResponseBody;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.task.OrderedTask;
import org.talberia.backbone.utils.LogExt;
import org.talberia.backbone.utils.ObservableUtils;

import api.ApiClient;

/**
 * The suppression covers the unchecked casts of the StepResult in onActivityResult and of the
 * language map in downloadLanguageFile.
 */
@SuppressWarnings("unchecked")
public class SplashActivity extends StudyBaseActivity {
    /**
     * These lists are filled by handleLanguageCountryResponse. Being public and static, they
     * outlive this activity and are replaced with empty lists each time loadLanguagesAndCountries
     * runs. Reads made before that call see the data of an earlier load in the same process, or
     * null.
     */
    public static ArrayList<LanguageCountryModel.LanguagesBean> languages;
    /**
     * countries skips any country whose isHavingOnlyDraftLanguage is true, while allCountries
     * below receives every country from the response.
     */
    public static ArrayList<LanguageCountryModel.Countries> countries;
    public static ArrayList<LanguageCountryModel.LanguagesBean> allLanguages;
    public static ArrayList<LanguageCountryModel.Countries> allCountries;
    /**
     * Items built from the bean lists; languageItems and allLanguageItems receive the same items
     * in the same order.
     */
    public static ArrayList<LanguageItem> languageItems;
    public static ArrayList<LanguageItem> allLanguageItems;
    public static ArrayList<CountryItem> countryItems;
    private static final String TAG = SplashActivity.class.getCanonicalName();
    
    /**
     * Holds the study version that was active when the last download started, since both calls to
     * setNewVersionId pass the data provider's current version. onDownloadCompleted deletes that
     * version's folder.
     */
    public String newVersionId;
    /**
     * Set to true once a study-assets response arrives; while it is true, onInitializeResponse
     * skips another version check.
     */
    public boolean assetsDownloading;


    /**
     * Error callback for the language resource fetch; it drops the error without logging.
     */
    private static void ignoreLanguageError(Throwable e) throws Exception {
    }

    /**
     * Error callback of checkStudyVersion; it logs the error and starts no further step.
     */
    private void logVersionCheckError(Throwable e) throws Exception {
        LogExt.e(getClass(), e);
    }


    /**
     * Listener handed to FileDownloadService for the study-assets download. onDownloadFailed is
     * also called directly by the error callbacks of downloadStudyVersion and
     * handleAssetsResponse, so those failures hide the progress indicator the same way.
     */
    FileDownloadService.DownloadListener downloadListener = new FileDownloadService.DownloadListener() {
        @Override
        public void onDownloadCompleted() {
            Log.d(TAG, "onDownloadCompleted");

            Util.deleteDataDir(SplashActivity.this);

            // Deletes filesDir/<studyId>/<recorded version>; for example, studyId S1 and
            // newVersionId v1 give filesDir/S1/v1. The delete is skipped when no version was
            // recorded or when the recorded one equals the fixed id that checkStudyVersion and the
            // test-version switch also use.
            if (getNewVersionId() != null && !getNewVersionId().equals("b148484c-d11b-40cd-a76c-b0ea989c5f36")) {
                Util.deleteExitsFileDir(new File(getFilesDir().getAbsolutePath() + "/" + MainApp.dataProvider.getStudyId() + "/" + getNewVersionId()));
            }

            // These steps run in order: reload the configuration, point ResourcePathManager at the
            // data provider's current study version, and set configurationDownloaded.
            // handleTaskIntent, onResume and handleStudyVersionResponse read that flag on later
            // launches.
            ConfigManager.getInstance().reload();

            ResourcePathManager.studyVersion = MainApp.dataProvider.getStudyVersion();
            PreferenceStore.getPreferences(true).edit().putBoolean("configurationDownloaded", true).apply();

            ((MainApp) getApplicationContext()).onConfigurationDownloaded();
            MainApp.dataProvider.reloadStudy();
            ApiClient.initRetrofit();

            // With existing study data, the data is restored for the version saved under
            // studyVersion, and onRestoreFinished continues to proceedAfterSetup. Without study
            // data, setup proceeds directly.
            if (hasStudyData()) {
                MainApp.restorePending = true;
                // commit writes synchronously, so the cleared restoreCompileStudyVersion flag is
                // stored before the restore begins.
                PreferenceStore.getPreferences(true).edit().putBoolean("restoreCompileStudyVersion", false).commit();

                restoreStudyData(PreferenceStore.getPreferences(true).getString("studyVersion", ""));

                //  Restore survey data when compile a new version
                MainApp.studyManager.restoreSurveyData(MainApp.dataProvider.getUserId(), MainApp.dataProvider.getStudyVersion());
            } else {

                findViewById(R.id.progress).setVisibility(View.GONE);
                proceedAfterSetup();
            }
        }

        @Override
        public void onDownloadFailed() {
            // Hides the progress indicator and logs; no further step is started from here.
            findViewById(R.id.progress).setVisibility(View.GONE);
            Log.d(TAG, "onDownloadFailed");
        }

        @Override
        public void onDownloadProgress(int progress) {
            Log.d(TAG, progress + " % onDownloadProgress");
        }

        @Override
        public void onDownloadStarted() {
            Log.d(TAG, "onDownloadStarted");
        }
    };


    /**
     * Launches the passcode-creation task with request code 1245 unless a PIN is already stored;
     * the result comes back in onActivityResult.
     */
    private void startPasscodeCreation() {
        if (!hasPasscode()) {
            // The step id PassCodeCreation is the key onActivityResult uses to read this step's
            // result.
            PassCodeCreationStep passCodeCreationStep = new PassCodeCreationStep("PassCodeCreation", R.string.rsb_passcode);
            passCodeCreationStep.setStateOrdinal(SignUpPinCodeCreationStepLayout.State.CREATE.ordinal());
            startActivityForResult(PasscodeTaskActivity
                    .newIntent(this, new OrderedTask("task_passcode", passCodeCreationStep)), 1245);
        }
    }

    /**
     * Records an APP_LAUNCH event in Pinpoint with onboarding and splash category attributes.
     * onResume calls it only after configuration has been downloaded.
     */
    private void trackAppLaunch() {

        AnalyticsEvent analyticsEvent = MainApp.analytics.pinpoint(this).getManager()
                .getAnalyticsClient().createEvent(Events.Event.APP_LAUNCH.name())
                .withAttribute("CATEGORY", Events.Category.ON_BOARDING.name())
                .withAttribute("SUB_CATEGORY", Events.SubCategory.SPLASH.name());
        MainApp.analytics.pinpoint(this).recordEvent(analyticsEvent);

    }

    /**
     * Handles the passcode task result: it takes the TaskResult from the extra, reads the String
     * result of the PassCodeCreation step, and logs only whether a value was set. Any other
     * request code, or a non-OK result, goes to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {

        if (requestCode == 1245 && resultCode == RESULT_OK) {
            TaskResult taskResult = (TaskResult) result
                    .getSerializableExtra("ViewTaskActivity.ExtraTaskResult");
            StepResult<String> passCodeCreationResult = (StepResult<String>) taskResult
                    .getStepResult("PassCodeCreation");
            String passcodeTest = passCodeCreationResult.getResult();
            // the passcode itself is never written to the log
            AppLogger.info(LogTags.DEFAULT, "Splash set passcode %s ", passcodeTest != null ? "<set>" : "<none>");
        } else {
            super.onActivityResult(requestCode, resultCode, result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any callback calls findViewById(R.id.progress).
        setContentView(R.layout.activity_splash);
        handleTaskIntent();
    }

    /**
     * When the activity was started with extras and configuration has already been downloaded,
     * opens the task named by the task_id extra. A missing task_id passes null to openTask.
     */
    private void handleTaskIntent() {
        if ((getIntent().getExtras() != null) && PreferenceStore.getPreferences(true).getBoolean("configurationDownloaded", false)) {
            String taskIdentifier = getIntent().getExtras().getString("task_id", null);
            MainApp.studyManager.openTask(taskIdentifier);
        }
    }

    /**
     * Called after data authentication. After an app update it logs an event; if study data
     * exists, it shows progress, clears the study and survey caches and raises restorePending so
     * the data is restored later. It then stores the release string under RELEASE_VERSION. Both
     * branches continue in navigateNext.
     */
    @Override
    public void onDataAuth() {
        if (isAppUpdated()) {
            EventLogger.log("site_visit_notification_from_time");
            if (hasStudyData()) {
                findViewById(R.id.progress).setVisibility(View.VISIBLE);
                MainApp.dataProvider.clearStudyCache();
                MainApp.dataProvider.clearSurveyCache();
                MainApp.restorePending = true;
            }
            PreferenceStore.put(PreferenceKeys.RELEASE_VERSION, "1.0.47");
            navigateNext();
        } else {
            navigateNext();
        }


    }

    /**
     * With a stored passcode, the base class's onDataAuth takes over. A signed-in user without one
     * is sent to passcode creation, and anyone else continues in onDataReady.
     */
    private void navigateNext() {
        if (hasPasscode()) {
            super.onDataAuth();
        } else {
            if (MainApp.dataProvider.isSignedIn(this)) {
                startPasscodeCreation();
            } else {
                onDataReady();
            }
        }
    }

    /**
     * The splash closes after the base class handles the failure; onDataReady's initialize error
     * also lands here.
     */
    @Override
    public void onDataFailed() {
        super.onDataFailed();
        finish();
    }

    private boolean hasPasscode() {

        return MainApp.storageAccess.hasPinCode(this);
    }

    /**
     * Success callback of the language resource fetch; a null body is ignored.
     */
    private void onLanguageFileResponse(ResponseBody response) throws Exception {

        if (response != null) {
            downloadLanguageFile(response);
        }

    }

    /**
     * Runs downloadLanguageResource on a background thread. handleLanguageCountryResponse starts
     * it for the one language id it checks.
     */
    public class ResourceDownloadTask extends AsyncTask<String, Void, String> {
        String resourceUrl;


        public ResourceDownloadTask(String languageCulture, String androifResourceURL) {
            this.resourceUrl = androifResourceURL;
        }


        @Override
        protected String doInBackground(String... _params) {
            downloadLanguageResource(resourceUrl);
            return "download";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }


    /**
     * Streams the response body into filesDir/Languages/language.json, creating the folder if
     * needed. It then reloads LanguageSelectionActivity.languageStrings from that file, so the new
     * strings are held in memory.
     */
    private void downloadLanguageFile(ResponseBody response) {
        try {
            String filePath = getFilesDir().toString() + "/Languages";

            File destinationFile = new File(filePath);

            if (!destinationFile.exists()) {
                destinationFile.mkdirs();
            }
            // create a new file, specifying the path, and the filename
            // which we want to save the file as.
            File file = new File(destinationFile, "language.json");
            InputStream is = null;
            OutputStream os = null;

            try {
                // Copies the body in 4 KB chunks until read returns -1. For example, a 10,000-byte
                // body read in full buffers gives 4096, 4096 and 1808 bytes, and the log shows
                // running totals of 4096, 8192 and 10000.
                byte[] buff = new byte[1024 * 4];
                long downloaded = 0;
                // OkHttp's contentLength is -1 when no length is known, so the logged target can
                // read -1.
                long target = response.contentLength();

                is = response.byteStream();
                os = new FileOutputStream(file);

                while (true) {
                    int readed = is.read(buff);

                    if (readed == -1) {
                        break;
                    }
                    // write buff
                    os.write(buff, 0, readed);
                    downloaded += readed;

                    Log.v("",
                            "file download: " + downloaded + " of " + target);
                }

                os.flush();

                // A null result from readLanguageFile leaves the previous languageStrings map in
                // place.
                if (LanguageSelectionActivity.readLanguageFile(this.getBaseContext()) != null) {
                    LanguageSelectionActivity.languageStrings = (HashMap) LanguageSelectionActivity.readLanguageFile(this.getBaseContext());
                }

            } catch (IOException e) {

                // A read or write failure is logged, and the streams are still closed in the
                // finally block.
                Log.e("", "file download error: " + e.getMessage());

            } finally {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }

        } catch (IOException e) {
            // Catches an IOException thrown while closing the streams in the finally block.
            Log.e("", "file download error: " + e.getMessage());
        }
    }


    /**
     * Prepares filesDir/Languages and subscribes to the resource fetch; downloadLanguageFile
     * writes the response. File.delete removes a directory only when it is empty, so an existing
     * language.json keeps the folder, and mkdir then has nothing to create.
     */
    private void downloadLanguageResource(String androifResourceURL) {
        String filePath = getFilesDir().toString() + "/Languages";

        File destinationFile = new File(filePath);

        if (destinationFile.exists()) {
            destinationFile.delete();
        }
        destinationFile.mkdir();


        MainApp.dataProvider.fetchConsentDocument(androifResourceURL).compose(ObservableUtils.applyDefault()).subscribe(this::onLanguageFileResponse,
                SplashActivity::ignoreLanguageError);

    }

    /**
     * Parses the language and country JSON and fills the static lists. It saves the choice to
     * preferences when there is exactly one language or exactly one country, then routes the user.
     * Only an IOException from reading the body is caught here.
     */
    private void handleLanguageCountryResponse(ResponseBody response) throws Exception {


        Gson gson = new Gson();
        try {
            LanguageCountryModel languageCountryModel = gson.fromJson(
                    response.string(), LanguageCountryModel.class);

            // The whole parsed model is stored only when isInstanceAppEnable is true.
            if (MainApp.dataProvider.isInstanceAppEnable()) {
                PreferenceStore.put(PreferenceKeys.LANGUAGE_COUNTRY_JSON, languageCountryModel);
            }

            // Each language is added to both language lists and its culture is collected. A
            // ResourceDownloadTask starts when the language id matches the fixed id and the
            // resource URL is non-empty. Cultures go to the study manager only when there are two
            // or more.
            if (languageCountryModel != null && languageCountryModel.languages.size() > 0) {
                List<String> languageCulures = new ArrayList<>();
                for (LanguageCountryModel.LanguagesBean language : languageCountryModel.languages) {
                    languages.add(language);
                    allLanguages.add(language);
                    languageCulures.add(language.languageCulture);
                    if (language.languageId.equals("ca0af64b-9a40-11e9-8a9c-12046093208c") && !language.androifResourceURL.isEmpty()) {
                        new ResourceDownloadTask(language.languageCulture, language.androifResourceURL).execute();
                    }
                }
                if (languageCulures.size() > 1) {
                    MainApp.studyManager.setLanguageCultures(languageCulures);
                }
            }

            // Builds one LanguageItem per language and adds it to both item lists.
            if (languages != null && languages.size() > 0) {
                for (LanguageCountryModel.LanguagesBean languagesBean : languages) {

                    LanguageItem languageItem = new LanguageItem();
                    languageItem.setLanguageCulture(languagesBean.languageCulture);
                    languageItem.setName(languagesBean.name);
                    languageItem.setLanguageId(languagesBean.languageId);
                    languageItem.setLanguageName(languagesBean.languageName);
                    languageItem.setDraft(languagesBean.draft);
                    languageItems.add(languageItem);
                    allLanguageItems.add(languageItem);
                }
            }
            // With exactly one language, its id, culture and display name are saved, so no
            // language choice is needed. The culture is stored under both languageCulture and
            // languageCultureFull.
            if (languageItems != null && languageItems.size() > 0) {

                if (languageItems != null && languageItems.size() == 1) {

                    PreferenceStore.getPreferences(true).edit().putString("languageId", languageItems.get(0).getLanguageId()).apply();
                    PreferenceStore.getPreferences(true).edit().putString("languageCulture", languageItems.get(0).getLanguageCulture()).apply();
                    PreferenceStore.getPreferences(true).edit().putString("languageCultureFull", languageItems.get(0).getLanguageCulture()).apply();
                    PreferenceStore.getPreferences(true).edit().putString("languageDisplayName", languageItems.get(0).getDisplayName()).apply();
                }
            }

            if (languageCountryModel != null && languageCountryModel.countries.size() > 0) {
                for (LanguageCountryModel.Countries country : languageCountryModel.countries) {
                    // There are no braces, so only the countries add depends on this test;
                    // allCountries receives every country.
                    if (!country.isHavingOnlyDraftLanguage())
                        countries.add(country);
                    allCountries.add(country);
                }
            }
            // Builds one CountryItem per entry in countries, copying its ids, ISO codes, flags and
            // server URLs.
            if (countries != null && countries.size() > 0) {
                for (LanguageCountryModel.Countries country : countries) {

                    CountryItem countryItem = new CountryItem();

                    countryItem.setCountryId(country.country_id);
                    countryItem.setName(country.name);

                    countryItem.setPinpointEnable(country.isPinpointEnable);
                    countryItem.setIsoCode2(country.isoCode2);
                    countryItem.setIsoCode3(country.isoCode3);
                    countryItem.setTelehealthEnabled(country.isTelehealthEnabled);
                    countryItem.setBaseUrlServerless(country.baseUrlServerless);
                    countryItem.setBaseUrl(country.baseUrl);
                    countryItem.setGroupName(country.groupName);
                    countryItem.setServerlessWebSocketUrl(country.serverlessWebSocketUrl);

                    countryItems.add(countryItem);
                }
            }

            if (countryItems != null && countryItems.size() > 0) {

                // With exactly one country, its id, Pinpoint flag, WebSocket URL, ISO code and
                // serverless base URL are saved, and the WebSocket manager gets the URL.
                // countries.get(0) is the same country as countryItems.get(0), because the items
                // were built from countries in order.
                if (countryItems != null && countryItems.size() == 1) {
                    PreferenceStore.getPreferences(true).edit().putString("countryId", countryItems.get(0).getCountryId()).apply();
                    PreferenceStore.getPreferences(true).edit().putBoolean("isPinpointEnable", countryItems.get(0).isPinpointEnable()).apply();
                    PreferenceStore.getPreferences(true).edit().putString("serverlessWebSocketUrl", countryItems.get(0).getServerlessWebSocketUrl()).apply();

                    WebSocketManager.INSTANCE.saveBaseUrl(countryItems.get(0).getServerlessWebSocketUrl());

                    PreferenceStore.getPreferences(true).edit().putString("countryIsoCode2", countryItems.get(0).getIsoCode2()).apply();
                    PreferenceStore.getPreferences(true).edit().putString("baseUrlServerless", countries.get(0).baseUrlServerless).apply();
                }
            }

            // A user who is neither onboarded nor signed in goes to onboarding when there is one
            // language and one country, both already saved above, and to selection otherwise.
            // Anyone else goes to the main screen. For example, one language with two countries
            // leads to selection.
            if (!(PreferenceStore.getBoolean(PreferenceKeys.ONBOARDING_DONE, false)) && !MainApp.dataProvider.isSignedIn(this)) { // user neither onboarded nor signed in
                if (languageItems.size() == 1 && countryItems.size() == 1) {
                    // move user to onboarding
                    startOnboarding();
                } else {
                    startCountryAndLanguageSelection();
                }
            } else {
                startMainActivity();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void logLanguageLoadError(Throwable e) throws Exception {
        LogExt.e(getClass(), e);
    }

    private void logAssetsLoadError(Throwable e) throws Exception {
        LogExt.e(getClass(), e);
    }

    private static void ignoreAssetsError(Throwable e) throws Exception {
    }

    /**
     * Hands the body of the signed-URL response to FileDownloadService. The request targets
     * <dataDir>/asset_download with overwrite and resumable set, and its destination is
     * <dataDir>/<studyId>/<current study version>/, for example <dataDir>/S1/v2/. downloadListener
     * reports the outcome.
     */
    private void downloadStudyAssets(StudyAssetsFiles studyAssetsFiles, ResponseBody response) throws Exception {
        if (response != null) {
            String destination = Util.getDataDir(this).getAbsolutePath();
            File assetDownloadFile = new File(destination, "asset_download");
            String studyId = MainApp.dataProvider.getStudyId();
            String studyVersionId = MainApp.dataProvider.getStudyVersion();
            String sourcePath = assetDownloadFile.getAbsolutePath();
            String destinationPath = Util.getDataDir(this, studyId + "/" + studyVersionId + "/").getAbsolutePath();


            FileDownloadService.DownloadRequest request1 = new FileDownloadService.DownloadRequest(studyAssetsFiles.getSignedURL(), sourcePath);
            request1.setOverwrite(true);
            request1.setResumable(true);
            request1.setDestination(destinationPath);

            FileDownloadService.FileDownloader.download(request1,
                    downloadListener, response).attach(this);

        }
    }

    /**
     * Parses the study-assets response. When it has a non-empty signed URL, it fetches that URL
     * and passes the body to downloadStudyAssets, and a fetch error is logged and handled as a
     * failed download. A response without a signed URL starts nothing.
     */
    private void handleAssetsResponse(ResponseBody response) throws Exception {

        Gson gson = new Gson();

        try {
            // The flag is set before parsing, so even a response that fails to parse stops
            // onInitializeResponse from starting another version check.
            setAssetsDownloading(true);
            StudyAssetsFiles assetsFiles = gson.fromJson(
                    response.string(), StudyAssetsFiles.class);

            if (assetsFiles.getSignedURL() != null && !assetsFiles.getSignedURL().isEmpty()) {


                MainApp.dataProvider.fetchConsentDocument(assetsFiles.getSignedURL()).compose(ObservableUtils.applyDefault()).subscribe(body -> downloadStudyAssets(assetsFiles, body),
                        e -> {
                            logAssetsLoadError(e);
                            downloadListener.onDownloadFailed();
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result of dataProvider.initialize. While no asset download is pending, an online device
     * checks the study version. Offline, a signed-in user goes straight to the main screen, and a
     * signed-out user stays on the splash.
     */
    private void onInitializeResponse(DataResponse response) throws Exception {
        if (!assetsDownloading) {
            if (Util.isNetworkAvailable(this)) {

                checkStudyVersion();
            } else if (MainApp.dataProvider.isSignedIn(this)) {
                startMainActivity();
            }

        }
    }

    /**
     * Callback of restoreStudyData; setup continues only when the restore reports true.
     */
    private void onRestoreFinished(Boolean finished) {
        if (finished) {
            proceedAfterSetup();
        }
    }

    /**
     * Uses the version-check response to choose between downloading a study version, restoring
     * existing data and going on with setup. Progress is shown first and hidden here only on the
     * paths that call proceedAfterSetup directly.
     */
    private void handleStudyVersionResponse(ResponseBody response) throws Exception {

        Gson gson = new Gson();
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        try {
            StudyVersionDetail studyVersionDetail = gson.fromJson(response.string(), StudyVersionDetail.class);
            if (studyVersionDetail.isNewVersionAvailable()) {
                if (studyVersionDetail.getNewVersionId() != null) {
                    // For a new version that differs from the current one, the current version is
                    // kept for cleanup, the new id is committed under studyVersion, and the new
                    // version is downloaded. For example, current v1 and new v2 record v1, store
                    // v2 and download v2.
                    if (!studyVersionDetail.getNewVersionId().equals(MainApp.dataProvider.getStudyVersion())) {
                        setNewVersionId(MainApp.dataProvider.getStudyVersion());

                        String studyVersion = studyVersionDetail.getNewVersionId();

                        PreferenceStore.getPreferences(true).edit().putString("studyVersion", studyVersion).commit();

                        downloadStudyVersion(studyVersion);
                    } else {
                        // For the same version, it is downloaded if configuration was never
                        // downloaded. Otherwise the data is restored when study data exists and
                        // surveys are initialised, and setup proceeds in any other case.
                        if (!PreferenceStore.getPreferences(true).getBoolean("configurationDownloaded", false)) {
                            downloadStudyVersion(MainApp.dataProvider.getStudyVersion());
                        } else {
                            if (hasStudyData() && PreferenceStore.getFlag(PreferenceKeys.IS_SURVEY_INITITALIZED)) {
                                restoreStudyData(PreferenceStore.getPreferences(true).getString("studyVersion", ""));
                            } else {
                                findViewById(R.id.progress).setVisibility(View.GONE);
                                proceedAfterSetup();
                            }
                        }
                    }
                }
            } else {
                // Restore compiled study version when its available
                if (PreferenceStore.getPreferences(true).getBoolean("restoreCompileStudyVersion", false)) {
                    // With no new version, a pending compiled-version restore becomes
                    // restorePending, and the flag is cleared synchronously so it takes effect
                    // once.
                    MainApp.restorePending = true;
                    PreferenceStore.getPreferences(true).edit().putBoolean("restoreCompileStudyVersion", false).commit();
                }

                if (!PreferenceStore.getPreferences(true).getBoolean("configurationDownloaded", false)) {
                    downloadStudyVersion(MainApp.dataProvider.getStudyVersion());
                } else {

                    if (hasStudyData() && PreferenceStore.getFlag(PreferenceKeys.IS_SURVEY_INITITALIZED)) {
                        restoreStudyData(PreferenceStore.getPreferences(true).getString("studyVersion", ""));
                    } else {
                        // Switch to the test study version
                        if (ConfigManager.getInstance().hasFailedTestVersion()) {
                            // Switching to the fixed version id records the current version for
                            // cleanup, then stores and downloads the fixed id.
                            setNewVersionId(MainApp.dataProvider.getStudyVersion());
                            PreferenceStore.getPreferences(true).edit().putString("studyVersion", "b148484c-d11b-40cd-a76c-b0ea989c5f36").commit();
                            downloadStudyVersion("b148484c-d11b-40cd-a76c-b0ea989c5f36");
                        } else {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            proceedAfterSetup();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens country and language selection with isRefresh set, and closes the splash.
     */
    protected void startCountryAndLanguageSelection() {
        startActivity(new Intent(this, CountryAndLanguageSelectionActivity.class).putExtra("isRefresh", true));
        finish();
    }

    protected void startMainActivity() {

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK clears the task, so Back does not return to the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    protected void startOnboarding() {
        Intent intent1 = new Intent(this, OnboardingActivity.class);
        startActivity(intent1);
        finish();
    }

    /**
     * Restores study data for the given version from the study manager's current data;
     * onRestoreFinished receives the outcome.
     */
    public void restoreStudyData(String newStudyVersion) {
        MainApp.studyManager.restoreStudyVersion(newStudyVersion, MainApp.studyManager.getStudyData(), this::onRestoreFinished);
    }

    /**
     * Clicking forgot-passcode on this screen does nothing.
     */
    @Override
    public void forgotPasscodeClicked(View v) {
        //don't implement
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Launch tracking and the session timer run only after configuration has been downloaded.
        if (PreferenceStore.getPreferences(true).getBoolean("configurationDownloaded", false)) {
            trackAppLaunch();
            MainApp.analytics.sessionTimer().start("APP_SESSION_DURATION");
            AppLogger.info("APP_LAUNCH", "App Launch");
        }
    }

    /**
     * Called by the base class and by navigateNext for a user without a passcode who is not signed
     * in. A signed-in user without a PIN creates one first. Otherwise, when isInstanceAppEnable is
     * false, the data provider is initialised and the flow continues in onInitializeResponse; when
     * it is true, languages and countries load directly, skipping the version check.
     */
    @Override
    public void onDataReady() {
        super.onDataReady();
        // Signed in without a passcode (the first sign-in: no PIN locked the data): it is set first.
        if (MainApp.dataProvider.isSignedIn(this) && !hasPasscode()) {
            startPasscodeCreation();
        } else if (!MainApp.dataProvider.isInstanceAppEnable()) {
            MainApp.dataProvider.initialize(this).compose(ObservableUtils.applyDefault()).subscribe(this::onInitializeResponse,
                    e -> {
                        LogExt.e(getClass(), e);
                        onDataFailed();
                    });
        } else {
            loadLanguagesAndCountries();
        }
    }


    public void setAssetsDownloading(boolean assetsDownloading) {
        this.assetsDownloading = assetsDownloading;
    }

    public void setNewVersionId(String newVersionId) {
        this.newVersionId = newVersionId;
    }

    /**
     * Wraps the base context with Applanga before the activity uses it, so resources are looked up
     * through the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Applanga.wrapContext(newBase));
    }

    // Check Study version
    public void checkStudyVersion() {
        // Sends the current study id and version together with the fixed version id; the answer
        // goes to handleStudyVersionResponse.
        MainApp.dataProvider.getStudyVersionDetail(this, MainApp.dataProvider.getStudyId(), MainApp.dataProvider.getStudyVersion(),
                "b148484c-d11b-40cd-a76c-b0ea989c5f36").compose(ObservableUtils.applyDefault()).subscribe(
                this::handleStudyVersionResponse, this::logVersionCheckError);
    }

    /**
     * Applies the saved locale. It opens the main screen only when Applanga is enabled, the
     * language preference is true and the user is onboarded or signed in. Every other case loads
     * languages and countries, whose handler does the routing.
     */
    public void proceedAfterSetup() {

        AppLocaleManager.getInstance().applyLocale();
        if (MainApp.dataProvider.isApplangaEnable()) {

            boolean isLanguageDownloaded = PreferenceStore.getPreferences(true).getBoolean("language", false);
            if (isLanguageDownloaded) {
                if (PreferenceStore.getBoolean(PreferenceKeys.ONBOARDING_DONE, false) || MainApp.dataProvider.isSignedIn(this)) { // user onboarded or signed in
                    startMainActivity();
                } else {
                    loadLanguagesAndCountries();
                }
            } else {
                loadLanguagesAndCountries();
            }
        } else {
            loadLanguagesAndCountries();
        }

    }

    /**
     * Resets all seven static lists to new empty lists before the request, so a repeated load does
     * not append to earlier results.
     */
    public void loadLanguagesAndCountries() {
        languages = new ArrayList<LanguageCountryModel.LanguagesBean>();
        countries = new ArrayList<LanguageCountryModel.Countries>();
        allLanguages = new ArrayList<LanguageCountryModel.LanguagesBean>();
        allCountries = new ArrayList<LanguageCountryModel.Countries>();
        languageItems = new ArrayList<LanguageItem>();
        allLanguageItems = new ArrayList<LanguageItem>();
        countryItems = new ArrayList<CountryItem>();
        MainApp.dataProvider.fetchParticipantConsent(MainApp.dataProvider.getStudyId(), MainApp.dataProvider.getStudyVersion()).compose(ObservableUtils.applyDefault()).subscribe(
                this::handleLanguageCountryResponse, this::logLanguageLoadError);
    }

    /**
     * Requests the asset description for the given version of the current study. Success goes to
     * handleAssetsResponse; an error is logged and treated as a failed download.
     */
    public void downloadStudyVersion(String newVersion) {
        MainApp.dataProvider.getStudyAssets(MainApp.dataProvider.getStudyId(), newVersion).compose(ObservableUtils.applyDefault()).subscribe(
                this::handleAssetsResponse, e -> {
                    logAssetsLoadError(e);
                    downloadListener.onDownloadFailed();
                });
    }

    public String getNewVersionId() {
        return newVersionId;
    }

}
