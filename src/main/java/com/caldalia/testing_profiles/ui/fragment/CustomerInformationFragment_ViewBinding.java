/*
 * Binds CustomerInformationFragment's form views: the constructor looks up each view by resource
 * id inside the given root view, assigns it to the matching field of the fragment, and wires the
 * next button to the fragment's onViewClicked. A missing id or a view of the wrong class throws
 * during construction, leaving later fields unset. unbind undoes this by nulling every field the
 * constructor set and removing the button's listener. Between the two calls this object holds the
 * fragment and the button view; unbind is meant to run once after construction, and a second call
 * throws.
 */
package com.caldalia.testing_profiles.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldalia.R;
import com.caldalia.customViews.CustomEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Implements ButterKnife's Unbinder, so the fragment can keep this object and later release all
 * its view references with one unbind call.
 */
public class CustomerInformationFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind treats null here as proof that the bindings
     * were already cleared.
     */
    private CustomerInformationFragment target;

    /**
     * Kept apart from target.btnNext because unbind nulls the fragment's field before it detaches
     * the listener and still needs the view for that step.
     */
    private View btnNextView;

    /**
     * source is the root of the inflated layout and each lookup searches its subtree. The quoted
     * description passed with each lookup is only used to build the exception message when a view
     * is missing or has the wrong class, so it should name the field it belongs to.
     */
    public CustomerInformationFragment_ViewBinding(final CustomerInformationFragment target, View source) {
        this.target = target;

        View view;
        // Section containers and the radio group are bound first. Lookup order does not change the
        // result, but a failure at any line stops the constructor and leaves every field after it
        // unset.
        target.form_type_radio_btn = Utils.findRequiredViewAsType(source, R.id.form_type_radio_btn, "field 'form_type_radio_btn'", RadioGroup.class);
        target.residental_form_main_layout = Utils.findRequiredViewAsType(source, R.id.residental_form_main_layout, "field 'residental_form_main_layout'", LinearLayout.class);
        target.radi_group_tiitle_layout = Utils.findRequiredViewAsType(source, R.id.radi_group_tiitle_layout, "field 'radi_group_tiitle_layout'", LinearLayout.class);
        target.universal_form_main_layout = Utils.findRequiredViewAsType(source, R.id.universal_form_main_layout, "field 'universal_form_main_layout'", LinearLayout.class);
        // Residential text inputs, bound as plain EditText; the layout must declare each id with a
        // compatible view class or the typed lookup throws.
        target.resedential_sellerFirstNameET = Utils.findRequiredViewAsType(source, R.id.resedential_sellerFirstNameET, "field 'resedential_sellerFirstNameET'", EditText.class);
        target.resedential_last_name_ET = Utils.findRequiredViewAsType(source, R.id.resedential_last_name_ET, "field 'resedential_last_name_ET'", EditText.class);
        target.resedential_peselET = Utils.findRequiredViewAsType(source, R.id.resedential_peselET, "field 'resedential_peselET'", EditText.class);
        target.resedential_streetET = Utils.findRequiredViewAsType(source, R.id.resedential_streetET, "field 'resedential_streetET'", EditText.class);
        target.resedential_building_numberET = Utils.findRequiredViewAsType(source, R.id.resedential_building_numberET, "field 'resedential_building_numberET'", EditText.class);
        target.resedential_apartment_numberET = Utils.findRequiredViewAsType(source, R.id.resedential_apartment_numberET, "field 'resedential_apartment_numberET'", EditText.class);
        target.resedential_post_code_ET = Utils.findRequiredViewAsType(source, R.id.resedential_post_code_ET, "field 'resedential_post_code_ET'", EditText.class);
        target.resedential_city_ET = Utils.findRequiredViewAsType(source, R.id.resedential_city_ET, "field 'resedential_city_ET'", EditText.class);
        target.resedential_acc_number_ET = Utils.findRequiredViewAsType(source, R.id.resedential_acc_number_ET, "field 'resedential_acc_number_ET'", EditText.class);
        target.resedential_idnumberET = Utils.findRequiredViewAsType(source, R.id.resedential_idnumberET, "field 'resedential_idnumberET'", EditText.class);
        // TextInputLayout wrappers for the residential inputs; most pair with an EditText above
        // under a similar name ending in FET instead of ET.
        target.resedential_sellerFirstNameFET = Utils.findRequiredViewAsType(source, R.id.resedential_sellerFirstNameFET, "field 'resedential_sellerFirstNameFET'", TextInputLayout.class);
        target.resedential_peselFET = Utils.findRequiredViewAsType(source, R.id.resedential_peselFET, "field 'resedential_peselFET'", TextInputLayout.class);
        target.resedential_streetFET = Utils.findRequiredViewAsType(source, R.id.resedential_streetFET, "field 'resedential_streetFET'", TextInputLayout.class);
        target.resedential_building_numberFET = Utils.findRequiredViewAsType(source, R.id.resedential_building_numberFET, "field 'resedential_building_numberFET'", TextInputLayout.class);
        target.resedential_apartment_numberFET = Utils.findRequiredViewAsType(source, R.id.resedential_apartment_numberFET, "field 'resedential_apartment_numberFET'", TextInputLayout.class);
        target.resedential_txtpostcode_FET = Utils.findRequiredViewAsType(source, R.id.resedential_txtpostcode_FET, "field 'resedential_txtpostcode_FET'", TextInputLayout.class);
        target.resedential_txtidNumber_FET = Utils.findRequiredViewAsType(source, R.id.resedential_txtidNumber_FET, "field 'resedential_txtidNumber_FET'", TextInputLayout.class);
        target.resedential_txtcity_FET = Utils.findRequiredViewAsType(source, R.id.resedential_txtcity_FET, "field 'resedential_txtcity_FET'", TextInputLayout.class);
        target.resedential_last_name_FET = Utils.findRequiredViewAsType(source, R.id.resedential_last_name_FET, "field 'resedential_last_name_FET'", TextInputLayout.class);
        target.resedential_txtacc_number_FET = Utils.findRequiredViewAsType(source, R.id.resedential_txtacc_number_FET, "field 'resedential_txtacc_number_FET'", TextInputLayout.class);
        // The residential spinner and its two text views; the first text view's field name differs
        // from its resource id, so renaming either side must keep this pairing intact.
        target.residential_spinner = Utils.findRequiredViewAsType(source, R.id.residential_spinner, "field 'residential_spinner'", Spinner.class);
        target.residential_spinner_text = Utils.findRequiredViewAsType(source, R.id.spinner_text_resenditals_, "field 'residential_spinner_text'", TextView.class);
        target.spinner_error_res = Utils.findRequiredViewAsType(source, R.id.spinner_error_res, "field 'spinner_error_res'", TextView.class);
        // The radio buttons use ids commercial_form and residental_form while their fields carry a
        // _btn suffix.
        target.commercial_form_btn = Utils.findRequiredViewAsType(source, R.id.commercial_form, "field 'commercial_form_btn'", RadioButton.class);
        target.residental_form_btn = Utils.findRequiredViewAsType(source, R.id.residental_form, "field 'residental_form_btn'", RadioButton.class);
        target.data_handel_checkbox = Utils.findRequiredViewAsType(source, R.id.data_handel_checkbox, "field 'data_handel_checkbox'", CheckBox.class);
        target.spinner_error_com = Utils.findRequiredViewAsType(source, R.id.spinner_error_com, "field 'spinner_error_com'", TextView.class);
        target.commercial_form_main_layout = Utils.findRequiredViewAsType(source, R.id.commercial_form_main_layout, "field 'commercial_form_main_layout'", LinearLayout.class);
        // Field name and resource id differ here as well, spinner_Commercial against
        // commercial_spinner and spinner_text_comercial_ against comercial_spinner_text.
        target.spinner_Commercial = Utils.findRequiredViewAsType(source, R.id.commercial_spinner, "field 'spinner_Commercial'", Spinner.class);
        target.spinner_text_comercial_ = Utils.findRequiredViewAsType(source, R.id.comercial_spinner_text, "field 'spinner_text_comercial_'", TextView.class);
        // Commercial inputs are bound as CustomEditText rather than EditText, so the layout views
        // must be that class or a subclass for the cast to succeed.
        target.commercial_company_name_ET = Utils.findRequiredViewAsType(source, R.id.commercial_company_name_ET, "field 'commercial_company_name_ET'", CustomEditText.class);
        target.commercial_nip_ET = Utils.findRequiredViewAsType(source, R.id.commercial_nip_ET, "field 'commercial_nip_ET'", CustomEditText.class);
        target.commercial_reprenstive_first_name_ET = Utils.findRequiredViewAsType(source, R.id.commercial_reprenstive_first_name_ET, "field 'commercial_reprenstive_first_name_ET'", CustomEditText.class);
        target.commercial_reprenstive_last_name_ET = Utils.findRequiredViewAsType(source, R.id.commercial_reprenstive_last_name_ET, "field 'commercial_reprenstive_last_name_ET'", CustomEditText.class);
        target.commercial_pesel_ET = Utils.findRequiredViewAsType(source, R.id.commercial_pesel_ET, "field 'commercial_pesel_ET'", CustomEditText.class);
        target.commercial_street_ET = Utils.findRequiredViewAsType(source, R.id.commercial_street_ET, "field 'commercial_street_ET'", CustomEditText.class);
        target.commercial_building_number_ET = Utils.findRequiredViewAsType(source, R.id.commercial_building_number_ET, "field 'commercial_building_number_ET'", CustomEditText.class);
        target.commercial_apartment_numberET = Utils.findRequiredViewAsType(source, R.id.commercial_apartment_numberET, "field 'commercial_apartment_numberET'", CustomEditText.class);
        target.comercial_post_code_ET = Utils.findRequiredViewAsType(source, R.id.comercial_post_code_ET, "field 'comercial_post_code_ET'", CustomEditText.class);
        target.comercial_city_ET = Utils.findRequiredViewAsType(source, R.id.comercial_city_ET, "field 'comercial_city_ET'", CustomEditText.class);
        target.comercial_acc_number_ET = Utils.findRequiredViewAsType(source, R.id.comercial_acc_number_ET, "field 'comercial_acc_number_ET'", CustomEditText.class);
        target.comercial_idnumber_ET = Utils.findRequiredViewAsType(source, R.id.comercial_idnumber_ET, "field 'comercial_idnumber_ET'", CustomEditText.class);
        // The universal email input is bound with the same CustomEditText class as the commercial
        // inputs.
        target.universal_emailET = Utils.findRequiredViewAsType(source, R.id.universal_emailET, "field 'universal_emailET'", CustomEditText.class);
        // TextInputLayout wrappers for the commercial and universal inputs, in the same order as
        // their text fields above.
        target.commercial_company_name_FET = Utils.findRequiredViewAsType(source, R.id.commercial_company_name_FET, "field 'commercial_company_name_FET'", TextInputLayout.class);
        target.commercial_nip_FET = Utils.findRequiredViewAsType(source, R.id.commercial_nip_FET, "field 'commercial_nip_FET'", TextInputLayout.class);
        target.commercial_reprenstive_first_name_FET = Utils.findRequiredViewAsType(source, R.id.commercial_reprenstive_first_name_FET, "field 'commercial_reprenstive_first_name_FET'", TextInputLayout.class);
        target.commercial_reprenstive_last_name_FET = Utils.findRequiredViewAsType(source, R.id.commercial_reprenstive_last_name_FET, "field 'commercial_reprenstive_last_name_FET'", TextInputLayout.class);
        target.commercial_pesel_FET = Utils.findRequiredViewAsType(source, R.id.commercial_pesel_FET, "field 'commercial_pesel_FET'", TextInputLayout.class);
        target.commercial_street_FET = Utils.findRequiredViewAsType(source, R.id.commercial_street_FET, "field 'commercial_street_FET'", TextInputLayout.class);
        target.commercial_building_number_FET = Utils.findRequiredViewAsType(source, R.id.commercial_building_number_FET, "field 'commercial_building_number_FET'", TextInputLayout.class);
        // The resource id has an underscore before FET that the field name lacks.
        target.commercial_apartment_numberFET = Utils.findRequiredViewAsType(source, R.id.commercial_apartment_number_FET, "field 'commercial_apartment_numberFET'", TextInputLayout.class);
        target.comercial_postcode_FET = Utils.findRequiredViewAsType(source, R.id.comercial_postcode_FET, "field 'comercial_postcode_FET'", TextInputLayout.class);
        target.comercial_city_FET = Utils.findRequiredViewAsType(source, R.id.comercial_city_FET, "field 'comercial_city_FET'", TextInputLayout.class);
        target.comercial_acc_number_FET = Utils.findRequiredViewAsType(source, R.id.comercial_acc_number_FET, "field 'comercial_acc_number_FET'", TextInputLayout.class);
        target.comercial_idNumber_FET = Utils.findRequiredViewAsType(source, R.id.comercial_idNumber_FET, "field 'comercial_idNumber_FET'", TextInputLayout.class);
        target.universal_email_FET = Utils.findRequiredViewAsType(source, R.id.universal_email_FET, "field 'universal_email_FET'", TextInputLayout.class);
        // The untyped lookup comes first because the raw View is needed for both the typed field
        // and the click listener; the description names the field and the method so a missing id
        // reports both.
        view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onViewClicked'");
        // Throws if the found view is not a Button, even though the untyped lookup above
        // succeeded.
        target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
        // Saved so unbind can reach the button after the fragment's field has been cleared.
        btnNextView = view;
        // DebouncingOnClickListener ignores further clicks until a reset it posts has run, so fast
        // repeated taps do not each reach the fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Passes the clicked view on, so the fragment's handler receives the button that
                // fired.
                target.onViewClicked(clickedView);
            }
        });
        // Bound after the listener is set, so a missing id here fails construction with the
        // listener already attached.
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
        target.imeiET = Utils.findRequiredViewAsType(source, R.id.imeiET, "field 'imeiET'", EditText.class);
    }

    /**
     * Copies target to a local before clearing the field, so the rest of the method can null the
     * fragment's views while this.target already reads null; a repeated call finds null and throws
     * IllegalStateException.
     */
    @Override
    public void unbind() {
        CustomerInformationFragment target = this.target;
        if(target == null)  {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulls every field assigned in the constructor, in the same order, so the fragment keeps
        // no view references after unbinding. Any binding added to the constructor needs a
        // matching null here, or that view stays referenced.
        target.form_type_radio_btn = null;
        target.residental_form_main_layout = null;
        target.radi_group_tiitle_layout = null;
        target.universal_form_main_layout = null;
        target.resedential_sellerFirstNameET = null;
        target.resedential_last_name_ET = null;
        target.resedential_peselET = null;
        target.resedential_streetET = null;
        target.resedential_building_numberET = null;
        target.resedential_apartment_numberET = null;
        target.resedential_post_code_ET = null;
        target.resedential_city_ET = null;
        target.resedential_acc_number_ET = null;
        target.resedential_idnumberET = null;
        target.resedential_sellerFirstNameFET = null;
        target.resedential_peselFET = null;
        target.resedential_streetFET = null;
        target.resedential_building_numberFET = null;
        target.resedential_apartment_numberFET = null;
        target.resedential_txtpostcode_FET = null;
        target.resedential_txtidNumber_FET = null;
        target.resedential_txtcity_FET = null;
        target.resedential_last_name_FET = null;
        target.resedential_txtacc_number_FET = null;
        target.residential_spinner = null;
        target.residential_spinner_text = null;
        target.spinner_error_res = null;
        target.commercial_form_btn = null;
        target.residental_form_btn = null;
        target.data_handel_checkbox = null;
        target.spinner_error_com = null;
        target.commercial_form_main_layout = null;
        target.spinner_Commercial = null;
        target.spinner_text_comercial_ = null;
        target.commercial_company_name_ET = null;
        target.commercial_nip_ET = null;
        target.commercial_reprenstive_first_name_ET = null;
        target.commercial_reprenstive_last_name_ET = null;
        target.commercial_pesel_ET = null;
        target.commercial_street_ET = null;
        target.commercial_building_number_ET = null;
        target.commercial_apartment_numberET = null;
        target.comercial_post_code_ET = null;
        target.comercial_city_ET = null;
        target.comercial_acc_number_ET = null;
        target.comercial_idnumber_ET = null;
        target.universal_emailET = null;
        target.commercial_company_name_FET = null;
        target.commercial_nip_FET = null;
        target.commercial_reprenstive_first_name_FET = null;
        target.commercial_reprenstive_last_name_FET = null;
        target.commercial_pesel_FET = null;
        target.commercial_street_FET = null;
        target.commercial_building_number_FET = null;
        target.commercial_apartment_numberFET = null;
        target.comercial_postcode_FET = null;
        target.comercial_city_FET = null;
        target.comercial_acc_number_FET = null;
        target.comercial_idNumber_FET = null;
        target.universal_email_FET = null;
        target.btnNext = null;
        target.scrollView = null;
        target.imeiET = null;

        // The anonymous listener holds the fragment through target, so removing it stops the
        // button from keeping the fragment reachable; the view reference is dropped last.
        btnNextView.setOnClickListener(null);
        btnNextView = null;
    }
}
