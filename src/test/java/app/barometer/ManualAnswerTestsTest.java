/*
 * Drives the manual-test pager in Robolectric and checks what each answer stores and which page
 * comes next. Each test opens MainActivity through TestScreen.open with a list of test IDs, which
 * fixes the order of the pages. It then taps answer buttons, or fires shadow camera, alert-dialog
 * and fingerprint events, and reads the outcome with TestScreen.result and the page in front with
 * TestScreen.shown. AppDriver.pass is called with a number of milliseconds after each action,
 * before anything is asserted. AppDriver.stopAll runs after every test.
 */
package app.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import support.AppDriver;

/** The manual tests the user answers: flash, liquid, phone damage, casing, fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class ManualAnswerTestsTest {

    /**
     * The Robolectric application, used here to reach system services, the package manager and
     * string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        // JUnit runs this after every test, whether the test passed or failed.
        AppDriver.stopAll();
    }

    @Test
    public void theFlashLightsTheTorchForASecondAndThenAsksWhetherItLit() {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // A camera that reports a flash unit is registered under id "0", so the flash test has a
        // torch to switch.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", back);
        // Every torch change is appended in order, so the list later shows the torch going on and
        // then off. The list is synchronized because the callback and the assertions may touch it
        // from different threads.
        List<Boolean> torch = Collections.synchronizedList(new ArrayList<>());
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(enabled);
            }
        }, null);
        // Test 60 comes first and test 100 second, so after the flash answer the pager should move
        // to the phone damage page.
        MainActivity main = TestScreen.open(60, 100).get();
        View yes = main.findViewById(R.id.ok);
        // The yes button stays invisible until the flash has been shown.
        assertEquals(View.INVISIBLE, yes.getVisibility());

        main.findViewById(R.id.flashbtn).performClick();
        // Waits up to five seconds for the yes button to appear.
        assertTrue(AppDriver.waitUntil(() -> yes.getVisibility() == View.VISIBLE, 5000));
        // Exactly two torch changes are expected: on, then off.
        assertEquals(Arrays.asList(true, false), torch);
        yes.performClick();
        AppDriver.pass(100);

        // 1 means passed, as TestScreen.result reads it.
        assertEquals(1, TestScreen.result(60));
        assertTrue(TestScreen.shown(main) instanceof PhoneDamageTestFragment);
    }

    @Test
    public void liquidPhoneDamageAndCasingRecordTheUsersAnswers() {
        // Tests 91, 100 and 53 show as the liquid, phone damage and casing pages, going by the
        // asserted fragments. All three pages are answered through the same casing OK and Not OK
        // button ids.
        MainActivity main = TestScreen.open(91, 100, 53).get();
        // A drawable must already be loaded into the crack image view when the screen opens.
        assertNotNull(((ImageView) main.findViewById(R.id.crackimg)).getDrawable());
        // Not OK on the first page stores 0 for test 91 and moves on to phone damage.
        main.findViewById(R.id.btnDeviceCasingNotOk).performClick();
        AppDriver.pass(100);
        assertTrue(TestScreen.shown(main) instanceof PhoneDamageTestFragment);
        main.findViewById(R.id.btnDeviceCasingOk).performClick();
        AppDriver.pass(100);
        assertTrue(TestScreen.shown(main) instanceof DeviceCasingTestFragment);
        main.findViewById(R.id.btnDeviceCasingNotOk).performClick();
        AppDriver.pass(100);

        // Expected outcomes: 91 failed (0), 100 passed (1) and 53 failed (0), after which the
        // summary replaces the pager.
        assertEquals(0, TestScreen.result(91));
        assertEquals(1, TestScreen.result(100));
        assertEquals(0, TestScreen.result(53));
        assertTrue(TestScreen.shown(main) instanceof SummaryFragment);
    }

    @Test
    public void aTestLeftAMinuteAsksToSkipIt_liquidCountsThatAsDamageCasingAsNoAnswer() {
        MainActivity main = TestScreen.open(91, 53).get();
        // After a full minute with no answer the skip dialog appears. On the liquid test its
        // negative button stores 0, a failure.
        AppDriver.pass(60000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.pass(100);
        assertEquals(0, TestScreen.result(91));
        assertTrue(TestScreen.shown(main) instanceof DeviceCasingTestFragment);

        // On the casing test the positive button closes the dialog and keeps the test. 59 seconds
        // later the page is still up, and one more second brings the dialog back.
        AppDriver.pass(60000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.pass(59000);
        assertTrue(TestScreen.shown(main) instanceof DeviceCasingTestFragment);
        AppDriver.pass(1000);
        // On the casing test the negative button stores -1, no answer, instead of 0, and the
        // summary follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.pass(100);
        assertEquals(-1, TestScreen.result(53));
        assertTrue(TestScreen.shown(main) instanceof SummaryFragment);
    }

    @Test
    public void aTestTheSystemRecreatedStillTakesTheAnswerAndGoesOn() {
        ActivityController<MainActivity> screen = TestScreen.open(91, 100, 53);
        // This answer goes to test 91, so after recreation the phone damage page should be in
        // front.
        screen.get().findViewById(R.id.btnDeviceCasingOk).performClick();
        AppDriver.pass(100);
        // recreate destroys the activity and builds it again, as on a configuration change.
        // screen.get() is called afresh afterwards because it returns the new instance.
        screen.recreate();
        AppDriver.pass(100);
        assertTrue(TestScreen.shown(screen.get()) instanceof PhoneDamageTestFragment);
        screen.get().findViewById(R.id.btnDeviceCasingOk).performClick();
        AppDriver.pass(100);

        // The answer given on the rebuilt activity is stored for test 100, and the pager still
        // advances.
        assertEquals(1, TestScreen.result(100));
        assertTrue(TestScreen.shown(screen.get()) instanceof DeviceCasingTestFragment);
    }

    @Test
    public void aRecognisedFingerPassesTheFingerprintTestAfterAFailedOne() {
        // One enrolled finger, so the page asks the reader for a finger.
        ShadowFingerprintManager reader = fingerprintReader(1);
        MainActivity main = TestScreen.open(57, 53).get();
        assertEquals(app.getString(R.string.tagplacefinger), ((TextView) main.findViewById(R.id.txt2)).getText().toString());

        // A failed read stores 0 but leaves the fingerprint page up for another try. The later
        // success overwrites the result with 1 and moves on to casing.
        reader.authenticationFails();
        AppDriver.pass(100);
        assertEquals(0, TestScreen.result(57));
        assertTrue(TestScreen.shown(main) instanceof ManualFingerprintFragment);
        reader.authenticationSucceeds();
        AppDriver.pass(100);

        assertEquals(1, TestScreen.result(57));
        assertTrue(TestScreen.shown(main) instanceof DeviceCasingTestFragment);
    }

    @Test
    public void withNoFingerEnrolledTheReaderIsNotAskedAndOnlySkipGoesOn() {
        ShadowFingerprintManager reader = fingerprintReader(0);
        MainActivity main = TestScreen.open(57, 53).get();

        // With no finger enrolled, the page says so instead of asking for a finger.
        assertEquals(app.getString(R.string.tagnofingerconfigured), ((TextView) main.findViewById(R.id.txt2)).getText().toString());
        // The shadow throws IllegalStateException when no authentication is pending, which shows
        // the app never asked the reader.
        assertThrows(IllegalStateException.class, reader::authenticationSucceeds);
        // The header button moves on without a reading and stores -1 for the test.
        main.findViewById(R.id.headerButton).performClick();
        AppDriver.pass(100);
        assertEquals(-1, TestScreen.result(57));
        assertTrue(TestScreen.shown(main) instanceof DeviceCasingTestFragment);
    }

    /**
     * Declares the fingerprint feature, marks the hardware as present and enrols the given number
     * of fingers on the shadow manager. It returns the shadow so the test can fire authentication
     * results. Both tests call it before opening the screen, so the page sees this state when it
     * starts.
     */
    private ShadowFingerprintManager fingerprintReader(int enrolledFingers) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(enrolledFingers);
        return reader;
    }
}
