// Stands for the OpenTok Android SDK's PublisherKit (see Session): the local camera and microphone.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError opentokError);
    }

    PublisherListener listener;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    private final View view;
    private boolean publishVideo = true;
    private boolean publishAudio = true;
    private int cameraIndex;

    PublisherKit(Context context) {
        // A plain dark-gray View takes the place of the camera preview, which the real publisher
        // renders into its view.
        view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        return view;
    }

    public void cycleCamera() {
        // Only flips the index between 0 and 1, and no camera is opened or switched.
        cameraIndex = (cameraIndex + 1) % 2;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    /** 0 = front camera, 1 = back camera. */
    public int getCameraIndex() {
        return cameraIndex;
    }
}
