package app.config;

/**
 * Keys of the stored settings, of the store link's query parameters and of screen arguments, plus
 * the few app-wide flags and values the screens share.
 */
public class AppConstants {

    // Stored settings
    public static final String androidIdKey = "AndroidID";
    public static final String enterprisePartnerIdKey = "EnterprisePartnerID";
    public static final String storeIdKey = "StoreID";
    public static final String storeTypeKey = "StoreType";
    public static final String udiKey = "udi";
    public static final String qrCodeRefCodeKey = "QrCodeRefCode";
    public static final String currencySymbolKey = "CurrencySymbol";
    public static final String languageCodeKey = "language_code";
    public static final String languageIdKey = "LanguageID";
    public static final String marketNameKey = "MarketName";
    public static final String dummyImeiKey = "DummyIMEI";
    public static final String isEncryptedKey = "IsEncrypted";
    public static final String cacheManagerIdKey = "CacheManagerID";
    public static final String devicePriceKey = "DeviceFullPrice";
    public static final String deviceMinPriceKey = "DeviceMinPrice";
    public static final String deviceModelIdKey = "DeviceModelID";
    public static final String skuIdKey = "SKUID";
    public static final String quoteExpireDaysKey = "QuoteExpireDays";
    public static final String tradeInValidityDaysKey = "TradeInValidityDays";
    public static final String trackingIdKey = "TrackingID";
    public static final String locationIdKey = "LocationID";
    public static final String userIdKey = "UserID";
    public static final String dataHandlingUrl = "DataHandlingPolicyUrl";
    public static final String orderCreateDateKey = "OrderCreateDate";
    public static final String orderCompleteScreenDaysKey = "OrderCompleteScreenDays";
    public static final String orderSummaryTempTransactionIdKey = "OrderSummaryTempTransactionID";
    public static final String orderSummaryOfferPriceKey = "OrderSummaryOfferPrice";
    public static final String orderSummaryMakeKey = "OrderSummaryMake";
    public static final String orderSummaryModelKey = "OrderSummaryModel";
    public static final String orderSummaryCapacityKey = "OrderSummaryCapacity";
    public static final String tempOrderIdKey = "TempOrderID";
    public static final String actualQuotedPriceKey = "ActualQuotedPrice";
    public static final String isBranchKey = "IsBranch";
    public static final String isDummyImeiKey = "IsDummyIMEI";
    public static final String isValidImeiKey = "IsValidIMEI";
    public static final String isValidSerialNumberKey = "IsValidSerialNumber";
    public static final String isJackAvailableKey = "IsJackAvailable";
    public static final String isPdfKey = "IsPdf";

    // Query parameter of the store link that carries the reference code
    public static final String refCodeKey = "refcode";

    // Screen arguments
    public static final String qrCodeResultKey = "QrCodeResult";
    public static final String sourceKey = "source";

    /** Appended to a page address, followed by the language code. */
    public static final String languageCodeQuery = "?lang=";
    /** Test type of the tests the seller answers by hand. */
    public static final String manualTypeValue = "Manual";
    /** Font shipped in the assets. */
    public static final String europaFontPath = "fonts/europa_regular.ttf";
    /** HTTP status of a successful answer. */
    public static final int successCode = 200;

    /** With no server at hand, tests record their default results. */
    public static boolean isOfflineMode = false;
    /** Cleared while the summary runs a single test again. */
    public static boolean isRetestingAll = true;
    /** Set while a volume receiver is registered; the splash keeps the link's ref code then. */
    public static boolean isVolumeReceiverRegistered = false;
}
