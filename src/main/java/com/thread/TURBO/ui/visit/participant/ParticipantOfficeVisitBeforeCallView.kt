/*
 * Shows the banner for an upcoming in-person office visit, with buttons to reschedule, ask to talk
 * to the study team, or view the location. A caller passes an appointment status to updateStatus,
 * which fills the day and time labels. It then starts an asynchronous chain: the appointment DAO
 * maps the appointment id to a task UUID, and that UUID loads the TaskSchedule. Each click handler
 * needs both statusResponse and taskSchedule, so a click before that chain finishes, or after it
 * fails on its first run, does nothing.
 */
package com.thread.TURBO.ui.visit.participant

import android.content.Context
import android.util.AttributeSet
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

class ParticipantOfficeVisitBeforeCallView : VisitView {
    private lateinit var btReschedule: TextView
    private lateinit var btNeedToTalk: TextView
    private lateinit var tvCallDay: TextView
    private lateinit var tvCallTime: TextView

    constructor(context: Context?) : super(context) {
        initViews()
    }

    /**
     * Called from every constructor. It inflates the banner into this view, binds the labels and
     * buttons, and routes each button's click stream to its handler.
     */
    private fun initViews() {
        RelativeLayout.inflate(context, R.layout.layout_inperson_reschedule_banner, this)
        btNeedToTalk = findViewById(R.id.txt_call_studyteam)
        btReschedule = findViewById(R.id.txt_reschedule)
        btViewLocation = findViewById(R.id.txt_view_location)
        tvCallTime = findViewById(R.id.txt_visit_date_time)
        tvCallDay = findViewById(R.id.txt_visit_day)
        tvInPersonVisitTxt = findViewById(R.id.txt_inpersonVisit)
        RxView.clicks(btReschedule).subscribe { v -> handleRescheduleClick(v) }
        RxView.clicks(btNeedToTalk).subscribe {v -> handleNeedToTalkClick(v) }
        RxView.clicks(btViewLocation).subscribe {v -> handleViewLocationClick(v) }

        // The heading is set once here and does not depend on any appointment status.
        val inPersonVisitText: String = Applanga.getString(getContext().getResources(), R.string.next_office_visit)
        Applanga.setText(tvInPersonVisitTxt, Util.getSpannedText(inPersonVisitText))
    }

    /**
     * Starts the reschedule flow only when both the loaded task schedule and the latest status
     * response are present; otherwise the click is ignored.
     */
    private fun handleRescheduleClick(v: Void?) {
        taskSchedule?.let {
            statusResponse?.let {
                startTeleHealthVisit(taskSchedule!!, TeleHealthAppointmentType.RESCHEDULE_APPOINTMENT, statusResponse!!);
            }
        }
    }

    /**
     * Uses the same guard as handleRescheduleClick, but opens an unplanned appointment.
     */
    private fun handleNeedToTalkClick(v: Void?) {
        taskSchedule?.let {
            statusResponse?.let {
                startTeleHealthVisit(taskSchedule!!, TeleHealthAppointmentType.UNPLANNED_APPOINTMENT, statusResponse!!);
            }
        }
    }

    /**
     * Uses the same guard, opening the in-person location view.
     */
    private fun handleViewLocationClick(v: Void?) {
        taskSchedule?.let {
            statusResponse?.let {
                startTeleHealthVisit(taskSchedule!!, TeleHealthAppointmentType.VIEW_LOCATION_INPERSON, statusResponse!!);
            }
        }
    }

    /**
     * Second step of the chain started in updateStatus. It looks up the TaskSchedule by task UUID
     * and registers the subscription with SubscriptionHelper; success goes to
     * onTaskScheduleLoaded, and errors are only printed.
     */
    private fun loadTaskSchedule(view: ParticipantOfficeVisitBeforeCallView, taskId: String) {
        SubscriptionHelper.add(MainApp.getTaskScheduleHelper(view.context)
            .getTaskScheduleByUUID(taskId)
            .compose(SingleUtils.applyDefault())
            .subscribe({ taskSchedule1 ->
                onTaskScheduleLoaded(view, taskSchedule1)
            }) { throwable ->
                logTaskScheduleError(throwable)
            })
    }

    private fun logTaskScheduleError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * The view argument is always this at the call site. Storing the schedule before rewriting its
     * titles still exposes the new titles, because view.taskSchedule and taskSchedule1 are the
     * same object.
     */
    private fun onTaskScheduleLoaded(view: ParticipantOfficeVisitBeforeCallView, taskSchedule1: TaskSchedule?) {
        if (taskSchedule1 != null) {
            view.taskSchedule = taskSchedule1
            // With translation on, displayTaskTitle keeps the stored title and taskTitle becomes
            // the Applanga string keyed by taskId plus "_taskTitle", with the stored title as
            // fallback; for taskId "t1" the key is "t1_taskTitle". Without translation, both
            // fields hold the stored title.
            if (LanguageConfirmationActivity.isTranslationEnabled()) {
                taskSchedule1.displayTaskTitle = taskSchedule1.taskTitle
                taskSchedule1.taskTitle = Applanga.getString(taskSchedule1.taskId + "_taskTitle", taskSchedule1.taskTitle)
            } else taskSchedule1.displayTaskTitle = taskSchedule1.taskTitle
            AppLogger.info(LogTags.SCHEDULE, "TaskSchedule is success at " + ParticipantOfficeVisitBeforeCallView::class.java)
        } else {
            AppLogger.error(LogTags.SCHEDULE, "TaskSchedule is null " + ParticipantOfficeVisitBeforeCallView::class.java)
        }
    }

    private fun logStatusError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Stores the status for the click handlers and shows elements 0 and 1 of getConvertedDateTime
     * as day and time. It then resolves the appointment id to a task UUID and passes it to
     * loadTaskSchedule, returning this so calls can be chained.
     */
    override fun updateStatus(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): ParticipantOfficeVisitBeforeCallView {
        statusResponse = appointmentStatusResponse

        val appointmentDetails = getConvertedDateTime()
        Applanga.setText(tvCallDay, appointmentDetails[0])
        Applanga.setText(tvCallTime, appointmentDetails[1])

        SubscriptionHelper.add(MainApp.appointmentDao(context)
                .getUUIDByAppointmentId(appointmentStatusResponse.appointmentId)
                .compose(SingleUtils.applyDefault())
                .subscribe({ taskId ->
                    loadTaskSchedule(this, taskId)
                }) { throwable ->
                    logStatusError(throwable)
                })
        return this
    }

    /**
     * Both fields are assigned in initViews. As lateinit properties with no initializer, declaring
     * them after the constructors does not overwrite what initViews set.
     */
    private lateinit var btViewLocation: TextView
    private lateinit var tvInPersonVisitTxt: TextView

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }
}
