/*
 * Runs the device check that comes before the tests. It starts from stored settings, validates a
 * QR reference code or a store, gets a device UDI and checks tradability. It then downloads the
 * diagnostic test definitions and saves the device details. After that it either opens
 * MainActivity directly or, for a retail-store choice, connects a socket, publishes the device and
 * its grouped tests, and waits for screen events. Each step is an API callback that starts the
 * next one, and failures put ManualVerifyFragment or DashboardFragment into R.id.container or
 * start LandingActivity. The steps pass data to each other through AppSettings keys (store id,
 * dummy IMEI, UDI, SKU id, prices) and through the fields diagnosticList, testIds,
 * manualTestGroups, storeId and uniqueId.
 */
package app.barometer;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.chat.BaseFragment;
import app.config.ApiField;
import app.config.AppConstants;
import app.config.DeviceIdHolder;
import app.config.FragmentType;
import app.network.ApiFactory;
import app.network.ApiRequest;
import app.network.ResponseCallback;
import app.socket.EventHandler;
import app.socket.EventNames;
import app.socket.SocketClient;

import com.caldalia.R;
import com.caldalia.ApiController.APIInterface;
import com.caldalia.Services.TestNameUpdateService;
import com.caldalia.activities.CheckingDeviceActivity;
import com.caldalia.activities.LandingActivity;
import com.caldalia.activities.MainActivity;
import com.caldalia.customViews.DotProgressBarBuilder;
import com.caldalia.models.AutomatedTestListModel;
import com.caldalia.models.DiagnosticListPojo;
import com.caldalia.models.DiagonsticObject;
import com.caldalia.models.DiagonsticSyncModel;
import com.caldalia.models.SocketDataSync;
import com.caldalia.models.StoreVerifyModel;
import com.caldalia.testing_profiles.ui.fragment.RecieptInformationScreenFragment;

import entity.TestItem;
import translation.StringTranslator;
import utils.ApiUrls;
import utils.AppLogger;
import utils.AppSettings;
import utils.DeviceInfo;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

@SuppressWarnings({"rawtypes", "unused", "unchecked"})
public class VerifyTradableFragment extends BaseFragment implements EventHandler {
    private String paramOne;
    private String paramTwo;
    private ScanCallback scanCallback;
    // prefs and sharedPrefs both come from AppSettings.getInstance for the host activity.
    // sharedPrefs is set in onCreate, but prefs is set only in onCreateView, so
    // sendPartitionedManualTests, which writes through prefs, relies on the view having been
    // created first.
    AppSettings prefs;
    // These three arrays are replaced with new ones on every buildDeviceJson call. Only
    // automatedTests is filled there, from tests whose type is exactly "Automate", and it is the
    // array sent under the "Automate" key.
    private JSONArray automatedTests;
    private JSONArray interactiveTests;
    private JSONArray cosmeticTests;
    // Read from androidIdKey in startSocketConnection. It becomes the RequestUniqueID query value
    // of the socket URL and is copied into every test entry and into the trade-in screen change.
    // Until that call it keeps its earlier value, which starts as null.
    String uniqueId;
    // Holds the flag last passed to startSocketConnection and is handed to buildDeviceJson, where
    // it picks how deviceInfo.getImei reads the IMEI. It stays false if the socket was never
    // started.
    private boolean useRetailMode;
    // Set from the storeIdKey setting in the branch path, and from the StoreID returned by the
    // reference-code check or the store verify call. It is sent as "QrCodeID" and in each test
    // entry, and it is the fallback when openMainActivity finds no stored store id.
    private String storeId;
    private String enterprisePartnerId;
    // This field is separate from the isFirstCheck parameters of fetchUdi and verifyStore. Those
    // read their own argument, not this field.
    private boolean isFirstCheck = false;
    // Cached in onCreateView and refreshed after a valid reference code. The API calls in this
    // class read SubscriberProductID from settings directly, not from this field.
    private String subscriberProductId;
    // Manual tests split into pages of 6 or 8 by sendPartitionedManualTests. Group n, counting
    // from 1, matches the "Manual_n" key of the socket payload, and the whole list goes to
    // MainActivity as the "new_list" extra.
    private List<List<AutomatedTestListModel>> manualTestGroups;
    // One StringTranslator, created in onCreateView, is used for the running-test queries and for
    // every label translation in this class.
    private StringTranslator testListHelper;
    JSONArray cosmeticJsonArray;
    DeviceInfo deviceInfo;
    AppSettings sharedPrefs;
    // Gates the delayed saveDiagnostics call posted from fetchDiagnosticTests. It starts true and
    // is cleared when the fragment detaches.
    boolean isActive = true;
    // Rebuilt from diagnosticList each time buildDeviceJson runs and used there and in
    // sendPartitionedManualTests to select tests by id. When diagnosticList is null the array
    // keeps its earlier contents, which may be null.
    public Integer[] testIds;
    // Set by a successful diagnostic test download. Entries with diagnostic type ID 4 are also
    // stored as cosmetic TestItems. The list goes to TestNameUpdateService and to MainActivity
    // under "jsonArray".
    ArrayList<DiagnosticListPojo> diagnosticList;
    // Insertion-ordered maps filled by fillTradeInValues and fillStringLabels just before
    // sendTradeInScreenChange. put overwrites the same keys, so repeated "on-device-scan" events
    // refresh the texts without growing the maps.
    public LinkedHashMap<String, String> valueLabels = new LinkedHashMap<String, String>();
    public LinkedHashMap<String, String> labelMap = new LinkedHashMap<String, String>();

