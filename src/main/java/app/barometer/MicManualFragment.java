package app.barometer;

import androidx.fragment.app.Fragment;

import app.data.ErrorReporter;
import app.listeners.TestCallback;

/**
 * The manual microphone test's screen as the other tests name it: they report the errors they
 * catch through it.
 */
public class MicManualFragment extends Fragment {

    private TestCallback callback;

    public MicManualFragment() {
    }

    public MicManualFragment(TestCallback callback) {
        this.callback = callback;
    }

    /** Logs the caught error with the method it came from. */
    public void reportError(Exception e, String methodName) {
        new ErrorReporter(null, null, null).report(null, null, getActivity(), getClass().getSimpleName(), null, e, methodName);
    }
}
