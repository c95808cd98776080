/*
 * The sensor and fingerprint tests first check for their hardware and mark the test not available
 * when it is missing. Otherwise they end any earlier session of the same kind, open a new listener
 * or reader session, and add the id to running. Each stop helper ends its own session and removes
 * its fixed id, so running follows what is live. pauseAll moves the running ids into paused, and
 * resumeAll and restartAll start them again through start, which knows only the compass,
 * fingerprint and barometer ids. The flash test blocks its caller instead and is never entered in
 * running.
 */
package app.flow;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.barometer.CompassTestFragment;
import app.listeners.FingerprintListener;
import app.listeners.TestResultListener;
import app.listeners.ValueListener;
import translation.StringTranslator;
import utils.AppLogger;
import utils.AppSettings;

/**
 * The device part of the manual tests TestController starts: the pressure sensor (63), the
 * compass (27), the torch (60) and the fingerprint reader (57). A result goes to the result
 * listener, the reader's messages to the fingerprint listener. A test whose part the device
 * lacks, and the ids this app has no test for, are recorded as not available (-2).
 */
public class TestFlow {

    private static final String tag = "TestFlow";
    /** The lowest and highest air pressure (hPa) a working barometer reads where people live. */
    private static final float MIN_PRESSURE = 300f;
    private static final float MAX_PRESSURE = 1100f;
    /** The compass test passes when the phone points north, within this many degrees. */
    private static final int NORTH_TOLERANCE = 10;
    /**
     * How long startFlashTest keeps the torch lit, in milliseconds, while its thread sleeps.
     */
    private static final long TORCH_ON_MS = 1000;

    private final Context context;
    private final TestResultListener resultListener;
    private final FingerprintListener fingerprintListener;
    /**
     * Given to FingerprintManager, so the reader's callbacks, and the listener calls they make,
     * run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The tests whose device part is running now, and those pauseAll stopped. */
    private final Set<Integer> running = new HashSet<>();
    /**
     * Filled by pauseAll and emptied by resumeAll and cancelAll; a second pause adds to it rather
     * than replacing it.
     */
    private final Set<Integer> paused = new HashSet<>();

    /**
     * Each of these sessions is non-null only while it is live; the matching stop method ends it
     * and sets the field back to null.
     */
    private SensorEventListener pressureListener;
    private SensorEventListener compassListener;
    /**
     * stopListening leaves this set, so start(27) can restart the compass for the same screen
     * after a pause.
     */
    private ValueListener compassValueListener;
    private CancellationSignal fingerprintSignal;

    public TestFlow(Context context, TestResultListener resultListener, FingerprintListener fingerprintListener) {
        // Keeps the application context, which outlives any screen, for the system services used
        // below.
        this.context = context.getApplicationContext();
        this.resultListener = resultListener;
        this.fingerprintListener = fingerprintListener;
    }

    /** Fingerprint: a recognised finger passes, an unrecognised one fails; the reader's help and errors go to the fingerprint listener. */
    @TargetApi(Build.VERSION_CODES.M)
    public void startFingerprintTest(final int testId) {
        // FingerprintManager exists only from API 23, so older devices get null and the test is
        // marked not available.
        FingerprintManager manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE) : null;
        if (manager == null || !manager.isHardwareDetected()) {
            markNotAvailable(testId);
            return;
        }
        // Cancels any earlier reader session before the new signal replaces the only reference to
        // it.
        stopFingerprint();
        fingerprintSignal = new CancellationSignal();
        running.add(testId);
        // With no crypto object and flags 0, the reader only has to recognise an enrolled finger.
        manager.authenticate(null, fingerprintSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                running.remove(testId);
                resultListener.onSensorData(true, "Fingerprint", testId);
            }

