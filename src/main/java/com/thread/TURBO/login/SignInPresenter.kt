/*
 * Drives participant sign-in from credentials to a ready study. signIn saves the entered
 * credentials, calls the site sign-in endpoint on an I/O thread and handles the reply on the main
 * thread. A successful session goes either through StudyManager's instance-app setup, which calls
 * back onAppInitialized, or straight to onSessionReceived. That method compares study versions and
 * either completes sign-in or downloads new study assets, whose listener then completes it. Error
 * replies become dialogs whose confirm actions retry through signInWithStoredData. attachView must
 * run first, because most paths dereference the view with !!.
 */
package com.thread.TURBO.login

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.text.Html
import android.text.TextUtils
import prefs.PreferenceKeys
import prefs.PreferenceStore
import app.resources.ResourceColors
import com.applanga.android.Applanga
import com.google.gson.Gson
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.bridge.FileDownloadService.DownloadListener
import com.thread.TURBO.bridge.FileDownloadService.DownloadRequest
import com.thread.TURBO.bridge.FileDownloadService.FileDownloader
import com.thread.TURBO.bridge.ParticipantStatus
import com.thread.TURBO.bridge.SessionInfo
import com.thread.TURBO.bridge.body.AccessToken
import com.thread.TURBO.model.LanguageCountryModel
import com.thread.TURBO.model.StudyAssetsFiles
import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity
import com.thread.TURBO.ui.LanguageConfirmationActivity
import com.thread.TURBO.ui.LanguageSelectionActivity
import com.thread.TURBO.ui.SplashActivity
import com.thread.TURBO.utils.Util
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import instance.InstanceAppConfig
import study.StudyManager
import app.logging.AppLogger
import app.logging.LogTags
import okhttp3.ResponseBody
import org.talberia.backbone.DataResponse
import org.talberia.backbone.ResourcePathManager
import org.talberia.backbone.ui.PinCodeActivity
import org.talberia.backbone.utils.ObservableUtils
import retrofit2.Response
import subscriptions.SubscriptionHelper

class SignInPresenter(private val context: Context) : BasePresenter, StudyManager.Listener {

    /**
     * Set only by attachView. Most methods use view!!, so they throw if no view was attached.
     */
    private var view: SignInView? = null
    /**
     * Latest session from the server, set by onSessionReceived or, on the instance-app path, by
     * setSessionInfo. It is read later by onAppInitialized and by the download completion.
     */
    private var sessionInfo: SessionInfo? = null
    /**
     * countryCode and phoneNumber are saved by signIn and onSessionReceived and read with !! by
     * the retry, download-completion and onAppInitialized paths.
     */
    private var countryCode: String? = null
    private var phoneNumber: String? = null
    /**
     * Only signIn sets pinCode; signInWithStoredData resends it unchanged.
     */
    private var pinCode: String? = null
    /**
     * Study version in use before a newer one is fetched; the download completion deletes that
     * version's extracted folder.
     */
    private var oldStudyVersion: String? = null

    override fun attachView(baseView: SignInView) {
        view = baseView
    }

    /**
     * lang must not be null: a null lang throws. Layout direction
     * follows the locale, so right-to-left languages mirror the layout.
     */
    fun setLocale(lang: String?) {
        // Locale.forLanguageTag expects hyphens, so an underscore form such as "en_US" is turned
        // into "en-US", giving language "en" and country "US".
        val myLocale = Locale.forLanguageTag(lang!!.replace('_', '-'))
        Locale.setDefault(myLocale)
        val res: Resources = context.resources
        val conf = Configuration(res.configuration)
        conf.locale = myLocale
        conf.setLayoutDirection(myLocale)
        // Only the resources of the presenter's context are updated, so later lookups through them
        // use the new locale.
        res.updateConfiguration(conf, res.displayMetrics)
    }

