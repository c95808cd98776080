/*
 * Lets the user pick the app language from a list fetched from the server, then downloads that
 * language's translations and opens WelcomeActivity. onCreate calls checkConnectionAndLoad, which
 * either runs fetchLanguages or shows a Wi-Fi dialog whose result triggers another check in
 * onActivityResult. fetchLanguages stores the order-complete days and fills languages, aboutUs and
 * termsConditionUrl, then builds the list, whose adapter receives this activity as a
 * LanguageSelectListener so that taps reach onLanguageSelected. The next button saves the chosen
 * language and both URLs, then calls fetchTranslations. That method stores each active key's text
 * and sets the "is_language_selected" flag before navigating.
 */
package com.caldalia.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.R;
import com.caldalia.ApiController.APIInterface;
import com.caldalia.customViews.CustomButton;
import com.caldalia.models.ConfigDataSync;
import com.caldalia.models.ConfigDataSyncData;
import com.caldalia.models.LanguageModel;
import com.caldalia.models.SocketDataSync;

import app.config.AppConstants;
import app.barometer.LanguageAdapter;
import listeners.LanguageSelectListener;
import model.ConfigEntry;
import app.network.ApiFactory;
import app.network.ApiRequest;
import app.network.ResponseCallback;
import translation.StringTranslator;
import utils.AppLogger;
import utils.AppSettings;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Response;

/**
 * Holds the language list and current selection between the two network calls, so the next button
 * can only proceed after fetchLanguages has filled languages and a row has been tapped.
 */
public class SelectLanguageActivity extends AppCompatActivity implements LanguageSelectListener {
    TextView titleView;
    RecyclerView languageRecyclerView;
    CustomButton nextButton;
    LanguageAdapter languageAdapter;
    ProgressDialog progressDialog;
    StringTranslator translationHelper;
    /**
     * Stays null until fetchLanguages succeeds, and the next button checks for that before using
     * it.
     */
    ArrayList<LanguageModel> languages;
    LanguageModel selectedLanguage;
    String aboutUs;
    String termsConditionUrl;
    List<ConfigDataSyncData> configurationKeys;
    /**
     * Starts at 0, so the first tap clears row 0 even if no row was selected yet.
     */
    int selectedPosition;
    /**
     * Request code passed to the Wi-Fi dialog and matched in onActivityResult to retry loading.
     */
    public final int wifiRequestCode = 23;

