/*
 * Builds tag loggers and the log models they write. createLogger puts the tag, or a fallback, as
 * the logger name of a new DatadogLogWriter and wraps that writer in a WriterTagLogger.
 * createLogModel is called for each message with the writer's shared timestamp. It fills the
 * message, module, participant, study and device fields from the app's data provider.
 */
package app.logging

import android.text.TextUtils
import com.thread.TURBO.MainApp
import dates.DateFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import taglog.TagLogger
import taglog.WriterTagLogger

/**
 * Creates tag loggers backed by a [DatadogLogWriter], and the log models they write.
 */
object LogFactory {

    @JvmStatic
    fun createLogger(tag: String): TagLogger {
        val writer = DatadogLogWriter.newBuilder().setLoggerName(tagOrDefault(tag)).build()
        return WriterTagLogger(writer)
    }

    @JvmStatic
    fun createLogModel(
        logLevel: Int,
        loggerName: String?,
        message: String?,
        timestamp: Date,
    ): LogModel {
        val timezoneFormat = SimpleDateFormat("ZZZZZ", Locale.getDefault())
        val dataProvider = MainApp.dataProvider

        val logModel = LogModel()
        // A null message or logger name leaves that model field at its default, and so does a null
        // participant id.
        if (message != null) {
            logModel.message = message
        }
        if (loggerName != null) {
            logModel.moduleName = loggerName
        }
        val participantId = dataProvider.participantId
        if (participantId != null) {
            logModel.participantId = participantId
        }
        logModel.level = logLevel
        logModel.dateTime = DateFormatter.format(timestamp)
        logModel.clientId = dataProvider.clientId
        logModel.siteId = dataProvider.siteId
        logModel.studyId = dataProvider.studyId
        logModel.studyVersionId = dataProvider.studyVersion
        // The timezone is formatted from the same timestamp as dateTime, so both fields describe
        // one instant.
        logModel.deviceTimezone = timezoneFormat.format(timestamp)
        logModel.deviceId = dataProvider.deviceId

        return logModel
    }

    private fun tagOrDefault(tag: String): String {
        // An empty tag is replaced by SAMPLE.
        return if (TextUtils.isEmpty(tag)) "SAMPLE" else tag
    }
}
