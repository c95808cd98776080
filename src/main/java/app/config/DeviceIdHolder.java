package app.config;

/**
 * Values of the running session that the screens hand on to each other.
 */
public class DeviceIdHolder {
    /** The name the seller gave this device. */
    public static String deviceName = "";
    public static String accessToken = "";
    public static String subscriberProductId = "";
    public static String udi = "";
}
