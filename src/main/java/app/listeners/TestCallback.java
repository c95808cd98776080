package app.listeners;

/**
 * The host of the test screens (MainActivity). A test screen tells it the state of its test
 * (AppSettings.stateCompleted or statePending) when it comes on screen, so the host shows the
 * header button to match.
 */
public interface TestCallback {

    void onTestStateChanged(int state, boolean visible);
}
