/*
 * Carries a call's outcome: a success flag and message, plus an optional status code, site id,
 * message key, error text and language. Every constructor with arguments chains to the
 * two-argument one, so any field it does not set keeps its Java default of false, 0 or null.
 */
package org.talberia.backbone;

/** The server's answer (or the provider's own outcome) for a call. */
public class DataResponse {
    private boolean success;
    private String message;
    /**
     * Nothing in this class assigns message_key, errorMessage or language, so they stay null
     * unless filled from outside, e.g. by reflection.
     */
    private String message_key;
    private int statusCode;
    private String errorMessage;
    private String siteId;
    private String language;

    /**
     * Leaves success false, statusCode 0 and every string null.
     */
    public DataResponse() {
    }

    public DataResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public DataResponse(boolean success, String message, String siteId) {
        this(success, message);
        this.siteId = siteId;
    }

    public DataResponse(int statusCode, boolean success, String message) {
        // e.g. new DataResponse(401, false, "x") gives statusCode 401 and message "x", with siteId
        // null.
        this(success, message);
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public String getMessage_key() {
        return message_key;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getLanguage() {
        return language;
    }
}
