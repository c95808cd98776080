/*
 * Runs a manual check of the device casing as test 53: the user answers OK or Not OK, and the
 * fragment records the result. On the first view creation it starts the skip-alert timer, starts
 * test 53 on the shared TestController and observes that controller. An answer in onClick, a
 * failure from onTestFailed, or offline mode in finishTest each disable both buttons, set the icon
 * status, store a pass or fail result in AppSettings and then call finishTest. onResume reports
 * pending or completed to the TestCallback according to casingDone, and onDestroyView stops the
 * timer and stops observing.
 */
package app.barometer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.customViews.IconView;
import com.caldalia.models.AutomatedTestListModel;

import java.util.Observable;
import java.util.Observer;

import app.chat.BaseFragment;
import app.config.AppConstants;
import app.testing.TestController;
import app.listeners.TestCallback;
import app.listeners.TestListener;
import utils.AppSettings;
import utils.BarometerDataHelper;

/**
 * Lint flags a fragment that takes constructor arguments. An instance built by the no-argument
 * constructor takes its activity as listener, which onResume calls.
 */
@SuppressLint("ValidFragment")
public class DeviceCasingTestFragment extends BaseFragment implements Observer, TestListener {

    /**
     * This becomes true once an answer or a skip has been recorded. After that onResume reports the test
     * as done rather than pending.
     */
    boolean casingDone = false;
    /**
     * Kept after onDestroyView, so a later onCreateView returns the same inflated tree, with
     * buttons already disabled if the test was answered.
     */
    View rootView;
    IconView casingIcon;
    Button btnOk, btnNotOk;
    LinearLayout casingLayout;
    Context context;
    BarometerDataHelper controller;
    AppSettings session;

    /**
     * Null after the no-argument constructor until onCreateView fills it from the activity;
     * onResume calls it, so it must be set by then.
     */
    TestCallback listener;
    /**
     * Shared instance from getInstance: it starts test 53, receives the answer through
     * onSensorData and notifies this fragment as an Observer.
     */
    private TestController testManager;

    public DeviceCasingTestFragment() {
    }

    public DeviceCasingTestFragment(TestCallback listener) {
        this.listener = listener;
    }

    /**
     * Needs rootView, session and context set first, as onCreateView does; BarometerDataHelper is
     * built from session and context here, so an earlier call would hand it nulls. The header
     * button gets the skip text with flag true, which update later sets to false.
     */
    private void initViews() {
        ((MainActivity) getActivity()).setHeaderButton(R.string.textSkip, true);
        controller = new BarometerDataHelper(session, context, getActivity());
        casingLayout = (LinearLayout) rootView.findViewById(R.id.layoutDeviceCase);
        casingIcon = (IconView) rootView.findViewById(R.id.dcImg);

        btnNotOk = (Button) rootView.findViewById(R.id.btnDeviceCasingNotOk);
        btnOk = (Button) rootView.findViewById(R.id.btnDeviceCasingOk);
        // Both buttons share onClick, which tells them apart by view id.
        btnOk.setOnClickListener(this);
        btnNotOk.setOnClickListener(this);
    }

    public void animateLayout() {
        showView(casingLayout);
    }

    /**
     * Stops the skip-alert timer first (true), then in offline mode records a failure before
     * handing off. Any exception in the body is caught and dropped without a log.
     */
    public void finishTest() {
        try {
            updateTestState(context, true, 53, this);
            MainActivity activity = (MainActivity) getActivity();
            if (AppConstants.isOfflineMode) {
                // The check cannot be answered here, so it is recorded as failed
                casingIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_devicecasing_svg_64), false, getActivity());
                btnNotOk.setEnabled(false);
                btnOk.setEnabled(false);
                btnNotOk.setBackgroundResource(R.drawable.disabled_btn);
                btnNotOk.setTextAppearance(context, R.style.Button_Disabled);
                btnOk.setBackgroundResource(R.drawable.disabled_btn);
                btnOk.setTextAppearance(context, R.style.Button_Disabled);
                casingDone = true;
                session.setTestResult(context, session.getFailResult());
            }
            // Runs in both modes, after the offline branch, so any forced failure is stored before
            // the base class finishes the test.
            finishTest(activity, false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Stops the timer if the view goes away unanswered. testManager is null if
            // onCreateView never reached getInstance; the catch absorbs that NullPointerException.
            updateTestState(getActivity(), true, 53, null);
            testManager.deleteObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // State is reported only while the header container holds a fragment.
        if ((HeaderFragment) findFragment(R.id.headerContainer) != null) {
            if (casingDone) {
                // Returning to an answered test calls finishTest again, so the flow moves on
                // rather than waiting for new input.
                listener.onTestStateChanged(AppSettings.stateCompleted, true);
                finishTest();
            } else {
                listener.onTestStateChanged(AppSettings.statePending, true);
            }
        }
    }

