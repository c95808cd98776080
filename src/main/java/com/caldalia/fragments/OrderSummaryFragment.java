/*
 * Shows an order summary taken from fragment arguments and reports the order over a socket.
 * onCreateView reads the arguments, builds a socket client that sends receipt info with the
 * transaction id, hides the keyboard, then fills the text views. The close button emits disconnect
 * and remove-device events carrying the stored android id and MainActivity.qrCodeId, tears the
 * socket down, and removes this fragment if it is the one in the container. onResume sets up the
 * header with only the back arrow shown.
 */
package com.caldalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.testing_profiles.ui.fragment.CustomerInformationFragment;

import app.chat.BaseFragment;

import java.util.LinkedHashMap;

import app.barometer.HeaderFragment;

import org.json.JSONObject;

import io.socket.client.IO;

import utils.ApiUrls;
import utils.AppSettings;

import app.config.AppConstants;

import app.socket.EventNames;
import app.socket.SocketClient;

import translation.StringTranslator;

public class OrderSummaryFragment extends BaseFragment {

  Unbinder unbinder;

  @BindView(R.id.transaction_value)
  TextView transaction_value;
  @BindView(R.id.make_value)
  TextView make_value;
  @BindView(R.id.modal_value)
  TextView modal_value;
  @BindView(R.id.capacity_value)
  TextView capacity_value;
  @BindView(R.id.order_Date_value)
  TextView order_Date_value;
  @BindView(R.id.offer_value)
  TextView offer_value;
  @BindView(R.id.btn_close)
  Button btn_close;
  @BindView(R.id.order_summary_main)
  ScrollView scrollView;

  private String transactionId;
  private String offerPrice;
  private String orderDate;
  private String make;
  private String model;
  private String capacity;
  StringTranslator translator;

  boolean initialLoad = true;
  AppSettings preferences;
  Context context;
  /**
   * Ordered parameters passed to sendReceiptDetail; the shown code puts only TempTransactionID
   * into it.
   */
  public LinkedHashMap<String, String> requestParams = new LinkedHashMap<>();

  /**
   * Base-class hook with no layout; the view is built by the three-argument override below.
   */
  @Override
  protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
    return null;
  }

  /**
   * The android id is sent as the RequestUniqueID query parameter, so an id "abc" gives
   * sharedSocketUrl + "?RequestUniqueID=abc". The built client is stored in socketClient so the
   * close button can tear it down. Any failure is logged and the screen is still populated.
   */
  private void sendReceiptInfo() {

    try {
      addTransactionIdParam();

      String uid = AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.androidIdKey, "");

      IO.Options clientOptions = new IO.Options();
      SocketClient.SocketBuilder socketBuilder = new SocketClient.SocketBuilder(
        ApiUrls.sharedSocketUrl + "?RequestUniqueID=" + uid, clientOptions)
        .setExtraEvents(EventNames.connectedEvent)
        .setListener(null);

      socketClient = socketBuilder.build();
      socketClient.sendReceiptDetail("Receipt_info", uid, MainActivity.qrCodeId, requestParams);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void populateViews() {

    transaction_value.setText(transactionId);
    make_value.setText(make);
    modal_value.setText(model);
    capacity_value.setText(capacity);
    offer_value.setText(offerPrice);
    try {
      // Drops the time part after the last space, so "Monday 10:30" becomes "Monday". A value with
      // ":" but no space makes substring throw, and the catch keeps the original text.
      if (orderDate != null && orderDate.contains(":")) {
        orderDate = orderDate.substring(0, orderDate.lastIndexOf(" "));

      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    order_Date_value.setText(orderDate);

  }

  public void addTransactionIdParam() {
    try {
      // put replaces any earlier value for the key, so repeated calls keep one entry; a missing
      // transaction id is stored as null.
      requestParams.put("TempTransactionID", transactionId);

    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_order_summary, container, false);
    unbinder = ButterKnife.bind(this, rootView);
    translator = new StringTranslator();

    // Without arguments every field stays null and the text views show empty text.
    if (getArguments() != null) {
      transactionId = getArguments().getString("TempTransactionID");
      offerPrice = getArguments().getString("OFFER_PRICE");
      orderDate = getArguments().getString("CREATED_DATE");
      make = getArguments().getString("MAKE");
      model = getArguments().getString("MODAL");
      capacity = getArguments().getString("CAPACITY");

    }

    // sendReceiptInfo runs before populateViews, so the receipt uses the raw arguments; only the
    // date shown on screen is trimmed.
    sendReceiptInfo();
    if (getActivity() != null)
      CustomerInformationFragment.hideKeyboard(getActivity());
    context = getActivity();
    preferences = AppSettings.getInstance(context);
    populateViews();
    return rootView;
  }

  @Override
  public void onDestroyView() {

    super.onDestroyView();

    // Clears the bound views; the binding throws if unbind is called a second time.
    unbinder.unbind();

  }

  @Override
  public void onResume() {
    super.onResume();

    try {
      if (translator == null) {
        translator = new StringTranslator();
      }
      String orderSummary = translator.translate(getString(R.string.tagOrderSummary), getActivity());
      HeaderFragment headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
      if (headerFragment != null) {
        headerFragment.setBackVisible(true);
        headerFragment.setCartVisible(false);
        headerFragment.setMenuVisible(false);
        headerFragment.setTitle(orderSummary, getClass().getName());
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @OnClick(R.id.btn_close)
  public void onViewClicked(View view) {

    if (view.getId() == R.id.btn_close) {

      try {
        // With no socket, no events are sent. Otherwise the same payload goes out as a disconnect
        // event, then a remove-device event, before the listeners are dropped and the connection
        // closes.
        if (socketClient != null) {

          String uid = AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.androidIdKey, "");

          JSONObject jo = new JSONObject();
          jo.put("UniqueID", uid);
          jo.put("QrCodeID", MainActivity.qrCodeId);
          socketClient.emit(EventNames.deviceDisconnectEvent, jo);
          socketClient.emit(EventNames.onRemoveDeviceEvent, jo);
          socketClient.removeListeners();
          socketClient.disconnect();

        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      try {
        if (getActivity() != null) {
          // Removes the container's fragment only when that fragment is this summary screen.
          if (getActivity().getSupportFragmentManager().findFragmentById(R.id.container) instanceof OrderSummaryFragment) {
            removeFragment(R.id.container);
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }

    }
  }
}
