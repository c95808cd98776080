/*
 * Runs the welcome screen from store choice through permission checks and backend setup, then
 * routes to the next screen. chooseRetailStore and chooseNonRetailStore record the store choice
 * and call checkPhonePermission. That method sets retailChoice and, once READ_PHONE_STATE is held,
 * starts a chain of requests: an optional ref-code lookup, an access token, the app configuration,
 * the device UDI, then store verification or a tradability check. Each step stores its results in
 * AppSettings for later steps to read, and continues the chain from its onNext callback. A
 * progress dialog kept in a field stays up along the chain until the step that ends it closes the
 * dialog. onActivityResult resumes the chain after Wi-Fi settings or device provisioning.
 */
package com.caldalia.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.caldalia.R;
import com.caldalia.ApiController.APIInterface;
import com.caldalia.Services.OnClearFromRecentService;
import com.caldalia.customViews.RedirectDialogFragment;
import com.caldalia.fragments.DeleteRequestFragment;
import com.caldalia.fragments.OrderHistoryFragment;
import com.caldalia.models.ConfigDataSync;
import com.caldalia.models.ConfigDataSyncData;
import com.caldalia.models.GetTokenModel;
import com.caldalia.models.SocketDataSync;
import com.caldalia.models.StoreVerifyModel;
import com.caldalia.models.TokenResponse;
import com.caldalia.testing_profiles.ui.fragment.CustomerInformationFragment;
import com.caldalia.testing_profiles.ui.fragment.DeclarationFragment;
import com.caldalia.testing_profiles.ui.fragment.DeclarationFragmentnewone;
import com.caldalia.testing_profiles.ui.fragment.RecieptInformationScreenFragment;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import app.barometer.AppInitializer;
import app.barometer.DashboardFragment;
import app.barometer.HeaderFragment;
import app.barometer.NavigationDrawerFragment;
import app.barometer.ShippingMethodFragment;
import app.config.ApiField;
import app.config.AppConstants;
import app.config.DeviceIdHolder;
import app.config.FragmentType;
import app.config.PermissionRegistry;
import app.network.ApiFactory;
import app.network.ApiRequest;
import app.network.ResponseCallback;
import app.socket.EventNames;
import app.socket.SocketClient;

import connectivity.NetworkWaiter;

import listeners.RetryListener;

import retrofit2.Response;

import translation.StringTranslator;

import devices.DeviceListFragment;
import devices.DeviceSelectionFragment;
import devices.HelpFragment;

import io.socket.client.IO;

import utils.AppLogger;
import utils.AppSettings;
import utils.ApiUrls;
import utils.ConfigKey;

/**
 * The Class WelcomeActivity.
 */
public class WelcomeActivity extends BaseActivity implements RetryListener {

    /** The begin button. */
    private Button beginButton;

    /** The container. */
    FrameLayout fragmentContainer;

    /** The welc. */
    RelativeLayout welcomeLayout;

    /** The preferences. */
    private AppSettings preferences;

    /** The android id. */
    private String uniqueId, jsonArray;
    /**
     * Counts read by pollUserProfiles: initialProfileCount is fixed on the first run and
     * lastProfileCount is updated on every run, so a drop below either one ends polling.
     */
    int initialProfileCount, lastProfileCount;
    /**
     * Copied from the token response in requestAccessToken, next to
     * DeviceIdHolder.subscriberProductId; fetchUdi reads the stored copy from AppSettings, not
     * this field.
     */
    public String subscriberProductId;

    /**
     * Drawer handed to the navigation fragment's setUp in onResume.
     */
    DrawerLayout drawerLayout;
    LinearLayout contentLayout;
    /**
     * Set in setupData and replaced in onResume by the fragment found in side_Container;
     * onBackPressed calls it before anything else, so it must be set by then.
     */
    NavigationDrawerFragment navigationFragment;
    /**
     * Request code for the Wi-Fi settings screen opened from the no-connection dialogs;
     * onActivityResult answers it by running checkPhonePermission again.
     */
    public final int wifiRequestCode = 22;
    /**
     * One dialog reference shared by every request callback; each path that dismisses it also sets
     * it to null, and some paths test for null before dismissing.
     */
    ProgressDialog progressDialog;
    /**
     * Translator for every user-facing string; created lazily in checkRefCode and setupHeader, and
     * rebuilt and loaded in launchCheckingDevice.
     */
    StringTranslator translator;

