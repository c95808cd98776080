/*
 * Builds the receipt screen from its arguments and falls back to the stored device details where
 * an argument is missing. On creation it also saves the order to settings. orderSummary builds one
 * Bundle that serves both for that save and for the order summary screen, so both always see the
 * same values. Finish and back both call finishAffinity, which closes every activity of the task.
 * ButterKnife binds the views in onCreateView and releases them in onDestroyView, so the view
 * fields are valid only between those two calls.
 */
package com.caldalia.testing_profiles.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.caldalia.R;
import com.caldalia.fragments.OrderSummaryFragment;

import app.barometer.HeaderFragment;
import app.chat.BaseFragment;
import app.config.ApiField;
import app.config.AppConstants;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import translation.StringTranslator;
import utils.AppSettings;

/**
 * The receipt of a booked trade-in: transaction id, device, IMEI, offer price, order date and
 * e-mail, a link to the order summary, and Finish, which ends the trade-in.
 * Arguments: TempTransactionID, OFFER_PRICE, CREATED_DATE, EMAIL, isRemote (the seller is not in
 * a store and takes the device to the nearest one), MAKE, MODAL and CAPACITY; the device's
 * details not given are the stored ones.
 */
public class RecieptInformationScreenFragment extends BaseFragment {
    TextView emailAddress;
    TextView txtImei;
    TextView txtOrderDate;
    TextView deviceName;
    TextView txtPrice;
    TextView transectionValue;
    Button finish;
    TextView imei_titleTV;
    TextView offer_valuetitleTV;
    TextView titletxt;
    TextView desctxt;
    ScrollView scrollView;
    TextView order_summary_link;
    TextView nearstore_txt;
    TextView desclaimer_txt;
    TextView transectionidTV;
    private Unbinder unbinder;
    private StringTranslator translator;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_reciept_information, container, false);
        // Binding must happen before any view field below is used, and the Unbinder is kept so
        // onDestroyView can release the bindings.
        unbinder = ButterKnife.bind(this, rootView);
        translator = new StringTranslator();
        // Missing arguments become an empty Bundle, so each read below falls back to its default:
        // empty text, false, or a stored device value.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        titletxt.setText(translate(R.string.tagthank_you_trade_in));
        desctxt.setText(translate(R.string.tagTradeInMessageNewAcct));
        transectionidTV.setText(translate(R.string.tagtransection_id));
        transectionValue.setText(args.getString("TempTransactionID", ""));
        deviceName.setText(getModel(args));
        imei_titleTV.setText(translate(R.string.tagimei));
        // The IMEI never comes from the arguments; it is the value stored under MMR_1, or empty
        // when none is stored.
        txtImei.setText(AppSettings.getInstance(getActivity()).getString(getActivity(), ApiField.MMR_1.name(), ""));
        offer_valuetitleTV.setText(translate(R.string.tagOfferPrice));
        txtPrice.setText(args.getString("OFFER_PRICE", ""));
        txtOrderDate.setText(args.getString("CREATED_DATE", ""));
        String email = args.getString("EMAIL", "");
        emailAddress.setText(email);
        // An empty e-mail hides the row instead of showing a blank line.
        emailAddress.setVisibility(email.isEmpty() ? View.GONE : View.VISIBLE);
        nearstore_txt.setText(translate(R.string.tagnearest_store));
        // The nearest-store note shows only when isRemote is true; when the argument is absent it
        // defaults to false and the note stays hidden.
        nearstore_txt.setVisibility(args.getBoolean("isRemote", false) ? View.VISIBLE : View.GONE);
        desclaimer_txt.setText(translate(R.string.tagreceipt_declaration));
        finish.setText(translate(R.string.tagfinish));
        order_summary_link.setText(translate(R.string.tagOrderSummary));
        // This runs each time the view is created, and each time it overwrites the saved order
        // with the values built from these arguments.
        saveOrder(orderSummary());
        order_summary_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderSummary();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set only when a fragment sits in headerContainer, so a host without a
        // header simply keeps its own title.
        HeaderFragment headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
        if (headerFragment != null) {
            headerFragment.setTitle(getString(R.string.customer_receipt), getClass().getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings, after which the view fields must not be used.
        unbinder.unbind();
    }

    /** Finish. */
    public void onViewClicked(View view) {
        finishTradeIn();
    }

    /** The order is booked, so back has nothing to return to: it ends the trade-in as Finish does. */
    public void handleBackPress() {
        finishTradeIn();
    }

    private void finishTradeIn() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // finishAffinity closes this activity and the activities below it in the same task;
            // when no activity is attached, nothing happens.
            activity.finishAffinity();
        }
    }

    /** Opens the order summary over the receipt; its Close comes back here. */
    private void openOrderSummary() {
        OrderSummaryFragment summaryFragment = new OrderSummaryFragment();
        summaryFragment.setArguments(orderSummary());
        addFragment(R.id.container, summaryFragment, "", true);
    }

    /** The order's summary: the order's values and the device's. */
    private Bundle orderSummary() {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        AppSettings settings = AppSettings.getInstance(getActivity());
        Bundle summaryArgs = new Bundle();
        summaryArgs.putString("TempTransactionID", args.getString("TempTransactionID", ""));
        summaryArgs.putString("OFFER_PRICE", args.getString("OFFER_PRICE", ""));
        summaryArgs.putString("CREATED_DATE", args.getString("CREATED_DATE", ""));
        // MAKE falls back to the stored MMR_4 value, and then to Build.MANUFACTURER. For example,
        // with no MAKE argument and nothing stored under MMR_4, the summary shows the device's
        // manufacturer string.
        summaryArgs.putString("MAKE", args.getString("MAKE", settings.getString(getActivity(), "MMR_4", Build.MANUFACTURER)));
        summaryArgs.putString("MODAL", getModel(args));
        // CAPACITY falls back to the stored MMR_6 value, and then to an empty string.
        summaryArgs.putString("CAPACITY", args.getString("CAPACITY", settings.getString(getActivity(), ApiField.MMR_6.name(), "")));
        return summaryArgs;
    }

    /** Keeps the order shown, so the welcome screen opens its receipt again (resumeSavedOrder). */
    private void saveOrder(Bundle summary) {
        AppSettings settings = AppSettings.getInstance(getActivity());
        // orderSummary puts a value under every key, so none of these values is null, and each key
        // of any earlier saved order is replaced.
        settings.putString(getActivity(), AppConstants.orderSummaryTempTransactionIdKey, summary.getString("TempTransactionID"));
        settings.putString(getActivity(), AppConstants.orderSummaryOfferPriceKey, summary.getString("OFFER_PRICE"));
        settings.putString(getActivity(), AppConstants.orderCreateDateKey, summary.getString("CREATED_DATE"));
        settings.putString(getActivity(), AppConstants.orderSummaryMakeKey, summary.getString("MAKE"));
        settings.putString(getActivity(), AppConstants.orderSummaryModelKey, summary.getString("MODAL"));
        settings.putString(getActivity(), AppConstants.orderSummaryCapacityKey, summary.getString("CAPACITY"));
    }

    private String getModel(Bundle args) {
        // The model falls back to the stored market name, and then to Build.MODEL. The screen's
        // device name and the summary's MODAL both come from here, so they match.
        return args.getString("MODAL", AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.marketNameKey, Build.MODEL));
    }

    private String translate(int resId) {
        // Looks up the English resource text among the stored translations and returns it
        // unchanged when it has no translation.
        return translator.translate(getString(resId), getActivity());
    }
}
