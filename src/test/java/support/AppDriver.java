package support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.caldalia.R;
import com.caldalia.activities.CheckingDeviceActivity;
import com.caldalia.activities.ScanActivity;
import com.caldalia.activities.SplashActivity;
import com.caldalia.activities.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.socket.SocketClient;
import app.testing.TestController;
import backend.BackendServer;
import desktop.DesktopSocketServer;
import utils.ApiUrls;

/**
 * Runs the app under Robolectric against the stand-ins, as a phone would: the back end and the
 * store desktop on this machine, the main looper run while real time passes for their answers,
 * and each activity the app starts launched in turn.
 */
public final class AppDriver {

    /** The permissions the stand-in's configuration requires (MandatoryPermission). */
    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private AppDriver() {
    }

    /** Makes the phone a model of the stand-in's catalogue, which it takes for trade-in. */
    public static void catalogPhone() {
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 7");
    }

    /** Starts the stand-in back end and points ApiUrls at it. */
    public static String startBackend() {
        String server;
        try {
            server = BackendServer.start(0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ApiUrls.baseUrl = server + "/api/";
        ApiUrls.alternateBaseUrl = server + "/config/api/";
        return server;
    }

    /** Starts the stand-in store desktop for the store and points the socket addresses at it. */
    public static String startDesktop(String storeId) {
        int port = freePort();
        DesktopSocketServer.start(port, storeId);
        String url = "http://localhost:" + port;
        ApiUrls.socketUrl = url;
        ApiUrls.scannerUrl = url;
        ApiUrls.sharedSocketUrl = url;
        return url;
    }

    public static void stopAll() {
        BackendServer.stop();
        DesktopSocketServer.stop();
        closeSharedSocket();
        forgetTestController();
    }

    /**
     * Forgets the app's TestController, so that the next test's app builds its own on its own
     * context and sensors (the controller is a static of the app, which outlives one test).
     */
    public static void forgetTestController() {
        try {
            Field instance = TestController.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            TestController.reportedTests.clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Closes the app's shared socket client and forgets it, so that the next test's app builds its
     * own for its desktop (the client is a static of the app, which outlives one test).
     */
    private static void closeSharedSocket() {
        try {
            Field instance = SocketClient.class.getDeclaredField("instance");
            instance.setAccessible(true);
            SocketClient client = (SocketClient) instance.get(null);
            if (client != null && client.socket != null) {
                client.socket.off();
                client.socket.close();
            }
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the app from the phone's launcher, with the permissions given granted, and waits for
     * the welcome screen.
     */
    public static WelcomeActivity openWelcome(String... grantedPermissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(grantedPermissions);
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return followNext(30000);
    }

    /** Taps Begin on the welcome screen and answers whether the seller is in a store. */
    public static void begin(WelcomeActivity welcome, boolean inStore) {
        welcome.findViewById(R.id.beginBT).performClick();
        pass(100);
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        question.getButton(inStore ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    /**
     * Answers the permissions the activity asked for last, as the system's dialog would: grants or
     * refuses them all, and hands the activity the result.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (dialog != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.getAction())) {
            nextStarted();
        }
        // the request is over, as when the system hands the result back: the activity may ask again
        ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * On the landing screen: Scan, the device name asked for (null skips it), and the store's QR
     * code read by the capture screen. Returns the screen the code opens.
     */
    public static <T extends Activity> T scanStoreCode(Activity landing, String deviceName, String code) {
        landing.findViewById(R.id.scan).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        if (deviceName == null) {
            nameDialog.findViewById(R.id.skip).performClick();
        } else {
            ((EditText) nameDialog.findViewById(R.id.passedtx)).setText(deviceName);
            nameDialog.findViewById(R.id.entrpass).performClick();
        }
        ScanActivity scan = followNext(5000);
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        final Intent[] opened = new Intent[1];
        waitUntil(() -> (opened[0] = nextStarted()) != null
                && !opened[0].getComponent().equals(capture.getComponent()), 5000);
        return launch(opened[0]);
    }

    /** The link a store gives the seller, with its reference code; it opens the app (SplashActivity). */
    public static Intent storeLink(String refCode) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example.com/open?refcode=" + refCode));
    }

    /**
     * With the splash opened from a store's link and the required permissions granted: names the
     * device in the splash's dialog, taps Begin in the store, and follows the app to the device
     * check, which pairs with the store's desktop and then opens the test screen (followNext).
     */
    public static CheckingDeviceActivity followToDeviceCheckInStore(String deviceName) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.entrpass) != null, 10000);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.passedtx)).setText(deviceName);
        nameDialog.findViewById(R.id.entrpass).performClick();
        begin(followNext(10000), true);
        return followNext(10000);
    }

    /**
     * Waits for the app to start a service of the type, and runs the one it started last as the
     * system does: created, then started with the app's intent.
     */
    public static <T extends Service> T runStartedService(Class<T> type) {
        final Intent[] started = new Intent[1];
        waitUntil(() -> {
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                if (intent.getComponent().getClassName().equals(type.getName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        }, 10000);
        if (started[0] == null) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        return Robolectric.buildService(type, started[0]).create().startCommand(0, 1).get();
    }

    /**
     * Runs the main looper until the condition holds, letting real time pass for network answers
     * and the app's clock move on for its delayed work. False when it didn't hold in time.
     */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's clock run on by the given time, running what falls due. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Launches the activity of an intent the app started, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to start an activity, and launches it. */
    public static <T extends Activity> T followNext(long timeoutMillis) {
        final Intent[] started = new Intent[1];
        if (!waitUntil(() -> (started[0] = nextStarted()) != null, timeoutMillis)) {
            throw new AssertionError("no screen was opened");
        }
        return launch(started[0]);
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
