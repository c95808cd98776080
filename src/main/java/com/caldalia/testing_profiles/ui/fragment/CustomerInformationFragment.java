/*
 * Collects a customer's identity, address and device identifier on one of three forms (a single
 * email form, or a residential or commercial form picked with a radio group), mirrors each edit to
 * a peer over a socket, and submits the result. onCreateView builds the screen once, choosing the
 * email form or the radio forms from the stored IsRetailStoreChoice flag, filling the
 * identity-type spinners from the server and wiring watchers and listeners. Pressing Next
 * validates the visible form, then checkEmailAndProceed asks the server whether the account is
 * flagged for deletion. If it is not, proceedToNextScreen copies the form into fields and
 * submitInfo uploads them with the offer data and images, opening the receipt screen on success.
 * Both spinners share one identityTypes list whose first entry is a placeholder with id 0, and
 * isProgrammaticToggle guards the radio listener while code flips the buttons itself.
 */
package com.caldalia.testing_profiles.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.network.ApiFactory;
import app.network.ApiRequest;
import app.network.ResponseCallback;

import com.caldalia.R;
import com.caldalia.ApiController.APIInterface;
import com.caldalia.activities.MainActivity;
import com.caldalia.customViews.CustomEditText;
import com.caldalia.models.DataPojo;
import com.caldalia.models.DeclarationTest;
import com.caldalia.models.DocumentsTypePojo;
import com.caldalia.models.SocketDataSync;
import com.google.android.material.textfield.TextInputLayout;

import app.adapters.DocumentTypeAdapter;

import app.chat.BaseFragment;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import app.config.ApiField;
import app.config.AppConstants;
import app.config.FragmentType;

import app.barometer.AppInitializer;
import app.barometer.HeaderFragment;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import utils.ApiUrls;
import utils.AppLogger;
import utils.AppSettings;
import utils.FileHelper;

import app.socket.EventNames;
import app.socket.SocketClient;
import io.socket.client.IO;
import translation.StringTranslator;

/**
 * Acts as its own spinner selection listener and as the focus listener for every form field, so
 * onItemSelected and onFocusChange both switch on the view id to tell the callers apart.
 */
public class CustomerInformationFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {

    /**
     * Created in onCreateView and again in onResume if absent; every hint, error message and title
     * shown here passes through its translate call, so it must exist before applyHints or
     * loadValidationMessages runs.
     */
    StringTranslator stringResolver;

    @BindView(R.id.commercial_spinner)
    Spinner spinner_Commercial;


    @BindView(R.id.resedential_sellerFirstNameET)
    EditText resedential_sellerFirstNameET;


    /**
     * The plain String fields from here on are filled by proceedToNextScreen from whichever form
     * is active and then read by submitInfo, so they hold the last submitted values rather than
     * live text.
     */
    String lastName;
    String pesel;
    String street;
    String buildingNumber;
    String apartmentNumber;
    String accountNumber;
    String postCode;
    String idNumber;
    String city;
    String idType;
    /**
     * Rebuilt from scratch by buildDeclarationList on every submit and sent by submitInfo under
     * the "Declarations" key.
     */
    ArrayList<HashMap<String, Object>> declarationList;
    //Declare the object of array defined in pojo class
    ArrayList<DeclarationTest> declarations;
    String sellerFirstName;
    String address1, address2, address3, contactNumber, email;
    /**
     * Set to false by the residential branch and true by the commercial branch of
     * proceedToNextScreen, and sent to the server as the commercial-seller flag.
     */
    boolean isCommercialSeller;
    /**
     * Read back from the bundle in proceedToNextScreen, so it is false whenever the IMEI field is
     * disabled or its text matched neither the serial nor the digits pattern.
     */
    boolean isManualImei;
    String imei, serialNumber;
    String companyName;
    String nip;

    /**
     * Replaced with a new instance each time loadDocumentTypes succeeds; the reset methods call
     * notifyDataSetChanged on whichever instance is current, which is bound to the current
     * identityTypes list.
     */
    private DocumentTypeAdapter identityTypeAdapter;
    /**
     * Read from the "OFFER_PRICE_OBJECT" argument in onCreateView and again in
     * proceedToNextScreen; submitInfo and buildDeclarationList dereference it, so the fragment
     * expects that argument to be present.
     */
    private DataPojo offerData;
    /**
     * Holds the id of the last real identity type picked in either spinner; selecting the
     * placeholder at position 0 returns early in onItemSelected and leaves this value unchanged.
     */
    private int identityTypeId;

    @BindView(R.id.form_type_radio_btn)
    RadioGroup form_type_radio_btn;
    @BindView(R.id.residental_form_main_layout)
    LinearLayout residental_form_main_layout;
    @BindView(R.id.commercial_form_main_layout)
    LinearLayout commercial_form_main_layout;
    @BindView(R.id.radi_group_tiitle_layout)
    LinearLayout radi_group_tiitle_layout;


    //universal_form layout work
    @BindView(R.id.universal_form_main_layout)
    LinearLayout universal_form_main_layout;
    @BindView(R.id.universal_emailET)
    CustomEditText universal_emailET;


    @BindView(R.id.resedential_last_name_ET)
    EditText resedential_last_name_ET;
    @BindView(R.id.resedential_peselET)
    EditText resedential_peselET;
    @BindView(R.id.residential_spinner)
    Spinner residential_spinner;
    @BindView(R.id.imeiET)
    EditText imeiET;
    @BindView(R.id.resedential_streetET)
    EditText resedential_streetET;
    @BindView(R.id.resedential_building_numberET)
    EditText resedential_building_numberET;
    @BindView(R.id.resedential_apartment_numberET)
    EditText resedential_apartment_numberET;
    @BindView(R.id.resedential_acc_number_ET)
    EditText resedential_acc_number_ET;
    @BindView(R.id.resedential_city_ET)
    EditText resedential_city_ET;
    @BindView(R.id.resedential_idnumberET)
    EditText resedential_idnumberET;
    @BindView(R.id.resedential_post_code_ET)
    EditText resedential_post_code_ET;
    @BindView(R.id.residential_spinner_text)
    TextView residential_spinner_text;
    @BindView(R.id.spinner_text_comercial_)
    TextView spinner_text_comercial_;

    @BindView(R.id.data_handel_checkbox)
    CheckBox data_handel_checkbox;
    @BindView(R.id.btn_next)
    Button btnNext;

    @BindView(R.id.commercial_company_name_ET)
    CustomEditText commercial_company_name_ET;
    @BindView(R.id.commercial_nip_ET)
    CustomEditText commercial_nip_ET;
    @BindView(R.id.commercial_reprenstive_first_name_ET)
    CustomEditText commercial_reprenstive_first_name_ET;
    @BindView(R.id.commercial_reprenstive_last_name_ET)
    CustomEditText commercial_reprenstive_last_name_ET;
    @BindView(R.id.commercial_pesel_ET)
    CustomEditText commercial_pesel_ET;
    @BindView(R.id.commercial_street_ET)
    CustomEditText commercial_street_ET;
    @BindView(R.id.commercial_building_number_ET)
    CustomEditText commercial_building_number_ET;
    @BindView(R.id.commercial_apartment_numberET)
    CustomEditText commercial_apartment_numberET;
    @BindView(R.id.comercial_acc_number_ET)
    CustomEditText comercial_acc_number_ET;
    @BindView(R.id.comercial_post_code_ET)
    CustomEditText comercial_post_code_ET;
    @BindView(R.id.comercial_city_ET)
    CustomEditText comercial_city_ET;
    @BindView(R.id.comercial_idnumber_ET)
    CustomEditText comercial_idnumber_ET;

    @BindView(R.id.commercial_company_name_FET)
    TextInputLayout commercial_company_name_FET;
    @BindView(R.id.commercial_nip_FET)
    TextInputLayout commercial_nip_FET;
    @BindView(R.id.commercial_reprenstive_first_name_FET)
    TextInputLayout commercial_reprenstive_first_name_FET;
    @BindView(R.id.commercial_reprenstive_last_name_FET)
    TextInputLayout commercial_reprenstive_last_name_FET;
    @BindView(R.id.commercial_pesel_FET)
    TextInputLayout commercial_pesel_FET;
    @BindView(R.id.commercial_street_FET)
    TextInputLayout commercial_street_FET;
    @BindView(R.id.commercial_building_number_FET)
    TextInputLayout commercial_building_number_FET;
    @BindView(R.id.commercial_apartment_numberFET)
    TextInputLayout commercial_apartment_numberFET;
    @BindView(R.id.comercial_acc_number_FET)
    TextInputLayout comercial_acc_number_FET;
    @BindView(R.id.comercial_postcode_FET)
    TextInputLayout comercial_postcode_FET;
    @BindView(R.id.comercial_city_FET)
    TextInputLayout comercial_city_FET;
    @BindView(R.id.comercial_idNumber_FET)
    TextInputLayout comercial_idNumber_FET;

    @BindView(R.id.resedential_sellerFirstNameFET)
    TextInputLayout resedential_sellerFirstNameFET;
    @BindView(R.id.resedential_last_name_FET)
    TextInputLayout resedential_last_name_FET;
    @BindView(R.id.resedential_peselFET)
    TextInputLayout resedential_peselFET;
    @BindView(R.id.resedential_building_numberFET)
    TextInputLayout resedential_building_numberFET;
    @BindView(R.id.resedential_streetFET)
    TextInputLayout resedential_streetFET;
    @BindView(R.id.resedential_apartment_numberFET)
    TextInputLayout resedential_apartment_numberFET;
    @BindView(R.id.resedential_txtpostcode_FET)
    TextInputLayout resedential_txtpostcode_FET;
    @BindView(R.id.resedential_txtcity_FET)
    TextInputLayout resedential_txtcity_FET;
    @BindView(R.id.resedential_txtidNumber_FET)
    TextInputLayout resedential_txtidNumber_FET;
    @BindView(R.id.resedential_txtacc_number_FET)
    TextInputLayout resedential_txtacc_number_FET;
    @BindView(R.id.universal_email_FET)
    TextInputLayout universal_email_FET;

    @BindView(R.id.spinner_error_res)
    TextView spinner_error_res;
    @BindView(R.id.spinner_error_com)
    TextView spinner_error_com;

    @BindView(R.id.residental_form)
    RadioButton residental_form_btn;
    @BindView(R.id.commercial_form_btn)
    RadioButton commercial_form_btn;

    @BindView(R.id.scrollView)
    ScrollView scrollView;

    /**
     * bottomReached and scrollBottomSent alternate so each scroll direction is reported once:
     * reaching the bottom sends ScrollDown and arms the top check, and reaching the top again
     * sends ScrollUp and re-arms the bottom check.
     */
    boolean bottomReached = true;
    boolean scrollBottomSent;
    /**
     * True only while code calls setChecked on the radio buttons; the radio group listener checks
     * it so that those programmatic changes never open the switch-form dialog again.
     */
    boolean isProgrammaticToggle = false;

