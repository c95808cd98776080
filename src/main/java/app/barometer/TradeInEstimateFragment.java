/*
 * Shows a trade-in estimate: the device model and a price range read from stored AppSettings
 * values, and a button that opens the tests page when a network is available or otherwise shows a
 * translated error. Its arguments carry a source name and a serialized diagnostics list, and
 * testIds is built from that list. onResume sets up the shared header with the translated title.
 * handleBackPress opens a socket client keyed by the stored Android id, then asks for confirmation
 * before removing the device and finishing the activity.
 */
package app.barometer;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.customViews.CustomButton;
import com.caldalia.models.DiagnosticListPojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.chat.BaseFragment;
import app.config.ApiField;
import app.config.AppConstants;
import app.socket.EventNames;
import app.socket.SocketClient;
import translation.StringTranslator;
import utils.ApiUrls;
import utils.AppLogger;
import utils.AppSettings;
import utils.DeviceInfo;

public class TradeInEstimateFragment extends BaseFragment {

    /**
     * Index i holds the test id of diagnostics item i; for example, a list of three items gives an
     * array of length 3.
     */
    public Integer[] testIds;
    TextView deviceModelText, devicePriceText;
    CustomButton valueButton;
    ArrayList<DiagnosticListPojo> diagnostics;
    AppSettings settings;
    DeviceInfo deviceInfo;
    private String sourceName;
    private SocketClient apiRequest;
    boolean loaded = false;
    boolean ready = false;
    public LinkedHashMap<String, String> pendingValues = new LinkedHashMap<String, String>();
    public LinkedHashMap<String, String> resultValues = new LinkedHashMap<String, String>();
    String requestId;
    AppSettings appSettings;
    private StringTranslator textResolver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_trade_in_estimate, container, false);
        deviceInfo = new DeviceInfo();
        // When getArguments() returns null, sourceName, diagnostics and testIds all stay null.
        if (getArguments() != null) {
            sourceName=getArguments().getString(AppConstants.sourceKey);

            // An unchecked cast of whatever was stored under the "jsonArray" key; a value of
            // another type throws here.
            diagnostics = (ArrayList<DiagnosticListPojo>) getArguments().getSerializable("jsonArray");
            if (diagnostics != null) {
                try {
                    // If a getTestID call throws partway through the loop, the rest of the array
                    // stays null and the exception is only printed.
                    testIds=new Integer[diagnostics.size()];
                    for (int i=0;i<diagnostics.size();i++)
                    {
                        testIds[i]=diagnostics.get(i).getTestID();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        textResolver=new StringTranslator();
        appSettings=AppSettings.getInstance(getActivity());
        deviceModelText = (TextView) root.findViewById(R.id.txtdevicemodel);
        devicePriceText = (TextView) root.findViewById(R.id.txtdeviceprice);
        valueButton = (CustomButton) root.findViewById(R.id.valueBT);
        settings = AppSettings.getInstance(getActivity());

        // Stored Android id, defaulting to an empty string; handleBackPress puts it in the socket
        // URL query and passes it to the device removal.
        requestId = AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.androidIdKey, "");
        // The market name and the stored MMR_6 value joined by ", "; when both are missing, the
        // text is just ", ".
        String deviceModel = AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.marketNameKey, "") + ", " + AppSettings.getInstance(getActivity()).getString(getActivity(), ApiField.MMR_6.name(), "");
        deviceModelText.setText(deviceModel);
        // Worked example: with min "100", max "250" and symbol "$", the text is the translated
        // lead-in followed by " 100 $ - 250 $*".
        String price ="" + new StringTranslator().translate(getString(R.string.tagGetUpTo), getActivity())+" " +AppSettings.getInstance(getActivity()).getString(getActivity(),AppConstants.deviceMinPriceKey, "") + " " + AppSettings.getInstance(getActivity()).getString(getActivity(),AppConstants.currencySymbolKey, "")
                +" - "+ AppSettings.getInstance(getActivity()).getString(getActivity(),AppConstants.devicePriceKey, "") + " " + AppSettings.getInstance(getActivity()).getString(getActivity(),AppConstants.currencySymbolKey, "")+"*";
        devicePriceText.setText(price);
        valueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.log("TRADINBUTTON", "Pressed");
                // The button is off for 500 ms and then turned back on through the view's handler,
                // so quick double taps open the page at most once.
                valueButton.setEnabled(false);
                valueButton.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        valueButton.setEnabled(true);
                    }
                }, 500);
                // Opening the tests page is blocked offline; the user gets the translated error
                // instead.
                if (AppSettings.isNetworkAvailable(getActivity())) {
                    ((MainActivity) getActivity()).openPage(MainActivity.PAGE_TESTS);

                } else {
                    AppSettings.getInstance(getActivity()).showMessage(getActivity(), textResolver.translate(getString(R.string.tagapi_error_toast), getActivity()));
                }
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            String header_title = textResolver.translate(getString(R.string.tagTradeInEstimate), getActivity());
            HeaderFragment headerFragment = (HeaderFragment) this.findFragment(R.id.headerContainer);
            if (headerFragment != null) {

                // On this screen the header shows home but not back.
                headerFragment.setBackVisible(false);
                headerFragment.setHomeVisible(true);
                // The stored device identifier is shown only when the "IsRetailStoreChoice" flag
                // is true; otherwise the header's deviceIdText is left as it was.
                if (AppSettings.getInstance(getActivity()).getBoolean(getActivity(), "IsRetailStoreChoice", false)) {
                    headerFragment.deviceIdText.setVisibility(View.VISIBLE);
                    headerFragment.deviceIdText.setText(AppSettings.getInstance(getActivity()).getString(getActivity(), "DeviceIdentifier", ""));
                }
                headerFragment.setTitle(header_title, getClass().getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back handler: asks whether to rescan. The socket client is built with requestId before the
     * dialog appears. Yes removes the device and finishes the activity with RESULT_OK. No does
     * nothing, so the screen stays open.
     */
    public void handleBackPress() {

        // Default socket options with no fields set.
        io.socket.client.IO.Options client_options = new io.socket.client.IO.Options();

        // Socket client for this request's unique id
        apiRequest = new SocketClient.SocketBuilder(ApiUrls.socketUrl + "?RequestUniqueID=" + requestId, client_options)
                .setExtraEvents(EventNames.connectedEvent)
                .build();
        AppSettings.getInstance(getActivity()).showConfirmDialog(getActivity(), new AppSettings.DialogCallback() {
                    @Override
                    public void onResult(String message) {
                        try {

                            if (apiRequest != null) {
                                apiRequest.removeDeviceEvent(apiRequest, requestId);
                            }
                            // The result is set before finish so that it reaches the activity that
                            // started this one.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();


                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                },
                new AppSettings.RefusalCallback() {
                    @Override
                    public void onClick(String message) {

                    }
                }, Html.fromHtml(textResolver.translate(getResources().getString(R.string.tagrescan_msg), getActivity())),
                textResolver.translate(getResources().getString(R.string.tagAlert), getActivity()),
                textResolver.translate(getResources().getString(R.string.tagNo), getActivity()),
                textResolver.translate(getResources().getString(R.string.tagYes), getActivity()),
                "Sync");

    }

    /**
     * Returns null because this fragment builds its view in the three-argument onCreateView.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }
}
