package app.listeners;

/**
 * Receives each new reading of a running sensor test, e.g. the compass direction.
 */
public interface ValueListener {

    void onValueChanged(String value);
}
