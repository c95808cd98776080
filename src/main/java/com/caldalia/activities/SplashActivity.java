/*
 * Startup screen that decides which screen opens next. onCreate re-saves stored identifiers, sets
 * the colour config, loads translations and runs AppInitializer. onStart opens a Branch session,
 * saves any store or referral parameters found on the link to AppSettings, and then calls
 * openNextScreen. When no language is selected yet, openNextScreen fetches the server's language
 * list, and handleLanguageList either picks the entry matching the device locale or passes the
 * list to SelectLanguageActivity. After a match, fetchAppConfig saves that language's translation
 * keys, marks a language as selected and calls openNextScreen again. A battery receiver registered
 * between onResume and onPause stores the current battery level.
 */
package com.caldalia.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.caldalia.R;
import com.caldalia.ApiController.APIInterface;
import com.caldalia.models.ConfigDataSync;
import com.caldalia.models.ConfigDataSyncData;
import com.caldalia.models.LanguageModel;
import com.caldalia.models.SocketDataSync;

import app.barometer.AppInitializer;
import io.branch.referral.BranchError;
import app.config.AppConstants;
import app.config.ApiField;
import app.config.ColorState;
import app.config.DeviceIdHolder;
import io.branch.referral.Branch;
import listeners.BatteryListener;
import model.ConfigEntry;
import app.network.ApiFactory;
import app.network.ApiRequest;
import app.network.ResponseCallback;
import receiver.BatteryReceiver;
import service.TrackingService;
import translation.StringTranslator;
import utils.AppLogger;
import utils.AppSettings;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

import retrofit2.Response;


/**
 * Implements BatteryListener so that the BatteryReceiver created in onResume can report each
 * battery change back to onBatteryChanged.
 */
public class SplashActivity extends AppCompatActivity implements BatteryListener {

    /**
     * Assigned in onCreate and read later by onResume, the device-name dialog and
     * onBatteryChanged, so those paths depend on onCreate having reached that assignment.
     */
    AppSettings prefs;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor prefsEditor;
    Context activityContext, appContext;
    String storedUdi;
    /**
     * Created by showProgressDialog, which fetchLanguages calls. The callbacks of fetchAppConfig
     * dismiss this same instance, so fetchAppConfig must only run after fetchLanguages has shown
     * the dialog, as happens through handleLanguageList.
     */
    ProgressDialog progressDialog;
    private StringTranslator translator;
    List<ConfigDataSyncData> configKeys;
    /**
     * Set by handleLanguageList just before it calls fetchAppConfig. buildConfigParams reads its
     * LanguageCode to build the translation request.
     */
    LanguageModel selectedLanguage;
    private String storedLinkUdi;
    /**
     * Non-null while registered. onResume registers only when this is null, and onPause
     * unregisters it and sets it back to null, so repeated resume and pause cycles never register
     * the receiver twice.
     */
    BatteryReceiver batteryReceiver = null;
    String deviceName = null;
    /**
     * Stays empty unless onCreate finds a stored QR referral code. onCreate writes it back only
     * when it is non-empty.
     */
    private String storedRefCode = "";
    /**
     * Set only when the Branch link carries a non-empty referral code. It makes
     * openNextScreen(false) show the device-name dialog instead of opening WelcomeActivity
     * directly.
     */
    private boolean openedFromLink = false;

