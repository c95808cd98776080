/*
 * On profile provisioning completion the receiver copies three ids from the admin extras bundle
 * into fields, then enableWorkProfile does the rest on a background thread: it names and enables
 * the profile, grants the app READ_PHONE_STATE, reads both IMEIs and, on API 26 and above, a
 * serial number into fields. sendEnrollInfo packs those fields through buildEnrollInfo and posts
 * them with an API client built from subscriberId. Whatever the request's outcome, error, refusal
 * or success, wipeDataDelayed then asks DevicePolicyManager to wipe data. The fields are shared
 * state, so they must be filled before sendEnrollInfo runs.
 */
package com.caldalia.recevier;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;

import app.network.ApiFactory;
import app.network.ApiRequest;
import app.network.ResponseCallback;

import com.caldalia.ApiController.APIInterface;
import com.caldalia.models.SocketDataSync;

import java.lang.reflect.Method;
import java.util.HashMap;

import retrofit2.Response;

import utils.AppSettings;
import utils.DeviceInfo;

/**
 * Device policy receiver allows to implement callback methods that are
 * triggered when provisioning events occurs.
 */
public class MyDevicePolicyReceiver extends DeviceAdminReceiver {

    /**
     * Filled from the provisioning admin extras and null when that bundle is absent; subscriberId
     * is also handed to the API client factory.
     */
    String subscriberId, udi, udid;
    /**
     * Start as empty strings so the request map holds "" rather than null if the reads below fail
     * before assigning.
     */
    String imei = "", imei2 = "";
    /**
     * Stays empty below API 26, because readSerialNumber is only called from 26 up.
     */
    String serialNumber = "";

