/*
 * Checks how getItemLayoutId chooses a banner layout from a TeleHealthAppointmentStatusResponse's
 * visit type, its configFor value, its visit time relative to now and its status code. Each case
 * builds a response through one helper and compares the layout id.
 */
package com.thread.TURBO.model;

import static org.junit.Assert.assertEquals;

import com.thread.TURBO.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which banner the activities tab shows for the visit status the server reports. */
@RunWith(RobolectricTestRunner.class)
public class TeleHealthAppointmentStatusResponseTest {
    /**
     * One hour in milliseconds, used to place visit times a week ahead or an hour back.
     */
    private static final long HOUR = 3_600_000L;

    /**
     * Sets the five fields directly on a new response; a response built with no fields set is the
     * empty case checked first.
     */
    private static TeleHealthAppointmentStatusResponse status(String appointmentId, String visitType, String configFor, long visitTime, int status) {
        TeleHealthAppointmentStatusResponse response = new TeleHealthAppointmentStatusResponse();
        response.appointmentId = appointmentId;
        response.visitType = visitType;
        response.configFor = configFor;
        response.visitTime = visitTime;
        response.status = status;
        return response;
    }

    @Test
    public void eachStatusPicksItsBanner() {
        long now = System.currentTimeMillis();
        long nextWeek = now + 7 * 24 * HOUR;
        // A response with no fields set at all falls back to the unplanned-visit banner.
        assertEquals(R.layout.layout_unplanned_evisit, new TeleHealthAppointmentStatusResponse().getItemLayoutId());
        assertEquals(R.layout.layout_telehealthbeforevideocall, status("A", "Telehealth", "participant", nextWeek, 2).getItemLayoutId());
        // The same video visit five minutes away gets a different banner than one a week away, so
        // the visit's distance from now takes part in the choice.
        assertEquals(R.layout.layout_timeoftelehealthcall, status("A", "Telehealth", "participant", now + 5 * 60_000L, 2).getItemLayoutId());
        assertEquals(R.layout.layout_jointelehealthcall, status("A", "Telehealth", "participant", now, 5).getItemLayoutId());
        assertEquals(R.layout.layout_missedvideocall, status("A", "Telehealth", "participant", now - HOUR, 11).getItemLayoutId());
        // Only configFor differs from the line before, and "site" picks the site team's
        // missed-call layout.
        assertEquals(R.layout.layout_site_team_missed_video_call, status("A", "Telehealth", "site", now - HOUR, 11).getItemLayoutId());
        assertEquals(R.layout.layout_inperson_reschedule_banner, status("A", "In-person", "participant", nextWeek, 2).getItemLayoutId());
        assertEquals(R.layout.layout_home_visit, status("A", "Homevisit", "participant", nextWeek, 2).getItemLayoutId());
        assertEquals(R.layout.layout_phonecall, status("A", "Phonecall", "participant", nextWeek, 2).getItemLayoutId());
        assertEquals(R.layout.layout_siteteam_officevisit, status("A", "In-person", "site", nextWeek, 2).getItemLayoutId());
        assertEquals(R.layout.layout_siteteam_phonecall, status("A", "Phonecall", "site", nextWeek, 2).getItemLayoutId());
        assertEquals(R.layout.layout_siteteam_homevisit, status("A", "Homevisit", "site", nextWeek, 2).getItemLayoutId());
        assertEquals(R.layout.layout_siteteam_videocall, status("A", "Telehealth", "site", nextWeek, 2).getItemLayoutId());
        // cancelled, or a missed visit that is no video call: nothing is booked any more
        assertEquals(R.layout.layout_unplanned_evisit, status("A", "Telehealth", "participant", nextWeek, 10).getItemLayoutId());
        // Status 11 with an in-person visit gets no missed banner; only the video visit above has
        // one.
        assertEquals(R.layout.layout_unplanned_evisit, status("A", "In-person", "participant", now - HOUR, 11).getItemLayoutId());
    }
}
