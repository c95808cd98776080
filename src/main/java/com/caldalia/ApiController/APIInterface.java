/*
 * Declares the back end's calls as Retrofit methods. Each returns a Call that does nothing until a
 * caller executes or enqueues it, and a Call runs once, so a retry needs clone(). Map-based calls
 * leave the JSON keys to each call site, while getToken and verifyStore post typed models whose
 * field names fix the keys. GET calls carry their one id as a query parameter, which Retrofit
 * leaves out when it is null. Responses are converted into the model named in each Call's type,
 * for most calls SocketDataSync.
 */
package com.caldalia.ApiController;

import com.caldalia.models.ConfigDataSync;
import com.caldalia.models.DeclarationTest;
import com.caldalia.models.DiagonsticSyncModel;
import com.caldalia.models.GetTokenModel;
import com.caldalia.models.OrderHistoryConfig;
import com.caldalia.models.SocketDataSync;
import com.caldalia.models.StoreVerifyModel;
import com.caldalia.models.TokenResponse;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The back end's calls, relative to ApiUrls.baseUrl (or alternateBaseUrl). Map bodies go as JSON;
 * the two uploads are multipart forms.
 */
public interface APIInterface {

    // configuration and languages
    @GET("Configuration/Languages")
    Call<SocketDataSync> getLanguages();

    /**
     * Posts the caller's map as the body, so a misspelt key reaches the server unchanged instead
     * of failing here; the answer is a ConfigDataSync, the same type getAppConfiguration uses.
     */
    @POST("Configuration/Translations")
    Call<ConfigDataSync> getTranslations(@Body HashMap<String, Object> params);

    /**
     * Same body form and response type as getTranslations; the two differ only in path, so calling
     * the wrong one is not caught by the compiler.
     */
    @POST("Configuration/App")
    Call<ConfigDataSync> getAppConfiguration(@Body HashMap<String, Object> params);

    /**
     * Unlike the map calls, the body is a GetTokenModel, so its serialized field names, not the
     * caller, decide the JSON keys; the answer is a TokenResponse.
     */
    @POST("Account/Token")
    Call<TokenResponse> getToken(@Body GetTokenModel tokenModel);

    // store
    @POST("Store/CheckRefCode")
    Call<SocketDataSync> checkRefCode(@Body HashMap<String, Object> params);

    /**
     * Typed body like getToken, but the answer is the generic SocketDataSync, as with
     * checkRefCode.
     */
    @POST("Store/Verify")
    Call<SocketDataSync> verifyStore(@Body StoreVerifyModel storeVerifyModel);

    // device
    @GET("Device/UDI")
    Call<SocketDataSync> getUDI(@Query("SubscriberProductID") String subscriberProductId);

    /**
     * Map body answered by SocketDataSync, the shape every later Device call except the image
     * upload follows, with no per-call type to check the keys.
     */
    @POST("Device/CheckTradability")
    Call<SocketDataSync> checkTradability(@Body HashMap<String, Object> params);

    @POST("Device/Enroll")
    Call<SocketDataSync> saveEnrollInfo(@Body HashMap<String, Object> params);

    @Multipart
    @POST("Device/Images")
    Call<SocketDataSync> submitCaptureDeviceCondition(@Part MultipartBody.Part[] images, @Part("UDI") String udi);

    /**
     * Makes and models come back inside SocketDataSync rather than as a typed list, so callers
     * read them out of that model.
     */
    @POST("Device/Makes")
    Call<SocketDataSync> getMakes(@Body HashMap<String, Object> params);

    @POST("Device/Models")
    Call<SocketDataSync> getModels(@Body HashMap<String, Object> params);

    @POST("Device/SubmitMakeModel")
    Call<SocketDataSync> submitDeviceMakeModel(@Body HashMap<String, Object> params);

    // diagnostics
    @GET("Diagnostic/Tests")
    Call<DiagonsticSyncModel> getDiagnosticTest(@Query("SubscriberProductID") String subscriberProductId);

    /**
     * Results are saved with a map body, while the test list itself arrives from getDiagnosticTest
     * as DiagonsticSyncModel, so nothing here checks a saved result against the fetched list.
     */
    @POST("Diagnostic/Save")
    Call<SocketDataSync> saveDiagnostics(@Body HashMap<String, Object> params);

    // customer and order
    @GET("Customer/DocumentTypes")
    Call<SocketDataSync> getDocumentsType(@Query("EnterprisePartnerID") String enterprisePartnerId);

    /**
     * The Customer checks post maps and answer SocketDataSync; CheckDelete and RequestDelete are
     * separate calls, so a caller that wants a check before the request must issue both itself.
     */
    @POST("Customer/CheckEmail")
    Call<SocketDataSync> checkEmail(@Body HashMap<String, Object> params);

