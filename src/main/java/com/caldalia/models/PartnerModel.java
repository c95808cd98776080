/*
 * Holds a partner's name, numeric ID and reference code as a mutable bean, with one plain getter
 * and setter per field and no checks on the values set.
 */
package com.caldalia.models;

public class PartnerModel {
    private String EnterprisePartner;
    /**
     * As an int, the ID reads as 0 until it is set, while the two String fields read as null.
     */
    private int EnterprisePartnerID;
    private String RefCode;

    public String getEnterprisePartner() {
        return EnterprisePartner;
    }

    public int getEnterprisePartnerID() {
        return EnterprisePartnerID;
    }

    public String getRefCode() {
        return RefCode;
    }

    public void setEnterprisePartner(String enterprisePartner) {
        EnterprisePartner = enterprisePartner;
    }

    public void setEnterprisePartnerID(int enterprisePartnerID) {
        EnterprisePartnerID = enterprisePartnerID;
    }

    public void setRefCode(String refCode) {
        RefCode = refCode;
    }
}