    // When getArguments() is non-null, param1 and param2 are read from it. Otherwise both stay null.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
        // Setting sharedPrefs here, before onCreateView, lets the verify chain that onCreateView
        // starts read and write settings through it from its first step.
        sharedPrefs = AppSettings.getInstance(getActivity());

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the callback reference so nothing is kept past this point of the lifecycle, and
        // keeps a pending delayed save from running without an activity.
        scanCallback = null;
        isActive = false;
    }

    // Created in onCreateView and reused by saveDiagnostics, so saveDiagnostics depends on
    // onCreateView having run first. The other API calls each build their own ApiRequest.
    ApiRequest apiRequest;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_verify_tradable, container, false);
        // The same AppSettings instance is read on each line below. Each value comes from what
        // earlier screens or earlier runs stored.
        subscriberProductId = AppSettings.getInstance(getActivity()).getString(getActivity(), ApiField.SubscriberProductID.name(), "");
        apiRequest = new ApiRequest();
        testListHelper = new StringTranslator();
        prefs = AppSettings.getInstance(getActivity());

        // Branch path. A "Retail" store type first turns the socket status on, and the store id is
        // taken from settings. A non-empty reference code calls verifyStore(true), which checks
        // tradability once a UDI exists. An empty code calls verifyStore(false), which first calls
        // the store verify API and then checks tradability from its success path. With a stored
        // SKU id both calls go straight to the diagnostic fetch.
        if(AppSettings.getInstance(getActivity()).getBoolean(getActivity(),AppConstants.isBranchKey,false))//branch scenario
        {
            if(AppSettings.getInstance(getActivity()).getString(getActivity(),AppConstants.storeTypeKey,"").equals("Retail")){
                updateStoreStatus(true);
            }
            storeId = AppSettings.getInstance(getActivity()).getString(getActivity(),AppConstants.storeIdKey,"");
            if(!AppSettings.getInstance(getActivity()).getString(getActivity(),AppConstants.qrCodeRefCodeKey,"").isEmpty())
            {
                verifyStore(true);
            }
            else{
                verifyStore(false);
            }
        }
        else{
            // Non-branch flow. With no reference code the store is verified directly. Otherwise
            // the code is validated first, and that callback calls verifyStore(true) on success.
            if(AppSettings.getInstance(getActivity()).getString(getActivity(),AppConstants.qrCodeRefCodeKey,"").isEmpty()) {
                updateStoreStatus(true);
                verifyStore(false);
            }
            else{
                checkRefCode();
            }
        }

        return view;
    }
    // Builds the socket client for this device's unique id, with this fragment as the event
    // listener. If the socket is not connected, registerAndConnect is called and the scan is sent
    // later from the "connect" case of handleEvent. If it is already connected, the scan is sent
    // at once. Without network nothing is built, and any exception is only logged.
    private void startSocketConnection(boolean isRetail) {
        useRetailMode = isRetail;
        try{
            if (AppSettings.isNetworkAvailable(getActivity())) {
                // This uses the same androidIdKey value that updateStoreStatus puts into its URL,
                // so both builders address the same RequestUniqueID.
                uniqueId = AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.androidIdKey, "");
                io.socket.client.IO.Options options = new io.socket.client.IO.Options();
                SocketClient.SocketBuilder builder = new SocketClient.SocketBuilder(ApiUrls.socketUrl + "?RequestUniqueID=" + uniqueId, options);
                // connectedEvent is registered as an extra event, and the listener is this
                // fragment, so every socket event reaches handleEvent below.
                socketClient = builder.setExtraEvents(EventNames.connectedEvent).setListener(VerifyTradableFragment.this).build();
                if (socketClient == null || !socketClient.socket.connected()) {
                    socketClient.registerAndConnect();
                } else {
                    sendOnDeviceScan();
                    Log.d("conectedwork","conectedwork");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    // Socket events drive the flow after the scan. "connect" sends the device scan, and
    // "on-device-scan" answers with the trade-in estimate screen. "on-screen-change" moves on to
    // the tests, "maximum-limit" and "on-rejected" end the activity, and "device-removed" is
    // handled once. Any other event name falls through the switch and is ignored.
    @Override
    public void handleEvent(String event, JSONObject data) {
        Log.i("onSocketRecevied111", event.toString() + "," + data);
        switch (event) {
            case "connect":
                sendOnDeviceScan();
                break;
            case "on-device-scan":
                Log.i("onSocketReceived", event);
                // marketNameKey is written by checkTradability from the device price data. MMR_6
                // is read as stored, and both fall back to empty strings.
                String model = AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.marketNameKey, "");
                String capacity = AppSettings.getInstance(getActivity()).getString(getActivity(), ApiField.MMR_6.name(), "");

                // Example: market name "ModelX", MMR_6 "64 GB", minimum price "100", symbol "€"
                // and full price "250" give "ModelX, 64 GB" and "<translated get-up-to text> 100 €
                // - 250 €*". Missing settings leave gaps, for instance " - " with no numbers.
                String modelAndCapacity = model + ", " + capacity;
                String priceRange = testListHelper.translate(getString(R.string.tagGetUpTo), getActivity())+ " " + AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.deviceMinPriceKey, "") + " " +
                        AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.currencySymbolKey, "")  + " - " + AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.devicePriceKey, "")
                        + " " + AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.currencySymbolKey, "")+"*";
                // Both label maps have to be filled before sendTradeInScreenChange, because they
                // are passed to it as the screen's text.
                fillStringLabels();
                fillTradeInValues(modelAndCapacity, priceRange);
                // The language id falls back to 1 and the language code to an empty string when
                // not stored. storeId and uniqueId are the values set earlier in the flow.
                socketClient.sendTradeInScreenChange("TradeInEstimate", uniqueId, storeId,
                        AppSettings.getInstance(getActivity()).getInt(getActivity(), AppConstants.languageIdKey, 1),
                        AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.languageCodeKey, "")
                        , valueLabels,labelMap);
                break;

            case "on-screen-change":
                // A stored DeviceIdentifier skips the name dialog and opens the tests directly. An
                // empty one shows the dialog, and pressing Skip there stores an empty name again,
                // so the dialog returns on the next screen change.
                if(AppSettings.getInstance(getActivity()).getString(getActivity(),"DeviceIdentifier","").isEmpty())
                {
                    showDeviceNameDialog();
                }else {
                    openMainActivity();
                }
                break;
            case "maximum-limit":
                // The answer passed to onResult is ignored. Whichever button is pressed, the
                // socket is disconnected if one exists and the host activity is finished. An
                // exception there, such as getActivity() returning null after detach, is only
                // logged.
                AppSettings.showConfirmDialog(getActivity(), new AppSettings.DialogCallback() {
                    @Override
                    public void onResult(String yesorNo) {
                        try {
                            if (socketClient != null) {
                                socketClient.disconnect();
                            }
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, getResources().getString(R.string.max_limit), getResources().getString(R.string.Sync), getResources().getString(R.string.txtOk), "", "Sync");
                break;

            case "device-removed":
                // The deviceRemoved flag makes handleDeviceRemoved run at most once per fragment
                // instance, even if the server repeats the event.
                if (!deviceRemoved) {
                    deviceRemoved = true;
                    handleDeviceRemoved();
                }
                break;
            case "on-rejected":
                // Handled like "maximum-limit", with the same message and title but a literal "Ok"
                // as the button text instead of the string resource.
                AppSettings.showConfirmDialog(getActivity(), new AppSettings.DialogCallback() {
                    @Override
                    public void onResult(String yesorNo) {
                        try {
                            if (socketClient != null) {
                                socketClient.disconnect();
                            }
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, getResources().getString(R.string.max_limit), getResources().getString(R.string.Sync), "Ok", "", "Sync");
                break;
        }
    }

    // Starts LandingActivity without finishing the current activity. It is the exit path for
    // failures of the diagnostic fetch and of saveDiagnostics.
    private void goToLanding() {
        Intent landingIntent = new Intent(getActivity(), LandingActivity.class);
        startActivity(landingIntent);

    }

    // Request body for checkRefCode: a single "Refcode" entry with the stored QR reference code,
    // or an empty string when none is stored.
    private HashMap<String, Object> buildRefCodeParams() {
        HashMap<String, Object> refCodeParams = new HashMap<>();
        try {
            refCodeParams.put("Refcode", AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.qrCodeRefCodeKey, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return refCodeParams;
    }

    // Collects the running tests typed exactly "Cosmetic" into the array sent as "cosmetic_test".
    // It needs a built socketClient, because each entry carries socket.id().
    private JSONArray buildCosmeticTests() {
        // The field is replaced on every call, so cosmetic entries do not pile up across repeated
        // scans.
        cosmeticJsonArray = new org.json.JSONArray();

        List<AutomatedTestListModel> cosmeticDatas = new ArrayList<>();
        // Each matching test is serialised by socketClient.addTestResult with an empty second
        // value, the type "Cosmetic", a true flag, and this fragment's uniqueId and storeId.
        ArrayList<AutomatedTestListModel> automatedTestListModel_runnigTest = testListHelper.getRunningTests();
        for (int i = 0; i < automatedTestListModel_runnigTest.size(); i++) {
            Log.d("data", automatedTestListModel_runnigTest.get(i).getTest_type() + ".." + i);
            // The comparison is exact and case-sensitive, so a test typed "cosmetic" is left out
            // of the array.
            if (automatedTestListModel_runnigTest.get(i).getTest_type().equals("Cosmetic")) {

                socketClient.addTestResult(cosmeticJsonArray, automatedTestListModel_runnigTest.get(i).getName(), "", automatedTestListModel_runnigTest.get(i).getTest_id(), automatedTestListModel_runnigTest.get(i).getTestDes(), "Cosmetic", true, uniqueId, storeId, socketClient.socket.id());

            }

        }
        return cosmeticJsonArray;
    }

    // Picks the manual-test page size from the screen size class: 8 for normal, large and
    // extra-large screens, 6 for small ones. An undefined size class matches no case. Then no
    // "Manual_n" keys are added, manualTestGroups is not rebuilt, and partitionSize keeps its
    // previous value.
    private void addPartitionedTests(JSONObject jSONtestObject) {
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                sendPartitionedManualTests(jSONtestObject, 8);
                partitionSize = 8;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                sendPartitionedManualTests(jSONtestObject, 6);
                partitionSize = 6;
                break;
        }

        AppLogger.debug("YSe", String.valueOf(partitionSize));
    }

    // Splits the manual tests among testIds into consecutive groups of partition_size and writes
    // each group into the screen object as "Manual_1", "Manual_2" and so on. Example: 19 tests
    // with size 8 give indexes 0–7, 8–15 and 16–18, that is Manual_1, Manual_2 and Manual_3. With
    // exactly 16 tests the loop stops after two full groups, with no empty third group. With no
    // tests, manualTestGroups ends up empty and no key is added.
    private void sendPartitionedManualTests(JSONObject jSONtestObject, int partition_size) {
        // The page size is saved under "Partition-size" before grouping, even when there turn out
        // to be no manual tests.
        prefs.putInt(getActivity(), "Partition-size", partition_size);
        List<AutomatedTestListModel> automatedDatas = new ArrayList<>();
        ArrayList<AutomatedTestListModel> allTest_runnigTest = testListHelper.getTestsByType(testIds, new String[]{"Manual"}, getActivity());

        int startIndex = 0;
        manualTestGroups = new ArrayList<>();
        // startIndex only moves forward by whole groups, and the shorter last group ends with
        // break, so the loop always ends.
        while (startIndex < allTest_runnigTest.size()) {
            int endIndex = startIndex + partition_size;

            if (endIndex <= allTest_runnigTest.size()) {
                // Each group is copied into its own ArrayList for manualTestGroups and again for
                // the payload, so neither holds a subList view of the full list.
                manualTestGroups.add(new ArrayList<>(allTest_runnigTest.subList(startIndex, endIndex)));
                try {
                    // The key number is the group count after adding, so the first group is
                    // "Manual_1" and the numbers follow the order of the groups.
                    putTestArray(jSONtestObject, "Manual" + "_" + manualTestGroups.size(), new ArrayList<>(allTest_runnigTest.subList(startIndex, endIndex)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startIndex = endIndex;
            }
            else {
                // Handle the last sub-array with fewer than partition_size elements
                JSONArray jSONtest_runningArray = new JSONArray();
                // The last group runs from startIndex to the end of the list and holds between 1
                // and partition_size − 1 tests. The loop exits right after it.
                manualTestGroups.add(new ArrayList<>(allTest_runnigTest.subList(startIndex, allTest_runnigTest.size())));
                try {
                    putTestArray(jSONtestObject, "Manual" + "_" + manualTestGroups.size(), new ArrayList<>(allTest_runnigTest.subList(startIndex, allTest_runnigTest.size())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    // Integer.parseInt throws NumberFormatException for a non-numeric id such as "" or "12a". That
    // is not a JSONException, so it passes through parseDiagnosticResults to its caller.
    private DiagonsticObject createDiagnosticObject(String diagnosticId, String diagnosticResult) {
        DiagonsticObject diagonsticObject = new DiagonsticObject();
        diagonsticObject.setDiagnosticID(Integer.parseInt(diagnosticId));
        diagonsticObject.setDiagnosticResult(String.valueOf(diagnosticResult));
        return diagonsticObject;
    }

    // Converts each element's "DiagnosticID" and "DiagnosticResult" strings into a
    // DiagonsticObject. An element without either key raises a JSONException and is skipped while
    // the rest are kept, so the result can be shorter than the input.
    private ArrayList<DiagonsticObject> parseDiagnosticResults(JSONArray jsonArray) {
        ArrayList<DiagonsticObject> diagnosticArray = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonDiagnosticTest = jsonArray.getJSONObject(i);
                String diagnosticId = jsonDiagnosticTest.getString("DiagnosticID");
                String diagnosticResult = jsonDiagnosticTest.getString("DiagnosticResult");
                DiagonsticObject diagonsticObject = createDiagnosticObject(diagnosticId, diagnosticResult);
                diagnosticArray.add(diagonsticObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return diagnosticArray;
    }

    // Builds the "on-device-scan" payload: device fields at the top, and under "ScreenName" an
    // object holding "Automate", "cosmetic_test" and the "Manual_n" groups. It needs socketClient
    // for socket.id() and deviceInfo for the IMEI and storage. As a side effect it refreshes
    // testIds, the test arrays, cosmeticJsonArray and manualTestGroups.
    private JSONObject buildDeviceJson(boolean isRetail) throws JSONException {
        if (diagnosticList != null) {
            try {
                // testIds follows the order of diagnosticList. If an exception stops the copy
                // halfway, the slots after it stay null.
                testIds = new Integer[diagnosticList.size()];
                for (int i = 0; i < diagnosticList.size(); i++) {
                    testIds[i] = diagnosticList.get(i).getTestID();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<AutomatedTestListModel> automatedDatas = new ArrayList<>();
        // Only tests whose ids appear in testIds are returned. The loop below then keeps the
        // automatic ones by exact type match.
        ArrayList<AutomatedTestListModel> allTest_runnigTest = testListHelper.getTestsByIds(testIds, getActivity());

        JSONObject jSONtestObject = new JSONObject();

        automatedTests = new JSONArray();
        cosmeticTests = new JSONArray();
        interactiveTests = new JSONArray();
        for (int i = 0; i < allTest_runnigTest.size(); i++) {
            Log.d("data", allTest_runnigTest.get(i).getTest_type() + ".." + i);

            if (allTest_runnigTest.get(i).getTest_type().equals("Automate")) {

                socketClient.addTestResult(automatedTests, allTest_runnigTest.get(i).getName(), "", allTest_runnigTest.get(i).getTest_id(), allTest_runnigTest.get(i).getTestDes(), "Automate", true, uniqueId, storeId, socketClient.socket.id());

            }

        }


        // Init JSONObject jSONOndevice scan
        JSONObject jSONMainObject = new JSONObject();
        // QrCodeID carries the store id rather than a separate code value, and UniqueID is the
        // same id used in the socket URL.
        jSONMainObject.put("QrCodeID", storeId);
        jSONMainObject.put("UniqueID", uniqueId);
        // How the IMEI is read depends on the retail flag passed in by the caller.
        jSONMainObject.put("IMEI", deviceInfo.getImei(isRetail, getActivity()));
        jSONMainObject.put("Make", Build.MANUFACTURER);
        jSONMainObject.put("Model", AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.marketNameKey, ""));
        jSONMainObject.put("CurrencySymbol", AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.currencySymbolKey, ""));
        jSONMainObject.put("DeviceFullPrice", AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.devicePriceKey, ""));
        // The raw storage size from deviceInfo is turned into its display form by
        // DeviceInfo.formatStorage before it is sent.
        jSONMainObject.put("Capacity", DeviceInfo.formatStorage(deviceInfo.getStorageSize()));
        jSONMainObject.put("DeviceType", "android");
        // A new scan always reports TestProgress 0.
        jSONMainObject.put("TestProgress", 0);
        jSONMainObject.put("SocketID", socketClient.socket.id());
        // When no DeviceIdentifier is stored, the literal "cellde1" is sent in its place.
        jSONMainObject.put("DeviceIdentifier", sharedPrefs.getString(getActivity(), "DeviceIdentifier", "cellde1"));


        // The keys are added in this order. A failure inside a single manual group is caught
        // inside the partitioning, so "Automate" and "cosmetic_test" are already in place when
        // that happens.
        jSONtestObject.put("Automate", automatedTests);
        jSONtestObject.put("cosmetic_test", buildCosmeticTests());
        addPartitionedTests(jSONtestObject);
        jSONMainObject.put("ScreenName", jSONtestObject);
        Log.v("screenNamesJsonOndevic", jSONtestObject.toString());
        return jSONMainObject;
    }

    // Downloads the diagnostic test list for the stored SubscriberProductID. On success it stores
    // type-4 entries as cosmetic tests and starts TestNameUpdateService with the whole list. One
    // second later it calls saveDiagnostics, but only if isActive is still true. A body whose
    // isSuccess is false ends the chain with no message and no screen change. Synchronous
    // exceptions are only logged.
    private void fetchDiagnosticTests() {
    try
    {
        DotProgressBarBuilder dotProgressBarBuilder = new DotProgressBarBuilder(getActivity());
        int dotAmount = 3;
        int startColorDot = Color.GRAY;
        int animationDirection = -1;
        dotProgressBarBuilder.dotAmount(dotAmount).startColor(startColorDot).animationDirection(animationDirection).build();
        ApiRequest<Response<DiagonsticSyncModel>> diagnosticTestTask = new ApiRequest<Response<DiagonsticSyncModel>>();

        // onError and onRefused both end with a LandingActivity intent. Only onNext continues the
        // flow.
        diagnosticTestTask.execute(ApiFactory.createRetrofit(getActivity()).create(APIInterface.class).getDiagnosticTest(AppSettings.getInstance(getActivity()).getString(getActivity(), ApiField.SubscriberProductID.name(), "")), getActivity(), new ResponseCallback<Response<DiagonsticSyncModel>>() {
            @Override
            public void onError(Throwable ex) {
                StringTranslator stringTranslator = new StringTranslator();
                if (getActivity() != null) {
                    AppSettings.getInstance(getActivity()).showMessage(getActivity(), stringTranslator.translate(getString(R.string.tagapi_error_toast), getActivity()));
                }
                Log.d("response e",ex.getMessage());
                if (ex instanceof UnknownHostException) {
                    AppSettings.getInstance(getActivity()).showMessage(getActivity(), stringTranslator.translate(getString(R.string.tagNoInternet), getActivity()));
                }
                goToLanding();
            }

            @Override
            public void onRefused(Response<DiagonsticSyncModel> response) {
                StringTranslator stringTranslator = new StringTranslator();
                AppSettings.getInstance(getActivity()).showMessage(getActivity(), stringTranslator.translate(getString(R.string.tagapi_error_toast), getActivity()));
                goToLanding();
            }

            @Override
            public void onNext(Response<DiagonsticSyncModel> response) {
                try {
                    Log.d("response m", response.body().isSuccess()+"");
                    if (response.body().isSuccess()) {
                        diagnosticList = response.body().getData().getDiagnosticTestsList();
                        // Each cosmetic TestItem starts with status 1 and passed set to false, and
                        // it carries the test's name, id and description from the downloaded
                        // entry.
                        for (int i = 0; i < diagnosticList.size(); i++) {
                            StringTranslator db = new StringTranslator();
                            if (diagnosticList.get(i).getDiagnosticTypeID() == 4) {
                                TestItem testItem = new TestItem();
                                testItem.setName(diagnosticList.get(i).getTestName());
                                testItem.setStatus(1);
                                testItem.setTestType("Cosmetic");
                                testItem.setTestId(diagnosticList.get(i).getTestID());
                                testItem.setPassed(false);
                                testItem.setDescription(diagnosticList.get(i).getTestDescription());

                                db.insertTest(testItem);
                            }
                        }
                        // startTestNameService clears the stored test results before the service
                        // starts, so results from an earlier run are gone before the save that
                        // follows.
                        startTestNameService(diagnosticList);
                        Handler handler = new Handler();
                        // isActive is read when the runnable fires, not when it is posted. A
                        // detach within that second therefore cancels the save.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isActive) {
                                    saveDiagnostics();
                                }
                            }
                        }, 1000);

                    }
                } catch (Exception ex) {
                    Log.d("response e",ex.getMessage());
                    ex.printStackTrace();
                }
            }
        });

    }

    catch (Exception ex)
    {
        ex.printStackTrace();
    }
    }

    // Hands the diagnostic list, the manual test groups and the store id to MainActivity as intent
    // extras. It then finishes the host activity, so going back does not return to this check.
    private void openMainActivity() {
        Fragment resultFragment = new ResultFragment();
        Bundle bundle = new Bundle();
        // The store id is read from settings. The storeId field is used only as the default when
        // nothing is stored.
        bundle.putString(AppConstants.qrCodeResultKey, sharedPrefs.getString(getActivity(), AppConstants.storeIdKey, storeId));
        bundle.putSerializable("jsonArray", diagnosticList);
        resultFragment.setArguments(bundle);
        Intent resultIntent = new Intent(getActivity(), MainActivity.class);
        // diagnosticList and manualTestGroups are the values left by the latest download and the
        // latest buildDeviceJson call.
        resultIntent.putExtra("jsonArray", diagnosticList);
        resultIntent.putExtra("new_list", (Serializable) manualTestGroups);
        resultIntent.putExtra(AppConstants.qrCodeResultKey, sharedPrefs.getString(getActivity(), AppConstants.storeIdKey, storeId));
        // The activity starts before finish runs, and both calls need getActivity() to be non-null
        // at this point.
        startActivity(resultIntent);
        getActivity().finish();
    }

    //    ***************Check Ref Code and perform verifyStore***************************************************
    private void checkRefCode() {
        // Validates the stored QR reference code. On success it saves the store data and continues
        // with verifyStore(true). Every failure path turns the socket status off and shows
        // ManualVerifyFragment under the dashboard title.
        ApiRequest<Response<SocketDataSync>> refcodeTask = new ApiRequest<Response<SocketDataSync>>();
        APIInterface interfaceService = ApiFactory.createRetrofit(getActivity()).create(APIInterface.class);

        refcodeTask.execute(interfaceService.checkRefCode(buildRefCodeParams()), getActivity(), new ResponseCallback<Response<SocketDataSync>>() {
            @Override
            public void onError(Throwable ex) {
                Toast.makeText(getActivity(), getResources().getText(R.string.api_error_toast), Toast.LENGTH_LONG).show();
                if (ex instanceof UnknownHostException) {
                    Toast.makeText(getActivity(), getResources().getText(R.string.internet_error_toast), Toast.LENGTH_LONG).show();
                }
                updateStoreStatus(false);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Toast.makeText(getActivity(), getResources().getText(R.string.api_error_toast), Toast.LENGTH_LONG).show();
                }
                // Casting null succeeds in Java, so a detached fragment reaches the null check
                // below without a ClassCastException. The title is set only when a
                // CheckingDeviceActivity hosts the fragment.
                CheckingDeviceActivity mainActivity = (CheckingDeviceActivity) activity;
                if (mainActivity != null) {
                    String str = testListHelper.translate(getResources().getString(R.string.tagDashBoard), getActivity());
                    mainActivity.setTitleAndLockDrawer(str);
                }

                ManualVerifyFragment manualVerifyFragment = new ManualVerifyFragment();

                addFragment(R.id.container, manualVerifyFragment, "VerifyManual", false);
            }

            @Override
            public void onRefused(Response<SocketDataSync> response) {
                // The stored reference code is cleared first, so the next start takes the path
                // without a code.
                AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.qrCodeRefCodeKey, "");
                // The toast shows the body's message when a body is present, and otherwise the
                // HTTP status message.
                Toast.makeText(getActivity(), response.body() != null ? response.body().getMessage() : response.message(), Toast.LENGTH_LONG).show();
                updateStoreStatus(false);
                FragmentActivity activity = getActivity();
                CheckingDeviceActivity mainActivity = (CheckingDeviceActivity) activity;
                if (mainActivity != null) {
                    String str = testListHelper.translate(getResources().getString(R.string.tagDashBoard), getActivity());
                    mainActivity.setTitleAndLockDrawer(str);
                }

                ManualVerifyFragment manualVerifyFragment = new ManualVerifyFragment();

                addFragment(R.id.container, manualVerifyFragment, "VerifyManual", false);

            }

            @Override
            public void onNext(Response<SocketDataSync> response) {
                // Only the HTTP status is checked here. The body's own success flag is not read,
                // unlike in the UDI and store verify callbacks.
                if (response.isSuccessful()) {
                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.dataHandlingUrl, response.body().getData().getDataHandlingPolicyUrl());
                    enterprisePartnerId = response.body().getData().getEnterprisePartnerID();
                    storeId = response.body().getData().getStoreID();
                    // Only resets the field. verifyStore below gets its own explicit argument.
                    isFirstCheck = false;
                    subscriberProductId = AppSettings.getInstance(getActivity()).getString(getActivity(), ApiField.SubscriberProductID.name(), "");
                    AppSettings.getInstance(getActivity()).putString(getActivity(), "QrCodeID", response.body().getData().getStoreID());
                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.storeIdKey, response.body().getData().getStoreID());
                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.enterprisePartnerIdKey, response.body().getData().getEnterprisePartnerID());
                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.storeTypeKey, response.body().getData().getStoreType());
                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.tradeInValidityDaysKey, response.body().getData().getTradeInValidityDays());
                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.quoteExpireDaysKey, response.body().getData().getQuoteExpireDays());
                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.locationIdKey, response.body().getData().getLocationID());
                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.cacheManagerIdKey, response.body().getData().getCacheManagerID());
                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.currencySymbolKey, response.body().getData().getCurrencySymbol());
                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.userIdKey, response.body().getData().getUserID());
                    // The terms URL gets languageCodeQuery and the stored language code appended,
                    // with "en" as the default. Example: with no language stored, the value is the
                    // server URL followed by languageCodeQuery and "en".
                    AppSettings.getInstance(getActivity()).putString(getActivity(), "TermsConditionUrl", response.body().getData().getTermsConditionUrl() + AppConstants.languageCodeQuery + AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.languageCodeKey, "en"));
                    // Every time new store data is saved, isEncryptedKey is set back to false.
                    AppSettings.getInstance(getActivity()).putBoolean(getActivity(), AppConstants.isEncryptedKey, false);
                    AppSettings.getInstance(getActivity()).putString(getActivity(), "PrivacyUrl", response.body().getData().getPrivacyPolicy());
                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.storeTypeKey, response.body().getData().getStoreType());
                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.dummyImeiKey, response.body().getData().getDummyIMEI());
                    // The dummy IMEI and its flag are saved so that verifyStore can fill an empty
                    // or "N/A" MMR_1 from them.
                    AppSettings.getInstance(getActivity()).putBoolean(getActivity(), AppConstants.isDummyImeiKey, response.body().getData().isDumyIMEI());
                    // The store data has to be saved before verifyStore runs, because
                    // verifyStore reads the dummy IMEI and store keys back from settings.
                    updateStoreStatus(true);
                    verifyStore(true);

                } else {

                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                    updateStoreStatus(false);
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Toast.makeText(getActivity(), getResources().getText(R.string.api_error_toast), Toast.LENGTH_LONG).show();
                    }
                    CheckingDeviceActivity mainActivity = (CheckingDeviceActivity) activity;
                    if (mainActivity != null) {
                        String str = testListHelper.translate(getResources().getString(R.string.tagDashBoard), getActivity());
                        mainActivity.setTitleAndLockDrawer(str);
                    }

                    ManualVerifyFragment manualVerifyFragment = new ManualVerifyFragment();

                    addFragment(R.id.container, manualVerifyFragment, "VerifyManual", false);
                }
            }
        });
    }

