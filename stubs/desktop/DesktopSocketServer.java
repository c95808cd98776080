// Stands in for the store desktop's socket.io server, which the app pairs with in a store. A plain
// server on the netty-socketio library: it answers every event the app emits with an
// acknowledgement and records what it received. The pairing rule: the desktop shows one store's
// QR code, so it accepts a device's "on-device-scan" (acknowledges true) when the scan names that
// store (QrCodeID) and comes from the device it claims to be (UniqueID equal to the connection's
// RequestUniqueID); otherwise it rejects it (false). removeDevice takes a device off from the
// desktop's side ("device-removed").
package desktop;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DesktopSocketServer {

    /** The events the app emits (its SocketClient and screens). */
    static final String[] EVENTS = {
            "on-device-scan", "on-screen-change", "on-screen-scroll", "touch-screen", "capture-device",
            "display-toggle", "screen-color-change", "on-test-value-change", "on-test-fingerprint-change",
            "on-declaration-change", "Temporaryname", "device-disconnect", "on-remove-device",
            "customer_form_change_popup", "custumer_form_field", "start-test", "end-test"};

    private static DesktopSocketServer running;

    private final SocketIOServer server;
    private final String storeId;
    private final Map<String, List<JsonObject>> received = new HashMap<>();

    private DesktopSocketServer(int port, String storeId) {
        this.storeId = storeId;
        Configuration configuration = new Configuration();
        configuration.setHostname("localhost");
        configuration.setPort(port);
        server = new SocketIOServer(configuration);
        for (final String event : EVENTS) {
            server.addEventListener(event, String.class, new DataListener<String>() {
                @Override
                public void onData(SocketIOClient client, String data, AckRequest ackRequest) {
                    boolean accepted = receive(event, client.getHandshakeData().getSingleUrlParam("RequestUniqueID"), data);
                    if (ackRequest.isAckRequested()) {
                        ackRequest.sendAckData(accepted);
                    }
                }
            });
        }
    }

    /** Starts the desktop of the store storeId on the port (a free one the caller picked); its address. */
    public static synchronized String start(int port, String storeId) {
        stop();
        running = new DesktopSocketServer(port, storeId);
        running.server.start();
        return "http://localhost:" + port;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop();
            running = null;
        }
    }

    /** The payloads of the event the server received, oldest first. */
    public static List<JsonObject> received(String event) {
        DesktopSocketServer server = running;
        if (server == null) {
            return new ArrayList<>();
        }
        synchronized (server.received) {
            List<JsonObject> payloads = server.received.get(event);
            return payloads == null ? new ArrayList<JsonObject>() : new ArrayList<>(payloads);
        }
    }

    /** The desktop takes the device off: its connections get "device-removed". */
    public static void removeDevice(String uniqueId) {
        DesktopSocketServer server = running;
        if (server == null) {
            return;
        }
        for (SocketIOClient client : server.server.getAllClients()) {
            if (uniqueId.equals(client.getHandshakeData().getSingleUrlParam("RequestUniqueID"))) {
                client.sendEvent("device-removed", "{\"UniqueID\":\"" + uniqueId + "\"}");
            }
        }
    }

    /** Records the event and answers it: false only for a scan the pairing rule rejects. */
    private boolean receive(String event, String requestUniqueId, String data) {
        JsonObject payload = parse(data);
        String uniqueId = payload.has("UniqueID") ? payload.get("UniqueID").getAsString() : "";
        synchronized (received) {
            List<JsonObject> payloads = received.get(event);
            if (payloads == null) {
                payloads = new ArrayList<>();
                received.put(event, payloads);
            }
            payloads.add(payload);
            if (event.equals("on-device-scan")) {
                String qrCodeId = payload.has("QrCodeID") ? payload.get("QrCodeID").getAsString() : "";
                return storeId.equals(qrCodeId) && uniqueId.equals(requestUniqueId);
            }
            return true;
        }
    }

    private static JsonObject parse(String data) {
        try {
            JsonElement element = new JsonParser().parse(data);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // not JSON: kept as text below
        }
        JsonObject text = new JsonObject();
        text.addProperty("value", data);
        return text;
    }
}
