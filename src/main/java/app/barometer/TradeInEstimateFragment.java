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

/**
 * Trade-in estimate screen. Shows the device model and a price range read from stored settings.
 * The value button moves to page 1 only when the network is available.
 */
public class TradeInEstimateFragment extends BaseFragment {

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
    public View T0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_trade_in_estimate, container, false);
        deviceInfo = new DeviceInfo();
        // When O() returns null, sourceName, diagnostics and testIds all stay null.
        if (O() != null) {
            sourceName=O().getString(AppConstants.sourceKey);

            diagnostics = (ArrayList<DiagnosticListPojo>) O().getSerializable("jsonArray");
            if (diagnostics != null) {
                try {
                    // testIds keeps the order of diagnostics: testIds[i] is the id of
                    // diagnostics[i]. An empty list gives an empty array.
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
        appSettings=AppSettings.getInstance(J());
        deviceModelText = (TextView) root.findViewById(R.id.txtdevicemodel);
        devicePriceText = (TextView) root.findViewById(R.id.txtdeviceprice);
        valueButton = (CustomButton) root.findViewById(R.id.valueBT);
        settings = AppSettings.getInstance(J());

        requestId = AppSettings.getInstance(J()).getString(J(), AppConstants.androidIdKey, "");
        // Joins the market name and the stored MMR_6 value with ", ". Missing values become empty
        // strings.
        String deviceModel = AppSettings.getInstance(J()).getString(J(), AppConstants.marketNameKey, "") + ", " + AppSettings.getInstance(J()).getString(J(), ApiField.MMR_6.name(), "");
        deviceModelText.setText(deviceModel);
        // With min price 100, price 250 and symbol €, this gives "<tagGetUpTo> 100 € - 250 €*".
        // The symbol follows each number.
        String price ="" + new StringTranslator().translate(r0(R.string.tagGetUpTo), J())+" " +AppSettings.getInstance(J()).getString(J(),AppConstants.deviceMinPriceKey, "") + " " + AppSettings.getInstance(J()).getString(J(),AppConstants.currencySymbolKey, "")
                +" - "+ AppSettings.getInstance(J()).getString(J(),AppConstants.devicePriceKey, "") + " " + AppSettings.getInstance(J()).getString(J(),AppConstants.currencySymbolKey, "")+"*";
        devicePriceText.setText(price);
        valueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.log("TRADINBUTTON", "Pressed");
                // Disabled for 500 ms so a double tap does not open the page twice.
                valueButton.setEnabled(false);
                valueButton.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        valueButton.setEnabled(true);
                    }
                }, 500);
                if (AppSettings.isNetworkAvailable(J())) {
                    ((MainActivity) J()).openPage(1);

                } else {
                    StringTranslator textResolver = new StringTranslator();
                    AppSettings.getInstance(J()).showMessage(J(), textResolver.translate(r0(R.string.tagapi_error_toast), J()));
                }
            }
        });
        return root;
    }

    /**
     * Header: back hidden and home shown. The device identifier is shown only when
     * "IsRetailStoreChoice" is stored as true.
     */
    @Override
    public void k1() {
        super.k1();
        try {
            StringTranslator textResolver = new StringTranslator();
            String header_title = textResolver.translate(r0(R.string.tagTradeInEstimate), J());
            HeaderFragment headerFragment = (HeaderFragment) this.findFragment(R.id.headerContainer);
            if (headerFragment != null) {

                headerFragment.setBackVisible(false);
                headerFragment.setHomeVisible(true);
                if (AppSettings.getInstance(J()).getBoolean(J(), "IsRetailStoreChoice", false)) {
                    headerFragment.deviceIdText.setVisibility(View.VISIBLE);
                    headerFragment.deviceIdText.setText(AppSettings.getInstance(J()).getString(J(), "DeviceIdentifier", ""));
                }
                headerFragment.setTitle(header_title, getClass().getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The socket client is built with requestId before the dialog appears. The request is sent
     * only from the confirm callback, after which the activity finishes with RESULT_OK. The other
     * callback does nothing, so the screen stays open.
     */
    public void submitTradeIn() {

        io.socket.client.IO.Options client_options = new io.socket.client.IO.Options();

        // Socket client for this request's unique id
        apiRequest = new SocketClient.SocketBuilder(ApiUrls.socketUrl + "?RequestUniqueID=" + requestId, client_options)
                .setExtraEvents(EventNames.connectedEvent)
                .build();
        AppSettings.getInstance(J()).showConfirmDialog(J(), new AppSettings.DialogCallback() {
                    @Override
                    public void onResult(String message) {
                        try {

                            if (apiRequest != null) {
                                apiRequest.removeDeviceEvent(apiRequest, requestId);
                            }
                            J().setResult(Activity.RESULT_OK);
                            J().finish();


                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                },
                new AppSettings.ErrorCallback() {
                    @Override
                    public void onClick(String message) {

                    }
                }, Html.fromHtml(textResolver.translate(l0().getString(R.string.tagrescan_msg), J())),
                textResolver.translate(l0().getString(R.string.tagAlert), J()),
                textResolver.translate(l0().getString(R.string.tagNo), J()),
                textResolver.translate(l0().getString(R.string.tagYes), J()),
                "Sync");

    }

    /**
     * Returns null because this fragment builds its view in T0.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }
}
