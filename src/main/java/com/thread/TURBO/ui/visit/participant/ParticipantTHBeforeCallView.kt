/*
 * Shows the banner before a scheduled telehealth video call, with buttons to reschedule or to ask
 * to talk now. updateStatus stores the status and fills the day, time and next-call labels. It
 * then resolves the appointment id to a task UUID through the appointment DAO and loads the
 * matching TaskSchedule, translating its title when translation is enabled. Both buttons act only
 * once statusResponse and taskSchedule are set; until then, clicks are ignored.
 */
package com.thread.TURBO.ui.visit.participant

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.applanga.android.Applanga
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.common.TeleHealthAppointmentType
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.task_schedule.TaskSchedule
import com.thread.TURBO.ui.LanguageConfirmationActivity
import com.thread.TURBO.ui.visit.VisitView
import com.thread.TURBO.utils.SingleUtils
import com.thread.TURBO.utils.Util
import app.logging.AppLogger
import app.logging.LogTags
import binding.RxView
import subscriptions.SubscriptionHelper

class ParticipantTHBeforeCallView : VisitView {
    private lateinit var btReschedule: Button
    private lateinit var btNeedToTalk: Button
    private lateinit var tvCallDay: TextView
    private lateinit var tvCallTime: TextView
    private lateinit var tvNextVideoCall: TextView

    /** -- INIT & BINDING -- */
    constructor(context: Context?) : super(context) { initViews() }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) { initViews() }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { initViews() }

    /**
     * Inflates the video-call layout into this view and wires the two buttons. The next-call label
     * is filled later in updateStatus, not here.
     */
    private fun initViews() {
        RelativeLayout.inflate(context, R.layout.layout_telehealthbeforevideocall, this)
        btReschedule   = findViewById(R.id.reschedule)
        btNeedToTalk   = findViewById(R.id.needtotalk)
        tvCallDay      = findViewById(R.id.videoCallDay)
        tvNextVideoCall= findViewById(R.id.nextVideoCall)
        tvCallTime     = findViewById(R.id.videoCallTime)

        RxView.clicks(btReschedule).subscribe { v -> handleRescheduleClick(v) }
        RxView.clicks(btNeedToTalk).subscribe { v -> handleNeedToTalkClick(v) }
    }

    /**
     * Opens the reschedule flow with the current schedule and status; ignored while either is
     * null.
     */
    private fun handleRescheduleClick(v: Void?) {
        taskSchedule?.let { t ->
            statusResponse?.let { s ->
                startTeleHealthVisit(t, TeleHealthAppointmentType.RESCHEDULE_APPOINTMENT, s)
            }
        }
    }

    /**
     * Uses the same guard, opening an unplanned appointment instead.
     */
    private fun handleNeedToTalkClick(v: Void?) {
        taskSchedule?.let { t ->
            statusResponse?.let { s ->
                startTeleHealthVisit(t, TeleHealthAppointmentType.UNPLANNED_APPOINTMENT, s)
            }
        }
    }

    /**
     * Second step after updateStatus: fetches the TaskSchedule for the task UUID. The subscription
     * goes to SubscriptionHelper, and failures are only printed.
     */
    private fun loadTaskSchedule(view: ParticipantTHBeforeCallView, taskId: String) {
        SubscriptionHelper.add(MainApp.getTaskScheduleHelper(view.context)
            .getTaskScheduleByUUID(taskId)
            .compose(SingleUtils.applyDefault())
            .subscribe({ taskSchedule ->
                onTaskScheduleLoaded(view, taskSchedule)
            })
            {
                throwable : Throwable ->
                logTaskScheduleError(throwable)
            })
    }

    /**
     * The stored schedule is the same object whose titles are rewritten below, so the view sees
     * the final titles.
     */
    private fun onTaskScheduleLoaded(view: ParticipantTHBeforeCallView, taskSchedule1: TaskSchedule?) {
        if (taskSchedule1 != null) {
            view.taskSchedule = taskSchedule1
            // With translation on, displayTaskTitle keeps the original title and taskTitle becomes
            // the Applanga string for key taskId plus "_taskTitle", falling back to the original;
            // a task "v2" looks up "v2_taskTitle".
            if (LanguageConfirmationActivity.isTranslationEnabled()) {
                taskSchedule1.displayTaskTitle = taskSchedule1.taskTitle
                taskSchedule1.taskTitle = Applanga.getString(
                        taskSchedule1.taskId + "_taskTitle", taskSchedule1.taskTitle)
            } else taskSchedule1.displayTaskTitle = taskSchedule1.taskTitle
            AppLogger.info(LogTags.SCHEDULE, "TaskSchedule is success at " + ParticipantTHBeforeCallView::class.java)
        } else {
            AppLogger.error(LogTags.SCHEDULE, "TaskSchedule is null " + ParticipantTHBeforeCallView::class.java)
        }
    }
    /**
     * Errors from the schedule lookup are only printed, so taskSchedule keeps its previous value
     * and the buttons stay as they were.
     */
    private fun logTaskScheduleError(throwable: Throwable) {
        throwable.printStackTrace()
    }


    private fun logStatusError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * statusResponse is assigned before the asynchronous lookup starts, so once the schedule
     * arrives both values the buttons need are present. Day and time come from elements 0 and 1 of
     * getConvertedDateTime.
     */
    override fun updateStatus(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): ParticipantTHBeforeCallView {
        statusResponse = appointmentStatusResponse
        val appointmentDetails = getConvertedDateTime()

        Applanga.setText(tvCallDay, appointmentDetails[0])
        Applanga.setText(tvCallTime, appointmentDetails[1])
        // The next-call label is reapplied on every status update, passed through
        // Util.getSpannedText.
        val nextVisitText: String = Applanga.getString(context.resources, R.string.label_your_next_video_call_is_on)
        Applanga.setText(tvNextVideoCall, Util.getSpannedText(nextVisitText))

        SubscriptionHelper.add(
            MainApp.appointmentDao(context)
                .getUUIDByAppointmentId(appointmentStatusResponse.appointmentId)
                .compose(SingleUtils.applyDefault())
                .subscribe(
                    { taskId ->
                        loadTaskSchedule(this, taskId)
                        null
                    }) { throwable : Throwable? ->
                    logStatusError(throwable!!)
                    null
                })
        return this
    }
}
