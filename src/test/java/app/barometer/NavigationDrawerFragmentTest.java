/*
 * Checks the navigation drawer that the header's menu button opens on the welcome, permission and
 * test screens. Before each test a backend is started, with its address kept in server, and a
 * phone is catalogued through AppDriver; after each test AppDriver.stopAll runs. choose picks an
 * entry by its displayed title. page then reads back the fragment in the container to see which
 * screen that entry opened.
 */
package app.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.activities.RequestAllPermissionsActivity;
import com.caldalia.activities.SelectLanguageActivity;
import com.caldalia.activities.WelcomeActivity;
import com.caldalia.fragments.DeleteRequestFragment;
import com.caldalia.fragments.OrderHistoryFragment;
import com.caldalia.models.drawerItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppConstants;
import support.AppDriver;
import utils.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Base address returned by the started backend; the terms address the app opens must begin
     * with it.
     */
    private String server;

    @Before
    public void start() {
        server = AppDriver.startBackend();
        AppDriver.catalogPhone();
    }

    @After
    public void stop() {
        AppDriver.stopAll();
    }

    @Test
    public void theWelcomeDrawerOpensTheTermsTheOrdersTheDeletionAndChangesTheLanguage() {
        WelcomeActivity welcome = AppDriver.openWelcome();

        choose(welcome, "Terms and Conditions");
        // Terms starts an ACTION_VIEW intent whose data equals the stored TermsConditionUrl
        // setting, which points under the backend's /pages/terms path.
        Intent browser = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AppSettings.getInstance(app).getString(app, "TermsConditionUrl", ""), browser.getDataString());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(server + "/pages/terms"));
        choose(welcome, "Order History");
        assertTrue(page(welcome) instanceof OrderHistoryFragment);
        choose(welcome, "Request data deletion");
        assertTrue(page(welcome) instanceof DeleteRequestFragment);

        choose(welcome, "Settings");
        // Settings shows a dialog. Continuing finishes the welcome activity and starts the
        // language picker, which is followed within a second.
        ShadowDialog.getLatestDialog().findViewById(R.id.continueBT).performClick();
        assertTrue(welcome.isFinishing());
        SelectLanguageActivity picker = AppDriver.followNext(1000);
        RecyclerView languages = picker.findViewById(R.id.languagerv);
        // Waits up to ten seconds for two language rows; the result isn't asserted before the
        // second row is tapped.
        AppDriver.waitUntil(() -> languages.getChildCount() == 2, 10000);
        languages.getChildAt(1).findViewById(R.id.llyt).performClick();
        picker.findViewById(R.id.nextBT).performClick();
        AppDriver.followNext(10000);
        // After next, the stored language code is pl, so the second row carries that code.
        assertEquals("pl", AppSettings.getInstance(app).getString(app, AppConstants.languageCodeKey, ""));
    }

    @Test
    public void withoutAnAddressFromTheServerTheTermsOpenTheDefaultAddressInTheChosenLanguage() {
        WelcomeActivity welcome = AppDriver.openWelcome();
        // Clearing the stored address makes the app open its own default terms address, with the
        // language code en as a query parameter.
        AppSettings.getInstance(app).putString(app, "TermsConditionUrl", "");

        choose(welcome, "Terms and Conditions");

        assertEquals("https://example.com/terms?lang=en", AppDriver.nextStarted().getDataString());
    }

    @Test
    public void onThePermissionAndTestScreensTheDrawerOpensTheOrdersAndTheDeletion() {
        WelcomeActivity welcome = AppDriver.openWelcome();
        // Starts the check from welcome with begin's flag off, answers the permission prompt with
        // true and follows on to the permissions activity within ten seconds.
        AppDriver.begin(welcome, false);
        AppDriver.pass(100);
        AppDriver.answerPermissions(welcome, true);
        RequestAllPermissionsActivity permissions = AppDriver.followNext(10000);
        choose(permissions, "Order History");
        assertTrue(page(permissions) instanceof OrderHistoryFragment);
        // Back pops each drawer page, so after the second back the container holds no fragment at
        // all.
        permissions.onBackPressed();
        choose(permissions, "Request data deletion");
        assertTrue(page(permissions) instanceof DeleteRequestFragment);
        permissions.onBackPressed();
        AppDriver.pass(100);
        assertEquals(null, page(permissions));

        // Camera and audio are granted, and MainActivity is built directly with code 502, so the
        // drawer is checked on the test screen without running the device check first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity tests = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(AppConstants.qrCodeResultKey, "502")).setup().get();
        choose(tests, "Order History");
        assertTrue(page(tests) instanceof OrderHistoryFragment);
        choose(tests, "Request data deletion");
        assertTrue(page(tests) instanceof DeleteRequestFragment);
    }

    /** Opens the drawer from the header's menu and taps the entry with the title. */
    private static void choose(Activity host, String title) {
        // Opens the drawer, then walks every row and clicks each one whose drawerItemModel name
        // equals the title. The loop does not stop at a match, and when no row matches nothing is
        // clicked. The 100 ms pause follows the click before the caller asserts.
        host.findViewById(R.id.headerMenu).performClick();
        ListView entries = host.findViewById(R.id.list);
        for (int i = 0; i < entries.getCount(); i++) {
            if (((drawerItemModel) entries.getItemAtPosition(i)).getName().equals(title)) {
                shadowOf(entries).performItemClick(i);
            }
        }
        AppDriver.pass(100);
    }

    private static Fragment page(Activity host) {
        // Returns the fragment in the container view, or null when there is none. The host must be
        // a FragmentActivity, or the cast throws ClassCastException.
        return ((FragmentActivity) host).getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
