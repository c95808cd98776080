package com.caldalia.models;

/**
 * A device make of the server's catalogue.
 */
public class DeviceMakeTypePojo {
    private int DeviceVendorID;
    private String DeviceVendor;

    public int getDeviceVendorID() {
        return DeviceVendorID;
    }

    public String getDeviceVendor() {
        return DeviceVendor;
    }
}
