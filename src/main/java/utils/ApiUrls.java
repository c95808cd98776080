package utils;

/**
 * Where the back end and the store desktop's socket server are. Both addresses come from settings
 * of this machine, the system properties "caldalia.server" and "caldalia.socket" (scheme, host and
 * port), by default servers on this machine. The fields stay assignable, so whoever starts
 * those servers on other ports points the app at them.
 */
public class ApiUrls {

    public static String serverAddress = System.getProperty("caldalia.server", "http://localhost:8080");
    public static String socketAddress = System.getProperty("caldalia.socket", "http://localhost:8081");

    /** The back end's calls. */
    public static String baseUrl = serverAddress + "/api/";
    /** The configuration calls (translations and app configuration) are asked here. */
    public static String alternateBaseUrl = serverAddress + "/config/api/";

    /** The socket server the device check pairs with. */
    public static String socketUrl = socketAddress;
    /** The socket server the store scan announces the device to. */
    public static String scannerUrl = socketAddress;
    /** The socket server of the summary, customer and receipt screens. */
    public static String sharedSocketUrl = socketAddress;
}
