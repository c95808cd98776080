/*
 * Carries a flat record of 63 fields (4 booleans, 13 ints and 46 strings) and lets Android move it
 * between components as a Parcelable. writeToParcel flattens every field into a Parcel in one
 * fixed sequence, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same sequence. Nothing tags a value with its field name, so position alone decides where each
 * value lands. The getters and setters only copy values in or out, with no checks or conversions.
 */
package com.caldalia.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The field declarations, the Parcel constructor and writeToParcel all list the fields in the same
 * sequence. Keeping that match lets a maintainer check the two parcel methods line by line against
 * the field list.
 */
public class HistoryPojo implements Parcelable {

    /**
     * The four boolean fields are IsVirtualStoreOrder, IsMannualOrder, IsManualIMEI and
     * IsWebManualOrder. They are the only values that go through writeByte/readByte rather than
     * writeInt or writeString.
     */
    private boolean IsVirtualStoreOrder;
    private boolean IsMannualOrder;
    private int ID;
    /**
     * Although it reads like a flag, this is an int, so it travels through writeInt/readInt and
     * may hold any int value, not only 0 or 1.
     */
    private int IsOrderCompleted;
    private int TempTransactionID;
    private int OrderDetailID;
    private String TrackingID;
    private int TempOrderID;
    private int UniqueID;
    private String QrCodeID;
    private String FirstName;
    private String MiddleName;
    private String LastName;
    private int CustomerID;
    private String EmailAddress;
    private String ContactNumber;
    private String Address1;
    /**
     * PercentageDeduction sits between Address1 and Address2 in both parcel sequences. Moving it
     * in only one of them would shift every later string by one slot, so Address2 would be read
     * into PercentageDeduction.
     */
    private String PercentageDeduction;
    private String Address2;
    private String Address3;
    private String PostCode;
    private String City;
    private String IdentityType;
    private String IdentityValue;
    private String McheckInformationID;
    /**
     * Prices, percentages and day counts are kept as Strings, so this class does no parsing,
     * rounding or currency handling. A null or non-numeric value passes through unchanged.
     */
    private String QuotedPrice;
    private String SerialNumber;
    private String IMEI;
    private boolean IsManualIMEI;
    private int UserID;
    private int StoreID;
    private int EnterprisePartnerID;
    private int SKUID;
    private String CatalogPartnerPricingID;
    private int LocationID;
    private String Make;
    private String Model;
    private String Capacity;
    private String ActualPrice;
    private String TradeInValidityDays;
    private String QuoteExpireDays;
    private String StoreType;
    private String PaymentConfigrationId;
    private String ReferenceCode;
    private String CustomerAccountNumber;
    private String CustomerSortCode;
    private String CustomerBankName;
    private String CurrencySymbol;
    private String StateCode;
    private String Pay_EmailAddress;
    private String Pay_Name;
    private String PaymentType;
    private String ActualQuotedPrice;
    private String ExtraPriseValue;
    private String CustomerDocument;
    private String OrderCreatedOn;
    private String AssetsID;
    private String Assets;
    private int DeviceModelID;
    private String UploadedFilesName;
    private String DeviceTechnicalName;
    private String UDI;
    /**
     * This is the last field in both parcel sequences. A new field can be appended after it, but
     * only if writeToParcel and the Parcel constructor both gain the matching call at the end.
     */
    private boolean IsWebManualOrder;

    /**
     * Leaves every int at 0, every boolean false and every String null. Such an object still
     * parcels, because Parcel.writeString accepts null and readString returns it as null.
     */
    public HistoryPojo() {
    }

