/*
 * Asks the server for the participant's daily survey summary, sending the ids the base class
 * supplies.
 */
package api;

import com.thread.TURBO.bridge.ParticipantDataProvider;
import com.thread.TURBO.bridge.body.DailySummaryRequest;
import com.thread.TURBO.bridge.body.DailySummaryResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

import io.reactivex.Single;

/** The day's completion times of the participant's surveys. */
public class DailySummaryApi extends BaseApi {

    public DailySummaryApi(ParticipantDataProvider bridge) {
        super(bridge);
    }

    /**
     * The participant, study and site ids go in an options map beside the auth parameters; the
     * returned Single performs the request only when subscribed.
     */
    public Single<Response<DailySummaryResponse>> fetchDailySummary(DailySummaryRequest request) {
        Map<String, String> options = new HashMap<>();
        options.put("participantId", getParticipantId());
        options.put("studyId", getStudyId());
        options.put("siteId", getSiteId());
        return ApiClient.getService().getDailySummary(getAuthParams(), options, request);
    }
}
