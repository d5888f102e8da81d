package com.thread.TURBO.model;

import java.io.Serializable;

/**
 * The participant's answer for one body area: how much of it is affected and on which side.
 * bodyPartImg names the area's image and also serves as its id. Kept in step results, so it is
 * Serializable.
 */
public class PsoriasisModel implements Serializable {

    private final String bodyPart;
    private final String estimate;
    private final String side;
    private final String bodyPartImg;

    public PsoriasisModel(String bodyPart, String estimate, String side, String bodyPartImg) {
        this.bodyPart = bodyPart;
        this.estimate = estimate;
        this.side = side;
        this.bodyPartImg = bodyPartImg;
    }

    public String getId() {
        return bodyPartImg;
    }

    public String getBodyPart() {
        return bodyPart;
    }

    public String getEstimate() {
        return estimate;
    }

    public String getSide() {
        return side;
    }
}
