package com.thread.TURBO.ui.layout.imagecapturesurvey;

import java.io.Serializable;

/** The answer of an image question: the photo's file path, or a scanned URL when isQRPath. */
public class ImageModel implements Serializable {

    public boolean isQRPath;
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setQRPath(boolean isQRPath) {
        this.isQRPath = isQRPath;
    }
}
