package app.listeners;

/**
 * Receives the fingerprint reader's messages (help or error text) during the fingerprint test.
 */
public interface FingerprintListener {

    void onMessage(int code, CharSequence message);
}
