/*
 * When the app's task is swiped away from recents, this saves the current QR code id and an
 * app-killed flag to settings. It then opens a socket whose URL carries the stored request id,
 * emits two device-removal events, disconnects and stops. onTaskRemoved builds the client and
 * picks one of three paths: send at once if already connected, connect first if the network is up,
 * or stop when offline. The listener sends the same request once a connect event arrives.
 * sendClearRequest is the shared end point that emits, disconnects and calls stopSelf.
 */
package com.caldalia.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.caldalia.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.socket.EventHandler;
import app.socket.EventNames;
import app.socket.SocketClient;

import io.socket.client.IO;

import utils.ApiUrls;
import utils.AppLogger;
import utils.AppSettings;

import app.config.AppConstants;

public class OnClearFromRecentService extends Service {

    private SocketClient socketClient;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.log("ClearFromRecentService", "Service Started");
        // START_NOT_STICKY means the system does not recreate the service after killing it; the
        // real work is done only in onTaskRemoved.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only ever started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.log("ClearFromRecentService", "Service Destroyed");

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            Log.e("ClearFromRecentService", "END");

            // Falls back to an empty string when no id is stored, and that empty value is still
            // appended to the socket URL.
            String requestUniqueId = AppSettings.getInstance(this).getString(this, AppConstants.androidIdKey, "");

            IO.Options clientOptions = new IO.Options();
            // Both values are written before any network work, so they are saved even on the
            // offline path that stops at once.
            AppSettings.getInstance(this).putString(this, "QrCodeID", MainActivity.qrCodeId);
            AppSettings.getInstance(this).putBoolean(this, "isAppKilled", true);

            // A connection sends the clear request, with connectedEvent registered so a deferred
            // connection triggers the send. The request's own events that come back are not
            // answered again.
            socketClient = new SocketClient.SocketBuilder(
                    ApiUrls.socketUrl+"?RequestUniqueID=" + requestUniqueId,
                    clientOptions
            ).setExtraEvents(EventNames.connectedEvent).setListener(new EventHandler() {
                @Override
                public void handleEvent(String eventName, JSONObject data) {
                    if ("connect".equals(eventName) || EventNames.connectedEvent.equals(eventName))
                    sendClearRequest(socketClient, requestUniqueId);

                }
            }).build();


            // Notify the server right away if connected, otherwise connect first when online
            if (socketClient!=null&&socketClient.socket.connected()) {
                sendClearRequest(socketClient, requestUniqueId);
            } else if (AppSettings.isNetworkAvailable(this)) {
                socketClient.registerAndConnect();
            } else {
                // With no network nothing can be sent, so the service stops immediately.
                stopSelf();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }




    /**
     * Builds one payload, e.g. {"UniqueID": id, "QrCodeID": qr} using the static qrCodeId read at
     * send time, and emits it first as deviceDisconnectEvent and then as onRemoveDeviceEvent
     * before disconnecting and stopping the service.
     */
    private void sendClearRequest(SocketClient socketClient, String reqUniqueId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UniqueID", reqUniqueId);
            jsonObject.put("QrCodeID", MainActivity.qrCodeId);
            socketClient.emit(EventNames.deviceDisconnectEvent, jsonObject);
            socketClient.emit(EventNames.onRemoveDeviceEvent, jsonObject);
            socketClient.disconnect();
            stopSelf();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