    /**
     * Receives callbacks from the FileDownloader started in fetchStudyAssets. Only a completed
     * download continues sign-in.
     */
    private val downloadListener: DownloadListener = object : DownloadListener {
        override fun onDownloadFailed() {
            // On failure both progress indicators are hidden and sign-in stops here, with nothing
            // shown to the participant.
            Util.hideProgressDialog()
            view?.hideProgress()

            AppLogger.debug("SignInPresenterImp", "onDownloadFailed")
        }

        override fun onDownloadProgress(progress: Int) {

            AppLogger.debug("SignInPresenterImp", "$progress % onDownloadProgress")
        }

        override fun onDownloadCompleted() {
            AppLogger.debug("SignInPresenterImp", "onDownloadCompleted")
            Util.deleteDataDir(context)
            // The previous version's folder at filesDir/<studyId>/<oldVersion> is removed, unless
            // no old version was recorded or it equals the fixed id tested here.
            if (oldStudyVersion != null && oldStudyVersion != "b148484c-d11b-40cd-a76c-b0ea989c5f36") {
                val oldFile =
                    File(context.filesDir.absolutePath + "/" + MainApp.dataProvider.studyId + "/" + oldStudyVersion)
                Util.deleteExitsFileDir(oldFile)
            }
            // Reads the version that fetchStudyAssets committed to "studyVersion" before starting
            // the download; it is empty if the key is absent.
            ResourcePathManager.studyVersion =
                PreferenceStore.getPrefs(true).getString("studyVersion", "")
            // The downloaded flag is stored before MainApp is told the configuration arrived.
            PreferenceStore.getPrefs(true).edit().putBoolean("configurationDownloaded", true).apply()
            val mainApp = context.applicationContext as MainApp
            mainApp.onConfigurationDownloaded()

            // Continues sign-in with the session and credentials stored by onSessionReceived; the
            // !! calls throw if they were never set.
            completeSignIn(sessionInfo, countryCode!!, phoneNumber!!)
        }

        override fun onDownloadStarted() {
            AppLogger.debug("SignInPresenterImp", "onDownloadStarted")
        }
    }

    /**
     * Returns the same listener instance that fetchStudyAssets passes to the downloader.
     */
    fun getDownloadListener(): DownloadListener {
        return downloadListener
    }

    /**
     * Reached from a 419 reply when the shared language list is null. It fills SplashActivity's
     * country and language lists from the participant-consent response and then asks the
     * participant to confirm the language the server named in response.language.
     */
    private fun loadLanguageCountryConfig(response: DataResponse) {
        // Both lists are replaced before the request, so they are empty rather than null even if
        // the request fails.
        SplashActivity.languages = ArrayList()
        SplashActivity.countries = ArrayList()

        MainApp.dataProvider.fetchParticipantConsent(
            MainApp.dataProvider.studyId,
            MainApp.dataProvider.studyVersion
        )
            .compose(ObservableUtils.applyDefault())
            .subscribe({ responseBody: ResponseBody ->
                val gson = Gson()
                try {
                    val languageCountryModel =
                        gson.fromJson(responseBody.string(), LanguageCountryModel::class.java)
                    if (languageCountryModel != null && languageCountryModel.countries.size > 0) {
                        for (c in languageCountryModel.countries) {
                            SplashActivity.countries.add(c)
                        }
                    }
                    if (languageCountryModel != null && languageCountryModel.languages.size > 0) {
                        // If only one language is available then set it by default
                        if (languageCountryModel.languages.size == 1) {
                            // With exactly one language available, its id and culture are saved at
                            // once, before any dialog is shown.
                            PreferenceStore.getPrefs(true).edit()
                                .putString("languageId", languageCountryModel.languages[0].languageId)
                                .apply()
                            PreferenceStore.getPrefs(true).edit().putString(
                                "languageCulture", languageCountryModel.languages[0].languageCulture
                            ).apply()
                        }
                        for (l in languageCountryModel.languages) {
                            SplashActivity.languages.add(l)
                        }

                        var language: LanguageCountryModel.LanguagesBean? = null
                        // Linear scan where the last matching languageId wins; with no match no
                        // dialog appears, and the participant is left without feedback.
                        for (l in SplashActivity.languages) {
                            if (l.languageId == response.language) {
                                language = l
                            }
                        }
                        if (language != null) {
                            // Message text comes from Applanga, with the key as fallback, or from
                            // the translations map, whose lookup can return null.
                            if (LanguageConfirmationActivity.isApplangaEnabled()) showLanguageConfirmDialog(
                                Applanga.getString(response.message, response.message),
                                language
                            ) else showLanguageConfirmDialog(
                                LanguageSelectionActivity.translations[response.message], language
                            )
                        }
                    }
                } catch (e: IOException) {
                    // Only IOException from reading the body is caught here; other failures go to
                    // the error callback below.
                    e.printStackTrace()
                }
            }, { throwable: Throwable -> AppLogger.error(javaClass, throwable) })
    }

