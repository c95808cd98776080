/*
 * Keeps one socket.io client per process, built through SocketBuilder and getInstance, and
 * connects it to an EventHandler. registerAndConnect binds a SocketEventListener to each fixed and
 * extra event name and then connects; with the socket disabled it only reports "connect". The send
 * methods wrap screen, test, scroll, payment and device data in JSON objects and pass them to
 * emit. emit sends each object with an acknowledgement callback whose result deliver hands to the
 * listener on the main thread; in disabled mode emit reports the event straight back instead.
 * disconnect closes the connection and clears the shared instance.
 */
package app.socket;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.activities.MainActivity;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import utils.AppLogger;
import utils.AppSettings;

import app.config.AppConstants;

public class SocketClient {

    /**
     * The shared client. The scroll listeners, sendDeclarationChange and sendTemporaryDialog send
     * through this object rather than through the client they were called on.
     */
    private static SocketClient instance;
    /**
     * Class name, used as the AppLogger tag.
     */
    private final String tag = getClass().getName();
    /**
     * Stays null when IO.socket rejects the url. Most methods below dereference it without a
     * check, so with a null socket they throw, either into their own catch or out to the caller.
     */
    public Socket socket;
    /**
     * Event names registered and removed in addition to the fixed set. May be null, meaning only
     * the fixed set is used.
     */
    private String[] extraEvents;
    /**
     * Receives every reported event. getInstance can replace it later; deliver reads it when the
     * posted task runs, not when the acknowledgement arrives.
     */
    private EventHandler listener;
    /**
     * Starts false. While false, registerAndConnect and emit skip the network and call the
     * listener directly, and sendScrollType sends nothing at all.
     */
    boolean socketEnabled = false;
    // each scroll direction is reported once until the opposite edge has been reached
    boolean downScrollArmed = true, upScrollArmed;

    /**
     * Copies the builder's extra events and listener, then creates the socket. Handlers are not
     * bound and no connection is opened here; registerAndConnect does both. A malformed url only
     * prints the exception, which leaves socket null.
     */
    public SocketClient(SocketBuilder builder) {

        this.extraEvents = builder.extraEvents;
        this.listener = builder.listener;

        try {
            this.socket = IO.socket(builder.url, builder.options);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }


    }

    /**
     * The first call builds the client and needs a non-null builder. Later calls ignore url,
     * options and extra events and only replace the listener when the new one is non-null.
     */
    public static SocketClient getInstance(SocketBuilder builder) {
        // The builder must be non-null on this first call, because the constructor reads its
        // fields directly.
        if (instance == null) {
            instance = new SocketClient(builder);
        } else if (builder != null && builder.listener != null) {
            // keep the existing client, but update its listener
            instance.listener = builder.listener;

        }

        // Every call returns this same object until disconnect clears the field.
        return instance;
    }

    /**
     * Collects url, options, extra events and listener. build() goes through getInstance, so it
     * may return an existing client instead of a new one.
     */
    public static class SocketBuilder {

        private String url;
        private IO.Options options;
        private String[] extraEvents;
        private EventHandler listener;

        public SocketBuilder(String url, IO.Options options) {

            this.url = url;
            this.options = options;
        }

        /**
         * Like the url and options, these only take effect when this builder creates the first
         * client.
         */
        public SocketBuilder setExtraEvents(String... extraEvents) {
            this.extraEvents = extraEvents;
            return this;
        }

        /**
         * The only builder setting that still reaches an existing client, and only when it is
         * non-null.
         */
        public SocketBuilder setListener(EventHandler listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Equivalent to getInstance(this).
         */
        public SocketClient build() {
            return SocketClient.getInstance(this);
        }
    }

    /**
     * Must be set before registerAndConnect and emit, because both branch on it when they run.
     */
    public void setSocketEnabled(boolean flag) {
        this.socketEnabled = flag;
    }

