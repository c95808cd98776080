/*
 * Exercises the welcome screen, with a back end started and a phone catalogued before each test
 * and everything stopped after. begin's flag picks the path. With false, the phone permission is
 * asked, the back-end checks run, and the app moves to the permissions screen or the device check.
 * With true and all permissions held, it goes to the landing screen without a tradability request.
 * Other tests cover a refused permission fixed in the settings, a missing back end, a booked
 * order, a model that can't be traded, going offline, and the version and exit dialogs. The shown
 * helper reads the fragment in the container to check the in-place screens.
 */
package com.caldalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caldalia.R;
import com.caldalia.testing_profiles.ui.fragment.RecieptInformationScreenFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.barometer.DashboardFragment;
import app.config.ApiField;
import backend.BackendServer;
import support.AppDriver;
import utils.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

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
    public void beginOutOfAStoreAsksForThePhonePermissionRunsTheChecksAndAsksForThePermissionsOnFirstUse() {
        WelcomeActivity welcome = AppDriver.openWelcome();
        AppDriver.begin(welcome, false);
        AppDriver.pass(100);

        // Once the phone permission is granted, each back-end call below is expected exactly once,
        // and the run ends on the permissions screen.
        AppDriver.answerPermissions(welcome, true);
        Activity next = AppDriver.followNext(10000);

        assertEquals(RequestAllPermissionsActivity.class, next.getClass());
        // The reference-code check sends CAL502, and the tradability request must carry store 502
        // and the Pixel 7 model.
        assertEquals("CAL502", BackendServer.received("Store/CheckRefCode").get(0).get("Refcode").getAsString());
        assertEquals(1, BackendServer.received("Account/Token").size());
        assertEquals(1, BackendServer.received("Configuration/App").size());
        assertEquals(1, BackendServer.received("Device/UDI").size());
        String tradability = BackendServer.received("Device/CheckTradability").get(0).toString();
        // The request body is passed as the failure message, so a failing assert shows what was
        // sent.
        assertTrue(tradability, tradability.contains("\"StoreID\":\"502\"") && tradability.contains("\"Model\":\"Pixel 7\""));
    }

    @Test
    public void thePhonePermissionGrantedInTheSettingsRunsTheChecks() {
        WelcomeActivity welcome = AppDriver.openWelcome();
        AppDriver.begin(welcome, false);
        AppDriver.pass(100);
        // Refusing the phone permission here goes straight to the settings dialog.
        AppDriver.answerPermissions(welcome, false);

        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(welcome.getString(R.string.taggotosettings), shadowOf(settings).getMessage().toString());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.pass(100);
        Intent details = AppDriver.nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // Only the phone permission is granted before the cancelled result returns, yet the checks
        // run and still end on the permissions screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(welcome).receiveResult(details, Activity.RESULT_CANCELED, null);

        assertEquals(RequestAllPermissionsActivity.class, AppDriver.followNext(10000).getClass());
    }

    @Test
    public void anOnboardedSellerGoesToTheLandingInAStoreAndToTheDeviceCheckOutOfOne() {
        // Opening with every REQUIRED_PERMISSIONS entry held means no permission prompt needs
        // answering.
        WelcomeActivity welcome = AppDriver.openWelcome(AppDriver.REQUIRED_PERMISSIONS);
        AppDriver.begin(welcome, true);
        AppDriver.pass(100);
        // In a store, the seller lands on LandingActivity, and no tradability request is made.
        assertEquals(LandingActivity.class, AppDriver.followNext(10000).getClass());
        assertTrue(BackendServer.received("Device/CheckTradability").isEmpty());

        // A second welcome screen, out of a store, goes to the device check instead.
        welcome = AppDriver.openWelcome();
        AppDriver.begin(welcome, false);
        AppDriver.pass(100);
        assertEquals(CheckingDeviceActivity.class, AppDriver.followNext(10000).getClass());
    }

    @Test
    public void aConfigurationThatCantBeFetchedClosesTheSpinnerAndSaysSo() {
        WelcomeActivity welcome = AppDriver.openWelcome(AppDriver.REQUIRED_PERMISSIONS);
        AppDriver.begin(welcome, true);
        // The first run reaches its next screen, so the second run starts after it.
        AppDriver.followNext(10000);
        // the app started again, in a store, with the back end gone
        welcome = AppDriver.openWelcome();
        // The server stops after the screen opens but before begin, so only the begin path meets
        // the missing back end.
        BackendServer.stop();

        AppDriver.begin(welcome, true);
        // The test first polls for the progress dialog, then for it to close, and then checks the
        // error toast.
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 10000));
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.waitUntil(() -> !spinner.isShowing(), 10000));
        assertEquals(welcome.getString(R.string.tagapi_error_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeviceWithABookedOrderShowsItsReceipt() {
        Context app = RuntimeEnvironment.getApplication();
        // With a stored UDI, the checks find a booked order and show its receipt in place, with
        // transaction 1001.
        AppSettings.getInstance(app).putString(app, ApiField.UDI.name(), "UDI-2023-0042");
        WelcomeActivity welcome = AppDriver.openWelcome(AppDriver.REQUIRED_PERMISSIONS);
        AppDriver.begin(welcome, false);
        AppDriver.pass(100);

        assertTrue(AppDriver.waitUntil(() -> shown(welcome) instanceof RecieptInformationScreenFragment, 10000));
        TextView transaction = shown(welcome).getView().findViewById(R.id.txt_transection_value);
        assertEquals("1001", transaction.getText().toString());
    }

    @Test
    public void aModelThatCantBeTradedShowsTheUnsupportedDeviceScreen() {
        // With this model and manufacturer, the checks show the dashboard fragment in place, and
        // no activity is started.
        ShadowBuild.setModel("Galaxy S7");
        ShadowBuild.setManufacturer("Samsung");
        WelcomeActivity welcome = AppDriver.openWelcome(AppDriver.REQUIRED_PERMISSIONS);
        AppDriver.begin(welcome, false);
        AppDriver.pass(100);

        assertTrue(AppDriver.waitUntil(() -> shown(welcome) instanceof DashboardFragment, 10000));
        assertEquals(null, AppDriver.nextStarted());
    }

    @Test
    public void offlineTheChecksWaitForWifi() {
        WelcomeActivity welcome = AppDriver.openWelcome(AppDriver.REQUIRED_PERMISSIONS);
        ConnectivityManager connectivity = (ConnectivityManager) welcome.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline part.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver.begin(welcome, false);
        AppDriver.pass(100);

        AlertDialog offline = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The offline dialog shows the taggowifi text, and its positive button opens the Wi-Fi
        // settings.
        assertEquals(welcome.getString(R.string.taggowifi), shadowOf(offline).getMessage().toString());
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.pass(100);
        Intent wifi = AppDriver.nextStarted();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The network is restored before the result is delivered, so the checks go on to the
        // device check.
        shadowOf(welcome).receiveResult(wifi, Activity.RESULT_OK, null);
        assertEquals(CheckingDeviceActivity.class, AppDriver.followNext(10000).getClass());
    }

    @Test
    public void threeTapsShowTheVersionAndBackAsksBeforeLeaving() {
        WelcomeActivity welcome = AppDriver.openWelcome();
        // Three taps on contentLL bring up the version dialog.
        for (int i = 0; i < 3; i++) {
            welcome.findViewById(R.id.contentLL).performClick();
        }
        AlertDialog version = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Build version - 1.0.8", shadowOf(version).getMessage().toString());

        // Back does not leave at once: it asks with tagexit_app, and only the positive button
        // finishes the screen.
        welcome.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(welcome.getString(R.string.tagexit_app), shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.pass(100);
        assertTrue(welcome.isFinishing());
    }

    static Fragment shown(WelcomeActivity welcome) {
        // Returns the fragment now in the container view, or null when there is none.
        return welcome.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
