/*
 * Runs a data-deletion request screen with two alternate layouts: an email entry view and a
 * confirmation view. Submitting a valid email first makes sure an access token is stored. If none
 * is stored, it fetches one and, when needed, the store configuration, before checkEmail asks the
 * server about the address. checkEmail hands off to checkDeleteAccount, which either reports an
 * active transaction or swaps to the confirmation layout, where the delete button sends the
 * deletion request and a final note dialog sends the user back. Every request shares the single
 * progressDialog field: a step either shows it or inherits it from the step before, and the
 * callbacks that end a chain dismiss it and set it to null.
 */
package com.caldalia.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.network.ApiFactory;
import app.network.ApiRequest;
import app.network.ResponseCallback;

import com.caldalia.R;
import com.caldalia.ApiController.APIInterface;
import com.caldalia.activities.MainActivity;
import com.caldalia.activities.RequestAllPermissionsActivity;
import com.caldalia.activities.WelcomeActivity;
import com.caldalia.models.GetTokenModel;
import com.caldalia.models.SocketDataSync;
import com.caldalia.models.TokenResponse;

import app.chat.BaseFragment;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Objects;

import app.config.ApiField;
import app.config.AppConstants;
import app.config.DeviceIdHolder;

import app.barometer.HeaderFragment;

import retrofit2.Response;

import utils.AppSettings;
import utils.AppLogger;
import translation.StringTranslator;

/**
 * Fragment whose onClick serves both buttons; the host is expected to call handleBackPressed so
 * that back moves between the two layouts before leaving the screen.
 */
public class DeleteRequestFragment extends BaseFragment  {

