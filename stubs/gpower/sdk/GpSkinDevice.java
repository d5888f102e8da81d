// Stands for the GPSkin skin sensor as its SDK drives it over Bluetooth (not served): a scan finds
// the sensor at once; a few seconds after it connects the participant holds it to the skin and it
// measures, giving nextReading (none: the sensor reports the measurement invalid); the app can also
// start a measurement again itself.
package gpower.sdk;

import android.os.Handler;
import android.os.Looper;

public class GpSkinDevice {
    /** What the sensor tells the app. */
    public interface Listener {
        void onConnected();

        void onMeasureStarted();

        void onResult(SkinMeasurementResult result);

        void onInvalidMeasurement();

        void onFinished();
    }

    /** The time from connecting until the sensor is held to the skin. */
    public static final long PLACE_ON_SKIN_MILLIS = 4000;
    /** The reading the next measurement gives; null makes it invalid. */
    public static SkinMeasurementResult nextReading = new SkinMeasurementResult(42, 11.5, 32.1, 45.0);

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GpSkinDevice(Listener listener) {
        this.listener = listener;
    }

    public void scan() {
        listener.onConnected();
        handler.postDelayed(this::startMeasure, PLACE_ON_SKIN_MILLIS);
    }

    public void startMeasure() {
        listener.onMeasureStarted();
        if (nextReading == null) {
            listener.onInvalidMeasurement();
        } else {
            listener.onResult(nextReading);
        }
    }

    public void finishMeasure() {
        listener.onFinished();
    }
}