    /**
     * Cached across onCreateView calls; when the fragment's view is created again the same
     * inflated tree is returned and the whole setup block is skipped.
     */
    private View rootView;
    private String firstNameError;
    private String lastNameError;
    String sellerNameError;
    String contactNameError;
    String streetError;
    String buildingError;
    String cityValidationError;
    String postCodeError;
    String peselError;
    String selectIdError;
    String idNumberValidationError;
    String universalEmailError;
    String idNumberErrorMessage;
    String requestUniqueId;
    private String commercialCityError;
    private String commercialCompanyNameError;
    private String commercialNipError;
    private String commercialPeselError;
    private String commercialStreetError;
    private String commercialBuildingError;
    private String commercialPostCodeError;
    private String commercialIdError;
    private String commercialIdNumberError;
    /**
     * Written in beforeTextChanged: true while the post code text before an edit is shorter than
     * three characters.
     */
    boolean postCodeAutoFormat = true;
    /**
     * Filled with local file paths whose entries submitInfo turns into multipart image parts;
     * created empty in onCreateView.
     */
    private ArrayList<String> imagePaths;
    private ArrayList<Boolean> imageUploadFlags;
    private Dialog switchFormDialog;
    private Dialog deleteAccountDialog;
    Unbinder unbinder;
    private ProgressDialog progressDialog;
    private boolean isRecycled;
    private String offerPrice, orderId, udiId;
    private ArrayList<DocumentsTypePojo> identityTypes;
    private String uniqueId;
    /**
     * Set once attachFocusListeners has run.
     */
    private boolean listenersAttached = false;
    private boolean dataHandlingChecked;
    private Context context;
    private boolean isAlreadyRegistered = false;
    private String defaultValueText = "";
    private String defaultSerial = "";

    /**
     * Registers this fragment as the focus listener for every input on the three forms plus both
     * spinners and the IMEI field, so onFocusChange can clear a field's error when it gains focus
     * and validate the IMEI when it loses focus.
     */
    private void attachFocusListeners() {
        listenersAttached = true;
        resedential_sellerFirstNameET.setOnFocusChangeListener(this);
        resedential_last_name_ET.setOnFocusChangeListener(this);
        resedential_peselET.setOnFocusChangeListener(this);
        resedential_streetET.setOnFocusChangeListener(this);
        resedential_building_numberET.setOnFocusChangeListener(this);
        resedential_apartment_numberET.setOnFocusChangeListener(this);
        resedential_city_ET.setOnFocusChangeListener(this);
        resedential_post_code_ET.setOnFocusChangeListener(this);
        resedential_idnumberET.setOnFocusChangeListener(this);
        residential_spinner.setOnFocusChangeListener(this);
        resedential_acc_number_ET.setOnFocusChangeListener(this);
        spinner_Commercial.setOnFocusChangeListener(this);

        commercial_reprenstive_first_name_ET.setOnFocusChangeListener(this);
        commercial_reprenstive_last_name_ET.setOnFocusChangeListener(this);
        commercial_pesel_ET.setOnFocusChangeListener(this);
        commercial_street_ET.setOnFocusChangeListener(this);
        commercial_building_number_ET.setOnFocusChangeListener(this);
        commercial_apartment_numberET.setOnFocusChangeListener(this);
        comercial_city_ET.setOnFocusChangeListener(this);
        comercial_post_code_ET.setOnFocusChangeListener(this);
        comercial_idnumber_ET.setOnFocusChangeListener(this);
        commercial_company_name_ET.setOnFocusChangeListener(this);
        commercial_nip_ET.setOnFocusChangeListener(this);
        comercial_acc_number_ET.setOnFocusChangeListener(this);

        universal_emailET.setOnFocusChangeListener(this);
        imeiET.setOnFocusChangeListener(this);
    }

    /**
     * Loads the translated validation messages first, because the watchers and submit checks read
     * those fields. Each translated hint is parsed as HTML so markup in the strings is rendered,
     * and setHintEnabled(false) is applied after setHint on every layout, which keeps the floating
     * hint switched off on all the input layouts.
     */
    private void applyHints() {
        loadValidationMessages();
        // Residential form
        String sellerHint = stringResolver.translate(getString(R.string.tagplaceholder_resendential_SellerName), getActivity());
        String lastHint = stringResolver.translate(getString(R.string.tagrepresentive_form_last_name_placeholder), getActivity());
        String peselHint = stringResolver.translate(getString(R.string.tagplacholder_PESEL), getActivity());
        String streetHint = stringResolver.translate(getString(R.string.tagplacholder_Street), getActivity());
        String buildingHint = stringResolver.translate(getString(R.string.tagplacholder_BuildingNumber), getActivity());
        String apartmentHint = stringResolver.translate(getString(R.string.tagplacholder_ApartmentNumber), getActivity());
        String postHint = stringResolver.translate(getString(R.string.tagplaceholder_postCode), getActivity());
        String cityHint = stringResolver.translate(getString(R.string.tagPlaceholder_city), getActivity());
        String idHint = stringResolver.translate(getString(R.string.tagplacholder_IdNumber), getActivity());
        String accountHint = stringResolver.translate(getString(R.string.tagplacholder_AccNumber), getActivity());
        String emailHint = stringResolver.translate(getString(R.string.taguniversal_email_hint), getActivity());

        universal_email_FET.setHint(Html.fromHtml(emailHint));
        universal_email_FET.setHintEnabled(false);
        resedential_sellerFirstNameFET.setHint(Html.fromHtml(sellerHint));
        resedential_last_name_FET.setHint(Html.fromHtml(lastHint));
        resedential_peselFET.setHint(Html.fromHtml(peselHint));
        resedential_building_numberFET.setHint(Html.fromHtml(buildingHint));
        resedential_streetFET.setHint(Html.fromHtml(streetHint));
        resedential_apartment_numberFET.setHint(Html.fromHtml(apartmentHint));
        resedential_txtpostcode_FET.setHint(Html.fromHtml(postHint));
        resedential_txtcity_FET.setHint(Html.fromHtml(cityHint));
        resedential_txtidNumber_FET.setHint(Html.fromHtml(idHint));
        resedential_txtacc_number_FET.setHint(Html.fromHtml(accountHint));

        resedential_sellerFirstNameFET.setHintEnabled(false);
        resedential_last_name_FET.setHintEnabled(false);
        resedential_peselFET.setHintEnabled(false);
        resedential_building_numberFET.setHintEnabled(false);
        resedential_streetFET.setHintEnabled(false);
        resedential_apartment_numberFET.setHintEnabled(false);
        resedential_txtpostcode_FET.setHintEnabled(false);
        resedential_txtcity_FET.setHintEnabled(false);
        resedential_txtidNumber_FET.setHintEnabled(false);
        resedential_txtacc_number_FET.setHintEnabled(false);


        // Commercial form
        String commercialCompanyNameHint = stringResolver.translate(getString(R.string.tagplaceholder_commercial_companyName), getActivity());
        String commercialNipNumberHint = stringResolver.translate(getString(R.string.tagplaceholder_commercial_nip), getActivity());
        String commercialRepresentiveFirstNameHint = stringResolver.translate(getString(R.string.tagplaceholder_commercial_firstName), getActivity());
        String commercialRepresentiveLastNameHint = stringResolver.translate(getString(R.string.tagplaceholder_commercial_last_name), getActivity());
        String commercialPeselNumberHint = stringResolver.translate(getString(R.string.tagplacholder_commercial_pesel), getActivity());
        String commercialStreetHint = stringResolver.translate(getString(R.string.tagplacholder_commercial_street), getActivity());
        String commercialBuildingNumberHint = stringResolver.translate(getString(R.string.tagplacholder_commercial_builing_number), getActivity());
        String commercialApartmentNumberHint = stringResolver.translate(getString(R.string.tagplacholder_commercial_apartment_number), getActivity());
        String commercialPostHint = stringResolver.translate(getString(R.string.tagplaceholder_commercial_Post), getActivity());
        String commercialCityHint = stringResolver.translate(getString(R.string.tagplaceholder_commercial_City), getActivity());
        String commercialIdNumberHint = stringResolver.translate(getString(R.string.tagplacholder_commercial_idNumber), getActivity());
        String commercialAccountNumberHint = stringResolver.translate(getString(R.string.tagplacholder_commercial_AccNumber), getActivity());

        commercial_company_name_FET.setHint(Html.fromHtml(commercialCompanyNameHint));
        commercial_nip_FET.setHint(Html.fromHtml(commercialNipNumberHint));
        commercial_reprenstive_first_name_FET.setHint(Html.fromHtml(commercialRepresentiveFirstNameHint));
        commercial_reprenstive_last_name_FET.setHint(Html.fromHtml(commercialRepresentiveLastNameHint));
        commercial_pesel_FET.setHint(Html.fromHtml(commercialPeselNumberHint));
        commercial_street_FET.setHint(Html.fromHtml(commercialStreetHint));
        commercial_building_number_FET.setHint(Html.fromHtml(commercialBuildingNumberHint));
        commercial_apartment_numberFET.setHint(Html.fromHtml(commercialApartmentNumberHint));
        comercial_postcode_FET.setHint(Html.fromHtml(commercialPostHint));
        comercial_city_FET.setHint(Html.fromHtml(commercialCityHint));
        comercial_idNumber_FET.setHint(Html.fromHtml(commercialIdNumberHint));
        comercial_acc_number_FET.setHint(Html.fromHtml(commercialAccountNumberHint));

        commercial_company_name_FET.setHintEnabled(false);
        commercial_nip_FET.setHintEnabled(false);
        commercial_reprenstive_first_name_FET.setHintEnabled(false);
        commercial_reprenstive_last_name_FET.setHintEnabled(false);
        commercial_pesel_FET.setHintEnabled(false);
        commercial_street_FET.setHintEnabled(false);
        commercial_building_number_FET.setHintEnabled(false);
        commercial_apartment_numberFET.setHintEnabled(false);
        comercial_postcode_FET.setHintEnabled(false);
        comercial_city_FET.setHintEnabled(false);
        comercial_idNumber_FET.setHintEnabled(false);
        comercial_acc_number_FET.setHintEnabled(false);
    }

    /**
     * Runs when the residential spinner is touched. If the list holds only the placeholder (size 0
     * or 1) and the network is up, it disables the spinner and refetches the types; every callback
     * of loadDocumentTypes re-enables it. Returning false leaves the touch unconsumed, so the
     * spinner still handles it normally.
     */
    private boolean onResidentialSpinnerTouch(View v, MotionEvent event) {
        if ((identityTypes.isEmpty() || identityTypes.size() <= 1) && AppSettings.isNetworkAvailable(context)) {
            residential_spinner.setEnabled(false);
            loadDocumentTypes();
        }
        return false;
    }

    /**
     * Mirror of onResidentialSpinnerTouch for the commercial spinner; both trigger the same fetch
     * because the two spinners share one list and one adapter.
     */
    private boolean onCommercialSpinnerTouch(View v, MotionEvent event) {
        if ((identityTypes.isEmpty() || identityTypes.size() <= 1) && AppSettings.isNetworkAvailable(context)) {
            spinner_Commercial.setEnabled(false);
            loadDocumentTypes();
        }
        return false;
    }

    /**
     * Cancel handler of the switch-form dialog. backToCommercial carries the dialog's
     * leavingCommercial flag, so a user who tapped residential from a filled commercial form gets
     * commercial re-checked. The toggle flag is raised around the setChecked calls so the radio
     * listener, which sees a non-empty form, does not open a second dialog.
     */
    private void onFormSwitchCancelled(boolean backToCommercial, View v) {
        isProgrammaticToggle = true;
        if (backToCommercial) {
            residental_form_btn.setChecked(false);
            commercial_form_btn.setChecked(true);
        } else {
            commercial_form_btn.setChecked(false);
            residental_form_btn.setChecked(true);
        }
        isProgrammaticToggle = false;
        switchFormDialog.cancel();
        // Tells the peer the dialog is closed, matching the true sent when showFormSwitchDialog
        // opened it.
        sendFormVisibilityEvent(false);
    }

