package app.logging

import android.content.Context
import android.os.Build
import android.util.Log
import com.applanga.android.Applanga
import com.datadog.android.Datadog
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.core.configuration.Credentials
import com.datadog.android.privacy.TrackingConsent
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.thread.TURBO.MainApp
import java.util.Objects
import prefs.PreferenceKeys
import prefs.PreferenceStore
import com.datadog.android.log.Logger
import com.datadog.android.rum.GlobalRum
import com.datadog.android.rum.RumMonitor
import taglog.TagLog
import io.opentracing.util.GlobalTracer
import com.datadog.android.tracing.AndroidTracer

object AppLogger {
    private val baseUrls = listOf("https://prodalb-v2.platform.example", "SERVERLESS_IRB_BASE_URL")

    private fun installLogger(tag: String) {
        TagLog.reset()
        TagLog.install(LogFactory.createLogger(tag))
    }

    /**
     * Returns an appropriately formatted log message string.
     *
     * @param message
     * The format string message.
     * @param args
     * The format arguments.
     * @return The formatted string.
     */
    private fun formatMessage(message: String, vararg args: Any?): String {
        // Messages without args skip String.format, so a literal '%' in them is kept as text
        // instead of being parsed as a format specifier. With args, a bad specifier throws from
        // inside log().
        return if (args.isNotEmpty()) String.format(message, *args) else message
    }

    /**
     * Logs a `DEBUG` message.
     *
     * @param callingClass
     * The calling class used to give context to the message.
     * @param message
     * A debug message.
     */
    @JvmStatic
    fun debug(callingClass: Class<*>?, message: String?) {
        // A null class or message drops the call silently rather than failing.
        val identifier = callingClass?.let { classTag(it) }
        if (Log.DEBUG >= logLevel && identifier != null && message != null) {
            log(Log.DEBUG, identifier, null, message)
        }
    }

    @JvmStatic
    fun debug(identifier: String?, message: String?) {
        if (Log.DEBUG >= logLevel && identifier != null && message != null) {
            log(Log.DEBUG, identifier, null, message)
        }
    }

    @JvmStatic
    fun debug(tag: String, message: String, vararg args: Any) {
        if (Log.DEBUG >= logLevel) {
            log(Log.DEBUG, tag, null, message, *args)
        }
    }

    @JvmStatic
    fun error(tag: String, message: String, vararg args: Any?) {
        if (Log.ERROR >= logLevel) {
            log(Log.ERROR, tag, null, message, *args)
        }
    }

    @JvmStatic
    fun error(tag: String, throwable: Throwable?, message: String, vararg args: Any?) {
        if (Log.ERROR >= logLevel) {
            log(Log.ERROR, tag, throwable, message, *args)
        }
    }

    /**
     * Logs a `ERROR` message.
     *
     * @param callingClass
     * The calling class used to give context to the message.
     * @param message
     * An error message.
     */
    @JvmStatic
    fun error(callingClass: Class<*>?, message: String?) {
        val identifier = callingClass?.let { classTag(it) }
        if (Log.ERROR >= logLevel && identifier != null && message != null) {
            log(Log.ERROR, identifier, null, message)
        }
    }

    /**
     * Logs a `ERROR` message.
     *
     * @param callingClass
     * The calling class used to give context to the message.
     * @param throwable
     * A throwable.
     */
    @JvmStatic
    fun error(callingClass: Class<*>?, throwable: Throwable?) {
        val identifier = callingClass?.let { classTag(it) }
        if (Log.ERROR >= logLevel && identifier != null) {
            // Only the throwable carries information here. A null throwable yields an empty ERROR
            // entry.
            log(Log.ERROR, identifier, throwable, "")
        }
    }

    /**
     * Logs a `ERROR` message.
     *
     * @param identifier
     * The calling class identifier
     * @param message
     * An error message.
     */
    @JvmStatic
    fun error(identifier: String?, message: String?) {
        if (Log.ERROR >= logLevel && identifier != null && message != null) {
            log(Log.ERROR, identifier, null, message)
        }
    }

    private fun getAppName(context: Context): String {
        var appName: String
        // A labelRes of 0 means the label has no string resource, so the literal label text is
        // used instead.
        if (context.applicationInfo.labelRes == 0) {
            appName = context.applicationInfo.nonLocalizedLabel.toString()
        } else {
            appName = Applanga.getString(context, context.applicationInfo.labelRes)
        }

        return appName
    }

    /**
     * Logs a `INFO` message.
     *
     * @param callingClass
     * The calling class used to give context to the message.
     * @param message
     * An info message.
     */
    @JvmStatic
    fun info(callingClass: Class<*>?, message: String?) {
        val identifier = callingClass?.let { classTag(it) }
        if (Log.INFO >= logLevel && identifier != null && message != null) {
            log(Log.INFO, identifier, null, message)
        }
    }

