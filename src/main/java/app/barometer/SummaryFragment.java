/*
 * Shows the pass, fail and total counts and a list of tests for one diagnostic mode, "Manual" or
 * "Automate", taken from the "test_type" argument, and sends the same summary as JSON over the
 * socket client. The view setup binds the widgets and calls loadTests, which computes the counts,
 * filters the tests and attaches the list adapter. onResume then calls updateSummary, which sets
 * the title and instruction text and pushes the JSON built by buildSummaryJson and buildTestData.
 * Taps on a test, Next or Retest hand control back to the ManualTestFragment found by its
 * FragmentType tag, setting shared flags on MainActivity and AppConstants.
 */
package app.barometer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.TestListAdapter;
import app.chat.BaseFragment;
import app.config.AppConstants;
import app.config.FragmentType;
import app.listeners.TestClickListener;
import io.socket.client.IO;
import app.pages.ActiveTestFragment;
import app.session.SocketIdHelper;
import app.socket.EventNames;
import app.socket.SocketClient;
import app.testing.TestController;
import translation.StringTranslator;
import utils.ApiUrls;
import utils.AppLogger;
import utils.AppSettings;
import com.caldalia.R;
import com.caldalia.activities.LandingActivity;
import com.caldalia.activities.MainActivity;
import com.caldalia.models.AutomatedTestListModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryFragment extends BaseFragment implements TestClickListener {


    /**
     * Mode string read from the "test_type" argument. Most methods call testType.equals directly,
     * so it must be non-null before any of them runs.
     */
    private String testType;
    private String extraParam;

    private RecyclerView summaryList;
    private Button nextButton;
    private Button retestButton;

    LinearLayout summaryLayout;



    TestClickListener itemListener;

    public interface Callback {

    }

    private Callback listener;
    private TextView passedTestsView;
    private TextView failedTestsView;
    private TextView totalTestsView;
    private TextView instructionView;
    private StringTranslator utils;
    /**
     * Set by loadTests. updateSummary sends these values without recounting, so they reflect the
     * most recent loadTests call.
     */
    private int totalCount;
    int passedCount;
    int failedCount;
    /**
     * Filled by loadTests with the tests for the current mode. It backs the adapter and feeds
     * buildTestData, so its order is both the row order and the order of the JSON entries.
     */
    ArrayList<AutomatedTestListModel> tests=new ArrayList<>();
    private JSONArray testDataArray;
    JSONArray resultsArray=new JSONArray();
    boolean isFirstLoad = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments testType stays null, and the first later testType.equals call throws.
        if (getArguments() != null) {
            testType = getArguments().getString("test_type");
            extraParam = getArguments().getString("param2");
        }

    }

    /**
     * For "Manual" or "Automate", asks for confirmation before leaving. Otherwise it only removes
     * the fragment in R.id.container. The dialog texts are resource strings passed through the
     * translator, which loadTests creates.
     */
    public void handleRescan() {
        if (testType.equals("Manual") || testType.equals("Automate")) {
            String uniqueID= AppSettings.getInstance(getActivity()).getString(getActivity(),AppConstants.androidIdKey,"");

            AppSettings.getInstance(getActivity()).showConfirmDialog(getActivity(), new AppSettings.DialogCallback() {
                @Override
                public void onResult(String result) {

                    AppSettings.getInstance(getActivity());
                    if (AppSettings.isNetworkAvailable(getActivity())) {
                        IO.Options options = new IO.Options();

                        // The URL carries the stored Android ID as the RequestUniqueID query
                        // parameter. The client is built with no listener, only so that
                        // removeDeviceEvent can be called with that same ID, and only when a
                        // network is available.
                        SocketClient socketClient = new SocketClient.SocketBuilder(ApiUrls.sharedSocketUrl+"?RequestUniqueID="+uniqueID, options)
                                .setExtraEvents(EventNames.connectedEvent)
                                .setListener(null)
                                .build();
                        socketClient.removeDeviceEvent(socketClient,uniqueID);
                    }
                    Intent intent=new Intent(getActivity(), LandingActivity.class);
                    // CLEAR_TASK together with NEW_TASK empties the current task before
                    // LandingActivity starts, so Back cannot return to this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }

            }, Html.fromHtml(utils.translate(requireContext().getString(R.string.tagrescan_msg),getActivity())), utils.translate(requireContext().getString(R.string.tagAlert),getActivity()), utils.translate(requireContext().getString(R.string.tagNo),getActivity()), utils.translate(requireContext().getString(R.string.tagYes),getActivity()),"Sync");


        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(getParentFragmentManager().findFragmentById(R.id.container)).commit();

        }
    }

    /**
     * Called only from loadTests in Manual mode. The sequence ends with pauseAll, so the
     * controller is left in the state pauseAll sets. Any exception is printed and loading
     * continues.
     */
    private void resetDiagnostics() {
        try {
            TestController testController = TestController.getInstance(getActivity());

            testController.restartAll();
            testController.resumeAll();
            testController.restartAll();
            testController.resetAll();
            testController.resumeAll();
            testController.pauseAll();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public SummaryFragment() {


    }

    /**
     * param1 becomes testType through the "test_type" argument that onCreate reads.
     */
    public static SummaryFragment newInstance(String param1) {
        SummaryFragment fragment = new SummaryFragment();
        Bundle args = new Bundle();
        args.putString("test_type", param1);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        listener = null;

    }



    /**
     * A tap on a row clears the retest-all flag, because only the tapped test is rerun. In
     * Automate mode the whole automated run restarts and the summary is removed. Otherwise the
     * single test runs in manual flow.
     */
    @Override
    public void onTestClicked(AutomatedTestListModel test) {

        AppConstants.isRetestingAll=false;
        // Used without a null check, so a ManualTestFragment must be registered under this tag
        // whenever a row can be tapped.
        ManualTestFragment manualTestFragment=(ManualTestFragment) getActivity().getSupportFragmentManager().findFragmentByTag(String.valueOf(FragmentType.MANUAL_TEST_FRAGMENT));

        MainActivity activity = (MainActivity) getActivity();

        if (testType.equals("Automate")) {
            manualTestFragment.rerunTests(testType);
            getActivity().getSupportFragmentManager().beginTransaction().remove(getParentFragmentManager().findFragmentById(R.id.container)).commit();

        } else {
            // currentTestIndex is the list position plus one. A test at position 3 gives 4. A test
            // missing from the list takes indexOfTest's fallback and gives 2.
            int listIndex = indexOfTest(ManualTestFragment.testList, test)+1;
            activity.isManualFlow = true;
            activity.currentTestIndex = listIndex;

            // The one-based index is mapped to a test id through AppSettings. runTest receives
            // both the clicked model and that mapped id.
            int mappedTestId = AppSettings.getInstance(getActivity()).getSelectedTestId(activity.currentTestIndex,getActivity());
            Log.w("xfsdef", String.valueOf(mappedTestId));
            manualTestFragment.runTest(test, mappedTestId);

        }


        AppLogger.info("click",""+test.getName());



    }

    @Override
    public void onResume() {
        super.onResume();
        updateSummary();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // ================================================================
        // 1. NEXT BUTTON LOGIC
        // ================================================================
        if (id == R.id.nextBT) {

            // Disable button immediately
            nextButton.setEnabled(false);

            // mTestFragment may be null here. Each use below checks for it.
            ManualTestFragment mTestFragment = (ManualTestFragment) getActivity()
                    .getSupportFragmentManager()
                    .findFragmentByTag(String.valueOf(FragmentType.MANUAL_TEST_FRAGMENT));

            // Re-enable button after 2 seconds
            nextButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextButton.setEnabled(true);
                }
            }, 2000);

            // --- Stop running tests if in Automate type ---
            try {
                // Stopping is attempted only for exactly "Automate". The page comes from the pager
                // adapter at the pager's current position, and only an ActiveTestFragment page has
                // a test to stop. Any exception is printed so the rest of the Next handling still
                // runs.
                if (testType.equals("Automate") && mTestFragment != null) {

                    Fragment currentPage = mTestFragment.pagerAdapter.getItem(
                            mTestFragment.viewPager.getCurrentItem()
                    );

                    if (currentPage instanceof ActiveTestFragment) {
                        ActiveTestFragment activeFragment = (ActiveTestFragment) currentPage;
                        activeFragment.stopRunningTest();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // ================================================================
            // 2. AUTOMATE MODE SPECIFIC LOGIC
            // ================================================================
            if (!testType.equals("Manual")) {

                // Every mode other than "Manual" reaches this block. The display toggle is sent
                // only when a socket client exists, but the container fragment is removed either
                // way.
                if (socketClient != null) {
                    socketClient.sendDisplayToggle(
                            true,
                            AppSettings.getInstance(getActivity()).getString(
                                    getActivity(), AppConstants.androidIdKey, ""
                            ),
                            MainActivity.qrCodeId
                    );
                }

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(getParentFragmentManager().findFragmentById(R.id.container))
                        .commit();
            }

            // ================================================================
            // 3. RETURN TO MANUAL FRAGMENT IF NEEDED
            // ================================================================
            if (mTestFragment != null) {
                // Runs in both modes, after any removal above, and tells ManualTestFragment which
                // mode's summary was closed.
                mTestFragment.onReturnFromSummary(testType);
            }
        }

        // ================================================================
        // 4. RETEST BUTTON LOGIC
        // ================================================================
        else if (id == R.id.retestBT) {

            // Set before either branch, so both rerunTests and runTest see a retest-all state.
            // onTestClicked clears it again for single-test runs.
            AppConstants.isRetestingAll = true;

            ManualTestFragment manualFrag = (ManualTestFragment) getActivity()
                    .getSupportFragmentManager()
                    .findFragmentByTag(String.valueOf(FragmentType.MANUAL_TEST_FRAGMENT));

            // manualFrag is used without a null check, so the ManualTestFragment must be
            // registered under its tag when Retest is tapped.
            if (testType.equals("Automate")) {

                manualFrag.rerunTests(testType);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(getParentFragmentManager().findFragmentById(R.id.container))
                        .commit();

            } else {

                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.isManualFlow = true;
                // currentTestIndex stays 0 when the map is empty or every key is in
                // skippedTestIds, and then no test is started.
                mainActivity.currentTestIndex = 0;
                mainActivity.isRetesting = false;

                Set<Integer> saved = MainActivity.testResultsMap.keySet();

                if (saved.size() > 0) {

                    // Only the first non-skipped key, in the map's iteration order, starts a test.
                    // If the keys iterate as 0, 2, 5 and 0 is skipped, testList entry 2 runs with
                    // currentTestIndex 3.
                    for (Integer originalIndex : saved) {

                        // Skip tests listed as skipped
                        if (!mainActivity.skippedTestIds.contains(originalIndex)) {

                            mainActivity.currentTestIndex = originalIndex + 1;

                            int mappedTestId = AppSettings.getInstance(getActivity()).getSelectedTestId(mainActivity.currentTestIndex,getActivity());
                            Log.w("xfsdef", String.valueOf(mappedTestId));
                            manualFrag.runTest(ManualTestFragment.testList.get(originalIndex), mappedTestId);


                            return; // stop loop after starting valid test
                        }
                    }
                }
            }
        }
    }


    /**
     * Creates the translator that updateSummary and handleRescan also depend on, so it must run
     * before either of them. It filters MainActivity.ActiveTestList by mode, writes the three
     * counts and attaches the adapter.
     */
    void loadTests() {

        utils = new StringTranslator();

        if (testType.equals("Manual")) {

            // The test controller is reset only in Manual mode, before the counts are read.
            resetDiagnostics();

            // Count Manual tests
            totalCount = utils.countTests(
                    MainActivity.ActiveTestList,
                    new String[]{"Manual", "Manual"}
            );

            passedCount = utils.countPassed(MainActivity.ActiveTestList, new String[]{"Manual", "Manual"});

            tests = utils.getTests(MainActivity.ActiveTestList, new String[]{"Manual", "Manual"},getActivity());


        }
        else {

            totalCount = utils.countTests(
                    MainActivity.ActiveTestList,
                    new String[]{"Automate"}
            );

            passedCount = utils.countPassed(MainActivity.ActiveTestList,
                    new String[]{"Automate"});

            tests = utils.getTests(MainActivity.ActiveTestList, new String[]{"Automate"},getActivity());

        }
        // Failures are everything not passed. Of 10 tests with 7 passed, 3 are shown as failed.
        failedCount=totalCount-passedCount;

        totalTestsView.setText(totalCount+"");
        failedTestsView.setText((totalCount - passedCount)+"");
        passedTestsView.setText(passedCount+"");

        // With no failures a retest has nothing to do, so the button is hidden and the instruction
        // switches to the tap-next text.
        if ((totalCount - passedCount) == 0) {

            retestButton.setVisibility(View.GONE);


            String tagNext = utils.translate(getString(R.string.tagtap_next), getActivity());
            instructionView.setText( tagNext);
        }

        for (int i = 0; i < tests.size(); i++) {
            try {
                JSONObject obj_Result = new JSONObject();
                obj_Result.put("TestStatus", tests.get(i).getResult());
                obj_Result.put("TestName", tests.get(i).getName());
                resultsArray.put(obj_Result);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // itemListener must already be this fragment, or row taps never reach onTestClicked.
        TestListAdapter adapter = new TestListAdapter(getActivity(), tests, itemListener,testType);

        // Automate results show as a single-column list. Every other mode uses a two-column grid.
        switch (testType) {
            case "Automate":
                LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
                summaryList.setLayoutManager(layoutManager);
                break;
            default:
                summaryList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                break;
        }

        summaryList.setItemAnimator(new DefaultItemAnimator());
        summaryList.setAdapter(adapter);
    }
    // Falls back to 1 when the test is not in the list
    private int indexOfTest(List<AutomatedTestListModel> list, AutomatedTestListModel t) {
        MainActivity mainActivity = (MainActivity) getActivity();

        // Matches by test id rather than by object and returns the first match.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTest_id() == (t.getTest_id())) {
                return i;
            }
        }
        return 1;
    }
    /**
     * The header is reached through findFragment on R.id.headerContainer. Any exception, including
     * a cast failure, is printed and the title is left unchanged.
     */
    public void setAppTitle(String title){
        try {
            HeaderFragment fragment = (HeaderFragment) findFragment(R.id.headerContainer);
            if (fragment != null) {
                fragment.setBackVisible(true);
                fragment.setMenuVisible(false);
                fragment.setHelpEnabled(false);
                fragment.setTitle(title, getClass().getName());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds one test entry with device identity fields and appends it to array. On a
     * JSONException the entry is dropped. name must be non-null because equals is called on it.
     */
    private void addTestData(JSONArray array, String name, String status,
                             int testId, String description, String type, boolean manualType) {

        JSONObject object = new JSONObject();
        try {
            // Default device metadata
            object.put("UniqueID", AppSettings.getInstance(getActivity()).getString(getActivity(),AppConstants.androidIdKey, ""));
            object.put("QrCodeID", MainActivity.qrCodeId);
            object.put("SocketID", SocketIdHelper.getSocketId());

            // Normalize name
            if (name.equals("Speaker & Mic")) {
                // Only this exact name is rewritten. Every other name is sent unchanged.
                name = "Speaker and Mic";
            }

            // Core test fields
            object.put("TestName", name);
            // org.json removes a key when put receives null, so a null status or description
            // leaves that key out of the entry.
            object.put("TestStatus", status);
            object.put("TestDescription", description);
            object.put("TestId", testId);
            object.put("TestType", type);

            // Add to final JSON array
            array.put(object);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reuses the counts and tests from the last loadTests rather than recounting.
     */
    void updateSummary() {

        // Update header + instruction text depending on mode
        if (testType.equals("Manual")) {
            setAppTitle(utils.translate(
                    getString(R.string.tagInteractiveDiagnosticSummary),
                    getActivity()
            ));

            // setInstructionText may replace this text with the tap-next text when nothing failed.
            setInstructionText(utils.translate(
                    getString(R.string.tagBottomLabelInfoTextManual),
                    getActivity()
            ));

            SocketClient client = socketClient;

            if (client != null) {

                // The instruction is read back from the view after setInstructionText, so the JSON
                // carries exactly the text on screen. Swapping these steps would send stale text.
                client.sendSummaryData(
                        "DiagnosticsSummary",
                        AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.androidIdKey, ""),
                        MainActivity.qrCodeId,

                        buildSummaryJson(
                                totalCount,
                                failedCount,
                                passedCount,
                                instructionView.getText().toString(),
                                buildTestData()
                        ),

                        utils.translate(getString(R.string.tagInteractiveDiagnosticSummary), getActivity())
                );


                // Only Manual mode turns the display toggle off here. The Next handler turns it
                // back on for non-Manual modes.
                client.sendDisplayToggle(false, AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.qrCodeId);
            }

        } else {
            // AUTOMATE MODE
            setAppTitle(utils.translate(
                    getString(R.string.tagauto_summary),
                    getActivity()
            ));

            setInstructionText(utils.translate(
                    getString(R.string.tagBottomLabelInfoTextAutomatic),
                    getActivity()
            ));

            SocketClient client = socketClient;

            if (client != null) {

                client.sendSummaryData(
                        "DiagnosticsSummary",
                        AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.androidIdKey, ""),
                        MainActivity.qrCodeId,

                        buildSummaryJson(
                                totalCount,
                                failedCount,
                                passedCount,
                                instructionView.getText().toString(),
                                buildTestData()
                        ),

                        utils.translate(getString(R.string.tagauto_summary), getActivity())
                );

            }
        }


        // The scroll listener is registered with "DiagnosticsSummary" for Manual and
        // "AutomatedDiagnosticSummary" for any other mode, even though both branches above send
        // the summary as "DiagnosticsSummary".
        if (socketClient != null) {

            // Decide correct event based on test type
            String eventName = testType.equals("Manual")
                    ? "DiagnosticsSummary"
                    : "AutomatedDiagnosticSummary";

            socketClient.setRecyclerScrollListener(
                    summaryList,
                    getActivity(),
                    AppSettings.getInstance(getActivity()),
                    eventName
            );
        }
    }
    /**
     * With 10 total, 3 failed and 7 passed this gives Failed 3, Passed 7 and TotalTests 10, plus
     * InstructionMessage and the TestData array. The parameters shadow the fields of the same
     * names.
     */
    public JSONObject buildSummaryJson(int totalCount,
                                       int failedCount,
                                       int passedCount,
                                       String instructionMessage,
                                       JSONArray testDataArray) {

        JSONObject summaryJson = new JSONObject();

        try {
            // Core summary info
            summaryJson.put("Failed", failedCount);
            summaryJson.put("Passed", passedCount);
            summaryJson.put("InstructionMessage", instructionMessage);
            summaryJson.put("TotalTests", totalCount);

            // Insert raw test data array
            summaryJson.put("TestData", testDataArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a put throws, the object is still returned, holding only the keys added before the
        // failure.
        return summaryJson;
    }

    /**
     * The field array is rebuilt on every call, so earlier results are dropped. TestStatus is
     * the test's result. TestType is "Automate" for automated tests and
     * AppConstants.manualTypeValue for all others.
     */
    public JSONArray buildTestData() {

        // Reassigning the field means testDataArray holds the array from the most recent call.
        testDataArray = new JSONArray();

        for (int i = 0; i < tests.size(); i++) {

            Log.d("data", tests.get(i).getTest_type() + ".." + i);

            // getTest_type must be non-null for every test, because equals is called on it.
            boolean isAutomate = tests.get(i)
                    .getTest_type()
                    .equals("Automate");

            String userType = isAutomate
                    ? "Automate"
                    : AppConstants.manualTypeValue;

            addTestData(
                    testDataArray,
                    tests.get(i).getName(),
                    String.valueOf(tests.get(i).getResult()),
                    tests.get(i).getTest_id(),
                    tests.get(i).getTestDes(),
                    userType,
                    true
            );
        }

        return testDataArray;
    }


    /**
     * Shows text unless nothing failed, in which case the tap-next text replaces it and the retest
     * button is hidden. With 5 total and 5 passed, the difference is 0 and the replacement
     * applies.
     */
    private void setInstructionText(String text) {

        if ((totalCount - passedCount) == 0) {

            retestButton.setVisibility(View.GONE);

            String tagNext = utils.translate(
                    getString(R.string.tagtap_next),
                    getActivity()
            );

            text =  tagNext;
        }

        instructionView.setText(text);
    }




    /**
     * Binds the widgets, routes both button clicks to onClick and then loads the tests.
     * itemListener is assigned before loadTests because the adapter receives it there.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);
        summaryList = (RecyclerView)view.findViewById(R.id.summeryRV);
        nextButton = (Button) view.findViewById(R.id.nextBT);
        retestButton = (Button) view.findViewById(R.id.retestBT);
        summaryLayout = view.findViewById(R.id.summaryview);
        // setOnClickListener marks the view clickable even when given null. Touches on the summary
        // area are therefore consumed instead of reaching views beneath it.
        summaryLayout.setOnClickListener(null);
        passedTestsView = view.findViewById(R.id.passedtestTV);
        failedTestsView = view.findViewById(R.id.failedtestTV);
        totalTestsView = view.findViewById(R.id.totaltestTV);
        instructionView = view.findViewById(R.id.privacy);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(true);
        retestButton.setOnClickListener(this);
        AppLogger.info("test type",testType);
        itemListener = this;
        loadTests();
        return view;
    }
}
