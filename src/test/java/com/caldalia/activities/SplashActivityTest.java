/*
 * Covers what the splash does with a launch intent. With the pl locale, which the server offers,
 * it loads that language's translations and opens the welcome screen. With no back end it toasts
 * an error and starts nothing. With a link carrying store fields, it stores them and asks for a
 * device name before the welcome checks run. With a link holding only a reference code, it stores
 * no store and lets the name be skipped. The link tests read stored values back through setting,
 * which uses "" as its default.
 */
package com.caldalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.caldalia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConstants;
import backend.BackendServer;
import support.AppDriver;
import translation.StringTranslator;
import utils.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void startBackend() {
        AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        AppDriver.stopAll();
    }

    @Test
    @Config(qualifiers = "pl")
    public void aPhoneLanguageTheServerOffersLoadsItsTranslationsAndOpensTheWelcomeScreen() {
        // ACTION_MAIN starts the splash as a launcher would, with no link data.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();

        WelcomeActivity welcome = AppDriver.followNext(10000);

        String next = RuntimeEnvironment.getApplication().getString(R.string.tagNext);
        // The string is read from the application, so the assert shows the Polish translation is
        // loaded app-wide under the pl qualifier.
        assertEquals("Dalej", new StringTranslator().translate(next, welcome));
    }

    @Test
    public void withoutAnAnswerFromTheServerTheSplashSaysSoAndStays() {
        // stopAll runs before the splash starts, so the splash finds no server answer.
        AppDriver.stopAll();
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();

        // The toast appears asynchronously, so the test polls for its text before checking that
        // nothing was started.
        assertTrue(AppDriver.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(null, AppDriver.nextStarted());
    }

    @Test
    public void aStoreLinkStoresTheStoreAndAsksForADeviceNameBeforeTheChecksUseIt() {
        AppDriver.catalogPhone();
        Uri link = Uri.parse("https://link.example.com/trade?refcode=CAL501&StoreID=501&StoreType=Retail&udi=U7");
        // ACTION_VIEW carries the link, whose query holds refcode, StoreID, StoreType and udi.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        // The name dialog is recognised by its passedtx field; polling waits until it is the
        // latest dialog.
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.passedtx) != null, 10000));
        Dialog name = ShadowDialog.getLatestDialog();

        name.findViewById(R.id.entrpass).performClick();
        // An empty name is refused with a toast, and the dialog stays open for another try.
        assertEquals("Enter device name", ShadowToast.getTextOfLatestToast());
        assertTrue(name.isShowing());
        ((EditText) name.findViewById(R.id.passedtx)).setText("Till 3");
        name.findViewById(R.id.entrpass).performClick();
        WelcomeActivity welcome = AppDriver.followNext(5000);

        // DeviceIdentifier holds the typed name, QrCodeID holds the link's StoreID 501, and the
        // store type and reference code come from the link as well.
        assertEquals("Till 3", setting("DeviceIdentifier"));
        assertEquals("501", setting("QrCodeID"));
        assertEquals("Retail", setting(AppConstants.storeTypeKey));
        assertEquals("CAL501", setting(AppConstants.qrCodeRefCodeKey));
        // The checks run in the store path here, and granting the phone permission leads to the
        // permissions screen.
        AppDriver.begin(welcome, true);
        AppDriver.pass(100);
        AppDriver.answerPermissions(welcome, true);
        assertEquals(RequestAllPermissionsActivity.class, AppDriver.followNext(10000).getClass());
        // Because the link already gave the store, no reference-code lookup is sent and the
        // tradability request carries StoreID 501.
        assertTrue(BackendServer.received("Store/CheckRefCode").isEmpty());
        assertTrue(BackendServer.received("Device/CheckTradability").get(0).toString().contains("\"StoreID\":\"501\""));
    }

    @Test
    public void aLinkWithOnlyAReferenceCodeStoresNoStoreAndItsNameCanBeSkipped() {
        Uri link = Uri.parse("https://link.example.com/trade?refcode=CAL502");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.passedtx) != null, 10000));

        // Skip closes the name dialog with no name entered.
        ShadowDialog.getLatestDialog().findViewById(R.id.skip).performClick();

        assertEquals(WelcomeActivity.class, AppDriver.followNext(5000).getClass());
        // The device name and store id stay at the "" default, while the reference code from the
        // link is still stored.
        assertEquals("", setting("DeviceIdentifier"));
        assertEquals("", setting(AppConstants.storeIdKey));
        assertEquals("CAL502", setting(AppConstants.qrCodeRefCodeKey));
    }

    private static String setting(String key) {
        Context app = RuntimeEnvironment.getApplication();
        return AppSettings.getInstance(app).getString(app, key, "");
    }
}
