/*
 * Holds one static GATT characteristic interceptor; getInterceptor returns its current value,
 * which is null unless something assigns it.
 */
package ble;

import android.bluetooth.BluetoothGattCharacteristic;

public class GattInterceptorHolder {

    public interface GattCharacteristicInterceptor {
        BluetoothGattCharacteristic intercept(BluetoothGattCharacteristic characteristic);
    }

    private static GattCharacteristicInterceptor interceptor;

    public static GattCharacteristicInterceptor getInterceptor() {
        return interceptor;
    }
}
