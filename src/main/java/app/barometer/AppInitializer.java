package app.barometer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.UserManager;

import androidx.core.content.ContextCompat;

import app.config.ApiField;
import connectivity.NetworkWaiter;
import listeners.BatteryListener;
import listeners.RetryListener;
import receiver.BatteryReceiver;
import utils.AppSettings;
import utils.ConfigKey;
import utils.DeviceInfo;

/**
 * Sets the app up: the installation id, the device's details the checks send (stored under the
 * MMR_ keys: 1 IMEI, 3 serial number, 4 make, 5 model, 6 capacity), battery updates, and whether
 * the device may go on to the checks.
 */
public class AppInitializer {

    /** A device enrolled in a work profile has two: the personal one and the work one. */
    public static int requiredProfiles = 2;
    /** The request under which the work profile set-up answers. */
    public static final int provisionRequestCode = 909;
    private static final String deviceAdminReceiver = "com.caldalia.recevier.MyDevicePolicyReceiver";

    public static void init(Application application) {
        AppSettings.getInstance(application).init(application);
    }

    public static void initialize(Activity activity) {
        loadDeviceInfo(hasPhonePermission(activity), AppSettings.getInstance(activity), activity, activity);
    }

    /** Also hands battery updates to the listener, when there is one. */
    public static void initialize(AppSettings settings, Context context, Activity activity, BatteryListener listener) {
        loadDeviceInfo(hasPhonePermission(context), settings, context, activity);
        if (listener != null) {
            registerBatteryListener(settings, context, activity, listener);
        }
    }

    /**
     * Stores the make, model and capacity, and with the phone permission granted the IMEI and
     * serial number. A detail the device does not tell leaves the stored value as it is.
     */
    public static void loadDeviceInfo(boolean granted, AppSettings settings, Context context, Activity activity) {
        settings.putString(context, "MMR_4", Build.MANUFACTURER);
        settings.putString(context, "MMR_5", Build.MODEL);
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        putIfKnown(settings, context, ApiField.MMR_6.name(), DeviceInfo.formatStorage(deviceInfo.getStorageSize()));
        if (granted) {
            putIfKnown(settings, context, ApiField.MMR_1.name(), deviceInfo.getImei());
            putIfKnown(settings, context, ApiField.MMR_3.name(), readSerialNumber());
        }
    }

    public static void registerBatteryListener(AppSettings settings, Context context, Activity activity, BatteryListener listener) {
        activity.registerReceiver(new BatteryReceiver(listener), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Without a network, waits for one and then calls the listener back. When the configuration
     * asks for a work profile that the device lacks, starts its set-up, which answers the activity
     * under provisionRequestCode. Either way the caller must not go on yet (false).
     */
    public static boolean isReady(boolean checkProfile, AppSettings settings, Context context, Activity activity, RetryListener listener) {
        if (!AppSettings.isNetworkAvailable(context)) {
            new NetworkWaiter().await(activity, listener);
            return false;
        }
        if (checkProfile && settings.getBoolean(context, String.valueOf(ConfigKey.WorkProfile_DC), false)) {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            if (userManager.getUserProfiles().size() < requiredProfiles) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE);
                intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME,
                        new ComponentName(context.getPackageName(), deviceAdminReceiver));
                PersistableBundle extras = new PersistableBundle();
                extras.putString("SUBSCRIBER_ID", settings.getString(context, ApiField.SubscriberProductID.name(), ""));
                extras.putString("UDI", settings.getString(context, ApiField.UDI.name(), ""));
                extras.putString("UDID", settings.getString(context, ApiField.UDID.name(), ""));
                intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    activity.startActivityForResult(intent, provisionRequestCode);
                    return false;
                }
            }
        }
        return true;
    }

    /** Fifteen digits whose last one is the Luhn check digit of the others. */
    public static boolean isValidImei(String imei) {
        if (imei == null || !imei.matches("\\d{15}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            int digit = imei.charAt(i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static boolean hasPhonePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    private static void putIfKnown(AppSettings settings, Context context, String key, String value) {
        if (value != null && !value.isEmpty() && !Build.UNKNOWN.equals(value)) {
            settings.putString(context, key, value);
        }
    }

    private static String readSerialNumber() {
        try {
            return Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL;
        } catch (RuntimeException e) {
            // From Android 10 on only privileged apps may read it.
            return "";
        }
    }
}
