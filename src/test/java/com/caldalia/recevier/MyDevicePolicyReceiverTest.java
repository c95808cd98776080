package com.caldalia.recevier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.config.ApiField;
import backend.BackendServer;
import support.AppDriver;
import utils.AppSettings;

/**
 * The system hands the receiver the end of the work profile's set-up, with the admin extras the app
 * put into its set-up request (AppInitializer.isReady): its product, device id and UDID.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDevicePolicyReceiverTest {

    /**
     * Robolectric's application context, through which both the broadcast and the policy manager's
     * shadow are reached.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);

    @Before
    public void start() {
        AppDriver.startBackend();
        AppDriver.catalogPhone();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Slots 0 and 1 get distinct IMEIs so the enrol request can be checked to carry each one,
        // under IMEI and IMEI2.
        shadowOf(telephony).setImei(0, "490154203237518");
        shadowOf(telephony).setImei(1, "356938035643809");
    }

    @After
    public void stop() {
        AppDriver.stopAll();
    }

    @Test
    public void theSetUpProfileSendsTheDevicesIdentifiersToTheServerAndIsThenWiped() {
        AppDriver.begin(AppDriver.openWelcome(AppDriver.REQUIRED_PERMISSIONS), false);
        AppDriver.pass(100);
        // followNext runs the app past the welcome screen, after which the settings hold the
        // identifiers read below; an empty string is the default for a missing key.
        AppDriver.followNext(10000);
        AppSettings settings = AppSettings.getInstance(app);
        String udi = settings.getString(app, ApiField.UDI.name(), "");
        String udid = settings.getString(app, ApiField.UDID.name(), "");

        profileSetUp(settings.getString(app, ApiField.SubscriberProductID.name(), ""), udi, udid);

        List<JsonObject> enrolled = BackendServer.received("Device/Enroll");
        assertEquals(1, enrolled.size());
        assertEquals(udi, enrolled.get(0).get("UDI").getAsString());
        assertEquals(udid, enrolled.get(0).get("UDID").getAsString());
        assertEquals("490154203237518", enrolled.get(0).get("IMEI").getAsString());
        assertEquals("356938035643809", enrolled.get(0).get("IMEI2").getAsString());
        assertEquals("Pixel 7", enrolled.get(0).get("DeviceName").getAsString());
        // Exactly one wipe follows the enrol request.
        assertEquals(1, shadowOf(policy).getWipeCalledTimes());
    }

    @Test
    public void aDeviceTheServerDoesntKnowIsWipedAsWell() {
        // Even with an unknown UDI and UDID, the receiver still sends one enrol request and then
        // wipes.
        profileSetUp("7", "UDI999999", "not-issued");

        assertEquals(1, BackendServer.received("Device/Enroll").size());
        assertEquals(1, shadowOf(policy).getWipeCalledTimes());
    }

    @Test
    public void aProfileSetUpWithoutTheAdminExtrasIsEnrolledAndWipedAsWell() {
        // A null product id makes profileSetUp send the broadcast without any extras bundle.
        profileSetUp(null, null, null);

        assertEquals(1, BackendServer.received("Device/Enroll").size());
        assertEquals(1, shadowOf(policy).getWipeCalledTimes());
    }

    /** The system's broadcast at the end of the set-up, which made the app the profile's owner. */
    private void profileSetUp(String productId, String udi, String udid) {
        ComponentName admin = new ComponentName(app, MyDevicePolicyReceiver.class);
        // The shadow is told the receiver owns the profile before the broadcast arrives.
        shadowOf(policy).setProfileOwner(admin);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("SUBSCRIBER_ID", productId);
        extras.putString("UDI", udi);
        extras.putString("UDID", udid);
        Intent done = new Intent(DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE).setComponent(admin);
        // The bundle is attached only when productId is non-null, and PersistableBundle.putString
        // accepts null values for udi and udid.
        app.sendBroadcast(productId == null ? done : done.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras));
        // Returns once a wipe is recorded and fails the test after 10000, and the callers then
        // check that it happened exactly once.
        assertTrue(AppDriver.waitUntil(() -> shadowOf(policy).getWipeCalledTimes() > 0, 10000));
    }
}
