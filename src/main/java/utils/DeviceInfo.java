package utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import app.config.ApiField;

/**
 * The device's identifiers and storage.
 */
public class DeviceInfo {
    private Context context;

    public DeviceInfo() {
    }

    private DeviceInfo(Context context) {
        this.context = context;
    }

    public static DeviceInfo getInstance(Context context) {
        return new DeviceInfo(context.getApplicationContext());
    }

    /** The IMEI of the first SIM slot, or "" when the device does not tell it. */
    public String getImei() {
        return readImei(context, 0);
    }

    /** The IMEI of the second SIM slot, or "". */
    public String getImei2() {
        return readImei(context, 1);
    }

    /**
     * The IMEI the checks report, in and out of a store alike: the stored one (the device's, or the
     * store's dummy IMEI when the device has none), else the device's own.
     */
    public String getImei(boolean isRetail, Context context) {
        String stored = AppSettings.getInstance(context).getString(context, ApiField.MMR_1.name(), "");
        return stored.isEmpty() ? readImei(context, 0) : stored;
    }

    /** Total bytes of the internal storage. */
    public long getStorageSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getTotalBytes();
    }

    /** The capacity as sold: the power of two of GB (10^9 bytes) that holds the size, e.g. "64 GB". */
    public static String formatStorage(long bytes) {
        if (bytes <= 0) {
            return "";
        }
        long gigabytes = 1;
        while (gigabytes * 1_000_000_000L < bytes) {
            gigabytes *= 2;
        }
        return gigabytes + " GB";
    }

    private static String readImei(Context context, int slot) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephony.getImei(slot) : telephony.getDeviceId(slot);
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            // Without READ_PHONE_STATE, or from Android 10 on, the device keeps its IMEI to itself.
            return "";
        }
    }
}
