/*
 * Immutable bundle of the five strings a video call needs, made Parcelable so it can travel inside
 * an Intent. writeToParcel writes the fields in a fixed order. The Parcel constructor reads them
 * back in that same order through the main constructor, so the two must stay in step.
 */
package com.thread.TURBO.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the video call screen needs to join a call; passed to it as an Intent extra.
 */
public class THVideoData implements Parcelable {

    private final String apiKey;
    private final String sessionId;
    private final String token;
    private final String appointmentId;
    private final String type;

    public THVideoData(String apiKey, String sessionId, String token, String appointmentId, String type) {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
        this.token = token;
        this.appointmentId = appointmentId;
        this.type = type;
    }

    protected THVideoData(Parcel in) {
        // Argument order must match writeToParcel: apiKey, sessionId, token, appointmentId, type;
        // reordering either side silently swaps the values.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * Lets the Android framework rebuild instances from a Parcel; newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<THVideoData> CREATOR = new Creator<THVideoData>() {
        @Override
        public THVideoData createFromParcel(Parcel in) {
            return new THVideoData(in);
        }

        @Override
        public THVideoData[] newArray(int size) {
            return new THVideoData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are carried, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apiKey);
        dest.writeString(sessionId);
        dest.writeString(token);
        dest.writeString(appointmentId);
        dest.writeString(type);
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getType() {
        return type;
    }
}