    /*
    Function purpose: Sending device created unique id in parameters.
     */
    private HashMap<String, Object> paramsRefCode() {
        // The map carries a single Refcode entry holding the stored ref code, or an empty string
        // when none is stored; checkRefCode passes it to the lookup request.
        HashMap<String, Object> params = new HashMap<>();
        try {
            params.put("Refcode", AppSettings.getInstance(this).
                    getString(this,AppConstants.qrCodeRefCodeKey,""));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /** The permission request code. */
    public final int permissionRequestCode = 504;

    /** The error request code. */
    final public int errorRequestCode = 404;

    /**
     * Entries from the last successful configuration response; only entries whose key matches a
     * ConfigKey name are applied.
     */
    List<ConfigDataSyncData> configurations;

    /**
     * Runs of the profile poll since pollUserProfiles last reset it; the run that brings it to 45
     * is the last.
     */
    int pollCount = 0;

    /**
     * Set by checkPhonePermission and cleared when the ref-code lookup takes its onRefused path.
     */
    public boolean retailChoice = false;
    /**
     * Records a non-retail choice, stores the translated universal code as the ref code for a
     * later checkRefCode, and clears DeviceIdentifier. checkPhonePermission then reads
     * IsRetailStoreChoice as false, so it sets isBranchKey and retailChoice to true.
     */
    public void chooseNonRetailStore(){
        try{
            AppSettings.getInstance(getApplicationContext()).putBoolean(getApplicationContext(), "IsRetailStoreChoice", false);
            String storeCodeRetailerCode = translator.translate(getString(R.string.tagstatic_universal_code_value), this);
            AppSettings.getInstance(WelcomeActivity.this).putString(this, "DeviceIdentifier", "");
            AppSettings.getInstance(getApplicationContext()).putString(getApplicationContext(), AppConstants.qrCodeRefCodeKey,
                    storeCodeRetailerCode);

            checkPhonePermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Records a retail choice. With IsRetailStoreChoice true, checkPhonePermission takes
     * retailChoice from the stored isBranchKey and does not force it.
     */
    public void chooseRetailStore(){
        try{
            // The default is true, so isBranchKey is only cleared when an earlier call explicitly
            // stored false for IsRetailStoreChoice.
            if(!AppSettings.getInstance(getApplicationContext()).getBoolean(getApplicationContext(), "IsRetailStoreChoice", true)) {
                AppSettings.getInstance(WelcomeActivity.this).putBoolean(this, AppConstants.isBranchKey, false);
            }
            AppSettings.getInstance(getApplicationContext()).putBoolean(getApplicationContext(), "IsRetailStoreChoice", true);

            checkPhonePermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the user profile count once a second after provisioning succeeds, ending with
     * waitForNetwork(false). Example: 2 profiles at the first run with no change means runs 1 to
     * 44 post themselves again and run 45 stops about 44 seconds later; counts of 2, 3 and then 2
     * stop at the third run, because 2 is below the last count of 3.
     */
    private void pollUserProfiles() {
        // Get the UserManager service
        UserManager userManager = (UserManager) getSystemService(USER_SERVICE);


        // Resets the counter and builds a fresh Handler and Runnable, so each call starts a new
        // polling session from zero.
        pollCount = 0;
        pollRunnable = null;
        handler = null;
        handler = new Handler();

        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // Removes any queued copy of this runnable before deciding whether to post again,
                // so only one poll stays pending on this handler.
                handler.removeCallbacks(pollRunnable);
                // Only the first run records the baseline that later runs compare against.
                if (pollCount == 0) {
                    initialProfileCount = userManager.getUserProfiles().size();
                    lastProfileCount = initialProfileCount;
                }

                pollCount++;
                List<UserHandle> currentUserProfiles = userManager.getUserProfiles();
                int currentProfileCount = currentUserProfiles.size();
                Log.e("heheheheh", currentProfileCount + "  " + initialProfileCount);

                // Stop polling once a profile disappears or after 45 checks
                if (currentProfileCount < initialProfileCount || pollCount == 45 || currentProfileCount < lastProfileCount) {
                    // Polling stops here without reposting; NetworkWaiter then leads to
                    // proceedToNext(false).
                    waitForNetwork(false);
                    lastProfileCount = currentProfileCount;
                    return;
                } else {
                    lastProfileCount = currentProfileCount;
                    // A steady or growing count keeps polling, and the count from this run becomes
                    // the reference for the next run.
                    handler.postDelayed(pollRunnable, 1000);
                }
            }
        };

        // The first run is posted at once, without the one-second delay.
        handler.post(pollRunnable);
    }

    /**
     * Current poll task; pollUserProfiles replaces it on each call.
     */
    Runnable pollRunnable = null;

    /**
     * Handler bound to the looper of the thread that creates the activity; pollUserProfiles
     * replaces it before each session.
     */
    Handler handler = new Handler();


    /**
     * A single call does one of two things: it stores a new random UUID as the device id, or, when
     * an id already exists, it registers batteryReceiver. registerDeviceScan calls it after
     * storing an id, so that call takes the registering branch.
     */
    private void initDeviceIdentity() {
        if (AppSettings.getInstance(this).getString(this, AppConstants.androidIdKey, "").isEmpty()) {
            uniqueId =
                    UUID.randomUUID().toString();
            AppSettings.getInstance(this).putString(this, AppConstants.androidIdKey, uniqueId);
        } else {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // battery state to batteryReceiver at once, as well as later changes.
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            this.registerReceiver(batteryReceiver, batteryFilter);
        }
    }

    /**
     * Taps on contentLayout since the build version dialog last appeared; reset to zero when it
     * reaches three.
     */
    int tapCount = 0;

    /**
     * Requests an access token. When the response code equals successCode, stores the token, token
     * type and subscriber product id, then calls fetchAppConfiguration(false). showMsg only
     * decides whether a new progress dialog is opened; checkRefCode passes false because its own
     * dialog is still showing.
     */
    private void requestAccessToken(boolean showMsg) {
        try {
            if (showMsg)
                showProgressDialog();
            GetTokenModel tokenModel = new GetTokenModel("DCR", "DCRS",
                    "password");
            APIInterface apiInterface = ApiFactory.createRetrofit(this)
                    .create(APIInterface.class);

            new ApiRequest<>().execute(apiInterface.getToken(tokenModel), this, new ResponseCallback<Response<TokenResponse>>() {
                @Override
                public void onRefused(Response<TokenResponse> data) {
                    // A refused token request ends the chain: the dialog is closed and a
                    // translated generic API error is shown.
                    progressDialog.dismiss();
                    progressDialog = null;
                    AppSettings.getInstance(WelcomeActivity.this)
                            .showMessage(WelcomeActivity.this, translator.translate(getString(R.string.tagapi_error_toast), WelcomeActivity.this));
                }

                @Override
                public void onError(Throwable e) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    AppSettings.getInstance(WelcomeActivity.this)
                            .showMessage(WelcomeActivity.this, translator.translate(getString(R.string.tagapi_error_toast), WelcomeActivity.this));
                    // A host that cannot be resolved also shows the no-internet message after the
                    // generic error; the other request callbacks in this class follow the same
                    // pattern.
                    if (e instanceof UnknownHostException)
                        AppSettings.getInstance(WelcomeActivity.this)
                                .showMessage(WelcomeActivity.this, translator.translate(getString(R.string.tagNoInternet), WelcomeActivity.this));

                }

                @Override
                public void onNext(Response<TokenResponse> retrofitResponse) {
                    if (retrofitResponse.code() == AppConstants.successCode) {
                        if (retrofitResponse.body().getTrackingid() != null){
                            // The tracking id is written only while none is stored, so later token
                            // responses do not replace the first value kept.
                            if (AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, AppConstants.trackingIdKey, "").equalsIgnoreCase("")) {
                                AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.trackingIdKey, retrofitResponse.body().getTrackingid());
                            }
                            AppLogger.info("Trackrecordsss", retrofitResponse.body().getTrackingid());
                        }
                        preferences.putString(getApplicationContext(), ApiField.access_token.name(), retrofitResponse.body().getAccessToken());
                        preferences.putString(getApplicationContext(), ApiField.token_type.name(), retrofitResponse.body().getToken_type());
                        preferences.putString(getApplicationContext(), ApiField.SubscriberProductID.name(), retrofitResponse.body().getSubscriberProductID());
                        // The token and product id are also kept in DeviceIdHolder's static
                        // fields, alongside the copies in AppSettings.
                        DeviceIdHolder.accessToken = retrofitResponse.body().getAccessToken();
                        subscriberProductId = retrofitResponse.body().getSubscriberProductID();
                        DeviceIdHolder.subscriberProductId = subscriberProductId;
                        AppLogger.debug("SubscriberProductID", retrofitResponse.body().getSubscriberProductID());


                            // Configuration is fetched with check false, so no second dialog opens
                            // over one that may already be showing.
                            fetchAppConfiguration(false);

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function purpose: Parameters for the app configuration request.
     *
     * @return the hash map
     */

    private HashMap<String, Object> paramsConfiguration() {
        // Fixed parameters naming the subscriber product code and Android as the device OS;
        // nothing here depends on stored state.
        HashMap<String, Object> params = new HashMap<>();
        try {
            params.put("SubscriberProductCode", "DCRS");
            params.put("DeviceOS", "Android");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Check ref code.
     */
    String okLabel, wifiMessage, noConnectionTitle;
    /**
     * The translated OK, Wi-Fi and no-connection strings are cached in fields.
     */
    private void checkRefCode(){
        try {
            if (translator == null) {
                translator = new StringTranslator();
            }
            okLabel = translator.translate(getString(R.string.tagOk), this);
            wifiMessage = translator.translate(getString(R.string.taggowifi), this);
            noConnectionTitle = translator.translate(getString(R.string.tagnoconnection), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A stored store id skips the ref-code lookup and goes on to the token and the
        // configuration, with a progress dialog.
        if (!AppSettings.getInstance(this).getString(this, AppConstants.storeIdKey, "").isEmpty()) {
            requestAccessToken(true);
        } else {
            // With no stored store id, the ref code is looked up first. The dialog shown here
            // stays open through the token and configuration requests that follow a successful
            // lookup.
            showProgressDialog();


            APIInterface apiInterface = ApiFactory.createRetrofit(this).create(APIInterface.class);
            new ApiRequest<>().execute(apiInterface.checkRefCode(paramsRefCode()), this, new ResponseCallback<Response<SocketDataSync>>() {
                @Override
                public void onRefused(Response<SocketDataSync> data) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    // The toast uses the message in the response body, or the HTTP status message
                    // when the body is null.
                    Toast.makeText(WelcomeActivity.this, data.body() != null ? data.body().getMessage() : data.message(), Toast.LENGTH_LONG)
                            .show();
                    // The stored ref code is cleared, so the next lookup sends an empty Refcode
                    // unless a new store choice stores one.
                    AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.qrCodeRefCodeKey, "");
                    retailChoice = false;
                }

                @Override
                public void onError(Throwable e) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    AppSettings.getInstance(WelcomeActivity.this)
                            .showMessage(WelcomeActivity.this, translator.translate(getString(R.string.tagapi_error_toast), WelcomeActivity.this));
                    if (e instanceof UnknownHostException)
                        AppSettings.getInstance(WelcomeActivity.this)
                                .showMessage(WelcomeActivity.this, translator.translate(getString(R.string.tagNoInternet), WelcomeActivity.this));
                }

                @Override
                public void onNext(Response<SocketDataSync> retrofitResponse) {
                    try {
                        // isSuccessful covers any 2xx status; the body's own success flag is not
                        // checked on this path.
                        if (retrofitResponse.isSuccessful()) {
                            // A successful lookup stores the store identifiers, policy links,
                            // validity periods, currency and dummy IMEI settings. The store id
                            // goes under both QrCodeID and storeIdKey, which proceedToNext and
                            // verifyStoreRegistration read later.
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this,AppConstants.dataHandlingUrl, retrofitResponse.body().getData().getDataHandlingPolicyUrl());
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, "QrCodeID", retrofitResponse.body().getData().getStoreID());
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.storeIdKey, retrofitResponse.body().getData().getStoreID());
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.enterprisePartnerIdKey, retrofitResponse.body().getData().getEnterprisePartnerID());
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.storeTypeKey, retrofitResponse.body().getData().getStoreType());
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.tradeInValidityDaysKey, retrofitResponse.body().getData().getTradeInValidityDays());
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.quoteExpireDaysKey, retrofitResponse.body().getData().getQuoteExpireDays());
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.locationIdKey, retrofitResponse.body().getData().getLocationID());
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.cacheManagerIdKey, retrofitResponse.body().getData().getCacheManagerID());
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.currencySymbolKey, retrofitResponse.body().getData().getCurrencySymbol());
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this,AppConstants.userIdKey, retrofitResponse.body().getData().getUserID());
                            // The terms URL gets languageCodeQuery and the stored language code
                            // appended, with en as the default. Example: a terms URL T and
                            // language code de are stored as T, then languageCodeQuery, then de.
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this,"TermsConditionUrl", retrofitResponse.body().getData().getTermsConditionUrl() + AppConstants.languageCodeQuery + AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, AppConstants.languageCodeKey, "en"));
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, "PrivacyUrl", retrofitResponse.body().getData().getPrivacyPolicy());
                            // isEncryptedKey is reset to false each time store details are stored
                            // afresh.
                            AppSettings.getInstance(WelcomeActivity.this).putBoolean(WelcomeActivity.this,  AppConstants.isEncryptedKey, false);
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.dummyImeiKey, retrofitResponse.body().getData().getDummyIMEI());
                            AppSettings.getInstance(WelcomeActivity.this).putBoolean(WelcomeActivity.this, AppConstants.isDummyImeiKey, retrofitResponse.body().getData().isDumyIMEI());

