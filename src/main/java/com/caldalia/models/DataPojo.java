/*
 * Carries the Data part of a server answer and, as a Parcelable, moves an offer between screens.
 * writeToParcel writes a fixed subset of fields, and the Parcel constructor reads them back in
 * exactly the same order, so the two must change together. The tradability flags, price and order
 * details, e-mail checks and reference lists are left out of the parcel and come back as null,
 * false or zero after a round trip. storedOffer builds an instance from saved settings instead of
 * from a server answer.
 */
package com.caldalia.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConstants;
import utils.AppSettings;

/**
 * The Data of a SocketDataSync answer. Each call fills its own members: the store and partner
 * values (reference code and store checks), the device id, the tradability verdict with the price
 * or the finished order, the language list, reference lists, the e-mail checks (Status,
 * IsDeleteAccount) and the booked order. Parcelable because an offer travels in screen arguments:
 * the parcel carries the store, offer and order values and the declarations, not the reference
 * lists.
 */
public class DataPojo implements Parcelable {
    // store and partner
    private String DataHandlingPolicyUrl;
    private String EnterprisePartnerID;
    private String StoreID;
    private String StoreType;
    /**
     * These day counts arrive as strings, unlike OrderCompleteScreenDays, which is an int, so
     * callers must parse them.
     */
    private String TradeInValidityDays;
    private String QuoteExpireDays;
    private String LocationID;
    private String CacheManagerID;
    private String CurrencySymbol;
    private String UserID;
    private String TermsConditionUrl;
    private String PrivacyPolicy;
    private String AboutUs;
    private String DummyIMEI;
    /**
     * Parcelled as a single byte: 1 for true, 0 for false.
     */
    private boolean IsDumyIMEI;
    // device
    private String UDI;
    private String UDID;
    /**
     * IsDeviceTradable through OrderDetail are not written to the parcel, so after a round trip
     * they read false or null.
     */
    private boolean IsDeviceTradable;
    private boolean IsJackAvailable;
    private boolean IsOrderCompleted;
    private boolean IsMakeModelExists;
    private DevicePriceInfo DevicePriceInfo;
    private OrderDetail OrderDetail;
    // offer
    private String SKUID;
    private String CatalogPartnerPricingID;
    private String PercentageDeduction;
    private String McheckInformationID;
    private String FailTestId;
    private String PassTestId;
    /**
     * Parcelled as a typed list through DeclarationTest.CREATOR; it is the only parcelled field
     * that holds nested objects.
     */
    private ArrayList<DeclarationTest> DeclarationTestArrayList;
    // booked order
    private String TempTransactionID;
    private String QuotedPrice;
    private String OrderCreatedOn;
    // e-mail checks
    private boolean Status;
    private boolean IsDeleteAccount;
    private boolean IsAccountDeleted;
    // reference lists
    private int OrderCompleteScreenDays;
    private ArrayList<LanguageModel> LanguageList;
    private List<DocumentsTypePojo> DocumentsTypeList;
    private List<LogisticChoicePojo> LogisticChoiceList;
    private List<DeviceMakeTypePojo> Make1;
    private List<DeviceModelTypePojo> Model1;