    /**
     * Decodes the access token with Util.decoded and parses it as an AccessToken JSON to read its
     * status. Returns null when the session is null or the token is empty.
     */
    private fun getParticipantStatus(info: SessionInfo?): String? {
        if (info != null && !TextUtils.isEmpty(info.accessToken)) {
            return Gson().fromJson(Util.decoded(info.accessToken), AccessToken::class.java).status
        }
        return null
    }

    private fun isWithdrawnParticipant(info: SessionInfo?): Boolean {
        // Case-insensitive match against the enum constant's name; a null status yields false.
        return ParticipantStatus.WITHDRAWSTUDY.name.equals(getParticipantStatus(info), ignoreCase = true)
    }

    /**
     * Evaluated on every access, so it reflects the current InstanceAppConfig state.
     */
    val hasInstanceAppEnabled: Boolean
        get() = InstanceAppConfig.getInstance().isEnabled()

    fun setSessionInfo(sessionInfo: Any) {
        // The cast throws ClassCastException if the body is not a SessionInfo.
        this.sessionInfo = sessionInfo as SessionInfo
    }

    fun setOldStudyVersion(oldStudyVersion: String) {
        this.oldStudyVersion = oldStudyVersion
    }

    fun getOldStudyVersion(): String? {
        return oldStudyVersion
    }


    /**
     * Null until a session has been stored.
     */
    override fun getDataModel(): Any? {
        return sessionInfo
    }

    /**
     * Shown for a 409 reply. Yes marks the participant as a legacy user and resends the stored
     * credentials; Cancel only dismisses.
     */
    fun showErrorAlert(string: String?) {
        if (context == null) return
        val normalDialog = AlertDialog.Builder(context)
        val builder = Applanga.setNegativeButton(
            Applanga.setPositiveButton(
                Applanga.setMessage(normalDialog, string), Applanga.getString(context.resources, R.string.yes)
            ) { _: DialogInterface?, _: Int ->
                SignInStepLayout.legacyUser = true
                signInWithStoredData()
            },
            Applanga.getString(context.resources, R.string.label_cancel),
        ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }.create()
        builder.show()
    }


    private fun openCountrySelection() {
        val intent = Intent(context, CountryAndLanguageSelectionActivity::class.java)
        // isRefresh false opens the selection screen in its first-run mode rather than as a
        // refresh.
        intent.putExtra("isRefresh", false)
        context.startActivity(intent)
    }

    /**
     * Used for 429 replies and for the PARTICIPANT_CONFIGURED_COUNTRY_ERROR message. The text is
     * rendered as HTML, so markup in the translated string is honoured.
     */
    fun showChangeCountryAlert(string: String?) {
        if (context == null) return
        val normalDialog = AlertDialog.Builder(context)
        val builder = Applanga.setNegativeButton(
            Applanga.setPositiveButton(
                Applanga.setMessage(normalDialog, Html.fromHtml(string)),
                Applanga.getString(context.resources, R.string.change_country_btn_text)
            ) { dialog: DialogInterface, _: Int ->
                openCountrySelection()
                dialog.dismiss()
            },
            Applanga.getString(context.resources, R.string.rsb_cancel),
        ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }.create()
        builder.show()
    }

