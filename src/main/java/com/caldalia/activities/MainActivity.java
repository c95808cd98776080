package com.caldalia.activities;

import android.os.Bundle;
import android.widget.Button;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.caldalia.R;
import com.caldalia.fragments.DeleteRequestFragment;
import com.caldalia.fragments.OrderHistoryFragment;
import com.caldalia.models.AutomatedTestListModel;
import com.caldalia.models.DataPojo;
import com.caldalia.models.DiagnosticListPojo;
import com.caldalia.testing_profiles.ui.fragment.CustomerInformationFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.barometer.DeviceConditionFragment;
import app.barometer.HeaderFragment;
import app.barometer.ManualTestFragment;
import app.barometer.NavigationDrawerFragment;
import app.barometer.SummaryFragment;
import app.barometer.TradeInEstimateFragment;
import app.chat.ChatSheetActivity;
import app.config.ApiField;
import app.config.AppConstants;
import app.config.FragmentType;
import app.listeners.TestCallback;
import app.socket.EventHandler;
import app.socket.SocketClient;
import io.socket.client.IO;
import translation.StringTranslator;
import utils.ApiUrls;
import utils.AppSettings;

/**
 * The test screen. VerifyTradableFragment opens it with the server's diagnostic list ("jsonArray"),
 * the manual tests in screen-sized groups ("new_list") and the store's QR code id. Its pages, in
 * R.id.container under the HeaderFragment: the trade-in estimate, the tests (ManualTestFragment:
 * the automated tests, then one page per manual test, then their summaries), the device condition
 * and the customer information. The header's text button (Skip on a test) and a finished test
 * move on to the next page or test.
 */
public class MainActivity extends ChatSheetActivity implements TestCallback, HeaderFragment.Host, EventHandler {

    public static final int PAGE_ESTIMATE = 0;
    public static final int PAGE_TESTS = 1;
    public static final int PAGE_CONDITION = 2;
    public static final int PAGE_CUSTOMER = 3;

    /** The QR code id of the store this device is checked in (the desktop's QrCodeID). */
    public static String qrCodeId;
    /** The name the seller gave this device. */
    public static String deviceName;
    /** The ids of this run's tests, in the server's order. */
    public static Integer[] testIds = new Integer[0];
    /** This run's tests that the app knows, of every type, in the server's order. */
    public static List<AutomatedTestListModel> ActiveTestList = new ArrayList<>();
    /**
     * The manual tests that failed or did not run (not those the device can't run), by their
     * position in ManualTestFragment.testList, with their results; filled each time the manual
     * summary opens. A retest starts the first of them that was not skipped.
     */
    public static Map<Integer, Integer> testResultsMap = new LinkedHashMap<>();

    /** True while the manual tests run (after the automated ones). */
    public boolean isManualFlow;
    /** The 1-based position of the manual test on screen. */
    public int currentTestIndex;
    /** True while a single test runs again from the summary; the summary returns after it. */
    public boolean isRetesting;
    /** The positions of the manual tests left without a result (skipped). */
    public List<Integer> skippedTestIds = new ArrayList<>();
    /** This installation's unique id. */
    public String userId;
    /** The header's text button while a test shows it as Skip. */
    public Button skipButton;

