package com.thread.TURBO.bridge.body;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.thread.TURBO.bridge.SessionInfo;

import org.joda.time.DateTime;

import java.nio.charset.StandardCharsets;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/**
 * The signed-in participant's session, kept in PreferenceStore. The pid and status are read from
 * the access token, whose middle part is base64 JSON ({@link AccessToken}).
 */
public class Participant {

    /** getStatusChangeEvent results: 3 = no change. */
    private static final int STATUS_OTHER = 0;
    private static final int STATUS_ACTIVE = 1;
    private static final int STATUS_ACTIVE_WITH_MODIFICATIONS = 2;
    private static final int STATUS_UNCHANGED = 3;

    private static final String ACTIVE = "ACTIVE";
    private static final String ACTIVE_WITH_MODIFICATIONS = "ActiveWithModifications";

    /** Read from the store on each call, so a session saved elsewhere (an account switch) is seen. */
    public SessionInfo getSession() {
        return PreferenceStore.get(PreferenceKeys.SESSION_INFO);
    }

    public void saveSession(SessionInfo session) {
        PreferenceStore.put(PreferenceKeys.SESSION_INFO, session);
    }

    public String getAccessToken() {
        return getSession() == null ? null : getSession().getAccessToken();
    }

    public String getRefreshToken() {
        return getSession() == null ? null : getSession().getRefreshToken();
    }

    /** Without a session the schedule is the epoch, so a renewal is due. */
    public DateTime getRenewTokenSchedule() {
        return new DateTime(getSession() == null ? 0 : getSession().getRenewTokenSchedule());
    }

    public long getStartDate() {
        return getSession() == null ? 0 : getSession().getStartDate();
    }

    public String getPid() {
        AccessToken token = decodeToken();
        return token == null ? null : token.getPId();
    }

    public String getStatus() {
        AccessToken token = decodeToken();
        return token == null ? null : token.status;
    }

    public boolean isActive() {
        String status = currentStatus();
        return ACTIVE.equalsIgnoreCase(status) || ACTIVE_WITH_MODIFICATIONS.equalsIgnoreCase(status);
    }

    public boolean isActiveWithModifications() {
        return ACTIVE_WITH_MODIFICATIONS.equalsIgnoreCase(currentStatus());
    }

    /**
     * Compares the server's status with the last known one (stored PARTICIPANT_STATUS, else the
     * token's): 3 when unchanged or unknown, 1 back to active, 2 to active with modifications,
     * 0 to any other status.
     */
    public int getStatusChangeEvent(String newStatus) {
        if (newStatus == null || newStatus.equalsIgnoreCase(currentStatus())) {
            return STATUS_UNCHANGED;
        }
        if (ACTIVE.equalsIgnoreCase(newStatus)) {
            return STATUS_ACTIVE;
        }
        return ACTIVE_WITH_MODIFICATIONS.equalsIgnoreCase(newStatus) ? STATUS_ACTIVE_WITH_MODIFICATIONS : STATUS_OTHER;
    }

    private String currentStatus() {
        String stored = PreferenceStore.get(PreferenceKeys.PARTICIPANT_STATUS);
        return stored != null ? stored : getStatus();
    }

    private AccessToken decodeToken() {
        String token = getAccessToken();
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        String[] parts = token.split("\\.");
        try {
            byte[] json = Base64.decode(parts.length > 1 ? parts[1] : parts[0], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new Gson().fromJson(new String(json, StandardCharsets.UTF_8), AccessToken.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
