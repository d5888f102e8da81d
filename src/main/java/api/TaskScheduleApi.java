/*
 * Builds task schedule requests for the participant service. Both calls send the common auth
 * headers plus participant and study IDs, and a submit also adds device, site and site name. Each
 * method returns Retrofit's Single without subscribing, so the caller triggers the request and
 * chooses the threads.
 */
package api;

import com.thread.TURBO.bridge.ParticipantDataProvider;
import com.thread.TURBO.bridge.body.TaskScheduleBody;
import com.thread.TURBO.bridge.body.TaskScheduleRequest;

import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

import retrofit2.Response;

import io.reactivex.Single;

public class TaskScheduleApi extends BaseApi {


    public TaskScheduleApi(ParticipantDataProvider bridge) {
        super(bridge);
    }

    public Single<Response<TaskScheduleBody>> fetchTaskSchedule(TaskScheduleRequest taskScheduleRequest) {
        Map<String, String> authParams = getAuthParams();
        Map<String, String> params = buildParticipantParams();
        return ApiClient.getService().getTaskSchedulesByIds(authParams, params, true, taskScheduleRequest);
    }

    public Single<Response<ResponseBody>> submitTaskSchedule(TaskScheduleBody taskScheduleRequest) {
        Map<String, String> authParams = getAuthParams();
        Map<String, String> params = buildParticipantParams();
        // Device and site values are read from the data provider at call time.
        params.put("deviceId", getDeviceId());
        params.put("siteId", getSiteId());
        params.put("siteName", getSiteName());
        return ApiClient.getService().postTaskSchedules(authParams, params, taskScheduleRequest);
    }

    private Map<String, String> buildParticipantParams() {
        Map<String, String> params = new WeakHashMap<>();
        params.put("participantId", getParticipantId());
        params.put("studyId", getStudyId());
        return params;
    }

}
