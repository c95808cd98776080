package app.listeners;

/**
 * A test screen that follows whether its window has the focus.
 */
public interface TestStateListener {

    void onFocusChanged(boolean hasFocus);
}
