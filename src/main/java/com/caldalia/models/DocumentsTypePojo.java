/*
 * Pairs an int identity type ID with a string identity value. Both fields are package-private, so
 * code in the same package can read or write them without the accessors.
 */
package com.caldalia.models;

public class DocumentsTypePojo {
    int IdentityTypeID;
    String IdentityValue;

    public int getIdentityTypeID() {
        return IdentityTypeID;
    }

    public String getIdentityValue() {
        return IdentityValue;
    }

    public void setIdentityTypeID(int identityTypeID) {
        IdentityTypeID = identityTypeID;
    }

    public void setIdentityValue(String identityValue) {
        IdentityValue = identityValue;
    }
}