    private int page = PAGE_ESTIMATE;
    private ArrayList<DiagnosticListPojo> diagnostics;
    private DrawerLayout drawerLayout;

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        bottomSheetView = findViewById(R.id.chat_bottom_sheet);
        chatContainer = findViewById(R.id.clickeble_chat_layout);
        overlay = findViewById(R.id.bg);
        setupChat(false, this, AppSettings.getInstance(this).getBoolean(this, "IsRetailStoreChoice", false));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void setupData(Bundle savedInstanceState) {
        AppSettings settings = AppSettings.getInstance(this);
        qrCodeId = getIntent().getStringExtra(AppConstants.qrCodeResultKey);
        if (qrCodeId == null) {
            qrCodeId = settings.getString(this, AppConstants.storeIdKey, "");
        }
        deviceName = settings.getString(this, "DeviceIdentifier", "");
        userId = settings.getString(this, AppConstants.androidIdKey, "");
        try {
            // the shared client's answers come to this screen, not to the device check
            SocketClient.getInstance(null);
            SocketClient.getInstance(new SocketClient.SocketBuilder(ApiUrls.socketUrl, new IO.Options()).setListener(this));
        } catch (NullPointerException noSharedClient) {
            // no device check made one: nothing to answer
        }

        diagnostics = (ArrayList<DiagnosticListPojo>) getIntent().getSerializableExtra("jsonArray");
        List<List<AutomatedTestListModel>> groups = (List<List<AutomatedTestListModel>>) getIntent().getSerializableExtra("new_list");
        List<Integer> ids = new ArrayList<>();
        if (diagnostics != null) {
            for (DiagnosticListPojo diagnostic : diagnostics) {
                ids.add(diagnostic.getTestID());
            }
        }
        testIds = ids.toArray(new Integer[0]);

        StringTranslator tests = new StringTranslator();
        ActiveTestList = tests.getTestsByIds(testIds, this);
        List<AutomatedTestListModel> manualTests = new ArrayList<>();
        if (groups != null) {
            for (List<AutomatedTestListModel> group : groups) {
                manualTests.addAll(group);
            }
        } else {
            manualTests = tests.getTestsByType(testIds, new String[]{AppConstants.manualTypeValue}, this);
        }
        ManualTestFragment.testList = manualTests;

        if (savedInstanceState != null) {
            page = savedInstanceState.getInt("page", PAGE_ESTIMATE);
            // the test on screen, which the tests' pager shows again
            isManualFlow = savedInstanceState.getBoolean("isManualFlow");
            currentTestIndex = savedInstanceState.getInt("currentTestIndex");
            isRetesting = savedInstanceState.getBoolean("isRetesting");
        } else {
            startRun(tests);
            HeaderFragment header = new HeaderFragment();
            Bundle args = new Bundle();
            args.putBoolean("SHOULDHIDE", true);
            header.setArguments(args);
            addFragment(R.id.headerContainer, header, FragmentType.HEADER_FRAGMENT.name(), false);
            addFragment(R.id.side_Container, new NavigationDrawerFragment(), FragmentType.NAVIGATION_FRAGMENT.name(), false);
            openPage(PAGE_ESTIMATE);
        }
    }

    /**
     * A new run: its tests take part (status 1) and have no result yet (-1), nor have the tests
     * their results combine; the known tests outside the run take no part.
     */
    private void startRun(StringTranslator tests) {
        isManualFlow = false;
        isRetesting = false;
        currentTestIndex = 0;
        skippedTestIds.clear();
        testResultsMap.clear();
        List<Integer> ids = Arrays.asList(testIds);
        for (AutomatedTestListModel test : tests.getRunningTests()) {
            if (!ids.contains(test.getTest_id()) && !"Cosmetic".equals(test.getTest_type())) {
                tests.updateTestStatus(test.getTest_id(), 0);
            }
        }
        for (AutomatedTestListModel test : ActiveTestList) {
            tests.updateTestStatus(test.getTest_id(), 1);
            if (!"Cosmetic".equals(test.getTest_type())) {
                tests.updateTestResult(test.getTest_id(), -1);
                for (int linked : tests.getLinkedTestIds(test.getTest_id())) {
                    tests.updateTestResult(linked, -1);
                }
            }
        }
    }

