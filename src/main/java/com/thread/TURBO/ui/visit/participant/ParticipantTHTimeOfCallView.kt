package com.thread.TURBO.ui.visit.participant

import android.content.Context
import com.thread.TURBO.R
import com.thread.TURBO.ui.visit.VideoCallVisitView

/** It is time for the participant's video call: join or decline it. */
class ParticipantTHTimeOfCallView(context: Context?) : VideoCallVisitView(context, R.layout.layout_timeoftelehealthcall)
