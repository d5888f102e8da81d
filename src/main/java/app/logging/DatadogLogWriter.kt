package app.logging

import android.os.HandlerThread
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Objects
import java.util.Date
import taglog.LogHandler
import taglog.LogWriter

/**
 * Default log writer. Used to post log messages to a HandlerThread.
 */
class DatadogLogWriter
    private constructor(builder: Builder) : LogWriter {
        /**
         * The settable logger name.
         *
         * @return The logger name.
         */
        private val loggerName: String?

        /**
         * Returns a handler to place log messages into the queue for the HandlerThread
         *
         * @return The messsage handler.
         */
        private val handler: LogHandler

        private val gson: Gson = GsonBuilder().serializeNulls().create()

        private val timestamp: Date

        init {
            Objects.requireNonNull(builder)
            // The constructor is private, so only build() reaches it, and build() fills date and
            // handler first. That makes these !! assertions hold.
            timestamp = builder.getDate()!!
            handler = builder.getHandler()!!
            loggerName = builder.getLoggerName()
        }

        /**
         * Sets the tag or identifier for this log message
         *
         * @param loggerName
         * The identifier to use.
         * @return Either the default loggerName or the re-set value.
         */
        private fun resolveName(loggerName: String?): String? {
            // Empty or matching names fall back to the writer's default. With default "SAMPLE",
            // null or "" gives "SAMPLE" and "Net" gives "Net".
            return if (TextUtils.isEmpty(loggerName) || TextUtils.equals(this.loggerName, loggerName)) this.loggerName else loggerName
        }

        private fun createModel(
            logLevel: Int,
            logLoggerName: String?,
            message: String,
            timestamp: Date,
        ): LogModel {
            return LogFactory.createLogModel(logLevel, logLoggerName, message, timestamp)
        }

        private fun toJson(logModel: LogModel): String {
            val jsonValue = gson.toJson(logModel)
            return jsonValue
        }

        /**
         * Write an details returned for the logger. Places a {@link android.os.Message} into the
         * handler thread.
         *
         * @param logLevel
         * The log level details used when generating the logs.
         * @param loggerName
         * The name used by the logger.
         * @param loggerDetails
         * The details associated with a log request.
         */
        override fun write(
            logLevel: Int,
            loggerName: String?,
            loggerDetails: String,
        ) {
            Objects.requireNonNull(loggerDetails)
            // determine the logger
            val logLoggerName = resolveName(loggerName)

            // create the details, serialize to json
            val logModel = synchronized(timestamp) {
                timestamp.time = System.currentTimeMillis()
                // The single Date is reset to now on each write instead of being reallocated. The
                // model keeps only strings formatted from it and is serialized before this method
                // returns.
                createModel(logLevel, logLoggerName, loggerDetails, timestamp)
            }
            handler.send(logLevel, logLoggerName, toJson(logModel))
        }

        /**
         * The builder for the Datadog Log writer. Used to create and configure logger details.
         */
        class Builder internal constructor() {
            private var timestamp: Date? = null

            private var handler: LogHandler? = null

            /**
             * Can be set to null, in which case resolveName returns whatever name each write
             * passes.
             */
            private var loggerName: String? = "SAMPLE_LOGGER"

            fun build(): DatadogLogWriter {
                if (timestamp == null) {
                    timestamp = Date()
                }
                if (handler == null) {
                    // Each build without a supplied handler starts its own thread. Reading looper
                    // after start() waits until the thread's looper is ready.
                    val thread = HandlerThread("Datadog")
                    thread.start()
                    val logLoop = thread.looper
                    val handler = LogMessageHandler(logLoop)
                    this.handler = DatadogHandler(handler)
                }
                return DatadogLogWriter(this)
            }

            fun getDate(): Date? = timestamp

            fun getHandler(): LogHandler? = handler

            fun getLoggerName(): String? = loggerName

            fun setLoggerName(loggerName: String?): Builder {
                this.loggerName = loggerName
                return this
            }
        }

        companion object {
            fun newBuilder(): Builder = Builder()
        }
    }
