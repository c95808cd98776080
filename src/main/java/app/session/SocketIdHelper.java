package app.session;

import app.socket.SocketClient;

/**
 * The id the store desktop's server gave this device's socket connection.
 */
public class SocketIdHelper {

    /** "" while no connection is open. */
    public static String getSocketId() {
        SocketClient client;
        try {
            client = SocketClient.getInstance(null);
        } catch (NullPointerException e) {
            // Without a builder getInstance cannot create the shared client: there is none yet.
            return "";
        }
        if (client.socket == null || !client.socket.connected()) {
            return "";
        }
        return client.socket.id();
    }
}