//    ***************Fetch udi and perform verifyStore***************************************************

    private void fetchUdi(boolean isFirstCheck) {

       // Fetches and stores the UDI, then resumes the caller's path: tradability when isFirstCheck
       // is set, otherwise verifyStore(false). That second call now finds a UDI and goes on to
       // store verification. If the returned UDI is empty, it requests the UDI again.
       try
       {
           ApiRequest<Response<SocketDataSync>> udiTask = new ApiRequest<Response<SocketDataSync>>();
           APIInterface interfaceService = ApiFactory.createRetrofit(getActivity()).create(APIInterface.class);

           // The UDI request is keyed only by the stored SubscriberProductID.
           udiTask.execute(interfaceService.getUDI(AppSettings.getInstance(getActivity()).getString(getActivity(), ApiField.SubscriberProductID.name(), "")), getActivity(), new ResponseCallback<Response<SocketDataSync>>() {
               @Override
               public void onError(Throwable ex) {
                   StringTranslator db = new StringTranslator();

                   AppSettings.getInstance(getActivity()).showMessage(getActivity(), db.translate(getString(R.string.tagapi_error_toast), getActivity()));
                   FragmentActivity activity = getActivity();
                   CheckingDeviceActivity mainActivity = (CheckingDeviceActivity) activity;
                   if (mainActivity != null) {
                       String str = getResources().getString(R.string.txtDashboard);
                       mainActivity.setTitleAndLockDrawer(str);
                   }

                   ManualVerifyFragment manualVerifyFragment = new ManualVerifyFragment();

                   // onError adds ManualVerifyFragment under the tag "Landing", while onRefused
                   // uses "VerifyManual" for the same fragment type.
                   addFragment(R.id.container, manualVerifyFragment, "Landing", false);
                   if (ex instanceof UnknownHostException) {
                       AppSettings.getInstance(getActivity()).showMessage(getActivity(), db.translate(getString(R.string.tagNoInternet), getActivity()));
                   }
               }

               @Override
               public void onRefused(Response<SocketDataSync> response) {

                   StringTranslator db = new StringTranslator();

                   AppSettings.getInstance(getActivity()).showMessage(getActivity(), db.translate(getString(R.string.tagapi_error_toast), getActivity()));
                   FragmentActivity activity = getActivity();
                   CheckingDeviceActivity mainActivity = (CheckingDeviceActivity) activity;
                   String str = db.translate(getString(R.string.tagDASHBOARD), getActivity());
                   if (mainActivity != null) {
                       mainActivity.setTitleAndLockDrawer(str);
                   }

                   ManualVerifyFragment manualVerifyFragment = new ManualVerifyFragment();

                   addFragment(R.id.container, manualVerifyFragment, "VerifyManual", false);
               }

               @Override
               public void onNext(Response<SocketDataSync> response) {
                   // The UDI is logged before isSuccess is checked. A body with isSuccess false
                   // stores nothing and ends the chain without changing screens.
                   AppLogger.info("UDI", (response.body()).getData().getUDI());
                   if ((response.body()).isSuccess()) {
                       String udi = (response.body()).getData().getUDI();
                       // The UDI is stored in the settings, which verifyStore checks, and in
                       // DeviceIdHolder.
                       sharedPrefs.putString(getActivity(), ApiField.UDI.name(), udi);
                       AppLogger.debug("UDI", udi);
                       // DeviceIdHolder.udi makes the UDI available without a settings read. The
                       // settings copy stored just above is the one verifyStore checks.
                       DeviceIdHolder.udi = udi;

                       if (isFirstCheck)
                           checkTradability();
                       else
                           verifyStore(false);
                   }
               }
           });
       }catch (Exception e)
       {
            e.printStackTrace();
       }
    }

    // Builds the saveDiagnostics body from the device details JSON and the stored MMR values.
    // Everything is inside one try, so a missing SubscriberProductID or UDI key, or a non-numeric
    // diagnostic id, stops the build and returns only the keys added before the failure. Example:
    // a bad DiagnosticID leaves every key except DiagnosticData.
    private HashMap<String, Object> buildSaveParams() {
        HashMap<String, Object> saveParams = new HashMap<>();
        try {

            // The details are turned into a string and parsed again as a JSONObject, then read
            // with getString and getJSONArray. Both throw when a key is absent.
            JSONObject details = new JSONObject(DeviceDataStore.buildDeviceDetails(AppSettings.getInstance(getActivity()), getActivity()).toString());
            saveParams.put(ApiField.SubscriberProductID.name(), details.getString(ApiField.SubscriberProductID.name()));
            saveParams.put(ApiField.UDI.name(), details.getString(ApiField.UDI.name()));
            // When a setting is absent, each device field falls back: Make to Build.MANUFACTURER,
            // Model to Build.MODEL, Capacity to DeviceSpec.getCapacity(), and IMEI to an empty
            // string.
            saveParams.put("Make", sharedPrefs.getString(getActivity(), "MMR_4", Build.MANUFACTURER));
            saveParams.put("Model", sharedPrefs.getString(getActivity(), AppConstants.marketNameKey, Build.MODEL));
            saveParams.put("Capacity", sharedPrefs.getString(getActivity(), "MMR_6", DeviceSpec.getCapacity()));
            saveParams.put("IMEI", sharedPrefs.getString(getActivity(), "MMR_1", ""));
            // Both validity flags default to true. verifyStore sets the IMEI flag to true when it
            // fills in the dummy IMEI, and the serial flag to false when MMR_3 is empty.
            saveParams.put("IsValidIMEI", sharedPrefs.getBoolean(getActivity(), AppConstants.isValidImeiKey, true));
            saveParams.put("IsValidSerialNumber", sharedPrefs.getBoolean(getActivity(), AppConstants.isValidSerialNumberKey, true));
            // DiagnosticData is added last, so any earlier failure also drops the diagnostic
            // results.
            saveParams.put("DiagnosticData", parseDiagnosticResults(details.getJSONArray("DiagnosticData")));


        } catch (Exception e) {
            e.printStackTrace();
        }
        return saveParams;
    }

    // Called on the "connect" event, and directly when the socket is already connected. Without
    // network it does nothing and leaves deviceScanStarted as it was. Otherwise the flag is set
    // before the payload is built, so it stays true even if building fails.
    private void sendOnDeviceScan() {
        if (AppSettings.isNetworkAvailable(getActivity())) {
            deviceScanStarted = true;
            try {
                JSONObject deviceJsonData = buildDeviceJson(useRetailMode);
                Log.i("ghdgsf", "" + deviceJsonData.toString());
                // The payload goes out under "on-device-scan", and an incoming event of the same
                // name is answered in handleEvent with the trade-in estimate screen.
                socketClient.emit("on-device-scan", deviceJsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    // Posts the device details and diagnostic results. On success with an attached activity it
    // creates deviceInfo, which buildDeviceJson needs. It then either connects the socket for a
    // retail-store choice, or builds the device JSON and opens MainActivity at once. Errors and
    // refusals go to LandingActivity. A failed HTTP status in onNext only logs an event.
    void saveDiagnostics() {
        APIInterface interfaceService = ApiFactory.createRetrofit(getActivity()).create(APIInterface.class);
        apiRequest.execute(interfaceService.saveDiagnostics(buildSaveParams()), getActivity(), new ResponseCallback<Response<SocketDataSync>>() {
            @Override
            public void onError(Throwable ex) {
                StringTranslator stringTranslator = new StringTranslator();
                if (getActivity() != null) {
                    AppSettings.getInstance(getActivity()).showMessage(getActivity(), stringTranslator.translate(getString(R.string.tagapi_error_toast), getActivity()));
                }
                if (ex instanceof UnknownHostException) {
                    AppSettings.getInstance(getActivity()).showMessage(getActivity(), stringTranslator.translate(getString(R.string.tagNoInternet), getActivity()));
                }
                goToLanding();
                logEvent("save_deviceinfo_api_exception", ex.getMessage());
                // "isSaveapicall" is reset to false only in onError, not on a refusal.
                sharedPrefs.putBoolean(getActivity(), "isSaveapicall", false);
            }

            @Override
            public void onRefused(Response<SocketDataSync> response) {
                StringTranslator stringTranslator = new StringTranslator();
                AppSettings.getInstance(getActivity()).showMessage(getActivity(), stringTranslator.translate(getString(R.string.tagapi_error_toast), getActivity()));
                goToLanding();
            }

            @Override
            public void onNext(Response<SocketDataSync> response) {
                if (response.isSuccessful()) {
                    if (getActivity() != null) {
                        CheckingDeviceActivity activity = (CheckingDeviceActivity) getActivity();
                        deviceInfo = new DeviceInfo();
                        // Only a stored IsRetailStoreChoice of true takes the socket path. A
                        // missing value counts as false.
                        if (AppSettings.getInstance(getActivity()).getBoolean(getActivity(), "IsRetailStoreChoice", false)) {
                            // Retail store
                            startSocketConnection(true);
                        } else {
                            try {
                                // The returned JSON is not kept. The call refreshes testIds and
                                // manualTestGroups, which openMainActivity sends on. If it throws,
                                // openMainActivity is skipped, because both calls share this try.
                                buildDeviceJson(useRetailMode);
                                openMainActivity();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    logEvent("save_deviceinfo_api_eroor", response.toString());
                }
            }
        });
    }

    // A non-empty SKU id, which checkTradability stores for a tradable device, sends the flow
    // straight to the diagnostic fetch. Otherwise the method fills in missing IMEI and serial
    // flags and fetches a UDI if none is stored. It then either checks tradability when
    // isFirstCheck is set, or calls the store verify API, whose success path stores the store data
    // and checks tradability. Exceptions thrown here are only logged.
    public void verifyStore(boolean isFirstCheck) {

        Log.d("verify check tradeable", sharedPrefs.getString(getActivity(), AppConstants.skuIdKey, ""));

        // equalsIgnoreCase("") only matches the empty string, so any stored SKU id counts,
        // whatever its content.
        if (!sharedPrefs.getString(getActivity(), AppConstants.skuIdKey, "").equalsIgnoreCase("")) {
            if (getActivity() != null) {
                fetchDiagnosticTests();
            }

        } else {
            try {
                // An empty MMR_1, or one equal to "N/A" in any letter case, is replaced by the
                // stored dummy IMEI and marked valid. If the dummy IMEI is empty too, MMR_1 stays
                // empty.
                if (AppSettings.getInstance(getActivity()).getString(getActivity(), "MMR_1", "").length() == 0 || AppSettings.getInstance(getActivity()).getString(getActivity(), "MMR_1", "").equalsIgnoreCase("N/A")) {
                    AppSettings.getInstance(getActivity()).putString(getActivity(), "MMR_1", AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.dummyImeiKey, ""));
                    sharedPrefs.putBoolean(getActivity(), AppConstants.isValidImeiKey, true);
                }
                // An empty MMR_3 marks the serial number invalid. A non-empty one leaves the
                // stored flag as it is.
                if (sharedPrefs.getString(getActivity(), "MMR_3", "").equals(""))
                    sharedPrefs.putBoolean(getActivity(), AppConstants.isValidSerialNumberKey, false);
                // The isEmpty and equals("") checks test the same condition.
                if (sharedPrefs.getString(getActivity(), ApiField.UDI.name(), "").isEmpty() || sharedPrefs.getString(getActivity(), ApiField.UDI.name(), "").equals(""))
                    fetchUdi(isFirstCheck);
                else {
                    // If MMR_1 is still empty or "N/A", tradability is checked only on Android 7.0
                    // (API level N) or newer, and on older versions the flow stops here. Example:
                    // no IMEI and no dummy IMEI on API 23 leads to no request and no screen
                    // change.
                    if (isFirstCheck) {
                        if (AppSettings.getInstance(getActivity()).getString(getActivity(), "MMR_1", "").length() == 0 || AppSettings.getInstance(getActivity()).getString(getActivity(), "MMR_1", "").equalsIgnoreCase("N/A")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                checkTradability();
                        } else {
                            checkTradability();
                        }
                    } else {
                        ApiRequest<Response<SocketDataSync>> verifyStoreTask = new ApiRequest<Response<SocketDataSync>>();
                        APIInterface interfaceService = ApiFactory.createRetrofit(getActivity()).create(APIInterface.class);

                        // The verify request carries the stored store id, enterprise partner id
                        // and SubscriberProductID, plus a true flag.
                        verifyStoreTask.execute(interfaceService.verifyStore(new StoreVerifyModel(AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.storeIdKey, ""), AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.enterprisePartnerIdKey, ""), AppSettings.getInstance(getActivity()).getString(getActivity(), ApiField.SubscriberProductID.name(), ""), true)), getActivity(), new ResponseCallback<Response<SocketDataSync>>() {
                            @Override
                            public void onError(Throwable ex) {
                                StringTranslator stringTranslator = new StringTranslator();
                                if (getActivity() != null) {
                                    AppSettings.getInstance(getActivity()).showMessage(getActivity(), stringTranslator.translate(getString(R.string.tagapi_error_toast), getActivity()));
                                }
                                FragmentActivity activity = getActivity();
                                CheckingDeviceActivity mainActivity = (CheckingDeviceActivity) activity;
                                String str = stringTranslator.translate(getString(R.string.tagDASHBOARD), getActivity());
                                if (mainActivity != null) {
                                    mainActivity.setTitleAndLockDrawer(str);
                                }
                                ManualVerifyFragment manualVerifyFragment = new ManualVerifyFragment();
                                addFragment(R.id.container, manualVerifyFragment, "Landing", false);
                                if (ex instanceof UnknownHostException) {
                                    AppSettings.getInstance(getActivity()).showMessage(getActivity(), stringTranslator.translate(getString(R.string.tagNoInternet), getActivity()));
                                }
                            }

                            @Override
                            public void onRefused(Response<SocketDataSync> response) {
                                // A refused verification clears the stored QR code id, store id
                                // and enterprise partner id, so the next start has no stored store
                                // to verify.
                                AppSettings.getInstance(getActivity()).putString(getActivity(), "QrCodeID", "");
                                AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.storeIdKey, "");
                                AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.enterprisePartnerIdKey, "");
                                AppSettings.getInstance(getActivity()).putBoolean(getActivity(), AppConstants.isEncryptedKey, false);
                                updateStoreStatus(false);
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    AppSettings.getInstance(getActivity()).showMessage(getActivity(), getActivity().getResources().getString(R.string.api_error_toast));
                                }
                                Toast.makeText(getActivity(), getResources().getText(R.string.api_error_toast), Toast.LENGTH_LONG).show();
                                CheckingDeviceActivity mainActivity = (CheckingDeviceActivity) activity;
                                if (mainActivity != null) {
                                    String str = getResources().getString(R.string.txtDashboard);
                                    mainActivity.setTitleAndLockDrawer(str);
                                }
                                ManualVerifyFragment manualVerifyFragment = new ManualVerifyFragment();
                                addFragment(R.id.container, manualVerifyFragment, "VerifyManual", false);
                            }

                            @Override
                            public void onNext(Response<SocketDataSync> response) {

                                Log.d("verify response", response.message());
                                // The body's isSuccess decides the outcome here.
                                // response.message() is only logged.
                                if (response.body().isSuccess()) {
                                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.dataHandlingUrl, response.body().getData().getDataHandlingPolicyUrl());
                                    updateStoreStatus(true);
                                    // The field and the settings both receive the StoreID from
                                    // this response, so storeId matches what openMainActivity
                                    // later reads.
                                    storeId = response.body().getData().getStoreID();
                                    enterprisePartnerId = response.body().getData().getEnterprisePartnerID();
                                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.tradeInValidityDaysKey, response.body().getData().getTradeInValidityDays());
                                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.quoteExpireDaysKey, response.body().getData().getQuoteExpireDays());
                                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.locationIdKey, response.body().getData().getLocationID());
                                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.cacheManagerIdKey, response.body().getData().getCacheManagerID());
                                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.currencySymbolKey, response.body().getData().getCurrencySymbol());
                                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.userIdKey, response.body().getData().getUserID());
                                    AppSettings.getInstance(getActivity()).putString(getActivity(), "TermsConditionUrl", response.body().getData().getTermsConditionUrl() + AppConstants.languageCodeQuery + AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.languageCodeKey, "en"));
                                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.storeIdKey, response.body().getData().getStoreID());
                                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.enterprisePartnerIdKey, response.body().getData().getEnterprisePartnerID());
                                    AppSettings.getInstance(getActivity()).putString(getActivity(), "QrCodeID", response.body().getData().getStoreID());
                                    AppSettings.getInstance(getActivity()).putBoolean(getActivity(), AppConstants.isEncryptedKey, false);
                                    AppSettings.getInstance(getActivity()).putString(getActivity(), "PrivacyUrl", response.body().getData().getPrivacyPolicy());
                                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.storeTypeKey, response.body().getData().getStoreType());
                                    AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.dummyImeiKey, response.body().getData().getDummyIMEI());
                                    AppSettings.getInstance(getActivity()).putBoolean(getActivity(), AppConstants.isDummyImeiKey, response.body().getData().isDumyIMEI());
                                    // The dummy IMEI here comes straight from this response, not
                                    // from the earlier stored value, and it fills an empty or
                                    // "N/A" MMR_1.
                                    if (AppSettings.getInstance(getActivity()).getString(getActivity(), "MMR_1", "").length() == 0 || AppSettings.getInstance(getActivity()).getString(getActivity(), "MMR_1", "").equalsIgnoreCase("N/A")) {
                                        AppSettings.getInstance(getActivity()).putString(getActivity(), "MMR_1", response.body().getData().getDummyIMEI());
                                        sharedPrefs.putBoolean(getActivity(), AppConstants.isValidImeiKey, true);
                                    }
                                    if (sharedPrefs.getString(getActivity(), "MMR_3", "").equals(""))
                                        sharedPrefs.putBoolean(getActivity(), AppConstants.isValidSerialNumberKey, false);
                                    // If no UDI is stored, fetchUdi gets isFirstCheck, which is
                                    // false on this path. Once the UDI arrives, verifyStore(false)
                                    // runs and calls this verify API a second time.
                                    if (sharedPrefs.getString(getActivity(), ApiField.UDI.name(), "").isEmpty() || sharedPrefs.getString(getActivity(), ApiField.UDI.name(), "").equals(""))
                                        fetchUdi(isFirstCheck);
                                    else {
                                        // With a UDI present this path goes on to
                                        // checkTradability, under the same API-level rule as in
                                        // the branch above.
                                        if (AppSettings.getInstance(getActivity()).getString(getActivity(), "MMR_1", "").length() == 0 || AppSettings.getInstance(getActivity()).getString(getActivity(), "MMR_1", "").equalsIgnoreCase("N/A")) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                                checkTradability();
                                        } else {
                                            checkTradability();
                                        }
                                    }
                                } else {
                                    // A rejected store turns the socket status off and shows
                                    // DashboardFragment.
                                    updateStoreStatus(false);
                                    // DashboardFragment is added under the tag "VerifyManual"
                                    // after the socket status is turned off.
                                    DashboardFragment dashboardFragment = new DashboardFragment();
                                    addFragment(R.id.container, dashboardFragment, "VerifyManual", false);
                                }
                            }
                        });
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // Shows a non-cancelable dialog, so back presses and taps outside do not close it. Only Skip,
    // or Done with some text, continues to openMainActivity. Done with an empty field shows the
    // translated hint as a toast and leaves the dialog open.
    public void showDeviceNameDialog() {
        StringTranslator stringTranslator = new StringTranslator();
        String namehint = stringTranslator.translate(getString(R.string.tagenter_devicename), getActivity());
        final Dialog d = new Dialog(getActivity());
        d.setCancelable(false);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.name_dialog_layout);
        final EditText text = d.findViewById(R.id.passedtx);
        text.setHint(stringTranslator.translate(getString(R.string.tagenter_devicename), getActivity()));
        Button cancel = d.findViewById(R.id.skip);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip stores an empty name and goes on to the tests, as Done does.
                d.dismiss();
                DeviceIdHolder.deviceName = "";
                sharedPrefs.putString(getActivity(), "DeviceIdentifier", "");
                openMainActivity();
            }
        });
        Button done1 = (Button) d.findViewById(R.id.entrpass);
        done1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is not trimmed, so a lone space counts as a name and is stored.
                if (!text.getText().toString().isEmpty()) {
                    d.dismiss();
                    // The name goes both to DeviceIdHolder and to "DeviceIdentifier". The next
                    // "on-screen-change" checks that key, and buildDeviceJson sends it.
                    DeviceIdHolder.deviceName = text.getText().toString();
                    sharedPrefs.putString(getActivity(), "DeviceIdentifier", text.getText().toString());
                    openMainActivity();
                } else {
                    Toast.makeText(getActivity(), namehint, Toast.LENGTH_SHORT).show();
                }
            }
        });
        d.show();
    }

    // Fills the four values of the trade-in estimate screen: the translated title, the model and
    // capacity string, the price range, and the translated instructions. Repeated calls overwrite
    // the same keys, and a failed translation is logged and leaves the remaining keys unset.
    public void fillTradeInValues(String model, String prices) {
        try {
            valueLabels.put("valueMyPhone", testListHelper.translate(getString(R.string.tagValueMyPhone), getActivity()));
            valueLabels.put("Model", model);
            valueLabels.put("price", prices);
            valueLabels.put("instructions", testListHelper.translate(getString(R.string.tagTradeInEstimateInstructions), getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Maps fixed key strings to translated texts for the remote screens. The keys are sent exactly
    // as written, including their spellings, so changing any key changes the payload. An exception
    // from one translation stops the rest and leaves the map partly filled.
    public void fillStringLabels() {
        try {
            (labelMap).put("Automated_Diagnostics", testListHelper.translate(getString(R.string.tagAutomated), getActivity()));
            (labelMap).put("Interactive_Diagnostics", testListHelper.translate(getString(R.string.tagInteractiveDiagnostics), getActivity()));
            (labelMap).put("All_interactive_tests", testListHelper.translate(getString(R.string.tagswitch_desc), getActivity()));
            (labelMap).put("To_run_all_interactive", testListHelper.translate(getString(R.string.tagswitch_desc_off), getActivity()));
            (labelMap).put("Offer_Price", testListHelper.translate(getString(R.string.tagOfferPrice), getActivity()));
            (labelMap).put("Reject", testListHelper.translate(getString(R.string.tagReject), getActivity()));
            (labelMap).put("Accept", testListHelper.translate(getString(R.string.tagAccept), getActivity()));
            (labelMap).put("Device_Price", testListHelper.translate(getString(R.string.tagDevicePrice), getActivity()));
            (labelMap).put("Device_Summary", testListHelper.translate(getString(R.string.tagDeviceSummary), getActivity()));
            (labelMap).put("Deduction", testListHelper.translate(getString(R.string.tagDeduction), getActivity()));
            (labelMap).put("Reports", testListHelper.translate(getString(R.string.tagpast_report), getActivity()));
            (labelMap).put("Customer_Information", testListHelper.translate(getString(R.string.tagCustomerInformation), getActivity()));
            String _sellerFirstName_socketKey = testListHelper.translate(getString(R.string.tagplaceholder_resendential_SellerName), getActivity());
            String _last_name_socketKey = testListHelper.translate(getString(R.string.tagrepresentive_form_last_name_placeholder), getActivity());
            String _pesel_socketKey = testListHelper.translate(getString(R.string.tagplacholder_PESEL), getActivity());
            String _street_socketKey = testListHelper.translate(getString(R.string.tagplacholder_Street), getActivity());
            String _building_number_socketKey = testListHelper.translate(getString(R.string.tagplacholder_BuildingNumber), getActivity());
            String _apartment_number_socketKey = testListHelper.translate(getString(R.string.tagplacholder_ApartmentNumber), getActivity());
            String _post_code_socketKey = testListHelper.translate(getString(R.string.tagplaceholder_postCode), getActivity());
            String _city_socketKey = testListHelper.translate(getString(R.string.tagPlaceholder_city), getActivity());
            String _idnumber_socketKey = testListHelper.translate(getString(R.string.tagplacholder_IdNumber), getActivity());
            String customer_form_popup_msg_socketKey = testListHelper.translate(getString(R.string.tagform_switch_txt), getActivity());
            (labelMap).put("Customer_form_popup_msg_socket_key", customer_form_popup_msg_socketKey);
            (labelMap).put("resedential_sellerFirstName_socketKey", _sellerFirstName_socketKey);
            (labelMap).put("resedential_last_name_socketKey", _last_name_socketKey);
            (labelMap).put("resedential_pesel_socketKey", _pesel_socketKey);
            (labelMap).put("resedential_street_socketKey", _street_socketKey);
            (labelMap).put("resedential_building_number_socketKey", _building_number_socketKey);
            (labelMap).put("resedential_apartment_number_socketKey", _apartment_number_socketKey);
            (labelMap).put("resedential_post_code_socketKey", _post_code_socketKey);
            (labelMap).put("resedential_city_socketKey", _city_socketKey);
            (labelMap).put("resedential_idnumber_socketKey", _idnumber_socketKey);

            // One translated proof-of-identity text is stored under both the residential and the
            // commercial identity type keys.
            String IdentityType_socketKey = testListHelper.translate(getString(R.string.tagproof_of_identity), getActivity());
            (labelMap).put("residential_IdentityType_socketKey", IdentityType_socketKey);

            (labelMap).put("comercial_IdentityType_socketKey", IdentityType_socketKey);
            String _companyName_socketKey = testListHelper.translate(getString(R.string.tagplaceholder_commercial_companyName), getActivity());
            String _nip_socketKey = testListHelper.translate(getString(R.string.tagplaceholder_commercial_nip), getActivity());
            String _c_first_name_socketKey = testListHelper.translate(getString(R.string.tagplaceholder_commercial_firstName), getActivity());
            String _c_last_name_socketKey = testListHelper.translate(getString(R.string.tagplaceholder_commercial_last_name), getActivity());
            String _c_pesel_socketKey = testListHelper.translate(getString(R.string.tagplacholder_commercial_pesel), getActivity());
            String _c_street_socketKey = testListHelper.translate(getString(R.string.tagplacholder_commercial_street), getActivity());
            String _c_building_number_socketKey = testListHelper.translate(getString(R.string.tagplacholder_commercial_builing_number), getActivity());
            String _c_apartment_number_socketKey = testListHelper.translate(getString(R.string.tagplacholder_commercial_apartment_number), getActivity());
            String _c_post_code_socketKey = testListHelper.translate(getString(R.string.tagplaceholder_commercial_Post), getActivity());
            String _c_city_socketKey = testListHelper.translate(getString(R.string.tagplaceholder_commercial_City), getActivity());
            String _c_idnumber_socketKey = testListHelper.translate(getString(R.string.tagplacholder_commercial_idNumber), getActivity());
            String cancel_socketKey = testListHelper.translate(getString(R.string.tagcancel), getActivity());
            String proceed_socketKey = testListHelper.translate(getString(R.string.tagProceed), getActivity());
            (labelMap).put("cancel_socket_key", cancel_socketKey);
            (labelMap).put("proceed_socket_key", proceed_socketKey);

            (labelMap).put("commercial_company_name_socketKey", _companyName_socketKey);
            (labelMap).put("commercial_nip_socketKey", _nip_socketKey);
            (labelMap).put("commercial_reprenstive_first_name_socketKey", _c_first_name_socketKey);
            (labelMap).put("commercial_reprenstive_last_name_socketKey", _c_last_name_socketKey);
            (labelMap).put("commercial_pesel_socketKey", _c_pesel_socketKey);
            (labelMap).put("commercial_street_socketKey", _c_street_socketKey);
            (labelMap).put("commercial_building_number_socketKey", _c_building_number_socketKey);
            (labelMap).put("commercial_apartment_number_socketKey", _c_apartment_number_socketKey);
            (labelMap).put("comercial_post_code_socketKey", _c_post_code_socketKey);
            (labelMap).put("comercial_city_socketKey", _c_city_socketKey);
            (labelMap).put("comercial_idnumber_socketKey", _c_idnumber_socketKey);

            String radio_group_name_socketKey = testListHelper.translate(getString(R.string.tagplacholder_radio_group_name), getActivity());
            String radio_btn_first_socketKey = testListHelper.translate(getString(R.string.tagplacholder_radio_btn_first), getActivity());
            String radio_btn_second_socketKey = testListHelper.translate(getString(R.string.tagplacholder_radio_btn_second), getActivity());
            (labelMap).put("radio_group_name_socketKey", radio_group_name_socketKey);
            (labelMap).put("radio_btn_first_socketKey", radio_btn_first_socketKey);
            (labelMap).put("radio_btn_second_socketKey", radio_btn_second_socketKey);

            (labelMap).put("policy_check_box_txt", testListHelper.translate(getString(R.string.tagpolicy_check_box_txt), getActivity()));
            (labelMap).put("account_delete_error_msg", testListHelper.translate(getString(R.string.tagaccount_delete_error_msg), getActivity()));

            (labelMap).put("Ok", testListHelper.translate(getString(R.string.tagOk), getActivity()));
            (labelMap).put("app_name", testListHelper.translate(getString(R.string.tagapp_name), getActivity()));
            (labelMap).put("Please_upload_your", testListHelper.translate(getString(R.string.tagvalidation_identityImage), getActivity()));
            (labelMap).put("Next", testListHelper.translate(getString(R.string.tagNext), getActivity()));
            (labelMap).put("Payment_Amount", testListHelper.translate(getString(R.string.tagPaymentAmount), getActivity()));
            (labelMap).put("Payment_Details", testListHelper.translate(getString(R.string.tagPaymentDetails), getActivity()));
            (labelMap).put("Declaration", testListHelper.translate(getString(R.string.tagDeclaration), getActivity()));
            (labelMap).put("Trade_in_Estimate", testListHelper.translate(getString(R.string.tagTradeInEstimate), getActivity()));
            (labelMap).put("thank_you", testListHelper.translate(getString(R.string.tagthankyou), getActivity()));
            (labelMap).put("Back", testListHelper.translate(getString(R.string.tagBack), getActivity()));
            (labelMap).put("Thank_you_for_participating", testListHelper.translate(getString(R.string.tagthank_you_trade_in), getActivity()));
            (labelMap).put("Your_order_been_booked", testListHelper.translate(getString(R.string.tagTradeInMessageNewAcct), getActivity()));
            (labelMap).put("Transaction_ID", testListHelper.translate(getString(R.string.tagtransection_id), getActivity()));
            (labelMap).put("Finish", testListHelper.translate(getString(R.string.tagfinish), getActivity()));
            (labelMap).put("Get_up_to", testListHelper.translate(getString(R.string.tagGetUpTo), getActivity()));
            (labelMap).put("The_value_shown_above_maximum_value", testListHelper.translate(getString(R.string.tagTradeInEstimateInstructions), getActivity()));
            (labelMap).put("Total_Tests", testListHelper.translate(getString(R.string.tagtotal_test), getActivity()));
            (labelMap).put("Passed", testListHelper.translate(getString(R.string.tagPassedLabel), getActivity()));
            (labelMap).put("Failed", testListHelper.translate(getString(R.string.tagFailed), getActivity()));
            (labelMap).put("Re_Test", testListHelper.translate(getString(R.string.tagRetest), getActivity()));

            (labelMap).put("Value_my_phone", testListHelper.translate(getString(R.string.tagValueMyPhone), getActivity()));
            (labelMap).put("Device_Condition", testListHelper.translate(getString(R.string.tagDeviceCondition), getActivity()));
            (labelMap).put("Device_Condition_choose", testListHelper.translate(getString(R.string.tagChooseCosmeticCondition), getActivity()));
            (labelMap).put("Device_Condition_learn_more", testListHelper.translate(getString(R.string.tagLeanMore), getActivity()));
            (labelMap).put("term_condition_check", testListHelper.translate(getString(R.string.tagterm_condition), getActivity()));
            (labelMap).put("countryname", testListHelper.translate(getString(R.string.tagcustomer_countryname), getActivity()));
            (labelMap).put("Thankyou_Note", testListHelper.translate(getString(R.string.tagreceipt_declaration), getActivity()));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Clears the stored test results, then starts TestNameUpdateService with the list as the
    // "jsonArray" extra. A failure while clearing is only logged and the service still starts, but
    // startService needs an attached activity.
    public void startTestNameService(ArrayList<DiagnosticListPojo> jsonarray) {
        try {
            prefs.clearTestResults(getActivity());


        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent namesIntent = new Intent(getActivity(), TestNameUpdateService.class);
        namesIntent.putExtra("jsonArray", jsonarray);
        getActivity().startService(namesIntent);
    }

    // Empty body: a back press passed to this method has no effect.
    public void handleBackPress() {

    }

    // The socket is enabled only when socketOn is set and the stored IsRetailStoreChoice flag is
    // true. It is applied on the shared client, built without a listener when there is none yet,
    // and socketClient is not touched.
    void updateStoreStatus(boolean socketOn) {
        try {
            Log.e("before change", String.valueOf(socketOn));
            boolean isStoreRetail = AppSettings.getInstance(getActivity()).getBoolean(getActivity(), "IsRetailStoreChoice", false);
            String uniqueId = AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.androidIdKey, "");
            io.socket.client.IO.Options options = new io.socket.client.IO.Options();
            SocketClient.SocketBuilder builder = new SocketClient.SocketBuilder(ApiUrls.socketUrl + "?RequestUniqueID=" + uniqueId, options);
            SocketClient client = builder.setExtraEvents(EventNames.connectedEvent).setListener(null).build();
            // Example: socketOn true with IsRetailStoreChoice false gives false, so a non-retail
            // choice keeps the socket disabled even after a successful store check.
            client.setSocketEnabled(socketOn && isStoreRetail);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // deviceRemoved makes handleDeviceRemoved run only once. deviceScanStarted is set by
    // sendOnDeviceScan when it has network.
    boolean deviceRemoved = false;
    boolean deviceScanStarted = false;

    // Serialises one group of tests through socketClient.addTestResult, each entry with its own
    // test type, and stores the array under screenName. The put comes after the loop, so if any
    // entry fails the whole group is left out of the payload.
    public void putTestArray(JSONObject jSONtestObject, String screenName, ArrayList<AutomatedTestListModel> alltestList) {
        try {
            JSONArray listJsonArray = new JSONArray();
            for (int i = 0; i < alltestList.size(); i++) {
                socketClient.addTestResult(listJsonArray, alltestList.get(i).getName(), "", alltestList.get(i).getTest_id(), alltestList.get(i).getTestDes(), alltestList.get(i).getTest_type(), true, uniqueId, storeId, socketClient.socket.id());
            }
            jSONtestObject.put(screenName, listJsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Checks tradability with the stored parameters. A tradable device goes on to the diagnostics.
    // A non-tradable one with a completed order gets the receipt screen, and any other device gets
    // DashboardFragment.
    public void checkTradability() {
        // The request body comes from sharedPrefs.getTradabilityParams, so it reflects whatever
        // IMEI, UDI and store values the earlier steps stored.
        ApiRequest<Response<SocketDataSync>> checkTradabilityTask = new ApiRequest<>();

        checkTradabilityTask.execute(ApiFactory.createRetrofit(getActivity()).create(APIInterface.class).checkTradability(sharedPrefs.getTradabilityParams(getActivity())), getActivity(), new ResponseCallback<Response<SocketDataSync>>() {
            @Override
            public void onError(Throwable ex) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    StringTranslator stringTranslator = new StringTranslator();
                    AppSettings.getInstance(getActivity()).showMessage(getActivity(), stringTranslator.translate(getString(R.string.tagapi_error_toast), getActivity()));
                }

                CheckingDeviceActivity mainActivity = (CheckingDeviceActivity) activity;
                if (mainActivity != null) {
                    mainActivity.setTitleAndLockDrawer(getResources().getString(R.string.txtDashboard));
                }

                // Any failure of this check adds ManualVerifyFragment under the tag "Landing", the
                // same as the UDI error path.
                ManualVerifyFragment manualVerifyFrag = new ManualVerifyFragment();
                addFragment(R.id.container, manualVerifyFrag, "Landing", false);

                StringTranslator stringTranslator = new StringTranslator();
                if (ex instanceof UnknownHostException) {
                    AppSettings.getInstance(getActivity()).showMessage(getActivity(), stringTranslator.translate(getString(R.string.tagNoInternet), getActivity()));
                }

                // onError logs the same event name as a failed save and resets "isSaveapicall" to
                // false. onRefused does neither.
                logEvent("save_deviceinfo_api_exception", ex.getMessage());
                sharedPrefs.putBoolean(getActivity(), "isSaveapicall", false);

            }

            @Override
            public void onRefused(Response<SocketDataSync> response) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    StringTranslator stringTranslator = new StringTranslator();
                    AppSettings.getInstance(getActivity()).showMessage(getActivity(), stringTranslator.translate(getString(R.string.tagapi_error_toast), getActivity()));
                }

                CheckingDeviceActivity mainActivity = (CheckingDeviceActivity) activity;
                if (mainActivity != null) {
                    mainActivity.setTitleAndLockDrawer(getResources().getString(R.string.txtDashboard));
                }

                ManualVerifyFragment manualVerifyFrag = new ManualVerifyFragment();
                addFragment(R.id.container, manualVerifyFrag, "Landing", false);
            }

            @Override
            public void onNext(Response<SocketDataSync> response) {
                // A successful HTTP status whose body reports isSuccess false ends here with no
                // screen change. A failed HTTP status shows DashboardFragment without arguments.
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        if (response.body().getData().isDeviceTradable()) {
                            // The diagnostic fetch is called before the price data is stored. Once
                            // stored, the SKU id makes later verifyStore calls go directly to that
                            // fetch.
                            fetchDiagnosticTests();
                            // Price data and the jack flag are stored only when DevicePriceInfo is
                            // present, and only then are the stored test results cleared.
                            // Otherwise no SKU id is saved.
                            if (response.body().getData() != null && response.body().getData().getDevicePriceInfo() != null) {
                                sharedPrefs.putBoolean(getActivity(), AppConstants.isJackAvailableKey, response.body().getData().isJackAvailable());
                                sharedPrefs.clearTestResults(getActivity());
                                sharedPrefs.putString(getActivity(), AppConstants.marketNameKey, response.body().getData().getDevicePriceInfo().getDeviceModel());
                                sharedPrefs.putString(getActivity(), AppConstants.skuIdKey, response.body().getData().getDevicePriceInfo().getSKUID());
                                Log.w("SKUID", response.body().getData().getDevicePriceInfo().getSKUID());
                                sharedPrefs.putString(getActivity(), AppConstants.devicePriceKey, response.body().getData().getDevicePriceInfo().getDeviceFullPrice());
                                sharedPrefs.putString(getActivity(), AppConstants.deviceMinPriceKey, response.body().getData().getDevicePriceInfo().getDeviceMinPrice());
                                sharedPrefs.putString(getActivity(), AppConstants.deviceModelIdKey, response.body().getData().getDevicePriceInfo().getDeviceModelID());
                            }
                        } else {
                            // Device is not tradable. Check if order is completed
                            if (response.body().getData().isOrderCompleted()) {
                                // For a completed order, the model and currency symbol are taken
                                // from the order details, so the receipt shows the ordered device.
                                sharedPrefs.putString(getActivity(), AppConstants.marketNameKey, response.body().getData().getOrderDetail().getDeviceModel());
                                AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.currencySymbolKey, response.body().getData().getOrderDetail().getCurrencySymbol());
                                CheckingDeviceActivity mainActivity = (CheckingDeviceActivity) getActivity();
                                String str = "";
                                try {
                                    // A null or unreadable TempTransactionID becomes an empty
                                    // string.
                                    if (response.body().getData().getOrderDetail().getTempTransactionID() != null) {
                                        str = response.body().getData().getOrderDetail().getTempTransactionID();
                                    }
                                } catch (Exception e) {
                                    str = "";
                                    e.printStackTrace();
                                }
                                if (mainActivity != null) {
                                    mainActivity.setTitle(getResources().getString(R.string.customer_receipt));
                                }

                                RecieptInformationScreenFragment recieptInformationScreenFragment = new RecieptInformationScreenFragment();
                                Bundle bundle = new Bundle();
                                // Example: symbol "€" and quoted price "120" give OFFER_PRICE "€
                                // 120". The customer and address fields are passed as empty
                                // strings.
                                bundle.putString("OFFER_PRICE", sharedPrefs.getString(getActivity(), AppConstants.currencySymbolKey, "") + " " +
                                        response.body().getData().getOrderDetail().getQuotedPrice());
                                bundle.putString("ORDER_ID", response.body().getData().getOrderDetail().getOrderDetailID());
                                bundle.putString("CUSTOMER_ADDRESS1", "");
                                bundle.putString("CUSTOMER_ADDRESS2", "");
                                bundle.putString("CUSTOMER_ADDRESS3", "");
                                bundle.putString("TempTransactionID", str);
                                bundle.putString("CUSTOMER_CITY", "");
                                bundle.putString("ADDRESS1", "");
                                bundle.putString("ADDRESS2", "");
                                bundle.putString("ADDRESS3", "");
                                bundle.putString("POSTAL_CODE", "");
                                bundle.putString("CITY", "");
                                bundle.putString("CREATED_DATE", response.body().getData().getOrderDetail().getCreatedDate());
                                bundle.putString("EMAIL", response.body().getData().getOrderDetail().getEmailAddress());
                                recieptInformationScreenFragment.setArguments(bundle);
                                // The receipt fragment is added under the MANUAL_TEST_FRAGMENT
                                // name.
                                addFragment(R.id.container, recieptInformationScreenFragment, FragmentType.MANUAL_TEST_FRAGMENT.name(), false);
                            } else {
                                DashboardFragment dashboardFragment = new DashboardFragment();
                                Bundle args = new Bundle();
                                // IsMakeModelExists from the response is passed on, so
                                // DashboardFragment knows whether the server recognised the make
                                // and model.
                                args.putBoolean("IsMakeModelExists", response.body().getData().isMakeModelExists());
                                dashboardFragment.setArguments(args);
                                addFragment(R.id.container, dashboardFragment, "", false);
                            }
                        }
                    }
                } else {
                    DashboardFragment dashboardFragment = new DashboardFragment();
                    addFragment(R.id.container, dashboardFragment, "", false);
                }
            }
        });

    }

    // Declares no methods. The scanCallback field of this type is cleared in onDetach.
    public interface ScanCallback {
    }

}
