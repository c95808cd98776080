/*
 * Models the answer to the order lookup. Its fields have no setters and no constructor takes them,
 * so whatever builds this object must fill them directly by field name.
 */
package com.caldalia.models;

/**
 * Answer of the order lookup: the device's order, or the server's message when there is none.
 */
public class OrderHistoryConfig {
    private boolean IsSuccess;
    private String Message;
    private OrderData Data;

    public boolean isSuccess() {
        return IsSuccess;
    }

    public String getMessage() {
        return Message;
    }

    public OrderData getData() {
        return Data;
    }

    /**
     * The order's details: the price and the creation date are text, so any arithmetic or date
     * handling needs parsing first, and the currency symbol is kept apart from the price.
     */
    public static class OrderData {
        private int ID;
        private String Make;
        private String Model;
        private String Capacity;
        private String QuotedPrice;
        private String CurrencySymbol;
        private String OrderCreatedOn;

        public int getID() {
            return ID;
        }

        public String getMake() {
            return Make;
        }

        public String getModel() {
            return Model;
        }

        public String getCapacity() {
            return Capacity;
        }

        public String getQuotedPrice() {
            return QuotedPrice;
        }

        public String getCurrencySymbol() {
            return CurrencySymbol;
        }

        public String getOrderCreatedOn() {
            return OrderCreatedOn;
        }
    }
}
