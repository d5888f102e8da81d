package com.thread.TURBO.bridge.body;

/**
 * A reply that only carries a message.
 */
public class MessageResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
