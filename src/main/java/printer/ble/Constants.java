package printer.ble;

/**
 * Printer constants. DeviceModel: C1 prints 18 mm tall (others 22 mm), P3 offers resend on long
 * press, P4 file names get the "1056" prefix.
 */
public class Constants {
    public enum DeviceModel { C1, P3, P4 }
}