    /**
     * The desktop's answers to what the test screen sends: they call for nothing more here (the
     * device check that was the listener before would open this screen again).
     */
    @Override
    public void handleEvent(String eventName, JSONObject data) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", page);
        outState.putBoolean("isManualFlow", isManualFlow);
        outState.putInt("currentTestIndex", currentTestIndex);
        outState.putBoolean("isRetesting", isRetesting);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fragment navigation = getFragment(R.id.side_Container);
        if (navigation instanceof NavigationDrawerFragment) {
            ((NavigationDrawerFragment) navigation).setUp(R.id.side_Container, drawerLayout);
        }
    }

    /** Shows a page: the trade-in estimate, the tests, the device condition or the customer information. */
    public void openPage(int page) {
        this.page = Math.min(Math.max(page, PAGE_ESTIMATE), PAGE_CUSTOMER);
        setHeaderButton(0, false);
        Fragment fragment;
        String tag = "";
        Bundle args = new Bundle();
        switch (this.page) {
            case PAGE_ESTIMATE:
                fragment = new TradeInEstimateFragment();
                args.putSerializable("jsonArray", diagnostics);
                break;
            case PAGE_TESTS:
                fragment = new ManualTestFragment(this);
                tag = FragmentType.MANUAL_TEST_FRAGMENT.name();
                break;
            case PAGE_CONDITION:
                fragment = new DeviceConditionFragment();
                break;
            default:
                AppSettings settings = AppSettings.getInstance(this);
                fragment = new CustomerInformationFragment();
                args.putBoolean("recycle", false);
                args.putString("OFFER_PRICE", settings.getString(this, AppConstants.currencySymbolKey, "") + " "
                        + settings.getString(this, AppConstants.devicePriceKey, ""));
                args.putString("UDIID", settings.getString(this, ApiField.UDI.name(), ""));
                args.putParcelable("OFFER_PRICE_OBJECT", DataPojo.storedOffer(this));
                // the price the order is booked at: the device's price the estimate offered
                settings.putString(this, AppConstants.actualQuotedPriceKey, settings.getString(this, AppConstants.devicePriceKey, ""));
                break;
        }
        fragment.setArguments(args);
        showFragment(R.id.container, fragment, tag, false);
    }

    /** The next page; on the tests, the next test (the header's Skip, or a test that finished). */
    @Override
    public void moveToNext() {
        if (page == PAGE_TESTS) {
            Fragment tests = getSupportFragmentManager().findFragmentByTag(FragmentType.MANUAL_TEST_FRAGMENT.name());
            if (tests instanceof ManualTestFragment) {
                ((ManualTestFragment) tests).moveToNext();
            }
        } else if (page < PAGE_CUSTOMER) {
            openPage(page + 1);
        }
    }

    /** A test on screen (visible) shows Skip while it waits for the user, and hides it once it is done. */
    @Override
    public void onTestStateChanged(int state, boolean visible) {
        setHeaderButton(R.string.textSkip, visible && state == AppSettings.statePending);
    }

    /** The header's text button with the given text (0 keeps it), shown or hidden. */
    public void setHeaderButton(int textRes, boolean visible) {
        Fragment fragment = getFragment(R.id.headerContainer);
        if (fragment instanceof HeaderFragment && ((HeaderFragment) fragment).headerButton != null) {
            HeaderFragment header = (HeaderFragment) fragment;
            header.setHeaderButton(textRes, visible);
            skipButton = header.headerButton;
            if (visible) {
                skipButton.setEnabled(true);
            }
        }
    }

    /** The drawer's order history, over the page. */
    public void showOrderHistory() {
        Fragment fragment = getFragment(R.id.container);
        if (fragment instanceof OrderHistoryFragment) {
            return;
        }
        if (fragment instanceof DeleteRequestFragment) {
            popFragment(R.id.container);
        }
        addFragment(R.id.container, new OrderHistoryFragment(), "", true);
    }

    /** The drawer's data-deletion request, over the page. */
    public void showDeleteRequest() {
        Fragment fragment = getFragment(R.id.container);
        if (fragment instanceof DeleteRequestFragment) {
            return;
        }
        if (fragment instanceof OrderHistoryFragment) {
            popFragment(R.id.container);
        }
        addFragment(R.id.container, new DeleteRequestFragment(), "", true);
    }

    /**
     * Back closes the drawer, or the drawer's screens; on the estimate and on a summary it asks
     * whether to scan again. A test is left only with Skip.
     */
    @Override
    public void onBackPressed() {
        Fragment navigation = getFragment(R.id.side_Container);
        if (navigation instanceof NavigationDrawerFragment && ((NavigationDrawerFragment) navigation).isDrawerOpen()) {
            ((NavigationDrawerFragment) navigation).closeDrawer();
            return;
        }
        Fragment fragment = getFragment(R.id.container);
        if (fragment instanceof DeleteRequestFragment) {
            ((DeleteRequestFragment) fragment).handleBackPressed();
        } else if (fragment instanceof OrderHistoryFragment) {
            popFragment(R.id.container);
        } else if (fragment instanceof SummaryFragment) {
            ((SummaryFragment) fragment).handleRescan();
        } else if (fragment instanceof TradeInEstimateFragment) {
            ((TradeInEstimateFragment) fragment).handleBackPress();
        }
    }
}
