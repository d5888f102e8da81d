// Stands for the DeviceManager of the MIR Spirobank Smart SDK (com.spirometry.spirobanksmartsdk), the
// vendor library that finds and connects the spirometer over Bluetooth; it is not served. This
// stand-in plays the radio: a spirometer put in reach with putInReach() is found by a scan (at once,
// or when it comes in reach while the scan runs) and connects when asked. Callbacks come on the
// main thread.
package com.spirometry.spirobanksmartsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DeviceManager {

    public interface DeviceManagerCallback {
        void deviceDiscovered(Device device);

        void deviceConnected(Device device);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static DeviceManager instance;
    private static Device inReach;

    private DeviceManagerCallback callback;

    public static synchronized DeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /** The switched-on spirometer within reach, or null for none. */
    public static synchronized void putInReach(Device device) {
        inReach = device;
        if (instance != null && instance.callback != null && device != null) {
            instance.report(device);
        }
    }

    public synchronized void startDiscovery(DeviceManagerCallback callback) {
        this.callback = callback;
        if (inReach != null) {
            report(inReach);
        }
    }

    public synchronized void stopDiscovery() {
        callback = null;
    }

    public void connect(Device device, DeviceManagerCallback callback) {
        MAIN.post(() -> callback.deviceConnected(device));
    }

    private void report(Device device) {
        DeviceManagerCallback target = callback;
        MAIN.post(() -> {
            if (target == callback) {
                target.deviceDiscovered(device);
            }
        });
    }
}
