package app.barometer;

import utils.DeviceInfo;

/**
 * The device's hardware as sold.
 */
public class DeviceSpec {

    /** The storage capacity, e.g. "64 GB". */
    public static String getCapacity() {
        return DeviceInfo.formatStorage(new DeviceInfo().getStorageSize());
    }
}
