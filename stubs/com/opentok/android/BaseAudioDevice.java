// Stands for the OpenTok Android SDK's BaseAudioDevice (see Session): where call audio plays.
package com.opentok.android;

public class BaseAudioDevice {

    public enum OutputMode {
        SpeakerPhone,
        Handset
    }

    private OutputMode outputMode = OutputMode.SpeakerPhone;

    public void setOutputMode(OutputMode outputMode) {
        this.outputMode = outputMode;
    }

    public OutputMode getOutputMode() {
        return outputMode;
    }
}
