/*
 * A card for a scheduled phone-call visit. `updateStatus` shows the visit day and time at once,
 * then looks up the appointment's UUID and the matching task schedule in the background. Both
 * buttons open the telehealth screen: the call button as an unplanned appointment, the edit button
 * as a phone-call update. Neither does anything until both the status and the schedule are
 * present, so taps before the lookup finishes are dropped. When translation is enabled, the loaded
 * schedule's task title is replaced with a translated one.
 */
package com.thread.TURBO.ui.visit.participant

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.TextView
import com.applanga.android.Applanga
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.common.TeleHealthAppointmentType
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.ui.LanguageConfirmationActivity
import com.thread.TURBO.ui.visit.VisitView
import com.thread.TURBO.utils.SingleUtils
import binding.RxView
import subscriptions.SubscriptionHelper

class ParticipantCallVisitView : VisitView {

    /**
     * These are bound in `initViews` from `layout_phonecall`. Every constructor calls `initViews`,
     * so they are set before `updateStatus` can run.
     */
    private lateinit var btCallStudySite: Button
    private lateinit var btEditVisit: Button
    private lateinit var tvCallTime: TextView
    private lateinit var tvCallDay: TextView

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
        initViews()
    }

    override fun updateStatus(statusResponse: TeleHealthAppointmentStatusResponse): ParticipantCallVisitView {
        // Must be stored before `getConvertedDateTime`, which reads it through the base class.
        this.statusResponse = statusResponse
        val convertedDateTime = getConvertedDateTime()
        Applanga.setText(tvCallDay, convertedDateTime[0])
        Applanga.setText(tvCallTime, convertedDateTime[1])

        val uuidRepository = MainApp.appointmentDao(context)
        // The chain is appointment id to UUID to schedule. An error at either step is only
        // printed, leaving `taskSchedule` as it was, null if never loaded, which keeps both
        // buttons inactive.
        SubscriptionHelper.add(uuidRepository.getUUIDByAppointmentId(statusResponse.appointmentId)
                .compose(SingleUtils.applyDefault())
                .subscribe({ uuid -> loadTaskSchedule(uuid) }, { it.printStackTrace() }))

        return this
    }

    private fun initViews() {
        inflate(context, R.layout.layout_phonecall, this)

        this.btCallStudySite = findViewById(R.id.callStudySite)
        this.btEditVisit = findViewById(R.id.editVisit)
        this.tvCallTime = findViewById(R.id.phoneCallTime)
        this.tvCallDay = findViewById(R.id.phoneCallDay)

        RxView.clicks(btCallStudySite)
                .subscribe { _ ->
                    if (taskSchedule != null && statusResponse != null) {
                        startTeleHealthVisit(taskSchedule!!, TeleHealthAppointmentType.UNPLANNED_APPOINTMENT, statusResponse!!)
                    }
                }

        RxView.clicks(btEditVisit)
                .subscribe { _ ->
                    if (taskSchedule != null && statusResponse != null) {
                        startTeleHealthVisit(taskSchedule!!, TeleHealthAppointmentType.UPDATE_PHONE_CALL, statusResponse!!)
                    }
                }
    }

    private fun loadTaskSchedule(uuid: String?) {
        val taskScheduleRepository = MainApp.getTaskScheduleHelper(context)
        SubscriptionHelper.add(taskScheduleRepository
                .getTaskScheduleByUUID(uuid)
                .compose(SingleUtils.applyDefault())
                .subscribe({ schedule ->
                     schedule?.let{
                         // The schedule is stored before its title is rewritten. Because it is the
                         // same object, the stored schedule carries the translated title.
                         this@ParticipantCallVisitView.taskSchedule = it
                         if (LanguageConfirmationActivity.isTranslationEnabled()){
                             // `displayTaskTitle` keeps the untranslated title in both branches;
                             // only `taskTitle` changes. The current title is passed as the
                             // default for the lookup.
                             it.displayTaskTitle = it.taskTitle
                             // Look up the translated title by task id
                             it.taskTitle = Applanga.getString(it.taskId + "_taskTitle", it.taskTitle)
                         } else {
                             it.displayTaskTitle = it.taskTitle
                         }
                     }
                }, { it.printStackTrace() }))
    }
}
