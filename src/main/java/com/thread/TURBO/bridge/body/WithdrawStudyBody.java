/*
 * Gson body for a study withdrawal that carries only the participant's formatted local time.
 */
package com.thread.TURBO.bridge.body;

import com.thread.TURBO.MainApp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WithdrawStudyBody {

    /**
     * Evaluated when the object is constructed, not when it is serialized, so build it just before
     * sending.
     */
    @Expose
    @SerializedName("participantLocalTime")
    private String participantLocalTime =MainApp.studyManager.getFormattedDate();
}
