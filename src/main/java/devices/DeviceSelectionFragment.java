/*
 * Collects a device make, a model and an email address, then submits them to the server. Tapping
 * the make or model field opens a DeviceListFragment with this fragment as its listener.
 * onDeviceSelected fills the fields and stores vendorId and modelId. The model field stays
 * disabled until a make is chosen, so the model list is only opened after a vendor has been
 * picked. Submit runs three validations in order, then posts the collected fields; a successful
 * reply replaces the screen with HelpFragment. The footer text ends in a link that opens a mail
 * chooser.
 */
package devices;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.chat.BaseFragment;
import app.config.ApiField;
import app.config.AppConstants;
import app.config.FragmentType;
import app.barometer.HeaderFragment;
import app.network.ApiFactory;
import app.network.ApiRequest;
import app.network.ResponseCallback;

import com.caldalia.ApiController.APIInterface;
import com.caldalia.R;
import com.caldalia.models.SocketDataSync;

import listeners.DeviceSelectListener;

import java.net.UnknownHostException;
import java.util.HashMap;

import retrofit2.Response;

import utils.AppSettings;

public class DeviceSelectionFragment extends BaseFragment implements DeviceSelectListener {
    View rootView;
    TextView makeView,bottomText;
    TextView modelView;
    Button submitButton;
    EditText emailField;
    /**
     * Both stay 0 until the matching choice arrives through onDeviceSelected.
     */
    int vendorId,modelId;
    ProgressDialog progressDialog;
    Context context;
    @Override
    public void navigateBack() {
       popFragment(R.id.container);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The view is built only once and is returned again when the fragment comes back from the
        // list screen. The chosen texts and the click listeners therefore survive the round trip.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_deviceselection,container,false);
            makeView=rootView.findViewById(R.id.make);
            modelView=rootView.findViewById(R.id.model);
            submitButton=rootView.findViewById(R.id.submit);
            emailField=rootView.findViewById(R.id.email);
            bottomText=rootView.findViewById(R.id.bootomtxt);

            // Kept for the click listeners, which run after this method has returned.
            context=getActivity();
            SpannableStringBuilder  txt=new SpannableStringBuilder();
            // Html.fromHtml turns the markup in the string resource into styled text before the
            // link span is laid over its end.
            txt.append(Html.fromHtml(getString(R.string.bootomtetxt)));
            // the last 18 characters of the text open a mail chooser
            txt.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});

                        Intent chooser = Intent.createChooser(intent, "Mail to ..");

                    // The chooser starts only when at least one installed app can handle the
                    // mailto intent; otherwise the tap does nothing.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {

                        startActivity(chooser);
                    }

                }

                @Override
                public void updateDrawState(TextPaint ds) {

                }
            }, (txt.length()-18), txt.length(), 0);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            bottomText.setMovementMethod(LinkMovementMethod.getInstance());
            bottomText.setText(txt);
            // A disabled view ignores clicks. onDeviceSelected enables this field only after a
            // make is chosen, so the model list always receives a chosen vendorId.
            modelView.setEnabled(false);

                makeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // Checks connectivity before opening the list, because the list loads its
                       // rows from the server.
                       if(AppSettings.isNetworkAvailable(context)) {
                           Fragment fragment = new DeviceListFragment(DeviceSelectionFragment.this);
                           Bundle bundle = new Bundle();
                           bundle.putString("value", "make");
                           fragment.setTargetFragment(DeviceSelectionFragment.this, 1010);
                           fragment.setArguments(bundle);
                           showFragment(R.id.container, fragment, FragmentType.MANUAL_TEST_FRAGMENT.name(), true);
                       }else {
                           Toast.makeText(context,R.string.please_check_internet_Connection,
                                   Toast.LENGTH_SHORT).show();
                       }
                    }
                });

                modelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(AppSettings.isNetworkAvailable(context)) {
                            Fragment fragment = new DeviceListFragment(DeviceSelectionFragment.this);
                            Bundle bundle = new Bundle();
                            bundle.putString("value", "model");
                            // The vendor of the chosen make, which DeviceListFragment sends as
                            // DeviceVendorID.
                            bundle.putInt("devicevendorid", vendorId);
                            fragment.setTargetFragment(DeviceSelectionFragment.this, 1010);
                            fragment.setArguments(bundle);
                            showFragment(R.id.container, fragment, FragmentType.MANUAL_TEST_FRAGMENT.name(), true);
                        }else {
                            Toast.makeText(context,R.string.please_check_internet_Connection,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks are nested, so each later check runs only if the earlier ones
                        // pass, and submission needs all three. Each check is given the error text
                        // for its own field.
                        if(AppSettings.validateMakeSelected(makeView.getText().toString(),getString(R.string.error_select_make),getActivity())) {

                            if(AppSettings.validateModelSelected(modelView.getText().toString(),getString(R.string.error_select_model),getActivity())){

                                if(AppSettings.isValidEmail(emailField,getString(R.string.error_valid_mail))){

                                    submitDeviceMakeModel();
                                }
                            }
                        }
                    }
                });

        }
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        HeaderFragment headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
        if (headerFragment != null) {
            headerFragment.setHeaderEnabled( true);
        }
        if (headerFragment != null) {
            headerFragment.setTitle(getResources().getString(R.string.device_selection),  true, false, 0);
        }
    }

    @Override
    public void onDeviceSelected(String name, boolean isMake, int id) {
           // A make choice stores its id as vendorId, puts the prompt text back into the model
           // field and enables it. A model choice stores modelId and the model name.
           if(isMake){
               makeView.setText(name);
               modelView.setText(getResources().getString(R.string.selecmodel));
               modelView.setEnabled(true);
               vendorId=id;
           }else {
               modelView.setText(name);
               modelId=id;
           }
    }

    /**
     * Reads the form and stored settings at submit time; missing settings become empty strings. An
     * exception during the build is logged, leaving the map with whatever keys were already added.
     */
    private HashMap<String, Object> buildSubmitParams() {
        HashMap<String, Object> params = new HashMap<>();
        try {
            params.put("EnterprisePartnerID",
                    AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.enterprisePartnerIdKey, ""));
            params.put("EmailID", emailField.getText().toString());
            params.put("DeviceVendorID", vendorId);
            params.put("DeviceModelID", modelId);
            // Joins the make and model texts with one space; for example, make "Alpha" and model
            // "Z10" give "Alpha Z10".
            params.put("DeviceModelFullName", makeView.getText().toString() + " " +
                    modelView.getText().toString());
            params.put("Remarks", "");
            params.put("SubscriberProductID",
                    AppSettings.getInstance(getActivity()).getString(getActivity(), ApiField.SubscriberProductID.name(), ""));


        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Creates a new dialog on every call and stores it in progressDialog, which the submit
     * callbacks later dismiss. Showing it once before setContentView lets the custom layout
     * replace the dialog's own.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progressdialog);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }
    /**
     * Posts the form. Only a reply that succeeds both in HTTP status and in its body flag moves on
     * to HelpFragment; any other reply just closes the spinner and leaves the form as it is.
     */
    private void submitDeviceMakeModel() {

        ApiRequest<Response<SocketDataSync>> apiRequest = new ApiRequest<>();
        APIInterface apiInterfaces = ApiFactory.createRetrofit(getActivity()).create(APIInterface.class);
        showProgressDialog();

        apiRequest.execute(apiInterfaces.submitDeviceMakeModel(buildSubmitParams()), getActivity(), new ResponseCallback<Response<SocketDataSync>>() {
            @Override
            public void onNext(Response<SocketDataSync> syncRes) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                    // success
                            if (syncRes.isSuccessful()) {
                                if (syncRes.body().isSuccess()) {
                                    HelpFragment helpFragment = new HelpFragment();
                                    // Replaces this screen in the container with the confirmation
                                    // page.
                                    showFragment(R.id.container, helpFragment, FragmentType.MANUAL_TEST_FRAGMENT.name(), false);
                                }
                                    }
            }

            @Override
            public void onRefused(Response<SocketDataSync> syncRes) {
                                // Unlike the list screen, errors here do not navigate back, so the
                                // filled form stays for another try.
                                Toast.makeText(getActivity(), getResources().getString(R.string.api_error_toast),
                                        Toast.LENGTH_LONG).show();

                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof UnknownHostException) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_error_toast),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.api_error_toast),
                            Toast.LENGTH_LONG).show();
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }


        });
    }




}
