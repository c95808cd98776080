/*
 * Checks that the battery level is stored as percentage text under MMR_68 at three points: on the
 * splash screen, after the welcome screen opens and the splash is destroyed, and on the test
 * screen. Each step sets a new level and reads the stored text back, so a value left from an
 * earlier step fails its assertion.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.EditText;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.activities.SplashActivity;
import com.caldalia.activities.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.config.ApiField;
import support.AppDriver;
import utils.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        AppDriver.startBackend();
        AppDriver.startDesktop("501");
        AppDriver.catalogPhone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppDriver.REQUIRED_PERMISSIONS);
    }

    @After
    public void stop() {
        AppDriver.stopAll();
    }

    @Test
    public void theBatteryLevelIsRecordedOnTheSplashTheWelcomeAndTheTestScreen() {
        battery(57);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, AppDriver.storeLink("CAL501")).setup();
        assertEquals("57%", recorded());
        AppDriver.runStartedService(TrackingService.class);

        // Waits up to 10 seconds for a dialog that holds the entrpass button; the name typed into
        // it is what leads to the welcome screen.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.entrpass) != null, 10000);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.passedtx)).setText("Counter 2");
        name.findViewById(R.id.entrpass).performClick();
        WelcomeActivity welcome = AppDriver.followNext(10000);
        // The splash is destroyed before the level changes, so the 48% reading cannot come from
        // the splash screen.
        splash.pause().stop().destroy();
        battery(48);
        assertEquals("48%", recorded());

        AppDriver.begin(welcome, true);
        AppDriver.followNext(10000);
        MainActivity testScreen = AppDriver.followNext(20000);
        battery(39);
        assertEquals("39%", recorded());
    }

    private void battery(int level) {
        // With a scale of 100 the level is the percentage itself: 57 is expected as "57%". Because
        // the broadcast is sticky, it also reaches receivers that register after it is sent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        AppDriver.pass(10);
    }

    private String recorded() {
        // Read through AppSettings.getString, so a value stored as any type comes back as text,
        // and "" means nothing was recorded.
        return AppSettings.getInstance(app).getString(app, ApiField.MMR_68.name(), "");
    }
}
