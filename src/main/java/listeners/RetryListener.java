package listeners;

/**
 * Called when what was waited for (the network) is back, to run the step again.
 */
public interface RetryListener {

    void onRetry();
}
