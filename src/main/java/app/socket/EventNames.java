/*
 * Holds the event name strings and one code string as public static fields that are not final, so
 * any assignment changes the value every reader sees.
 */
package app.socket;

public class EventNames {

    public static String displayTestEvent = "Display-Test";
    public static String testCode = "7523";
    public static String connectedEvent = "connected";
    public static String deviceDisconnectEvent = "device-disconnect";
    public static String onRemoveDeviceEvent = "on-remove-device";
    public static String endTestEvent = "end-test";

}