    /**
     * Tries a fixed chain of sources, moving to the next only while the value is still the empty
     * string: four system properties read by reflection, then Build.getSerial(), then
     * Build.SERIAL. Returns null when every source gave "" or when any step threw an Exception,
     * because the catch leaves serialNumber at its null start.
     */
    @SuppressLint("MissingPermission")
    public static String readSerialNumber() {
        String serialNumber = null;
        try {

            // The hidden class is reached by name, and invoking its static get ignores the
            // receiver argument, so passing c works.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);

            String value = (String) get.invoke(c, "gsm.sn1");
            if (value.equals(""))
                value = (String) get.invoke(c, "ril.serialnumber");
            Log.e("return_ril.serialnumber", "My number  " + value);

            if (value.equals(""))
                value = (String) get.invoke(c, "ro.serialno");
            Log.e("return_ro.serialno", "My number  " + value);

            if (value.equals(""))
                value = (String) get.invoke(c, "sys.serialnumber");
            Log.e("return_sys.serialnumber", "My number  " + value);

            if (value.equals(""))
                value = Build.getSerial();
            Log.e("return_Build.getSerial", "My number  " + value);

            // If none of the methods above worked
            if (value.equals(""))
                value = Build.SERIAL;

            Log.e("return_Build.SERIAL", "My number  " + value);

            // Only a non-empty value counts as a serial number
            if (!value.equals(""))
                serialNumber = value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("return_serialNumber", "My number  " + serialNumber);
        return serialNumber;
    }

    /**
     * The outer try only covers queueing the task; failures inside run are handled by the inner
     * try blocks.
     */
    private void enableWorkProfile(final Context context) {
        try {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // The component must name this receiver, since DevicePolicyManager checks it
                    // against the active admin for each profile call.
                    DevicePolicyManager mDevicePolicyManager = ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE));
                    ComponentName componentName = new ComponentName(context.getApplicationContext(), MyDevicePolicyReceiver.class);
                    mDevicePolicyManager.setProfileName(componentName, "My New Work Profile");
                    mDevicePolicyManager.setProfileEnabled(componentName);
                    Log.e("IMEIY", "enabled");

                    // Grants the app's own package phone-state permission before the IMEI reads
                    // that follow.
                    mDevicePolicyManager.setPermissionGrantState(componentName, context.getPackageName(),
                            Manifest.permission.READ_PHONE_STATE, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);

                    imei = DeviceInfo.getInstance(context).getImei();
                    imei2 = DeviceInfo.getInstance(context).getImei2();
                    Log.e("IMEIY", "My number IMEI one " + imei);
                    Log.e("IMEIY", "My number IMEI one " + imei);
                    Log.e("IMEIY", "My number IMEI two " + imei2);
                    // Each later step has its own try, so a failed serial read still lets the
                    // enrollment be sent.
                    try {
                        if (Build.VERSION.SDK_INT >= 26) {
                            serialNumber = readSerialNumber();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Runs after the IMEI and serial fields are set, because buildEnrollInfo
                        // reads them at call time.
                        sendEnrollInfo(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    Log.e("IMEIY", imei);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * AppSettings is initialised before the client is built. All three callbacks schedule the same
     * wipe 10 ms later, so the wipe follows whether the server accepted, refused or failed the
     * request.
     */
    void sendEnrollInfo(final Context context) {

        AppSettings.getInstance(context).init(context);

        APIInterface apiInterface = ApiFactory.createRetrofit(context, subscriberId).create(APIInterface.class);

        new ApiRequest<>()
                .execute(apiInterface.saveEnrollInfo(buildEnrollInfo(context)), context,
                        new ResponseCallback<Response<SocketDataSync>>() {
                            @Override
                            public void onError(Throwable throwable) {
                                wipeDataDelayed(context, 10);
                            }

                            @Override
                            public void onRefused(Response<SocketDataSync> response) {
                                wipeDataDelayed(context, 10);

                            }

                            @Override
                            public void onNext(Response<SocketDataSync> response) {
                                wipeDataDelayed(context, 10);
                            }

                        });

    }

    @Override
    public void onEnabled(Context context, Intent intent) {
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
    }

    @Override
    public void onProfileProvisioningComplete(Context context, Intent intent) {


        // The admin extras bundle is only read on API 21 and above. On older versions, or when the
        // set-up came without the bundle, the three ids stay null.
        PersistableBundle bundle = intent.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
        // Reading the ids here, before enableWorkProfile, ensures subscriberId is set when
        // sendEnrollInfo builds the client.
        if (Build.VERSION.SDK_INT >= 21 && bundle != null) {
            subscriberId = bundle.getString("SUBSCRIBER_ID");
            udi = bundle.getString("UDI");
            udid = bundle.getString("UDID");
        }

        enableWorkProfile(context);

    }

    /**
     * delay is passed to postDelayed, so it counts milliseconds; each caller uses 10. The
     * no-argument Handler binds to the Looper of the thread that calls this method.
     */
    private void wipeDataDelayed(Context context, int delay) {
        Handler mainHandler = new Handler();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DevicePolicyManager
                        mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                // Flags 0 ask for no extra wipe options.
                mDevicePolicyManager.wipeData(0);
            }
        }, delay);
    }

    /**
     * UDI and UDID may be null when no bundle came; MEID is always empty, Product and Version are
     * fixed strings and DeviceName is Build.MODEL.
     */
    private HashMap<String, Object> buildEnrollInfo(Context context) {
        HashMap<String, Object> enrollInfo = new HashMap<>();
        try {

            enrollInfo.put("UDI", udi);

            enrollInfo.put("IMEI", imei);
            enrollInfo.put("IMEI2", imei2);

            enrollInfo.put("UDID", udid);
            enrollInfo.put("MEID", "");
            enrollInfo.put("SerialNumber", serialNumber);


            enrollInfo.put("Product", "WORK_PROFILE");
            enrollInfo.put("Version", "version");

            if (Build.VERSION.SDK_INT >= 26) {
                context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            }

            enrollInfo.put("DeviceName", Build.MODEL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return enrollInfo;
    }
}
