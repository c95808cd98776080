/*
 * Runs a manual device casing check in which the user taps OK or Not OK and that answer becomes
 * the result. On first view creation it inflates the layout, wires the buttons, takes the
 * TestController instance, calls updateTestState with false and then startTest(91); every view
 * creation also registers it as the controller's observer. A tap, or onTestFailed, locks both
 * buttons, sets the status icon, records the outcome with TestController and AppSettings and calls
 * finishTest. onResume reports pending or completed to testCallback, and onDestroyView calls
 * updateTestState with true and unregisters.
 */
package app.barometer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.chat.BaseFragment;
import app.config.AppConstants;
import app.testing.TestController;
import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.customViews.CustomButton;
import com.caldalia.customViews.IconView;
import com.caldalia.models.AutomatedTestListModel;
import app.listeners.TestCallback;
import app.listeners.TestListener;
import utils.AppSettings;
import utils.BarometerDataHelper;

import java.util.Observable;
import java.util.Observer;

/**
 * The lint suppression covers the constructor that takes a callback. A fragment re-created by the
 * system goes through the no-arg constructor and takes its activity as testCallback.
 */
@SuppressLint("ValidFragment")
public class LiquidTestFragment extends BaseFragment implements Observer, TestListener {

    private TestController testManager;
    View rootView;

    Context context;
    LinearLayout deviceCaseLayout;
    Button okButton, notOkButton;
    AppSettings sessionManager;
    BarometerDataHelper dataHelper;
    IconView crackIcon;
    /**
     * Set once a result has been recorded and never cleared; onResume reads it to choose completed
     * over pending and to call finishTest again.
     */
    boolean testFinished = false;
    /**
     * Told about state changes in onResume; filled from the constructor or, when absent, from the
     * hosting activity in onCreateView.
     */
    TestCallback testCallback;

    public LiquidTestFragment() {
    }

    public LiquidTestFragment(TestCallback testCallback) {
        this.testCallback = testCallback;
    }

    /**
     * Needs rootView, sessionManager and context assigned first; onCreateView sets them before
     * calling this.
     */
    private void setupViews() {
        ((MainActivity) getActivity()).setHeaderButton(R.string.textSkip, true);
        dataHelper = new BarometerDataHelper(sessionManager, context, getActivity());
        deviceCaseLayout = (LinearLayout) rootView.findViewById(R.id.layoutDeviceCase);
        crackIcon = (IconView) rootView.findViewById(R.id.crackimg);
        notOkButton = (CustomButton) rootView.findViewById(R.id.btnDeviceCasingNotOk);
        okButton = (CustomButton) rootView.findViewById(R.id.btnDeviceCasingOk);

        // Both buttons use this fragment's onClick, which tells them apart by view id.
        okButton.setOnClickListener(this);
        notOkButton.setOnClickListener(this);
    }

    public void showDeviceCaseLayout() {

        showView(deviceCaseLayout);
    }