    /**
     * Rebuilds an instance by reading the Parcel in exactly the sequence writeToParcel used. For
     * example, the first two reads are bytes, then four ints, then the TrackingID string. Reading
     * an int where a string was written leaves all later fields misaligned. Field types matter as
     * much as order, so changing a field from int to String means changing both methods.
     */
    protected HistoryPojo(Parcel in) {
        // Any nonzero byte becomes true. writeToParcel only ever writes 1 or 0, so a true written
        // comes back true.
        IsVirtualStoreOrder = in.readByte() != 0;
        IsMannualOrder = in.readByte() != 0;
        ID = in.readInt();
        IsOrderCompleted = in.readInt();
        TempTransactionID = in.readInt();
        OrderDetailID = in.readInt();
        // A null TrackingID survives the round trip as null, because Parcel writes a marker for
        // null strings.
        TrackingID = in.readString();
        TempOrderID = in.readInt();
        UniqueID = in.readInt();
        QrCodeID = in.readString();
        FirstName = in.readString();
        MiddleName = in.readString();
        LastName = in.readString();
        CustomerID = in.readInt();
        EmailAddress = in.readString();
        ContactNumber = in.readString();
        Address1 = in.readString();
        PercentageDeduction = in.readString();
        Address2 = in.readString();
        Address3 = in.readString();
        PostCode = in.readString();
        City = in.readString();
        IdentityType = in.readString();
        IdentityValue = in.readString();
        McheckInformationID = in.readString();
        QuotedPrice = in.readString();
        SerialNumber = in.readString();
        IMEI = in.readString();
        // IsManualIMEI is the third boolean. It sits between the IMEI string and the UserID int,
        // so it is read with readByte at this exact point.
        IsManualIMEI = in.readByte() != 0;
        UserID = in.readInt();
        StoreID = in.readInt();
        EnterprisePartnerID = in.readInt();
        SKUID = in.readInt();
        CatalogPartnerPricingID = in.readString();
        LocationID = in.readInt();
        Make = in.readString();
        Model = in.readString();
        Capacity = in.readString();
        ActualPrice = in.readString();
        TradeInValidityDays = in.readString();
        QuoteExpireDays = in.readString();
        StoreType = in.readString();
        PaymentConfigrationId = in.readString();
        ReferenceCode = in.readString();
        CustomerAccountNumber = in.readString();
        CustomerSortCode = in.readString();
        CustomerBankName = in.readString();
        CurrencySymbol = in.readString();
        StateCode = in.readString();
        Pay_EmailAddress = in.readString();
        Pay_Name = in.readString();
        PaymentType = in.readString();
        ActualQuotedPrice = in.readString();
        ExtraPriseValue = in.readString();
        CustomerDocument = in.readString();
        OrderCreatedOn = in.readString();
        AssetsID = in.readString();
        Assets = in.readString();
        DeviceModelID = in.readInt();
        UploadedFilesName = in.readString();
        DeviceTechnicalName = in.readString();
        UDI = in.readString();
        // The final read must pair with the final write. If one side gains or loses a call, this
        // value comes from the wrong bytes or reads past the data.
        IsWebManualOrder = in.readByte() != 0;
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors. None of the fields hold
     * one.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as a single byte, 1 for true and 0 for false, matching the
        // readByte() != 0 test in the Parcel constructor.
        dest.writeByte((byte) (IsVirtualStoreOrder ? 1 : 0));
        dest.writeByte((byte) (IsMannualOrder ? 1 : 0));
        // The 13 int fields are written with writeInt. They include IsOrderCompleted and
        // DeviceModelID, which must stay ints on both sides.
        dest.writeInt(ID);
        dest.writeInt(IsOrderCompleted);
        dest.writeInt(TempTransactionID);
        dest.writeInt(OrderDetailID);
        // Strings go through writeString, which handles null, so any unset String field is safe to
        // write here.
        dest.writeString(TrackingID);
        dest.writeInt(TempOrderID);
        dest.writeInt(UniqueID);
        dest.writeString(QrCodeID);
        dest.writeString(FirstName);
        dest.writeString(MiddleName);
        dest.writeString(LastName);
        dest.writeInt(CustomerID);
        dest.writeString(EmailAddress);
        dest.writeString(ContactNumber);
        dest.writeString(Address1);
        dest.writeString(PercentageDeduction);
        dest.writeString(Address2);
        dest.writeString(Address3);
        dest.writeString(PostCode);
        dest.writeString(City);
        dest.writeString(IdentityType);
        dest.writeString(IdentityValue);
        dest.writeString(McheckInformationID);
        dest.writeString(QuotedPrice);
        dest.writeString(SerialNumber);
        dest.writeString(IMEI);
        dest.writeByte((byte) (IsManualIMEI ? 1 : 0));
        dest.writeInt(UserID);
        dest.writeInt(StoreID);
        dest.writeInt(EnterprisePartnerID);
        dest.writeInt(SKUID);
        dest.writeString(CatalogPartnerPricingID);
        dest.writeInt(LocationID);
        dest.writeString(Make);
        dest.writeString(Model);
        dest.writeString(Capacity);
        dest.writeString(ActualPrice);
        dest.writeString(TradeInValidityDays);
        dest.writeString(QuoteExpireDays);
        dest.writeString(StoreType);
        dest.writeString(PaymentConfigrationId);
        dest.writeString(ReferenceCode);
        dest.writeString(CustomerAccountNumber);
        dest.writeString(CustomerSortCode);
        dest.writeString(CustomerBankName);
        dest.writeString(CurrencySymbol);
        dest.writeString(StateCode);
        dest.writeString(Pay_EmailAddress);
        dest.writeString(Pay_Name);
        dest.writeString(PaymentType);
        dest.writeString(ActualQuotedPrice);
        dest.writeString(ExtraPriseValue);
        dest.writeString(CustomerDocument);
        dest.writeString(OrderCreatedOn);
        dest.writeString(AssetsID);
        dest.writeString(Assets);
        dest.writeInt(DeviceModelID);
        dest.writeString(UploadedFilesName);
        dest.writeString(DeviceTechnicalName);
        dest.writeString(UDI);
        dest.writeByte((byte) (IsWebManualOrder ? 1 : 0));
    }

