/*
 * Base banner for a visit the site team booked. Each subclass passes its layout and the ids of its
 * own day and time views. The notes, "view notes", "hide notes" and "call study site" views use
 * fixed ids, so every subclass layout must contain them. updateStatus fills day and time from
 * VisitView's converted date and decides whether notes can be shown. showNotes switches between
 * the collapsed and expanded note states.
 */
package com.thread.TURBO.ui.visit.site_team

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.applanga.android.Applanga
import com.thread.TURBO.R
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.ui.visit.VisitView
import binding.RxView

/**
 * A visit the site team booked: day and time, the site team's notes (shown on request) and
 * "call study site".
 */
abstract class SiteTeamScheduledVisitView(context: Context?, layoutId: Int, dayId: Int, timeId: Int) : VisitView(context) {

    private val tvCallDay: TextView
    private val tvCallTime: TextView
    private val tvViewNotes: TextView
    private val tvHideNotes: TextView
    private val tvVisitNotes: TextView
    private val visitNotesView: View

    init {
        inflate(context, layoutId, this)
        tvCallDay = findViewById(dayId)
        tvCallTime = findViewById(timeId)
        tvViewNotes = findViewById(R.id.view_notes)
        tvHideNotes = findViewById(R.id.hide_notes)
        tvVisitNotes = findViewById(R.id.tv_notes)
        visitNotesView = findViewById(R.id.visit_notes_view)
        RxView.clicks(findViewById(R.id.call_study_site)).subscribe { requestContactNumber() }
        RxView.clicks(tvViewNotes).subscribe { showNotes(true) }
        RxView.clicks(tvHideNotes).subscribe { showNotes(false) }
    }

    /**
     * The stored response feeds getConvertedDateTime, whose first element is the day text and
     * second the time text.
     */
    override fun updateStatus(statusResponse: TeleHealthAppointmentStatusResponse): VisitView {
        this.statusResponse = statusResponse
        val dateTime = getConvertedDateTime()
        Applanga.setText(tvCallDay, dateTime[0])
        Applanga.setText(tvCallTime, dateTime[1])
        // A null or empty note hides both the notes container and the "view notes" link.
        val hasNotes = !TextUtils.isEmpty(statusResponse.visitNote)
        visitNotesView.visibility = if (hasNotes) View.VISIBLE else View.GONE
        tvViewNotes.visibility = if (hasNotes) View.VISIBLE else View.GONE
        // The note text is set even when empty, so a note from an earlier status never lingers.
        Applanga.setText(tvVisitNotes, statusResponse.visitNote)
        return this
    }

    /**
     * Showing makes the note and "hide notes" visible and removes "view notes"; hiding does the
     * reverse. For example, tapping view and then hide restores the collapsed state.
     */
    private fun showNotes(show: Boolean) {
        tvHideNotes.visibility = if (show) View.VISIBLE else View.GONE
        tvVisitNotes.visibility = if (show) View.VISIBLE else View.GONE
        tvViewNotes.visibility = if (show) View.GONE else View.VISIBLE
    }
}
