package com.thread.TURBO.ui.layout.videoCapture;

/** Told by a recording list when one of its clips starts or stops playing. */
public interface VideoActionListener {
    void setPreviewState(int fileTag, boolean previewing);
}
