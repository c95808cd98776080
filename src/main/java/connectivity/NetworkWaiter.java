package connectivity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import listeners.RetryListener;
import utils.AppSettings;

/**
 * Waits for a network connection and then calls the listener back, once.
 */
public class NetworkWaiter {

    private static final long checkIntervalMs = 1000;

    /** Checks once a second, on the main thread, until connected or the activity finishes. */
    public void await(final Activity activity, final RetryListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (AppSettings.isNetworkAvailable(activity)) {
                    listener.onRetry();
                } else {
                    handler.postDelayed(this, checkIntervalMs);
                }
            }
        });
    }
}
