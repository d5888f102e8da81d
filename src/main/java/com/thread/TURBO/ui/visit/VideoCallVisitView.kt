package com.thread.TURBO.ui.visit

import android.content.Context
import android.widget.TextView
import android.widget.Toast
import callbacks.ResultCallback
import com.applanga.android.Applanga
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.model.TeleHealthSessionResponse
import com.thread.TURBO.utils.Util
import binding.RxView
import okhttp3.ResponseBody
import rx.subjects.PublishSubject

/**
 * Banner of a video call that can be joined. Join fetches the call's credentials and emits them on
 * startCallSubject; decline rejects the call, stores it as cancelled (10) and emits its id on
 * rejectCallSubject. Failures are shown as a toast and emit nothing.
 */
abstract class VideoCallVisitView(context: Context?, layoutId: Int) : VisitView(context) {

    val startCallSubject: PublishSubject<TeleHealthSessionResponse> = PublishSubject.create()
    val rejectCallSubject: PublishSubject<String> = PublishSubject.create()

    private val tvCallDay: TextView
    private val tvCallTime: TextView

    init {
        inflate(context, layoutId, this)
        tvCallDay = findViewById(R.id.videoCallDay)
        tvCallTime = findViewById(R.id.videoCallTime)
        RxView.clicks(findViewById(R.id.join_call)).subscribe { joinCall() }
        RxView.clicks(findViewById(R.id.decline_call)).subscribe { declineCall() }
    }

    override fun updateStatus(statusResponse: TeleHealthAppointmentStatusResponse): VisitView {
        this.statusResponse = statusResponse
        val dateTime = getConvertedDateTime()
        Applanga.setText(tvCallDay, dateTime[0])
        Applanga.setText(tvCallTime, dateTime[1])
        return this
    }

    private fun joinCall() {
        val appointmentId = statusResponse?.appointmentId ?: return
        MainApp.teleHealthService.fetchSession(appointmentId, Util.getCurrentOffset(), object : ResultCallback<TeleHealthSessionResponse> {
            override fun onSuccess(result: TeleHealthSessionResponse?) {
                result?.let { startCallSubject.onNext(it) }
            }

            override fun onFailure(message: CharSequence?) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }

            override fun onError(error: Throwable?) {
                Toast.makeText(context, error?.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun declineCall() {
        val appointmentId = statusResponse?.appointmentId ?: return
        MainApp.teleHealthService.cancelAppointment(appointmentId, object : ResultCallback<ResponseBody> {
            override fun onSuccess(result: ResponseBody?) {
                MainApp.appointmentDao(context).update(10, appointmentId)
                rejectCallSubject.onNext(appointmentId)
            }

            override fun onFailure(message: CharSequence?) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }

            override fun onError(error: Throwable?) {
                Toast.makeText(context, error?.message, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
