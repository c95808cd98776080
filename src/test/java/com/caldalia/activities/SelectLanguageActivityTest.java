/*
 * Checks the language picker that the splash opens when the phone's locale is not one the server
 * lists. The first test waits for the two-row list and shows that Next with nothing selected only
 * toasts and starts nothing. It then selects the second row and expects the welcome screen, the
 * choice stored in app settings, and the Polish translations loaded. The second test captures the
 * picker's intent from the splash and cuts connectivity before launching it. It then follows the
 * offline dialog to the Wi-Fi settings, restores the network and feeds back a result, after which
 * the list loads.
 */
package com.caldalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConstants;
import support.AppDriver;
import translation.StringTranslator;
import utils.AppSettings;

/** The phone's language (French) is one the server doesn't offer, so the picker opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr")
public class SelectLanguageActivityTest {

    @Before
    public void startBackend() {
        AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        AppDriver.stopAll();
    }

    @Test
    public void thePickedLanguageLoadsItsTranslationsAndOpensTheWelcomeScreen() {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        SelectLanguageActivity picker = AppDriver.followNext(10000);
        RecyclerView list = picker.findViewById(R.id.languagerv);
        // The list fills asynchronously, so the test polls, with 10000 as the limit, until an
        // adapter exists and both rows are laid out.
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2, 10000);

        picker.findViewById(R.id.nextBT).performClick();
        assertEquals("Please select a language", ShadowToast.getTextOfLatestToast());
        // Without a selection Next starts no activity.
        assertEquals(null, AppDriver.nextStarted());

        TextView polish = list.getChildAt(1).findViewById(R.id.txtv);
        assertEquals("Polski", polish.getText().toString());
        // A row is chosen by clicking its llyt layout; index 1 is the Polish row checked just
        // above.
        list.getChildAt(1).findViewById(R.id.llyt).performClick();
        picker.findViewById(R.id.nextBT).performClick();

        WelcomeActivity welcome = AppDriver.followNext(10000);
        // The defaults "" and 0 are what the settings return when nothing was saved, so these
        // asserts fail unless both the code pl and the id 2 were stored.
        assertEquals("pl", AppSettings.getInstance(welcome).getString(welcome, AppConstants.languageCodeKey, ""));
        assertEquals(2, AppSettings.getInstance(welcome).getInt(welcome, AppConstants.languageIdKey, 0));
        // Translating the tagNext resource to Dalej shows that the Polish strings for the chosen
        // language were loaded.
        assertEquals("Dalej", new StringTranslator().translate(welcome.getString(R.string.tagNext), welcome));
    }

    @Test
    public void offlineThePickerOffersTheWifiSettingsAndLoadsOnceBackOnline() {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // The splash's start of the picker is captured as an intent rather than followed, so the
        // network can be cut before the picker runs.
        Intent pickerIntent = waitForStart();
        // A plain Activity is set up here only to reach the ConnectivityManager; the current
        // network info is kept so it can be restored later.
        ConnectivityManager connectivity = (ConnectivityManager) Robolectric.setupActivity(Activity.class)
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the picker should show the offline dialog as soon as it is
        // launched.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SelectLanguageActivity picker = AppDriver.launch(pickerIntent);

        AlertDialog offline = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Please turn on Wi-Fi or mobile data.", shadowOf(offline).getMessage().toString());
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.pass(100);
        Intent wifi = AppDriver.nextStarted();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The network is restored before the Wi-Fi result is delivered, so the picker can load the
        // list on return.
        shadowOf(picker).receiveResult(wifi, Activity.RESULT_OK, null);
        RecyclerView list = picker.findViewById(R.id.languagerv);
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2, 10000);
        assertNotNull(list.getAdapter());
    }

    private static Intent waitForStart() {
        // A one-element array lets the lambda store the intent, because a lambda can only capture
        // effectively final locals.
        final Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the first non-null result of nextStarted, and
        // that intent is what gets returned.
        AppDriver.waitUntil(() -> (started[0] = AppDriver.nextStarted()) != null, 10000);
        return started[0];
    }
}