    /**
     * Logs a `INFO` message.
     *
     * @param identifier
     * The calling class name.
     * @param message
     * An info message.
     */
    @JvmStatic
    fun info(identifier: String?, message: String?) {
        if (Log.INFO >= logLevel && identifier != null && message != null) {
            log(Log.INFO, identifier, null, message)
        }
    }

    @JvmStatic
    fun info(tag: String, message: String, vararg args: Any) {
        if (Log.INFO >= logLevel) {
            log(Log.INFO, tag, null, message, *args)
        }
    }

    /**
     * Initialize the logger based on the static resources.
     *
     * @param context
     * The application context used for logging.
     */
    @JvmStatic
    fun init(context: Context) {
        // Must be set before initDatadog(), which reads appContext for initialization and for the
        // appName attribute.
        appContext = context

        if ("<DATADOG_APPLICATION_ID>" != "") {
            initDatadog()
        }

        // install the logger to the string identifier
        val logIdentifier = "SAMPLE"
        // Installed after the Datadog setup, so the tag logger is the last step of init().
        installLogger(logIdentifier)
    }

    /**
     * Common application logger.
     *
     * @param level
     * The logger level.
     * @param identifier
     * An identifier for the logger.
     * @param throwable
     * A throwable.
     * @param message
     * A string message to send to the logger.
     * @param args
     * Arguments for the string.
     */
    @Synchronized
    private fun log(
        level: Int, identifier: String?, throwable: Throwable?, message: String,
        vararg args: Any?
    ) {
        Objects.requireNonNull(message)

        // The local write happens for every accepted message. Remote setup below is repeated after
        // each message for which Datadog.l() returns true, rebuilding the logger and
        // re-registering tracer and monitor each time.
        TagLog.log(level, identifier, formatMessage(message, *args), throwable)
        if (Datadog.isInitialized()) {
            setUpRemoteLogger()
        }
    }

    private fun setUpRemoteLogger() {
        // This will set up remote logging
        try {
            val dataProvider = MainApp.dataProvider
            val activeProfile = MainApp.profileRepository.getProfile()
            // With no active profile, user info is left unchanged.
            activeProfile?.let {
                Datadog.setUserInfo(
                    it.pid,
                    it.userDefinedParticipantId,
                    null,
                )
            }

            // Register a global tracer.
            GlobalTracer.registerIfAbsent(AndroidTracer.Builder().build())
            GlobalRum.registerIfAbsent(RumMonitor.Builder().build())
            GlobalRum.addAttribute("clientId", "<CLIENT_ID>")
            GlobalRum.addAttribute("siteId", dataProvider.siteId)
            GlobalRum.addAttribute("studyId", "<STUDY_ID>")
            GlobalRum.addAttribute("studyName", "Sample Post Market Study")
            GlobalRum.addAttribute("studyVersionId", "<STUDY_VERSION_ID>")
            // appContext can still be null here, because log() may reach this method before init()
            // has run.
            GlobalRum.addAttribute("packageName", appContext?.packageName)
            GlobalRum.addAttribute("appName", appContext?.let { getAppName(it) })
        } catch (e: Exception) {
            // Failures here only reach logcat. The remote logger below is still built, because it
            // sits outside this try.
            Log.e("AppLogger", "Post DataDog Logs: ", e)
        }

        // Replaces any logger from an earlier call.
        logger = Logger.Builder()
            .setDatadogLogsEnabled(true)
            .setLogcatLogsEnabled(true)
            .setLoggerName("SampleAndroid")
            .setNetworkInfoEnabled(true)
            .setBundleWithTraceEnabled(true)
            .setBundleWithRumEnabled(true)
            .setServiceName("sample-android")
            .build()
        // logger set, add static values
        val deviceJson = JsonObject()
        val abis = JsonArray()
        try {
            deviceJson.addProperty("api", Build.VERSION.SDK_INT)
            deviceJson.addProperty("brand", Build.BRAND)
            deviceJson.addProperty("manufacturer", Build.MANUFACTURER)
            deviceJson.addProperty("model", Build.MODEL)
            for (supportedAbi in Build.SUPPORTED_ABIS) {
                abis.add(supportedAbi)
            }
        } catch (t: Throwable) {
            // Whatever device fields were filled before the failure are still attached below.
            logger!!.error("AppLogger", t)
        }

        logger!!.addAttribute("device", deviceJson)
        logger!!.addAttribute("supported_abis", abis)
        logger!!.addAttribute("version_code", 47)
        logger!!.addAttribute("version_name", "1.0.47")
        logger!!.addTag("build_type", "release")
    }

    /**
     * Create an appropriately formatted thread tag.
     *
     * @param callingClass
     * The calling class.
     * @return A thread:[id] tag.
     */
    private fun classTag(callingClass: Class<*>): String {
        // For example, "MainActivity:[1]" on the thread with id 1.
        return callingClass.simpleName + ":[" + Thread.currentThread().id + "]"
    }

