/*
 * Home-visit banner. It reuses the scheduled-visit layout logic for day, time and notes, then
 * fetches the visit's address by appointment id and shows it as one comma-separated line.
 */
package com.thread.TURBO.ui.visit.site_team

import android.content.Context
import android.widget.TextView
import callbacks.ResultCallback
import com.applanga.android.Applanga
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.bridge.body.VisitAddress
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.ui.visit.VisitView
import app.logging.AppLogger
import app.logging.LogTags

/** A home visit the site team booked; shows the address the team comes to. */
class SiteTeamHomeVisitView(context: Context?) :
        SiteTeamScheduledVisitView(context, R.layout.layout_siteteam_homevisit, R.id.homeCallDay, R.id.homeCallTime) {

    /**
     * Kotlin runs the superclass init block before this initializer, so the layout is already
     * inflated when the view is looked up.
     */
    private val tvVisitAddress: TextView = findViewById(R.id.visit_address)

    override fun updateStatus(statusResponse: TeleHealthAppointmentStatusResponse): VisitView {
        // The superclass fills day, time and notes first, whether or not the address fetch below
        // runs.
        super.updateStatus(statusResponse)
        // Without an appointment id nothing is fetched, and the address keeps whatever text it
        // had.
        val appointmentId = statusResponse.appointmentId ?: return this
        MainApp.teleHealthService.fetchVisitAddress(appointmentId, object : ResultCallback<VisitAddress> {
            override fun onSuccess(result: VisitAddress?) {
                // Null and empty parts are dropped. For example, address "1 Main St", city null,
                // state "" and zipcode "12345" give "1 Main St, 12345".
                Applanga.setText(tvVisitAddress, listOfNotNull(result?.address, result?.city, result?.state, result?.zipcode, result?.country)
                        .filter { it.isNotEmpty() }.joinToString(", "))
            }

            // Failures are only logged, so the address label keeps its previous text.
            override fun onFailure(message: CharSequence?) {
                AppLogger.error(LogTags.SITE_TEAM, "%s", message)
            }

            override fun onError(error: Throwable?) {
                AppLogger.error(LogTags.SITE_TEAM, "%s", error?.message)
            }
        })
        return this
    }
}
