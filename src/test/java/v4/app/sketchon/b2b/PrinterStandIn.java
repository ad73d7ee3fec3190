package v4.app.sketchon.b2b;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;
import printer.ble.PrinterUuids;

// Stand-in for the BLE printer (not the device): a "BrisarenM" printer played on Robolectric's Bluetooth shadows.
// A scan finds it; it accepts the GATT connection, MTU and service discovery (the UUIDs in PrinterUuids), gives its
// firmware version on the read characteristic, and answers each write on its notify characteristic: a design
// command "READY" (or the error code it is set to), a SPIT_ command "Success", the info block "START", each data
// chunk "NEXT", "filedone" "DONE".
public class PrinterStandIn {

    public final BluetoothDevice device;
    public final List<String> commands = new ArrayList<>();
    public final ByteArrayOutputStream data = new ByteArrayOutputStream();
    public String info;
    public int chunks;
    public boolean fileDone;
    public String firmware = "FW_2";
    public String error;
    public String spit = "Success";
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Switches on the phone's Bluetooth and a printer in range with this name and address.
    public PrinterStandIn(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connect);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -40, 0));
    }

    private void connect(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(PrinterUuids.serviceUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{PrinterUuids.readCharacteristicUuid(), PrinterUuids.commandCharacteristicUuid(),
                PrinterUuids.notifyCharacteristicUuid(), PrinterUuids.dataCharacteristicUuid(), PrinterUuids.infoCharacteristicUuid()}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ
                    | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                    | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(c);
            shadow.allowCharacteristicNotification(c);
        }
        service.getCharacteristic(PrinterUuids.readCharacteristicUuid()).setValue(firmware);
        notify = service.getCharacteristic(PrinterUuids.notifyCharacteristicUuid());
        shadow.addDiscoverableService(service);
        shadow.setGattCallback(new BluetoothGattCallback() {
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                received(c.getUuid(), c.getValue());
            }
        });
        handler.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private void received(UUID uuid, byte[] value) {
        String text = new String(value, StandardCharsets.UTF_8).replace("\0", "");
        if (uuid.equals(PrinterUuids.commandCharacteristicUuid())) {
            commands.add(text);
            answer(text.startsWith("SPIT_") ? spit : error != null ? error : "READY");
        } else if (uuid.equals(PrinterUuids.infoCharacteristicUuid())) {
            info = text;
            answer("START");
        } else if (text.equals("filedone")) {
            fileDone = true;
            answer("DONE");
        } else {
            data.write(value, 0, value.length);
            chunks++;
            answer("NEXT");
        }
    }

    // The printer's answer arrives as a notification, after the write that asked for it.
    private void answer(String text) {
        handler.post(() -> {
            notify.setValue(text);
            app.onCharacteristicChanged(gatt, notify);
        });
    }

    // The printer is switched off: the phone sees the link drop.
    public void off() {
        if (gatt != null) shadowOf(gatt).notifyDisconnection(device.getAddress());
    }
}
