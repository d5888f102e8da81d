/*
 * A base card for visit views. It holds the current appointment status and task schedule, plus
 * helpers shared by its subclasses. The date helpers format the status's visit time into a day
 * part and a time part. They dereference `statusResponse` with `!!`, so subclasses set it (in
 * `updateStatus`) before calling them. The launch helpers start the site team or telehealth
 * activity from the view's own context. `startTeleHealthVisit` builds the `TeleHealthTask` from
 * the schedule, the status and a task model loaded by task id. `requestContactNumber` fetches a
 * number and opens the dialer with it.
 */
package com.thread.TURBO.ui.visit

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.Toast
import callbacks.ResultCallback
import com.applanga.android.Applanga
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.common.TeleHealthAppointmentType
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.model.TeleHealthTaskModel
import com.thread.TURBO.task.SiteTeamVisitTask
import com.thread.TURBO.task.TeleHealthTask
import com.thread.TURBO.task_schedule.TaskSchedule
import com.thread.TURBO.ui.SiteTeamVisitActivity
import com.thread.TURBO.ui.TeleHealthActivity
import com.thread.TURBO.utils.PhoneUtils
import com.thread.TURBO.utils.Util
import java.io.IOException
import java.util.Date
import okhttp3.ResponseBody

abstract class VisitView : RelativeLayout {

    /**
     * `getVisitDateTime` and `getConvertedDateTime` throw if this or its `visitTime` is null when
     * they run.
     */
    var statusResponse: TeleHealthAppointmentStatusResponse? = null

    /**
     * Subclasses fill this asynchronously. Their click handlers ignore taps while it is still
     * null.
     */
    var taskSchedule: TaskSchedule? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Applies a new appointment status and returns the view. Subclasses may narrow the return type
     * to themselves.
     */
    abstract fun updateStatus(statusResponse: TeleHealthAppointmentStatusResponse): VisitView

    /**
     * Shows a progress dialog, reads the raw response body as the phone number, and opens the
     * dialer with it. The success, error and failure callbacks each hide the dialog before doing
     * anything else.
     */
    protected fun requestContactNumber() {
        var number: String? = null
        Util.showProgressDialog(context, Applanga.getString(resources, R.string.progress_message), false)

        MainApp.teleHealthService.fetchRawResponse(object : ResultCallback<ResponseBody> {
            override fun onSuccess(responseBody: ResponseBody?) {
                Util.hideProgressDialog()
                try {
                    // The whole body is read as UTF-8 text. An `IOException` leaves `number` null,
                    // which leads to the toast below.
                    number = responseBody?.bytes()?.toString(Charsets.UTF_8)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                // A null or empty body shows the "no available contact number" toast instead of
                // opening the dialer.
                if (number?.isNotEmpty() == true) {
                    val phoneNumber = number!!
                    openDialer(phoneNumber)
                } else {
                    Toast.makeText(context, Applanga.getString(resources, R.string.no_available_contact_number), Toast.LENGTH_LONG).show()
                }
            }

            override fun onError(throwable: Throwable) {
                Util.hideProgressDialog()
                showAlert(throwable.message.toString())
            }

            override fun onFailure(message: CharSequence) {
                Util.hideProgressDialog()
                showAlert(message.toString())
            }
        })
    }

    protected fun startSiteTeamVisit(task: SiteTeamVisitTask) {
        val intent = SiteTeamVisitActivity.newIntent(context, task)
        // `FLAG_ACTIVITY_NEW_TASK` lets the view's context start the screen even when that context
        // is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    protected fun getConvertedDateTime(): ArrayList<String> {
        val visitDateTime = getVisitDateTime()

        val indexExcl = visitDateTime.length
        // The split is at the first comma, and the comma stays with the day part. For example,
        // `"Mon 5 May, 10:30"` gives `["Mon 5 May,", " 10:30"]`, with the time keeping its leading
        // space. If the localized date itself contains a comma, the split falls inside the date.
        // If there is no comma at all, `indexOf` gives -1, so `indexIncl` is 0 and the day is
        // empty.
        val indexIncl = visitDateTime.indexOf(",", 0, false) + 1

        val day = visitDateTime.substring(0, indexIncl)
        val time = visitDateTime.substring(indexIncl, indexExcl)

        val convertedDateTime = ArrayList<String>()
        convertedDateTime.add(day)
        convertedDateTime.add(time)

        return convertedDateTime
    }

    protected fun getVisitDateTime(): String {
        // The date and time are localized separately and joined with `", "`, which
        // `getConvertedDateTime` relies on to split them again.
        val date = Util.localizationDate(Date(statusResponse!!.visitTime!!), "telehealth")
        val time = Util.localizationTime(Date(statusResponse!!.visitTime!!))
        return date + ", " + time
    }

    protected fun startTeleHealthActivity(task: TeleHealthTask) {
        val intent = TeleHealthActivity.newIntent(context, task)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context?.startActivity(intent)
    }

    protected fun startTeleHealthVisit(taskSchedule: TaskSchedule, teleHealthAppointmentType: TeleHealthAppointmentType, statusResponse: TeleHealthAppointmentStatusResponse) {
        val taskId = taskSchedule.taskId
        val taskModel = loadTaskModel(taskId)
        startTeleHealthActivity(TeleHealthTask(taskSchedule, teleHealthAppointmentType, statusResponse, taskModel))
    }

    private fun loadTaskModel(taskId: String): TeleHealthTaskModel {
        // The created model is cast to `TeleHealthTaskModel`, so a task id whose definition
        // creates another model type throws here.
        return MainApp.resourceManager.getTaskDefinition(taskId).create(context) as TeleHealthTaskModel
    }

    private fun openDialer(phoneNumber: String) {
        PhoneUtils.openDialer(context, phoneNumber)
    }

    private fun showAlert(message: String) {
        Util.showAlertDialog(context, message)
    }
}
