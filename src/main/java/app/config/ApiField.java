package app.config;

/**
 * Names of the server's fields that the app also uses as keys of its stored settings. MMR_n holds
 * a device detail or a test result: 1 IMEI, 3 serial number, 6 capacity, 68 battery level.
 */
public enum ApiField {
    UDI,
    UDID,
    SubscriberProductID,
    StoreID,
    access_token,
    token_type,
    refcode,
    MMR_1,
    MMR_3,
    MMR_6,
    MMR_68
}