            @Override
            public void onAuthenticationFailed() {
                // The reader keeps listening after an unrecognised finger, so the id stays in
                // running and a later recognised finger can still pass.
                resultListener.onSensorData(false, "Fingerprint", testId);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence message) {
                // An error ends the session; no result is sent, only the reader's message.
                running.remove(testId);
                fingerprintListener.onMessage(errorCode, message);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence message) {
                fingerprintListener.onMessage(helpCode, message);
            }
        }, mainHandler);
    }

    /** Flash: the torch lights for a second and goes out; the user says whether they saw it. Blocks its thread meanwhile. */
    @TargetApi(Build.VERSION_CODES.M)
    public void startFlashTest(int testId) {
        String torch = findTorch();
        // findTorch returns null below API 23, or when no camera reports a flash unit.
        if (torch == null) {
            markNotAvailable(testId);
            return;
        }
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            manager.setTorchMode(torch, true);
            try {
                // Blocks the calling thread for the full second; if that is the main thread, the
                // screen does not respond meanwhile.
                Thread.sleep(TORCH_ON_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared; the torch is
                // still switched off below.
                Thread.currentThread().interrupt();
            }
            manager.setTorchMode(torch, false);
        } catch (Exception e) {
            AppLogger.log(tag, "torch: " + e.getMessage());
            markNotAvailable(testId);
        }
    }

    /** Barometer: the first reading passes when it is a pressure the air can have, and fails otherwise. */
    public void startBarometerTest(final int testId) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (sensor == null) {
            markNotAvailable(testId);
            return;
        }
        // Replaces any earlier barometer listener, so two never report for the same id.
        stopPressure();
        pressureListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Only the first reading counts: the listener is unregistered before the result
                // goes out.
                stopPressure();
                float pressure = event.values[0];
                // Both bounds are inclusive, and the reading is shown with one decimal and a point
                // in any locale: 1013.2 passes as "1013.2", while 0.0 fails as "0.0".
                resultListener.onSensorData(pressure >= MIN_PRESSURE && pressure <= MAX_PRESSURE,
                        String.format(Locale.US, "%.1f", pressure), testId);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        running.add(testId);
        manager.registerListener(pressureListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Compass: hands each heading ("45° NE") to the screen; the test passes the first time the
     * phone points north.
     */
    public void startCompassTest(final int testId, CompassTestFragment compassTestFragment) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are needed, since the heading comes from gravity and the magnetic field
        // together.
        if (accelerometer == null || magnetometer == null) {
            markNotAvailable(testId);
            return;
        }
        // Ends any earlier compass session, which also drops 27 from running, before this one
        // registers.
        stopListening();
        compassValueListener = compassTestFragment;
        compassListener = new SensorEventListener() {
            // Latest reading of each sensor. Both must have arrived at least once before a heading
            // is computed.
            private final float[] gravity = new float[3];
            private final float[] geomagnetic = new float[3];
            // passed keeps the pass to one report per session, while headings keep reaching the
            // screen.
            private boolean hasGravity, hasGeomagnetic, passed;

            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    System.arraycopy(event.values, 0, gravity, 0, 3);
                    hasGravity = true;
                } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    System.arraycopy(event.values, 0, geomagnetic, 0, 3);
                    hasGeomagnetic = true;
                }
                float[] rotation = new float[9];
                // getRotationMatrix returns false when it cannot derive a rotation from the two
                // vectors; such events are skipped.
                if (!hasGravity || !hasGeomagnetic || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
                    return;
                }
                float[] orientation = new float[3];
                SensorManager.getOrientation(rotation, orientation);
                // orientation[0] is the azimuth in radians, from -π to π. Adding 360 and taking
                // the remainder maps it to 0..359: -0.5 rad becomes -28.6°, rounds to -29 and
                // gives 331, and a rounded 360 becomes 0.
                int heading = (Math.round((float) Math.toDegrees(orientation[0])) + 360) % 360;
                String direction = heading + "° " + directionOf(heading);
                if (compassValueListener != null) {
                    compassValueListener.onValueChanged(direction);
                }
                // Passes within 10° either side of north, that is 0..10 or 350..359: 355 passes,
                // 11 does not.
                if (!passed && (heading <= NORTH_TOLERANCE || heading >= 360 - NORTH_TOLERANCE)) {
                    passed = true;
                    resultListener.onSensorData(true, direction, testId);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        running.add(testId);
        // One listener takes both sensors and tells their events apart by sensor type.
        manager.registerListener(compassListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        manager.registerListener(compassListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    /** Stops the compass readings. */
    public void stopListening() {
        if (compassListener != null) {
            SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            manager.unregisterListener(compassListener);
            compassListener = null;
        }
        // The compass id is removed whether or not a listener was live.
        running.remove(27);
    }

    // Every running test at once. Pausing stops the device parts and resuming starts them again.

    public void pauseAll() {
        // The ids are saved before stopRunning clears running, so resumeAll knows what to restart.
        paused.addAll(running);
        stopRunning();
    }

    public void resumeAll() {
        // Works on a copy and clears paused first, so a test that cannot start now is not retried
        // by a later resume.
        Set<Integer> toStart = new HashSet<>(paused);
        paused.clear();
        for (int testId : toStart) {
            start(testId);
        }
    }

    public void restartAll() {
        // The copy is taken before stopRunning empties running. The flash test is never in
        // running, so it is not repeated.
        Set<Integer> toStart = new HashSet<>(running);
        stopRunning();
        for (int testId : toStart) {
            start(testId);
        }
    }

    public void cancelAll() {
        // With paused cleared, a later resumeAll starts nothing.
        paused.clear();
        stopRunning();
    }

    public void resetAll() {
        cancelAll();
    }

    private void start(int testId) {
        // Ids other than 27, 57 and 63, including the torch's 60, start nothing here.
        switch (testId) {
            case 27:
                // The compass restarts only if an earlier startCompassTest left its screen in
                // compassValueListener; otherwise nothing happens.
                if (compassValueListener instanceof CompassTestFragment) {
                    startCompassTest(testId, (CompassTestFragment) compassValueListener);
                }
                break;
            case 57:
                startFingerprintTest(testId);
                break;
            case 63:
                startBarometerTest(testId);
                break;
        }
    }

    private void stopRunning() {
        // Each stop helper removes its own id, and the final clear drops any id no helper covers.
        stopListening();
        stopPressure();
        stopFingerprint();
        running.clear();
    }

    private void stopPressure() {
        if (pressureListener != null) {
            SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            manager.unregisterListener(pressureListener);
            pressureListener = null;
        }
        running.remove(63);
    }

    private void stopFingerprint() {
        if (fingerprintSignal != null) {
            fingerprintSignal.cancel();
            fingerprintSignal = null;
        }
        running.remove(57);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String findTorch() {
        // setTorchMode needs API 23, so older devices report no torch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                Boolean flash = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // FLASH_INFO_AVAILABLE may be null, and Boolean.TRUE.equals treats that as no
                // flash. The first camera with a flash is used.
                if (Boolean.TRUE.equals(flash)) {
                    return id;
                }
            }
        } catch (Exception e) {
            // Camera errors are only logged; the null returned next marks the test not available.
            AppLogger.log(tag, "cameras: " + e.getMessage());
        }
        return null;
    }

    private static String directionOf(int heading) {
        String[] names = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        // Adding 22 centres each 45° sector on its name: 337 gives 359/45 = 7 (NW), 338 wraps to 0
        // (N), 22 stays N, and 23 gives 45/45 = 1 (NE).
        return names[((heading + 22) % 360) / 45];
    }

    /** Records that this device can't run the test, as TestController does for a test not in the run. */
    public void markNotAvailable(int testId) {
        // Stored under "MMR_" plus the id, e.g. "MMR_60" for the torch, with -2 meaning not
        // available.
        AppSettings.getInstance(context).saveResult(context, "MMR_" + testId, -2);
        new StringTranslator().updateTestResult(testId, -2);
    }
}
