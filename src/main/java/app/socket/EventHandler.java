/*
 * Callback that gets a socket event's name and its JSON data, which can be null.
 */
package app.socket;

import org.json.JSONObject;

public interface EventHandler {

    void handleEvent(String eventName, JSONObject data);

}
