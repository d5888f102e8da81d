/*
 * Shows a scheduled in-person visit with the site team: its day and time, optional notes, and the
 * site address. Taps lead to a contact request or a location step. The constructors inflate the
 * layout and wire the click streams once. updateStatus must then be called with an appointment
 * response before address taps carry useful data. It stores the response in the inherited
 * statusResponse, fills the labels at once, and fetches the address asynchronously, caching it in
 * siteAddress for the address tap.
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
import com.thread.TURBO.model.InpersonSiteAddress
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.task.SiteTeamVisitTask
import com.thread.TURBO.ui.visit.VisitView
import app.logging.AppLogger
import app.logging.LogTags
import binding.RxView
import callbacks.ResultCallback

/**
 * Office Visit scheduled
 */
class SiteTeamOfficeVisitView : VisitView {

    private lateinit var btCallStudySite: Button
    private lateinit var tvCallTime: TextView
    private lateinit var tvCallDay: TextView
    private lateinit var tvVisitAddress: TextView
    private lateinit var tvViewNotes: TextView
    private lateinit var tvHideNotes:TextView
    private lateinit var tvVisitNotes:TextView
    private lateinit var visitNotesView:RelativeLayout
    /**
     * Last address from a successful fetch. It is null until then and is left as it is when a
     * fetch errors or fails, so the address tap may pass null.
     */
    private var siteAddress: InpersonSiteAddress? = null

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
        inflate(context, R.layout.layout_siteteam_officevisit, this)
        btCallStudySite = findViewById(R.id.call_study_site)
        tvCallTime = findViewById(R.id.officeCallTime)
        tvCallDay = findViewById(R.id.officeCallDay)
        tvVisitAddress = findViewById(R.id.visit_address)
        tvViewNotes = findViewById(R.id.view_notes)
        tvHideNotes = findViewById(R.id.hide_notes)
        tvVisitNotes = findViewById(R.id.tv_notes)
        visitNotesView = findViewById(R.id.visit_notes_view)
        // Lets a long note scroll inside its own text view.
        tvVisitNotes.setMovementMethod(ScrollingMovementMethod());

        // Every constructor path runs this once, so each view gets a single subscription per
        // control.
        RxView.clicks(btCallStudySite).subscribe { onCallStudySiteClicked(it) }
        RxView.clicks(tvViewNotes).subscribe { showNotes(it) }
        RxView.clicks(tvHideNotes).subscribe { hideNotes(it) }
        RxView.clicks(tvVisitAddress).subscribe { onVisitAddressClicked(it) }
    }

    override fun updateStatus(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): SiteTeamOfficeVisitView {
        statusResponse = appointmentStatusResponse
        // Index 0 holds the day text and index 1 the time text, as written to the two labels
        // below.
        val dateTime = getConvertedDateTime()
        Applanga.setText(tvCallDay, dateTime[0])
        Applanga.setText(tvCallTime, dateTime[1])
        // A null or empty note hides the whole notes section. A non-empty note shows the section and
        // sets the text, and the view and hide taps decide whether it shows.
        if (TextUtils.isEmpty(appointmentStatusResponse.visitNote)) {
            visitNotesView.visibility = View.GONE
        } else {
            visitNotesView.visibility = View.VISIBLE
            Applanga.setText(tvVisitNotes, appointmentStatusResponse.visitNote)
        }
        // The fetch takes no appointment id, and the labels change only when the callback runs, so
        // the address text stays as it was until a success arrives.
        MainApp.teleHealthService.fetchSiteAddress(object : ResultCallback<InpersonSiteAddress> {
            override fun onSuccess(result: InpersonSiteAddress?) {
                siteAddress = result
                // Joins the non-empty address parts with ", "
                var address = if (!TextUtils.isEmpty(result?.address) && result!=null) result?.address else null
                if (!TextUtils.isEmpty(result?.city)) {
                    address = if (!TextUtils.isEmpty(address)) "$address, ${result?.city}" else result?.city
                }
                if (!TextUtils.isEmpty(result?.state)) {
                    address = if (!TextUtils.isEmpty(address)) "$address, ${result?.state}" else result?.state
                }
                if (!TextUtils.isEmpty(result?.zipcode)) {
                    address = if (!TextUtils.isEmpty(address)) "$address, ${result?.zipcode}" else result?.zipcode
                }
                if (!TextUtils.isEmpty(result?.country)) {
                    address = if (!TextUtils.isEmpty(address)) "$address, ${result?.country}" else result?.country
                }
                // OR-ing the flag means repeated updates leave the paint flags as they were after
                // the first one.
                tvVisitAddress.paintFlags = tvVisitAddress.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                Applanga.setText(tvVisitAddress, address)
            }

            // Errors and failures are only logged, and neither the label nor the cached address
            // changes.
            override fun onError(throwable: Throwable?) {
                AppLogger.error(LogTags.SITE_TEAM, "%s", throwable?.message)
            }

            override fun onFailure(message: CharSequence?) {
                AppLogger.error(LogTags.SITE_TEAM, "%s", message)
            }
        })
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
        // Uses whatever response and address are current when the tap happens.
        startSiteTeamVisit(SiteTeamVisitTask(
                "SiteTeamViewLocationStep",
                statusResponse,
                siteAddress))
    }
}
