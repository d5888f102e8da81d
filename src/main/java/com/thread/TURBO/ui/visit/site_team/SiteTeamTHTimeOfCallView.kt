package com.thread.TURBO.ui.visit.site_team

import android.content.Context
import com.thread.TURBO.R
import com.thread.TURBO.ui.visit.VideoCallVisitView

/** It is time for the video call the site team booked: join or decline it. */
class SiteTeamTHTimeOfCallView(context: Context?) : VideoCallVisitView(context, R.layout.layout_site_team_time_of_video_call)
