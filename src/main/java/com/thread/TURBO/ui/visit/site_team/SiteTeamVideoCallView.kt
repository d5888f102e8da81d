package com.thread.TURBO.ui.visit.site_team

import android.content.Context
import com.thread.TURBO.R

/** A video call the site team booked, before it can be joined. */
class SiteTeamVideoCallView(context: Context?) :
        SiteTeamScheduledVisitView(context, R.layout.layout_siteteam_videocall, R.id.videoCallDay, R.id.videoCallTime)
