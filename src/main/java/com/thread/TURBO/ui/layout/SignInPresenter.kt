/*
 * Runs the sign-in screen's network actions and turns their results into calls on an attached
 * VerificationView. It covers resending verification, submitting a verification code and signing
 * in. Each action checks connectivity, shows progress, sends a request through
 * MainApp.dataProvider and routes success or failure to private handlers. The credentials stored
 * by signIn or submitCredentials are read back when a successful sign-in is completed. Server
 * messages are localized through Applanga when language selection is enabled; otherwise they are
 * shown as given or looked up in a translation table.
 */
package com.thread.TURBO.ui.layout

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import callbacks.ResultCallback
import com.applanga.android.Applanga
import com.google.gson.Gson
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.bridge.SessionInfo
import com.thread.TURBO.bridge.body.MessageResponse
import com.thread.TURBO.events.Events
import com.thread.TURBO.ui.LanguageConfirmationActivity
import com.thread.TURBO.ui.LanguageSelectionActivity
import com.thread.TURBO.utils.Util
import prefs.PreferenceKeys
import prefs.PreferenceStore
import app.resources.ResourceColors
import app.logging.AppLogger
import app.logging.LogTags
import org.talberia.backbone.DataResponse
import org.talberia.backbone.ui.PinCodeActivity
import org.talberia.backbone.utils.ObservableUtils
import retrofit2.Response
import subscriptions.SubscriptionHelper

class SignInPresenter(private val context: Context) : ConfirmationPresenter {
    /**
     * Set by attachView, and every handler dereferences it with !!, so a view must be attached
     * before any action starts.
     */
    private var view: VerificationView? = null

    // Credentials kept for the sign-in request
    private var countryCode: String? = null
    private var phoneNumber: String? = null
    private var pinCode: String? = null

    override fun attachView(view: VerificationView?) {
        this.view = view
    }

    /*----------------------Re Verify Email Address methods starts ------------------------------------------------*/
    // ----------------------------------------------------------------------------
    @SuppressLint("CheckResult")
    override fun resendVerificationEmail() {
        // Without a network the user gets a toast, and neither a request nor progress is started.
        if (!Util.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show()
            return
        }
        // A missing stored session ends the call silently, before progress is shown.
        val sessionInfo = PreferenceStore.getValue<SessionInfo>(PreferenceKeys.SESSION_INFO, null)
        if (sessionInfo == null) {
            // No stored session, nothing to resend
            return
        }
        view!!.showProgress()
        // The Disposable from subscribe is not added to SubscriptionHelper, unlike the
        // verification and sign-in requests below.
        MainApp.dataProvider.fetchSessionUpdate(sessionInfo)
            .compose(ObservableUtils.applyDefault<DataResponse>())
            .subscribe({ this.onResendResponse(it) }, { this.onResendError(it) })
    }

    private fun onResendResponse(response: DataResponse) {
        view!!.hideProgress()
        // A response without a message only hides progress; nothing is shown or logged.
        if (response.message != null) {
            // If Language selection is enabled ,then the translation will be handled by applanga
            if (LanguageConfirmationActivity.isLanguageSelectionEnabled()) {
                // A server-supplied key is looked up in Applanga with the server text as fallback.
                // Without a key, a fixed resent message is used.
                if (response.message_key != null) {
                    view!!.showMessage(Applanga.getString(response.message_key, response.message))
                } else {
                    view!!.showMessage(Applanga.getString(context.resources, R.string.lable_verification_sms_resent))
                }
            } else {
                view!!.showMessage(response.message)
            }

            AppLogger.info(LogTags.LOGIN, "Status code : %s, %s", response.statusCode, response.message)
        }
    }

    private fun onResendError(throwable: Throwable) {
        view!!.hideProgress()
        // With language selection on, the exception message serves as both the Applanga key and
        // the fallback text.
        if (LanguageConfirmationActivity.isLanguageSelectionEnabled()) {
            Toast.makeText(
                context,
                Applanga.getString(throwable.message, throwable.message),
                Toast.LENGTH_LONG
            ).show()
        } else {
            Toast.makeText(context, throwable.message, Toast.LENGTH_LONG).show()
        }

        AppLogger.error(LogTags.VERIFICATION, throwable, "Resend Email verification exception")
    }

    /*----------------------Re Verify Email Address methods ends  ---------------------------------------------------*/

