package app.socket;

import utils.ApiUrls;

public class EventNames {

    /**
     * Not final, so callers can reassign these; sharedEventName holds whatever ApiUrls had when
     * this class initialised.
     */
    public static String sharedEventName = ApiUrls.sharedEventName;
    public static String displayTestEvent = "Display-Test";
    public static String testCode = "7523";
    public static String connectedEvent = "connected";
    public static String deviceDisconnectEvent = "device-disconnect";
    public static String onRemoveDeviceEvent = "on-remove-device";
    public static String endTestEvent = "end-test";

}
