/*
 * Base for the API classes: each getter reads one device, participant, site or study value, or the
 * common headers, from the data provider given at construction, fresh on every call.
 */
package api;

import com.thread.TURBO.bridge.ParticipantDataProvider;

import java.util.Map;

public class BaseApi {
    protected ParticipantDataProvider bridge;

    BaseApi(ParticipantDataProvider bridge) {
        this.bridge = bridge;
    }

    String getDeviceId() {
        return bridge.getDeviceId();
    }

    Map<String, String> getAuthParams() {
        return bridge.getCommonHeaders();
    }

    public String getParticipantId() {
        return bridge.getParticipantId();
    }

    public String getSiteId() {
        return bridge.getSiteId();
    }

    String getSiteName() {
        return bridge.getSiteName();
    }

    public String getStudyId() {
        return bridge.getStudyId();
    }
}