    /**
     * Leaves every field null, false or 0; storedOffer starts from this.
     */
    public DataPojo() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. Adding, removing or moving one
     * read without the matching write shifts every later value into the wrong field.
     */
    protected DataPojo(Parcel in) {
        DataHandlingPolicyUrl = in.readString();
        EnterprisePartnerID = in.readString();
        StoreID = in.readString();
        StoreType = in.readString();
        TradeInValidityDays = in.readString();
        QuoteExpireDays = in.readString();
        LocationID = in.readString();
        CacheManagerID = in.readString();
        CurrencySymbol = in.readString();
        UserID = in.readString();
        TermsConditionUrl = in.readString();
        PrivacyPolicy = in.readString();
        AboutUs = in.readString();
        DummyIMEI = in.readString();
        // Reverses the byte written for IsDumyIMEI: any non-zero byte means true.
        IsDumyIMEI = in.readByte() != 0;
        UDI = in.readString();
        UDID = in.readString();
        SKUID = in.readString();
        CatalogPartnerPricingID = in.readString();
        PercentageDeduction = in.readString();
        McheckInformationID = in.readString();
        FailTestId = in.readString();
        PassTestId = in.readString();
        // Rebuilds the list with DeclarationTest.CREATOR; a list written as null comes back null,
        // not empty.
        DeclarationTestArrayList = in.createTypedArrayList(DeclarationTest.CREATOR);
        TempTransactionID = in.readString();
        QuotedPrice = in.readString();
        OrderCreatedOn = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the order the Parcel constructor follows, field by field.
        dest.writeString(DataHandlingPolicyUrl);
        dest.writeString(EnterprisePartnerID);
        dest.writeString(StoreID);
        dest.writeString(StoreType);
        dest.writeString(TradeInValidityDays);
        dest.writeString(QuoteExpireDays);
        dest.writeString(LocationID);
        dest.writeString(CacheManagerID);
        dest.writeString(CurrencySymbol);
        dest.writeString(UserID);
        dest.writeString(TermsConditionUrl);
        dest.writeString(PrivacyPolicy);
        dest.writeString(AboutUs);
        dest.writeString(DummyIMEI);
        dest.writeByte((byte) (IsDumyIMEI ? 1 : 0));
        dest.writeString(UDI);
        dest.writeString(UDID);
        dest.writeString(SKUID);
        dest.writeString(CatalogPartnerPricingID);
        dest.writeString(PercentageDeduction);
        dest.writeString(McheckInformationID);
        dest.writeString(FailTestId);
        dest.writeString(PassTestId);
        // Writes the size and then each declaration through its own writeToParcel. A null list
        // writes a marker that reads back as null.
        dest.writeTypedList(DeclarationTestArrayList);
        dest.writeString(TempTransactionID);
        dest.writeString(QuotedPrice);
        dest.writeString(OrderCreatedOn);
    }

