package com.caldalia.models;

/**
 * A device model of one make in the server's catalogue.
 */
public class DeviceModelTypePojo {
    private int DeviceModelID;
    private String DeviceModel;

    public int getDeviceModelID() {
        return DeviceModelID;
    }

    public String getDeviceModel() {
        return DeviceModel;
    }
}
