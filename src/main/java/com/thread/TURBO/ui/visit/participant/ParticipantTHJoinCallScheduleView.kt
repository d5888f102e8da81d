package com.thread.TURBO.ui.visit.participant

import android.content.Context
import com.thread.TURBO.R
import com.thread.TURBO.ui.visit.VideoCallVisitView

/** The participant's video call is later today: join or decline it. */
class ParticipantTHJoinCallScheduleView(context: Context?) : VideoCallVisitView(context, R.layout.layout_telehealthtimeofcall)
