package com.thread.TURBO.bridge.body;

import android.util.Base64;

import com.google.gson.Gson;
import com.thread.TURBO.bridge.SessionInfo;

import org.joda.time.DateTime;

import java.nio.charset.StandardCharsets;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/**
 * The signed-in participant: the session the server gave (kept under USER_SESSION) and what its
 * access token says (pid, status).
 */
public class Participant {

    /** getStatusChangeEvent: back to active, withdrawn, another change, no change. */
    public static final int STATUS_ACTIVE = 0;
    public static final int STATUS_WITHDRAWN = 1;
    public static final int STATUS_CHANGED = 2;
    public static final int STATUS_UNCHANGED = 3;

    private SessionInfo session;

    public Participant() {
        session = (SessionInfo) PreferenceStore.get(PreferenceKeys.USER_SESSION);
    }

    public SessionInfo getSession() {
        return session;
    }

    public void saveSession(SessionInfo session) {
        this.session = session;
        PreferenceStore.put(PreferenceKeys.USER_SESSION, session);
    }

    public String getAccessToken() {
        return session != null ? session.getAccessToken() : null;
    }

    public String getRefreshToken() {
        return session != null ? session.getRefreshToken() : null;
    }

    public DateTime getRenewTokenSchedule() {
        return session != null && session.getRenewTokenSchedule() != 0 ? new DateTime(session.getRenewTokenSchedule()) : null;
    }

    public long getStartDate() {
        return session != null ? session.getStartDate() : 0;
    }

    public String getPid() {
        AccessToken token = token();
        return token != null ? token.getPId() : null;
    }

    /** The stored status when the server sent one, else the token's. */
    public String getStatus() {
        String status = PreferenceStore.get(PreferenceKeys.PARTICIPANT_STATUS);
        AccessToken token = token();
        return status != null ? status : token != null ? token.status : null;
    }

    public boolean isActive() {
        return "ACTIVE".equalsIgnoreCase(getStatus());
    }

    public int getStatusChangeEvent(String newStatus) {
        if (newStatus == null || newStatus.equalsIgnoreCase(getStatus())) {
            return STATUS_UNCHANGED;
        }
        if ("ACTIVE".equalsIgnoreCase(newStatus)) {
            return STATUS_ACTIVE;
        }
        return "WITHDRAWSTUDY".equalsIgnoreCase(newStatus) ? STATUS_WITHDRAWN : STATUS_CHANGED;
    }

    /** The access token's payload (a JWT's middle part); null without a readable token. */
    private AccessToken token() {
        String accessToken = getAccessToken();
        if (accessToken == null || accessToken.split("\\.").length < 2) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(accessToken.split("\\.")[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return new Gson().fromJson(new String(payload, StandardCharsets.UTF_8), AccessToken.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
