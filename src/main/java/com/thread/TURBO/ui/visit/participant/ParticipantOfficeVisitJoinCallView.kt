/*
 * Shows the banner for an in-person office visit that is due, with buttons to call the study team,
 * view the location, or cancel. updateStatus stores the appointment status, fills the day and time
 * labels, and resolves the appointment id to a task UUID and then to a TaskSchedule. The call-team
 * and location buttons need that schedule as well as the status. Cancelling goes through a
 * confirmation dialog and then TeleHealthService; on success the local appointment row is updated
 * and deleted, and rejectCallSubject emits so subscribers can react.
 */
package com.thread.TURBO.ui.visit.participant

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.applanga.android.Applanga
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.common.TeleHealthAppointmentType
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.task_schedule.TaskSchedule
import com.thread.TURBO.ui.visit.VisitView
import com.thread.TURBO.utils.SingleUtils
import com.thread.TURBO.utils.Util
import app.schedule.TeleHealthService
import binding.RxView
import okhttp3.ResponseBody
import rx.subjects.PublishSubject
import subscriptions.SubscriptionHelper
import callbacks.ResultCallback

class ParticipantOfficeVisitJoinCallView : VisitView {
    private val appointmentApi: TeleHealthService = MainApp.teleHealthService
    /**
     * Emits the string form of the cancel response body once per successful cancellation, after
     * the local DAO changes. As a PublishSubject, it delivers only to observers already subscribed
     * at that moment.
     */
    val rejectCallSubject: PublishSubject<String> = PublishSubject.create<String>()

    private lateinit var btCallStudyTeam: TextView
    private lateinit var btViewLocation:  TextView
    private lateinit var btCannotAttend:  TextView
    private lateinit var textVisitDay:      TextView
    private lateinit var textVisitDateTime: TextView
    private lateinit var txtInPersonVisit:TextView

    /** -- INIT & BINDING -- */
    constructor(context: Context?) : super(context) { initViews() }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) { initViews() }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { initViews() }

    /**
     * Called from all three constructors. It inflates the banner, sets the localized heading and
     * routes each button's clicks to its handler.
     */
    private fun initViews() {
        RelativeLayout.inflate(context, R.layout.layout_inperson_banner, this)
        btCannotAttend    = findViewById(R.id.txt_cant_attend)
        btCallStudyTeam   = findViewById(R.id.txt_call_studyteam)
        btViewLocation    = findViewById(R.id.txt_view_location)
        textVisitDateTime = findViewById(R.id.txt_visit_date_time)
        textVisitDay      = findViewById(R.id.txt_visit_day)
        txtInPersonVisit  = findViewById(R.id.txtInpersonVist)
        Applanga.setText(txtInPersonVisit, Util.getSpannedText(Applanga.getString(context.resources, R.string.office_visit_time)))

        RxView.clicks(btCallStudyTeam).subscribe { v -> handleCallStudyTeamClick(v) }
        RxView.clicks(btViewLocation).subscribe { v -> handleViewLocationClick(v) }
        RxView.clicks(btCannotAttend).subscribe { v -> confirmCancelClick(v) }
    }

    /**
     * Does nothing until the updateStatus chain has set both taskSchedule and statusResponse.
     */
    private fun handleCallStudyTeamClick(v: Void?) {
        taskSchedule?.let { t ->
            statusResponse?.let { s ->
                startTeleHealthVisit(t, TeleHealthAppointmentType.UNPLANNED_APPOINTMENT, s)
            }
        }
    }
    /**
     * Uses the same guard as the call-team button, opening the in-person location view instead.
     */
    private fun handleViewLocationClick(v: Void?) {
        taskSchedule?.let { t ->
            statusResponse?.let { s ->
                startTeleHealthVisit(t, TeleHealthAppointmentType.VIEW_LOCATION_INPERSON, s)
            }
        }
    }
    /**
     * Builds the confirmation dialog through Applanga. Each let receives what the previous
     * Applanga call returned, so the chain relies on those calls returning the builder. Only the
     * positive button goes on to cancel; the negative button has no listener and just closes the
     * dialog.
     */
    private fun confirmCancelClick(v: Void?) {
        AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme))
            .let { builder ->
                Applanga.setMessage(builder, Applanga.getString(context.resources, R.string.rsb_are_you_sure))
            }.let { builder ->
                Applanga.setPositiveButton(builder, Applanga.getString(context.resources, R.string.yes)) { d, w -> onCancelConfirmed() }
            }.let { builder ->
                Applanga.setNegativeButton(builder, Applanga.getString(context.resources, R.string.label_cancel), null)
            }.let { builder ->
                builder.create()
            }.show()
    }

    /**
     * Skipped silently when no status has been received or the status has no appointment id.
     */
    private fun onCancelConfirmed() {
        statusResponse?.appointmentId?.let { cancelAppointment(context, it) }
    }

    /**
     * Failure and error both appear only as a short toast; the local appointment data changes only
     * in onSuccess.
     */
    private fun cancelAppointment(context: Context, appointmentId: String) {
        appointmentApi.cancelAppointment(appointmentId, object : ResultCallback<ResponseBody> {
            override fun onSuccess(result: ResponseBody?) {
                // store status 10 for the rejected appointment
                MainApp.appointmentDao(this@ParticipantOfficeVisitJoinCallView.context).update(10, appointmentId)
                // Deleting right after the status update removes the appointment row locally, and
                // subscribers to rejectCallSubject are notified only after both DAO calls.
                MainApp.appointmentDao(this@ParticipantOfficeVisitJoinCallView.context).deleteByAppointmentId(appointmentId)
                rejectCallSubject.onNext(result.toString())
            }

            override fun onFailure(message: CharSequence)  {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }

            override fun onError(t: Throwable) {
                Toast.makeText(context, t.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /** -- DATA BINDING -- */
    override fun updateStatus(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): ParticipantOfficeVisitJoinCallView {
        // Sets the status first so the buttons can use it. It then fills day and time from
        // elements 0 and 1 of getConvertedDateTime and starts the schedule lookup, returning this
        // for chaining.
        statusResponse = appointmentStatusResponse

        val appointmentDetails = getConvertedDateTime()
        Applanga.setText(textVisitDay, appointmentDetails[0])
        Applanga.setText(textVisitDateTime, appointmentDetails[1])

        SubscriptionHelper.add(
            MainApp.appointmentDao(context)
                .getUUIDByAppointmentId(appointmentStatusResponse.appointmentId)
                .compose(SingleUtils.applyDefault())
                .subscribe(
                    { taskId -> loadTaskSchedule(this, taskId) }, { t -> logStatusError(t) })
        )
        return this
    }



    /**
     * Loads the TaskSchedule for the UUID found in updateStatus. The subscription is registered
     * with SubscriptionHelper, and errors are only printed.
     */
    private fun loadTaskSchedule(view: ParticipantOfficeVisitJoinCallView, taskId: String) {
        SubscriptionHelper.add(
            MainApp.getTaskScheduleHelper(view.context)
                .getTaskScheduleByUUID(taskId)
                .compose(SingleUtils.applyDefault())
                .subscribe(
                    { schedule -> onTaskScheduleLoaded(view, schedule) }, { t -> logTaskScheduleError(t) })
        )
    }


    private fun logTaskScheduleError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Unlike the before-call views, this performs no title translation, and a null schedule is
     * ignored without logging.
     */
    private fun onTaskScheduleLoaded(view: ParticipantOfficeVisitJoinCallView, taskSchedule1: TaskSchedule?) {
        taskSchedule1?.let { view.taskSchedule = it }
    }

    private fun logStatusError(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