    /**
     * Single-button dialog. OK saves the language, applies it to resources, Applanga and
     * PinCodeActivity, and then retries sign-in as a legacy user. Callers pass a non-null
     * language; a null one would throw at language!!.
     */
    fun showLanguageConfirmDialog(
        string: String?,
        language: LanguageCountryModel.LanguagesBean?,
    ) {
        if (context == null) return
        val normalDialog = AlertDialog.Builder(context)
        val dialog = Applanga.setPositiveButton(
            Applanga.setMessage(normalDialog, Html.fromHtml(string)),
            Applanga.getString(context.resources, R.string.label_ok)
        ) { dialog: DialogInterface, _: Int ->
            saveLanguagePreferences(language!!)
            // The same languageCulture string feeds setLocale, Applanga and PinCodeActivity, so
            // all three stay in step.
            setLocale(language.languageCulture)
            Applanga.setLanguage(language.languageCulture)
            PinCodeActivity.module_language = language.languageCulture

            // The retry runs inside Applanga.update's callback, so it starts only after that
            // update reports back, not straight on OK.
            Applanga.update { _ ->
                SignInStepLayout.legacyUser = true
                signInWithStoredData()
            }
            dialog.dismiss()
        }

        val d = dialog.create()
        d.show()
    }

    /**
     * Writes five preference keys with separate apply calls. languageCulture and
     * languageCultureFull receive the same value.
     */
    private fun saveLanguagePreferences(language: LanguageCountryModel.LanguagesBean) {
        PinCodeActivity.module_language = language.languageCulture
        PreferenceStore.getPrefs(true).edit().putString("languageId", language.languageId)
            .apply()
        PreferenceStore.getPrefs(true).edit().putString("languageName", language.name)
            .apply()
        PreferenceStore.getPrefs(true).edit()
            .putString("languageDisplayName", language.languageName).apply()
        PreferenceStore.getPrefs(true).edit()
            .putString("languageCulture", language.languageCulture).apply()
        PreferenceStore.getPrefs(true).edit()
            .putString("languageCultureFull", language.languageCulture)
            .apply()
    }