    /**
     * Follows the Not OK path without onSensorData, so only the session and finishTest learn of
     * the failure; the controller gets no answer from this path.
     */
    @Override
    public void onTestFailed() {
        casingIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_devicecasing_svg_64), false, getActivity());
        btnNotOk.setEnabled(false);
        btnOk.setEnabled(false);
        btnNotOk.setBackgroundResource(R.drawable.disabled_btn);
        btnNotOk.setTextAppearance(context, R.style.Button_Disabled);
        btnOk.setBackgroundResource(R.drawable.disabled_btn);
        btnOk.setTextAppearance(context, R.style.Button_Disabled);
        casingDone = true;
        session.setTestResult(context, session.getFailResult());
        finishTest();
    }

    @Override
    public void onClick(View view) {
        // Only one answer is accepted, so both buttons are disabled first
        btnNotOk.setEnabled(false);
        btnOk.setEnabled(false);
        btnNotOk.setBackgroundResource(R.drawable.disabled_btn);
        btnNotOk.setTextAppearance(context, R.style.Button_Disabled);
        btnOk.setBackgroundResource(R.drawable.disabled_btn);
        btnOk.setTextAppearance(context, R.style.Button_Disabled);
        casingDone = true;
        // For example, tapping Not OK sets the icon status to false, sends onSensorData(false,
        // "Device Casing", 53), stores the fail result and finishes; OK does the same with true
        // and the pass result.
        switch (view.getId()) {
            case R.id.btnDeviceCasingNotOk:
                casingIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_devicecasing_svg_64), false, getActivity());
                updateTestState(getActivity(), true, 53, this);
                testManager.onSensorData(false,
                        "Device Casing",
                        53);

                session.setTestResult(context, session.getFailResult());
                finishTest();
                break;
            case R.id.btnDeviceCasingOk:
                casingIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_devicecasing_svg_64), true, getActivity());
                updateTestState(getActivity(), true, 53, this);
                testManager.onSensorData(true,
                        "Device Casing",
                        53);
                session.setTestResult(context, AppSettings.getInstance(getActivity()).getPassResult());
                finishTest();
                break;
        }
        // The base class onClick runs last, after the result is recorded.
        super.onClick(view);
    }

    @Override
    public void update(Observable observable, Object o) {
        ((MainActivity) getActivity()).setHeaderButton(R.string.textSkip, false);
        AutomatedTestListModel data = (AutomatedTestListModel) o;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {

        // Reusing rootView means startTest(53) runs once per fragment instance, not on every view
        // creation. The observer, removed when the view is destroyed, is added with each view.
        if (rootView == null) {
            // a fragment the system re-created has no callback of its own: its activity is it
            if (listener == null) listener = (TestCallback) getActivity();
            rootView = inflater.inflate(R.layout.fragment_device_casing_test, null);
            session = AppSettings.getInstance(getActivity());
            context = getActivity();
            initViews();
            testManager = TestController.getInstance(getActivity());
            // The skip-alert timer starts before the test does. It is stopped once an answer,
            // a skip or the finish is recorded.
            updateTestState(getActivity(), false, 53, this);
            testManager.startTest(53);
        }
        testManager.addObserver(this);
        return rootView;
    }
}