    /*----------------------Verify Email Address methods starts ---------------------------------------------------*/
    // ----------------------------------------------------------------------------
    override fun submitCredentials(
        countryCode: String,
        phoneNumber: String,
        pinCode: String,
    ) {
        // Keep the values for later requests
        this.countryCode = countryCode
        this.phoneNumber = phoneNumber
        this.pinCode = pinCode
        // The pin code is the value sent to the server as the verification code.
        sendVerificationCode(pinCode)
    }

    /**
     * Calls the method to send the entered verification code to backend for authentication.
     */
    private fun sendVerificationCode(verificationCode: String?) {
        // The stored session info is passed with the request
        val sessionInfo = PreferenceStore.getValue<SessionInfo>(PreferenceKeys.SESSION_INFO, null)
        // Unlike resend, the session is read before the network check and passed to the request
        // even when it is null.
        if (!Util.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show()
            return
        }
        view!!.showProgress()

        // Work runs on the io scheduler and results return on the main thread, where the view is
        // touched. The subscription is tracked by SubscriptionHelper.
        SubscriptionHelper.add(
            MainApp.dataProvider.postSessionUpdate(sessionInfo, verificationCode)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ this.onVerifyResponse(it) }, { this.onVerifyError(it) })
        )
    }

    private fun onVerifyResponse(response: DataResponse) {
        // Success and failure each record an analytics event before the view is told the outcome.
        if (response.isSuccess) {
            view!!.hideProgress()
            // Log verification success event
            logVerificationEvent(Events.Event.EMAIL_VERIFICATION_SUCCESS.name)

            view!!.onEmailVerified()
            view!!.hideProgress()
        } else {
            view!!.hideProgress()
            // Log verification failed event
            logVerificationEvent(Events.Event.EMAIL_VERIFICATION_FAIL.name)
            view!!.hideProgress()
            // The server message is treated as a string resource name, and getIdentifier returns 0
            // when no such resource exists. A message naming an existing string resource shows its
            // localized text; any other text is shown unchanged.
            val messageKey: Int = context.resources.getIdentifier(response.message, "string", context.packageName)

            view!!.showError(if (messageKey != 0) Applanga.getString(context.resources, messageKey) else response.message)
        }
    }

    /**
     * Transport errors show the exception message without recording an analytics event.
     */
    private fun onVerifyError(throwable: Throwable) {
        view!!.hideProgress()
        view!!.showError(throwable.message)
        AppLogger.errorFormat(LogTags.LOGIN, "SignIn Error: %s ", throwable)
    }

    /**
     * Builds an event of the given type, tagged with the onboarding and email-verification
     * categories, and records it. Sign-in failures are also logged through here.
     */
    private fun logVerificationEvent(eventType: String) {
        val analyticsEventClient =
            MainApp.analytics.pinpoint(context).manager.analyticsClient
        val analyticsEvent = analyticsEventClient.createEvent(eventType)
            .withAttribute("CATEGORY", Events.Category.ON_BOARDING.name)
            .withAttribute("SUB_CATEGORY", Events.SubCategory.EMAIL_VERIFICATION.name)
        MainApp.analytics.pinpoint(context).recordEvent(analyticsEvent)
    }

    /*----------------------Verify Email Address methods ends ---------------------------------------------------*/

    /*----------------------Sign in methods starts -------------------------*/
    // ----------------------------------------------------------------------------
    override fun signIn(
        countryCode: String,
        phoneNumber: String,
        pinCode: String,
    ) {
        this.countryCode = countryCode
        this.phoneNumber = phoneNumber
        this.pinCode = pinCode
        // signIn always starts with ackError false; performSignIn is public, so other callers can
        // pass true.
        val ackError = false
        performSignIn(ackError)
    }

    fun performSignIn(ackError: Boolean) {
        // Missing preferences become empty strings rather than null.
        val languageId = PreferenceStore.getPreferences(true).getString("languageId", "")
        val countryId = PreferenceStore.getPreferences(true).getString("countryId", "")


        if (!Util.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show()
            return
        }

        // Error paths hide this progress indicator, but on a successful sign-in no handler in this
        // class hides it.
        view!!.showProgress()

        /**
         * Check if Amazon Cognito auth is enabled
         */
        if(MainApp.dataProvider.isCognitoAuthEnable) {

            // Both branches send the same signInWithSite request with the same arguments. They
            // differ only in which handler pair receives the result.
            SubscriptionHelper.add(
                MainApp.dataProvider.signInWithSite(phoneNumber, pinCode, languageId, countryId, null, ackError, true)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ this.onCognitoSignInResponse(it) }, { this.onCognitoSignInError(it) })
            )

        } else {

            SubscriptionHelper.add(
                MainApp.dataProvider.signInWithSite(phoneNumber, pinCode, languageId, countryId, null, ackError, true)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ this.onSignInResponse(it) }, { this.onSignInError(it) })
            )

        }


    }

    /**
     * Cognito Sign In Response
     */
    private fun onCognitoSignInResponse(response: Response<SessionInfo>) {
        // A successful response must carry a body, which the !! enforces. The view learns of
        // completion only through the callback passed to signInParticipant.
        if (response.isSuccessful) {
            val info = response.body()!!

            signInParticipant(info) { this.onCognitoSignInDone(it) }

        } else {
            view!!.hideProgress()

            // Log log in failure event
            logVerificationEvent(Events.Event.EMAIL_VERIFICATION_FAIL.name)

            view!!.hideProgress()

            showResponseMessage(response)
        }
    }

    /**
     * The Boolean from completeSignIn is ignored, so the view is told sign-in is complete whatever
     * its value.
     */
    private fun onCognitoSignInDone(b: Boolean?) {
        view!!.onSignInComplete()
    }

    private fun onCognitoSignInError(throwable: Throwable) {
        view!!.hideProgress()
        view!!.showError(throwable.message)
        AppLogger.errorFormat(LogTags.LOGIN, "SignIn Error: %s ", throwable)
    }

    /**
     * Sign In Response when Cognito is disabled
     */
    private fun onSignInResponse(response: Response<SessionInfo>) {
        // Same flow as the Cognito handler, ending in onSignInDone instead.
        if (response.isSuccessful) {
            val info = response.body()!!

            signInParticipant(info) { this.onSignInDone(it) }

        } else {
            view!!.hideProgress()

            // Log log in failure event
            logVerificationEvent(Events.Event.EMAIL_VERIFICATION_FAIL.name)

            view!!.hideProgress()

            showResponseMessage(response)
        }
    }

    private fun onSignInDone(b: Boolean?) {
        view!!.onSignInComplete()
    }

    private fun onSignInError(throwable: Throwable) {
        view!!.hideProgress()
        view!!.showError(throwable.message)
        AppLogger.errorFormat(LogTags.LOGIN, "SignIn Error: %s ", throwable)
    }


    /**
     * Shared success path for both sign-in branches. It resets the question flag, makes sure a
     * study manager exists, then completes sign-in with the stored credentials and checks the data
     * version.
     */
    private fun signInParticipant(
        info: SessionInfo,
        callback: ResultCallback<Boolean>,
    ) {
        PinCodeActivity.isDisableQuestion = false

        AppLogger.info(LogTags.LOGIN, "Participant signed in successfully")

        // When no study manager is loaded, the application context, which must be a MainApp, is
        // notified before sign-in completes.
        if (MainApp.studyManager == null) {
            (context.applicationContext as MainApp).onConfigurationDownloaded()
        }

        // countryCode and phoneNumber come from signIn or submitCredentials; the !! throws if
        // performSignIn runs before either has set them.
        MainApp.dataProvider.completeSignIn(context, info, countryCode!!, phoneNumber!!, callback)

        // Runs right after completeSignIn is called, without waiting for its callback.
        MainApp.dataProvider.checkDtVersion()
    }


    /**
     * Reads the error body as JSON holding a message; a missing or empty message shows nothing.
     */
    private fun showResponseMessage(response: Response<SessionInfo>) {
        try {
            val gson = Gson()
            val message =
                gson.fromJson(response.errorBody()!!.string(), MessageResponse::class.java)
            if (message != null) {
                // If Language selection is enabled ,then the translation will be handled by applanga
                if (message.message != null && !TextUtils.isEmpty(message.message)) {
                    if (LanguageConfirmationActivity.isLanguageSelectionEnabled()) {
                        view!!.showError(
                            Applanga.getString(
                                message.message,
                                message.message
                            )
                        )
                    } else {
                        // Without language selection, the server text is a key into the
                        // translations table, and the looked-up value is shown.
                        view!!.showError(LanguageSelectionActivity.translations.get(message.message))
                    }
                }
            }
        } catch (e: Exception) {
           // Any failure, such as a missing error body or malformed JSON, shows a generic
           // parse-error string instead.
           view!!.showError(ResourceColors.getString(R.string.unable_to_parse))
        }
    }
    /*----------------------Sign in methods ends ---------------------------*/
}
