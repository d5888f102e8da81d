package com.thread.TURBO.ui.visit

import android.content.Context
import android.widget.TextView
import android.widget.Toast
import com.applanga.android.Applanga
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.model.TeleHealthSessionResponse
import binding.RxView
import rx.subjects.PublishSubject
import telehealth.TelehealthHelper

/**
 * Banner of a video call that can be joined. Join fetches the call's credentials and emits them on
 * startCallSubject; decline rejects the call, stores it as cancelled (10) and emits its id on
 * rejectCallSubject. Failures are shown as a toast and emit nothing.
 */
abstract class VideoCallVisitView(context: Context?, layoutId: Int) : VisitView(context), TelehealthHelper.Listener {

    val startCallSubject: PublishSubject<TeleHealthSessionResponse> = PublishSubject.create()
    val rejectCallSubject: PublishSubject<String> = PublishSubject.create()

    private val calls = TelehealthHelper(context, this, MainApp.teleHealthService)
    private val tvCallDay: TextView
    private val tvCallTime: TextView

    init {
        inflate(context, layoutId, this)
        tvCallDay = findViewById(R.id.videoCallDay)
        tvCallTime = findViewById(R.id.videoCallTime)
        RxView.clicks(findViewById(R.id.join_call)).subscribe { statusResponse?.appointmentId?.let { calls.getTeleHealthSession(it) } }
        RxView.clicks(findViewById(R.id.decline_call)).subscribe { statusResponse?.appointmentId?.let { calls.cancelUnscheduledCall(it) } }
    }

    override fun updateStatus(statusResponse: TeleHealthAppointmentStatusResponse): VisitView {
        this.statusResponse = statusResponse
        val dateTime = getConvertedDateTime()
        Applanga.setText(tvCallDay, dateTime[0])
        Applanga.setText(tvCallTime, dateTime[1])
        return this
    }

    override fun onTeleHealthSession(response: TeleHealthSessionResponse) {
        startCallSubject.onNext(response)
    }

    /** The call was declined. */
    override fun onSessionEnded() {
        val appointmentId = statusResponse?.appointmentId ?: return
        MainApp.appointmentDao(context).update(10, appointmentId)
        rejectCallSubject.onNext(appointmentId)
    }

    override fun onMessage(message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