                            // The token request runs without a new dialog because the lookup
                            // dialog is still showing.
                            requestAccessToken(false);
                        } else {
                            // A non-2xx status ends the chain here, showing the message from the
                            // response body.
                            progressDialog.dismiss();
                            progressDialog = null;
                            Toast.makeText(WelcomeActivity.this, retrofitResponse.body().getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (Exception e) {
                        // An exception while reading the response, such as a missing data object,
                        // is printed and stops the chain at this step.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Fetches the UDI.
     */
    private void fetchUdi() {
        try {
            // The request is keyed by the SubscriberProductID stored from the token response, so
            // it belongs after a successful token request; if none is stored, an empty string is
            // sent.
            APIInterface apiInterface = ApiFactory.createRetrofit(this).create(APIInterface.class);
            new ApiRequest<>().execute(apiInterface.getUDI(AppSettings
                    .getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, ApiField.SubscriberProductID.name(), "")), this, new ResponseCallback<Response<SocketDataSync>>() {
                @Override
                public void onRefused(Response<SocketDataSync> data) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    AppSettings.getInstance(WelcomeActivity.this)
                            .showMessage(WelcomeActivity.this, translator.translate(getString(R.string.tagapi_error_toast), WelcomeActivity.this));
                }

                @Override
                public void onError(Throwable e) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    AppSettings.getInstance(WelcomeActivity.this)
                            .showMessage(WelcomeActivity.this, translator.translate(getString(R.string.tagapi_error_toast), WelcomeActivity.this));
                    if (e instanceof UnknownHostException)
                        AppSettings.getInstance(WelcomeActivity.this)
                                .showMessage(WelcomeActivity.this, translator.translate(getString(R.string.tagNoInternet), WelcomeActivity.this));
                }

                @Override
                public void onNext(Response<SocketDataSync> retrofitResponse) {
                    final String udi;
                    AppLogger.info("UDI", retrofitResponse.body().getData().getUDI());
                    // The UDI and UDID are stored only when the body reports success; otherwise
                    // the chain stops here.
                    if (retrofitResponse.body().isSuccess()) {
                        udi = retrofitResponse.body().getData().getUDI();
                        preferences.putString(WelcomeActivity.this, ApiField.UDI.name(), udi);
                        preferences.putString(WelcomeActivity.this, ApiField.UDID.name(), retrofitResponse.body().getData().getUDID());
                        AppLogger.debug("UDI", udi);
                        // The UDI is also held in DeviceIdHolder's static field.
                        DeviceIdHolder.udi = udi;
                        // AppInitializer.isReady receives this activity in three argument slots,
                        // and the flow goes on to proceedToNext(false) only when it returns true.
                        if (AppInitializer.isReady(true, AppSettings.getInstance(WelcomeActivity.this),
                                WelcomeActivity.this, WelcomeActivity.this, WelcomeActivity.this)) {
                            proceedToNext(false);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the app configuration, then continues with the UDI or the next screen.
     *
     * @param check whether to show the progress dialog
     */
    private void fetchAppConfiguration(boolean check) {
        try {
            if (check)
                showProgressDialog();

            // isBaseurl is false while this request is in flight, and every callback sets it back
            // to true, whatever the outcome.
            preferences.putBoolean(this, "isBaseurl", false);
            APIInterface apiInterface = ApiFactory.createRetrofit(this).create(APIInterface.class);
            new ApiRequest<>().execute(apiInterface.getAppConfiguration(paramsConfiguration()), this, new ResponseCallback<Response<ConfigDataSync>>() {
                @Override
                public void onRefused(Response<ConfigDataSync> data) {
                    // This callback can run with no dialog showing, so the field is checked for
                    // null before it is dismissed.
                    if (progressDialog != null) { progressDialog.dismiss(); progressDialog = null; }
                    AppSettings.getInstance(WelcomeActivity.this)
                            .showMessage(WelcomeActivity.this, translator.translate(getString(R.string.tagapi_error_toast), WelcomeActivity.this));
                    preferences.putBoolean(WelcomeActivity.this, "isBaseurl", true);
                }

                @Override
                public void onError(Throwable e) {
                    if (progressDialog != null) { progressDialog.dismiss(); progressDialog = null; }
                    preferences.putBoolean(WelcomeActivity.this, "isBaseurl", true);
                    AppSettings.getInstance(WelcomeActivity.this)
                            .showMessage(WelcomeActivity.this, translator.translate(getString(R.string.tagapi_error_toast), WelcomeActivity.this));
                    if (e instanceof UnknownHostException)
                        AppSettings.getInstance(WelcomeActivity.this)
                                .showMessage(WelcomeActivity.this, translator.translate(getString(R.string.tagNoInternet), WelcomeActivity.this));
                }

                @Override
                public void onNext(Response<ConfigDataSync> retrofitResponse) {
                    preferences.putBoolean(WelcomeActivity.this, "isBaseurl", true);
                    // Entries are applied only when the body reports success, but the routing
                    // below runs either way.
                    if (retrofitResponse.body().isSuccess()) {

                        configurations = new ArrayList<>();
                        configurations = retrofitResponse.body().getData().getConfiguration();

                        // Each entry is compared with every ConfigKey name, so keys the app does
                        // not define are ignored. Example: an active entry named after a ConfigKey
                        // with value V is stored under that name as V.
                        for (int i = 0; i < configurations.size(); i++) {
                            for (ConfigKey fetchedConfig : ConfigKey.values()) {
                                if (String.valueOf(fetchedConfig).equals(configurations.get(i).getConfigKey())) {
                                    if (configurations.get(i).isActive()) {
                                        if (configurations.get(i).getConfigKey().equals(String.valueOf(ConfigKey.MandatoryPermission))) {
                                            // The active MandatoryPermission value is split on
                                            // colons into PermissionRegistry.requiredPermissions
                                            // and is not stored; a value A:B:C gives three
                                            // entries.
                                            PermissionRegistry.requiredPermissions = configurations.get(i).getConfigValue().split(":");
                                        } else {
                                            preferences.putString(WelcomeActivity.this, String.valueOf(fetchedConfig), configurations.get(i).getConfigValue());
                                        }
                                    } else if (String.valueOf(ConfigKey.WorkProfile_DC).equals(configurations.get(i).getConfigKey())) {
                                        preferences.putString(WelcomeActivity.this, String.valueOf(ConfigKey.WorkProfile_DC), "false");
                                    }

                                }
                            }
                        }

                    }
                    // Because && binds tighter than ||, this test is true whenever the stored UDI
                    // is empty, whatever retailChoice holds; fetchUdi then continues the chain.
                    if (retailChoice && AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, ApiField.UDI.name(), "").isEmpty() || AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, ApiField.UDI.name(), "").equals("")) {
                        fetchUdi();
                    }else{
                        // With a UDI already stored, a retail choice goes on to
                        // proceedToNext(false) once AppInitializer reports it is ready.
                        if(retailChoice){

                            if (AppInitializer.isReady(true, AppSettings.getInstance(WelcomeActivity.this),
                                    WelcomeActivity.this, WelcomeActivity.this, WelcomeActivity.this)) {
                                proceedToNext(false);
                            }

                        } else{
                            // For a non-retail choice the chain ends here. The dialog is closed
                            // and, if AppInitializer is ready, the app opens LandingActivity when
                            // onboarded or RequestAllPermissionsActivity when not.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            if (AppInitializer.isReady(true, AppSettings.getInstance(WelcomeActivity.this),
                                    WelcomeActivity.this, WelcomeActivity.this, WelcomeActivity.this)) {
                                if (preferences.isOnboarded(WelcomeActivity.this))
                                    startActivity(new Intent(WelcomeActivity.this, LandingActivity.class));
                                else
                                    startActivity(new Intent(WelcomeActivity.this,
                                            RequestAllPermissionsActivity.class));
                                // finish removes the welcome screen, so pressing back does not
                                // return to it.
                                finish();
                            }
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function purpose: Connection between device(client) and server(subscriber).
     */
    private void registerDeviceScan() {

        try {

            // Reuses the stored device id or creates and stores a random UUID; the id is sent as
            // the RequestUniqueID query on the scanner socket URL.
            if (preferences.getString(this, AppConstants.androidIdKey, "")
                    .isEmpty()) {
                uniqueId =
                        UUID.randomUUID().toString();
                AppSettings.getInstance(this).putString(this, AppConstants.androidIdKey, uniqueId);
            } else {
                uniqueId = AppSettings.getInstance(this)
                        .getString(this, AppConstants.androidIdKey, "");
            }

            if (AppSettings.isNetworkAvailable(this)) {
                try {

                    String storeId = AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, ApiField.StoreID.name(), "");
                    IO.Options options = new IO.Options();
                    AppLogger.info("scan android id", uniqueId);
                    // The socket is built with the connected event added and no listener. The
                    // screen change is sent only if the socket already reports connected right
                    // after build; otherwise nothing is sent.
                    SocketClient socketClient = new SocketClient.SocketBuilder(ApiUrls.scannerUrl + "?RequestUniqueID=" + uniqueId, options).setExtraEvents(EventNames.connectedEvent).setListener(null).build();
                    if (socketClient != null && socketClient.socket.connected()) {
                        // The language id defaults to 1 when none is stored.
                        int languageId = AppSettings.getInstance(WelcomeActivity.this).getInt(WelcomeActivity.this, AppConstants.languageIdKey, 1);
                        socketClient.sendScreenChange("scanner", uniqueId, storeId, languageId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            // An id is stored by this point, so initDeviceIdentity registers batteryReceiver; this
            // runs even when the network check above fails.
            initDeviceIdentity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check phone permission.
     */
    private void checkPhonePermission() {
        try {
            // With IsRetailStoreChoice true, retailChoice comes from the stored isBranchKey, which
            // defaults to false. Otherwise isBranchKey is forced true and retailChoice becomes true.
            // So after chooseNonRetailStore, retailChoice is true. After chooseRetailStore, it
            // follows isBranchKey, which chooseRetailStore cleared if the previous choice was false.
            if(AppSettings.getInstance(getApplicationContext()).getBoolean(getApplicationContext(), "IsRetailStoreChoice", false)) {
                retailChoice = AppSettings.getInstance(this).getBoolean(this, AppConstants.isBranchKey, false);
            }else{
                AppSettings.getInstance(this).putBoolean(this, AppConstants.isBranchKey, true);
                retailChoice = true;
            }

            // Nothing proceeds until READ_PHONE_STATE is granted. A grant re-enters this method
            // through onPermissionsGranted. A denial lands in the empty onPermissionsDenied, and the
            // screen stays as it is.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // A retail choice needs a connection for the ref-code lookup. Offline, a
                    // dialog that cannot be cancelled sends the user to Wi-Fi settings, and the
                    // result of that screen re-enters this method through onActivityResult.
                    if (retailChoice) {
                        if (AppSettings.isNetworkAvailable(WelcomeActivity.this))
                            checkRefCode();
                        else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            final LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                            View title = inflater.inflate(R.layout.viewname, null);
                            TextView alertTitle = (TextView) title.findViewById(R.id.custom_title);
                            alertTitle.setText(translator.translate(getString(R.string.tagnoconnection), this));
                            builder.setCustomTitle(title);
                            builder.setMessage(translator.translate(getString(R.string.taggowifi), this));
                            builder.setCancelable(false);
                            builder.setPositiveButton(translator.translate(getString(R.string.tagOk), this), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                                    startActivityForResult(intent, wifiRequestCode);

                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            AppSettings.styleDialog(dialog);
                        }
                    } else {
                        // A non-retail choice skips the ref-code lookup. With no stored access
                        // token it requests one, which then fetches configuration; otherwise it
                        // fetches configuration directly. Both paths show a progress dialog.
                        if (AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, ApiField.access_token.name(), "").isEmpty()
                        ) {
                            requestAccessToken(true);
                    } else {
                        fetchAppConfiguration(true);
                    }
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        permissionRequestCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPermissionsDenied(int requestCode) {
    }

    @Override
    protected void onPermissionsGranted(int requestCode) {
        // Grants that arrive with other request codes are ignored here.
        if (requestCode == permissionRequestCode) {
            checkPhonePermission();
        }
    }

    /**
     * Waits through NetworkWaiter and then calls proceedToNext with the same flag: true leads to
     * checkTradability, false to verifyStoreRegistration.
     */
    public void waitForNetwork(boolean tradability) {
        NetworkWaiter waiter = new NetworkWaiter();
        // A separate listener is passed here rather than the activity's own onRetry, so the
        // tradability flag survives the wait.
        waiter.await(this, new RetryListener() {
            @Override
            public void onRetry() {
                proceedToNext(tradability);
            }
        });
    }

    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The raw level extra is stored with a percent sign, with 0 used when the extra is
            // missing; for example, a level of 57 is stored as 57%.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

            preferences.putString(WelcomeActivity.this, ApiField.MMR_68.name(), String.valueOf(level) + "%");
        }
    };


    /**
     * Both ends are inclusive: a selectedDate equal to startDate or endDate counts as in range. A
     * null argument makes Date.before or Date.after throw.
     */
    public boolean isDateInRange(Date startDate, Date endDate, Date selectedDate) {
        return !selectedDate.before(startDate) && !selectedDate.after(endDate);
    }

    /**
     * Shows the saved order's receipt while the current time lies between the order date and that
     * date plus the stored orderCompleteScreenDaysKey days.
     */
    public void resumeSavedOrder() {
        try {
            String orderDate = AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, AppConstants.orderCreateDateKey, "");
            Date start = null, end = null, current = null;
            // The stored date is parsed as dd/MM/yyyy at local midnight. Example: with 7 days
            // stored, an order dated day D shows from D at 00:00 until D+7 at 00:00, so not during
            // day D+7.
            SimpleDateFormat sdformat = new SimpleDateFormat("dd/MM/yyyy");
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(sdformat.parse(orderDate));

                start = calendar.getTime();
            } catch (ParseException e) {
                // On a parse failure start stays null and the calendar keeps the current time, so
                // isDateInRange throws and the outer catch leaves the screen unchanged.
                e.printStackTrace();
            }

            // With no stored day count the end equals the start, so only that exact midnight
            // instant is in range.
            calendar.add(Calendar.DAY_OF_MONTH, AppSettings.getInstance(WelcomeActivity.this).getInt(WelcomeActivity.this, AppConstants.orderCompleteScreenDaysKey, 0));
            end = calendar.getTime();
            calendar = Calendar.getInstance();
            current = calendar.getTime();

            if (isDateInRange(start, end, current)) {
                // The container is made visible and the begin button hidden before the fragment is
                // placed in it.
                fragmentContainer.setVisibility(View.VISIBLE);
                beginButton.setVisibility(View.GONE);

                // The receipt fragment gets the saved order's transaction id, price, date, make,
                // model and capacity, each read from AppSettings with an empty default.
                Fragment fragment = new RecieptInformationScreenFragment();
                Bundle data = new Bundle();
                data.putString("TempTransactionID", AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, AppConstants.orderSummaryTempTransactionIdKey, ""));
                data.putString("OFFER_PRICE", AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, AppConstants.orderSummaryOfferPriceKey, ""));
                data.putString("CREATED_DATE", AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, AppConstants.orderCreateDateKey, ""));
                data.putString("MAKE", AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, AppConstants.orderSummaryMakeKey, ""));
                data.putString("MODAL", AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, AppConstants.orderSummaryModelKey, ""));
                data.putString("CAPACITY", AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, AppConstants.orderSummaryCapacityKey, ""));
                fragment.setArguments(data);
                showFragment(R.id.container, fragment, "", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether this device can be traded in, using the parameters from
     * AppSettings.getTradabilityParams, and routes on the answer. A tradable device stores its
     * price details and moves on, a completed order shows its receipt, and any other answer shows
     * DashboardFragment.
     */
    public void checkTradability() {
        APIInterface apiInterface = ApiFactory.createRetrofit(this).create(APIInterface.class);
        new ApiRequest<>().execute(apiInterface.checkTradability(preferences.getTradabilityParams(this)), this, new ResponseCallback<Response<SocketDataSync>>() {
            @Override
            public void onRefused(Response<SocketDataSync> data) {
                progressDialog.dismiss();
                progressDialog = null;
                AppSettings.getInstance(WelcomeActivity.this)
                        .showMessage(WelcomeActivity.this, translator.translate(getString(R.string.tagapi_error_toast), WelcomeActivity.this));
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                progressDialog = null;
                AppSettings.getInstance(WelcomeActivity.this)
                        .showMessage(WelcomeActivity.this, translator.translate(getString(R.string.tagapi_error_toast), WelcomeActivity.this));
                if (e instanceof UnknownHostException)
                    AppSettings.getInstance(WelcomeActivity.this)
                            .showMessage(WelcomeActivity.this, translator.translate(getString(R.string.tagNoInternet), WelcomeActivity.this));
                // Only the error path resets isSaveapicall to false.
                preferences.putBoolean(WelcomeActivity.this, "isSaveapicall", false);
            }

            @Override
            public void onNext(Response<SocketDataSync> tradeResponse) {
                // The dialog is closed before the response is read, so every outcome below runs
                // without it.
                progressDialog.dismiss();
                progressDialog = null;

                if (tradeResponse.isSuccessful()) {
                    // A 2xx response whose body does not report success shows nothing further.
                    if (tradeResponse.body().isSuccess()) {
                        if (tradeResponse.body().getData().isDeviceTradable()) {

                            // Price details are stored only when both the data and its price info
                            // are present; the route onward does not depend on them.
                            if (tradeResponse.body().getData() != null && tradeResponse.body().getData().getDevicePriceInfo() != null) {
                                preferences.putBoolean(WelcomeActivity.this, AppConstants.isJackAvailableKey, tradeResponse.body().getData().isJackAvailable());
                                preferences.commit(WelcomeActivity.this);
                                preferences.putString(WelcomeActivity.this, AppConstants.marketNameKey, tradeResponse.body().getData().getDevicePriceInfo().getDeviceModel());
                                preferences.putString(WelcomeActivity.this, AppConstants.skuIdKey, tradeResponse.body().getData().getDevicePriceInfo().getSKUID());
                                AppLogger.warn("SKUID", tradeResponse.body().getData().getDevicePriceInfo().getSKUID());
                                preferences.putString(WelcomeActivity.this, AppConstants.devicePriceKey, tradeResponse.body().getData().getDevicePriceInfo().getDeviceFullPrice());
                                preferences.putString(WelcomeActivity.this, AppConstants.deviceMinPriceKey, tradeResponse.body().getData().getDevicePriceInfo().getDeviceMinPrice());
                                preferences.putString(WelcomeActivity.this, AppConstants.deviceModelIdKey, tradeResponse.body().getData().getDevicePriceInfo().getDeviceModelID());
                            }

                            // A stored store id leads to the device checks; without one the app
                            // moves to LandingActivity or RequestAllPermissionsActivity.
                            if (!preferences.getString(WelcomeActivity.this, AppConstants.storeIdKey, "").equalsIgnoreCase("")) {
                                launchCheckingDevice();
                            } else {
                                if (preferences.isOnboarded(WelcomeActivity.this))
                                    startActivity(new Intent(WelcomeActivity.this, LandingActivity.class));
                                else
                                    startActivity(new Intent(WelcomeActivity.this,
                                            RequestAllPermissionsActivity.class));
                                finish();

                            }
                        } else if (tradeResponse.body().getData().isOrderCompleted()) {
                            // For a completed order the welcome layout is hidden, and the order's
                            // model and currency symbol are stored before the receipt arguments
                            // are built from them.
                            welcomeLayout.setVisibility(View.GONE);
                            fragmentContainer.setVisibility(View.VISIBLE);
                            preferences.putString(WelcomeActivity.this, AppConstants.marketNameKey, tradeResponse.body().getData().getOrderDetail().getDeviceModel());
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.currencySymbolKey, tradeResponse.body().getData().getOrderDetail().getCurrencySymbol());
                            Fragment fragment = new RecieptInformationScreenFragment();
                            Bundle data = new Bundle();
                            // The price is the stored currency symbol, a space, then the quoted
                            // price; for example, symbol S and price 120 give S 120.
                            data.putString("OFFER_PRICE", preferences.getString(WelcomeActivity.this, AppConstants.currencySymbolKey, "") + " " + tradeResponse.body().getData().getOrderDetail().getQuotedPrice());
                            data.putString("ORDER_ID", tradeResponse.body().getData().getOrderDetail().getOrderDetailID());
                            String tempTransactionId = "";
                            try {
                                // A missing temporary transaction id becomes an empty string, and
                                // the address fields below are always passed empty.
                                if (tradeResponse.body().getData().getOrderDetail().getTempTransactionID() != null) {
                                    tempTransactionId = tradeResponse.body().getData().getOrderDetail().getTempTransactionID();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            data.putString("TempTransactionID", tempTransactionId);
                            data.putString("CUSTOMER_ADDRESS1", "");
                            data.putString("CUSTOMER_ADDRESS2", "");
                            data.putString("CUSTOMER_ADDRESS3", "");
                            data.putString("CUSTOMER_CITY", "");
                            data.putString("ADDRESS1", "");
                            data.putString("ADDRESS2", "");
                            data.putString("ADDRESS3", "");
                            data.putString("POSTAL_CODE", "");
                            data.putString("CITY", "");
                            data.putString("CREATED_DATE", tradeResponse.body().getData().getOrderDetail().getCreatedDate());
                            data.putString("EMAIL", tradeResponse.body().getData().getOrderDetail().getEmailAddress());
                            fragment.setArguments(data);
                            WelcomeActivity.this.showFragment(R.id.container, fragment, FragmentType.MANUAL_TEST_FRAGMENT.name(), false);
                        } else {
                            welcomeLayout.setVisibility(View.GONE);
                            fragmentContainer.setVisibility(View.VISIBLE);
                            // Any other answer shows DashboardFragment, passing the backend's
                            // isMakeModelExists flag as IsMakeModelExists.
                            Fragment fragment = new DashboardFragment();
                            Bundle data = new Bundle();
                            data.putBoolean("IsMakeModelExists", tradeResponse.body().getData().isMakeModelExists());
                            fragment.setArguments(data);
                            WelcomeActivity.this.showFragment(R.id.container, fragment, "", false);
                        }
                    }
                } else {
                    // A non-2xx status shows the generic API error and leaves the screen as it is.
                    AppSettings.getInstance(WelcomeActivity.this)
                            .showMessage(WelcomeActivity.this, translator.translate(getString(R.string.tagapi_error_toast), WelcomeActivity.this));

                }
            }
        });

    }

    /**
     * Does nothing when offline. Online, it opens the scanner socket, clears earlier test results,
     * starts OnClearFromRecentService, reloads the translator and commits settings. It then starts
     * CheckingDeviceActivity with the jsonArray extra when onboarded, or
     * RequestAllPermissionsActivity otherwise.
     */
    public void launchCheckingDevice() {
        if (AppSettings.isNetworkAvailable(this)) {
            registerDeviceScan();
            preferences.clearTestResults(this);
            getBaseContext().startService(new Intent(getBaseContext(),
                    OnClearFromRecentService.class));
            translator = new StringTranslator();
            translator.load();
            preferences.commit(this);
            Intent intent;
            if (preferences.isOnboarded(this)) {
                intent = new Intent(this, CheckingDeviceActivity.class);
                intent.putExtra("jsonArray", jsonArray);
            } else
                intent = new Intent(this, RequestAllPermissionsActivity.class);
            startActivity(intent);
            finish();
            // The receiver is unregistered after finish; registerDeviceScan, called at the top,
            // registers it through initDeviceIdentity on its normal path.
            unregisterReceiver(batteryReceiver);
        }


    }

    /*
        Function purpose: To work around automatic resize of font using device zoom changer.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        try {

            // Works on a copy so the base context's own configuration stays unchanged. A font
            // scale above 1.0 is clamped, so 1.3 becomes 1.0, while 0.85 is kept and no override
            // is applied.
            Configuration override = new Configuration(newBase.getResources().getConfiguration());
            if (override.fontScale > 1.0) {
                override.fontScale = 1.0f;
                // The override is applied before super.attachBaseContext, because an override
                // configuration must be set before any resources are read.
                applyOverrideConfiguration(override);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.attachBaseContext(newBase);
    }

    /**
     * Initializes AppInitializer, then branches. Offline, it shows the Wi-Fi dialog. Online, with
     * a stored QrCodeID and retailChoice, the flag picks checkTradability or
     * verifyStoreRegistration. Otherwise the dialog is closed and the app leaves for
     * LandingActivity or RequestAllPermissionsActivity.
     */
    public void proceedToNext(boolean tradability) {
        AppInitializer.initialize(AppSettings.getInstance(this), this, this, null);
        if (AppSettings.isNetworkAvailable(this)) {
            if (!preferences.getString(WelcomeActivity.this, "QrCodeID", "").equalsIgnoreCase("") && retailChoice) {
                if (tradability)
                    checkTradability();
                else
                    verifyStoreRegistration();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (preferences.isOnboarded(this))
                    startActivity(new Intent(this, LandingActivity.class));
                else
                    startActivity(new Intent(this, RequestAllPermissionsActivity.class));
                finish();

            }
        } else {
            // This dialog cannot be cancelled. Its button opens Wi-Fi settings with
            // wifiRequestCode, whose result runs checkPhonePermission again rather than coming
            // back here.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View title = inflater.inflate(R.layout.viewname, null);
            TextView alertTitle = (TextView) title.findViewById(R.id.custom_title);
            alertTitle.setText(translator.translate(getResources().getString(R.string.tagnoconnection), this));
            builder.setCustomTitle(title);
            builder.setMessage(translator.translate(getResources().getString(R.string.taggowifi), this));
            builder.setCancelable(false);
            builder.setPositiveButton(translator.translate(getResources().getString(R.string.tagOk), this), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int ik) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                    startActivityForResult(intent, wifiRequestCode);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            AppSettings.styleDialog(dialog);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Results for codes 1001 and 2002 are forwarded to CustomerInformationFragment when it
            // is the fragment in the container; other codes are not forwarded.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
            if (requestCode == 1001) {
                if (f instanceof CustomerInformationFragment) {
                    ((CustomerInformationFragment) f).onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == 2002) {
                if (f instanceof CustomerInformationFragment) {
                    ((CustomerInformationFragment) f).onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (requestCode) {
            // Returning from Wi-Fi settings runs the permission check again, which restarts the
            // chain from the store choice already stored.
            case wifiRequestCode:
                final WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                checkPhonePermission();
                break;
            case AppInitializer.provisionRequestCode:

                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK for request provisionRequestCode starts profile polling. Any other result
                    // continues only when the profile count already reaches
                    // AppInitializer.requiredProfiles.
                    pollUserProfiles();
                } else {
                    // For any other result the current profile count decides: at or above
                    // AppInitializer.requiredProfiles the flow goes on with proceedToNext(false),
                    // otherwise it stops.
                    UserManager userManager = (UserManager) getSystemService(USER_SERVICE);
                    int userProfileCount = userManager.getUserProfiles().size();
                    AppLogger.debug("LLLLLLLLL", String.valueOf(userProfileCount));
                    if (userProfileCount >= AppInitializer.requiredProfiles)
                        proceedToNext(false);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise the fragment in the container decides. Each
        // listed fragment type handles back its own way, and the exit confirmation appears only
        // when none of them is showing.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (navigationFragment.isDrawerOpen()){
            navigationFragment.closeDrawer();
        }

        else if (fragment instanceof OrderHistoryFragment) {
            // Leaving order history returns to the saved order's receipt when an order date is
            // stored; otherwise it restores the welcome layout and header.
            popFragment(fragment.getId());
            if(!AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, AppConstants.orderCreateDateKey, "").isEmpty()){
                resumeSavedOrder();
            } else{
                fragmentContainer.setVisibility(View.GONE);
                beginButton.setVisibility(View.VISIBLE);
                welcomeLayout.setVisibility(View.VISIBLE);
                setupHeader();
            }

        } else if (fragment instanceof DeleteRequestFragment) {
            // The delete request fragment keeps the back press by returning false, and the welcome
            // screen is then left as it is.
            if(!((DeleteRequestFragment) fragment).handleBackPressed()) return;
            if(!AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, AppConstants.orderCreateDateKey, "").isEmpty()){
                resumeSavedOrder();
            } else{
                fragmentContainer.setVisibility(View.GONE);
                beginButton.setVisibility(View.VISIBLE);
                welcomeLayout.setVisibility(View.VISIBLE);
                setupHeader();
            }

        } else if (fragment instanceof DeviceSelectionFragment) {
            ((DeviceSelectionFragment) fragment).navigateBack();

        } else if (fragment instanceof DeviceListFragment) {
            ((DeviceListFragment) fragment).navigateBack();

        } else if (fragment instanceof DashboardFragment) {
            ((DashboardFragment) fragment).handleBackPress();

        } else if (fragment instanceof HelpFragment) {
            ((HelpFragment) fragment).navigateBack();

        } else if (fragment instanceof DeclarationFragment) {
            ((DeclarationFragment) fragment).handleBackPress();

        } else if (fragment instanceof RecieptInformationScreenFragment) {
            ((RecieptInformationScreenFragment) fragment).handleBackPress();

        } else if (fragment instanceof ShippingMethodFragment) {
            ((ShippingMethodFragment) fragment).closeSelf();

        } else if (fragment instanceof DeclarationFragmentnewone) {
            ((DeclarationFragmentnewone) fragment).handleBackPress();

        } else {
            // CustomerInformationFragment is simply popped. Anything else, including an empty
            // container, asks for confirmation first, and only the confirming choice calls
            // finishAffinity.
            if (fragment instanceof CustomerInformationFragment) {
                popFragment(fragment.getId());
            } else {
                String appExit = translator.translate(getResources().getString(R.string.tagexit_app), this);
                String yesExit = translator.translate(getResources().getString(R.string.tagYes), this);
                String noExit = translator.translate(getResources().getString(R.string.tagNo), this);
                String alertExit = translator.translate(getResources().getString(R.string.tagAlert), this);
                AppSettings.getInstance(this).showConfirmDialog(this, (string) -> WelcomeActivity.this.finishAffinity(), Html.fromHtml(appExit), alertExit, noExit, yesExit, "Sync");
            }
        }
    }

    @Override
    public void onClick(View v) {

        // onClick on begin button for continue
        if (v.getId() == R.id.beginBT) {
            // The button is disabled for one second, so quick repeated taps cannot open the
            // redirect dialog twice.
            beginButton.setEnabled(false);
            beginButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    beginButton.setEnabled(true);
                }
            }, 1000);
            RedirectDialogFragment.show(getSupportFragmentManager());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header and drawer are set up again on every resume. The drawer reference is taken
        // from side_Container, replacing the one stored in setupData.
        setupHeader();
        NavigationDrawerFragment navigation = (NavigationDrawerFragment) getFragment(R.id.side_Container);
        navigationFragment = navigation;
        if (navigation != null) {
            navigation.setUp(R.id.side_Container, drawerLayout);
        }
        // A stored order date brings back the saved order's receipt, subject to the date range
        // check in resumeSavedOrder.
        if (!AppSettings.getInstance(this).getString(this, AppConstants.orderCreateDateKey, "").isEmpty()) {
            resumeSavedOrder();
        }
    }

    @Override
    public void onRetry() {
        // The activity's own RetryListener continues with the flag false, so this path never leads
        // to the tradability check.
        proceedToNext(false);
    }

    public void showProgressDialog() {
        try {
            // Each call creates a new dialog and stores it in the field. Showing it before
            // setContentView lets the dialog build its default layout first, so the custom
            // progress layout set afterwards replaces it.
            progressDialog = new ProgressDialog(this);
            try {
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A transparent window background leaves only the custom layout visible.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressdialog);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setupHeader() {
        if (translator == null) {
            translator = new StringTranslator();
        }
        // The title is the translated welcome string, passed together with this class's name.
        String title = translator.translate(this.getString(R.string.tagwelcome), this);
        HeaderFragment header = (HeaderFragment) getFragment(R.id.headerContainer);
        if (header != null) {
            header.setBackVisible(true);
            header.setMenuVisible(true);
            header.setTitle(title, this.getClass().getName());
        }
    }

    public void registerPhonePermission() {
        // Marks READ_PHONE_STATE with true in the shared permission map.
        PermissionRegistry.getPermissionMap().put(Manifest.permission.READ_PHONE_STATE, true);
    }

    /**
     * Function purpose: Stores the store and IMEI details, then checks the device
     * tradability or verifies the store.
     */
    public void verifyStoreRegistration() {
        // An MMR_1 that is empty or "N/A" (any case) is replaced with the stored dummyImeiKey
        // value and isValidImeiKey is set. An empty MMR_3 clears isValidSerialNumberKey. The order
        // then is: a missing UDI fetches it; a stored ref code checks tradability; a stored store
        // id verifies the store; otherwise the app moves to LandingActivity or
        // RequestAllPermissionsActivity.
        try {
            if (AppSettings.getInstance(this).getString(this, "MMR_1", "").length() == 0
                    || AppSettings.getInstance(this).getString(this, "MMR_1", "").equalsIgnoreCase("N/A")) {
                AppSettings.getInstance(this).putString(this, "MMR_1", AppSettings.getInstance(this).getString(this, AppConstants.dummyImeiKey, ""));
                preferences.putBoolean(this, AppConstants.isValidImeiKey, true);
            }
            if (preferences.getString(this, "MMR_3", "").equals("")) {
                preferences.putBoolean(this, AppConstants.isValidSerialNumberKey, false);
            }
            if (!preferences.getString(this, ApiField.UDI.name(), "").isEmpty() && !preferences.getString(this, ApiField.UDI.name(), "").equals("")) {
                if (!AppSettings.getInstance(this).getString(this, AppConstants.qrCodeRefCodeKey, "").isEmpty()) {
                    // The check at the top of this method has already replaced an empty or "N/A" MMR_1 with the stored
                    // dummyImeiKey value. The delayed branch below is reached only when that value
                    // is itself empty or "N/A".
                    if (AppSettings.getInstance(this).getString(this, "MMR_1", "").length() != 0
                            && !AppSettings.getInstance(this).getString(this, "MMR_1", "").equalsIgnoreCase("N/A")) {
                        checkTradability();
                    } else if (Build.VERSION.SDK_INT >= 24) {
                        // waitForNetwork(true) runs after 2500 ms and then leads to
                        // checkTradability through proceedToNext.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                waitForNetwork(true);
                            }
                        }, 2500);
                    }
                } else if (!AppSettings.getInstance(this).getString(this, AppConstants.storeIdKey, "").isEmpty()) {
                    // With no ref code but a stored store id, the store is verified with the
                    // stored store id, enterprise partner id and subscriber product id.
                    APIInterface apiInterface = ApiFactory.createRetrofit(this).create(APIInterface.class);
                    StoreVerifyModel verifyModel = new StoreVerifyModel(preferences.getString(this, AppConstants.storeIdKey, ""),
                            preferences.getString(this, AppConstants.enterprisePartnerIdKey, ""),
                            preferences.getString(this, ApiField.SubscriberProductID.name(), ""), true);
                    new ApiRequest<>().execute(apiInterface.verifyStore(verifyModel), this, new ResponseCallback<Response<SocketDataSync>>() {
                        @Override
                        public void onRefused(Response<SocketDataSync> data) {
                            // A refused verification clears the stored store, so
                            // proceedToNext(false) then finds no QrCodeID and leaves for
                            // LandingActivity or RequestAllPermissionsActivity.
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, "QrCodeID", "");
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.storeIdKey, "");
                            AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.enterprisePartnerIdKey, "");
                            AppSettings.getInstance(WelcomeActivity.this).putBoolean(WelcomeActivity.this, AppConstants.isEncryptedKey, false);
                            progressDialog.dismiss();
                            progressDialog = null;
                            AppSettings.getInstance(WelcomeActivity.this).showMessage(WelcomeActivity.this, data.body().getMessage());
                            proceedToNext(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            AppSettings.getInstance(WelcomeActivity.this)
                                    .showMessage(WelcomeActivity.this, translator.translate(getString(R.string.tagapi_error_toast), WelcomeActivity.this));
                            if (e instanceof UnknownHostException)
                                AppSettings.getInstance(WelcomeActivity.this)
                                        .showMessage(WelcomeActivity.this, translator.translate(getString(R.string.tagNoInternet), WelcomeActivity.this));
                        }

                        @Override
                        public void onNext(Response<SocketDataSync> verifyResponse) {
                            AppLogger.info("verify response", verifyResponse.message());
                            // A successful verification refreshes the same store settings that the
                            // ref-code lookup stores.
                            if (verifyResponse.body().isSuccess()) {
                                AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.dataHandlingUrl, verifyResponse.body().getData().getDataHandlingPolicyUrl());
                                AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.tradeInValidityDaysKey, verifyResponse.body().getData().getTradeInValidityDays());
                                AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.quoteExpireDaysKey, verifyResponse.body().getData().getQuoteExpireDays());
                                AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.locationIdKey, verifyResponse.body().getData().getLocationID());
                                AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.cacheManagerIdKey, verifyResponse.body().getData().getCacheManagerID());
                                AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.currencySymbolKey, verifyResponse.body().getData().getCurrencySymbol());
                                AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.userIdKey, verifyResponse.body().getData().getUserID());
                                AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, "TermsConditionUrl", verifyResponse.body().getData().getTermsConditionUrl() + AppConstants.languageCodeQuery + AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, AppConstants.languageCodeKey, "en"));
                                AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.storeIdKey, verifyResponse.body().getData().getStoreID());
                                AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.enterprisePartnerIdKey, verifyResponse.body().getData().getEnterprisePartnerID());
                                AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, "QrCodeID", verifyResponse.body().getData().getStoreID());
                                AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, "PrivacyUrl", verifyResponse.body().getData().getPrivacyPolicy());
                                AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.storeTypeKey, verifyResponse.body().getData().getStoreType());
                                AppSettings.getInstance(WelcomeActivity.this).putBoolean(WelcomeActivity.this, AppConstants.isEncryptedKey, false);
                                // An empty or N/A MMR_1 takes the dummy IMEI from this response,
                                // and dummyImeiKey is updated with the same value only after that.
                                if (AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, "MMR_1", "").length() == 0
                                        || AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, "MMR_1", "").equalsIgnoreCase("N/A")) {
                                    AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, "MMR_1", verifyResponse.body().getData().getDummyIMEI());
                                    preferences.putBoolean(WelcomeActivity.this, AppConstants.isValidImeiKey, true);
                                }
                                if (preferences.getString(WelcomeActivity.this, "MMR_3", "").equals("")) {
                                    preferences.putBoolean(WelcomeActivity.this, AppConstants.isValidSerialNumberKey, false);
                                }
                                AppSettings.getInstance(WelcomeActivity.this).putString(WelcomeActivity.this, AppConstants.dummyImeiKey, verifyResponse.body().getData().getDummyIMEI());
                                AppSettings.getInstance(WelcomeActivity.this).putBoolean(WelcomeActivity.this, AppConstants.isDummyImeiKey, verifyResponse.body().getData().isDumyIMEI());
                                // Routing matches the stored-ref-code case. With a UDI, a usable
                                // MMR_1 checks tradability; otherwise, on API 24 and up,
                                // waitForNetwork(true) runs after 4000 ms. Without a UDI, the UDI
                                // is fetched.
                                if (!preferences.getString(WelcomeActivity.this, ApiField.UDI.name(), "").isEmpty() && !preferences.getString(WelcomeActivity.this, ApiField.UDI.name(), "").equals("")) {
                                    if (AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, "MMR_1", "").length() != 0
                                            && !AppSettings.getInstance(WelcomeActivity.this).getString(WelcomeActivity.this, "MMR_1", "").equalsIgnoreCase("N/A")) {
                                        checkTradability();
                                    } else if (Build.VERSION.SDK_INT >= 24) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                waitForNetwork(true);
                                            }
                                        }, 4000);
                                    }
                                } else {
                                    fetchUdi();
                                }
                            }
                        }
                    });
                } else {
                    // With neither a ref code nor a store id, the chain ends and the app moves on.
                    if (preferences.isOnboarded(this))
                        startActivity(new Intent(this, LandingActivity.class));
                    else
                        startActivity(new Intent(this, RequestAllPermissionsActivity.class));
                    finish();
                }
            } else {
                // A missing UDI is fetched first; fetchUdi comes back here through
                // proceedToNext(false) when AppInitializer reports it is ready.
                fetchUdi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        try {
            // Only sets the layout; setupData looks up its views, so it depends on this layout.
            setContentView(R.layout.activity_welcome);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function purpose: Initializing ids and Widgets etc with beginBT.setOnClick
     * Listener.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void setupData(Bundle savedInstanceState) {
        // Each view lookup below needs activity_welcome to have been set by setupViews.
        beginButton = (Button) findViewById(R.id.beginBT);
        fragmentContainer = (FrameLayout) findViewById(R.id.container);
        welcomeLayout = (RelativeLayout) findViewById(R.id.welc);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        contentLayout = (LinearLayout) findViewById(R.id.contentLL);
        beginButton.setOnClickListener(this);
        // preferences is set here, and every callback that uses it depends on setupData having
        // run.
        preferences = AppSettings.getInstance(this);
        Fragment fragment = new HeaderFragment();
        Bundle data = new Bundle();
        data.putBoolean(this.getResources().getString(R.string.welcomee), true);
        fragment.setArguments(data);
        addFragment(R.id.headerContainer, fragment, FragmentType.HEADER_FRAGMENT.name(), false);
        // The new navigation fragment is stored in navigationFragment at once; onResume replaces
        // the reference from side_Container.
        addFragment(R.id.side_Container, navigationFragment = new NavigationDrawerFragment(), FragmentType.NAVIGATION_FRAGMENT.name(), false);
        // READ_PHONE_STATE is registered at setup, before any store choice leads to
        // checkPhonePermission.
        registerPhonePermission();

        // Three taps show the build version
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String build_version_text = translator.translate(getResources().getString(R.string.tagbuild_version),WelcomeActivity.this);
                String app_Name_Text = translator.translate(getResources().getString(R.string.tagapp_name),WelcomeActivity.this);
                // The taps do not have to be quick: any three taps since the last dialog show it,
                // and the count then starts over.
                tapCount++;
                if (tapCount == 3) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
                    final LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View title = inflater.inflate(R.layout.viewname, null);
                    TextView alertTitle = (TextView) title.findViewById(R.id.custom_title);
                    alertTitle.setText(app_Name_Text);
                    builder.setCustomTitle(title);
                    build_version_text+= " - "+"1.0.8";
                    builder.setMessage("" + build_version_text);
                    builder.setCancelable(true);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    AppSettings.styleDialog(dialog);
                    tapCount = 0;
                }
            }
        });
    }

    /**
     * Replaces order history with the delete request screen, and does nothing when the delete
     * request screen is already in the container.
     */
    public void showDeleteRequest() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof DeleteRequestFragment) return;
        if (fragment instanceof OrderHistoryFragment) {
            popFragment(fragment.getId());
        }
        this.fragmentContainer.setVisibility(View.VISIBLE);
        beginButton.setVisibility(View.GONE);
        Fragment deleteRequestFragment = new DeleteRequestFragment();
        showFragment(R.id.container, deleteRequestFragment, "", true);
    }

    /**
     * Pops a delete request screen before showing order history, and ignores repeated calls while
     * order history is in the container.
     */
    public void showOrderHistory() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof OrderHistoryFragment) return;
        if (fragment instanceof DeleteRequestFragment) {
            popFragment(fragment.getId());
        }
        this.fragmentContainer.setVisibility(View.VISIBLE);
        beginButton.setVisibility(View.GONE);
        Fragment orderHistoryFragment = new OrderHistoryFragment();
        showFragment(R.id.container, orderHistoryFragment, "", true);
    }
}
