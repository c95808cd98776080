/*
 * Tests the landing screen's scan flow. The scan button asks for a device name in a dialog, and a
 * blank name is refused with a toast. A valid name is saved as DeviceIdentifier, and ScanActivity
 * opens with the ToolbarCaptureActivity camera. The scan result opens CheckingDeviceActivity,
 * which sends the read code to Store/CheckRefCode. The second test shows that after a trade-in
 * begun outside a store, a later scan from the landing screen still checks the scanned store.
 */
package com.caldalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.caldalia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import support.AppDriver;
import utils.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @Before
    public void start() {
        AppDriver.startBackend();
        AppDriver.catalogPhone();
    }

    @After
    public void stop() {
        AppDriver.stopAll();
    }

    @Test
    public void scanAsksForADeviceNameAndTheStoreCodeReadOpensTheDeviceCheckOfThatStore() {
        WelcomeActivity welcome = AppDriver.openWelcome(AppDriver.REQUIRED_PERMISSIONS);
        AppDriver.begin(welcome, true);
        LandingActivity landing = AppDriver.followNext(10000);

        landing.findViewById(R.id.scan).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.passedtx)).setText("  ");
        name.findViewById(R.id.entrpass).performClick();
        assertEquals("Enter device name", ShadowToast.getTextOfLatestToast());
        assertTrue(name.isShowing());
        ((EditText) name.findViewById(R.id.passedtx)).setText("Till 3");
        name.findViewById(R.id.entrpass).performClick();
        ScanActivity scan = AppDriver.followNext(5000);
        Intent capture = AppDriver.nextStarted();
        ToolbarCaptureActivity camera = AppDriver.launch(capture);
        assertEquals("Scan QR code", ((TextView) camera.findViewById(R.id.txtTitle)).getText().toString());
        // The camera's answer is handed back to ScanActivity as RESULT_OK with SCAN_RESULT set,
        // which is what opens the check.
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "CAL501"));
        Activity check = AppDriver.followNext(5000);

        assertEquals(CheckingDeviceActivity.class, check.getClass());
        assertEquals("Till 3", setting("DeviceIdentifier"));
        // The request is sent asynchronously, so the test polls for up to 10 s before reading it.
        assertTrue(AppDriver.waitUntil(() -> !BackendServer.received("Store/CheckRefCode").isEmpty(), 10000));
        assertEquals("CAL501", BackendServer.received("Store/CheckRefCode").get(0).get("Refcode").getAsString());
    }

    @Test
    public void aScanAfterATradeInOutOfAStoreChecksTheScannedStore() {
        WelcomeActivity welcome = AppDriver.openWelcome(AppDriver.REQUIRED_PERMISSIONS);
        AppDriver.begin(welcome, false);
        // peek leaves the intent queued, so nextStarted below can still take it and check its
        // class.
        AppDriver.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        assertEquals(CheckingDeviceActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        // Landing is launched directly from an intent rather than followed from the check.
        LandingActivity landing = AppDriver.launch(new Intent(welcome, LandingActivity.class));

        AppDriver.scanStoreCode(landing, null, "CAL501");

        // Two requests are expected, and the one at index 1 must carry the code scanned here.
        assertTrue(AppDriver.waitUntil(() -> BackendServer.received("Store/CheckRefCode").size() == 2, 10000));
        assertEquals("CAL501", BackendServer.received("Store/CheckRefCode").get(1).get("Refcode").getAsString());
    }

    private static String setting(String key) {
        Context app = RuntimeEnvironment.getApplication();
        return AppSettings.getInstance(app).getString(app, key, "");
    }
}
