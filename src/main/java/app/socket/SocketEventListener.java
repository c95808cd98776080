package app.socket;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import io.socket.emitter.Emitter;

/**
 * Hands one socket event to the app's handler on the main thread (the handler shows dialogs and
 * opens screens), with the event's first argument as its data: a JSON object as is, a string
 * holding a JSON object parsed, anything else (or nothing) as null.
 */
public class SocketEventListener implements Emitter.Listener {
    private final String eventName;
    private final EventHandler handler;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public SocketEventListener(String eventName, EventHandler handler) {
        this.eventName = eventName;
        this.handler = handler;
    }

    @Override
    public void call(Object... args) {
        final JSONObject data = dataOf(args);
        if (handler == null) {
            return;
        }
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                handler.handleEvent(eventName, data);
            }
        });
    }

    static JSONObject dataOf(Object... args) {
        if (args == null || args.length == 0) {
            return null;
        }
        if (args[0] instanceof JSONObject) {
            return (JSONObject) args[0];
        }
        if (args[0] instanceof String) {
            try {
                return new JSONObject((String) args[0]);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }
}
