/*
 * Builds the printer's GATT UUIDs from 16-bit ids, from 0xff00 to 0xff05, and makes a new UUID on
 * each call.
 */
package printer.ble;

import java.util.UUID;

/**
 * GATT UUIDs of the printer: its service and the five characteristics BlePrinter looks for.
 */
public class PrinterUuids {
    private static UUID uuid(int shortId) {
        // Expands a 16-bit id onto the Bluetooth base UUID, so 0xff00 formats as
        // 0000ff00-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortId));
    }

    public static UUID serviceUuid() {
        return uuid(0xff00);
    }

    public static UUID readCharacteristicUuid() {
        return uuid(0xff01);
    }

    public static UUID commandCharacteristicUuid() {
        return uuid(0xff02);
    }

    public static UUID notifyCharacteristicUuid() {
        return uuid(0xff03);
    }

    public static UUID dataCharacteristicUuid() {
        return uuid(0xff04);
    }

    public static UUID infoCharacteristicUuid() {
        return uuid(0xff05);
    }
}
