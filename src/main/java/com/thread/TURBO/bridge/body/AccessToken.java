package com.thread.TURBO.bridge.body;

/**
 * The decoded payload of the access token.
 */
public class AccessToken {

    private String pId;

    public String status;

    public String getPId() {
        return pId;
    }
}
