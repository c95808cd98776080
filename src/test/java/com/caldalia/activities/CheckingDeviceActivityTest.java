/*
 * Runs the device check against BackendServer, using Robolectric's ShadowBuild to set the phone's
 * maker and model, and follows each outcome to the screen it opens. For a tradable device the
 * diagnostic list is saved and MainActivity starts with the list, its manual tests in screenfuls,
 * and the store. A completed order opens the receipt fragment, and an untradable model opens
 * DashboardFragment. A server error opens ManualVerifyFragment, and a failed save returns to
 * LandingActivity. Helpers set the phone, reach the landing screen in a store, wait for a started
 * activity, service or fragment, and book an order by a direct HTTP call.
 */
package com.caldalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caldalia.R;
import com.caldalia.Services.TestNameUpdateService;
import com.caldalia.models.AutomatedTestListModel;
import com.caldalia.models.DiagnosticListPojo;
import com.caldalia.testing_profiles.ui.fragment.RecieptInformationScreenFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.barometer.DashboardFragment;
import app.barometer.ManualVerifyFragment;
import app.config.ApiField;
import backend.BackendServer;
import support.AppDriver;
import translation.StringTranslator;
import utils.ApiUrls;
import utils.AppSettings;

/** The device check, from the welcome screen's choice to the screen its outcome opens. */
@RunWith(RobolectricTestRunner.class)
public class CheckingDeviceActivityTest {

    @Before
    public void startBackend() {
        // Only the back end starts here; tests that need a store reach it through inStore and
        // scanStoreCode.
        AppDriver.startBackend();
    }

