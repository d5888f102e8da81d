// Stands for the OpenTok Android SDK's OpentokError (see Session).
package com.opentok.android;

public class OpentokError {

    public enum Domain {
        SessionErrorDomain,
        PublisherErrorDomain,
        SubscriberErrorDomain
    }

    private final Domain domain;
    private final int code;
    private final String message;

    OpentokError(Domain domain, int code, String message) {
        this.domain = domain;
        this.code = code;
        this.message = message;
    }

    public Domain getErrorDomain() {
        return domain;
    }

    /**
     * Returns a plain int here; OpenTok's getErrorCode returns an ErrorCode enum.
     */
    public int getErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
