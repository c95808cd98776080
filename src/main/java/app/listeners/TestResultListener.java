package app.listeners;

/**
 * Receives the result of a test that a sensor or a test screen measured.
 */
public interface TestResultListener {

    void onSensorData(boolean status, String data, int testId);
}