    @After
    public void stopStandIns() {
        AppDriver.stopAll();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTradableDeviceIsCheckedAndItsTestListOpensTheTests() {
        phone("Google", "Pixel 7");
        // false begins outside a store, so the check starts with no store code scanned.
        AppDriver.begin(AppDriver.openWelcome(AppDriver.REQUIRED_PERMISSIONS), false);

        CheckingDeviceActivity checking = AppDriver.followNext(10000);
        // next keeps taking started intents until a MainActivity one appears, dropping the others.
        Intent tests = next(MainActivity.class, 10000);

        // the list, saved with the device it was checked for
        List<JsonObject> saved = BackendServer.received("Diagnostic/Save");
        assertEquals(1, saved.size());
        // The save must carry the UDI the app stored in settings and the model set by phone.
        assertEquals(setting(ApiField.UDI.name()), saved.get(0).get("UDI").getAsString());
        assertEquals("Pixel 7", saved.get(0).get("Model").getAsString());
        // the test screen gets the list, its manual tests by screenful, and the store
        ArrayList<DiagnosticListPojo> list = (ArrayList<DiagnosticListPojo>) tests.getSerializableExtra("jsonArray");
        List<Integer> manualTests = new ArrayList<>();
        List<Integer> cosmeticTests = new ArrayList<>();
        for (DiagnosticListPojo test : list) {
            // The assertions below expect type 2 entries to be the ones grouped into screenfuls
            // and type 4 entries to be the cosmetic ones.
            if (test.getDiagnosticTypeID() == 2) {
                manualTests.add(test.getTestID());
            } else if (test.getDiagnosticTypeID() == 4) {
                cosmeticTests.add(test.getTestID());
            }
        }
        List<Integer> screenfuls = new ArrayList<>();
        for (ArrayList<AutomatedTestListModel> screenful : (ArrayList<ArrayList<AutomatedTestListModel>>) tests.getSerializableExtra("new_list")) {
            // Each screenful holds at most 8 tests. Flattened in order, they must give back
            // exactly the manual ids in list order, so no test is lost, repeated or reordered.
            assertTrue(screenful.size() <= 8);
            for (AutomatedTestListModel test : screenful) {
                screenfuls.add(test.getTest_id());
            }
        }
        assertEquals(manualTests, screenfuls);
        assertEquals("502", tests.getStringExtra("QrCodeResult"));
        assertTrue(checking.isFinishing());
        // the cosmetic conditions are kept as tests, and the names update from the list
        List<Integer> kept = new ArrayList<>();
        for (AutomatedTestListModel test : new StringTranslator().getCosmeticTests()) {
            kept.add(test.getTest_id());
        }
        // Checked first so the equality below cannot pass on two empty lists.
        assertFalse(cosmeticTests.isEmpty());
        assertEquals(cosmeticTests, kept);
        Intent names = startedService(TestNameUpdateService.class);
        // The name update service is started with the same list, compared here by size.
        assertEquals(list.size(), ((ArrayList<DiagnosticListPojo>) names.getSerializableExtra("jsonArray")).size());
    }

    @Test
    public void aDeviceWithACompletedOrderOpensItsReceipt() throws Exception {
        phone("Samsung", "SM-G991B");
        Activity landing = inStore();
        // The order is booked before the scan so the check finds it. Its price 450 comes back in
        // the receipt as the symbol set in bookOrder, a space, then the price.
        bookOrder("jan@example.com", "450");

        // scanStoreCode names the device "Till 2" and reads store code CAL501.
        CheckingDeviceActivity checking = AppDriver.scanStoreCode(landing, "Till 2", "CAL501");
        Fragment receipt = waitForScreen(checking, RecieptInformationScreenFragment.class);

        Bundle order = receipt.getArguments();
        assertEquals("zł 450", order.getString("OFFER_PRICE"));
        assertEquals("jan@example.com", order.getString("EMAIL"));
        assertEquals("Customer Receipt", ((TextView) checking.findViewById(R.id.title)).getText().toString());
        // No request reached Diagnostic/Tests, so the receipt path never fetched a test list.
        assertTrue(BackendServer.received("Diagnostic/Tests").isEmpty());
    }

    @Test
    public void aDeviceThatCantBeTradedOpensTheUnsupportedDeviceScreen() {
        phone("Google", "Pixel 3");
        CheckingDeviceActivity checking = AppDriver.scanStoreCode(inStore(), "Till 2", "CAL501");

        Fragment unsupported = waitForScreen(checking, DashboardFragment.class);

        // the server knows the model: nothing to tell it
        assertEquals(View.GONE, unsupported.getView().findViewById(R.id.selectDeviceBT).getVisibility());
        // As on the receipt path, the test list is never fetched.
        assertTrue(BackendServer.received("Diagnostic/Tests").isEmpty());
    }

    @Test
    public void aServerErrorLeavesTheCheckToBeDoneByHand() throws Exception {
        phone("Google", "Pixel 7");
        Activity landing = inStore();
        // the back end restarts: it knows neither the app's login nor the device
        AppDriver.startBackend();

        CheckingDeviceActivity checking = AppDriver.scanStoreCode(landing, "Till 2", "CAL501");

        waitForScreen(checking, ManualVerifyFragment.class);
        assertEquals("Dashboard", ((TextView) checking.findViewById(R.id.title)).getText().toString());
        // CheckTradability is called exactly once, with no retry after the error, and the test
        // list is never fetched.
        assertEquals(1, BackendServer.received("Device/CheckTradability").size());
        assertTrue(BackendServer.received("Diagnostic/Tests").isEmpty());
    }

    @Test
    public void aTestListThatCantBeSavedLeadsBackToLanding() {
        phone("Google", "Pixel 7");
        CheckingDeviceActivity checking = AppDriver.scanStoreCode(inStore(), "Till 2", "CAL501");
        // The name update service starting shows that the list arrived. Stopping the back end
        // right after makes the save that follows fail.
        AppDriver.waitUntil(() -> startedService(TestNameUpdateService.class) != null, 10000);

        // the list came; the back end goes away before it is saved
        BackendServer.stop();
        next(LandingActivity.class, 10000);

        // The latest toast must be the tagapi_error_toast string.
        assertEquals(checking.getString(R.string.tagapi_error_toast), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    private static void phone(String make, String model) {
        // ShadowBuild changes what Build.MANUFACTURER and Build.MODEL report to the app for this
        // test.
        ShadowBuild.setManufacturer(make);
        ShadowBuild.setModel(model);
    }

    /** Welcome, in a store: the landing screen, where the store's code is scanned. */
    private static Activity inStore() {
        // true takes the in-store path, which leads to the LandingActivity returned here.
        AppDriver.begin(AppDriver.openWelcome(AppDriver.REQUIRED_PERMISSIONS), true);
        return AppDriver.followNext(10000);
    }

    private static String setting(String key) {
        // Returns "" when the key was never saved.
        return AppSettings.getInstance(RuntimeEnvironment.getApplication()).getString(RuntimeEnvironment.getApplication(), key, "");
    }

    /** The next screen the app opens, once it is of the given class. */
    private static Intent next(Class<? extends Activity> screen, long timeoutMillis) {
        // A one-element array lets the lambda keep the last intent it took, since a lambda cannot
        // assign a local variable.
        final Intent[] started = new Intent[1];
        // Each poll removes one started intent from the queue, so intents for other screens are
        // dropped while waiting. On timeout started[0] may be null or another class, and the
        // assertion reports which.
        AppDriver.waitUntil(() -> (started[0] = AppDriver.nextStarted()) != null
                && started[0].getComponent().getClassName().equals(screen.getName()), timeoutMillis);
        assertEquals(screen.getName(), started[0] == null ? null : started[0].getComponent().getClassName());
        return started[0];
    }

    private static Intent startedService(Class<?> service) {
        // getNextStartedService removes each intent it returns, so services started before the
        // match are consumed. It returns null when none matches.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(service.getName())) {
                return started;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T waitForScreen(CheckingDeviceActivity activity, Class<T> screen) {
        // Polls the fragment in R.id.container for up to 10 s. The assertion below then names the
        // class actually shown, or null.
        AppDriver.waitUntil(() -> screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container)), 10000);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(screen, shown == null ? null : shown.getClass());
        // The cast holds because the assertion above required exactly this class.
        return (T) shown;
    }

    /** Books an order for this phone at the back end, as the app's order form does. */
    private static void bookOrder(String email, String price) throws Exception {
        JsonObject order = new JsonObject();
        // The order is keyed by the UDI the app saved, which is how the later device check finds
        // it.
        order.addProperty("UDI", setting(ApiField.UDI.name()));
        order.addProperty("EmailAddress", email);
        order.addProperty("QuotedPrice", price);
        order.addProperty("CurrencySymbol", "zł");
        order.addProperty("Make", "Samsung");
        order.addProperty("Model", "Galaxy S21");
        // Sent straight to ApiUrls.baseUrl over HttpURLConnection, not through the app's own code.
        HttpURLConnection call = (HttpURLConnection) new URL(ApiUrls.baseUrl + "Order/Submit").openConnection();
        call.setRequestMethod("POST");
        call.setDoOutput(true);
        call.setRequestProperty("Content-Type", "application/json");
        // The header joins the saved token type and access token with no separator added here.
        call.setRequestProperty("Authorization", setting(ApiField.token_type.name()) + setting(ApiField.access_token.name()));
        try (OutputStream out = call.getOutputStream()) {
            out.write(order.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the reply; anything but 200 fails the
        // test before the scan.
        assertEquals(200, call.getResponseCode());
        call.disconnect();
    }
}
