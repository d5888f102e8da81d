/*
 * Polls the data provider for an e-sign order status on a main-thread Handler and reports the
 * outcome once through a listener. startWaiting shows a progress dialog and wraps the caller's
 * function in a listener that hides the dialog. startPolling posts pollTask at once, and each
 * pollOnce sends one request and counts the attempt. Each response or error reposts the same task
 * after pollDelayMs. Polling ends on a COMPLETED status (true) or on the twelfth pollOnce call
 * (false), and the shared attemptCount lets later responses see that the limit has passed.
 */
package com.thread.TURBO.ui.layout

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.applanga.android.Applanga
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.bridge.body.ESignAuthBody
import com.thread.TURBO.model.ESignStatusAPIResponseModel
import com.thread.TURBO.utils.Util
import kotlin.reflect.KFunction1
import org.talberia.backbone.utils.ObservableUtils

/**
 * Polls the e-sign status on the main thread until the order is completed or the
 * attempt limit is reached, and reports the result to the callback given to `startWaiting()`.
 */
class ESignStatusPoller(private val context: Context, private val authBody: ESignAuthBody) {
    var handler: Handler = Handler(Looper.getMainLooper())
        private set
    var pollTask: Runnable? = null
    var attemptCount = 0

    /**
     * Gap in milliseconds between a finished request and the next poll, so 15000 gives 15 seconds.
     */
    var pollDelayMs = 15000
        private set

    interface StatusListener {
        fun onResult(completed: Boolean)
    }

    private fun startPolling(listener: StatusListener) {
        pollTask = Runnable { pollOnce(listener) }
        handler.postDelayed(pollTask!!, 0)
    }

    private fun pollOnce(listener: StatusListener) {
        requestStatus(listener)
        // Counting starts at 0, so this is the twelfth call. Afterwards the count becomes 12, and
        // the handlers below, which stop at more than 11, no longer repost.
        if (attemptCount == 11) {
            handler.removeCallbacks(pollTask!!)
            listener.onResult(false) // attempt limit reached
        }
        attemptCount++
    }

    private fun requestStatus(listener: StatusListener) {
        MainApp.dataProvider.getESignStatus(authBody)
            .compose(ObservableUtils.applyDefault())
            .subscribe({ response: ESignStatusAPIResponseModel ->
                handleStatusResponse(listener, response)
            }, { throwable: Throwable ->
                handleStatusError(throwable)
            })
    }

    private fun handleStatusResponse(listener: StatusListener, response: ESignStatusAPIResponseModel) {
        if (attemptCount > 11) {
            // polling already gave up
            return
        }
        // A non-200 status, or an order status other than COMPLETED, falls through and schedules
        // another poll.
        val scOk = response.statusCode == 200
        if (scOk) {
            val status = response.data!!.orderStatus!!
            val completed = ("COMPLETED" == status)
            if (completed) {
                handler.removeCallbacks(pollTask!!)
                listener.onResult(true)
                return
            }
        }
        // schedule next poll
        handler.postDelayed(pollTask!!, pollDelayMs.toLong())
    }

    /**
     * Errors never end polling by themselves; they only retry until the attempt limit is passed.
     */
    private fun handleStatusError(throwable: Throwable) {
        if (attemptCount > 11) {
            // polling already gave up
            return
        }
        handler.postDelayed(pollTask!!, pollDelayMs.toLong())
    }

    /**
     * Hides the progress dialog from startWaiting before forwarding the result.
     */
    private class CallbackStatusListener(private val callBack: KFunction1<Boolean, Unit>) : StatusListener {
        override fun onResult(result: Boolean) {
            Util.hideProgressDialog()
            callBack(result)
        }
    }

    /** Shows a progress dialog and starts polling; [callBack] gets true once the order is completed. */
    fun startWaiting(callBack: KFunction1<Boolean, Unit>) {
        Util.showProgressDialog(
            context,
            Applanga.getString(context.resources, R.string.esign_please_wait_processing),
            false
        )
        startPolling(CallbackStatusListener(callBack))
    }
}
