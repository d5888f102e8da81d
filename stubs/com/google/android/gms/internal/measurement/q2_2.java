// Stand-in for the internal measurement delegate of Google Analytics for Firebase (play-services-measurement,
// not served): the three calls the code makes on it.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public interface q2_2 {
    /** logEvent */
    void F(String origin, String name, Bundle params);

    /** setUserProperty */
    void e(String origin, String name, Object value, boolean setOnDevice);

    /** setMeasurementEnabled */
    void d(boolean enabled);
}
