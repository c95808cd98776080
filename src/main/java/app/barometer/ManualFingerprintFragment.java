/*
 * Runs a manual fingerprint check on the shared TestController for test 57 and reports the
 * outcome. On resume it checks for enrolled fingerprints, shows a prompt, starts the test and
 * reports pending or completed to the callback. The controller answers through update as an
 * Observer, and through onMessage and onTestFailed as a listener. A pass or a failure stores the
 * result in AppSettings and calls finishTest. Lockout messages show a notice and schedule a fresh
 * prompt 30 seconds later, and the controller is cancelled whenever the fragment pauses or loses
 * its view.
 */
package app.barometer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.chat.BaseFragment;
import app.config.AppConstants;
import app.listeners.FingerprintListener;
import app.listeners.TestCallback;
import app.listeners.TestListener;
import utils.AppSettings;
import app.testing.TestController;
import translation.StringTranslator;
import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.customViews.IconView;
import com.caldalia.models.AutomatedTestListModel;

import java.util.Observable;
import java.util.Observer;

@SuppressLint("ValidFragment")
public class ManualFingerprintFragment extends BaseFragment implements Observer, FingerprintListener, TestListener {

    private TextView statusText;
    FragmentManager fragmentManager;
    private TestController testController;
    View rootView;
    AppSettings settings;
    Context appContext;
    MainActivity mainActivity;
    IconView fingerIcon;
    StringTranslator textResolver;
    LinearLayout fingerprintContainer;
    /**
     * Set by a pass, a failure or an offline finish, and read in onResume to decide between
     * reporting completed or pending.
     */
    boolean testFinished = false;
    Fragment currentFragment;
    Handler timeoutHandler;
    Handler retryHandler;
    boolean placePromptShown = false;
    /**
     * Receives the pending or completed state in onResume; supplied by the constructor or, when
     * null, taken from the activity in onCreateView.
     */
    TestCallback callback;

    public ManualFingerprintFragment() {
    }

