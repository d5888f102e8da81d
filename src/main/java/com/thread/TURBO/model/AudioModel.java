package com.thread.TURBO.model;

import java.io.Serializable;

/**
 * One answer of an audio question: a recording (name and file path) or, with textEnable set, a
 * typed text. Kept in step results, so it is Serializable.
 */
public class AudioModel implements Serializable {

    private String name;
    private String path;
    private boolean textEnable;
    private String text;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isTextEnable() {
        return textEnable;
    }

    public void setTextEnable(boolean textEnable) {
        this.textEnable = textEnable;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
