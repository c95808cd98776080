/*
 * Drives the device check from welcome to the test screen, with a backend and a desktop socket
 * server running, and asserts what the desktop receives and which screen follows. Most tests scan
 * the store code CAL501 through scanInStore, then wait in mainActivityOpened for an intent to
 * MainActivity from AppDriver.nextStarted. Two tests make the store code check fail, one with an
 * unknown code and one with a gateway answering 502, and expect ManualVerifyFragment instead.
 * Every test ends with AppDriver.stopAll.
 */
package app.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.caldalia.R;
import com.caldalia.Services.TestNameUpdateService;
import com.caldalia.activities.CheckingDeviceActivity;
import com.caldalia.activities.MainActivity;
import com.caldalia.testing_profiles.ui.fragment.CustomerInformationFragmentTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import app.config.AppConstants;
import app.socket.SocketClient;
import backend.BackendServer;
import desktop.DesktopSocketServer;
import support.AppDriver;
import utils.ApiUrls;
import utils.AppSettings;

/** The device check's fragment; in a store it pairs the phone with the store's desktop. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTradableFragmentTest {

    @Before
    public void startBackend() {
        AppDriver.startBackend();
        AppDriver.catalogPhone();
    }

    @After
    public void stopStandIns() {
        AppDriver.stopAll();
    }

    @Test
    public void inAStoreTheDeviceAndItsTestsShowOnTheDesktopAndTheTestsOpen() {
        // The desktop is started with code 501, which matches CAL501. The refusal test starts it
        // with 502.
        AppDriver.startDesktop("501");
        scanInStore("Till 2");

        assertTrue(mainActivityOpened(10000));
        // Exactly one on-device-scan message, carrying the stored Android ID, code 501, the model
        // and the name given at the scan.
        List<JsonObject> scans = DesktopSocketServer.received("on-device-scan");
        assertEquals(1, scans.size());
        JsonObject device = scans.get(0);
        assertEquals(setting(AppConstants.androidIdKey), device.get("UniqueID").getAsString());
        assertEquals("501", device.get("QrCodeID").getAsString());
        assertEquals("Pixel 7", device.get("Model").getAsString());
        assertEquals("Till 2", device.get("DeviceIdentifier").getAsString());
        // each test carries the device and the store, whichever list it is in
        JsonObject lists = device.getAsJsonObject("ScreenName");
        assertTrue(lists.getAsJsonArray("Automate").size() > 0);
        assertTrue(lists.getAsJsonArray("cosmetic_test").size() > 0);
        assertTrue(lists.getAsJsonArray("Manual_1").size() > 0);
        for (String list : lists.keySet()) {
            for (JsonElement test : lists.getAsJsonArray(list)) {
                // The list name is the assertion message, so a failure shows which list carried
                // the wrong values.
                assertEquals(list, "501", test.getAsJsonObject().get("QrCodeID").getAsString());
                assertEquals(list, device.get("UniqueID"), test.getAsJsonObject().get("UniqueID"));
            }
        }
        // The first screen change reported is the trade-in estimate, with the price range text as
        // the app formats it.
        JsonObject estimate = DesktopSocketServer.received("on-screen-change").get(0);
        assertEquals("TradeInEstimate", estimate.get("ScreenName").getAsString());
        assertEquals("Get up to 600 zł - 1450 zł*",
                estimate.getAsJsonObject("TradeInEstimateData").get("price").getAsString());
    }

    @Test
    public void theDesktopsAnswersOnTheTestScreenDoNotOpenTheTestsAgain() {
        AppDriver.startDesktop("501");
        // through the device condition, whose summary the desktop answers
        CustomerInformationFragmentTest.customerInformation(true);
        // A second screen change shows the desktop's answers went through; MainActivity must then
        // stay unstarted for three seconds.
        assertTrue(AppDriver.waitUntil(() -> DesktopSocketServer.received("on-screen-change").size() > 1, 10000));

        assertFalse(mainActivityOpened(3000));
    }

    @Test
    public void aDeviceWithoutANameIsAskedForOneBeforeTheTests() {
        AppDriver.startDesktop("501");
        Dialog nameDialog = scanInStoreWithoutAName();

        // Confirming with an empty name shows a toast and keeps the dialog open.
        nameDialog.findViewById(R.id.entrpass).performClick();
        assertEquals("Enter device name", ShadowToast.getTextOfLatestToast());
        assertTrue(nameDialog.isShowing());
        ((EditText) nameDialog.findViewById(R.id.passedtx)).setText("Till 3");
        nameDialog.findViewById(R.id.entrpass).performClick();

        assertTrue(mainActivityOpened(10000));
        // The typed name is saved under DeviceIdentifier.
        assertEquals("Till 3", setting("DeviceIdentifier"));
    }

    @Test
    public void skippingTheDeviceNameGoesOnToTheTests() {
        AppDriver.startDesktop("501");
        scanInStoreWithoutAName().findViewById(R.id.skip).performClick();

        assertTrue(mainActivityOpened(10000));
        // Skipping leaves DeviceIdentifier unset, which setting reads as empty.
        assertEquals("", setting("DeviceIdentifier"));
    }

    @Test
    public void aDeviceTheDesktopRefusesSeesTheLimitAndItsCheckCloses() {
        // the desktop shows another store's code
        AppDriver.startDesktop("502");
        CheckingDeviceActivity checking = scanInStore("Till 2");
        // Waits up to ten seconds for an alert dialog to be showing; the wait itself isn't
        // asserted.
        AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();

        assertEquals(checking.getString(R.string.max_limit), shadowOf(limit).getMessage().toString());
        // Its positive button finishes the check activity. No test screen opens, and the desktop
        // never hears of a screen change.
        limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.pass(100);
        assertTrue(checking.isFinishing());
        assertFalse(mainActivityOpened(2000));
        assertTrue(DesktopSocketServer.received("on-screen-change").isEmpty());
    }

    @Test
    public void aStoreCodeNoStoreHasLeavesTheCheckToBeDoneByHandWithTheDesktopSwitchedOff() {
        AppDriver.begin(AppDriver.openWelcome(AppDriver.REQUIRED_PERMISSIONS), true);
        // The unknown code CAL999 sends the check to the manual verify fragment, with a toast
        // naming the code.
        CheckingDeviceActivity checking = AppDriver.scanStoreCode(AppDriver.followNext(10000), "Till 2", "CAL999");

        assertTrue(manualCheck(checking));
        assertEquals("The reference code 'CAL999' is not valid.", ShadowToast.getTextOfLatestToast());
        // The socket client's shared instance is read through reflection, and its socketEnabled
        // field must be false.
        Object shared = ReflectionHelpers.getStaticField(SocketClient.class, "instance");
        assertFalse((Boolean) ReflectionHelpers.getField(shared, "socketEnabled"));
    }

    @Test
    public void aStoreCodeCheckTheServerCannotAnswerLeavesTheCheckToBeDoneByHand() throws IOException {
        AppDriver.begin(AppDriver.openWelcome(AppDriver.REQUIRED_PERMISSIONS), true);
        Activity landing = AppDriver.followNext(10000);
        // the back end is down behind its gateway, which answers 502 without a body
        BackendServer.stop();
        // Port 0 lets the system pick a free port. The handler answers every path with 502 and
        // length -1, which sends no body.
        HttpServer gateway = HttpServer.create(new InetSocketAddress(0), 0);
        gateway.createContext("/", exchange -> {
            exchange.sendResponseHeaders(502, -1);
            exchange.close();
        });
        gateway.start();
        // The app's API base now points at this gateway, so the store code check gets the 502.
        ApiUrls.baseUrl = "http://localhost:" + gateway.getAddress().getPort() + "/api/";
        try {
            assertTrue(manualCheck(AppDriver.scanStoreCode(landing, "Till 2", "CAL501")));
            // The toast shows the HTTP reason phrase for 502.
            assertEquals("Bad Gateway", ShadowToast.getTextOfLatestToast());
        } finally {
            // The gateway is stopped even when an assertion above fails.
            gateway.stop(0);
        }
    }

    @Test
    public void turningThePhoneWhileTheTestListIsBeingSavedStillOpensTheTests() {
        AppDriver.begin(AppDriver.openWelcome(AppDriver.REQUIRED_PERMISSIONS), false);
        CheckingDeviceActivity checking = AppDriver.followNext(10000);
        // the list came; its save is due a second later
        AppDriver.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(started -> started.getComponent().getClassName().equals(TestNameUpdateService.class.getName())), 10000);

        checking.recreate();

        // Fifteen seconds leave room for the delayed save and the rebuilt activity.
        assertTrue(mainActivityOpened(15000));
    }

    // ---- helpers

    private static boolean manualCheck(CheckingDeviceActivity checking) {
        // True once the container holds ManualVerifyFragment, checked for up to ten seconds.
        return AppDriver.waitUntil(() -> checking.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof ManualVerifyFragment, 10000);
    }

    /** Welcome, in a store, and the store's code scanned on the landing screen. */
    private static CheckingDeviceActivity scanInStore(String deviceName) {
        // Opens welcome with the required permissions and begins with the store flag on. It
        // follows to the landing screen within ten seconds and scans CAL501 with the given device
        // name.
        AppDriver.begin(AppDriver.openWelcome(AppDriver.REQUIRED_PERMISSIONS), true);
        Activity landing = AppDriver.followNext(10000);
        return AppDriver.scanStoreCode(landing, deviceName, "CAL501");
    }

    /** As scanInStore, with no device name: the dialog that asks for one once the desktop shows the device. */
    private static Dialog scanInStoreWithoutAName() {
        // Waits first for the desktop to be shown a screen change, then for a showing dialog that
        // contains the name field. Neither wait is asserted.
        scanInStore(null);
        AppDriver.waitUntil(() -> !DesktopSocketServer.received("on-screen-change").isEmpty(), 10000);
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.passedtx) != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Last intent read by mainActivityOpened; a field because the lambda cannot assign a local
     * variable.
     */
    private Intent mainActivity;

    private boolean mainActivityOpened(long timeoutMillis) {
        // Each poll asks AppDriver.nextStarted for an intent and succeeds only when one exists and
        // its component is MainActivity.
        return AppDriver.waitUntil(() -> (mainActivity = AppDriver.nextStarted()) != null
                && mainActivity.getComponent().getClassName().equals(MainActivity.class.getName()), timeoutMillis);
    }

    private static String setting(String key) {
        // Reads a string setting with an empty default, so an unset key reads as "".
        return AppSettings.getInstance(RuntimeEnvironment.getApplication()).getString(RuntimeEnvironment.getApplication(), key, "");
    }
}