    @SuppressLint("ValidFragment")
    public ManualFingerprintFragment(TestCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs once per kept rootView, from onCreateView. If any lookup throws, the exception is only
     * printed, so later fields stay null and the callbacks that use them throw.
     */
    @TargetApi(28)
    private void initViews() {
        try {
            textResolver = new StringTranslator();
            // Passes false and this fragment; finishTest passes true, and onDestroyView passes
            // true with a null listener.
            updateTestState(getActivity(),false,57,this);
            fingerprintContainer =(LinearLayout) rootView.findViewById(R.id.fingerprintlayout);
            fingerIcon =(IconView)rootView.findViewById(R.id.fingerimgid);
            statusText = (TextView) rootView.findViewById(R.id.txt2);
            mainActivity = (MainActivity)getActivity();
            // The second argument is true here; update passes false once a finger is recognised.
            mainActivity.setHeaderButton(R.string.textSkip,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFingerprintLayout()
    {
        try {
            showView(fingerprintContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called from onTestFailed, from update on the UI thread after a pass, and from onResume when
     * the test is already finished. Any exception is swallowed without a trace, so a failing step
     * skips the rest, including the base finishTest call.
     */
    public void finishTest() {
        try {
            updateTestState(appContext,true,57,this);
            MainActivity mainActivity = (MainActivity) getActivity();
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }
            // In offline mode the controller is cancelled and the icon and stored result are set here
            // before finishing.
            if (AppConstants.isOfflineMode) {
                try {
                    testController.cancelAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                testFinished = true;
                fingerIcon.setStatusDrawable(getResources().getDrawable(R.drawable.fingerprint), false, getActivity());
                settings.setTestResult(appContext, settings.getFailResult());
            }
            // Hands off to the base class finish with this activity and false.
            finishTest(mainActivity, false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // a lockout's pending re-prompt goes with the screen
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // A null listener and the removed observer stop the controller from reaching this
            // fragment while the kept rootView waits for reuse.
            updateTestState(getActivity(),true,57,null);
            testController.deleteObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept in its own try so the controller is still cancelled when the block above throws.
        try {
            testController.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the running test while paused; onResume starts it again with startTest(57).
        testController.cancelAll();
    }


    @Override
    public void onResume() {
        super.onResume();
        // From API 28 the androidx compat wrapper is used, below it the framework
        // FINGERPRINT_SERVICE. Without an enrolled finger, only the no-fingerprint message is
        // shown and no test is started.
        boolean isFingerprintAvailable = Build.VERSION.SDK_INT >= 28 ?
                androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(getActivity()).hasEnrolledFingerprints() :
                ((FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE)).hasEnrolledFingerprints();
        if (!isFingerprintAvailable) {
            String str = textResolver.translate(getString(R.string.tagnofingerconfigured),getActivity());
            statusText.setText(str);
        }
        else
        {
            try {
                if (!placePromptShown) {
                    String str = textResolver.translate(getString(R.string.tagplacefinger),getActivity());
                    statusText.setText(str);
                }
                // No test is started while the base class alertDialog is showing.
                if (alertDialog == null || !alertDialog.isShowing())
                    testController.startTest(57);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sends the shown status text, the translated title, the stored androidIdKey value
        // (default ""), MainActivity.qrCodeId and whether fingerprints are enrolled.
        if(socketClient!= null)
            socketClient.sendFingerprintTestChange(this.statusText.getText().toString(),textResolver.translate(getString(R.string.tagFingerPrint),getActivity()), AppSettings.getInstance(getActivity()).getString(getActivity(),AppConstants.androidIdKey,""), MainActivity.qrCodeId,isFingerprintAvailable);

        // The callback is told the status only when a header child fragment exists.
        HeaderFragment headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
        if (headerFragment != null) {
            // A finished test calls finishTest again on every resume while the header fragment
            // exists.
            if (testFinished) {
                this.callback.onTestStateChanged(AppSettings.stateCompleted,true);
                finishTest();
            } else {
                this.callback.onTestStateChanged(AppSettings.statePending,true);
            }
        }
    }

    /**
     * Only the two lockout codes are handled; every other code is ignored.
     */
    @Override
    public void onMessage(int code, CharSequence message) {
        // 7 and 9 are fingerprint lockout errors; prompt again after 30 seconds
        if (code == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT || code == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            try {
                // A Handler built this way binds to the calling thread's Looper, so the delayed
                // re-prompt runs on the thread that delivered this message.
                retryHandler = new Handler();
                // The status text change is posted to the UI thread because the view must be
                // touched there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String str = textResolver.translate(getString(R.string.tagFinger_Out_of_Move),getActivity());
                        statusText.setText(str);
                    }
                });
                if (retryHandler != null) {
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If getActivity() is null, fragmentManager keeps its earlier value; if that
                                // is null, the exception is caught below.
                                if(getActivity()!=null)
                                    fragmentManager = getActivity().getSupportFragmentManager();
                                currentFragment = fragmentManager.findFragmentById(R.id.container);
                                // The prompt comes back only if this fragment still fills
                                // R.id.container after 30 seconds; if another screen replaced it,
                                // nothing happens.
                                if (currentFragment instanceof ManualFingerprintFragment) {
                                    String str = textResolver.translate(getString(R.string.tagplacefinger),getActivity());
                                    statusText.setText(str);
                                    try {
                                        if (alertDialog == null || !alertDialog.isShowing())
                                            testController.startTest(57);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 30000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Not wrapped in a try: if the views or settings were not set up, the exception reaches the
     * caller and finishTest is not reached.
     */
    @Override
    public void onTestFailed() {
        testFinished = true;
        // The false flag sets the icon to its failed look, in contrast to the true used after a
        // pass in update.
        fingerIcon.setStatusDrawable(getResources().getDrawable(R.drawable.fingerprint), false, getActivity());
        settings.setTestResult(appContext, settings.getFailResult());
        finishTest();
    }

    @Override
    public void update(Observable o, Object arg) {
        try {
            // A recognised finger sets testFinished, so a later onResume reports completed.
            AutomatedTestListModel result = (AutomatedTestListModel) arg;
            try {
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a result of 1 counts as a pass; any other value leaves the test running.
            if (result.getResult() == 1) {
                testFinished = true;
                // Icon, header button, stored pass result and finishTest all run in this order on
                // the UI thread, so the pass is stored before finishing.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fingerIcon.setStatusDrawable(getResources().getDrawable(R.drawable.fingerprint),true,getActivity());
                        mainActivity.setHeaderButton(R.string.textSkip,false);
                        settings.setTestResult(appContext, settings.getPassResult());
                        finishTest();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The view and setup are kept on first creation. The observer, removed when the view is
        // destroyed, is added with each view.
        if (rootView == null) {
            // a fragment the system re-created has no callback of its own: its activity is it
            if (callback == null) callback = (TestCallback) getActivity();
            rootView = inflater.inflate(R.layout.fragment_manual_fingerprint, null);
            settings = AppSettings.getInstance(getActivity());
            appContext = getActivity();
            testController = TestController.getInstance(getActivity(), this);
            initViews();
        }
        // Added on every created view and paired with deleteObserver in onDestroyView, so one view
        // holds one registration.
        testController.addObserver(this);
        return rootView;
    }
}