    /**
     * Requests the translation keys for languageCode, saves every active key through
     * StringTranslator and, on success, marks the language as chosen and opens WelcomeActivity
     * after a short delay. The caller must have shown progressDialog, because every outcome
     * dismisses it.
     */
    private void fetchTranslations(String languageCode) {
        try {
            AppSettings settings = AppSettings.getInstance(this);
            // Cleared before the request and set back to true only inside a successful response,
            // so a failed or refused call leaves "isBaseurl" false.
            settings.putBoolean(this, "isBaseurl", false);

            ApiRequest<Response<ConfigDataSync>> apiRequest = new ApiRequest<>();
            APIInterface apiService = ApiFactory.createRetrofit(this).create(APIInterface.class);

            apiRequest.execute(
                    apiService.getTranslations(buildTranslationParams(languageCode)),
                    this,
                    new ResponseCallback<Response<ConfigDataSync>>() {
                        @Override
                        public void onError(Throwable throwable) {
                            // A network failure shows the generic API error, and an
                            // UnknownHostException adds the no-internet message on top of it.
                            progressDialog.dismiss();
                            AppSettings.getInstance(SelectLanguageActivity.this)
                                    .showMessage(SelectLanguageActivity.this,
                                            translationHelper.translate(getString(R.string.tagapi_error_toast), SelectLanguageActivity.this));
                            if (throwable instanceof UnknownHostException) {
                                AppSettings.getInstance(SelectLanguageActivity.this)
                                        .showMessage(SelectLanguageActivity.this,
                                                translationHelper.translate(getString(R.string.tagnoInternet_reset), SelectLanguageActivity.this));
                            }
                        }

                        @Override
                        public void onRefused(Response<ConfigDataSync> response) {
                            progressDialog.dismiss();
                            AppSettings.getInstance(SelectLanguageActivity.this)
                                    .showMessage(SelectLanguageActivity.this,
                                            translationHelper.translate(getString(R.string.tagapi_error_toast), SelectLanguageActivity.this));
                        }

                        @Override
                        public void onNext(Response<ConfigDataSync> response) {
                            if (response.body().isSuccess()) {
                                settings.putBoolean(SelectLanguageActivity.this, "isBaseurl", true);
                                configurationKeys = new ArrayList<>();
                                // Replaces the empty list created just above with the server's
                                // list. A null list would throw inside the try below, and the
                                // catch would dismiss the dialog.
                                configurationKeys = response.body().getData().getConfigurationKeys();

                                try {
                                    for (int i = 0; i < configurationKeys.size(); i++) {
                                        if (configurationKeys.get(i).isActive()) {
                                            String key = configurationKeys.get(i).getKey();
                                            // Keys without a translation are still saved, using an
                                            // empty string as their text.
                                            String translation = "";
                                            if (configurationKeys.get(i).getTranslation() != null) {
                                                translation = configurationKeys.get(i).getTranslation();
                                                // Turns the two-character sequence backslash-n sent
                                                // by the server into a real line break, so
                                                // "Line1\nLine2" displays as two lines.
                                                translation = translation.replace("\\n", "\n");
                                            }

                                            ConfigEntry entry = new ConfigEntry();
                                            entry.setKey(key);
                                            entry.setTranslation(translation);

                                            // Each active key gets its own StringTranslator
                                            // instance to store its entry.
                                            StringTranslator translator = new StringTranslator();
                                            translator.saveTranslation(entry);
                                        }
                                    }

                                    // Waits 800 ms after saving all keys before setting the
                                    // language-selected flag, dismissing the dialog and starting
                                    // WelcomeActivity.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppSettings settings = AppSettings.getInstance(SelectLanguageActivity.this);
                                            settings.putBoolean(SelectLanguageActivity.this, "is_language_selected", true);
                                            progressDialog.dismiss();
                                            Intent intent = new Intent(SelectLanguageActivity.this, WelcomeActivity.class);
                                            startActivity(intent);
                                        }
                                    }, 800);
                                } catch (Exception e) {
                                    // Any error while saving keys dismisses the dialog without
                                    // navigating, so the user stays on this screen.
                                    progressDialog.dismiss();
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request body for getTranslations. For "en" it returns
     * {SubscriberProductCode=DCRS, LanguageCode=en, KeyFor=Mobile}. Only the language code varies
     * between calls.
     */
    private HashMap<String, Object> buildTranslationParams(String languageCode) {
        HashMap<String, Object> params = new HashMap<>();
        try {
            params.put("SubscriberProductCode", "DCRS");
            params.put("LanguageCode", languageCode);
            params.put("KeyFor", "Mobile");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Loads the language list when a network is available. Otherwise it shows the Wi-Fi dialog
     * with translated texts, and onActivityResult calls this method again.
     */
    private void checkConnectionAndLoad() {
        if (AppSettings.isNetworkAvailable(SelectLanguageActivity.this)) {
            fetchLanguages();
        } else {
            AppSettings.getInstance(this).showWifiDialog(
                    this,
                    wifiRequestCode,
                    translationHelper.translate(getString(R.string.tagnoconnection), this),
                    translationHelper.translate(getString(R.string.taggowifi), this),
                    translationHelper.translate(getString(R.string.tagOk), this)
            );
        }
    }

    /**
     * Keeps exactly one row marked as selected. It unmarks the previous row and marks the tapped
     * one, redrawing both. For example, with row 2 selected, tapping row 5 redraws rows 2 and 5.
     */
    @Override
    public void onLanguageSelected(int position, LanguageModel languageModel) {

        languages.get(selectedPosition).setSelected(false);
        languageAdapter.notifyItemChanged(selectedPosition);
        selectedPosition = position;
        languages.get(position).setSelected(true);
        languageAdapter.notifyItemChanged(selectedPosition);
        selectedLanguage = languageModel;
    }

    /**
     * Shows the progress dialog, then requests the language list along with the order-complete
     * days, the about-us URL and the terms URL.
     */
    void fetchLanguages() {
        try {
            showProgressDialog();
            ApiRequest<Response<SocketDataSync>> apiRequest = new ApiRequest<>();
            APIInterface apiService = ApiFactory.createRetrofit(this).create(APIInterface.class);
            apiRequest.execute(apiService.getLanguages(), this, new ResponseCallback<Response<SocketDataSync>>() {
                @Override
                public void onError(Throwable throwable) {
                    // Errors and refusals both show the no-internet message. An
                    // UnknownHostException shows it a second time.
                    progressDialog.dismiss();
                    AppSettings.getInstance(SelectLanguageActivity.this).showMessage(SelectLanguageActivity.this,
                            translationHelper.translate(getString(R.string.tagnoInternet_reset), SelectLanguageActivity.this));
                    if (throwable instanceof UnknownHostException) {
                        AppSettings.getInstance(SelectLanguageActivity.this).showMessage(SelectLanguageActivity.this,
                                translationHelper.translate(getString(R.string.tagnoInternet_reset), SelectLanguageActivity.this));
                    }
                }

                @Override
                public void onRefused(Response<SocketDataSync> object) {
                    progressDialog.dismiss();
                    AppSettings.getInstance(SelectLanguageActivity.this).showMessage(SelectLanguageActivity.this,
                            translationHelper.translate(getString(R.string.tagnoInternet_reset), SelectLanguageActivity.this));
                }

                @Override
                public void onNext(Response<SocketDataSync> response) {
                    if (response.body().isSuccess()) {
                        // The order-complete screen days are stored before the language list is
                        // read, so they are kept even if reading the list fails.
                        AppSettings.getInstance(SelectLanguageActivity.this).putInt(SelectLanguageActivity.this, AppConstants.orderCompleteScreenDaysKey, response.body().getData().getOrderCompleteScreenDays());
                        languages = new ArrayList<>();
                        languages = response.body().getData().getLanguageList();
                        try {
                            aboutUs = response.body().getData().getAboutUs();
                            termsConditionUrl = response.body().getData().getTermsConditionUrl();
                            progressDialog.dismiss();
                            // An empty list builds no adapter. The next button then sees the empty
                            // list and reloads instead of proceeding.
                            if (languages.size() > 0) {
                                setupLanguageList();
                            }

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
     * Attaches a fresh LanguageAdapter over the current languages. It is called again after each
     * successful reload, which replaces the previous adapter.
     */
    public void setupLanguageList(){
        languageRecyclerView = findViewById(R.id.languagerv);
        languageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        languageAdapter = new LanguageAdapter(languages, this,this);
        languageRecyclerView.setAdapter(languageAdapter);
    }

    /**
     * Creates a new non-cancelable dialog on each call and stores it in progressDialog, so later
     * dismiss calls only reach the most recent dialog.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        try {
            // The dialog is shown before its window is used, because the transparent background
            // and the custom layout are applied to an already-created window.
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progressdialog);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either Wi-Fi state leads to checkConnectionAndLoad, which decides again from actual
        // network availability.
        if (requestCode == wifiRequestCode) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                checkConnectionAndLoad();
            } else {
                checkConnectionAndLoad();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        AppLogger.log("BRANCHMAGIC", "ERROE NULL1");
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.title);
        nextButton = findViewById(R.id.nextBT);
        translationHelper = new StringTranslator();
        // Starts loading languages before the button listener is set, so a fast response can fill
        // the list before any tap.
        checkConnectionAndLoad();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a list has loaded, a tap retries the connection check and fetch instead of
                // proceeding.
                if (languages == null || languages.isEmpty()) {
                    checkConnectionAndLoad();
                    return;
                }
                if(selectedLanguage!=null) {
                    showProgressDialog();
                    // The ID, the code and both URLs are saved before the translation request, so
                    // they persist even if that request fails.
                    AppSettings.getInstance(SelectLanguageActivity.this).putInt(SelectLanguageActivity.this, AppConstants.languageIdKey, selectedLanguage.getLanguageID());
                    AppSettings.getInstance(SelectLanguageActivity.this).putString(SelectLanguageActivity.this, AppConstants.languageCodeKey, selectedLanguage.getLanguageCode());
                    // Appends the language query constant and the code to the server's about-us
                    // URL. For example, code "fr" gives aboutUs + languageCodeQuery + "fr".
                    AppSettings.getInstance(SelectLanguageActivity.this).putString(SelectLanguageActivity.this, "about_us", aboutUs + AppConstants.languageCodeQuery + selectedLanguage.getLanguageCode());
                    AppSettings.getInstance(SelectLanguageActivity.this).putString(SelectLanguageActivity.this, "TermsConditionUrl", termsConditionUrl + AppConstants.languageCodeQuery + selectedLanguage.getLanguageCode());
                    // The button is disabled while the request runs and re-enabled after 5
                    // seconds, whether or not the request has finished.
                    nextButton.setEnabled(false);
                    fetchTranslations(selectedLanguage.getLanguageCode());
                    // Keep the button disabled for a while to avoid repeated taps
                    final int DELAY_TIME = 5000;
                    nextButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nextButton.setEnabled(true);
                        }
                    }, DELAY_TIME);


                }else{
                    AppSettings.getInstance(SelectLanguageActivity.this).showMessage(SelectLanguageActivity.this,
                            translationHelper.translate(getString(R.string.tagSelectLanguageToast), SelectLanguageActivity.this));
                }
            }
        });
        // The title goes through the translator, and the same text is registered as the current
        // screen name.
        String title = translationHelper.translate(getResources().getString(R.string.tagSelectLanguage), this);
        titleView.setText(title);
        AppSettings.getInstance(this).setCurrentScreen(title, getClass().getName());
    }

}
