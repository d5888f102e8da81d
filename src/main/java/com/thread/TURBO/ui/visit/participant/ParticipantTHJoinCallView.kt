package com.thread.TURBO.ui.visit.participant

import android.content.Context
import com.thread.TURBO.R
import com.thread.TURBO.ui.visit.VideoCallVisitView

/** The site team has started the participant's video call: join or decline it. */
class ParticipantTHJoinCallView(context: Context?) : VideoCallVisitView(context, R.layout.layout_jointelehealthcall)
