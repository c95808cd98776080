package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.socket.EventNames;
import backend.BackendServer;
import desktop.DesktopSocketServer;
import utils.ApiUrls;

/**
 * Runs the app under Robolectric against the stand-ins, as a phone would: the back end and the
 * store desktop on this machine, the main looper run while real time passes for their answers,
 * and each activity the app starts launched in turn.
 */
public final class AppDriver {

    private AppDriver() {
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
        ApiUrls.sharedEventName = url;
        EventNames.sharedEventName = url;
        return url;
    }

    public static void stopAll() {
        BackendServer.stop();
        DesktopSocketServer.stop();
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
