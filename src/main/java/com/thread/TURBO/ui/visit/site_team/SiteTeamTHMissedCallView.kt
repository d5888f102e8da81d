/*
 * Shows a missed video call with the site team and, on a contact tap, starts an unplanned
 * tele-health call. updateStatus stores the response and binds the button to it. The tap loads
 * today's tele-health task schedule, and the call activity is launched only when that load
 * succeeds, with a task built from the schedule and the response.
 */
package com.thread.TURBO.ui.visit.site_team

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.Button
import android.widget.RelativeLayout
import com.thread.TURBO.R
import com.thread.TURBO.common.TeleHealthAppointmentType
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.task.TeleHealthTask
import com.thread.TURBO.task_schedule.TaskSchedule
import com.thread.TURBO.task_schedule.TaskScheduleManager
import com.thread.TURBO.ui.TeleHealthActivity
import com.thread.TURBO.ui.visit.VisitView
import com.thread.TURBO.utils.SingleUtils
import binding.RxView
import subscriptions.SubscriptionHelper

/**
 * Missed video call with the site team
 */
class SiteTeamTHMissedCallView : VisitView {

    private lateinit var btContact: Button

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        inflate(context, R.layout.layout_site_team_missed_video_call, this)
        btContact = findViewById(R.id.contact)
    }

    override fun updateStatus(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): SiteTeamTHMissedCallView {
        statusResponse = appointmentStatusResponse
        // Each call adds a new subscription that captures this response, so taps use the response
        // passed here.
        RxView.clicks(btContact).subscribe { onContactClicked(appointmentStatusResponse,it) }
        return this
    }

    private fun onContactClicked(appointmentStatusResponse: TeleHealthAppointmentStatusResponse, aVoid: Void?) {
        val dispose = TaskScheduleManager().getTeleHealthTaskScheduleForTheDay(context)
                .compose(SingleUtils.applyDefault<TaskSchedule>())
                .subscribe({ taskSchedule -> startTeleHealthCall(appointmentStatusResponse, taskSchedule) },
                        { throwable -> logError(throwable) })
        // The subscription is handed to the shared helper rather than held by the view.
        SubscriptionHelper.track(dispose)


    }

    private fun startTeleHealthCall(appointmentStatusResponse: TeleHealthAppointmentStatusResponse, taskSchedule: TaskSchedule) {
        val task = TeleHealthTask(taskSchedule, TeleHealthAppointmentType.UNPLANNED_APPOINTMENT, appointmentStatusResponse)
        val intent = TeleHealthActivity.newIntent(context, task)
        // Plain assignment replaces any flags already on the intent. The new-task flag lets the
        // start succeed when the context is not an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    private fun logError(throwable: Throwable) {
        // A failed schedule load only prints the stack trace, so no call starts and the user sees
        // nothing.
        throwable.printStackTrace()
    }
}
