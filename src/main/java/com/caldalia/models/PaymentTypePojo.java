package com.caldalia.models;

import java.io.Serializable;

/**
 * A way of paying the seller; its id names the page's picture.
 */
public class PaymentTypePojo implements Serializable {
    private int PaymentTypeId;

    public int getPaymentTypeId() {
        return PaymentTypeId;
    }
}
