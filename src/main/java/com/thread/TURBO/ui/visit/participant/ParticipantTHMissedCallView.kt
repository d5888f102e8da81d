/*
 * Banner for a missed video call. Its only action is the contact button, which calls VisitView's
 * requestContactNumber. updateStatus stores the response for VisitView's use and shows none of its
 * fields.
 */
package com.thread.TURBO.ui.visit.participant

import android.content.Context
import com.thread.TURBO.R
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.ui.visit.VisitView
import binding.RxView

/** The participant missed the video call they booked; contact calls the study site. */
class ParticipantTHMissedCallView(context: Context?) : VisitView(context) {

    init {
        inflate(context, R.layout.layout_missedvideocall, this)
        RxView.clicks(findViewById(R.id.contact)).subscribe { requestContactNumber() }
    }

    override fun updateStatus(statusResponse: TeleHealthAppointmentStatusResponse): VisitView {
        this.statusResponse = statusResponse
        return this
    }
}