    /**
     * Android finds this field by its name CREATOR when unparcelling, so the name and the public
     * static final modifiers must stay as they are.
     */
    public static final Creator<HistoryPojo> CREATOR = new Creator<HistoryPojo>() {
        @Override
        public HistoryPojo createFromParcel(Parcel in) {
            // Hands the Parcel to the protected constructor, which does all the field reads.
            return new HistoryPojo(in);
        }

        @Override
        public HistoryPojo[] newArray(int size) {
            // Returns an array of the requested size filled with nulls. Android fills it later
            // when it unparcels arrays of this type.
            return new HistoryPojo[size];
        }
    };

    /**
     * Getters return the stored field directly. String prices such as ActualPrice come back
     * exactly as set, with no formatting or parsing.
     */
    public String getActualPrice() {
        return ActualPrice;
    }

    public String getActualQuotedPrice() {
        return ActualQuotedPrice;
    }

    public String getAddress1() {
        return Address1;
    }

    public String getAddress2() {
        return Address2;
    }

    public String getAddress3() {
        return Address3;
    }

    public String getAssets() {
        return Assets;
    }

    public String getAssetsID() {
        return AssetsID;
    }

    public String getCapacity() {
        return Capacity;
    }

    public String getCatalogPartnerPricingID() {
        return CatalogPartnerPricingID;
    }

    public String getCity() {
        return City;
    }

    public String getContactNumber() {
        return ContactNumber;
    }

    public String getCurrencySymbol() {
        return CurrencySymbol;
    }

    public String getCustomerAccountNumber() {
        return CustomerAccountNumber;
    }

    public String getCustomerBankName() {
        return CustomerBankName;
    }

    public String getCustomerDocument() {
        return CustomerDocument;
    }

    /**
     * CustomerID is an int that stays 0 when it was never set or was never parcelled with a real
     * value.
     */
    public int getCustomerID() {
        return CustomerID;
    }

    public String getCustomerSortCode() {
        return CustomerSortCode;
    }

    /**
     * DeviceModelID is the only int written after the AssetsID and Assets strings and before
     * UploadedFilesName, so its position in both parcel methods is easy to break.
     */
    public int getDeviceModelID() {
        return DeviceModelID;
    }

