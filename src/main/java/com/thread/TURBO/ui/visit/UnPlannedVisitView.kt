/*
 * A visit card that, on any click, loads today's telehealth task schedule in the background and
 * then opens the phone dialer or the telehealth screen. If `phoneNumber` is set, the click
 * pre-fills the dialer with it. Otherwise it opens `TeleHealthActivity` for an unplanned
 * appointment built from the loaded schedule. If the schedule lookup fails, it opens the dialer
 * with whatever number is held. Status updates do not change this card.
 */
package com.thread.TURBO.ui.visit

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import prefs.PreferenceKeys
import prefs.PreferenceStore
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.common.TeleHealthAppointmentType
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.task.TeleHealthTask
import com.thread.TURBO.task_schedule.TaskScheduleManager
import com.thread.TURBO.ui.TeleHealthActivity
import com.thread.TURBO.utils.SingleUtils
import app.logging.AppLogger
import app.logging.LogTags
import binding.RxView
import subscriptions.SubscriptionHelper

class UnPlannedVisitView : VisitView {

    /**
     * Only the `(Context, String)` constructor sets this. When it is non-null, a successful
     * schedule load still ends in the dialer, and the schedule is not used.
     */
    var phoneNumber: String? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    constructor(context: Context, phoneNumber: String) : super(context) {
        this.phoneNumber = phoneNumber
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.layout_unplanned_evisit, this)
        // The click listener is on the whole card, not on a child button. Each click starts a new
        // schedule query, so repeated taps can open more than one screen.
        RxView.clicks(this)
                .subscribe { _ ->
                    // The stored context is used here instead of the view's own context
                    val context: Context = PreferenceStore.get(PreferenceKeys.APP_CONTEXT)
                    val taskScheduleRepository = TaskScheduleManager()
                    SubscriptionHelper.add(taskScheduleRepository
                            .getTeleHealthTaskScheduleForTheDay(context)
                            .compose(SingleUtils.applyDefault())
                            .subscribe({ taskSchedule ->
                                if (phoneNumber != null) {
                                    val intent = Intent(Intent.ACTION_DIAL)
                                    intent.data = Uri.parse("tel:" + phoneNumber!!)
                                    // `FLAG_ACTIVITY_NEW_TASK` is needed because the context taken
                                    // from the preference store may not be an Activity. Starting
                                    // an activity from a non-Activity context without it throws.
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    context.startActivity(intent)
                                } else {
                                    // No status response is passed, unlike the participant views,
                                    // which always pass the loaded one.
                                    val intent = TeleHealthActivity.newIntent(context, TeleHealthTask(taskSchedule, TeleHealthAppointmentType.UNPLANNED_APPOINTMENT, null))
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    context.startActivity(intent)
                                }
                            }, { throwable ->
                                AppLogger.error(LogTags.DEFAULT, throwable!!.message.toString())
                                //if something is wrong and we got an error, just init the call
                                val intent = Intent(Intent.ACTION_DIAL)
                                // `orEmpty` turns a null number into `"tel:"`, so the dialer opens
                                // with no number instead of the intent being built from
                                // `"tel:null"`.
                                intent.data = Uri.parse("tel:" + phoneNumber.orEmpty())
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(intent)
                            }))
                }
    }

    /**
     * Returns itself so callers can chain the same way as with the other `VisitView` subclasses.
     */
    override fun updateStatus(statusResponse: TeleHealthAppointmentStatusResponse): VisitView {
        return this
    }
}
