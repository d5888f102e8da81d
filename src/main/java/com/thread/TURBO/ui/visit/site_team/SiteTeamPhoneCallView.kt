/*
 * Shows a scheduled phone call with the site team: its day and time, optional notes, and the phone
 * number on file. Taps lead to a contact request or a phone update step. It follows the same order
 * as the in-person view: the constructors inflate the layout and wire the taps, then updateStatus
 * fills the labels and starts an asynchronous lookup keyed by the appointment id. The lookup
 * result is cached in siteAddress and handed on when the number is tapped.
 */
package com.thread.TURBO.ui.visit.site_team

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.applanga.android.Applanga
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.bridge.body.VisitAddress
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.task.SiteTeamVisitTask
import com.thread.TURBO.ui.visit.VisitView
import app.logging.AppLogger
import app.logging.LogTags
import binding.RxView
import callbacks.ResultCallback

/**
 * Phone call scheduled
 */
class SiteTeamPhoneCallView : VisitView {
    private lateinit var btCallStudySite: Button
    private lateinit var tvCallTime: TextView
    private lateinit var tvCallDay: TextView
    private lateinit var tvVisitAddress: TextView
    private lateinit var tvViewNotes: TextView
    private lateinit var tvHideNotes:TextView
    private lateinit var tvVisitNotes:TextView
    private lateinit var visitNotesView:RelativeLayout
    /**
     * Holds the phone details from the last successful lookup. It stays null when no appointment
     * id was given or no lookup has succeeded.
     */
    private var siteAddress: VisitAddress? = null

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
        inflate(context, R.layout.layout_siteteam_phonecall, this)
        btCallStudySite = findViewById(R.id.call_study_site)
        tvCallTime = findViewById(R.id.phoneCallTime)
        tvCallDay = findViewById(R.id.phoneCallDay)
        tvVisitAddress = findViewById(R.id.visit_address)
        tvViewNotes = findViewById(R.id.view_notes)
        tvHideNotes = findViewById(R.id.hide_notes)
        tvVisitNotes = findViewById(R.id.tv_notes)
        visitNotesView = findViewById(R.id.visit_notes_view)
        tvVisitNotes.setMovementMethod(ScrollingMovementMethod());

        // Click streams are subscribed here, once per instance, so repeated updateStatus calls add
        // no extra handlers.
        RxView.clicks(btCallStudySite).subscribe { onCallStudySiteClicked(it) }
        RxView.clicks(tvViewNotes).subscribe { showNotes(it) }
        RxView.clicks(tvHideNotes).subscribe { hideNotes(it) }
        RxView.clicks(tvVisitAddress).subscribe { onVisitAddressClicked(it) }
    }

    override fun updateStatus(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): SiteTeamPhoneCallView {
        // Stored first because the id check below reads the stored value, and the tap handler
        // sends it later.
        statusResponse = appointmentStatusResponse
        val dateTime = getConvertedDateTime()
        Applanga.setText(tvCallDay, dateTime[0])
        Applanga.setText(tvCallTime, dateTime[1])
        if (TextUtils.isEmpty(appointmentStatusResponse.visitNote)) {
            visitNotesView.visibility = View.GONE
        } else {
            visitNotesView.visibility = View.VISIBLE
            Applanga.setText(tvVisitNotes, appointmentStatusResponse.visitNote)
        }

        // Without an appointment id no lookup runs, so the number label keeps its layout text and
        // siteAddress keeps its earlier value.
        if (statusResponse?.appointmentId != null) {
            MainApp.teleHealthService.fetchVisitAddress(appointmentStatusResponse.appointmentId, object : ResultCallback<VisitAddress> {
                override fun onSuccess(result: VisitAddress?) {
                    siteAddress = result
                    // Shows "(country code without its first character) phone number"
                    val address = "(${result?.countryCode.orEmpty().drop(1)}) ${result?.phoneNumber}"
                    tvVisitAddress.paintFlags = tvVisitAddress.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    Applanga.setText(tvVisitAddress, address)
                }

                // Failures are only logged, and the label and cached details are left unchanged.
                override fun onError(throwable: Throwable?) {
                    AppLogger.error(LogTags.SITE_TEAM, "%s", throwable?.message)
                }

                override fun onFailure(message: CharSequence?) {
                    AppLogger.error(LogTags.SITE_TEAM, "%s", message)
                }
            })
        }
        return this
    }

    private fun onCallStudySiteClicked(aVoid: Void?) {
        requestContactNumber()
    }

    private fun showNotes(aVoid: Void?) {
        tvHideNotes.visibility = View.VISIBLE
        tvVisitNotes.visibility = View.VISIBLE
        tvViewNotes.visibility = View.GONE
    }

    private fun hideNotes(aVoid: Void?) {
        tvHideNotes.visibility = View.GONE
        tvVisitNotes.visibility = View.GONE
        tvViewNotes.visibility = View.VISIBLE
    }

    private fun onVisitAddressClicked(aVoid: Void?) {
        // The step name differs from the one in the in-person view, and the cached phone details,
        // which may be null, go with the current response.
        startSiteTeamVisit(SiteTeamVisitTask(
                "SiteTeamPhoneUpdateStep",
                statusResponse,
                siteAddress))
    }
}
