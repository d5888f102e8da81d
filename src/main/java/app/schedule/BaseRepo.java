/*
 * Holds what the schedule repositories share: the participant data provider, the study session,
 * the provider's Gson and an API service from ApiClient. Subclasses build request headers here and
 * read the participant, site and study ids through it. getHeaders adds the session's access token
 * to the base headers when there is one, while getBaseHeaders never includes it.
 */
package app.schedule;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.thread.TURBO.bridge.ParticipantDataProvider;
import com.thread.TURBO.bridge.StudyManager;

import java.util.Map;
import java.util.WeakHashMap;

import api.ApiClient;
import api.ParticipantApi;

public class BaseRepo {

    protected ParticipantDataProvider config;

    protected StudyManager session;

    public Gson gson;

    protected ParticipantApi api;

    public BaseRepo(ParticipantDataProvider config, StudyManager session) {
        this.config = config;
        this.session = session;
        this.gson = config.gson;
        this.api = ApiClient.getService();
    }
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new WeakHashMap<>();
        String accessToken;
        // The token is read once inline; a null or empty token leaves the Authorization header out
        // instead of sending a blank value.
        if (!TextUtils.isEmpty(accessToken = session.getAccessToken())) {
            headers.put("Authorization", accessToken);
        }
        headers.put("latest_used_device", "Android");
        headers.put("clientId",config.getClientId());
        return headers;
    }

    public Map<String, String> getBaseHeaders() {
        Map<String, String> headers = new WeakHashMap<>();
        headers.put("latest_used_device", "Android");
        headers.put("clientId",config.getClientId());
        return headers;
    }

    public String getUserId() {
        return session.getParticipantPid();
    }

    public String getSiteId() {
        return config.getSiteId();
    }

    public String getStudyId2() {
        return config.getStudyId();
    }
    public String getStudyVersion() {
        return config.getStudyVersion();
    }

}
