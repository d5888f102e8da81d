// Stand-in for Datadog's com.datadog.android.DatadogInterceptor (dd-sdk-android v1, not served): an OkHttp
// interceptor that passes each request on unchanged (no tracing here).
package com.datadog.android;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class DatadogInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