    /**
     * Each SocketEventListener is handed the listener that is current at this call. Socket.io's on
     * adds a handler without replacing older ones, so calling this twice makes each event arrive
     * twice.
     */
    public void registerAndConnect() {
        if (socketEnabled) {
            this.socket.on("connect", new SocketEventListener("connect", this.listener));
            this.socket.on("connecting", new SocketEventListener("connecting", this.listener));
            this.socket.on("disconnect", new SocketEventListener("disconnect", this.listener));
            this.socket.on("error", new SocketEventListener("error", this.listener));
            this.socket.on("connect_error", new SocketEventListener("connect_error", this.listener));
            this.socket.on("connect_timeout", new SocketEventListener("connect_timeout", this.listener));
            this.socket.on("reconnect", new SocketEventListener("reconnect", this.listener));
            this.socket.on("reconnect_error", new SocketEventListener("reconnect_error", this.listener));
            this.socket.on("reconnect_failed", new SocketEventListener("reconnect_failed", this.listener));
            this.socket.on("reconnect_attempt", new SocketEventListener("reconnect_attempt", this.listener));
            this.socket.on("reconnecting", new SocketEventListener("reconnecting", this.listener));
            this.socket.on("set-device-number", new SocketEventListener("set-device-number", this.listener));
            this.socket.on("device-removed", new SocketEventListener("device-removed", this.listener));
            this.socket.on("customer-information", new SocketEventListener("customer-information", this.listener));
            this.socket.on("desktop-screen-change", new SocketEventListener("desktop-screen-change", this.listener));

            // A null array registers only the fixed names; entries are bound in array order.
            if (extraEvents != null) {

                for (int i = 0; i < extraEvents.length; i++) {
                    this.socket.on(extraEvents[i], new SocketEventListener(extraEvents[i], this.listener));

                }
            }

            // Skipping connect while already connected keeps the live connection instead of
            // starting another.
            if (!this.socket.connected()) {
                this.socket.connect();
            }
        } else {// socket is disabled, so report the connect event directly
            // No handlers are registered in this mode. The listener must be non-null here, because
            // it is called without a check.
            this.listener.handleEvent("connect", null);
        }

    }


    /**
     * Only builds data and sends nothing. The new object is appended to the caller's array last,
     * so a failure while filling it leaves the array unchanged. The keys are sent exactly as
     * written.
     */
    public void addPaymentEntry(JSONArray paymentDetailArray, String title, int paymentConfigId, int paymentId, JSONArray paymentDetailSubArray) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("PaymentName", title);
            obj.put("PaymentConfigrationId", paymentConfigId);
            obj.put("Paymentid", paymentId);
            obj.put("fieldsArray", paymentDetailSubArray);
            paymentDetailArray.put(obj);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one result object to the caller's array and sends nothing. A null testName throws on
     * equals; the catch prints it and nothing is appended.
     */
    public void addTestResult(JSONArray testResultArray, String testName, String testStatus, int testId, String description, String testType, boolean strict,
                              String uniqueId, String qrCodeID, String socketID) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("UniqueID", uniqueId);
            obj.put("QrCodeID", qrCodeID);
            obj.put("SocketID", socketID);
            // Only this exact name is rewritten: "Speaker & Mic" is stored as "Speaker and Mic",
            // and every other name is kept as given.
            if (testName.equals("Speaker & Mic")) {
                testName = "Speaker and Mic";
            }

            obj.put("TestName", testName);
            obj.put("TestStatus", testStatus);
            obj.put("TestDescription", description);
            obj.put("TestId", testId);
            obj.put("TestType", testType);