    /**
     * Resends the credentials saved by signIn, with SignInStepLayout.legacyUser in the flag
     * position that signIn fills from fromWelcome. Language and country come from preferences and
     * default to "".
     */
    fun signInWithStoredData() {
        val languageId: String =
            PreferenceStore.getPrefs(true).getString("languageId", "")!!
        val countryId: String =
            PreferenceStore.getPrefs(true).getString("countryId", "")!!
        // The network check comes before the progress indicator, so an offline attempt only shows
        // a message.
        if (!Util.isNetworkAvailable(context)) {
            view!!.showMessage(Applanga.getString(context.resources, R.string.no_internet))
            return
        }
        view!!.showProgress()
        val subscription = MainApp.dataProvider
            .signInWithSite(
                phoneNumber,
                pinCode,
                languageId,
                countryId,
                null,
                SignInStepLayout.legacyUser,
                true
            ) .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ res ->
                if (res.isSuccessful && res.body() != null) {
                    // Instance-app path: the session is stored and StudyManager is set up; its
                    // onAppInitialized callback later continues into onSessionReceived.
                    if (MainApp.dataProvider.isInstanceAppEnable) {
                        setSessionInfo(res.body()!!)
                        StudyManager.getInstance().setStudyVersionId((res.body() as SessionInfo).studyVersionId)
                        StudyManager.getInstance().initInstanceApp(context, view as SignInStepLayout)
                    } else {
                        // Unlike signIn, this path does not copy the legacy flag, country code or
                        // phone number onto the session before passing it on.
                        onSessionReceived(
                            (res.body() as SessionInfo?)!!, countryCode!!,
                            phoneNumber!!
                        )
                    }
                } else {
                    view!!.hideProgress()
                    // Failures here only show the translated message. They do not go through
                    // handleSignInErrorResponse, so no 409, 419 or 429 dialog appears on a retry.
                    val jsonObj =
                        Gson().fromJson(res.errorBody()!!.string(), DataResponse::class.java)
                    if (LanguageConfirmationActivity.isApplangaEnabled()) {
                        view!!.showMessage(Applanga.getString(jsonObj.message, jsonObj.message))
                    } else {
                        view!!.showMessage(LanguageSelectionActivity.translations[jsonObj.message])
                    }
                }
            }, { e: Throwable? ->
                view!!.hideProgress()
                AppLogger.errorFormat(LogTags.DEFAULT, "SignIn Error: %s ", e)
            })
        // The subscription is registered with SubscriptionHelper, like the one in signIn.
        SubscriptionHelper.add(subscription)
    }

    /**
     * Two requests: asset metadata for the signed URL, then the archive itself. A null or empty
     * URL stops here, and sign-in does not complete. Errors from the second request hide the
     * progress and are logged.
     */
    fun fetchStudyAssets(version: String?) {
        MainApp.dataProvider.getStudyAssets(MainApp.dataProvider.studyId, version)
            .compose(ObservableUtils.applyDefault())
            .subscribe({ responseBody: ResponseBody ->
                val gson = Gson()
                try {
                    val studyAssetsFiles =
                        gson.fromJson(responseBody.string(), StudyAssetsFiles::class.java)
                    // Skips the download when the signed URL is null or empty. The progress stays
                    // visible and sign-in does not continue.
                    if (studyAssetsFiles.getSignedURL() != null && studyAssetsFiles.getSignedURL().length != 0) {
                        var service = MainApp.dataProvider.fetchConsentDocument(studyAssetsFiles.getSignedURL())
                        service
                            .compose(ObservableUtils.applyDefault())
                            .subscribe({ responseBody1: ResponseBody? ->
                                if (responseBody1 != null) {
                                    // commit writes synchronously, so the version is stored before
                                    // the download completion reads "studyVersion".
                                    PreferenceStore.getPrefs(true).edit().putString("studyVersion", version)
                                        .commit()
                                    // The archive is saved to <data dir>/asset_download before
                                    // extraction.
                                    val sdCard = Util.getDataDir(context).absolutePath
                                    val assetsDirectory =
                                        File(sdCard, "asset_download")
                                    val compressed =
                                        assetsDirectory.absolutePath
                                    // The extract path is built from the data provider's studyId
                                    // and studyVersion as they read when this reply arrives.
                                    val extracted = Util.getDataDir(
                                        context, MainApp.dataProvider.studyId + "/" +
                                                MainApp.dataProvider.studyVersion + "/"
                                    ).absolutePath

                                    val request = DownloadRequest(
                                        studyAssetsFiles.getSignedURL(), compressed
                                    )
                                    // The downloader is told to unzip into the extract path and
                                    // then delete the archive.
                                    request.setRequiresUnzip(true)
                                    request.setDeleteZipAfterExtract(true)
                                    request.setExtractPath(extracted)
                                    // The already-received body is handed to the downloader, and
                                    // the outcome is reported only through downloadListener.
                                    FileDownloader.create(
                                        request, downloadListener,
                                        responseBody1
                                    ).download(context)
                                }
                            }, { e: Throwable? ->
                                view?.hideProgress()
                                AppLogger.errorFormat(LogTags.DEFAULT, "Study assets download error: %s ", e)
                            })
                    }
                } catch (e: Exception) {
                    // Parsing or setup errors from the first reply are only printed; the progress
                    // indicator is left as it is.
                    e.printStackTrace()
                }
            }, { throwable: Throwable ->
                view?.hideProgress()
                AppLogger.error(javaClass, throwable)
            })
    }


    /**
     * Maps a failed sign-in reply by HTTP status. 409 gives a retry alert, 419 asks to confirm a
     * language, 429 offers a country change, and any other status shows the translated message.
     */
    private fun handleSignInErrorResponse(res: Response<SessionInfo?>) {
        try {
            view!!.hideProgress()
            val response = Gson().fromJson(res.errorBody()!!.string(), DataResponse::class.java)
            if (res.code() == 409) {
                if (LanguageConfirmationActivity.isApplangaEnabled()) {
                    showErrorAlert(Applanga.getString(response.message, response.message))
                } else {
                    showErrorAlert(LanguageSelectionActivity.translations[response.message])
                }
            } else if (res.code() == 419) {
                // If the language list was never loaded it is fetched first;
                // loadLanguageCountryConfig then shows the same confirmation dialog.
                if (SplashActivity.languages != null) {
                    val selectedLanguageId = response.language
                    val selectedLanguage = findLanguageById(selectedLanguageId)
                    // If the named language is not in the list, no dialog is shown; the progress
                    // is already hidden.
                    if (selectedLanguage != null) {
                        if (LanguageConfirmationActivity.isApplangaEnabled()) showLanguageConfirmDialog(
                            Applanga.getString(response.message, response.message),
                            selectedLanguage
                        ) else showLanguageConfirmDialog(
                            LanguageSelectionActivity.translations[response.message], selectedLanguage
                        )
                    }
                } else {
                    loadLanguageCountryConfig(response)
                }
            } else if (res.code() == 429) {
                if (LanguageConfirmationActivity.isApplangaEnabled()) {
                    showChangeCountryAlert(Applanga.getString(response.message, response.message))
                } else {
                    showChangeCountryAlert(LanguageSelectionActivity.translations[response.message])
                }

            } else if (LanguageConfirmationActivity.isApplangaEnabled()) {
                // The raw message key is compared before translation, so this country error gets
                // the change-country dialog whichever translation source is used.
                if (response.message == "PARTICIPANT_CONFIGURED_COUNTRY_ERROR") {
                    showChangeCountryAlert(Applanga.getString(response.message, response.message))
                } else {
                    view!!.showError(Applanga.getString(response.message, response.message))
                }
            } else {
                if (response.message == "PARTICIPANT_CONFIGURED_COUNTRY_ERROR") {
                    showChangeCountryAlert(LanguageSelectionActivity.translations[response.message])
                } else if (LanguageSelectionActivity.translations[response.message] != null) {
                    view!!.showError(LanguageSelectionActivity.translations[response.message])
                } else {
                    view!!.showError(response.message)
                }
            }
            AppLogger.info(LogTags.DEFAULT, "Participant signIn failed. %s", response.message)
        } catch (e: IOException) {
            // IOException comes from reading the error body and NullPointerException from a null
            // one; both end in the generic wrong-credentials message.
            view!!.showMessage(ResourceColors.getString(R.string.wrong_credentials))
        } catch (e: NullPointerException) {

            view!!.showMessage(ResourceColors.getString(R.string.wrong_credentials))
        }
    }

    /**
     * The last entry with a matching id wins; returns null when the list is null or has no match.
     */
    private fun findLanguageById(selectedLanguageId: String?): LanguageCountryModel.LanguagesBean? {
        var selectedLanguage: LanguageCountryModel.LanguagesBean? = null
        if (SplashActivity.languages != null) {
            for (languagesBean in SplashActivity.languages) {
                if (languagesBean.languageId == selectedLanguageId) {
                    selectedLanguage = languagesBean
                }
            }
        }
        return selectedLanguage
    }

    override fun signIn(
        countryCode: String,
        phoneNumber: String,
        pinCode: String,
        fromWelcome: Boolean,
    ) {
        // Language and country ids default to "" when no preference is stored.
        val languageId: String = PreferenceStore.getPrefs(true)
            .getString("languageId", "")!!
        val countryId: String = PreferenceStore.getPrefs(true)
            .getString("countryId", "")!!
        // Returning before the fields are assigned keeps the credentials from any earlier attempt.
        if (!Util.isNetworkAvailable(context)) {
            view!!.showMessage(
                Applanga.getString(
                    context.resources,
                    R.string.no_internet
                )
            )
            return
        }
        // Kept so a retry from the confirmation dialogs can sign in again
        this.countryCode = countryCode
        this.phoneNumber = phoneNumber
        this.pinCode = pinCode
        view!!.showProgress()
        val subscription = MainApp.dataProvider
            .signInWithSite(
                phoneNumber, pinCode, languageId,
                countryId, null, fromWelcome, true
            ) .subscribeOn(io.reactivex.schedulers.Schedulers.io()) .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ res: Response<SessionInfo?> ->
                if (res.isSuccessful && res.body() != null) {
                    // Resets the PinCodeActivity question flag on every successful reply.
                    PinCodeActivity.isDisableQuestion = false
                    if (MainApp.dataProvider.isInstanceAppEnable) {
                        setSessionInfo(res.body()!!)
                        StudyManager.getInstance().setStudyVersionId(
                            (res.body() as SessionInfo?)!!.studyVersionId
                        )
                        StudyManager.getInstance().initInstanceApp(context, view as SignInStepLayout?)
                    } else {
                        (res.body() as SessionInfo?)!!.isLagacyUser = SignInStepLayout.legacyUser
                        (res.body() as SessionInfo?)!!.countryCode = countryCode
                        (res.body() as SessionInfo?)!!.phoneNumber = phoneNumber
                        // The session is given the legacy flag and the entered country and phone
                        // before onSessionReceived stores it.
                        onSessionReceived((res.body() as SessionInfo?)!!, countryCode, phoneNumber)
                    }
                } else {
                    // Any non-success reply, or a success with an empty body, is handled by
                    // handleSignInErrorResponse.
                    handleSignInErrorResponse(res)
                }
            }, { e: Throwable? ->
                view!!.hideProgress()
                AppLogger.errorFormat(LogTags.DEFAULT, "SignIn Error: %s ", e)
            })
        SubscriptionHelper.add(subscription)
    }

    /**
     * StudyManager.Listener callback after initInstanceApp finishes. It needs sessionInfo,
     * countryCode and phoneNumber to be set already, or the !! calls throw.
     */
    override fun onAppInitialized() {
        AppLogger.info("INSTANCE_APP", "AppInitialized")
        onSessionReceived(sessionInfo!!, countryCode!!, phoneNumber!!)
    }

    /**
     * Last step, run either directly from onSessionReceived or after the asset download completes.
     */
    fun completeSignIn(
        sessionInfo: SessionInfo?,
        countryCode: String,
        phoneNumber: String,
    ) {
        AppLogger.info(LogTags.DEFAULT, "Participant signed in successfully")

        // Check If Participant is Withdrawn
        if (isWithdrawnParticipant(sessionInfo!!)) {
            view!!.hideProgress()
            view!!.showMessage(ResourceColors.getString(R.string.label_account_deactivated))
            return
        }

        // With the instance app enabled, its config is created or updated and the INSTANCE_APP
        // preference store is selected before the data provider completes sign-in.
        if (hasInstanceAppEnabled) {
            InstanceAppConfig.getInstance().createOrUpdate(context)
            PreferenceStore.selectStore(PreferenceKeys.INSTANCE_APP)
        }

        // The callback ignores its Boolean argument and always calls onSignInSucceeded.
        MainApp.dataProvider!!.completeSignIn(
            context, sessionInfo, countryCode, phoneNumber
        ) { task: Boolean? -> onSignInSucceeded() }

        // Called straight after completeSignIn is started, without waiting for its callback.
        MainApp.dataProvider!!.checkDtVersion()
    }

    /**
     * Stores the session and credentials for later steps, then picks a path by study version. If
     * the current version is "v1" and the session's is "v1", sign-in completes now. If the
     * session's is "v2", "v1" is recorded as old and the "v2" assets are fetched; their download
     * completion removes the "v1" folder.
     */
    fun onSessionReceived(
        sessionInfo: SessionInfo,
        countryCode: String,
        phoneNumber: String,
    ) {
        this.sessionInfo = sessionInfo
        this.countryCode = countryCode
        this.phoneNumber = phoneNumber
        // Written synchronously with commit before the version comparison.
        PreferenceStore.getPrefs(true).edit()
            .putBoolean("restoreCompileStudyVersion", false).commit()
        if (hasInstanceAppEnabled) {
            InstanceAppConfig.getInstance().saveSession(sessionInfo)
        }
        val oldStudyVersion = MainApp.dataProvider!!.studyVersion
        if (oldStudyVersion == this.sessionInfo!!.studyVersionId) {
            completeSignIn(this.sessionInfo!!, countryCode, phoneNumber)
        } else {
            setOldStudyVersion(oldStudyVersion)
            fetchStudyAssets(this.sessionInfo!!.studyVersionId)
        }
    }

    /**
     * Updates InstanceAppConfig with the participant id and study version, whether or not the
     * instance app is enabled, and then tells the view that sign-in succeeded.
     */
    fun onSignInSucceeded() {
        InstanceAppConfig.getInstance().updateStudy(
            MainApp.dataProvider!!.getParticipantId(), MainApp.dataProvider!!.studyVersion
        )
        view!!.hideProgress()
        view!!.onSignInSuccess()
    }
}
