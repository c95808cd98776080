package com.caldalia.models;

/**
 * Body of the store check. IsActive asks the server to accept the store only while it is active.
 */
public class StoreVerifyModel {
    private String StoreID;
    private String EnterprisePartnerID;
    private String SubscriberProductID;
    private boolean IsActive;

    public StoreVerifyModel(String storeID, String enterprisePartnerID, String subscriberProductID, boolean isActive) {
        StoreID = storeID;
        EnterprisePartnerID = enterprisePartnerID;
        SubscriberProductID = subscriberProductID;
        IsActive = isActive;
    }
}