    public String getDeviceTechnicalName() {
        return DeviceTechnicalName;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public int getEnterprisePartnerID() {
        return EnterprisePartnerID;
    }

    public String getExtraPriseValue() {
        return ExtraPriseValue;
    }

    public String getFirstName() {
        return FirstName;
    }

    public int getID() {
        return ID;
    }

    public String getIMEI() {
        return IMEI;
    }

    public String getIdentityType() {
        return IdentityType;
    }

    public String getIdentityValue() {
        return IdentityValue;
    }

    /**
     * Returns the raw int. Callers decide what counts as completed, since the class does not
     * restrict the value.
     */
    public int getIsOrderCompleted() {
        return IsOrderCompleted;
    }

    public String getLastName() {
        return LastName;
    }

    public int getLocationID() {
        return LocationID;
    }

    public String getMake() {
        return Make;
    }

    public String getMcheckInformationID() {
        return McheckInformationID;
    }

    public String getMiddleName() {
        return MiddleName;
    }

    public String getModel() {
        return Model;
    }

    public String getOrderCreatedOn() {
        return OrderCreatedOn;
    }

    public int getOrderDetailID() {
        return OrderDetailID;
    }

    public String getPay_EmailAddress() {
        return Pay_EmailAddress;
    }

    public String getPay_Name() {
        return Pay_Name;
    }

    public String getPaymentConfigrationId() {
        return PaymentConfigrationId;
    }

    public String getPaymentType() {
        return PaymentType;
    }

    public String getPercentageDeduction() {
        return PercentageDeduction;
    }

    public String getPostCode() {
        return PostCode;
    }

    public String getQrCodeID() {
        return QrCodeID;
    }

    public String getQuoteExpireDays() {
        return QuoteExpireDays;
    }

    public String getQuotedPrice() {
        return QuotedPrice;
    }

    public String getReferenceCode() {
        return ReferenceCode;
    }

    public int getSKUID() {
        return SKUID;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public String getStateCode() {
        return StateCode;
    }

    public int getStoreID() {
        return StoreID;
    }

    public String getStoreType() {
        return StoreType;
    }

    public int getTempOrderID() {
        return TempOrderID;
    }

    public int getTempTransactionID() {
        return TempTransactionID;
    }

    public String getTrackingID() {
        return TrackingID;
    }

    public String getTradeInValidityDays() {
        return TradeInValidityDays;
    }

    public String getUDI() {
        return UDI;
    }

    public int getUniqueID() {
        return UniqueID;
    }

    public String getUploadedFilesName() {
        return UploadedFilesName;
    }

    public int getUserID() {
        return UserID;
    }

    /**
     * The boolean getters drop the stored "Is" prefix: isMannualOrder reads IsMannualOrder, and
     * the other three follow the same pattern.
     */
    public boolean isMannualOrder() {
        return IsMannualOrder;
    }

    public boolean isManualIMEI() {
        return IsManualIMEI;
    }

    public boolean isVirtualStoreOrder() {
        return IsVirtualStoreOrder;
    }

    public boolean isWebManualOrder() {
        return IsWebManualOrder;
    }

    /**
     * Setters assign without validation. An empty string, null or malformed price is stored as
     * given and later written to the Parcel unchanged.
     */
    public void setActualPrice(String actualPrice) {
        ActualPrice = actualPrice;
    }

    public void setActualQuotedPrice(String actualQuotedPrice) {
        ActualQuotedPrice = actualQuotedPrice;
    }

    public void setAddress1(String address1) {
        Address1 = address1;
    }

    public void setAddress2(String address2) {
        Address2 = address2;
    }

    public void setAddress3(String address3) {
        Address3 = address3;
    }

    public void setAssets(String assets) {
        Assets = assets;
    }

    public void setAssetsID(String assetsID) {
        AssetsID = assetsID;
    }

    public void setCapacity(String capacity) {
        Capacity = capacity;
    }

    public void setCatalogPartnerPricingID(String catalogPartnerPricingID) {
        CatalogPartnerPricingID = catalogPartnerPricingID;
    }

    public void setCity(String city) {
        City = city;
    }

    public void setContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }

    public void setCurrencySymbol(String currencySymbol) {
        CurrencySymbol = currencySymbol;
    }

    public void setCustomerAccountNumber(String customerAccountNumber) {
        CustomerAccountNumber = customerAccountNumber;
    }

    public void setCustomerBankName(String customerBankName) {
        CustomerBankName = customerBankName;
    }

    public void setCustomerDocument(String customerDocument) {
        CustomerDocument = customerDocument;
    }

    /**
     * Any int is accepted, including negatives. Nothing here checks ranges for the int
     * identifiers.
     */
    public void setCustomerID(int customerID) {
        CustomerID = customerID;
    }

    public void setCustomerSortCode(String customerSortCode) {
        CustomerSortCode = customerSortCode;
    }

    public void setDeviceModelID(int deviceModelID) {
        DeviceModelID = deviceModelID;
    }

    public void setDeviceTechnicalName(String deviceTechnicalName) {
        DeviceTechnicalName = deviceTechnicalName;
    }

    public void setEmailAddress(String emailAddress) {
        EmailAddress = emailAddress;
    }

    public void setEnterprisePartnerID(int enterprisePartnerID) {
        EnterprisePartnerID = enterprisePartnerID;
    }

    public void setExtraPriseValue(String extraPriseValue) {
        ExtraPriseValue = extraPriseValue;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    /**
     * The parameter has the same name as the field, so the assignment uses this to reach the
     * field. Without this, ID = ID would only assign the parameter to itself.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * Same shadowing as setID: this.IMEI is the field and IMEI is the parameter. No format or
     * length check is made on the value.
     */
    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public void setIdentityType(String identityType) {
        IdentityType = identityType;
    }

    public void setIdentityValue(String identityValue) {
        IdentityValue = identityValue;
    }

    /**
     * Takes an int rather than a boolean, so values other than 0 and 1 are stored and parcelled as
     * given.
     */
    public void setIsOrderCompleted(int isOrderCompleted) {
        IsOrderCompleted = isOrderCompleted;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public void setLocationID(int locationID) {
        LocationID = locationID;
    }

    public void setMake(String make) {
        Make = make;
    }

    /**
     * Sets the IsMannualOrder flag that writeToParcel sends as its second byte.
     */
    public void setMannualOrder(boolean mannualOrder) {
        IsMannualOrder = mannualOrder;
    }

    public void setManualIMEI(boolean manualIMEI) {
        IsManualIMEI = manualIMEI;
    }

    public void setMcheckInformationID(String mcheckInformationID) {
        McheckInformationID = mcheckInformationID;
    }

    public void setMiddleName(String middleName) {
        MiddleName = middleName;
    }

    public void setModel(String model) {
        Model = model;
    }

    public void setOrderCreatedOn(String orderCreatedOn) {
        OrderCreatedOn = orderCreatedOn;
    }

    public void setOrderDetailID(int orderDetailID) {
        OrderDetailID = orderDetailID;
    }

    public void setPay_EmailAddress(String pay_EmailAddress) {
        Pay_EmailAddress = pay_EmailAddress;
    }

    public void setPay_Name(String pay_Name) {
        Pay_Name = pay_Name;
    }

    public void setPaymentConfigrationId(String paymentConfigrationId) {
        PaymentConfigrationId = paymentConfigrationId;
    }

    public void setPaymentType(String paymentType) {
        PaymentType = paymentType;
    }

    public void setPercentageDeduction(String percentageDeduction) {
        PercentageDeduction = percentageDeduction;
    }

    public void setPostCode(String postCode) {
        PostCode = postCode;
    }

    public void setQrCodeID(String qrCodeID) {
        QrCodeID = qrCodeID;
    }

    public void setQuoteExpireDays(String quoteExpireDays) {
        QuoteExpireDays = quoteExpireDays;
    }

    public void setQuotedPrice(String quotedPrice) {
        QuotedPrice = quotedPrice;
    }

    public void setReferenceCode(String referenceCode) {
        ReferenceCode = referenceCode;
    }

    /**
     * Uses this to reach the field because the parameter SKUID has the same name.
     */
    public void setSKUID(int SKUID) {
        this.SKUID = SKUID;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public void setStateCode(String stateCode) {
        StateCode = stateCode;
    }

    public void setStoreID(int storeID) {
        StoreID = storeID;
    }

    public void setStoreType(String storeType) {
        StoreType = storeType;
    }

    public void setTempOrderID(int tempOrderID) {
        TempOrderID = tempOrderID;
    }

    public void setTempTransactionID(int tempTransactionID) {
        TempTransactionID = tempTransactionID;
    }

    public void setTrackingID(String trackingID) {
        TrackingID = trackingID;
    }

    public void setTradeInValidityDays(String tradeInValidityDays) {
        TradeInValidityDays = tradeInValidityDays;
    }

    /**
     * Uses this to reach the field because the parameter UDI has the same name as the field.
     */
    public void setUDI(String UDI) {
        this.UDI = UDI;
    }

    public void setUniqueID(int uniqueID) {
        UniqueID = uniqueID;
    }

    public void setUploadedFilesName(String uploadedFilesName) {
        UploadedFilesName = uploadedFilesName;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public void setVirtualStoreOrder(boolean virtualStoreOrder) {
        IsVirtualStoreOrder = virtualStoreOrder;
    }

    /**
     * Sets the flag written as the very last byte of the parcel.
     */
    public void setWebManualOrder(boolean webManualOrder) {
        IsWebManualOrder = webManualOrder;
    }
}
