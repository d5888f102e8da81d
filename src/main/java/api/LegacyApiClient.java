package api;

import prefs.PreferenceStore;

/**
 * The service for the /cognito and /esign endpoints. With a country chosen that names a serverless
 * host, they go there; otherwise to the same host as ApiClient.
 */
public class LegacyApiClient {

    public static ParticipantApi service;

    public static ParticipantApi getService() {
        if (service == null) {
            String serverlessUrl = PreferenceStore.getPreferences(true).getString("baseUrlServerless", "");
            ApiClient.getService();
            if (PreferenceStore.getPreferences(true).getBoolean("country", false) && !serverlessUrl.isEmpty()) {
                service = ApiClient.retrofit.newBuilder().baseUrl(serverlessUrl).build().create(ParticipantApi.class);
            } else {
                service = ApiClient.getService();
            }
        }
        return service;
    }
}