            testResultArray.put(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands an acknowledged event to the listener current at that time, on the main thread (the
     * acknowledgement arrives on the socket's thread, and the listener shows dialogs and opens
     * screens). Without a listener it goes nowhere.
     */
    private void deliver(final String eventName, final JSONObject data) {
        // A new main-looper Handler is created for each delivery. Posting keeps deliveries in the
        // order their acknowledgements arrived.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.handleEvent(eventName, data);
                }
            }
        });
    }

    /**
     * instance is cleared only on this path. After that, the next getInstance builds a new client
     * from its builder. When connected() is false, the singleton and its registrations stay as they are.
     */
    public void disconnect() {
        // With a null socket, or one that is not connected, nothing happens.
        if (socket != null) {
            if (socket.connected()) {
                // This must come before close, because removeListeners does nothing once
                // connected() turns false.
                removeListeners();
                socket.close();
                socket.disconnect();
                SocketClient.instance = null;
            }
        }

    }

    /**
     * socket must be non-null, and nothing is removed while connected() is false.
     */
    public void removeListeners() {

        // off(name) drops every handler bound to that name, including any duplicates left by
        // repeated registerAndConnect calls.
        if (socket.connected()) {
            this.socket.off("connect");
            this.socket.off("connecting");
            this.socket.off("disconnect");
            this.socket.off("error");
            this.socket.off("connect_error");
            this.socket.off("connect_timeout");
            this.socket.off("reconnect");
            this.socket.off("reconnect_error");
            this.socket.off("reconnect_failed");
            this.socket.off("reconnect_attempt");
            this.socket.off("reconnecting");


            // Extra names are removed in the same order they were registered.
            if (extraEvents != null) {

                for (int i = 0; i < extraEvents.length; i++) {
                    this.socket.off(extraEvents[i]);

                }
            }
        }
    }




        /**
         * Sends only when the socket exists and is connected, and reports the acknowledgement
         * through deliver. Otherwise it either asks the socket to connect or, in disabled mode,
         * calls the listener at once. jsonObject must be non-null on every branch where it is
         * sent.
         */
        public void emit(String eventName, JSONObject jsonObject){

            if (this.socket != null && socket.connected()) {

                // The payload goes out as a JSON string, not as an object, so the server receives
                // text.
                AppLogger.info(tag, "start_estts" + jsonObject.toString());
                AppLogger.debug(tag, "SocketID" + socket.id());
                AppLogger.debug(tag, "SocketNAME" + eventName);
                // The Ack runs on the socket's thread. That is why each result goes through
                // deliver instead of calling the listener here.
                socket.emit(eventName, jsonObject.toString(), new Ack() {


                    @Override
                    public void call(Object... args) {

                        try {

                            // The event name picks how the acknowledgement becomes a listener
                            // event. Any failure inside the switch is caught below and then
                            // nothing is delivered.
                            switch (eventName) {

                                case "on-device-scan":
                                    // The first acknowledgement argument must be a Boolean. No
                                    // arguments or another type throws into the catch, and nothing
                                    // reaches the listener.
                                    if ((boolean) args[0]) {
                                        deliver(eventName, null);
                                    } else {
                                        // A false acknowledgement is turned into a separate
                                        // "on-rejected" event with no data.
                                        deliver("on-rejected", null);
                                    }
                                    break;

                                case "touch-screen":
                                    // Only true acknowledgements are delivered; false ones produce
                                    // no event. Box_ID is copied from the sent payload, so sending
                                    // Box_ID 5 gives the listener {"Box_ID":5}.
                                    if ((boolean) args[0]) {

                                        JSONObject objNew = new JSONObject();
                                        objNew.put("Box_ID", jsonObject.getInt("Box_ID"));
                                        deliver(eventName, objNew);
                                    }
                                    break;

                                default:
                                    // Every other event is delivered with null data, whatever the
                                    // acknowledgement contains.
                                    deliver(eventName, null);

                                    break;

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Runs after the switch even when it threw, and logs the first argument or
                        // an empty string.
                        AppLogger.info(tag, "===EMIT====" + (args.length > 0 ? args[0] : ""));
                    }
                });


            } else {

                // When enabled, socket must be non-null here. The event is not sent or queued by
                // this call, only connect() is invoked.
                if (this.socketEnabled) {
                    this.socket.connect();
                }
                else{
                    // Disabled mode reports every event as if acknowledged, with null data, to the
                    // listener when the client has one (outside a store it may have none). That
                    // includes "on-device-scan", which never becomes "on-rejected", and
                    // "touch-screen", which gets no Box_ID.
                    if (listener != null)
                    listener.handleEvent(eventName,null);
                }

            }
        }

        /**
         * Replaces any scroll-change listener already on the view. The two armed flags belong to
         * this client, so every list and scroll view wired through it shares them. They start with
         * down armed and up disarmed, so reaching the top first sends nothing. Reaching the bottom
         * sends ScrollDown once and arms up; reaching the top then sends ScrollUp once and arms
         * down again.
         */
        public void setRecyclerScrollListener(RecyclerView recyclerView, Context context, AppSettings settings, String screenName) {
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The bottom check runs first, so a list that cannot scroll either way counts
                    // as at the bottom and sends only ScrollDown, once.
                    if (!recyclerView.canScrollVertically(1)) {
                        Log.d("bottom", "bootom xx");
                        if (downScrollArmed) {
                            Log.d("bottom", "bootom");
                            downScrollArmed = false;
                            if (SocketClient.instance != null) {
                                // The android id comes from settings with "" as the fallback, and
                                // the QR code from MainActivity's static field at the moment of
                                // the event.
                                SocketClient.instance.sendScreenScroll("ScrollDown", settings.getString(context, AppConstants.androidIdKey, ""), MainActivity.qrCodeId, screenName);
                            }
                            upScrollArmed = true;
                        }
                    } else if (!recyclerView.canScrollVertically(-1)) {
                        Log.d("bottom", "top xx");
                        if (upScrollArmed) {
                            Log.d("bottom", "top");
                            upScrollArmed = false;
                            if (SocketClient.instance != null) {
                                SocketClient.instance.sendScreenScroll("ScrollUp", settings.getString(context, AppConstants.androidIdKey, ""), MainActivity.qrCodeId, screenName);
                            }
                            downScrollArmed = true;
                        }
                    }
                }
            });
        }

        /**
         * Attaches nothing below API 23, so on those devices no scroll events are sent from scroll
         * views.
         */
        public void setScrollViewScrollListener(ScrollView scrollView, Context context, String screenName) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppSettings settings = AppSettings.getInstance(context);
                scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // Bottom means the last child's bottom equals the visible height plus
                        // scrollY, exactly. Example: child bottom 2000, height 800 and scrollY
                        // 1200 give 2000 - (800 + 1200) = 0, which counts as the bottom. A
                        // remainder of 1 does not.
                        if (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() - (scrollView.getHeight() + scrollView.getScrollY()) == 0) {
                            if (downScrollArmed) {
                                Log.d("bottom", "bootom 0");
                                downScrollArmed = false;
                                if (SocketClient.instance != null) {
                                    SocketClient.instance.sendScreenScroll("ScrollDown", settings.getString(context, AppConstants.androidIdKey, ""), MainActivity.qrCodeId, screenName);
                                }
                                upScrollArmed = true;
                            }
                        } else if (scrollView.getScrollY() == 0 && upScrollArmed) {
                            Log.d("bottom", "top");
                            upScrollArmed = false;
                            if (SocketClient.instance != null) {
                                SocketClient.instance.sendScreenScroll("ScrollUp", settings.getString(context, AppConstants.androidIdKey, ""), MainActivity.qrCodeId, screenName);
                            }
                            downScrollArmed = true;
                        }
                    }
                });
            }
        }

        /**
         * When checkAlreadySelected is true the payload is built but not sent, and the listener is
         * not called. The Box_ID put here is what emit later reads back from this object when the
         * acknowledgement arrives.
         */
        public void sendTouchScreenEvent(Context context, int totalBox, int boxID, int columnCount, int rowCount, String screenName,
                                         String uniqueid, String QRCodeID, boolean checkAlreadySelected) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("UniqueID", uniqueid);
                obj.put("QrCodeID", QRCodeID);
                // Under org.json's put, a null id removes the key instead of storing it, so a
                // payload built before an id exists has no SocketID.
                obj.put("SocketID", socket.id());
                obj.put("ScreenName", screenName);
                obj.put("Box_ID", boxID);
                obj.put("Column_Count", columnCount);
                obj.put("Row_Count", rowCount);
                obj.put("Total_box", totalBox);

                if (!checkAlreadySelected) {
                    emit("touch-screen", obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The caller chooses the key for the IMEI value. For example, keyName "IMEI" adds {"IMEI":
         * deviceIMEI} next to the common fields.
         */
        public void sendCaptureDeviceEvent(Context context, String deviceIMEI, String screenName,
                                           String uniqueid, String QRCodeID, String keyName) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("UniqueID", uniqueid);
                obj.put("QrCodeID", QRCodeID);
                obj.put("SocketID", socket.id());
                obj.put("ScreenName", screenName);
                obj.put(keyName, deviceIMEI);

                emit("capture-device", obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only this sender checks socketEnabled. In disabled mode it neither sends nor reports,
         * whereas sendScreenScroll, which uses the same event name, is reported back to the
         * listener.
         */
        public void sendScrollType(String scrollType, String uniqueid, String QRCodeID) {
            if (socketEnabled) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("UniqueID", uniqueid);
                    obj.put("QrCodeID", QRCodeID);
                    obj.put("SocketID", socket.id());
                    obj.put("ScrollType", scrollType);

                    emit("on-screen-scroll", obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The toggle key is sent exactly as spelled here.
         */
        public void sendDisplayToggle(boolean checked, String uniqueid, String QRCodeID) {

            try {
                JSONObject obj = new JSONObject();
                obj.put("UniqueID", uniqueid);
                obj.put("QrCodeID", QRCodeID);
                obj.put("SocketID", socket.id());
                obj.put("DisplayToogle", checked);
                emit("display-toggle", obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The color id is sent as a string under color_value.
         */
        public void sendScreenColorChange(String screenColorID, String screenName, String uniqueid, String QRCodeID) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("UniqueID", uniqueid);
                obj.put("QrCodeID", QRCodeID);
                obj.put("SocketID", socket.id());
                obj.put("ScreenName", screenName);
                obj.put("color_value", screenColorID);
                emit("screen-color-change", obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The log runs after emit and records the payload whether or not it was sent. Only
         * JSONException is caught, so an exception from a null socket reaches the caller.
         */
        public void sendScreenChange(final String screenName, final String uniqueid, final String deviceCode, final int language_id) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("UniqueID", uniqueid);
                obj.put("QrCodeID", deviceCode);
                obj.put("SocketID", socket.id());
                obj.put("ScreenName", screenName);
                obj.put("language_id", language_id);
                emit("on-screen-change", obj);
                AppLogger.info(tag, "start_estts_screen" + obj.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The map becomes a nested object under Receipt_detail. It is sent as the same
         * "on-screen-change" event as the other screen updates, so the receiver has to tell them
         * apart by their keys.
         */
        public void sendReceiptDetail(final String screenName, final String uniqueid, final String deviceCode, LinkedHashMap<String, String> mainDeviceData) {
            try {

                JSONObject jsonObject = new JSONObject(mainDeviceData);

                JSONObject obj = new JSONObject();
                obj.put("UniqueID", uniqueid);
                obj.put("QrCodeID", deviceCode);
                obj.put("SocketID", socket.id());
                obj.put("Receipt_detail", jsonObject);
                obj.put("ScreenName", screenName);
                emit("on-screen-change", obj);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The list is converted before the try, with each map becoming one array element. The
         * caller picks the key it is stored under.
         */
        public void sendScreenChangeWithList(final String screenName, final String uniqueid, final String deviceCode,
                                             String KeyName, ArrayList<HashMap<String, Object>> mainDeviceDataList) {
            JSONArray jsonArray = new JSONArray(mainDeviceDataList);

            try {
                JSONObject obj = new JSONObject();
                obj.put("UniqueID", uniqueid);
                obj.put("QrCodeID", deviceCode);
                obj.put("SocketID", socket.id());
                obj.put("ScreenName", screenName);
                obj.put(KeyName, jsonArray);
                emit("on-screen-change", obj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends the estimate data as a nested object and the translations as a one-element array,
         * along with the language id and code.
         */
        public void sendTradeInScreenChange(final String screenName, final String uniqueid, final String deviceCode,
                                            final int language_id, String language, LinkedHashMap<String, String> mainDeviceDataList,
                                            LinkedHashMap<String, String> mainTranslationData) {
            try {

                JSONObject jsonObject = new JSONObject(mainDeviceDataList);

                JSONObject jsonObject1 = new JSONObject(mainTranslationData);
                // Wrapping the translation object in brackets and parsing the result yields a
                // one-element array: {"a":"b"} becomes [{"a":"b"}].
                JSONArray jsonArray1 = new JSONArray("[" + jsonObject1.toString() + "]");
                JSONObject obj = new JSONObject();
                obj.put("UniqueID", uniqueid);
                obj.put("QrCodeID", deviceCode);
                obj.put("SocketID", socket.id());
                obj.put("ScreenName", screenName);
                obj.put("language_id", language_id);
                obj.put(AppConstants.languageCodeKey, language);
                obj.put("TradeInEstimateData", jsonObject);
                obj.put("SocketTranslations", jsonArray1);
                emit("on-screen-change", obj);
                AppLogger.info(tag, "start_estts_screen" + obj.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The test value is sent as a string. Only JSONException is caught here.
         */
        public void sendTestValueChange(String testValue, String screenName, String uniqueid, String deviceCode) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("UniqueID", uniqueid);
                obj.put("QrCodeID", deviceCode);
                obj.put("SocketID", socket.id());
                obj.put("ScreenName", screenName);
                obj.put("TestValue", testValue);
                emit("on-test-value-change", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same shape as sendTestValueChange plus IsConfigured, but sent as a separate event.
         */
        public void sendFingerprintTestChange(String testValue, String screenName, String uniqueid, String deviceCode, boolean sensorConfigured) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("UniqueID", uniqueid);
                obj.put("QrCodeID", deviceCode);
                obj.put("SocketID", socket.id());
                obj.put("ScreenName", screenName);
                obj.put("IsConfigured", sensorConfigured);
                obj.put("TestValue", testValue);
                emit("on-test-fingerprint-change", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Used by both scroll listeners through the shared instance. In disabled mode emit reports
         * this event straight to the listener.
         */
        public void sendScreenScroll(String scrollType, String uniqueid,
                                     String deviceCode, String screenName) {
            try {
                final JSONObject obj = new JSONObject();
                obj.put("UniqueID", uniqueid);
                obj.put("QrCodeID", deviceCode);
                obj.put("SocketID", socket.id());
                obj.put("ScreenName", screenName);
                obj.put("ScrollType", scrollType);

                emit("on-screen-scroll", obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * status is sent unchanged as TestProgress, next to the caller's test array.
         */
        public void sendTestProgress(String screenName, String uniqueid, String deviceCode,
                                     JSONArray mainDeviceData, int status) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("UniqueID", uniqueid);
                obj.put("QrCodeID", deviceCode);
                obj.put("SocketID", socket.id());
                obj.put("TestData", mainDeviceData);

                obj.put("TestProgress", status);
                obj.put("ScreenName", screenName);

                emit("on-screen-change", obj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The summary object is nested under SummaryData, and the title is sent under the
         * lower-case key titlename.
         */
        public void sendSummaryData(String screenName, String uniqueid, String deviceCode,
                                    JSONObject mainDeviceData, String titleName) {

            try {

                JSONObject obj = new JSONObject();
                obj.put("UniqueID", uniqueid);
                obj.put("QrCodeID", deviceCode);
                obj.put("SocketID", socket.id());
                obj.put("SummaryData", mainDeviceData);
                obj.put("titlename", titleName);
                obj.put("ScreenName",screenName);

                emit("on-screen-change", obj);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Like sendSummaryData, with the data under PaymentData and a flag telling whether the
         * delete-account box is selected.
         */
        public void sendPaymentData(String screenName, String uniqueid, String deviceCode,
                                    JSONObject mainDeviceData, String titleName, boolean isDeleteAccountSelected) {

            try {

                JSONObject obj = new JSONObject();
                obj.put("UniqueID", uniqueid);
                obj.put("QrCodeID", deviceCode);
                obj.put("SocketID", socket.id());
                obj.put("PaymentData", mainDeviceData);
                obj.put("titlename", titleName);
                obj.put("ScreenName",screenName);
                obj.put("isDeleteAccount_box",isDeleteAccountSelected);
                emit("on-screen-change", obj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reports one declaration field, identified by its cosmetic id and field name, together
         * with its boolean value.
         */
        public void sendDeclarationChange(int CosmeticID, boolean cosmeticvalue, String screenName, String qrcode,
                                          String uniqueID, String fieldname, String socketid) {

            try {
                final JSONObject obj = new JSONObject();
                obj.put("ScreenName", screenName);
                obj.put("UniqueID", uniqueID);
                obj.put("QrCodeID", qrcode);
                obj.put("Field_Name", fieldname);
                // SocketID comes from the caller, not from socket.id().
                obj.put("SocketID", socketid);
                obj.put("CosmeticID", CosmeticID);
                obj.put("CosmeticValue", cosmeticvalue);
                // This sends through the shared instance, not this object. It emits only while connected()
                // is true, so disabled mode never reports this event to the listener. A null
                // instance socket throws into the catch below.
                if (SocketClient.instance != null) {
                    if (SocketClient.instance.socket.connected()) {
                        SocketClient.instance.emit("on-declaration-change", obj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * The dialog flag and its description array are sent under the keys shown, one of which
         * contains a space.
         */
        public void sendTemporaryDialog(String screenName, String qrcode, String uniqueid, String socketid, boolean status, JSONArray array) {

            try {
                final JSONObject obj = new JSONObject();
                obj.put("ScreenName", screenName);
                obj.put("UniqueID", uniqueid);
                obj.put("QrCodeID", qrcode);
                obj.put("SocketID", socketid);
                obj.put("showdialog", status);
                obj.put("dialog description", array);
                // Sent through the shared instance and only while connected() is true, like
                // sendDeclarationChange.
                if (SocketClient.instance != null) {
                    if (SocketClient.instance.socket.connected()) {
                        SocketClient.instance.emit("Temporaryname", obj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Sends both removal events to the given client, then drops its handlers and disconnects
         * it without waiting for either acknowledgement. In disabled mode both events go straight
         * to the listener, and disconnect then does nothing because connected() is false.
         */
        public void removeDeviceEvent(SocketClient socketClient, String uniqueId) {

            if (socketClient != null) {
                JSONObject to = new JSONObject();
                try {
                    to.put("UniqueID", uniqueId);
                    to.put("QrCodeID", MainActivity.qrCodeId);
                    socketClient.emit(EventNames.deviceDisconnectEvent, to);
                    socketClient.emit(EventNames.onRemoveDeviceEvent, to);

                    socketClient.removeListeners();
                    socketClient.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }
