/*
 * Wraps a download library in a builder-style object. The constructor configures the library with
 * the given context. Listeners are set through chained setters, and download starts a request
 * whose start, progress and result callbacks are forwarded to them. The start and progress
 * callbacks read the listener fields when they fire, so a listener set after download still gets
 * later events, and a null listener drops them.
 */
package app.session

import android.content.Context
import com.downloader.Progress
import l5.a_2
import l5.c_2
import l5.g_2
import l5.h_2

class FileDownloader(context: Context) {
    private var startListener: StartListener? = null
    private var progressListener: ProgressListener? = null

    init {
        // Initialise the download library with both timeouts set to 30000
        val config = h_2.f()
            .c(30000)
            .b(30000)
            .a()
        g_2.d(context, config)
    }

    /**
     * Returns this so the setters and download can be chained.
     */
    fun setStartListener(listener: StartListener?): FileDownloader {
        this.startListener = listener
        return this
    }

    fun setProgressListener(listener: ProgressListener?): FileDownloader {
        this.progressListener = listener
        return this
    }

    /**
     * Returns at once; the outcome arrives later through the given listener, and progress through
     * the listener fields.
     */
    fun download(url: String, path: String, name: String, listener: DownloadListener): FileDownloader {
        g_2.c(url, path, name)
            .a()
            .G { notifyStart(this) }
            .F { progress -> notifyProgress(this, progress) }
            .L(DownloadListenerAdapter(listener))

        return this
    }

    fun cancel() {
        g_2.a()
    }

    /**
     * Maps the library's callback interface onto DownloadListener: a() becomes onSuccess, and
     * b(error) becomes onError with the string that error.a() returns.
     */
    private class DownloadListenerAdapter(private val listener: DownloadListener) : c_2 {
        override fun a() {
            listener.onSuccess()
        }

        override fun b(error: a_2) {
            listener.onError(error.a())
        }
    }

    private fun notifyStart(downloader: FileDownloader) {
        startListener?.onStart()
    }

    private fun notifyProgress(downloader: FileDownloader, progress: Progress) {
        // Multiplies before dividing so integer division keeps precision: 250 of 1000 bytes gives
        // 25. A zero totalBytes means the size is not known yet, so no percentage is reported.
        if (progress.totalBytes == 0L) return
        val percent = (progress.currentBytes * 100 / progress.totalBytes).toInt()
        progressListener?.onProgress(percent)
    }

    interface StartListener {
        fun onStart()
    }

    interface ProgressListener {
        fun onProgress(progress: Int)
    }

    interface DownloadListener {
        fun onSuccess()
        fun onError(errorMessage: String)
    }
}
