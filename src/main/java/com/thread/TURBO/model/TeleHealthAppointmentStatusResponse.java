package com.thread.TURBO.model;

import com.thread.TURBO.R;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Current state of the participant's visit. visitTime is epoch milliseconds; configFor is "site"
 * for visits booked by the site team. Travels inside a TeleHealthTask, so it is Serializable.
 */
public class TeleHealthAppointmentStatusResponse implements Serializable {

    public String appointmentId;
    public int status;
    public Long visitTime;
    public String visitId;
    public String visitType;
    public String visitNote;
    public String configFor;

    /** A video call can be joined from this long before its start. */
    static final long JOIN_WINDOW_MS = 15 * 60 * 1000L;

    /**
     * The banner (its layout id) the activities tab shows for this status. Status 5 is a call in
     * progress, 10 cancelled, 11 missed; no appointment, a cancelled one and a missed visit other
     * than a video call show the unplanned e-visit banner.
     */
    public int getItemLayoutId() {
        boolean site = "site".equalsIgnoreCase(configFor);
        boolean video = "Telehealth".equalsIgnoreCase(visitType);
        if (appointmentId == null || visitTime == null || status == 10 || (status == 11 && !video)) {
            return R.layout.layout_unplanned_evisit;
        }
        if (status == 11) {
            return site ? R.layout.layout_site_team_missed_video_call : R.layout.layout_missedvideocall;
        }
        boolean joinable = status == 5 || visitTime - System.currentTimeMillis() <= JOIN_WINDOW_MS;
        if (site) {
            if (video) {
                return joinable ? R.layout.layout_site_team_time_of_video_call : R.layout.layout_siteteam_videocall;
            }
            if ("Homevisit".equalsIgnoreCase(visitType)) {
                return R.layout.layout_siteteam_homevisit;
            }
            return "Phonecall".equalsIgnoreCase(visitType) ? R.layout.layout_siteteam_phonecall : R.layout.layout_siteteam_officevisit;
        }
        if (video) {
            if (status == 5) {
                return R.layout.layout_jointelehealthcall;
            }
            if (joinable) {
                return R.layout.layout_timeoftelehealthcall;
            }
            return isToday() ? R.layout.layout_telehealthtimeofcall : R.layout.layout_telehealthbeforevideocall;
        }
        if ("Homevisit".equalsIgnoreCase(visitType)) {
            return R.layout.layout_home_visit;
        }
        if ("Phonecall".equalsIgnoreCase(visitType)) {
            return R.layout.layout_phonecall;
        }
        return isToday() ? R.layout.layout_inperson_banner : R.layout.layout_inperson_reschedule_banner;
    }

    private boolean isToday() {
        Calendar visit = Calendar.getInstance();
        visit.setTimeInMillis(visitTime);
        Calendar now = Calendar.getInstance();
        return visit.get(Calendar.YEAR) == now.get(Calendar.YEAR) && visit.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