    /**
     * Returned by ButterKnife.bind in onCreateView; it holds the bindings for the annotated view
     * fields below.
     */
    Unbinder unbinder;
    /**
     * delete_email_layout and check_email_layout are the two alternate screens. checkDeleteAccount
     * and handleBackPressed always toggle them as a pair, and onResume reads check_email_layout's
     * visibility to decide which header title to show.
     */
    @BindView(R.id.delete_email_layout)
    RelativeLayout delete_email_layout;
    @BindView(R.id.check_email_layout)
    RelativeLayout check_email_layout;
    @BindView(R.id.email_confirm_txt)
    TextView email_confirm_txt;
    @BindView(R.id.delete_btn)
    Button delete_btn;
    @BindView(R.id.submit_btn)
    Button submit_btn;
    @BindView(R.id.enter_email_edtx)
    EditText enter_email_edtx;
    @BindView(R.id.error_msg)
    TextView error_msg;
    /**
     * Replaced with a new Dialog on each showNoteDialog call; the OK listener reads this field, so
     * it refers to the most recently built dialog.
     */
    private Dialog noteDialog;
    /**
     * Shared by every request chain. Callbacks that end a chain set it to null after dismissing,
     * so the next showProgressDialog builds a fresh dialog. Steps that run mid-chain
     * (saveStoreConfig, checkEmail(false), checkDeleteAccount) rely on it still holding the dialog
     * opened earlier.
     */
    ProgressDialog progressDialog;
    /**
     * Translated UI strings. deleteTitle and requestDeleteTitle are not set in onCreateView:
     * updateHeaderTitle fills them, and checkDeleteAccount also fills requestDeleteTitle.
     */
    String okText,goWifiText,noConnectionTitle,validationErrorMsg,emailLabel,deleteAccountErrorMsg,activeTransactionMsg,thankYouMsg,deleteTitle,requestDeleteTitle;
    /**
     * Created in onCreateView; the later null checks recreate it before use if it is ever null.
     */
    StringTranslator translator;
    /**
     * Request code passed to startActivityForResult whenever an offline dialog opens the Wi-Fi
     * settings screen.
     */
    public final int wifiRequestCode = 22;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_delete_request, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        translator = new StringTranslator();
        submit_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);
        // A failure in this block leaves the remaining strings in it null and the email hint
        // unset, but the four translations after the block still run.
        try{
            if(translator == null) {
                translator = new StringTranslator();
            }
            okText =  translator.translate(getString(R.string.tagOk), getActivity());
            goWifiText =  translator.translate(getString(R.string.taggowifi), getActivity());
            noConnectionTitle =  translator.translate(getString(R.string.tagnoconnection), getActivity());
            String emailHint = translator.translate(getString(R.string.tagdelete_emailhint), getActivity());
            enter_email_edtx.setHint(emailHint);
            emailLabel = translator.translate(getString(R.string.tagshowEmailAddress), getActivity());
        } catch (Exception e){
            e.printStackTrace();
        }
        // These translations sit outside the try, so an exception here propagates out of
        // onCreateView.
        validationErrorMsg = translator.translate(getString(R.string.tagvalid_universal_email), getActivity());
        deleteAccountErrorMsg = translator.translate(getString(R.string.tagaccount_delete_error_msg), getActivity());
        activeTransactionMsg = translator.translate(getString(R.string.tagactiveTransactionMessage), getActivity());
        thankYouMsg = translator.translate(getString(R.string.tagdeleteDataThankyouMessage), getActivity());

        return rootView;
    }



    /**
     * Final step of the flow, reached only from the delete button on the confirmation layout. It
     * shows the progress dialog and posts the same email parameters the earlier checks used.
     */
    private void deleteAccount() {
        try {
            showProgressDialog();
            new ApiRequest<>().execute(ApiFactory.createRetrofit(getActivity()).create(APIInterface.class)
                    .requestDeleteAccount(buildEmailParams()), getActivity(), new ResponseCallback<Response<SocketDataSync>>() {
                @Override
                public void onError(Throwable e) {
                    // Only a dialog that is still showing is dismissed and cleared. For errors
                    // other than an unknown host, no message is shown.
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (e instanceof UnknownHostException) {
                        Toast.makeText(getActivity(), "There is something went wrong with your Internet Connection Please reset your Internet Connection and try again", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onRefused(Response<SocketDataSync> response) {
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Prefers the server's message from the body and falls back to the HTTP status
                    // message when there is no body.
                    Toast.makeText(getActivity(), response.body() != null ? response.body().getMessage() : response.message(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onNext(Response<SocketDataSync> response) {
                    // The thank-you note (note 3, finish true) appears only when the HTTP call,
                    // the body's success flag and the data status are all true. A success with
                    // status false shows nothing beyond closing the progress dialog.
                    if(response.isSuccessful()) {
                        if(response.body().isSuccess()) {
                            if (response.body().getData().isStatus()) {
                                showNoteDialog(thankYouMsg, true, 3, requestDeleteTitle);
                            }
                        } else {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // Runs after whichever toast or dialog was shown above, so the progress dialog
                    // closes on every onNext path.
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the body for checkEmail, checkDeleteAccount and deleteAccount, so all three requests
     * describe the same address and partner.
     */
    private HashMap<String, Object> buildEmailParams(){
        HashMap<String, Object> params = new HashMap<>();
        try{
                params.put("EmailAddress", enter_email_edtx.getText().toString().trim());
                // With no stored partner id the default is an empty string, so IsEncrypted below
                // is false. A stored id "ABC12" (five characters) also gives false, while "ABC123"
                // (six) gives true.
                params.put("EnterprisePartnerID", AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.enterprisePartnerIdKey, ""));
                // partner ids longer than five characters are sent as encrypted
                params.put("IsEncrypted", AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.enterprisePartnerIdKey, "").length() > 5);

        } catch (Exception e){
            // If reading the settings throws, the map is returned with only the entries put before
            // the failure.
            e.printStackTrace();
        }

        return params;
    }

    /**
     * showProgressDialog is true only from the submit button when a token already exists.
     * fetchToken and saveStoreConfig pass false because their dialog is still open and is closed
     * by this method's callbacks.
     */
    public void checkEmail(boolean showProgressDialog) {
        if(showProgressDialog){
            showProgressDialog();
        }
        try {
            new ApiRequest<>().execute(ApiFactory.createRetrofit(getActivity()).create(APIInterface.class)
                    .checkEmail(buildEmailParams()), getActivity(), new ResponseCallback<Response<SocketDataSync>>() {
                @Override
                public void onError(Throwable e) {
                    // The same pattern as in deleteAccount: dismiss the dialog if it is showing,
                    // and toast only for an unknown host.
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (e instanceof UnknownHostException) {
                        Toast.makeText(getActivity(), "There is something went wrong with your Internet Connection Please reset your Internet Connection and try again", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onRefused(Response<SocketDataSync> response) {
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Toast.makeText(getActivity(), response.body() != null ? response.body().getMessage() : response.message(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onNext(Response<SocketDataSync> response) {
                    // Decision table for a successful, status-true reply. isDeleteAccount true
                    // shows the note 1 dialog and stops. Otherwise the chain moves on to
                    // checkDeleteAccount. Status false locks the form. The non-success branches
                    // fall through to the toast at the end.
                    if(response.isSuccessful()) {
                        if(response.body().isSuccess()) {
                            if (response.body().getData().isStatus()) {
                                if(response.body().getData().isDeleteAccount()){
                                    if(progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                    // Uses deleteTitle, which updateHeaderTitle(0) sets from
                                    // onResume while the email layout is visible. finish is false,
                                    // so OK only resets the email field.
                                    showNoteDialog(deleteAccountErrorMsg, false, 1, deleteTitle);
                                    return;
                                } else {
                                    // The progress dialog is deliberately left showing:
                                    // checkDeleteAccount reuses it and dismisses it once its own
                                    // response arrives.
                                    checkDeleteAccount();
                                    return;
                                }
                            } else {
                                if(progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                // Status false locks the entry: the field is disabled, submit
                                // disappears and the inline error_msg appears instead of a toast.
                                // The return skips the toast below.
                                enter_email_edtx.setEnabled(false);
                                submit_btn.setVisibility(View.GONE);
                                error_msg.setVisibility(View.VISIBLE);
                                return;
                            }
                        } else {
                            if(progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    } else {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                    // Reached only after the progress dialog was closed in one of the two failure
                    // branches above. It shows the server's message from the body.
                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second server step, run only after checkEmail found the email with no deletion already
     * recorded. It decides between blocking the request and moving to the confirmation layout.
     */
    private void checkDeleteAccount() {
        // Uses the progress dialog left open by checkEmail and does not open its own.
        try {
            new ApiRequest<>().execute(ApiFactory.createRetrofit(getActivity()).create(APIInterface.class)
                    .checkDeleteAccount(buildEmailParams()), getActivity(), new ResponseCallback<Response<SocketDataSync>>() {
                @Override
                public void onError(Throwable e) {
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (e instanceof UnknownHostException) {
                        Toast.makeText(getActivity(), "There is something went wrong with your Internet Connection Please reset your Internet Connection and try again", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onRefused(Response<SocketDataSync> response) {
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Toast.makeText(getActivity(), response.body() != null ? response.body().getMessage() : response.message(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onNext(Response<SocketDataSync> response) {
                    if(response.isSuccessful()) {
                        if(response.body().isSuccess()) {
                            // Status true blocks the request: the note 2 dialog shows
                            // activeTransactionMsg and the email layout stays visible.
                            if (response.body().getData().isStatus()) {
                                if(translator == null){
                                    translator = new StringTranslator();
                                }

                                // Translated here because requestDeleteTitle may not have been set
                                // yet; updateHeaderTitle(1) only runs once the confirmation layout
                                // has been shown.
                                requestDeleteTitle = translator.translate(getString(R.string.tagrequestDeleteTitle), getActivity());
                                showNoteDialog(activeTransactionMsg, false, 2, requestDeleteTitle);
                            } else {
                                check_email_layout.setVisibility(View.GONE);
                                delete_email_layout.setVisibility(View.VISIBLE);
                                email_confirm_txt.setText(emailLabel + " " + enter_email_edtx.getText().toString().trim());
                                updateHeaderTitle(1);
                            }
                        } else {
                            // The body's success flag is false, so the server message is shown as
                            // a toast and the layout does not change.
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // Dismissed after any toast or dialog above, closing the dialog left open by
                    // checkEmail.
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notes 1, 2 and 3 all set the header and body text the same way. Any other note value leaves
     * both views with the text the layout defines.
     */
    private void setDialogText(int note, TextView dialogText, TextView headerText, String text, String headerTxt) {
        switch (note) {
            case 1:
                headerText.setText(headerTxt);
                dialogText.setText(text);
                break;
            case 2:
                headerText.setText(headerTxt);
                dialogText.setText(text);
                break;
            case 3:
                headerText.setText(headerTxt);
                dialogText.setText(text);
                break;
        }
    }

    /**
     * Builds a fresh note dialog. text and headerTxt fill its views, note is passed to
     * setDialogText, and finish decides whether OK also leaves the screen. Only deleteAccount
     * passes finish true.
     */
    private void showNoteDialog(String text, boolean finish, int note, String headerTxt) {
        noteDialog = new Dialog(getActivity());
        // Not cancelable and without a title bar, so the OK button is the only way to close it.
        noteDialog.setCancelable(false);
        noteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noteDialog.setContentView(R.layout.note_trade_in);
        Button okButton = noteDialog.findViewById(R.id.okck);
        TextView headerText = noteDialog.findViewById(R.id.header_pop_up);
        TextView dialogText = noteDialog.findViewById(R.id.dialogtxt);
        setDialogText(note, dialogText, headerText, text, headerTxt);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset runs only while the dialog is still showing. It re-enables and clears
                // the email field so another address can be entered, undoing the lock that
                // checkEmail applies when status is false.
                if (noteDialog.isShowing()) {
                    enter_email_edtx.setEnabled(true);
                    enter_email_edtx.setText("");
                    enter_email_edtx.requestFocus();
                    noteDialog.dismiss();
                    if(finish){
                        // Leaving the screen depends on the host. WelcomeActivity and
                        // RequestAllPermissionsActivity go back through onBackPressed,
                        // MainActivity pops the fragment from R.id.container, and any other host
                        // stays on this screen.
                        if (getActivity() instanceof WelcomeActivity) {
                            ((WelcomeActivity) getActivity()).onBackPressed();
                        }
                        else if (getActivity() instanceof RequestAllPermissionsActivity) {
                            ((RequestAllPermissionsActivity) getActivity()).onBackPressed();
                        } else if (getActivity() instanceof MainActivity) {
                            popFragment(R.id.container);
                        }
                    }
                }
            }
        });
        noteDialog.show();
    }

    /**
     * Reuses a dialog that is already showing. A new one is built only when the field is null or
     * its dialog has been hidden, so mid-chain steps never stack a second spinner.
     */
    private void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(getActivity());
            try{
                // show() comes before setContentView because a ProgressDialog builds its default
                // content when first shown, which would replace a layout set earlier. The try
                // keeps a failed show from stopping the setup below.
                progressDialog.show();
            } catch (Exception e){
                e.printStackTrace();
            }
            // A transparent window background leaves only the custom progress layout visible.
            Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressdialog);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            // Shows the dialog again, in case the first show inside the try failed. If the dialog
            // is already showing, this does nothing further.
            progressDialog.show();
        }
    }

    /**
     * Case 0 is for the email layout and fills deleteTitle; case 1 is for the confirmation layout
     * and fills requestDeleteTitle. Both read the same string resource. Other values do nothing.
     */
    private void updateHeaderTitle(int checkVisibility) {
        switch (checkVisibility){
            case 0:
                if(translator == null){
                    translator = new StringTranslator();
                }
                // Assigned before the header lookup, so checkEmail's note dialog still gets a
                // title even when no header fragment is found.
                deleteTitle = translator.translate(getString(R.string.tagrequestDeleteTitle), getActivity());
                HeaderFragment headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
                // With no HeaderFragment in R.id.headerContainer, the method returns and leaves
                // the title unchanged.
                if (headerFragment == null) return;
                headerFragment.setBackVisible(true);
                headerFragment.setTitle(deleteTitle, true, false, 0);
                break;
            case 1:
                if(translator == null){
                    translator = new StringTranslator();
                }
                requestDeleteTitle = translator.translate(getString(R.string.tagrequestDeleteTitle), getActivity());
                headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
                if (headerFragment == null) return;
                headerFragment.setBackVisible(true);
                headerFragment.setTitle(requestDeleteTitle, true, false, 0);
                break;
        }

    }

    @Override
    public void onClick(View view) {
        // Every network action first checks connectivity. When offline, it shows a non-cancelable
        // dialog whose only button opens the Wi-Fi settings with wifiRequestCode.
        switch (view.getId()) {
            case R.id.delete_btn:
                if(AppSettings.isNetworkAvailable(getActivity())){
                    deleteAccount();
                } else  {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(noConnectionTitle)
                            .setMessage(goWifiText)
                            .setCancelable(false)
                            .setPositiveButton(okText,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent intent = new Intent();
                                            intent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                            startActivityForResult(intent, wifiRequestCode);
                                        }
                                    }).create().show();
                }
                break;
            case R.id.submit_btn:
                // Nothing happens unless AppSettings.isValidEmail accepts the field;
                // validationErrorMsg is passed along with it.
                if(AppSettings.isValidEmail(enter_email_edtx, validationErrorMsg)){
                    hideKeyboard(getActivity());
                    // An empty stored access token sends the user through fetchToken, which opens
                    // the progress dialog itself. Otherwise checkEmail(true) opens it.
                    if(AppSettings.getInstance(getActivity()).getString(getContext(), ApiField.access_token.name(),"").isEmpty()) {
                        if(AppSettings.isNetworkAvailable(getActivity())){
                            fetchToken();
                        } else  {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(noConnectionTitle)
                                    .setMessage(goWifiText)
                                    .setCancelable(false)
                                    .setPositiveButton(okText,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Intent intent = new Intent();
                                                    intent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                                    startActivityForResult(intent, wifiRequestCode);
                                                }
                                            }).create().show();
                        }
                    } else {
                        if(AppSettings.isNetworkAvailable(getActivity())){
                            checkEmail(true);
                        } else  {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(noConnectionTitle)
                                    .setMessage(goWifiText)
                                    .setCancelable(false)
                                    .setPositiveButton(okText,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Intent intent = new Intent();
                                                    intent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                                    startActivityForResult(intent, wifiRequestCode);
                                                }
                                            }).create().show();
                        }
                    }

                }
                break;
        }
    }

    /**
     * Static helper that needs only an Activity. It closes the soft keyboard before the submit
     * request starts.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // If the input method service is unavailable, nothing is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Body for the checkRefCode call in saveStoreConfig. It holds a single Refcode entry from the
     * stored QR referral code, which is an empty string when none is stored.
     */
    private HashMap<String, Object> refCodeParams(){
        HashMap<String, Object> params = new HashMap<>();
        try{
            params.put("Refcode", AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.qrCodeRefCodeKey, ""));

        }catch (Exception e){
            e.printStackTrace();
        }

        return params;
    }

    /**
     * First step when no access token is stored. It opens the progress dialog, requests a token,
     * saves it and then continues either through saveStoreConfig or straight to checkEmail(false).
     */
    private void fetchToken() {
        try {
            showProgressDialog();
            new ApiRequest<>().execute(ApiFactory.createRetrofit(getActivity()).create(APIInterface.class)
                    .getToken(new GetTokenModel("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", "password")),
                    getActivity(), new ResponseCallback<Response<TokenResponse>>() {
                        @Override
                        public void onError(Throwable e) {
                            // Dismissed here without an isShowing check. An unknown-host failure
                            // shows two toasts: the generic API error and the no-internet message.
                            progressDialog.dismiss();
                            progressDialog = null;
                            Toast.makeText(getActivity(), translator.translate(getString(R.string.tagapi_error_toast), getActivity()), Toast.LENGTH_LONG).show();

                            if (e instanceof UnknownHostException) {
                                Toast.makeText(getActivity(), translator.translate(getString(R.string.tagNoInternet), getActivity()), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onRefused(Response<TokenResponse> response) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            Toast.makeText(getActivity(), translator.translate(getString(R.string.tagapi_error_toast), getActivity()), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onNext(Response<TokenResponse> response) {
                            // Only a response whose code equals AppConstants.successCode is
                            // processed; any other code leaves this callback without further
                            // action.
                            if (response.code() == AppConstants.successCode) {
                                AppSettings appSettings = AppSettings.getInstance(getActivity());
                                if (response.body().getTrackingid() != null) {
                                    // A tracking id is saved only when none is stored yet, so the
                                    // first one received is kept across later token fetches.
                                    if(AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.trackingIdKey, "").equalsIgnoreCase("")) {
                                        AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.trackingIdKey, response.body().getTrackingid());
                                    }
                                    AppLogger.info("Trackrecordsss", response.body().getTrackingid());
                                }
                                // The token, token type and subscriber product id are saved in
                                // AppSettings and also copied into the static DeviceIdHolder
                                // fields. The stored token is what onClick checks to skip
                                // fetchToken next time.
                                appSettings.putString(getContext(), ApiField.access_token.name(), response.body().getAccessToken());
                                appSettings.putString(getContext(), ApiField.token_type.name(), response.body().getToken_type());
                                appSettings.putString(getContext(), ApiField.SubscriberProductID.name(), response.body().getSubscriberProductID());
                                DeviceIdHolder.accessToken = response.body().getAccessToken();
                                DeviceIdHolder.subscriberProductId = response.body().getSubscriberProductID();
                                AppLogger.debug("SubscriberProductID", response.body().getSubscriberProductID());
                                // a known partner without a pending referral code goes straight to the email check
                                if (AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.enterprisePartnerIdKey, "").isEmpty() || !AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.qrCodeRefCodeKey, "").isEmpty()) {
                                    // Fetches and stores the store configuration first; its
                                    // success path then calls checkEmail(false).
                                    saveStoreConfig();
                                } else {
                                    // false because the dialog opened at the start of fetchToken
                                    // is still showing, and checkEmail's callbacks close it.
                                    checkEmail(false);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs between fetchToken and checkEmail when the partner id is empty or a referral code is
     * stored. It sends refCodeParams, so with neither value stored it still sends an empty
     * Refcode.
     */
    private void saveStoreConfig() {
            new ApiRequest<>().execute(ApiFactory.createRetrofit(getActivity()).create(APIInterface.class).checkRefCode(refCodeParams()), getActivity(), new ResponseCallback<Response<SocketDataSync>>() {
                @Override
                public void onError(Throwable e) {
                    // All error toasts here read raw resources rather than the translator. A
                    // non-null activity adds the generic error toast a second time.
                    progressDialog.dismiss();
                    progressDialog = null;
                    Toast.makeText(getActivity(), getResources().getText(R.string.api_error_toast), Toast.LENGTH_LONG).show();

                    if (e instanceof UnknownHostException) {
                        Toast.makeText(getActivity(), getResources().getText(R.string.internet_error_toast), Toast.LENGTH_LONG).show();
                    }

                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getResources().getText(R.string.api_error_toast), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onRefused(Response<SocketDataSync> response) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    // The stored referral code is cleared, so a later token fetch with a known
                    // partner id goes straight to checkEmail.
                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.qrCodeRefCodeKey, "");
                    Toast.makeText(getActivity(), response.body() != null ? response.body().getMessage() : response.message(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onNext(Response<SocketDataSync> response) {
                    // On success, each store setting from the response data is written to
                    // AppSettings. The store id is saved under both "QrCodeID" and storeIdKey.
                    if (response.isSuccessful()) {
                        AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.dataHandlingUrl, response.body().getData().getDataHandlingPolicyUrl());
                        AppSettings.getInstance(getActivity()).putString(getActivity(), "QrCodeID", response.body().getData().getStoreID());
                        AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.storeIdKey, response.body().getData().getStoreID());
                        // The partner id saved here is what buildEmailParams reads next. The
                        // checkEmail call below therefore sends this id, and its length sets
                        // IsEncrypted.
                        AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.enterprisePartnerIdKey, response.body().getData().getEnterprisePartnerID());
                        AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.storeTypeKey, response.body().getData().getStoreType());
                        AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.tradeInValidityDaysKey, response.body().getData().getTradeInValidityDays());
                        AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.quoteExpireDaysKey, response.body().getData().getQuoteExpireDays());
                        AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.locationIdKey, response.body().getData().getLocationID());
                        AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.cacheManagerIdKey, response.body().getData().getCacheManagerID());
                        AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.currencySymbolKey, response.body().getData().getCurrencySymbol());
                        AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.userIdKey, response.body().getData().getUserID());
                        // The terms URL gets the language-code query and the stored language code
                        // appended, with "en" used when none is stored.
                        AppSettings.getInstance(getActivity()).putString(getActivity(), "TermsConditionUrl", response.body().getData().getTermsConditionUrl() + AppConstants.languageCodeQuery + AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.languageCodeKey, "en"));
                        // The stored encryption flag is reset to false each time the store
                        // configuration is saved.
                        AppSettings.getInstance(getActivity()).putBoolean(getActivity(), AppConstants.isEncryptedKey, Boolean.FALSE);
                        AppSettings.getInstance(getActivity()).putString(getActivity(), "PrivacyUrl", response.body().getData().getPrivacyPolicy());
                        AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.storeTypeKey, response.body().getData().getStoreType());
                        AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.dummyImeiKey, response.body().getData().getDummyIMEI());
                        AppSettings.getInstance(getActivity()).putBoolean(getActivity(), AppConstants.isDummyImeiKey, response.body().getData().isDumyIMEI());
                        // The chain continues with the same progress dialog still open.
                        checkEmail(false);
                    } else {
                        // A non-successful response closes the dialog and shows the body's
                        // message, followed by the generic error toast when the fragment is still
                        // attached.
                        progressDialog.dismiss();
                        progressDialog = null;
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();

                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getText(R.string.api_error_toast), Toast.LENGTH_LONG).show();
                        }
                    }

                }
            });
    }

    /**
     * Returns true after leaving the screen from the email layout. From the confirmation layout it
     * returns to the email layout instead and returns false.
     */
    public boolean handleBackPressed() {
        if(check_email_layout.getVisibility() == View.VISIBLE){
            popFragment(R.id.container);
            return true;
        } else  {
            // Restores the header before the layouts swap back. The email text is kept, so it can
            // be submitted again.
            updateHeaderTitle(0);
            delete_email_layout.setVisibility(View.GONE);
            check_email_layout.setVisibility(View.VISIBLE);
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the header title for whichever layout is showing. On the email layout this
        // also fills deleteTitle, which checkEmail's note 1 dialog uses.
        updateHeaderTitle(check_email_layout.getVisibility() == View.VISIBLE ? 0 : 1);
    }

    }