    /**
     * Resets the error look of the commercial inputs that validation can flag plus the commercial
     * spinner; apartment and account number carry no checks and are left alone.
     */
    private void clearCommercialErrors() {
        clearFieldError(commercial_company_name_FET, commercial_company_name_ET);
        clearFieldError(commercial_nip_FET, commercial_nip_ET);
        clearFieldError(commercial_reprenstive_first_name_FET, commercial_reprenstive_first_name_ET);
        clearFieldError(commercial_reprenstive_last_name_FET, commercial_reprenstive_last_name_ET);
        clearFieldError(commercial_pesel_FET, commercial_pesel_ET);
        clearFieldError(commercial_street_FET, commercial_street_ET);
        clearFieldError(commercial_building_number_FET, commercial_building_number_ET);
        clearFieldError(comercial_postcode_FET, comercial_post_code_ET);
        clearFieldError(comercial_city_FET, comercial_city_ET);
        clearFieldError(comercial_idNumber_FET, comercial_idnumber_ET);
        clearSpinnerError(spinner_Commercial, spinner_error_com);
    }

    /**
     * Residential counterpart of clearCommercialErrors; apartment and account number are again
     * excluded.
     */
    private void clearResidentialErrors() {
        clearFieldError(resedential_sellerFirstNameFET, resedential_sellerFirstNameET);
        clearFieldError(resedential_last_name_FET, resedential_last_name_ET);
        clearFieldError(resedential_peselFET, resedential_peselET);
        clearFieldError(resedential_streetFET, resedential_streetET);
        clearFieldError(resedential_building_numberFET, resedential_building_numberET);
        clearFieldError(resedential_txtcity_FET, resedential_city_ET);
        clearFieldError(resedential_txtidNumber_FET, resedential_idnumberET);
        clearFieldError(resedential_txtpostcode_FET, resedential_post_code_ET);
        clearSpinnerError(residential_spinner, spinner_error_res);
    }

