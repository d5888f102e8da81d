package com.thread.TURBO.bridge.body;

import com.thread.TURBO.MainApp;

import z9.a_2;
import z9.c_2;

public class WithdrawStudyBody {

    /**
     * Local time is read when the body is constructed, so build it just before sending.
     */
    @a_2
    @c_2("participantLocalTime")
    private String participantLocalTime =MainApp.studyManager.getFormattedDate();
}
