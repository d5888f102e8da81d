/*
 * Runs on the looper it is given. For each queued message it turns the JSON string back into a
 * LogModel and sends it to a Datadog Logger as one entry. Study, client, module and study version
 * are set as logger tags and replaced on each message. Site, time, timezone and device id go with
 * the entry as attributes.
 */
package app.logging

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.google.gson.Gson
import java.util.Objects
import com.datadog.android.log.Logger

/**
 * Log message handler. Used to parse the log message back to an object
 * to generate the specifics required for the log message.
 */
class LogMessageHandler(looper: Looper) : Handler(Objects.requireNonNull(looper)) {
    val logger: Logger

    /** {@inheritDoc}  */
    public override fun handleMessage(msg: Message) {
        // The message's obj must be a String, or this cast throws ClassCastException.
        val messageJson = msg.obj as String

        // variables
        val jsonParse = Gson()
        val logModel =
            jsonParse.fromJson(messageJson, LogModel::class.java)

        // write
        writeLog(logModel)
    }

    private fun writeLog(l: LogModel) {
        val tags = HashMap<String, String?>()

        // Each tag key is removed before it is added again, so the logger keeps only this
        // message's value and does not pile up values from earlier messages.
        logger.removeTagsWithKey("studyId")
        logger.addTag("studyId", l.studyId)
        logger.removeTagsWithKey("clientId")
        logger.addTag("clientId", l.clientId)
        logger.removeTagsWithKey("moduleName")
        logger.addTag("moduleName", l.moduleName)
        logger.removeTagsWithKey("studyVersionId")
        logger.addTag("studyVersionId", l.studyVersionId)

        tags["siteId"] = l.siteId
        tags["dateTime"] = l.dateTime
        tags["deviceTimezone"] = l.deviceTimezone
        tags["deviceId"] = l.deviceId

        logger.log(
            l.level,
            l.message,
            null,
            tags,
        )
    }

    init {
        logger =
            Logger
                .Builder()
                .setLogcatLogsEnabled(true)
                .setDatadogLogsEnabled(true)
                .setBundleWithRumEnabled(true)
                .setBundleWithTraceEnabled(true)
                .build()
    }
}