    /**
     * Undoes a spinner error by restoring the white background and hiding its separate error
     * TextView.
     */
    private void clearSpinnerError(Spinner spinner, TextView errorView) {
        spinner.setBackgroundResource(R.color.white);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Clears both the error text and the error slot of the TextInputLayout, then restores the box
     * and field backgrounds, which validation may have recoloured.
     */
    private void clearFieldError(TextInputLayout layout, EditText field) {
        layout.setError(null);
        layout.setErrorEnabled(false);
        layout.setBoxBackgroundColor(getResources().getColor(R.color.dark_grey));
        field.setBackgroundResource(R.color.white);
    }

    /**
     * Empties every commercial input, unticks the data-handling checkbox and the identity label,
     * then rebuilds the shared identity list as just the id-0 placeholder and refetches it.
     * Because both spinners use that list, the residential spinner is reset to the placeholder as
     * well.
     */
    private void resetCommercialForm() {
        data_handel_checkbox.setChecked(false);
        spinner_text_comercial_.setText("");
        commercial_company_name_ET.setText("");
        commercial_nip_ET.setText("");
        commercial_reprenstive_first_name_ET.setText("");
        commercial_reprenstive_last_name_ET.setText("");
        commercial_pesel_ET.setText("");
        commercial_street_ET.setText("");
        commercial_building_number_ET.setText("");
        commercial_apartment_numberET.setText("");
        comercial_acc_number_ET.setText("");
        comercial_post_code_ET.setText("");
        comercial_city_ET.setText("");
        comercial_idnumber_ET.setText("");
        identityTypes.clear();
        String proofOfIdentityText = stringResolver.translate(getString(R.string.tagproof_of_identity), getActivity());
        DocumentsTypePojo identity = new DocumentsTypePojo();
        identity.setIdentityTypeID(0);
        identity.setIdentityValue(proofOfIdentityText);
        identityTypes.add(identity);
        identityTypeAdapter.notifyDataSetChanged();
        loadDocumentTypes();
    }

    /**
     * Residential counterpart of resetCommercialForm; it also rebuilds the shared identity list,
     * so the commercial spinner is reset too.
     */
    private void resetResidentialForm() {
        data_handel_checkbox.setChecked(false);
        residential_spinner_text.setText("");
        resedential_sellerFirstNameET.setText("");
        resedential_last_name_ET.setText("");
        resedential_peselET.setText("");
        resedential_streetET.setText("");
        resedential_building_numberET.setText("");
        resedential_apartment_numberET.setText("");
        resedential_acc_number_ET.setText("");
        resedential_post_code_ET.setText("");
        resedential_city_ET.setText("");
        resedential_idnumberET.setText("");
        identityTypes.clear();
        String proofOfIdentityText = stringResolver.translate(getString(R.string.tagproof_of_identity), getActivity());
        DocumentsTypePojo identity = new DocumentsTypePojo();
        identity.setIdentityTypeID(0);
        identity.setIdentityValue(proofOfIdentityText);
        identityTypes.add(identity);
        identityTypeAdapter.notifyDataSetChanged();
        loadDocumentTypes();
    }

    /**
     * Builds the parameters for the account check. The EmailAddress key carries the typed email on
     * the universal form, otherwise the trimmed PESEL of whichever form the radio group has
     * checked.
     */
    private HashMap<String, Object> buildCheckEmailParams() {
        HashMap<String, Object> params = new HashMap<>();
        // An exception inside the block is only printed, so the caller still gets whatever keys
        // were added before it was thrown.
        try {
            String emailOrPesel;
            if (universal_form_main_layout.getVisibility() == View.VISIBLE) {
                emailOrPesel = email;
            } else if (form_type_radio_btn.getCheckedRadioButtonId() == R.id.residental_form) {
                emailOrPesel = resedential_peselET.getText().toString().trim();
            } else {
                emailOrPesel = commercial_pesel_ET.getText().toString().trim();
            }
            params.put("EmailAddress", emailOrPesel);
            params.put("EnterprisePartnerID", AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.enterprisePartnerIdKey, ""));
            // IsEncrypted is derived from the stored enterprise partner id, not from the email:
            // for example a stored id "123456" has length 6 and gives true, while "12345" or an
            // empty id gives false.
            params.put("IsEncrypted", AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.enterprisePartnerIdKey, "").length() > 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    // ── Text Watchers & Socket Events ──────────────────────────────────────────

    class TextChangeWatcher implements TextWatcher {

        private EditText editText;
        private String socketKey;

        public TextChangeWatcher(EditText editText, String socketKey) {
            this.editText = editText;
            this.socketKey = socketKey;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Compares by reference to find out which post code field this watcher belongs to; the
            // other fields skip this step.
            if (resedential_post_code_ET == editText) {
                postCodeAutoFormat = !(s.toString().length() >= 3);
            } else if (comercial_post_code_ET == editText) {
                postCodeAutoFormat = !(s.toString().length() >= 3);

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs the live validator for the field on every keystroke; fields with no case in
            // validateFieldOnChange fall through its default and are not checked here.
            validateFieldOnChange(editText);

            // Insert the post code dash after the second digit
            if (resedential_post_code_ET == editText) {
                try {
                    // Returning when the text already ends with a dash stops a deletion from
                    // re-adding it: erasing "3" from "12-3" leaves "12-", which is three
                    // characters long but is left as it is.
                    if (resedential_post_code_ET.getText().toString().endsWith("-")) {
                        return;
                    }
                    // Typing "12" then "3" gives s = "123"; the dash goes in at index 2, giving
                    // "12-3", and the cursor moves to the end. setText re-enters this watcher with
                    // "12-3", whose length is 4, so no second dash is added.
                    if (s.length() == 3) {
                        resedential_post_code_ET.setText(new StringBuilder(s).insert(s.length() - 1, "-").toString());
                        resedential_post_code_ET.setSelection(resedential_post_code_ET.getText().length());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (comercial_post_code_ET == editText) {
                try {
                    if (comercial_post_code_ET.getText().toString().endsWith("-")) {
                        return;
                    }
                    if (s.length() == 3) {
                        comercial_post_code_ET.setText(new StringBuilder(s).insert(s.length() - 1, "-").toString());
                        comercial_post_code_ET.setSelection(comercial_post_code_ET.getText().length());

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }


        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every change, including the dash inserted above and the clears done by the reset
            // methods, is forwarded to the peer with the field's socket key and the full current
            // text.
            sendFieldChangedEvent(socketKey, s.toString());
        }

    }

    /**
     * Binds each form field to its own socket key; the keys are the field names the peer receives,
     * so renaming one changes what the peer sees. universal_emailET is attached last.
     */
    private void attachSocketTextWatchers() {
        resedential_sellerFirstNameET.addTextChangedListener(
                new TextChangeWatcher(resedential_sellerFirstNameET, "resedential_sellerFirstName_socketKey"));

        resedential_last_name_ET.addTextChangedListener(
                new TextChangeWatcher(resedential_last_name_ET, "resedential_last_name_socketKey"));

        resedential_peselET.addTextChangedListener(
                new TextChangeWatcher(resedential_peselET, "resedential_pesel_socketKey"));

        resedential_streetET.addTextChangedListener(
                new TextChangeWatcher(resedential_streetET, "resedential_street_socketKey"));

        resedential_building_numberET.addTextChangedListener(
                new TextChangeWatcher(resedential_building_numberET, "resedential_building_number_socketKey"));

        resedential_apartment_numberET.addTextChangedListener(
                new TextChangeWatcher(resedential_apartment_numberET, "resedential_apartment_number_socketKey"));

        resedential_idnumberET.addTextChangedListener(
                new TextChangeWatcher(resedential_idnumberET, "resedential_idnumber_socketKey"));

        resedential_post_code_ET.addTextChangedListener(
                new TextChangeWatcher(resedential_post_code_ET, "resedential_post_code_socketKey"));

        resedential_city_ET.addTextChangedListener(
                new TextChangeWatcher(resedential_city_ET, "resedential_city_socketKey"));

        resedential_acc_number_ET.addTextChangedListener(
                new TextChangeWatcher(resedential_acc_number_ET, "resedential_account_number_socketKey"));

        commercial_company_name_ET.addTextChangedListener(
                new TextChangeWatcher(commercial_company_name_ET, "commercial_company_name_socketKey"));

        commercial_nip_ET.addTextChangedListener(
                new TextChangeWatcher(commercial_nip_ET, "commercial_nip_socketKey"));

        commercial_reprenstive_first_name_ET.addTextChangedListener(
                new TextChangeWatcher(commercial_reprenstive_first_name_ET, "commercial_reprenstive_first_name_socketKey"));

        commercial_reprenstive_last_name_ET.addTextChangedListener(
                new TextChangeWatcher(commercial_reprenstive_last_name_ET, "commercial_reprenstive_last_name_socketKey"));

        commercial_pesel_ET.addTextChangedListener(
                new TextChangeWatcher(commercial_pesel_ET, "commercial_pesel_socketKey"));

        commercial_street_ET.addTextChangedListener(
                new TextChangeWatcher(commercial_street_ET, "commercial_street_socketKey"));

        commercial_building_number_ET.addTextChangedListener(
                new TextChangeWatcher(commercial_building_number_ET, "commercial_building_number_socketKey"));

        commercial_apartment_numberET.addTextChangedListener(
                new TextChangeWatcher(commercial_apartment_numberET, "commercial_apartment_number_socketKey"));

        comercial_post_code_ET.addTextChangedListener(
                new TextChangeWatcher(comercial_post_code_ET, "comercial_post_code_socketKey"));

        comercial_city_ET.addTextChangedListener(
                new TextChangeWatcher(comercial_city_ET, "comercial_city_socketKey"));

        comercial_idnumber_ET.addTextChangedListener(
                new TextChangeWatcher(comercial_idnumber_ET, "comercial_idnumber_socketKey"));

        comercial_acc_number_ET.addTextChangedListener(
                new TextChangeWatcher(comercial_acc_number_ET, "comercial_account_number_socketKey"));
        
        universal_emailET.addTextChangedListener(new TextChangeWatcher(universal_emailET, "universal_email_socketKey"));
        

    }

    // ── Dialogs & Navigation ───────────────────────────────────────────────────

    private void showFormSwitchDialog(final boolean leavingCommercial) {
        // Tells the peer a confirmation dialog is visible before it is built. leavingCommercial is
        // true when the user picked residential while the commercial form held data, and false for
        // the opposite move. The dialog cannot be cancelled by back or outside touches, so it
        // closes only through its two buttons.
        sendFormVisibilityEvent(true);
        switchFormDialog = new Dialog(context);
        switchFormDialog.setCancelable(false);
        switchFormDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        switchFormDialog.setContentView(R.layout.switch_dialog_layoutas);
        Button proceedButton = switchFormDialog.findViewById(R.id.proceed_form);
        Button cancelButton = switchFormDialog.findViewById(R.id.canclDb);
        cancelButton.setOnClickListener(v -> onFormSwitchCancelled(leavingCommercial, v));
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // leavingCommercial is true when the user tapped residential while the commercial
                // form held data. This branch completes that move: it shows residential, empties
                // the commercial form and tells the peer the seller is not commercial.
                if (leavingCommercial) {
                    // The flag is set before either setChecked call, because each call re-enters
                    // the radio listener, which would otherwise see a non-empty form and open
                    // another dialog.
                    isProgrammaticToggle = true;
                    commercial_form_btn.setChecked(false);
                    residental_form_btn.setChecked(true);
                    commercial_form_main_layout.setVisibility(View.GONE);
                    residental_form_main_layout.setVisibility(View.VISIBLE);

                    resetCommercialForm();
                    sendFieldBooleanEvent("IsCommercial_Seller_socketKey", false);
                    clearResidentialErrors();

                } else {
                    isProgrammaticToggle = true;
                    residental_form_btn.setChecked(false);
                    commercial_form_btn.setChecked(true);
                    residental_form_main_layout.setVisibility(View.GONE);
                    commercial_form_main_layout.setVisibility(View.VISIBLE);

                    // Empties the residential form, sends the commercial flag as true and clears
                    // old commercial errors, mirroring the residential branch above.
                    resetResidentialForm();
                    sendFieldBooleanEvent("IsCommercial_Seller_socketKey", true);
                    clearCommercialErrors();

                }
                isProgrammaticToggle = false;
                switchFormDialog.cancel();
                sendFormVisibilityEvent(false);
            }
        });
        switchFormDialog.show();
    }

    /**
     * Passes the temporary transaction id, quoted price, creation date and the remote-sale flag to
     * RecieptInformationScreenFragment under the keys that screen reads, and shows it in the
     * container.
     */
    private void openReceiptScreen(String transactionId, String offerPrice, String date, boolean isRemote) {
        Bundle bundle = new Bundle();
        bundle.putString("TempTransactionID", transactionId);
        bundle.putString("OFFER_PRICE", offerPrice);
        bundle.putString("CREATED_DATE", date);
        bundle.putBoolean("isRemote", isRemote);
        Fragment fragment = new RecieptInformationScreenFragment();
        fragment.setArguments(bundle);
        addFragment(R.id.container, fragment, FragmentType.MANUAL_TEST_FRAGMENT.name(), false);
    }

    /**
     * Reports the dialog to the peer before showing it. Its OK button empties whichever radio form
     * is checked, unticks the data-handling box, reports the dialog closed and dismisses it; the
     * isShowing check keeps a repeated tap after dismissal from resetting the form again.
     */
    private void showAccountDeletedDialog() {
        sendFieldBooleanEvent("isDeleteAccount_box", true);
        deleteAccountDialog = new Dialog(getActivity());
        deleteAccountDialog.setCancelable(false);
        deleteAccountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteAccountDialog.setContentView(R.layout.note_trade_in);
        Button okButton = deleteAccountDialog.findViewById(R.id.okck);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteAccountDialog.isShowing()) {
                    if (form_type_radio_btn.getCheckedRadioButtonId() == R.id.residental_form) {
                        resetResidentialForm();
                        clearResidentialErrors();

                    } else {
                        resetCommercialForm();
                        clearCommercialErrors();

                    }

                    data_handel_checkbox.setChecked(false);
                    sendFieldBooleanEvent("isDeleteAccount_box", false);
                    deleteAccountDialog.dismiss();
                }
            }
        });
        deleteAccountDialog.show();
    }

    /**
     * Builds a new dialog only when none is showing, so calls while one is up do nothing. The
     * custom layout and transparent window background are applied after the first show, since a
     * ProgressDialog installs its own content when first shown and would replace a layout set
     * earlier; the second show is then a no-op on an already shown dialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Objects.requireNonNull(progressDialog.getWindow());
            Window window = progressDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressdialog);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    // ── Validation & Submit ────────────────────────────────────────────────────

    /**
     * Validates the Commercial form fields and calls {@link #checkEmailAndProceed(boolean)}
     * when all validations pass.
     */
    private void validateCommercialAndSubmit() {
        // Only the company name, NIP and post code checks gate the commercial submit, evaluated
        // left to right with short-circuiting, so the first failing field stops the rest from
        // being checked. checkEmailAndProceed(false) makes the later data copy read the commercial
        // fields.
        if (AppSettings.validateName(commercial_company_name_ET, commercialCompanyNameError, commercial_company_name_FET)
                && AppSettings.validateNip(commercial_nip_ET, commercialNipError, commercial_nip_FET) && AppSettings.validatePostCode(comercial_post_code_ET, commercialPostCodeError, comercial_postcode_FET)) {
            checkEmailAndProceed(false);
        }
    }

    /**
     * Validates the Residential form fields and calls {@link #checkEmailAndProceed(boolean)}
     * when all validations pass.
     */
    private void validateResidentialAndSubmit() {
        // Gates the residential submit on first name, last name, PESEL and post code, in that
        // order, stopping at the first failure; success passes true so proceedToNextScreen reads
        // the residential fields.
        if (AppSettings.validateName(resedential_sellerFirstNameET, sellerNameError, resedential_sellerFirstNameFET) && AppSettings.validateName(resedential_last_name_ET, lastNameError, resedential_last_name_FET) && AppSettings.validatePesel(resedential_peselET, peselError, resedential_peselFET) && AppSettings.validatePostCode(resedential_post_code_ET, postCodeError, resedential_txtpostcode_FET)) {
            checkEmailAndProceed(true);
        }
    }

    /**
     * Dispatches a real-time field validator based on the view that changed.
     *
     * @param editText the {@link EditText} that triggered the change event
     */
    @SuppressLint("NonConstantResourceId")
    private void validateFieldOnChange(EditText editText) {
        // Each case clears the field's error only when its validator passes; when it fails, the
        // validator is left to show the error on the layout with the message loaded by
        // loadValidationMessages.
        switch (editText.getId()) {
            case R.id.resedential_sellerFirstNameET: {
                if (AppSettings.validateName(resedential_sellerFirstNameET, sellerNameError, resedential_sellerFirstNameFET)) {
                    clearFieldError(resedential_sellerFirstNameFET, editText);
                }
                break;
            }
            case R.id.resedential_last_name_ET: {
                if (AppSettings.validateName(resedential_last_name_ET, lastNameError, resedential_last_name_FET)) {
                    clearFieldError(resedential_last_name_FET, editText);
                }
                break;
            }
            case R.id.resedential_peselET: {
                if (AppSettings.validatePesel(resedential_peselET, peselError, resedential_peselFET)) {
                    clearFieldError(resedential_peselFET, editText);
                }
                break;
            }
            case R.id.resedential_post_code_ET: {
                if (AppSettings.validatePostCode(resedential_post_code_ET, postCodeError, resedential_txtpostcode_FET)) {
                    clearFieldError(resedential_txtpostcode_FET, editText);
                }
                break;
            }
            case R.id.commercial_company_name_ET: {
                if (AppSettings.validateName(commercial_company_name_ET, commercialCompanyNameError, commercial_company_name_FET)) {
                    clearFieldError(commercial_company_name_FET, editText);
                }
                break;
            }
            case R.id.commercial_nip_ET: {
                if (AppSettings.validateNip(commercial_nip_ET, commercialNipError, commercial_nip_FET)) {
                    clearFieldError(commercial_nip_FET, editText);
                }
                break;
            }
            case R.id.comercial_post_code_ET: {
                if (AppSettings.validatePostCode(comercial_post_code_ET, commercialPostCodeError, comercial_postcode_FET)) {
                    clearFieldError(comercial_postcode_FET, editText);
                }
                break;
            }
            case R.id.universal_emailET: {

                // This branch only acts while the email form is shown. A non-empty valid email
                // enables Next, but Next is then disabled again if the data-handling box is
                // unticked; so Next is active only with a valid email and a ticked box. An email
                // that is typed and then fully erased unticks and locks the box and enables Next,
                // so an empty email can still proceed.
                if (universal_form_main_layout.getVisibility() == View.VISIBLE) {
                    int length = editText.getText().toString().trim().length();
                    if (length > 0) {
                        if (AppSettings.validateEmail(universal_emailET, universalEmailError, universal_email_FET, btnNext)) {
                            clearFieldError(universal_email_FET, editText);
                            btnNext.setEnabled(true);
                            btnNext.setBackgroundResource(R.drawable.start_btn_hover);
                            btnNext.setTextAppearance(context, R.style.Button_Postive);

                        }
                        data_handel_checkbox.setEnabled(true);
                        if (!data_handel_checkbox.isChecked()) {
                            btnNext.setEnabled(false);
                            btnNext.setBackgroundResource(R.drawable.disabled_btn);
                            btnNext.setTextAppearance(context, R.style.Button_Disabled);

                        }
                    } else {
                        clearFieldError(universal_email_FET, editText);
                        data_handel_checkbox.setChecked(false);
                        data_handel_checkbox.setEnabled(false);
                        btnNext.setEnabled(true);
                        btnNext.setBackgroundResource(R.drawable.start_btn_hover);
                        btnNext.setTextAppearance(context, R.style.Button_Postive);

                    }
                }
                break;
            }
            default:
                break;
        }
    }

    // ── Navigation & Data Collection ──────────────────────────────────────────

    /**
     * Collects the form data into a {@link Bundle}, builds the declaration list
     * and submits the customer information.
     *
     * @param isResidental {@code true} if the residential form is active,
     *                     {@code false} for the commercial form.
     */
    private void proceedToNextScreen(boolean isResidental) {
        try {
            // The offer object is read from the arguments again here, so it reflects the arguments
            // at submit time.
            Log.d("offer price  customer", String.valueOf(offerPrice));
            if (getArguments() != null) {
                offerData = getArguments().getParcelable("OFFER_PRICE_OBJECT");
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("OFFER_PRICE_OBJECT", offerData);

            // Values already known to be blank are stored as empty strings; only email, the offer
            // identifiers and image list come from fields set in onCreateView or onNextClicked.
            bundle.putString("email", email);
            bundle.putString("confirm_email", "");
            bundle.putString("contact_number", "");
            bundle.putString("adres1", "");
            bundle.putString("adres2", "");
            bundle.putString("adres3", "");
            bundle.putString("offer_price", offerPrice);
            bundle.putString("order_id", orderId);
            bundle.putString("udi_id", udiId);
            bundle.putInt("customer_id", 0);
            bundle.putStringArrayList("image_list", imagePaths);
            bundle.putBoolean("recycle", isRecycled);
            bundle.putBoolean("isAlredyRegistered", isAlreadyRegistered);


            bundle.putInt("IdentityTypeID", identityTypeId);
            // When the email form was used, onNextClicked also passes true, so the hidden
            // residential fields are read here as well.
            if (isResidental) {

                sellerFirstName = resedential_sellerFirstNameET.getText().toString().trim();
                lastName = resedential_last_name_ET.getText().toString().trim();
                pesel = resedential_peselET.getText().toString().trim();
                street = resedential_streetET.getText().toString().trim();
                buildingNumber = resedential_building_numberET.getText().toString().trim();
                apartmentNumber = resedential_apartment_numberET.getText().toString().trim();
                accountNumber = resedential_acc_number_ET.getText().toString().trim();
                postCode = resedential_post_code_ET.getText().toString().trim();
                idNumber = resedential_idnumberET.getText().toString().trim();
                city = resedential_city_ET.getText().toString().trim();
                // idType comes from the label text beside the spinner, which onItemSelected keeps
                // in step with the selected entry.
                idType = residential_spinner_text.getText().toString().trim();
                isCommercialSeller = false;
                bundle.putString("Seller_name", sellerFirstName);
                bundle.putString("last_name", lastName);
                bundle.putString("PESEL", pesel);
                bundle.putString("Street", street);
                bundle.putString("Building_Number", buildingNumber);
                bundle.putString("Apartment_Number", apartmentNumber);
                bundle.putString("Account_Number", accountNumber);
                bundle.putString("post_code", postCode);
                bundle.putString("ID_Number", idNumber);
                bundle.putString("city", city);
                bundle.putString("id_type", idType);
                bundle.putBoolean("IsCommercialSeller", isCommercialSeller);

            } else {
                companyName = commercial_company_name_ET.getText().toString().trim();
                nip = commercial_nip_ET.getText().toString().trim();
                sellerFirstName = commercial_reprenstive_first_name_ET.getText().toString().trim();
                lastName = commercial_reprenstive_last_name_ET.getText().toString().trim();
                pesel = commercial_pesel_ET.getText().toString().trim();
                street = commercial_street_ET.getText().toString().trim();
                buildingNumber = commercial_building_number_ET.getText().toString().trim();
                apartmentNumber = commercial_apartment_numberET.getText().toString().trim();
                accountNumber = comercial_acc_number_ET.getText().toString().trim();
                postCode = comercial_post_code_ET.getText().toString().trim();
                city = comercial_city_ET.getText().toString().trim();
                idType = spinner_text_comercial_.getText().toString().trim();
                idNumber = comercial_idnumber_ET.getText().toString().trim();
                isCommercialSeller = true;

                bundle.putString("CompanyName", companyName);
                bundle.putString("NIP", nip);
                bundle.putString("Seller_name", sellerFirstName);
                bundle.putString("last_name", lastName);
                bundle.putString("PESEL", pesel);
                bundle.putString("Street", street);
                bundle.putString("Building_Number", buildingNumber);
                bundle.putString("Apartment_Number", apartmentNumber);
                bundle.putString("Account_Number", accountNumber);
                bundle.putString("post_code", postCode);
                bundle.putString("city", city);
                bundle.putString("id_type", idType);
                bundle.putString("ID_Number", idNumber);
                bundle.putBoolean("IsCommercialSeller", isCommercialSeller);


            }
            // IMEI or serial number
            String imeiOrSerialNumber = imeiET.getText().toString().trim();
            // When the IMEI field is editable its text is classified: letters and digits with at
            // least one letter, such as "AB12CD", go in as a serial number; digits only, such as
            // "356938035643809", go in as an IMEI. Text matching neither, including an empty
            // field, writes none of these keys.
            if (imeiET.isEnabled()) {
                if (imeiOrSerialNumber.matches("^[a-zA-Z0-9]*$") && !imeiOrSerialNumber.matches("^[0-9]*$")) {
                    bundle.putBoolean("IsManualIMEI", true);
                    bundle.putString("Serial_no", imeiOrSerialNumber);
                    bundle.putString("imei", "");

                } else if (imeiOrSerialNumber.matches("[0-9]+")) {

                    bundle.putBoolean("IsManualIMEI", true);
                    bundle.putString("imei", imeiOrSerialNumber);
                    bundle.putString("Serial_no", "");
                }
            } else {
                // A locked field means onCreateView prefilled it from stored values, so the stored
                // MMR_3 and MMR_1 strings are sent instead of the text.
                bundle.putBoolean("IsManualIMEI", false);
                bundle.putString("Serial_no", AppSettings.getInstance(getActivity()).getString(getActivity(), ApiField.MMR_3.name(), ""));
                bundle.putString("imei", AppSettings.getInstance(getActivity()).getString(getActivity(), ApiField.MMR_1.name(), ""));

            }
            // submitInfo sends these: the typed IMEI or serial, else the stored values.
            isManualImei = bundle.getBoolean("IsManualIMEI");
            // The defaults here apply only when a key was never written, which happens when the
            // editable text matched neither pattern; the stored values are then used.
            serialNumber = bundle.getString("Serial_no", AppSettings.getInstance(getActivity()).getString(getActivity(), ApiField.MMR_3.name(), ""));
            imei = bundle.getString("imei", AppSettings.getInstance(getActivity()).getString(getActivity(), ApiField.MMR_1.name(), ""));

            // The declaration list must be built before submitInfo, which puts declarationList
            // into the request map.
            buildDeclarationList();
            submitInfo();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the reference after dismissing so the next showProgressDialog creates a new dialog;
     * when no dialog is showing the reference is kept.
     */
    private void dismissProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // ── Socket event senders ───────────────────────────────────────────────────

    private void sendFormVisibilityEvent(boolean isVisible) {
        try {
            String qrCodeId = AppSettings.getInstance(context).getString(context, "QrCodeID", "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UniqueID", AppSettings.getInstance(context).getString(context, AppConstants.androidIdKey, ""));
            jsonObject.put("QrCodeID", qrCodeId);
            jsonObject.put("visibilty_Status", isVisible);
            if (socketClient != null && socketClient.socket.connected()) {
                socketClient.emit("customer_form_change_popup", jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one text field's value under its socket key on the "custumer_form_field" event; called
     * from every TextChangeWatcher and from spinner selections.
     */
    private void sendFieldChangedEvent(String key, String value) {
        try {
            String qrCodeId = AppSettings.getInstance(context).getString(context, "QrCodeID", "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UniqueID", AppSettings.getInstance(context).getString(context, AppConstants.androidIdKey, ""));
            jsonObject.put("QrCodeID", qrCodeId);
            jsonObject.put("Field_Name", key);
            jsonObject.put("Field_Value", value);
            if (socketClient != null && socketClient.socket.connected()) {
                socketClient.emit("custumer_form_field", jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same event and payload shape as sendFieldChangedEvent, but Field_Value is a JSON boolean;
     * used for the form type, checkbox and delete-account flags.
     */
    private void sendFieldBooleanEvent(String key, boolean value) {
        try {
            String qrCodeId = AppSettings.getInstance(context).getString(context, "QrCodeID", "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UniqueID", AppSettings.getInstance(context).getString(context, AppConstants.androidIdKey, ""));
            jsonObject.put("QrCodeID", qrCodeId);
            jsonObject.put("Field_Name", key);
            jsonObject.put("Field_Value", value);
            if (socketClient != null && socketClient.socket.connected()) {
                socketClient.emit("custumer_form_field", jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ── API calls ──────────────────────────────────────────────────────────────

    /**
     * Fetches document identity types from the server and populates both spinners.
     */
    private void loadDocumentTypes() {
        // Requests the identity types for the stored enterprise partner id. Every callback
        // re-enables both spinners, undoing the disable done by the touch handlers.
        new ApiRequest<Response<SocketDataSync>>()
                .execute(ApiFactory.createRetrofit(context).create(APIInterface.class).getDocumentsType(AppSettings.getInstance(context).getString(context, AppConstants.enterprisePartnerIdKey, "")), context, new ResponseCallback<Response<SocketDataSync>>() {
                    @Override
                    public void onRefused(Response<SocketDataSync> response) {
                        residential_spinner.setEnabled(true);
                        spinner_Commercial.setEnabled(true);
                    }

                    @Override
                    public void onNext(Response<SocketDataSync> response) {
                        residential_spinner.setEnabled(true);
                        spinner_Commercial.setEnabled(true);
                        // On success the list is rebuilt as the id-0 placeholder followed by the
                        // server entries in server order, so list position n maps to spinner
                        // position n. A fresh adapter is set on both spinners; a response without
                        // success leaves the current list and adapter in place.
                        if (response.body().isSuccess()) {
                            identityTypes.clear();
                            identityTypes = new ArrayList<>();
                            DocumentsTypePojo placeholder = new DocumentsTypePojo();
                            placeholder.setIdentityTypeID(0);
                            placeholder.setIdentityValue(stringResolver.translate(getString(R.string.tagproof_of_identity), getActivity()));
                            identityTypes.add(0, placeholder);
                            for (int i = 0; i < response.body().getData().getDocumentsTypeList().size(); i++) {
                                DocumentsTypePojo documentType = new DocumentsTypePojo();
                                documentType.setIdentityValue(response.body().getData().getDocumentsTypeList().get(i).getIdentityValue());
                                documentType.setIdentityTypeID(response.body().getData().getDocumentsTypeList().get(i).getIdentityTypeID());
                                identityTypes.add(documentType);
                            }
                            identityTypeAdapter = new DocumentTypeAdapter(context, android.R.layout.simple_spinner_item, identityTypes);

                            residential_spinner.setAdapter(identityTypeAdapter);
                            spinner_Commercial.setAdapter(identityTypeAdapter);
                        }

                    }

                    @Override
                    public void onError(Throwable error) {
                        residential_spinner.setEnabled(true);
                        spinner_Commercial.setEnabled(true);


                    }
                });
    }

    // ── Event handlers ─────────────────────────────────────────────────────────

    private void onNextClicked() {
        // The email form skips field validation and goes straight to the account check; its Next
        // state is already managed by the email watcher and checkbox listener.
        if (universal_form_main_layout.getVisibility() == View.VISIBLE) {
            email = universal_emailET.getText().toString().trim();
            checkEmailAndProceed(true);
        } else if (form_type_radio_btn.getCheckedRadioButtonId() == R.id.residental_form) {
            validateResidentialAndSubmit();
        } else {
            validateCommercialAndSubmit();
        }
    }

    /**
     * Static so it can be called with any activity; without a focused view a throwaway View still
     * supplies a call target for hideSoftInputFromWindow.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Tapping the label beside a spinner opens that spinner's dropdown.
     */
    private void openResidentialSpinner(View view) {
        residential_spinner.performClick();
    }

    private void openCommercialSpinner(View view) {
        spinner_Commercial.performClick();
    }

    /**
     * Only runs on API 23 and above, where View.setOnScrollChangeListener exists; below that no
     * scroll events are sent from here.
     */
    void attachScrollListener() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            AppSettings appSettings = AppSettings.getInstance(getActivity());
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // diff is the space left below the visible area: with a last child whose
                    // bottom is 2000, a view height of 800 and scrollY 1200, diff is 2000 - (800 +
                    // 1200) = 0, so the bottom has been reached.
                    View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                    if (diff == 0) {
                        if (bottomReached) {
                            Log.d("bottom", "bootom 0");
                            bottomReached = false;
                            if (socketClient != null)
                                socketClient.sendScreenScroll("ScrollDown", appSettings.getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.qrCodeId, "Customer_info");
                            scrollBottomSent = true;
                        }
                    } else if (scrollView.getScrollY() == 0) {
                        if (scrollBottomSent) {
                            Log.d("bottom", "top");
                            scrollBottomSent = false;
                            if (socketClient != null)
                                socketClient.sendScreenScroll("ScrollUp", appSettings.getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.qrCodeId, "Customer_info");
                            bottomReached = true;

                        }
                    }

                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Builds the multipart images, the declaration map and a long positional parameter list for
     * the submit call. The argument order must match APIInterface.submitInfo exactly, because most
     * of the values are strings or ints and a swap would still compile.
     */
    public void submitInfo() {

        boolean isRetail;

        boolean isPDF;

        isPDF = AppSettings.getInstance(getActivity()).getBoolean(getActivity(), AppConstants.isPdfKey, false);
        // The stored quoted price int is turned into a string, parsed back as a float and passed
        // to roundToInt with 0; the result is sent as a string further down.
        int price = AppSettings.getInstance(getActivity()).roundToInt(0, Float.parseFloat(String.valueOf(AppSettings.getInstance(getActivity()).getInt(getActivity(), AppConstants.actualQuotedPriceKey, 0))));
        final MultipartBody.Part[] parts = new MultipartBody.Part[imagePaths.size()];
        for (int index = 0; index < imagePaths.size(); index++) {
            try {
                Log.e("isPDFVALUE", String.valueOf(isPDF));
                AppLogger.log("NNNN", "requestUploadSurvey: survey image " + index + " " + imagePaths.get(index));
                // With the PDF flag set the path is uploaded as it is; otherwise
                // FileHelper.prepareFile produces the file, given the index plus "_" (for example
                // "0_") as its prefix. Every part uses the form field name "image".
                if (isPDF) {
                    File file = new File(imagePaths.get(index));
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
                    parts[index] = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
                } else {
                    File file = FileHelper.prepareFile(getActivity(), imagePaths.get(index), index + "_");
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
                    parts[index] = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The default is false, as for the form shown, so a missing key counts as a remote sale.
        isRetail = AppSettings.getInstance(getActivity()).getBoolean(getActivity(), "IsRetailStoreChoice", false);
        // The same flag chose the form in onCreateView, so the email form always submits as a
        // remote sale and the radio forms never do.
        final boolean isRemoteSale = !isRetail;
        APIInterface restapiSubmit = ApiFactory.createRetrofit(getActivity()).create(APIInterface.class);
        AppSettings appSettings = AppSettings.getInstance(getActivity());

        ApiRequest<Response<SocketDataSync>> requestit = new ApiRequest<>();
        HashMap arrayListHashMap = new HashMap();
        // The map sent under "Declarations" holds the list buildDeclarationList filled.
        arrayListHashMap.put("Declarations", declarationList);

        requestit.execute(restapiSubmit.submitInfo(companyName, nip, isCommercialSeller, sellerFirstName, "", "", pesel, street, apartmentNumber, buildingNumber, idNumber, AppSettings.getInstance(getActivity()).getInt(getActivity(), AppConstants.actualQuotedPriceKey, 0), 0, AppSettings.getInstance(getActivity()).getString(getActivity(), "QrCodeID", ""), AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.androidIdKey, ""), orderId, udiId, "", lastName, 0, email, address1, address2, offerData.getPercentageDeduction(), address3, contactNumber, postCode, city, identityTypeId, offerData.getMcheckInformationID(),
                price + "", serialNumber, imei, isManualImei, offerData.getFailTestId(), offerData.getPassTestId(), offerData.getUserID(), offerData.getStoreID(), offerData.getEnterprisePartnerID(), offerData.getSKUID(), offerData.getCatalogPartnerPricingID(), offerData.getLocationID(), parts, appSettings.getString(getActivity(), "MMR_4", ""),
                appSettings.getString(getActivity(), AppConstants.marketNameKey, Build.MODEL), appSettings.getString(getActivity(), "MMR_6", ""), AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.devicePriceKey, ""), AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.tradeInValidityDaysKey, ""), AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.quoteExpireDaysKey, ""), arrayListHashMap, AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.storeTypeKey, ""), 0, "", "", accountNumber, "", "", AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.currencySymbolKey, ""), "", "", "", "", "", isRecycled,
                "",0,"",isRemoteSale)
                , getActivity(), new ResponseCallback<Response<SocketDataSync>>() {

                    @Override
                    public void onRefused(Response<SocketDataSync> response) {
                        // On a refused response the server message is shown when a body exists,
                        // otherwise the HTTP message, then the progress dialog opened by
                        // checkEmailAndProceed is closed.
                        try {
                            SocketDataSync socketDataSyncData = response.body();
                            AppSettings.getInstance(getActivity()).showMessage(getActivity(), socketDataSyncData != null ? socketDataSyncData.getMessage() : response.message());
                            dismissProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(Response<SocketDataSync> response) {
                        try {
                            if (response.isSuccessful()) {
                                SocketDataSync socketDataSyncData = response.body();
                                if (socketDataSyncData != null) {
                                    if (socketDataSyncData.isSuccess()) {
                                        // Even after a successful submit the server may report the
                                        // account as deleted, in which case the delete dialog is
                                        // shown instead of the receipt.
                                        if (response.body().getData().isAccountDeleted()) {
                                            showAccountDeletedDialog();
                                        } else {
                                            AppSettings.getInstance(getActivity()).showMessage(getActivity(), stringResolver.translate(getString(com.caldalia.R.string.tagsucess), getActivity()));
                                            DataPojo dataObject = socketDataSyncData.getData();
                                            String mTransactionId = dataObject.getTempTransactionID();
                                            // The temporary transaction id is also stored under
                                            // tempOrderIdKey before the receipt screen opens.
                                            AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.tempOrderIdKey, mTransactionId);
                                            openReceiptScreen(mTransactionId, dataObject.getQuotedPrice(), dataObject.getOrderCreatedOn(), isRemoteSale);
                                        }
                                    } else {
                                        AppSettings.getInstance(getActivity()).showMessage(getActivity(), socketDataSyncData.getMessage());
                                        if (getActivity() != null) {
                                            // Clears the not-touchable window flag so the screen
                                            // accepts touches again after a rejected submit;
                                            // getActivity is null-checked since the fragment may
                                            // have been detached by then.
                                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                        }
                                        logEvent("CustomerInfo_Frag_Submit_Customer_info_api_error", response.toString());
                                    }
                                }
                            }
                            // Reached for every response that does not throw, so the dialog closes
                            // on success, rejection and a missing body alike.
                            dismissProgressDialog();
                        } catch (Exception e) {
                            dismissProgressDialog();

                            logEvent("CustomerInfo_Frag_Submit_Customer_info_api_exception", e.getMessage());

                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // Only an unknown-host error gets a user message; other errors close
                            // the dialog and are logged.
                            if ((e instanceof UnknownHostException)) {
                                AppSettings.getInstance(getActivity()).showMessage(getActivity(), stringResolver.translate(getString(com.caldalia.R.string.tagnoInternet_reset), getActivity()));
                            }
                            dismissProgressDialog();

                            logEvent("CustomerInfo_Frag_Submit_Customer_info_api_exception", e.getMessage());

                            AppLogger.log("error", e.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        // Read on every call, before the cached-view check below, so uniqueId reflects the current
        // stored device id even when the setup block is skipped.
        uniqueId = AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.androidIdKey, "");


        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_custumer_information, container, false);
            unbinder = ButterKnife.bind(this, rootView);


            stringResolver = new StringTranslator();

            try {
                if (getArguments() != null) {
                    offerData = getArguments().getParcelable("OFFER_PRICE_OBJECT");

                    // offerPrice, orderId and udiId are read only when the recycle flag is false;
                    // for a recycled device they stay null and are sent that way.
                    isRecycled = getArguments().getBoolean("recycle");
                    if (!isRecycled) {

                        offerPrice = getArguments().getString("OFFER_PRICE");
                        orderId = getArguments().getString("ORDER_ID");
                        udiId = getArguments().getString("UDIID");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            context = getActivity();


            requestUniqueId = AppSettings.getInstance(context).getString(context, AppConstants.androidIdKey, "");
            IO.Options opts = new IO.Options();

            // Needs stringResolver and the ButterKnife bindings, so it must follow both.
            applyHints();


            String url = ApiUrls.sharedSocketUrl + "?RequestUniqueID=" + requestUniqueId;
            // The socket URL carries the stored device id as RequestUniqueID; no listener is set,
            // so this screen only sends events and uses the connection state.
            socketClient = new SocketClient.SocketBuilder(url, opts).setExtraEvents(EventNames.connectedEvent).setListener(null).build();


            // Created before the radio text and adapter setup because the spinners, the touch
            // handlers and the reset methods all use it.
            identityTypes = new ArrayList<>();

            String residentialformtitle = stringResolver.translate(getString(R.string.tagplacholder_radio_btn_first), getActivity());
            String commercialformtitle = stringResolver.translate(getString(R.string.tagplacholder_radio_btn_second), getActivity());


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                residental_form_btn.setText(Html.fromHtml(residentialformtitle, Html.FROM_HTML_MODE_COMPACT));
                commercial_form_btn.setText(Html.fromHtml(commercialformtitle, Html.FROM_HTML_MODE_COMPACT));

            } else {
                residental_form_btn.setText(Html.fromHtml(residentialformtitle));
                commercial_form_btn.setText(Html.fromHtml(commercialformtitle));
            }
            // A retail-store choice shows the radio forms with Next disabled until the
            // data-handling box is ticked. Otherwise only the email form is shown, the box stays
            // disabled until an email is typed, and Next keeps its layout state.
            boolean isRetailStore = AppSettings.getInstance(getActivity()).getBoolean(getActivity(), "IsRetailStoreChoice", false);
            if (isRetailStore) {
                universal_form_main_layout.setVisibility(View.GONE);
                btnNext.setEnabled(false);
                btnNext.setBackgroundResource(R.drawable.disabled_btn);
                btnNext.setTextAppearance(context, R.style.Button_Disabled);
            } else {
                data_handel_checkbox.setEnabled(false);

                universal_form_main_layout.setVisibility(View.VISIBLE);
                radi_group_tiitle_layout.setVisibility(View.GONE);
                residental_form_main_layout.setVisibility(View.GONE);
                commercial_form_main_layout.setVisibility(View.GONE);
            }

            // Seeds the list with the id-0 placeholder so the spinners show a prompt while the
            // server fetch below runs.
            String proofOfIdentityText = stringResolver.translate(getString(R.string.tagproof_of_identity), getActivity());

            DocumentsTypePojo identity = new DocumentsTypePojo();
            identity.setIdentityTypeID(0);
            identity.setIdentityValue(proofOfIdentityText);
            identityTypes.add(identity);
            identityTypeAdapter = new DocumentTypeAdapter(context, android.R.layout.simple_spinner_item, identityTypes);

            residential_spinner.setAdapter(identityTypeAdapter);
            residential_spinner.setOnItemSelectedListener(this);


            spinner_Commercial.setAdapter(identityTypeAdapter);
            spinner_Commercial.setOnItemSelectedListener(this);

            loadDocumentTypes();//load dropdown value from server

            residential_spinner_text.setOnClickListener(view -> openResidentialSpinner(view));
            spinner_text_comercial_.setOnClickListener(view -> openCommercialSpinner(view));

            form_type_radio_btn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // i is the newly checked id. A switch goes through directly when the form
                    // being left is empty; otherwise, unless code is toggling the buttons itself,
                    // the confirmation dialog decides. The commercial test includes
                    // spinner_Commercial and the residential test includes residential_spinner, so
                    // a chosen identity type also counts as data.
                    if (i == R.id.residental_form) {
                        if (AppSettings.isCommercialFormEmpty(commercial_company_name_ET, commercial_nip_ET, commercial_reprenstive_first_name_ET, commercial_reprenstive_last_name_ET, commercial_pesel_ET, commercial_street_ET, commercial_building_number_ET, commercial_apartment_numberET, comercial_post_code_ET, comercial_city_ET, comercial_idnumber_ET, comercial_acc_number_ET, spinner_Commercial)) {

                            commercial_form_btn.setChecked(false);
                            residental_form_btn.setChecked(true);
                            data_handel_checkbox.setChecked(false);
                            commercial_form_main_layout.setVisibility(View.GONE);
                            residental_form_main_layout.setVisibility(View.VISIBLE);
                            sendFieldBooleanEvent("IsCommercial_Seller_socketKey", false);
                            clearResidentialErrors();
                        } else if (!isProgrammaticToggle) {
                            showFormSwitchDialog(true);
                        }
                    } else if (AppSettings.isResidentialFormEmpty(resedential_sellerFirstNameET, resedential_last_name_ET, resedential_peselET, resedential_streetET, resedential_building_numberET, resedential_apartment_numberET, resedential_post_code_ET, resedential_city_ET, resedential_acc_number_ET, residential_spinner, resedential_idnumberET)) {

                        residental_form_btn.setChecked(false);
                        commercial_form_btn.setChecked(true);
                        data_handel_checkbox.setChecked(false);

                        residental_form_main_layout.setVisibility(View.GONE);
                        commercial_form_main_layout.setVisibility(View.VISIBLE);
                        sendFieldBooleanEvent("IsCommercial_Seller_socketKey", true);

                        clearCommercialErrors();

                    } else if (!isProgrammaticToggle) {
                        showFormSwitchDialog(false);
                    }

                }
            });


            residential_spinner.setOnTouchListener((v, event) -> onResidentialSpinnerTouch(v, event));

            spinner_Commercial.setOnTouchListener((v, event) -> onCommercialSpinnerTouch(v, event));


            // When the stored MMR_1 is "N/A" or equals the stored dummy IMEI, the field falls back
            // to MMR_3: empty and editable if MMR_3 is empty, otherwise prefilled and locked. A
            // real MMR_1 is shown and locked, and the lock state is what proceedToNextScreen uses
            // to choose typed or stored values.
            if (AppSettings.getInstance(context).getString(context, ApiField.MMR_1.name(), "").equalsIgnoreCase("N/A") || AppSettings.getInstance(context).getString(context, ApiField.MMR_1.name(), "").equalsIgnoreCase(AppSettings.getInstance(context).getString(context, AppConstants.dummyImeiKey, ""))) {
                // No usable IMEI: fall back to the serial number
                if (AppSettings.getInstance(context).getString(context, ApiField.MMR_3.name(), "").equalsIgnoreCase("")) {
                    imeiET.setText("");
                    imeiET.setEnabled(true);

                } else {
                    imeiET.setText(AppSettings.getInstance(context).getString(context, ApiField.MMR_3.name(), ""));
                    imeiET.setEnabled(false);

                }
            }
            else if (AppSettings.getInstance(context).getString(context, ApiField.MMR_1.name(), "").equalsIgnoreCase("N/A")) {
                imeiET.setEnabled(true);
                imeiET.setText("");


            } else {

                imeiET.setText(AppSettings.getInstance(context).getString(context, ApiField.MMR_1.name(), ""));
                imeiET.setEnabled(false);
            }

            try {

                String termsandcondition = stringResolver.translate(getString(R.string.tagpolicy_check_box_txt), getActivity());
                final String buttonTetx = stringResolver.translate(getString(R.string.tagdatapolicy_click), getActivity());
                SpannableStringBuilder ssb = new SpannableStringBuilder();


                ssb.append(Html.fromHtml(termsandcondition));
                Log.e("Text find span", buttonTetx + "   " + termsandcondition + "  " + ssb.toString());
                // Make the data policy part of the text clickable
                final int linkStart = ssb.toString().indexOf(buttonTetx);
                final int linkEnd = linkStart + buttonTetx.length();
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        try {

                            // Opens the stored data-handling URL in a browser; the catch keeps a
                            // blank or unopenable URL from crashing the tap.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.dataHandlingUrl, "")));

                            startActivity(browserIntent);
                            AppLogger.log("click", textView.toString() + "hi");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                    }
                };


                ssb.setSpan(clickSpan, linkStart, linkEnd, 0);

                data_handel_checkbox.setMovementMethod(LinkMovementMethod.getInstance());
                data_handel_checkbox.setText(ssb, TextView.BufferType.SPANNABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

// data handling box

            sendFieldBooleanEvent("data_Handling_checkbox", false);
            sendFieldBooleanEvent("isDeleteAccount_box", false);

            data_handel_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Ticking the box always reports it to the peer, but on the email form with a
                    // non-empty invalid email it returns before enabling Next. An empty email
                    // counts as acceptable, matching the watcher.
                    if (isChecked) {
                        sendFieldBooleanEvent("data_Handling_checkbox", true);
                        dataHandlingChecked = true;


                        if (universal_form_main_layout.getVisibility() == View.VISIBLE) {
                            if (universal_emailET.getText().toString().trim().length() != 0) {
                                if (!AppSettings.validateEmail(universal_emailET, universalEmailError, universal_email_FET, btnNext)) {
                                    return;
                                }
                            }
                        }

                        btnNext.setEnabled(true);
                        btnNext.setBackgroundResource(R.drawable.start_btn_hover);
                        btnNext.setTextAppearance(context, R.style.Button_Postive);

                    } else {
                        // Unticking always disables Next, whichever form is shown.
                        sendFieldBooleanEvent("data_Handling_checkbox", false);
                        dataHandlingChecked = false;
                        btnNext.setEnabled(false);
                        btnNext.setBackgroundResource(R.drawable.disabled_btn);
                        btnNext.setTextAppearance(context, R.style.Button_Disabled);

                    }
                }
            });


            imagePaths = new ArrayList<>();
            imageUploadFlags = new ArrayList<>();

            // Attached after the checkbox setup, at the end of the one-time block, so listeners
            // are registered once per cached view.
            attachFocusListeners();

            if (socketClient != null) {


                // The socket client also follows this scroll view itself; attachScrollListener
                // below replaces the view's scroll listener on API 23 and above.
                socketClient.setScrollViewScrollListener(scrollView, getActivity(), "Customer_info");
            }
            // Watchers are attached after the prefill above, so the initial IMEI text and the
            // setup are not broadcast by them.
            attachSocketTextWatchers();

        }
        // Runs on every onCreateView, outside the cached-view block, so the peer is told the
        // current form type whenever the view is returned again.
        if (form_type_radio_btn.getCheckedRadioButtonId() == R.id.residental_form) {
            sendFieldBooleanEvent("IsCommercial_Seller_socketKey", false);
        } else {
            sendFieldBooleanEvent("IsCommercial_Seller_socketKey", true);
        }

        // Called on every onCreateView, setting a new listener on the same scroll view each time.
        attachScrollListener();
        return rootView;
    }

    /**
     * Overrides BaseFragment's two-argument variant; this class builds its view in the
     * three-argument onCreateView instead.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * Loads every validation message through the translator; applyHints calls it, so the messages
     * exist before validation is first triggered. Only some of these fields are passed to
     * validators in this class.
     */
    public void loadValidationMessages() {
        sellerNameError = stringResolver.translate(getString(R.string.tagvalidSellerName), getActivity());
        idNumberErrorMessage = stringResolver.translate(getString(R.string.tagvalidIdentificationNumber), getActivity());

        contactNameError = stringResolver.translate(getString(R.string.tagvalidContactName), getActivity());
        peselError = stringResolver.translate(getString(R.string.tagvalidpesel), getActivity());
        streetError = stringResolver.translate(getString(R.string.tagvalidstreet), getActivity());
        buildingError = stringResolver.translate(getString(R.string.tagvalidbuildingnumber), getActivity());
        cityValidationError = stringResolver.translate(getString(R.string.tagvalidation_city), getActivity());

        postCodeError = stringResolver.translate(getString(R.string.tagvalidation_postalCode), getActivity());
        selectIdError = stringResolver.translate(getString(R.string.tagselectid), getActivity());
        idNumberValidationError = stringResolver.translate(getString(R.string.tagvalidIDNumber), getActivity());
        universalEmailError = stringResolver.translate(getString(R.string.tagvalid_universal_email), getActivity());


        commercialCompanyNameError = stringResolver.translate(getString(R.string.tagvalid_commercial_company_name), getActivity());
        commercialNipError = stringResolver.translate(getString(R.string.tagvalid_commercial_NipNumber), getActivity());
        firstNameError = stringResolver.translate(getString(R.string.tagvalid_commercial_firstName), getActivity());
        lastNameError = stringResolver.translate(getString(R.string.tagvalid_commercial_lastName), getActivity());
        commercialPeselError = stringResolver.translate(getString(R.string.tagvalid_commercial_Pesel), getActivity());
        commercialStreetError = stringResolver.translate(getString(R.string.tagvalid_commercial_Street), getActivity());
        commercialBuildingError = stringResolver.translate(getString(R.string.tagvalid_commercial_BuildingNumber), getActivity());
        commercialPostCodeError = stringResolver.translate(getString(R.string.tagvalid_commercial_post), getActivity());
        commercialCityError = stringResolver.translate(getString(R.string.tagvalid_commercial_city), getActivity());
        commercialIdError = stringResolver.translate(getString(R.string.tagvalid_commercial_selectid), getActivity());
        commercialIdNumberError = stringResolver.translate(getString(R.string.tagvalid_commercial_IDNumber), getActivity());
    }

    /**
     * Copies each of the offer's declarations into a map with four keys, converting the test and
     * detail to strings, then appends a fixed checkbox entry with id 1001, the confirmation text
     * and value false. An offer with two declarations therefore yields a list of three maps, the
     * fixed entry last.
     */
    public void buildDeclarationList() {
        declarationList = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < offerData.getDeclarationTestArrayList().size(); i++) {
            // add an element to the array list

            HashMap<String, Object> arl1 = new HashMap<>();
            arl1.put("DeclarationID", offerData.getDeclarationTestArrayList().get(i).getDeclarationID());
            arl1.put("DeclarationTest", String.valueOf(offerData.getDeclarationTestArrayList().get(i).getDeclarationTest()));
            arl1.put("DeclarationTestDetail", String.valueOf(offerData.getDeclarationTestArrayList().get(i).getDeclarationTestDetail()));
            arl1.put("DeclarationValue", offerData.getDeclarationTestArrayList().get(i).isDeclarationValue());
            declarationList.add(i, arl1);//add data to array list

        }


        HashMap<String, Object> arl1 = new HashMap<>();
        arl1.put("DeclarationID", 1001);
        arl1.put("DeclarationTest", "Checkbox");
        arl1.put("DeclarationTestDetail", getString(com.caldalia.R.string.txt_confirmationn));
        arl1.put("DeclarationValue", false);
        declarationList.add(arl1);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Sets the translated header title and shows the back button each time the screen resumes;
        // findFragment may return null, in which case the header is left as it is.
        super.onResume();
        if (stringResolver == null) stringResolver = new StringTranslator();
        String headerTitle = stringResolver.translate(getString(R.string.tagCustomerInformation), getActivity());
        HeaderFragment header = (HeaderFragment) findFragment(R.id.headerContainer);
        if (header != null) {
            header.setBackVisible(true);
            header.setTitle(headerTitle, getClass().getName());
        }
    }

    // ── Email check ────────────────────────────────────────────────────────────

    /**
     * Calls the API to check whether the account is flagged for deletion and,
     * if not, submits the customer information.
     *
     * @param isResidental {@code true} for residential, {@code false} for commercial.
     */
    public void checkEmailAndProceed(boolean isResidental) {
        // Opens the progress dialog; on the success path it stays open through proceedToNextScreen
        // and submitInfo, which closes it when the submit finishes.
        showProgressDialog();
        try {
            new ApiRequest<Response<SocketDataSync>>()
                    .execute(ApiFactory.createRetrofit(getActivity()).create(APIInterface.class).checkEmail(buildCheckEmailParams()), getActivity(), new ResponseCallback<Response<SocketDataSync>>() {
                        @Override
                        public void onRefused(Response<SocketDataSync> response) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            Toast.makeText(getActivity(), response.body() != null ? response.body().getMessage() : response.message(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onNext(Response<SocketDataSync> response) {
                            if (response.isSuccessful()) {
                                if (response.body().isSuccess()) {
                                    // Only a response with both status and deleteAccount set shows
                                    // the delete dialog; any other successful reply proceeds with
                                    // the submit.
                                    if (response.body().getData().isStatus() && response.body().getData().isDeleteAccount()) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                        showAccountDeletedDialog();
                                        return;
                                    }
                                    proceedToNextScreen(isResidental);
                                    return;

                                } else {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }

                                }
                            } else {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }
                            // Shown for a failed check or HTTP error; a successful check returns
                            // before this line.
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (progressDialog.isShowing()) {

                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            if ((e instanceof UnknownHostException)) {
                                // Only an unknown-host error gets this message; other errors just
                                // close the dialog.
                                Toast.makeText(getActivity(), "There is something went wrong with your Internet Connection Please reset your Internet Connection and try again", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── Error-clearing helpers ─────────────────────────────────────────────────

    /**
     * Clears the inline errors on the residential form fields.
     */
    public void clearResidentialErrorMessages() {
        try {
            resedential_sellerFirstNameET.setError(null, null);
            resedential_peselET.setError(null, null);
            resedential_streetET.setError(null, null);
            resedential_building_numberET.setError(null, null);
            resedential_apartment_numberET.setError(null, null);
            resedential_post_code_ET.setError(null, null);
            resedential_idnumberET.setError(null, null);
            resedential_city_ET.setError(null, null);
            resedential_acc_number_ET.setError(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── Focus & item selection callbacks ──────────────────────────────────────

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus clears a field's error so the user sees a clean box while typing; losing
        // focus leaves errors as they are for every case except the IMEI field.
        switch (v.getId()) {
            case R.id.universal_emailET: {
                if (hasFocus) {
                    clearFieldError(universal_email_FET, universal_emailET);
                }
                break;
            }
            case R.id.resedential_last_name_ET: {
                if (hasFocus) {
                    clearFieldError(resedential_last_name_FET, resedential_last_name_ET);
                }
                break;
            }
            case R.id.resedential_peselET: {
                if (hasFocus) {
                    clearFieldError(resedential_peselFET, resedential_peselET);
                }
                break;
            }
            case R.id.resedential_streetET: {
                if (hasFocus) {
                    clearFieldError(resedential_streetFET, resedential_streetET);
                }
                break;
            }
            case R.id.resedential_sellerFirstNameET: {
                if (hasFocus) {
                    clearFieldError(resedential_sellerFirstNameFET, resedential_sellerFirstNameET);
                }
                break;
            }
            case R.id.resedential_city_ET: {
                if (hasFocus) {
                    clearFieldError(resedential_txtcity_FET, resedential_city_ET);
                }
                break;
            }
            case R.id.resedential_building_numberET: {
                if (hasFocus) {
                    clearFieldError(resedential_building_numberFET, resedential_building_numberET);
                }
                break;
            }
            case R.id.resedential_idnumberET: {
                if (hasFocus) {
                    clearFieldError(resedential_txtidNumber_FET, resedential_idnumberET);
                }
                break;
            }
            case R.id.resedential_post_code_ET: {
                if (hasFocus) {
                    clearFieldError(resedential_txtpostcode_FET, resedential_post_code_ET);
                }
                break;
            }
            case R.id.comercial_city_ET: {
                if (hasFocus) {
                    clearFieldError(comercial_city_FET, comercial_city_ET);
                }
                break;
            }
            case R.id.comercial_idnumber_ET: {
                if (hasFocus) {
                    clearFieldError(comercial_idNumber_FET, comercial_idnumber_ET);
                }
                break;
            }
            case R.id.comercial_post_code_ET: {
                if (hasFocus) {
                    clearFieldError(comercial_postcode_FET, comercial_post_code_ET);
                }
                break;
            }
            case R.id.commercial_building_number_ET: {
                if (hasFocus) {
                    clearFieldError(commercial_building_number_FET, commercial_building_number_ET);
                }
                break;
            }
            case R.id.commercial_company_name_ET: {
                if (hasFocus) {
                    clearFieldError(commercial_company_name_FET, commercial_company_name_ET);
                }
                break;
            }
            case R.id.commercial_nip_ET: {
                if (hasFocus) {
                    clearFieldError(commercial_nip_FET, commercial_nip_ET);
                }
                break;
            }
            case R.id.commercial_pesel_ET: {
                if (hasFocus) {
                    clearFieldError(commercial_pesel_FET, commercial_pesel_ET);
                }
                break;
            }
            case R.id.commercial_reprenstive_first_name_ET: {
                if (hasFocus) {
                    clearFieldError(commercial_reprenstive_first_name_FET, commercial_reprenstive_first_name_ET);
                }
                break;
            }
            case R.id.commercial_reprenstive_last_name_ET: {
                if (hasFocus) {
                    clearFieldError(commercial_reprenstive_last_name_FET, commercial_reprenstive_last_name_ET);
                }
                break;
            }
            case R.id.commercial_street_ET: {
                if (hasFocus) {
                    clearFieldError(commercial_street_FET, commercial_street_ET);
                }
                break;
            }
            case R.id.imeiET: {
                boolean imeiValid = true;
                // Checked only when the field loses focus with text. A serial of letters and
                // digits must be 6 to 18 characters long, so "ABC12" is cleared and "ABC123" is
                // kept; an all-digit value must pass AppInitializer.isValidImei; anything else,
                // such as "12-34", is cleared.
                if (!hasFocus && imeiET.getText().toString().trim().length() >= 1) {
                    String input = imeiET.getText().toString().trim();
                    if (input.matches("^[a-zA-Z0-9]*$") && !input.matches("^[0-9]*$")) {
                        if (!(imeiET.getText().toString().trim().length() >= 6 && imeiET.getText().toString().trim().length() <= 18))
                            imeiValid = false;
                    } else if (input.matches("[0-9]+")) {
                        if (!AppInitializer.isValidImei(imeiET.getText().toString().trim()))
                            imeiValid = false;
                    } else {
                        imeiValid = false;
                    }
                }
                if (!imeiValid) imeiET.setText("");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The label text is set and the value sent to the peer for every position, with position 0
        // sent as an empty value; only a real entry clears the spinner error, empties the matching
        // ID number field and updates identityTypeId below.
        switch (parent.getId()) {
            case R.id.residential_spinner: {

                residential_spinner_text.setText(identityTypes.get(position).getIdentityValue());
                if (position == 0) {
                    sendFieldChangedEvent("residential_IdentityType_socketKey", "");

                } else {
                    sendFieldChangedEvent("residential_IdentityType_socketKey", identityTypes.get(position).getIdentityValue());

                }
                if (position <= 0) return;
                spinner_Commercial.setBackgroundResource(R.color.white);
                clearSpinnerError(residential_spinner, spinner_error_res);
                resedential_idnumberET.setText("");
                break;
            }
            case R.id.commercial_spinner: {
                spinner_text_comercial_.setText(identityTypes.get(position).getIdentityValue());
                if (position == 0) {
                    sendFieldChangedEvent("comercial_IdentityType_socketKey", "");

                } else {
                    sendFieldChangedEvent("comercial_IdentityType_socketKey", identityTypes.get(position).getIdentityValue());

                }
                if (position <= 0) return;
                comercial_idnumber_ET.setText("");
                residential_spinner.setBackgroundResource(R.color.white);
                clearSpinnerError(spinner_Commercial, spinner_error_com);
                break;
            }
            default:
                // A selection from any other view returns here without changing identityTypeId.
                return;
        }
        // Reads the id from the shared list, so both spinners must use the adapter built on
        // identityTypes for the positions to match.
        identityTypeId = identityTypes.get(position).getIdentityTypeID();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // ── View clicks ────────────────────────────────────────────────────────────

    @OnClick({R.id.btn_next})
    public void onViewClicked(View view) {
        // The keyboard is hidden before the network check, so it closes even when the no-internet
        // message is shown instead of submitting.
        if (view.getId() == R.id.btn_next) {
            CustomerInformationFragment.hideKeyboard(getActivity());
            if (AppSettings.isNetworkAvailable(getActivity())) {
                onNextClicked();
            } else {
                Toast.makeText(getActivity(), stringResolver.translate(getString(R.string.tagNoInternet), getActivity()), Toast.LENGTH_LONG).show();
            }
        }
    }
}
