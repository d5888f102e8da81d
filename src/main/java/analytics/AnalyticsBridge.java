/*
 * Thin wrapper around a q2_2 object supplied through the constructor: each public method passes
 * its arguments unchanged to one of that object's methods, and setUserProperty also passes a fixed
 * true argument.
 */
package analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.q2_2;

public class AnalyticsBridge {
    private final q2_2 measurement;

    public void logEvent(String source, String eventName, Bundle bundle) {
        this.measurement.F(source, eventName, bundle);
    }

    public void setUserProperty(String source, String propertyName, Object value) {
        this.measurement.e(source, propertyName, value, true);
    }

    public final void setMeasurementEnabled(boolean enabled) {
        this.measurement.d(enabled);
    }

    public AnalyticsBridge(q2_2 measurement) {
        this.measurement = measurement;
    }
}