    @JvmStatic
    fun verbose(tag: String, message: String, vararg args: Any?) {
        if (Log.VERBOSE >= logLevel) {
            log(Log.VERBOSE, tag, null, message, *args)
        }
    }

    /**
     * Logs a `WARN` message.
     *
     * @param identifier
     * The logging identifier
     * @param message
     * An warning message.
     */
    @JvmStatic
    fun warn(identifier: String?, message: String?) {
        if (Log.WARN >= logLevel && identifier != null && message != null) {
            log(Log.WARN, identifier, null, message)
        }
    }

    /**
     * Logs a `WARN` message.
     *
     * @param identifier
     * The logging identifier
     * @param message
     * An warning message.
     */
    @JvmStatic
    fun warn(identifier: String?, message: String?, throwable: Throwable?) {
        if (Log.WARN >= logLevel && identifier != null && message != null) {
            log(Log.WARN, identifier, throwable, message)
        }
    }

    private fun initDatadog() {
        try {
            val configBuild =
                Configuration.Builder(true, true, true, true)
                    .setFirstPartyHosts(baseUrls)
                    .trackInteractions()
                    .build()
            val credentials =
                Credentials(
                    "<DATADOG_CLIENT_TOKEN>",
                    "prod",
                    "",
                    "<DATADOG_APPLICATION_ID>",
                    "sample-android",
                )
            // appContext comes from init(), which assigns it before calling this method.
            Datadog.initialize(appContext!!, credentials, configBuild, TrackingConsent.GRANTED)
            GlobalRum.registerIfAbsent(RumMonitor.Builder().build())
            setUpRemoteLogger()
            // Verbosity is only raised if every earlier step succeeded.
            Datadog.setVerbosity(Log.VERBOSE)
        } catch (e: Exception) {
            // All setup errors are swallowed. An exception without a message leaves no trace.
            e.message?.let { Log.e(javaClass.name, it) }
        }
    }

    @JvmStatic
    fun d(tag: String?, message: String?) = debug(tag, message)

    @JvmStatic
    fun debugFormat(tag: String, message: String, vararg args: Any?) {
        if (Log.DEBUG >= logLevel) {
            log(Log.DEBUG, tag, null, message, *args)
        }
    }

    @JvmStatic
    fun infoFormat(tag: String, message: String, vararg args: Any?) {
        if (Log.INFO >= logLevel) {
            log(Log.INFO, tag, null, message, *args)
        }
    }

    @JvmStatic
    fun e(tag: String, message: String, vararg args: Any?) = error(tag, message, *args)

    @JvmStatic
    fun errorFormat(tag: String, message: String, vararg args: Any?) = error(tag, message, *args)

    @JvmStatic
    fun logFormatted(tag: String, message: String, vararg args: Any?) = debugFormat(tag, message, *args)

    @JvmStatic
    fun log(tag: String, message: String, vararg args: Any?) = infoFormat(tag, message, *args)

    @JvmStatic
    fun log(callingClass: Class<*>?, message: String?) = info(callingClass, message)

    @JvmStatic
    fun logMessage(tag: String?, message: String?) = info(tag, message)

    @JvmStatic
    fun track(event: String?, message: String?) = info(event, message)

    @JvmStatic
    fun trace(callingClass: Class<*>?, message: String?) {
        val identifier = callingClass?.let { classTag(it) }
        if (Log.VERBOSE >= logLevel && identifier != null && message != null) {
            log(Log.VERBOSE, identifier, null, message)
        }
    }

    @JvmStatic
    fun logFailure(tag: String?, message: String?) = error(tag, message)

    @JvmStatic
    fun logError(tag: String?, message: String?) = error(tag, message)

    @JvmStatic
    fun logError(tag: String, throwable: Throwable?, message: String) = error(tag, throwable, message)

    @JvmStatic
    fun exception(tag: String, throwable: Throwable?, message: String) = error(tag, throwable, message)

    @JvmStatic
    fun exception(callingClass: Class<*>?, throwable: Throwable?) = error(callingClass, throwable)

    @JvmStatic
    fun logException(callingClass: Class<*>?, throwable: Throwable?) = error(callingClass, throwable)

    @JvmStatic
    fun report(callingClass: Class<*>?, throwable: Throwable?) = error(callingClass, throwable)

    private var logger: Logger? = null
    private var appContext: Context? = null
    /**
     * Read once when the object is first used. A message passes only if its Log level is at or
     * above this value. With INFO (4) stored, DEBUG (3) is dropped and WARN (5) passes. Later
     * preference changes are not picked up.
     */
    private var logLevel = PreferenceStore.getInt(PreferenceKeys.LOG_LEVEL, Log.DEBUG)
}
