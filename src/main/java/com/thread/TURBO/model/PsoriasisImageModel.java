package com.thread.TURBO.model;

/**
 * An uploaded psoriasis photo (its remote path) and its score.
 */
public class PsoriasisImageModel {

    private String image;
    private float score;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public float getScore() {
        return score;
    }
}
