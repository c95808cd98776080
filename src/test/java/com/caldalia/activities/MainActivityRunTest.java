/*
 * Drives MainActivity through a test run. open recreates the state VerifyTradableFragment leaves
 * and starts the activity: StringTranslator entries, cleared results, price settings and intent
 * extras. startTests then taps the estimate's button. Sensor tests add shadow sensors and push
 * readings through send, tilt and face, and draw renders the window as a frame. result reads the
 * stored outcome, and page and top tell which fragment is showing. Tests that involve the desktop
 * first pair a socket client with DesktopSocketServer and then poll the events it received.
 */
package com.caldalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.R;
import com.caldalia.models.AutomatedTestListModel;
import com.caldalia.models.DiagnosticListPojo;
import com.caldalia.testing_profiles.ui.fragment.CustomerInformationFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.adapters.ReportAdapter;
import app.adapters.TestListAdapter;
import app.barometer.AccelerometerFragment;
import app.barometer.BarometerFragment;
import app.barometer.CompassTestFragment;
import app.barometer.DeviceConditionFragment;
import app.barometer.ManualTestFragment;
import app.barometer.SummaryFragment;
import app.config.ApiField;
import app.config.AppConstants;
import app.pages.ActiveTestFragment;
import app.socket.EventNames;
import app.socket.SocketClient;
import desktop.DesktopSocketServer;
import entity.TestItem;
import support.AppDriver;
import translation.StringTranslator;
import utils.ApiUrls;
import utils.AppSettings;

