// Stands for the Device of the MIR Spirobank Smart SDK (com.spirometry.spirobanksmartsdk), a connected
// spirometer; the vendor library is not served. This stand-in keeps the patient data it is given and,
// while a test runs, reports the blow it is handed with blow(): each flow sample against the target
// (both in percent), then the reading. Callbacks come on the main thread.
package com.spirometry.spirobanksmartsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;

public class Device {

    public enum TestType {
        Fvc, PefFev1
    }

    public interface DeviceCallback {
        void flowUpdated(Device device, float target, float actual);

        void testFinished(Device device, TestType type, Results results);
    }

    /** The reading of one blow as the device reports it. */
    public static class Results {
        public int pefCLs;
        public int fev1CL;
        public int fvcCL;
        public String qualityMessage;
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String name;
    private Date birthDate;
    private float heightCm;
    private float weightKg;
    private Integer gender;
    private Integer ethnicity;
    private TestType testType;
    private DeviceCallback callback;

    public Device(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPatient(Date birthDate, float heightCm, float weightKg, Integer gender, Integer ethnicity) {
        this.birthDate = birthDate;
        this.heightCm = heightCm;
        this.weightKg = weightKg;
        this.gender = gender;
        this.ethnicity = ethnicity;
    }

    public void startTest(TestType type, DeviceCallback callback) {
        this.testType = type;
        this.callback = callback;
    }

    public void stopTest() {
        testType = null;
        callback = null;
    }

    /** The participant blows: only while a test runs, and the test ends with the reading. */
    public void blow(float target, float[] actuals, Results reading) {
        DeviceCallback to = callback;
        TestType type = testType;
        if (to == null) {
            return;
        }
        testType = null;
        callback = null;
        MAIN.post(() -> {
            for (float actual : actuals) {
                to.flowUpdated(this, target, actual);
            }
            to.testFinished(this, type, reading);
        });
    }
}
