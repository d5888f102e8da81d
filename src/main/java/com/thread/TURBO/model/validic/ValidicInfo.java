package com.thread.TURBO.model.validic;

/**
 * The participant's Validic details: where the app marketplace is.
 */
public class ValidicInfo {

    private String marketPlaceUrl;

    public String getMarketPlaceUrl() {
        return marketPlaceUrl;
    }
}