    @Override
    public int describeContents() {
        // 0 because none of the parcelled values holds a file descriptor.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when it unparcels a DataPojo, so it must stay
     * public static and keep that name.
     */
    public static final Creator<DataPojo> CREATOR = new Creator<DataPojo>() {
        @Override
        public DataPojo createFromParcel(Parcel in) {
            return new DataPojo(in);
        }

        @Override
        public DataPojo[] newArray(int size) {
            // Returns an array of nulls for the parcel machinery to fill.
            return new DataPojo[size];
        }
    };

    /**
     * The offer of this device as the device check stored it, for the customer information: the
     * store's and partner's values and the device's SKU, with no declarations.
     */
    public static DataPojo storedOffer(Context context) {
        // Each value falls back to an empty string when nothing was saved under its key, so these
        // five fields are never null here.
        AppSettings settings = AppSettings.getInstance(context);
        DataPojo offer = new DataPojo();
        offer.StoreID = settings.getString(context, AppConstants.storeIdKey, "");
        offer.EnterprisePartnerID = settings.getString(context, AppConstants.enterprisePartnerIdKey, "");
        offer.UserID = settings.getString(context, AppConstants.userIdKey, "");
        offer.LocationID = settings.getString(context, AppConstants.locationIdKey, "");
        offer.SKUID = settings.getString(context, AppConstants.skuIdKey, "");
        // An empty list rather than null, so code can loop over the declarations without a null
        // check, and writeTypedList then writes a size of 0.
        offer.DeclarationTestArrayList = new ArrayList<>();
        // Every other field keeps its default; CurrencySymbol and QuotedPrice, for example, are
        // null.
        return offer;
    }

    public String getDataHandlingPolicyUrl() {
        return DataHandlingPolicyUrl;
    }

    public String getEnterprisePartnerID() {
        return EnterprisePartnerID;
    }

    public String getStoreID() {
        return StoreID;
    }

    public String getStoreType() {
        return StoreType;
    }

    public String getTradeInValidityDays() {
        return TradeInValidityDays;
    }

    public String getQuoteExpireDays() {
        return QuoteExpireDays;
    }

    public String getLocationID() {
        return LocationID;
    }

    public String getCacheManagerID() {
        return CacheManagerID;
    }

    public String getCurrencySymbol() {
        return CurrencySymbol;
    }

    public String getUserID() {
        return UserID;
    }

    public String getTermsConditionUrl() {
        return TermsConditionUrl;
    }

    public String getPrivacyPolicy() {
        return PrivacyPolicy;
    }

    public String getAboutUs() {
        return AboutUs;
    }

    public String getDummyIMEI() {
        return DummyIMEI;
    }

    public boolean isDumyIMEI() {
        return IsDumyIMEI;
    }

    public String getUDI() {
        return UDI;
    }

    public String getUDID() {
        return UDID;
    }

    public boolean isDeviceTradable() {
        return IsDeviceTradable;
    }

    public boolean isJackAvailable() {
        return IsJackAvailable;
    }

    public boolean isOrderCompleted() {
        return IsOrderCompleted;
    }

    public boolean isMakeModelExists() {
        return IsMakeModelExists;
    }

    public DevicePriceInfo getDevicePriceInfo() {
        return DevicePriceInfo;
    }

    public OrderDetail getOrderDetail() {
        return OrderDetail;
    }

    public String getSKUID() {
        return SKUID;
    }

    public String getCatalogPartnerPricingID() {
        return CatalogPartnerPricingID;
    }

    public String getPercentageDeduction() {
        return PercentageDeduction;
    }

    public String getMcheckInformationID() {
        return McheckInformationID;
    }

    public String getFailTestId() {
        return FailTestId;
    }

    public String getPassTestId() {
        return PassTestId;
    }

    /**
     * Returns the held list itself, so changes made through it change this object and what a later
     * writeToParcel writes.
     */
    public ArrayList<DeclarationTest> getDeclarationTestArrayList() {
        return DeclarationTestArrayList;
    }

    public String getTempTransactionID() {
        return TempTransactionID;
    }

    public String getQuotedPrice() {
        return QuotedPrice;
    }

    public String getOrderCreatedOn() {
        return OrderCreatedOn;
    }

    public boolean isStatus() {
        return Status;
    }

    public boolean isDeleteAccount() {
        return IsDeleteAccount;
    }

    public boolean isAccountDeleted() {
        return IsAccountDeleted;
    }

    public int getOrderCompleteScreenDays() {
        return OrderCompleteScreenDays;
    }

    /**
     * The lists returned from here down are never parcelled, so on an unparcelled instance they
     * are null.
     */
    public ArrayList<LanguageModel> getLanguageList() {
        return LanguageList;
    }

    public List<DocumentsTypePojo> getDocumentsTypeList() {
        return DocumentsTypeList;
    }

    public List<LogisticChoicePojo> getLogisticChoiceList() {
        return LogisticChoiceList;
    }

    public List<DeviceMakeTypePojo> getMake1() {
        return Make1;
    }

    public List<DeviceModelTypePojo> getModel1() {
        return Model1;
    }

    /** The price range of a tradable device. */
    public static class DevicePriceInfo {
        /**
         * Prices are held as strings, so callers must parse them before doing any arithmetic.
         */
        private String DeviceModel;
        private String SKUID;
        private String DeviceFullPrice;
        private String DeviceMinPrice;
        private String DeviceModelID;

        public String getDeviceModel() {
            return DeviceModel;
        }

        public String getSKUID() {
            return SKUID;
        }

        public String getDeviceFullPrice() {
            return DeviceFullPrice;
        }

        public String getDeviceMinPrice() {
            return DeviceMinPrice;
        }

        public String getDeviceModelID() {
            return DeviceModelID;
        }
    }

    /** The order already booked for a device. */
    public static class OrderDetail {
        /**
         * Holds its own CurrencySymbol, TempTransactionID and QuotedPrice, separate from the
         * fields of the same names in the outer object; nothing here copies values between the
         * two.
         */
        private String DeviceModel;
        private String CurrencySymbol;
        private String TempTransactionID;
        private String QuotedPrice;
        private String OrderDetailID;
        private String CreatedDate;
        private String EmailAddress;

        public String getDeviceModel() {
            return DeviceModel;
        }

        public String getCurrencySymbol() {
            return CurrencySymbol;
        }

        public String getTempTransactionID() {
            return TempTransactionID;
        }

        public String getQuotedPrice() {
            return QuotedPrice;
        }

        public String getOrderDetailID() {
            return OrderDetailID;
        }

        public String getCreatedDate() {
            return CreatedDate;
        }

        public String getEmailAddress() {
            return EmailAddress;
        }
    }
}
