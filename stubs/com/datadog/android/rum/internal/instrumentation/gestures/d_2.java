// Stand-in for Datadog RUM's GesturesTracker (dd-sdk-android v1, not served) under the name the code uses.
package com.datadog.android.rum.internal.instrumentation.gestures;

import android.content.Context;
import android.view.Window;

public interface d_2 {
    /** startTracking */
    void b(Window window, Context context);
}
