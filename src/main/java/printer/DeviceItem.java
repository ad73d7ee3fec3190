/*
 * Wraps a Bluetooth device together with its name. The name is read once in the constructor, so
 * the device must be non-null, and later name changes are not picked up.
 */
package printer;

import android.bluetooth.BluetoothDevice;

public class DeviceItem {
    private final BluetoothDevice device;
    private final String name;

    public DeviceItem(BluetoothDevice device) {
        this.device = device;
        this.name = device.getName();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }
}
