/*
 * Builds on first use one static Retrofit client and ParticipantApi service shared by the API
 * classes. getService creates the service once and reuses it. A later initRetrofit call replaces
 * retrofit but not the cached service, so both fields must be reset before new settings take
 * effect. The base URL comes from preferences, and the TLS setup changes only when time travel is
 * allowed.
 */
package api;

import com.datadog.android.DatadogInterceptor;
import com.thread.TURBO.MainApp;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.logging.AppLogger;
import app.logging.LogTags;

import okhttp3.OkHttpClient;

import prefs.PreferenceStore;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static Retrofit retrofit;
    public static ParticipantApi service;

    public static void initRetrofit() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Connect, read and write each get a 100-second timeout.
        httpClient.connectTimeout(100, TimeUnit.SECONDS);
        httpClient.readTimeout(100, TimeUnit.SECONDS);
        httpClient.writeTimeout(100, TimeUnit.SECONDS);
        httpClient.addInterceptor(new DatadogInterceptor());
        // The TLS setup below is applied only when the study manager exists and allows time
        // travel; otherwise OkHttp's own defaults are kept.
        if(MainApp.studyManager != null && MainApp.studyManager.isTimeTravelAllowed()) {
            trustAllCertificates(httpClient);
        }
        OkHttpClient client = httpClient.build();
        String countryBaseURL = "https://api.example";
        // A stored country URL is used only when the country flag is true and the stored URL is
        // non-empty; every other case keeps the fixed default.
        if(PreferenceStore.getPreferences(true).getBoolean("country", false)){
            if(!PreferenceStore.getPreferences(true).getString("countryBaseURL", "").equals("")){
                countryBaseURL = PreferenceStore.getPreferences(true).getString("countryBaseURL", "");
            }
        } else {
            countryBaseURL = "https://api.example";
        }
        retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(countryBaseURL)
                .client(client)
                .build();
    }

    public static ParticipantApi getService() {
        if (service == null) {
            service = getRetrofit().create(ParticipantApi.class);
        }
        return service;
    }

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            initRetrofit();
        }
        return retrofit;
    }

    /* Uses the platform's default certificate and host name checks; only applied when time travel is allowed */
    private static void trustAllCertificates(OkHttpClient.Builder httpClient) {
        try {
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust anchors.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager defaultTrustManager = null;
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            // With no X509 trust manager available, the builder is left unchanged.
            if (defaultTrustManager == null) {
                return;
            }
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{defaultTrustManager}, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            httpClient.sslSocketFactory(sslSocketFactory, defaultTrustManager);
        } catch (Exception e) {
            // Any setup failure is logged, and the builder keeps its default socket factory.
            AppLogger.error(LogTags.DEFAULT, "setUnsafeHttpClient exception: %s", e.getMessage());
        }
    }
}
