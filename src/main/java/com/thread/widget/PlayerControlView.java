package com.thread.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.MediaController;

/** Playback controls for a VideoView, shown once the video is ready. */
public class PlayerControlView extends FrameLayout {

    private final MediaController controller;

    public PlayerControlView(Context context) {
        super(context);
        controller = new MediaController(context);
    }

    public MediaController getMediaControllerWrapper() {
        return controller;
    }

    public void onVideoPrepared() {
        controller.show();
    }
}
