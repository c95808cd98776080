package app.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.caldalia.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.barometer.ConfigHolder;
import app.barometer.HeaderFragment;
import app.listeners.TestListener;
import app.socket.SocketClient;
import translation.StringTranslator;
import utils.AppLogger;
import utils.AppSettings;

/**
 * The base of the app's screens. Subclasses build their view in onCreateView(inflater, container)
 * and call each lifecycle method's super first, so this class's own work runs before theirs.
 */
public abstract class BaseFragment extends ConfigHolder implements View.OnClickListener {

    /** How long a test may wait for the user before the alert asks whether to skip it. */
    static final long TEST_ALERT_DELAY_MS = 60000;

    /** The app's socket to the store desktop, the one SocketClient shares; null before any was built. */
    public SocketClient socketClient;
    /** Mirrors camera frames to the desktop when a screen sets one. */
    public FrameSender frameSender;
    /** The alert the test timer shows; tests hold back their prompts while it is showing. */
    public AlertDialog alertDialog;
    /** The number of manual tests on one screen of the test list. */
    public int partitionSize;

    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private Runnable timerTask;

    /** The screen's view, built once the fragment needs it. */
    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshSocketClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSocketClient();
    }

    @Override
    public void onDestroyView() {
        cancelTestTimer();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroyView();
    }

    /** Logs the click; subclasses handle their views and then call this. */
    @Override
    public void onClick(View v) {
        String name = String.valueOf(v.getId());
        try {
            name = getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            // a view without a resource id: its number is logged
        }
        logEvent("click", name);
    }

    /** Back on this screen: leaves it. */
    public void navigateBack() {
        popFragment(getId());
    }

    // Navigation in the host activity's containers.

    /** The fragment in the activity's container, e.g. the HeaderFragment in R.id.headerContainer. */
    public Fragment findFragment(int containerId) {
        FragmentActivity activity = getActivity();
        return activity == null ? null : activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** Adds the fragment over what the container shows (tagged when a tag is given). */
    protected void addFragment(int containerId, Fragment fragment, String tag, boolean addToBackStack) {
        commit(containerId, fragment, tag, addToBackStack, false);
    }

    /** Shows the fragment in place of what the container shows (tagged when a tag is given). */
    protected void showFragment(int containerId, Fragment fragment, String tag, boolean addToBackStack) {
        commit(containerId, fragment, tag, addToBackStack, true);
    }

    private void commit(int containerId, Fragment fragment, String tag, boolean addToBackStack, boolean replace) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        boolean tagged = tag != null && !tag.isEmpty();
        if (replace) {
            ft.replace(containerId, fragment, tagged ? tag : null);
        } else {
            ft.add(containerId, fragment, tagged ? tag : null);
        }
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        ft.commit();
    }

    /** Takes the container's fragment off and goes back one step; nothing when the back stack is empty. */
    protected void popFragment(int containerId) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment top = fm.findFragmentById(containerId);
        if (fm.getBackStackEntryCount() > 0 && top != null) {
            fm.beginTransaction().remove(top).commit();
            fm.popBackStack();
        }
    }

    /** Takes the container's fragment off. */
    protected void removeFragment(int containerId) {
        Fragment top = findFragment(containerId);
        if (top != null) {
            top.getParentFragmentManager().beginTransaction().remove(top).commit();
        }
    }

    // The test timer: a test that waits too long for the user asks whether to skip it.

    /**
     * Starts (stop false) or stops (stop true) the test's timer. When it runs out while the test
     * is on screen, the alert offers to skip the test, which tells the listener, or to keep trying.
     */
    public void updateTestState(Context context, boolean stop, final int testId, final TestListener listener) {
        cancelTestTimer();
        if (stop || listener == null) {
            return;
        }
        timerTask = new Runnable() {
            @Override
            public void run() {
                onTestTimeout(testId, listener);
            }
        };
        timerHandler.postDelayed(timerTask, TEST_ALERT_DELAY_MS);
    }

    private void cancelTestTimer() {
        if (timerTask != null) {
            timerHandler.removeCallbacks(timerTask);
            timerTask = null;
        }
    }

    private void onTestTimeout(final int testId, final TestListener listener) {
        timerTask = null;
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!isResumed() || !isMenuVisible()) {
            // not on screen now (a page beside the shown one): wait another round
            updateTestState(activity, false, testId, listener);
            return;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        StringTranslator translator = new StringTranslator();
        logEvent("test_alert", String.valueOf(testId));
        alertDialog = new AlertDialog.Builder(activity)
                .setTitle(translator.translate(getString(R.string.tagAlert), activity))
                .setMessage(translator.translate(getString(R.string.tagTestTakingLong), activity))
                .setCancelable(false)
                .setNegativeButton(translator.translate(getString(R.string.textSkip), activity),
                        (dialog, which) -> listener.onTestFailed())
                .setPositiveButton(translator.translate(getString(R.string.tagKeepTrying), activity),
                        (dialog, which) -> updateTestState(getActivity(), false, testId, listener))
                .create();
        alertDialog.show();
    }

    /**
     * The test on screen is over (testRunning false): its timer stops and the host shows the next
     * screen. A page beside the shown one does not move the host.
     */
    public void finishTest(FragmentActivity activity, boolean testRunning) {
        cancelTestTimer();
        if (!testRunning && isMenuVisible() && activity instanceof HeaderFragment.Host) {
            ((HeaderFragment.Host) activity).moveToNext();
        }
    }

    // Animations of a screen's main layout.

    /** Brings the layout in: it fades in from a little below. */
    public void showView(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setTranslationY(view.getResources().getDisplayMetrics().density * 48);
        view.animate().alpha(1f).translationY(0f).setDuration(300).start();
    }

    /** Takes the layout out: it fades out and is gone. */
    public void hideLayout(final View view) {
        view.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }).start();
    }

    // Socket events of the tests.

    /** Sends a test event with the results of its parts (TestData: TestName, TestId, TestStatus). */
    public void sendTestEventWithStatuses(String event, int testId, String status, String testName,
                                          String description, String uniqueId, String deviceName, String testType,
                                          JSONArray statuses, String screenName) {
        try {
            JSONObject payload = testEvent(testId, status, testName, description, uniqueId, testType, screenName);
            payload.put("DeviceIdentifier", deviceName);
            payload.put("TestData", statuses);
            emit(event, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendTestEvent(String event, int testId, String status, String testName, String description,
                              String uniqueId, String testType, String screenName) {
        try {
            emit(event, testEvent(testId, status, testName, description, uniqueId, testType, screenName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject testEvent(int testId, String status, String testName, String description,
                                 String uniqueId, String testType, String screenName) throws Exception {
        JSONObject payload = new JSONObject();
        payload.put("UniqueID", uniqueId);
        payload.put("SocketID", socketClient != null && socketClient.socket != null ? socketClient.socket.id() : "");
        payload.put("ScreenName", screenName);
        payload.put("TestId", testId);
        payload.put("TestName", testName);
        payload.put("TestStatus", status);
        payload.put("TestDescription", description);
        payload.put("TestType", testType);
        return payload;
    }

    private void emit(String event, JSONObject payload) {
        if (socketClient != null) {
            socketClient.emit(event, payload);
        }
    }

    /**
     * The status word of a test's stored result (its key is "MMR_" and the test id): "completed"
     * when it passed, "inprogress" when none is stored yet, otherwise "failure".
     */
    public String getTestDescription(String resultKey) {
        Context context = getContext();
        String stored = context == null ? "" : AppSettings.getInstance(context).getString(context, resultKey, "");
        if (stored.isEmpty()) {
            return "inprogress";
        }
        return "1".equals(stored) ? "completed" : "failure";
    }

    /** The desktop took this device off: the pairing ends and the screen closes. */
    public void handleDeviceRemoved() {
        if (socketClient != null) {
            socketClient.disconnect();
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void logEvent(String name, String value) {
        AppLogger.info(name, value);
    }

    private void refreshSocketClient() {
        SocketClient shared = sharedSocketClient();
        if (shared != null) {
            socketClient = shared;
        }
    }

    private static SocketClient sharedSocketClient() {
        try {
            return SocketClient.getInstance(null);
        } catch (NullPointerException e) {
            // none built yet: the first getInstance needs a builder
            return null;
        }
    }

    /** Sends camera frames over its connection. */
    public static class FrameSender {
        public final Connection connection;

        public FrameSender(Connection connection) {
            this.connection = connection;
        }

        public interface Connection {
            void sendFrame();
        }
    }
}