/**
 * The test screen (MainActivity) opened as VerifyTradableFragment opens it, after the server's
 * diagnostic list was saved as it saves it: the estimate, the automated and the sensor tests, the
 * summary and the device condition, the sensors played by Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRunTest {

    /**
     * These are pieces of a JSON array that open joins with commas and wraps in brackets. Gson
     * reads them despite unquoted keys and single-quoted strings.
     */
    private static final String ACCELEROMETER = "{TestID:59,TestName:'Accelerometer',DiagnosticTypeID:2}";
    private static final String BAROMETER = "{TestID:63,TestName:'Barometer',DiagnosticTypeID:2}";
    private static final String COMPASS = "{TestID:27,TestName:'Compass',DiagnosticTypeID:2}";
    /**
     * Type 4 entries become the cosmetic conditions 201 and 202. The condition test clicks the
     * view with id 202, so it relies on each condition's view taking its test id.
     */
    private static final String CONDITIONS = "{TestID:201,TestName:'Like new',TestDescription:'No marks.',DiagnosticTypeID:4},"
            + "{TestID:202,TestName:'Good',TestDescription:'Light scratches.',DiagnosticTypeID:4}";

    /** How long the desktop may take to receive what the screen sent (once seen to take over 5 s in CI). */
    private static final long DESKTOP_WAIT = 30000;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadow sensors added to this manager are the ones the app finds.
     */
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void freshController() {
        // Forgets the TestController singleton so results and observers from an earlier test do
        // not leak in.
        AppDriver.forgetTestController();
    }

    @After
    public void stopStandIns() {
        AppDriver.stopAll();
    }

    @Test
    public void theEstimateShowsTheModelAndPriceRangeAndItsButtonStartsTheTests() {
        open(BAROMETER);

        // The model joins marketNameKey and MMR_6 with a comma. The range shows the min price 100
        // and the price 250, each followed by the saved symbol.
        assertEquals("Pixel 7, 128 GB", text(R.id.txtdevicemodel));
        assertEquals("Get up to 100 € - 250 €*", text(R.id.txtdeviceprice));
        activity.findViewById(R.id.valueBT).performClick();
        AppDriver.pass(100);
        assertTrue(page() instanceof BarometerFragment);
    }

    @Test
    public void theAutomatedTestsRecordTheirResultsAndTheirSummaryLeadsToTheDeviceCondition() {
        // With the Bluetooth feature present, test 10 can pass, and the 2 s below let the
        // automated run finish.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        startTests("{TestID:10,TestName:'Bluetooth',DiagnosticTypeID:1}," + CONDITIONS);
        assertTrue(page() instanceof ActiveTestFragment);

        AppDriver.pass(2000);

        // The summary counts 1 test and 1 pass; the cosmetic conditions are not counted.
        assertEquals(1, result(10));
        assertEquals("1", text(R.id.totaltestTV));
        assertEquals("1", text(R.id.passedtestTV));
        activity.findViewById(R.id.nextBT).performClick();
        AppDriver.pass(100);
        assertTrue(top() instanceof DeviceConditionFragment);
    }

    @Test
    public void aRecycledRowOfATestWithoutAResultShowsNoPassIcon() {
        // Test 10 has result 1 and test 44 has -3. Binding rows 0 and 1 into the same holder
        // mimics recycling, so row 0's pass icon must give way to a plain colour background.
        ArrayList<AutomatedTestListModel> tests = new ArrayList<>();
        tests.add(new AutomatedTestListModel(10, "Bluetooth", "", "Automate", 1, R.drawable.ic_icon_true));
        tests.add(new AutomatedTestListModel(44, "Proximity", "", "Automate", -3, R.drawable.ic_icon_true));
        List<RecyclerView.Adapter<RecyclerView.ViewHolder>> lists = List.of(new ReportAdapter(app, tests),
                new TestListAdapter(app, tests, null, "Automate"));
        for (RecyclerView.Adapter<RecyclerView.ViewHolder> list : lists) {
            // The same recycling check runs on both adapters.
            RecyclerView.ViewHolder row = list.onCreateViewHolder(new FrameLayout(app), list.getItemViewType(0));
            list.onBindViewHolder(row, 0);
            list.onBindViewHolder(row, 1);

            assertTrue(row.itemView.findViewById(R.id.imgViewStatus).getBackground() instanceof ColorDrawable);
        }
    }

    @Test
    public void rollingTheBallOverTheThreeTargetsPassesTheAccelerometerTest() {
        addSensors(Sensor.TYPE_ACCELEROMETER);
        startTests(ACCELEROMETER + "," + BAROMETER);
        activity.findViewById(R.id.startacc_BT).performClick();
        // A first frame lays out the ball and the targets before any tilt.
        draw();

        tilt(-5, 0, 10);  // right, to the yellow target (the ball starts on the green one)
        tilt(0, 5, 15);   // down
        tilt(5, 0, 5);    // left, onto the red target

        // After the third target the test is recorded 1 and the pager moves on to the barometer.
        assertEquals(1, result(59));
        assertTrue(page() instanceof BarometerFragment);
    }

    @Test
    public void aPressureTheAirCanHavePassesTheBarometerTest() {
        addSensors(Sensor.TYPE_PRESSURE);
        startTests(BAROMETER + "," + COMPASS);
        AppDriver.pass(3000);

        // 1013.2 hPa is a pressure air can have, unlike the 50 used in the summary test, which
        // fails.
        send(Sensor.TYPE_PRESSURE, 1013.2f);

        assertEquals(1, result(63));
        assertTrue(page() instanceof CompassTestFragment);
    }

    @Test
    public void aSensorTestTheSystemRecreatedStillTakesItsReadingAndGoesOn() {
        addSensors(Sensor.TYPE_PRESSURE);
        startTests(BAROMETER + "," + COMPASS);
        // recreate destroys and rebuilds the activity, so the new instance must be used for every
        // lookup after this.
        activity = controller.recreate().get();
        AppDriver.pass(3000);

        send(Sensor.TYPE_PRESSURE, 1013.2f);

        assertEquals(1, result(63));
        assertTrue(page() instanceof CompassTestFragment);
    }

    @Test
    public void theCompassShowsTheHeadingOnThePairedDesktopAndPassesPointingNorth() {
        pairWithDesktop();
        addSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        startTests(COMPASS + "," + BAROMETER);

        // A sideways part of -22 and no northward part shows "90° E" and leaves the result at -1.
        // face(0) then supplies a northward 22 and passes the test.
        face(-22);
        assertEquals("90° E", text(R.id.txt));
        assertEquals(-1, result(27));
        face(0);

        assertEquals(1, result(27));
        assertTrue(page() instanceof BarometerFragment);
        // The desktop must receive at least two value changes, the first being the east heading.
        assertTrue(AppDriver.waitUntil(() -> DesktopSocketServer.received("on-test-value-change").size() >= 2, DESKTOP_WAIT));
        assertEquals("90° E", DesktopSocketServer.received("on-test-value-change").get(0).get("TestValue").getAsString());
    }

    @Test
    public void theSummaryCountsTheResultsRetestsAFailedTestAndGoesOn() {
        pairWithDesktop();
        addSensors(Sensor.TYPE_PRESSURE, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        startTests(BAROMETER + "," + COMPASS + "," + CONDITIONS);
        AppDriver.pass(3000);
        send(Sensor.TYPE_PRESSURE, 50f);      // no air has that pressure: the test fails
        // skip moves on to the compass, which face(0) passes, so the summary shows 2 tests: 1
        // passed and 1 failed.
        skip();
        face(0);

        assertEquals("2", text(R.id.totaltestTV));
        assertEquals("1", text(R.id.passedtestTV));
        assertEquals("1", text(R.id.failedtestTV));
        // The desktop's latest summary must list the barometer with TestStatus "0".
        assertTrue(AppDriver.waitUntil(() -> summarySent("Barometer").equals("0"), DESKTOP_WAIT));
        activity.findViewById(R.id.retestBT).performClick();
        AppDriver.pass(3100);
        assertTrue(page() instanceof BarometerFragment);
        send(Sensor.TYPE_PRESSURE, 1013.2f);
        // Once the retest passes, the passed count rises to 2.
        assertEquals("2", text(R.id.passedtestTV));
        activity.findViewById(R.id.nextBT).performClick();
        AppDriver.pass(100);

        assertTrue(top() instanceof DeviceConditionFragment);
    }

    @Test
    public void theChosenConditionLeadsToTheCustomerInformation() {
        AppDriver.startBackend();
        notInAStore();
        startTests(CONDITIONS);
        TextView next = activity.findViewById(R.id.nxtBT);

        next.performClick();
        // Next with no condition chosen shows the toast and stays on the condition screen.
        assertEquals("Please select the condition of your device", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof DeviceConditionFragment);
        // 202 is the 'Good' condition from CONDITIONS.
        activity.findViewById(202).performClick();
        next.performClick();
        AppDriver.pass(100);

        assertTrue(top() instanceof CustomerInformationFragment);
    }

    @Test
    public void theDeviceConditionsRescanQuestionStartsTheCheckOverOnTheLandingScreen() {
        notInAStore();
        startTests(CONDITIONS);

        ((DeviceConditionFragment) top()).showRescanDialog();
        // Fetches the dialog that showRescanDialog just opened.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Going back restarts the check. Do you want to go back?", shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.pass(100);
        assertEquals(LandingActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aTestLeftWaitingFailsWhenTheUserSkipsItAfterTheAlert() {
        addSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        startTests(COMPASS + "," + BAROMETER);
        face(-22);

        // After 60 s of waiting the alert is showing. Its negative button skips the test, which
        // records 0.
        AppDriver.pass(60000);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.pass(100);

        assertEquals(0, result(27));
        assertTrue(page() instanceof BarometerFragment);
    }

    @Test
    public void aReadingThatComesAfterItsTestWasSkippedDoesNotPassTheNextTest() {
        addSensors(Sensor.TYPE_PRESSURE, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        startTests(BAROMETER + "," + COMPASS);
        AppDriver.pass(3000);
        skip();
        assertTrue(page() instanceof CompassTestFragment);

        // A pressure reading that arrives after the barometer was skipped must not count. The
        // compass stays at -1 and on its own page.
        send(Sensor.TYPE_PRESSURE, 1013.2f);
        AppDriver.pass(100);

        assertEquals(-1, result(27));
        assertTrue(page() instanceof CompassTestFragment);
    }

    @Test
    public void outsideAStoreTheCompassRunsWithoutADesktop() {
        notInAStore();
        addSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        startTests(COMPASS + "," + BAROMETER);

        // Without pairing, the compass still passes when it points north.
        face(0);

        assertEquals(1, result(27));
    }

    @Test
    public void aNewRunStartsWithoutTheResultsOfTheLastOne() {
        addSensors(Sensor.TYPE_PRESSURE);
        startTests(BAROMETER);
        AppDriver.pass(3000);
        send(Sensor.TYPE_PRESSURE, 1013.2f);
        assertEquals(1, result(63));

        // open clears the stored results before the second run, so 63 reads -1 again.
        startTests(BAROMETER);

        assertEquals(-1, result(63));
    }

    // The app as VerifyTradableFragment leaves it and opens the test screen.

    /**
     * Saves the server's diagnostic list as VerifyTradableFragment does (the cosmetic conditions
     * as tests, the names, the results cleared, the tradability answer stored) and opens
     * MainActivity with its extras: the list, the manual tests in groups of 8, the store.
     */
    private void open(String tests) {
        AppSettings settings = AppSettings.getInstance(app);
        // The bracketed text forms one array, read as a list of DiagnosticListPojo.
        ArrayList<DiagnosticListPojo> list = new Gson().fromJson("[" + tests + "]",
                new TypeToken<ArrayList<DiagnosticListPojo>>() { }.getType());
        StringTranslator store = new StringTranslator();
        // ids holds every test in list order; getTestsByType picks the Manual ones among them.
        Integer[] ids = new Integer[list.size()];
        for (int i = 0; i < list.size(); i++) {
            DiagnosticListPojo test = list.get(i);
            ids[i] = test.getTestID();
            // Type 4 entries are inserted as Cosmetic items: status 1, not passed, with their
            // description.
            if (test.getDiagnosticTypeID() == 4) {
                TestItem item = new TestItem();
                item.setName(test.getTestName());
                item.setStatus(1);
                item.setTestType("Cosmetic");
                item.setTestId(test.getTestID());
                item.setPassed(false);
                item.setDescription(test.getTestDescription());
                store.insertTest(item);
            }
            // Every test's name is saved, cosmetic or not.
            store.saveTestName(test.getTestID(), test.getTestName());
        }
        // Results are cleared after the names are saved and before the activity opens.
        settings.clearTestResults(app);
        settings.putString(app, AppConstants.marketNameKey, "Pixel 7");
        settings.putString(app, ApiField.MMR_6.name(), "128 GB");
        settings.putString(app, AppConstants.deviceMinPriceKey, "100");
        settings.putString(app, AppConstants.devicePriceKey, "250");
        settings.putString(app, AppConstants.currencySymbolKey, "€");
        List<AutomatedTestListModel> manual = store.getTestsByType(ids, new String[]{"Manual"}, app);
        ArrayList<ArrayList<AutomatedTestListModel>> groups = new ArrayList<>();
        // Math.min ends the last group at the list's end, so 10 manual tests give groups of 8 and
        // 2. Each group is copied because a subList view is not Serializable.
        for (int i = 0; i < manual.size(); i += 8) {
            groups.add(new ArrayList<>(manual.subList(i, Math.min(i + 8, manual.size()))));
        }
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra("jsonArray", list);
        intent.putExtra("new_list", (Serializable) groups);
        // Store "501" matches the desktop that pairWithDesktop starts.
        intent.putExtra(AppConstants.qrCodeResultKey, "501");
        // setup runs the activity up to resumed and visible; the controller is kept for recreate.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        AppDriver.pass(100);
    }

    /** Opens the test screen and taps the estimate's button. */
    private void startTests(String tests) {
        open(tests);
        activity.findViewById(R.id.valueBT).performClick();
        AppDriver.pass(100);
    }

    /** The store's socket session as VerifyTradableFragment opens it in a store, connected to the desktop. */
    private void pairWithDesktop() {
        AppDriver.startDesktop("501");
        AppSettings.getInstance(app).putString(app, AppConstants.androidIdKey, "device-1");
        // The URL carries the same id saved under androidIdKey. The builder adds connectedEvent
        // and a listener that does nothing.
        SocketClient client = new SocketClient.SocketBuilder(ApiUrls.socketUrl + "?RequestUniqueID=device-1",
                new io.socket.client.IO.Options()).setExtraEvents(EventNames.connectedEvent)
                .setListener((event, data) -> { }).build();
        client.setSocketEnabled(true);
        client.registerAndConnect();
        // Waits until the socket is connected, so nothing the screen sends is lost before pairing.
        assertTrue(AppDriver.waitUntil(() -> client.socket.connected(), 10000));
    }

    /** The socket client as VerifyTradableFragment leaves it outside a store: no desktop, no listener. */
    private void notInAStore() {
        new SocketClient.SocketBuilder(ApiUrls.socketUrl + "?RequestUniqueID=device-1", new io.socket.client.IO.Options())
                .setExtraEvents(EventNames.connectedEvent).setListener(null).build().setSocketEnabled(false);
    }

    /** The TestStatus of the test in the last summary the desktop received. */
    private static String summarySent(String testName) {
        List<JsonObject> changes = DesktopSocketServer.received("on-screen-change");
        // Walks from the newest event so the latest summary wins; returns "" when no summary names
        // the test.
        for (int i = changes.size() - 1; i >= 0; i--) {
            if (changes.get(i).has("SummaryData")) {
                for (com.google.gson.JsonElement test : changes.get(i).getAsJsonObject("SummaryData").getAsJsonArray("TestData")) {
                    if (testName.equals(test.getAsJsonObject().get("TestName").getAsString())) {
                        return test.getAsJsonObject().get("TestStatus").getAsString();
                    }
                }
            }
        }
        return "";
    }

    // The device: its sensors, its display and the user's taps.

    private void addSensors(int... types) {
        for (int type : types) {
            // getDefaultSensor in send finds only the sensors added here.
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
    }

    private void send(int type, float... values) {
        // Every event carries timestamp 1. The 100 ms pass lets the listeners' work run on the
        // looper.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).setTimestamp(1).build());
        AppDriver.pass(100);
    }

    /** The phone lies flat; the earth's field has this sideways part (0 when it points north, -22 east). */
    private void face(float sideways) {
        send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        // A sideways part of 0 gives the field a northward 22; otherwise only the sideways value
        // is set. Both readings use -40 vertically.
        send(Sensor.TYPE_MAGNETIC_FIELD, sideways, sideways == 0 ? 22f : 0f, -40f);
    }

    /** Tilts the phone for the given number of readings, the screen drawn after each. */
    private void tilt(float x, float y, int readings) {
        for (int i = 0; i < readings; i++) {
            // A z of 9.81 keeps gravity pointing into the screen while x and y tilt the phone.
            send(Sensor.TYPE_ACCELEROMETER, x, y, 9.81f);
            draw();
        }
        // 600 ms lets the ball settle before a last frame is drawn.
        AppDriver.pass(600);
        draw();
    }

    /** The display draws the window, as a frame of the phone's screen. */
    private void draw() {
        View window = activity.getWindow().getDecorView();
        // Drawing into an off-screen bitmap the size of the window runs the views' drawing as a
        // real frame would.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        AppDriver.pass(20);
    }

    private void skip() {
        activity.findViewById(R.id.headerButton).performClick();
        AppDriver.pass(100);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Fragment page() {
        ManualTestFragment tests = (ManualTestFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MANUAL_TEST_FRAGMENT");
        // While SummaryFragment fills the container it counts as the page; otherwise the page is
        // the current item of the manual test pager.
        return top() instanceof SummaryFragment ? top() : tests.pagerAdapter.getItem(tests.viewPager.getCurrentItem());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int result(int testId) {
        // Reads the result from the StringTranslator store, not from the screen.
        return new StringTranslator().getTest(testId).getResult();
    }
}