    @POST("Customer/CheckDelete")
    Call<SocketDataSync> checkDeleteAccount(@Body HashMap<String, Object> params);

    @POST("Customer/RequestDelete")
    Call<SocketDataSync> requestDeleteAccount(@Body HashMap<String, Object> params);

    @POST("Order/LogisticChoices")
    Call<SocketDataSync> getLogisticChoices(@Body HashMap<String, Object> params);

    /**
     * The only call here typed to OrderHistoryConfig; LogisticChoices and Submit return
     * SocketDataSync.
     */
    @POST("Order/TempOrder")
    Call<OrderHistoryConfig> getTempOrder(@Body HashMap<String, Object> params);

    /**
     * Sends one named form part per parameter; with many String parameters side by side, a swapped
     * argument still compiles and is sent under the wrong name. Retrofit skips null values, so an
     * unset String field is absent from the form rather than empty, while int and boolean parts
     * are always sent. customerDocuments adds its elements as self-named parts like the image
     * upload, and the Declarations map goes through the converter as one part.
     */
    @Multipart
    @POST("Order/Submit")
    Call<SocketDataSync> submitInfo(@Part("CompanyName") String companyName,
                                    @Part("NIP") String nip,
                                    @Part("IsCommercialSeller") boolean isCommercialSeller,
                                    @Part("FirstName") String firstName,
                                    @Part("MiddleName") String middleName,
                                    @Part("Title") String title,
                                    @Part("PESEL") String pesel,
                                    @Part("Street") String street,
                                    @Part("ApartmentNumber") String apartmentNumber,
                                    @Part("BuildingNumber") String buildingNumber,
                                    @Part("IdentityValue") String identityValue,
                                    @Part("ActualQuotedPrice") int actualQuotedPrice,
                                    @Part("ExtraPriseValue") int extraPriseValue,
                                    @Part("QrCodeID") String qrCodeId,
                                    @Part("UniqueID") String uniqueId,
                                    @Part("TempOrderID") String tempOrderId,
                                    @Part("UDI") String udi,
                                    @Part("TrackingID") String trackingId,
                                    @Part("LastName") String lastName,
                                    @Part("CustomerID") int customerId,
                                    @Part("EmailAddress") String emailAddress,
                                    @Part("Address1") String address1,
                                    @Part("Address2") String address2,
                                    @Part("PercentageDeduction") String percentageDeduction,
                                    @Part("Address3") String address3,
                                    @Part("ContactNumber") String contactNumber,
                                    @Part("PostCode") String postCode,
                                    @Part("City") String city,
                                    @Part("IdentityTypeID") int identityTypeId,
                                    @Part("McheckInformationID") String mcheckInformationId,
                                    @Part("QuotedPrice") String quotedPrice,
                                    @Part("SerialNumber") String serialNumber,
                                    @Part("IMEI") String imei,
                                    @Part("IsManualIMEI") boolean isManualImei,
                                    @Part("FailTestId") String failTestId,
                                    @Part("PassTestId") String passTestId,
                                    @Part("UserID") String userId,
                                    @Part("StoreID") String storeId,
                                    @Part("EnterprisePartnerID") String enterprisePartnerId,
                                    @Part("SKUID") String skuId,
                                    @Part("CatalogPartnerPricingID") String catalogPartnerPricingId,
                                    @Part("LocationID") String locationId,
                                    @Part MultipartBody.Part[] customerDocuments,
                                    @Part("Make") String make,
                                    @Part("Model") String model,
                                    @Part("Capacity") String capacity,
                                    @Part("ActualPrice") String actualPrice,
                                    @Part("TradeInValidityDays") String tradeInValidityDays,
                                    @Part("QuoteExpireDays") String quoteExpireDays,
                                    @Part("Declarations") HashMap<String, ArrayList<DeclarationTest>> declarations,
                                    @Part("StoreType") String storeType,
                                    @Part("PaymentConfigrationId") int paymentConfigrationId,
                                    @Part("ReferenceCode") String referenceCode,
                                    @Part("CustomNote") String customNote,
                                    @Part("CustomerAccountNumber") String customerAccountNumber,
                                    @Part("CustomerSortCode") String customerSortCode,
                                    @Part("CustomerBankName") String customerBankName,
                                    @Part("CurrencySymbol") String currencySymbol,
                                    @Part("StateCode") String stateCode,
                                    @Part("Pay_EmailAddress") String payEmailAddress,
                                    @Part("Pay_Name") String payName,
                                    @Part("Pay_Address") String payAddress,
                                    @Part("Pay_MobileNumber") String payMobileNumber,
                                    @Part("IsRecycled") boolean isRecycled,
                                    @Part("PaymentType") String paymentType,
                                    @Part("DeviceModelID") int deviceModelId,
                                    @Part("AssetsID") String assetsId,
                                    @Part("IsRemoteSale") boolean isRemoteSale);
}
