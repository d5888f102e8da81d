// Stands for gpower.sdk.SkinMeasurementResult of the GPSkin skin sensor SDK (not served): one
// reading of the sensor, as the SDK posts it when a measurement is done.
package gpower.sdk;

public class SkinMeasurementResult {
    private final double sch;
    private final double tewl;
    private final double temperature;
    private final double humidity;

    public SkinMeasurementResult(double sch, double tewl, double temperature, double humidity) {
        this.sch = sch;
        this.tewl = tewl;
        this.temperature = temperature;
        this.humidity = humidity;
    }

    public double getSch() {
        return sch;
    }

    public double getTewl() {
        return tewl;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getHumidity() {
        return humidity;
    }
}
