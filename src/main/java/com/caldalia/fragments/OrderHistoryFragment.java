/*
 * Shows the details of one stored temporary order. onCreateView inflates and binds the layout. If
 * settings hold a temp order id it calls fetchTempOrder; otherwise it hides the receipt and toasts
 * a translated no-history message. fetchTempOrder shows a blocking progress dialog, sends
 * getTempOrder with the stored UDI and order id, then fills the text views from the response or
 * toasts a message. All three callbacks dismiss the shared progressDialog and null it so the next
 * request builds a fresh one. onResume sets the header title and back arrow.
 */
package com.caldalia.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.network.ApiFactory;
import app.network.ApiRequest;
import app.network.ResponseCallback;

import com.caldalia.R;
import com.caldalia.ApiController.APIInterface;
import com.caldalia.models.OrderHistoryConfig;

import app.chat.BaseFragment;

import app.config.ApiField;
import app.config.AppConstants;

import app.barometer.HeaderFragment;

import translation.StringTranslator;

import utils.AppSettings;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Objects;

import retrofit2.Response;

public class OrderHistoryFragment extends BaseFragment {

    StringTranslator translator;
    /**
     * Handle returned by ButterKnife.bind in onCreateView.
     */
    Unbinder unbinder;

    @BindView(R.id.pending_order_valueTV)
    TextView tempid;
    @BindView(R.id.devicenamelabel_valueTV)
    TextView device_name;
    @BindView(R.id.storageLabel_value)
    TextView storage;
    @BindView(R.id.order_price)
    TextView price;
    @BindView(R.id.order_date)
    TextView date;
    @BindView(R.id.rcptScroll)
    ScrollView rcptScroll;

    /**
     * Dialog shared by showProgressDialog and the request callbacks; null means none has been
     * created yet or the last one was dismissed.
     */
    ProgressDialog progressDialog;

    /**
     * Builds the request body from settings: UDI, which defaults to an empty string, and
     * TempOrderID parsed to an int. A stored id of "0" or none gives 0. A non-numeric id makes
     * parseInt throw, and the inner catch then leaves only UDI in the map.
     */
    private HashMap<String, Object> buildOrderParams() {
        HashMap<String, Object> Params = new HashMap<>();

        try {
            String udi = AppSettings.getInstance(getActivity()).getString(getActivity(), ApiField.UDI.name(), "");
            Params.put("UDI", udi);
            try {
                String localTempOrderID = AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.tempOrderIdKey, "0");
                int tempOrderIdInt = Integer.parseInt(localTempOrderID);
                Params.put("TempOrderID", tempOrderIdInt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        catch (Exception ex) {
            ex.printStackTrace();
        }
        return Params;
    }


    /**
     * A new dialog is made only when none is showing, so repeated calls while a request is pending
     * do not stack dialogs. The first show is wrapped in try so a failure there is logged and the
     * setup of the transparent custom layout still runs.
     */
    private void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(getActivity());
            try {
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressdialog);
            // Not cancelable, so the user cannot dismiss it; only the request callbacks close it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    /**
     * The outer try covers building the service and dispatching the call; the callbacks run later
     * and are outside it.
     */
    public void fetchTempOrder() {

        showProgressDialog();

        try {
            APIInterface service = ApiFactory.createRetrofit(getActivity()).create(APIInterface.class);
            ApiRequest<Response<OrderHistoryConfig>> request = new ApiRequest<>();
            HashMap<String, Object> buildOrder = buildOrderParams();

            request.execute(service.getTempOrder(buildOrder), getActivity(), new ResponseCallback<Response<OrderHistoryConfig>>() {

                @Override
                public void onError(Throwable e) {
                    // Dismissing and nulling here lets the next showProgressDialog create a new
                    // dialog.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Only unknown-host failures produce a toast; any other error just closes the
                    // dialog.
                    if (e instanceof UnknownHostException) {
                        String errormsg = "There is something went wrong with your Internet Connection " +
                                "Please reset your Internet Connection and" +
                                " try again";
                        Toast.makeText(getActivity(), errormsg, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onRefused(Response<OrderHistoryConfig> data) {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // Prefers the message from the parsed body and falls back to the HTTP status
                    // message when the body is null.
                    String failedMsg = data.body() != null ? data.body().getMessage() : data.message();
                    Toast.makeText(getActivity(), failedMsg, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onNext(Response<OrderHistoryConfig> data) {

                    // Both the HTTP status and the body's own success flag must pass; otherwise
                    // the else branch toasts the body's message.
                    if ((data.isSuccessful()) && (data.body().isSuccess())) {
                        rcptScroll.setVisibility(View.VISIBLE);
                        // Concatenating with an empty string turns the ID into text, so 42 is
                        // shown as "42".
                        String tempID = "" + data.body().getData().getID();
                        tempid.setText(tempID);

                        String deviceName = data.body().getData().getMake() + " "
                                + data.body().getData().getModel();
                        device_name.setText(deviceName);

                        String capacity = data.body().getData().getCapacity();
                        storage.setText(capacity);

                        String quotePrice = data.body().getData().getQuotedPrice();
                        String currency = data.body().getData().getCurrencySymbol();
                        // The currency symbol follows the amount, so "250" with "€" shows "250€".
                        price.setText(quotePrice + currency);

                        String deviceDate = data.body().getData().getOrderCreatedOn();
                        date.setText(deviceDate);

                    } else {
                        String failedMsg = data.body().getMessage();
                        Toast.makeText(getActivity(), failedMsg, Toast.LENGTH_LONG).show();
                    }
                    // The dialog closes only after the views are filled or the toast is shown.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reuses the translator set in onCreateView and builds one only if none exists yet.
        if (translator == null) {
            translator = new StringTranslator();
        }
        // The title is translated again on every resume. The header is optional, and the title is
        // tagged with this class's name.
        String orderHistory = translator.translate(getString(R.string.tagorderHistory), getActivity());
        HeaderFragment headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
        if (headerFragment != null) {
            headerFragment.setBackVisible(true);
            headerFragment.setTitle(orderHistory, getClass().getName());
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_order_history, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        translator = new StringTranslator();

        // The default is an empty string here, not "0" as in buildOrderParams, so an absent id
        // skips the request. Any non-empty value, even a non-numeric one, triggers the fetch.
        String tempOrderID = AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.tempOrderIdKey, "");
        if (tempOrderID.length() > 0) {
            fetchTempOrder();
        } else {
            rcptScroll.setVisibility(View.GONE);
            Toast.makeText(getActivity(), translator.translate(getString(R.string.tagnoHistoryFound), getActivity()), Toast.LENGTH_LONG).show();
        }

        return rootView;
    }
}