    /**
     * Requests the translation keys for selectedLanguage and stores every active key. The
     * isBaseurl flag is set to false here and becomes true only when the response reports success.
     */
    private void fetchAppConfig() {

        try {

            final AppSettings prefss = AppSettings.getInstance(SplashActivity.this);
            prefss.putBoolean(SplashActivity.this, "isBaseurl", Boolean.valueOf(false));
            APIInterface apiService = ApiFactory.createRetrofit(SplashActivity.this).create(APIInterface.class);
            // The Retrofit call built from buildConfigParams goes to ApiRequest, which reports the
            // outcome through one of the callback methods below.
            new ApiRequest<Response<ConfigDataSync>>().execute(apiService.getTranslations(buildConfigParams()), this, new ResponseCallback<Response<ConfigDataSync>>() {
                @Override
                public void onError(Throwable e) {
                    StringTranslator stringTranslator = new StringTranslator();

                    // On a transport error or a refused response, the dialog shown by
                    // fetchLanguages is dismissed and a translated error message appears. No
                    // routing call follows, so the splash screen stays open.
                    progressDialog.dismiss();
                    AppSettings.getInstance(SplashActivity.this).showMessage(SplashActivity.this, stringTranslator.translate(SplashActivity.this.getString(R.string.tagapi_error_toast), SplashActivity.this));

                    if (e instanceof UnknownHostException) {
                        AppSettings.getInstance(SplashActivity.this).showMessage(SplashActivity.this, stringTranslator.translate(SplashActivity.this.getString(R.string.tagapi_error_toast), SplashActivity.this));
                    }
                }

                @Override
                public void onRefused(Response<ConfigDataSync> value) {
                    StringTranslator stringTranslator = new StringTranslator();

                    progressDialog.dismiss();
                    AppSettings.getInstance(SplashActivity.this).showMessage(SplashActivity.this, stringTranslator.translate(SplashActivity.this.getString(R.string.tagapi_error_toast), SplashActivity.this));
                }

                @Override
                public void onNext(Response<ConfigDataSync> value) {

                    if (value.body().isSuccess()) {

                        prefss.putBoolean(SplashActivity.this, "isBaseurl", Boolean.valueOf(true));
                        configKeys = new ArrayList<ConfigDataSyncData>();
                        configKeys = value.body().getData().getConfigurationKeys();

                        try {
                            int count = 0;

                            // Walks every key but saves only the active ones. For example, with
                            // three keys where the second is inactive, entries 0 and 2 are saved.
                            while (count < configKeys.size()) {

                                if (configKeys.get(count).isActive() == true) {
                                    String key = configKeys.get(count).getKey();
                                    String translation = "";

                                    if (configKeys.get(count).getTranslation() != null) {
                                        // The server sends line breaks as a backslash followed by
                                        // n, and these become real newlines, so "A\nB" is stored
                                        // as two lines. A null translation is saved as an empty
                                        // string instead of being skipped.
                                        translation = configKeys.get(count).getTranslation().replace("\\n", "\n");
                                    }
                                    ConfigEntry entry = new ConfigEntry();
                                    entry.setKey(key);
                                    entry.setTranslation(translation);

                                    StringTranslator mStringTranslator = new StringTranslator();
                                    mStringTranslator.saveTranslation(entry);
                                }

                                count++;
                            }

                            // is_language_selected is set before openNextScreen(false) runs. That
                            // ordering makes openNextScreen take its routing branch instead of
                            // calling fetchLanguages again.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    progressDialog.dismiss();

                                    AppSettings.getInstance(SplashActivity.this).putBoolean(SplashActivity.this, "is_language_selected", true);
                                    openNextScreen(false);
                                }
                            }, 800);
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the translation request body from a fixed product code and key scope plus the
     * selected language code. If selectedLanguage is null, the caught exception leaves the map
     * holding only SubscriberProductCode.
     */
    private HashMap<String, Object> buildConfigParams() {
        HashMap params = new HashMap<String, Object>();
        try {
            params.put("SubscriberProductCode", "DCRS");
            params.put("LanguageCode", selectedLanguage.LanguageCode);
            params.put("KeyFor", "Mobile");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Looks up the device locale's language in codeList. For example, with codes [en, fr] and a
     * French locale, index 1 is chosen. That entry's id and code are saved, its code is appended
     * to the terms and about-us URLs through languageCodeQuery, and its translations are fetched.
     * If two entries share a code, the first one wins.
     */
    private void handleLanguageList(ArrayList<LanguageModel> languageList, ArrayList<String> codeList, Response<SocketDataSync> value) {
        if (codeList.contains(Locale.getDefault().getLanguage())) {
            AppSettings.getInstance(this).putString(this, "TermsConditionUrl", value.body().getData().getTermsConditionUrl() + AppConstants.languageCodeQuery + languageList.get(codeList.indexOf(Locale.getDefault().getLanguage())).getLanguageCode());
            AppSettings.getInstance(this).putString(this, "about_us", value.body().getData().getAboutUs() + AppConstants.languageCodeQuery + languageList.get(codeList.indexOf(Locale.getDefault().getLanguage())).getLanguageCode());
            AppSettings.getInstance(this).putInt(this, AppConstants.languageIdKey, languageList.get(codeList.indexOf(Locale.getDefault().getLanguage())).getLanguageID());
            AppSettings.getInstance(this).putString(this, AppConstants.languageCodeKey, languageList.get(codeList.indexOf(Locale.getDefault().getLanguage())).getLanguageCode());
            selectedLanguage = languageList.get(codeList.indexOf(Locale.getDefault().getLanguage()));

            fetchAppConfig();

        } else {
            Intent intent = new Intent(SplashActivity.this, SelectLanguageActivity.class);
            intent.putExtra("LANGUAGE_DATA", languageList);
            startActivity(intent);
            finishAffinity();
        }
    }

    //Fix for font size change to normal
    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            Configuration override = new Configuration(newBase.getResources().getConfiguration());
            // Only scales above 1.0 are clamped: 1.3 becomes 1.0, while 0.85 stays as it is, so
            // smaller text chosen by the user is kept.
            if (override.fontScale > 1.0) {
                override.fontScale = 1.0f;
                applyOverrideConfiguration(override);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // applyOverrideConfiguration runs before super.attachBaseContext, while this activity's
        // resources have not yet been created.
        super.attachBaseContext(newBase);
    }

    /**
     * Proceed after timeout delay.
     */
    public void proceedAfterDelay() {
        // Shared fallback for Branch failures. It waits 800 ms, the same as the config path, then
        // routes with deviceNameAsked false.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openNextScreen(false);

            }
        }, 800);

    }

    /**
     * Runs when no language is selected. It shows the progress dialog, fetches the language list,
     * saves the order-complete screen days value, and passes the list with a parallel list of
     * codes to handleLanguageList.
     */
    void fetchLanguages() {
        try {

            // If showProgressDialog throws, the catch below logs the exception and the language
            // request is never sent.
            showProgressDialog();

            APIInterface apiService = ApiFactory.createRetrofit(SplashActivity.this).create(APIInterface.class);
            new ApiRequest<Response<SocketDataSync>>().execute(apiService.getLanguages(), this, new ResponseCallback<Response<SocketDataSync>>() {
                @Override
                public void onError(Throwable e) {
                    StringTranslator stringTranslator = new StringTranslator();

                    progressDialog.dismiss();
                    AppSettings.getInstance(SplashActivity.this).showMessage(SplashActivity.this, stringTranslator.translate(SplashActivity.this.getString(R.string.tagapi_error_toast), SplashActivity.this));

                    if (e instanceof UnknownHostException) {
                        AppSettings.getInstance(SplashActivity.this).showMessage(SplashActivity.this, stringTranslator.translate(SplashActivity.this.getString(R.string.tagapi_error_toast), SplashActivity.this));
                    }
                }

                @Override
                public void onRefused(Response<SocketDataSync> value) {
                    StringTranslator stringTranslator = new StringTranslator();

                    progressDialog.dismiss();
                    AppSettings.getInstance(SplashActivity.this).showMessage(SplashActivity.this, stringTranslator.translate(SplashActivity.this.getString(R.string.tagapi_error_toast), SplashActivity.this));
                }

                @Override
                public void onNext(Response<SocketDataSync> value) {

                    if (value.body().isSuccess()) {
                        AppSettings.getInstance(SplashActivity.this).putInt(SplashActivity.this, AppConstants.orderCompleteScreenDaysKey, value.body().getData().getOrderCompleteScreenDays());
                        ArrayList<LanguageModel> languageList = new ArrayList<>();
                        languageList = value.body().getData().getLanguageList();
                        ArrayList<String> codeList = new ArrayList<String>();

                        // codeList has the same order as languageList, so an index found in
                        // codeList selects the matching LanguageModel.
                        for (int j = 0; j < languageList.size(); j++) {
                            codeList.add(languageList.get(j).getLanguageCode());
                        }

                        try {

                            Log.d("current locale", Locale.getDefault().getLanguage());

                            // Exceptions from handleLanguageList, such as a null field in the
                            // response, are caught here and only logged.
                            handleLanguageList(languageList, codeList, value);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * deviceNameAsked is true only when called from the device-name dialog, so that call never reopens it.
     * Without a selected language, languages are fetched instead. Every other path opens
     * WelcomeActivity and clears the task.
     */
    public void openNextScreen(boolean deviceNameAsked) {
        Intent intent = null;

        if (AppSettings.getInstance(this).getBoolean(this, "is_language_selected", false)) {

            // A non-empty stored referral code or a non-empty stored store id is enough to enter
            // this branch. When both are empty, the dialog is never considered.
            if (!AppSettings.getInstance(this).getString(this, AppConstants.qrCodeRefCodeKey, "").isEmpty() || !AppSettings.getInstance(this).getString(this, AppConstants.storeIdKey, "").isEmpty()) {
                if (deviceNameAsked) {
                    intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                } else {
                    // Example: the first pass after a link with a referral code has
                    // deviceNameAsked false and openedFromLink true, so the dialog is shown. The
                    // return skips startActivity, and the dialog's buttons later call back with
                    // true.
                    if (openedFromLink) {
                        showDeviceNameDialog();
                        return;
                    } else {
                        intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                    }
                }
            } else {
                intent = new Intent(SplashActivity.this, WelcomeActivity.class);
            }
            startActivity(intent);
            finishAffinity();

        } else {
            fetchLanguages();
        }

    }

    /**
     * Asks for a device name. Both buttons store the result in DeviceIdHolder.deviceName and under
     * "DeviceIdentifier" (Skip stores an empty string) and then call openNextScreen(true), which
     * opens WelcomeActivity.
     */
    public void showDeviceNameDialog() {

        StringTranslator stringTranslator = new StringTranslator();
        final String enterNameMessage = stringTranslator.translate(this.getString(R.string.tagenter_devicename), this);

        final Dialog dialog = new Dialog(SplashActivity.this);
        // Cannot be cancelled, so the user must press one of the two buttons before routing
        // continues.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.name_dialog_layout);
        final EditText text = dialog.findViewById(R.id.passedtx);
        text.setHint(stringTranslator.translate(getString(R.string.tagenter_devicename), this));

        Button skip = dialog.findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                DeviceIdHolder.deviceName = "";
                prefs.putString(SplashActivity.this, "DeviceIdentifier", "");
                openNextScreen(true);
            }
        });

        Button entrpass = dialog.findViewById(R.id.entrpass);

        entrpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty entry keeps the dialog open and shows the translated prompt as a toast.
                // Text made only of spaces is accepted, because the check is isEmpty.
                if (!text.getText().toString().isEmpty()) {
                    dialog.dismiss();
                    DeviceIdHolder.deviceName = text.getText().toString();
                    prefs.putString(SplashActivity.this, "DeviceIdentifier", text.getText().toString());
                    openNextScreen(true);
                } else {

                    Toast.makeText(SplashActivity.this, enterNameMessage, Toast.LENGTH_SHORT).show();
                }

            }
        });
        dialog.show();
    }

    /**
     * Creates a new progressDialog on every call. The custom layout is set after the first show(),
     * once ProgressDialog has built its default content, so R.layout.progressdialog replaces that
     * content. The window background is made transparent first.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Window window = progressDialog.getWindow();
        // Throws NullPointerException if the dialog has no window, and the caller's catch handles
        // it.
        Objects.requireNonNull(window);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progressdialog);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            // requestWindowFeature must come before any content is set, which is why it runs ahead
            // of super.onCreate and setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);

            // When a launcher tap starts a new splash on top of a task that already exists, this
            // extra instance closes itself so the screens already open stay in front.
            if (!isTaskRoot()
                    && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                    && getIntent().getAction() != null
                    && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

                finish();
                return;
            }

            prefs = AppSettings.getInstance(SplashActivity.this);

            // All five ColorState slots get the same colour.
            ColorState.setConfig(Color.parseColor("#00283D"),

                    Color.parseColor("#00283D"),

                    Color.parseColor("#00283D"),

                    Color.parseColor("#00283D"),

                    Color.parseColor("#00283D"));

            prefs = AppSettings.getInstance(SplashActivity.this);

            appContext = getApplicationContext();

            translator = new StringTranslator();
            translator.load();
            prefs.init(this);

            // After prefs.init, the UDI, link UDI, android id and isSaveapicall values are read
            // and written back under the same keys. Missing values are saved as "" or false. The
            // referral code is written back only when it is non-empty.
            storedUdi = AppSettings.getInstance(this).getString(this, ApiField.UDI.name(), "");

            storedLinkUdi = AppSettings.getInstance(this).getString(this, AppConstants.udiKey, "");
            if (!AppSettings.getInstance(this).getString(this, AppConstants.qrCodeRefCodeKey, "").isEmpty()) {
                storedRefCode = AppSettings.getInstance(this).getString(this, AppConstants.qrCodeRefCodeKey, "");
            }

            // The syncing flag is reset to false every time the splash is created.
            prefs.setSyncing(SplashActivity.this, false);
            if (!storedRefCode.isEmpty()) {
                AppSettings.getInstance(SplashActivity.this).putString(SplashActivity.this, AppConstants.qrCodeRefCodeKey, storedRefCode);
            }
            AppSettings.getInstance(SplashActivity.this).putString(SplashActivity.this, ApiField.UDI.name(), storedUdi);
            AppSettings.getInstance(SplashActivity.this).putString(SplashActivity.this, AppConstants.udiKey, storedLinkUdi);

            String androidId = AppSettings.getInstance(this).getString(this, AppConstants.androidIdKey, "");
            Boolean boolean1 = AppSettings.getInstance(this).getBoolean(this, "isSaveapicall", Boolean.FALSE);

            AppSettings.getInstance(this).putString(this, AppConstants.androidIdKey, androidId);
            AppSettings.getInstance(this).putBoolean(this, "isSaveapicall", boolean1);


            activityContext = this;
            sharedPrefs = getSharedPreferences("AOP_PREFS", MODE_PRIVATE);

            prefsEditor = sharedPrefs.edit();

            setContentView(R.layout.activity_splash);

            // Unless AppConstants.isVolumeReceiverRegistered is set, the stored refcode field is
            // cleared on each start.
            if (!AppConstants.isVolumeReceiverRegistered) {
                prefs.putString(activityContext, ApiField.refcode.name(), "");
            }

            AppInitializer.initialize(SplashActivity.this);

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        try {
            // Unregistered here and registered again in onResume, so battery updates arrive only
            // while this screen is in the foreground.
            if (batteryReceiver != null) {
                unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
                AppLogger.log("Battery Receiver", " Unregistered");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            prefs.setCurrentScreen("Splash Screen", getClass().getName());

            // activityContext is assigned late in onCreate. If setup failed before that point,
            // this line throws, the catch logs it, and the battery receiver is not registered.
            startService(new Intent(activityContext, TrackingService.class));

            if (batteryReceiver == null) {
                batteryReceiver = new BatteryReceiver(SplashActivity.this);
                IntentFilter filter1 = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the
                // current level immediately and then again on each change.
                registerReceiver(batteryReceiver, filter1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Starts a Branch session on every onStart, using the launching intent's data URI. Every
        // branch of the callback ends in openNextScreen, either directly or through
        // proceedAfterDelay.
        Branch.getAutoInstance(SplashActivity.this).initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {

                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked before showing up
                    try {
                        AppLogger.log("branch data::", referringParams.toString());
                        if (referringParams.has("~referring_link")) {

                            // Only the clicked link's query parameters are read. The other Branch
                            // params are ignored.
                            Uri uri = Uri.parse(referringParams.optString("~referring_link"));
                            Set<String> queryParameter = uri.getQueryParameterNames();
                            // Because && binds tighter than ||, this passes when the link has a
                            // referral-code parameter, or when it has all three of the UDI, store
                            // id and store type parameters. A link with only UDI and store id
                            // fails.
                            if (queryParameter != null && queryParameter.size() > 0 && queryParameter.contains(AppConstants.refCodeKey) ||
                                    (queryParameter.contains(AppConstants.udiKey) && queryParameter.contains(AppConstants.storeIdKey) && queryParameter.contains(AppConstants.storeTypeKey))) {
                                String udiValue = uri.getQueryParameter(AppConstants.udiKey);
                                String storeId = uri.getQueryParameter(AppConstants.storeIdKey);
                                String storeType = uri.getQueryParameter(AppConstants.storeTypeKey);
                                // Store details are saved only when the store id is non-empty. The
                                // UDI and store type are then saved as found, even if one of them
                                // was missing from the link.
                                if (storeId != null && !storeId.equalsIgnoreCase("")) {
                                    AppSettings.getInstance(SplashActivity.this).putString(SplashActivity.this, "QrCodeID", storeId);

                                    AppSettings.getInstance(SplashActivity.this).putString(SplashActivity.this, AppConstants.storeIdKey, storeId);

                                    AppSettings.getInstance(SplashActivity.this).putString(SplashActivity.this, AppConstants.udiKey, udiValue);
                                    AppSettings.getInstance(SplashActivity.this).putString(SplashActivity.this, AppConstants.storeTypeKey, storeType);
                                    AppSettings.getInstance(SplashActivity.this).putBoolean(SplashActivity.this, AppConstants.isEncryptedKey, true);
                                    AppSettings.getInstance(SplashActivity.this).putBoolean(SplashActivity.this, AppConstants.isBranchKey, true);
                                }
                                String referralValue = uri.getQueryParameter(AppConstants.refCodeKey);
                                // Only a non-empty referral code sets openedFromLink. A link with
                                // only a store id therefore goes on without the device-name
                                // dialog.
                                if( referralValue!=null && !referralValue.equalsIgnoreCase("")){
                                    openedFromLink = true;
                                    AppSettings.getInstance(SplashActivity.this).putBoolean(SplashActivity.this, AppConstants.isBranchKey,true);
                                    AppSettings.getInstance(SplashActivity.this).putString(SplashActivity.this, AppConstants.qrCodeRefCodeKey, referralValue);
                                }
                            }
                            // Runs even when the parameters didn't match, so any link that has a
                            // referring_link routes immediately, without the delay.
                            openNextScreen(false);
                        } else {

                            Log.e("BRANCHMAGIC", "ERROE NULL");
                            proceedAfterDelay();
                        }

                    } catch (Exception e) {

                        Log.e("BRANCHMAGIC", "EXCEPTION");
                        proceedAfterDelay();
                        e.printStackTrace();
                    }
                } else {
                    Log.i("BRANCH SDK", error.getMessage());
                    Log.e("BRANCHMAGIC", "ERROE");
                    proceedAfterDelay();
                }
            }
        }, this.getIntent().getData(), this);

    }

    @Override
    public void onBatteryChanged(Intent batteryIntent) {

        try {
            // Stores the level as a percent string, so EXTRA_LEVEL 57 becomes "57%". A missing
            // extra gives "0%".
            prefs.putString(getApplicationContext(), ApiField.MMR_68.name(), batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