    public void finishTest() {
        try {
            MainActivity mainActivity = (MainActivity) getActivity();
            // In offline mode every call, including the one onResume makes for a finished test,
            // redraws the failed icon, locks both buttons and stores the AppSettings fail result,
            // whatever was stored earlier. The two-argument finishTest then runs in both modes,
            // and any exception is printed.
            if (AppConstants.isOfflineMode) {
                crackIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_liquid_damage), false, getActivity());
                notOkButton.setEnabled(false);
                okButton.setEnabled(false);
                notOkButton.setBackgroundResource(R.drawable.disabled_btn);
                notOkButton.setTextAppearance(context, R.style.Button_Disabled);
                okButton.setBackgroundResource(R.drawable.disabled_btn);
                okButton.setTextAppearance(context, R.style.Button_Disabled);
                testFinished = true;
                sessionManager.setTestResult(context, AppSettings.getInstance(getActivity()).getFailResult());
            }
            finishTest(mainActivity, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // updateTestState is called with true and no listener before the observer is removed; if
        // onCreateView never ran, testManager is null and the exception from deleteObserver is
        // printed.
        try {
            updateTestState(getActivity(), true, 91, null);
            testManager.deleteObserver(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {

        // testCallback hears nothing when no header fragment is found, and super.onResume runs
        // only after the report.
        HeaderFragment headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
        if (null != headerFragment) {

            // testFinished means a result was already recorded. On return, the status shows done and
            // the buttons stay locked, otherwise it shows pending.
            if (testFinished) {
                testCallback.onTestStateChanged(AppSettings.stateCompleted, true);
                finishTest();
            } else {
                testCallback.onTestStateChanged(AppSettings.statePending, true);
            }
        }
        super.onResume();

    }

    @Override
    public void onTestFailed() {
        // The result is recorded with 0 as first argument, then the same lockout and fail result
        // as the offline path of finishTest are applied before finishTest itself runs.
        testManager.recordResult(0, 91);
        crackIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_liquid_damage), false, getActivity());
        notOkButton.setEnabled(false);
        okButton.setEnabled(false);
        notOkButton.setBackgroundResource(R.drawable.disabled_btn);
        notOkButton.setTextAppearance(context, R.style.Button_Disabled);
        okButton.setBackgroundResource(R.drawable.disabled_btn);
        okButton.setTextAppearance(context, R.style.Button_Disabled);
        testFinished = true;
        sessionManager.setTestResult(context, AppSettings.getInstance(getActivity()).getFailResult());
        finishTest();
    }

    @Override
    public void onClick(View v) {
        // Both buttons are locked and testFinished is set before the id is checked, so a second
        // tap on either button cannot record another result.
        notOkButton.setEnabled(false);
        okButton.setEnabled(false);
        notOkButton.setBackgroundResource(R.drawable.disabled_btn);
        notOkButton.setTextAppearance(context, R.style.Button_Disabled);
        okButton.setBackgroundResource(R.drawable.disabled_btn);
        okButton.setTextAppearance(context, R.style.Button_Disabled);
        testFinished = true;
        switch (v.getId()) {
            case R.id.btnDeviceCasingNotOk:
                updateTestState(getActivity(), true, 91, this);
                crackIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_liquid_damage), false, getActivity());
                notOkButton.setEnabled(false);
                okButton.setEnabled(false);
                notOkButton.setBackgroundResource(R.drawable.disabled_btn);
                notOkButton.setTextAppearance(context, R.style.Button_Disabled);
                okButton.setBackgroundResource(R.drawable.disabled_btn);
                okButton.setTextAppearance(context, R.style.Button_Disabled);
                testManager.onSensorData(false, "Device Casing", 91);
                // A manual fail stores the txtManualFail string resource, not the AppSettings fail
                // result used by onTestFailed and by offline finishTest.
                sessionManager.setTestResult(context, getResources().getString(R.string.txtManualFail));
                finishTest();
                break;
            case R.id.btnDeviceCasingOk:
                updateTestState(getActivity(), true, 91, this);
                // Same drawable as the Not OK branch but with the flag true; the stored result
                // here comes from AppSettings.getPassResult.
                crackIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_liquid_damage), true, getActivity());
                notOkButton.setEnabled(false);
                okButton.setEnabled(false);
                notOkButton.setBackgroundResource(R.drawable.disabled_btn);
                notOkButton.setTextAppearance(context, R.style.Button_Disabled);
                okButton.setBackgroundResource(R.drawable.disabled_btn);
                okButton.setTextAppearance(context, R.style.Button_Disabled);
                testManager.onSensorData(true, "Device Casing", 91);
                sessionManager.setTestResult(context, AppSettings.getInstance(getActivity()).getPassResult());
                finishTest();
                break;
        }

        // BaseFragment's onClick runs after either branch, and also for any id the switch does not
        // match.
        super.onClick(v);

    }

    @Override
    public void update(Observable o, Object arg) {
        ((MainActivity) getActivity()).setHeaderButton(R.string.textSkip, false);
        AutomatedTestListModel sensors = (AutomatedTestListModel) arg;

    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The inflated view is cached. Later calls return the same view without repeating setup
        // or the test start; the observer, removed when the view is destroyed, is added again.
        if (rootView == null) {
            // a fragment the system re-created has no callback of its own: its activity is it
            if (testCallback == null) testCallback = (TestCallback) getActivity();
            rootView = inflater.inflate(R.layout.fragment_liquid_screen_test, null);

            sessionManager = AppSettings.getInstance(getActivity());
            context = getActivity();

            setupViews();
            testManager = TestController.getInstance(getActivity());

            // updateTestState is called with false and this as listener before startTest(91),
            // while onClick and onDestroyView later pass true.
            updateTestState(getActivity(), false, 91, this);
            testManager.startTest(91);

        }
        // Paired with deleteObserver in onDestroyView, so notifications reach this fragment only
        // while its view exists.
        testManager.addObserver(this);
        return rootView;
    }


}
