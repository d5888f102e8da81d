package com.thread.TURBO.ui.layout.skintracker;

import java.io.Serializable;

/** One example image of the photo help pager. */
public class SkinImagePage implements Serializable {
    private final int imageRes;

    public SkinImagePage(int imageRes) {
        this.imageRes = imageRes;
    }

    public int getImageRes() {
        return imageRes;
    }
}
