// Stands for the OpenTok Android SDK's AudioDeviceManager (see Session): the one audio device.
package com.opentok.android;

public class AudioDeviceManager {

    private static final BaseAudioDevice DEVICE = new BaseAudioDevice();

    public static BaseAudioDevice getAudioDevice() {
        return DEVICE;
    }
}
