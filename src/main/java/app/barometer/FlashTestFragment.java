/*
 * Runs a manual flash check: the start button hands the test to the shared controller on a
 * background thread, and when startTest(60) returns, the main thread shows yes and no buttons for
 * the user to report what they saw. Yes records a pass and no records a fail, both through
 * settings.setTestResult and onSensorData, and both end in finishTest, which hands over to the
 * base class overload. testDone is the state shared by the yes handler, onTestFailed, the offline
 * branch of finishTest and the observer callback, and onResume reads it to report completed or
 * pending. onCreateView must run first, because the views, settings, context and controller used
 * everywhere else come from it, and its addObserver call is paired with deleteObserver in
 * onDestroyView.
 */
package app.barometer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import translation.StringTranslator;
import utils.AppSettings;

@SuppressLint("ValidFragment")
public class FlashTestFragment extends BaseFragment implements Observer, TestListener {
    LinearLayout flashLayout;
    MainActivity activity;
    AppSettings settings;
    IconView flashImage;
    Button flashButton;
    Button okButton;
    Button noButton;
    Context context;
    AlertDialog dialog;
    /**
     * Shared controller from getInstance, assigned in onCreateView only after initViews returns;
     * initViews can still wire a click listener that uses it, because the listener runs later.
     */
    private TestController testManager;
    View rootView;
    TestCallback listener;
    /**
     * Set true by the yes handler, onTestFailed, the offline branch of finishTest and update; the
     * no handler leaves it as it is.
     */
    boolean testDone=false;
    TextView description;
    StringTranslator textResolver;

    /**
     * onResume calls listener whenever the header fragment is found; a fragment built by the
     * no-argument constructor takes its activity as listener.
     */
    @SuppressLint("ValidFragment")
    public FlashTestFragment(TestCallback listener) {
        super();

        this.listener = listener;

    }

    public FlashTestFragment() {
        super();

    }


    private void initViews() {

        try {
            // Every controller state call in this file passes the same 60; here the flag is false
            // while the screen is being set up, and finishTest and onDestroyView later pass true.
            this.updateTestState(getActivity(), false, 60, this);
            // Built from context, which onCreateView assigns before calling initViews; the yes
            // handler only dismisses it if it is showing.
            dialog = new AlertDialog.Builder(context).create();
            activity = ((MainActivity) getActivity());
            textResolver=new StringTranslator();
            description= (TextView)rootView.findViewById(R.id.txta);
            String desc=textResolver.translate(getString(R.string.tagFlashTest_description),getActivity());
            // The two-argument Html.fromHtml exists only from API 24 (N), so older devices take
            // the deprecated one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                description.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_COMPACT));
            } else {
                description.setText(Html.fromHtml(desc));
            }
            // The skip button is turned on here; only a pass in the yes handler turns it off
            // again.
            activity.setHeaderButton(R.string.textSkip, true);
            flashImage = (IconView) rootView.findViewById(R.id.flashimg);
            flashLayout = (LinearLayout) rootView.findViewById(R.id.flashlayout);
            flashButton = (Button) rootView.findViewById(R.id.flashbtn);

            okButton = (Button) rootView.findViewById(R.id.ok);
            noButton = (Button) rootView.findViewById(R.id.no);

            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The flag is set true and then false, in that order, right before the test
                    // thread starts.
                    updateTestState(getActivity(), true, 60, FlashTestFragment.this);
                    updateTestState(getActivity(), false, 60, FlashTestFragment.this);
                    // Disabling and hiding the start button keeps a second tap from starting
                    // another test while the thread runs.
                    flashButton.setEnabled(false);
                    flashButton.setBackgroundColor(getResources().getColor(R.color.disabledGray_opaque));
                    flashButton.setVisibility(View.INVISIBLE);
                    flashImage.setVisibility(View.VISIBLE);


                    // startTest runs off the main thread so the UI does not freeze while it works;
                    // the view changes after it must go back through a main-looper Handler,
                    // because Android views may only be touched on the UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            testManager.startTest(60);

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    // The answer buttons appear only after startTest returns, so
                                    // the user cannot answer before the flash has run.
                                    okButton.setVisibility(View.VISIBLE);
                                    noButton.setVisibility(View.VISIBLE);

                                }
                            });
                        }
                    }).start();

                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void hideFlashLayout() {
        try {

            this.hideLayout(flashLayout);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void finishTest() {
        try {
            // Marks the state true first, so this call runs whether or not the offline branch
            // below is taken.
            this.updateTestState(context, true, 60, this);

            MainActivity activity = ((MainActivity) getActivity());
            // In offline mode all three buttons are disabled and a fail result is stored, together
            // with the flash image in its false status; otherwise the code goes straight to the
            // base class call. Any exception in this method is dropped without a log.
            if (AppConstants.isOfflineMode) {
                flashButton.setEnabled(false);
                flashButton.setBackgroundResource(R.drawable.disabled_btn);
                flashButton.setTextAppearance(context, R.style.Button_Disabled);
                okButton.setEnabled(false);
                noButton.setEnabled(false);
                okButton.setBackgroundResource(R.drawable.disabled_btn);
                okButton.setTextAppearance(context, R.style.Button_Disabled);
                noButton.setBackgroundResource(R.drawable.disabled_btn);
                noButton.setTextAppearance(context, R.style.Button_Disabled);
                testDone = true;

                settings.setTestResult(context, settings.getFailResult());
                flashImage.setStatusDrawable(getResources().getDrawable(R.drawable.flashimg), false, getActivity());

            }
            // The two-argument finishTest is the base class method, not this no-argument one.
            this.finishTest(activity, false);

        } catch (Exception e) {
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Removes this observer, balancing the addObserver call in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The state is set true before the observer is removed, so leaving the view still
            // counts as finishing the test.
            this.updateTestState(getActivity(), true, 60, this);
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
        // The listener is told the state only when the header fragment exists; a finished test
        // also reruns finishTest, which reapplies the offline disabled state on each resume.
        HeaderFragment headerFragment = (HeaderFragment) this.findFragment(R.id.headerContainer);
        if (headerFragment != null) {
            if (testDone) {
                listener.onTestStateChanged(AppSettings.stateCompleted, true);
                finishTest();
            } else {
                listener.onTestStateChanged(AppSettings.statePending, true);


            }
        }
        // setOnClickListener replaces any earlier listener, so repeated onResume calls do not stack
        // handlers.
        try {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reports a pass to the controller; the fail path below sends false with the
                    // same label and 60.
                    testManager.onSensorData(true, "Flash", 60);
                    flashImage.setStatusDrawable(getResources().getDrawable(R.drawable.flashimg), true, getActivity());
                    flashImage.setVisibility(View.VISIBLE);
                    okButton.setEnabled(false);
                    noButton.setEnabled(false);
                    okButton.setBackgroundResource(R.drawable.disabled_btn);
                    okButton.setTextAppearance(context, R.style.Button_Disabled);
                    noButton.setBackgroundResource(R.drawable.disabled_btn);
                    noButton.setTextAppearance(context, R.style.Button_Disabled);
                    // Only a pass turns off the header skip button; the no handler leaves it on.
                    activity.setHeaderButton(R.string.textSkip, false);
                    testDone = true;

                    // The pass result comes from a fresh AppSettings.getInstance call, while the
                    // fail paths use the settings field.
                    settings.setTestResult(context, AppSettings.getInstance(getActivity()).getPassResult());
                    if (dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                    finishTest();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Besides reporting false, this handler disables both answer buttons so a
                    // second answer cannot be recorded.
                    testManager.onSensorData(false, "Flash", 60);
                    flashImage.setVisibility(View.VISIBLE);
                    okButton.setEnabled(false);
                    noButton.setEnabled(false);
                    okButton.setBackgroundResource(R.drawable.disabled_btn);
                    okButton.setTextAppearance(context, R.style.Button_Disabled);
                    noButton.setBackgroundResource(R.drawable.disabled_btn);
                    noButton.setTextAppearance(context, R.style.Button_Disabled);
                    flashImage.setStatusDrawable(getResources().getDrawable(R.drawable.flashimg), false, getActivity());
                    settings.setTestResult(context, settings.getFailResult());
                    finishTest();


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Failure callback from the test controller: it applies the same disabled state as the offline
     * branch of finishTest, stores a fail result and then runs finishTest, which sets the
     * controller state true again.
     */
    @Override
    public void onTestFailed() {
        flashButton.setEnabled(false);
        flashButton.setBackgroundResource(R.drawable.disabled_btn);
        flashButton.setTextAppearance(context, R.style.Button_Disabled);
        okButton.setEnabled(false);
        noButton.setEnabled(false);
        okButton.setBackgroundResource(R.drawable.disabled_btn);
        okButton.setTextAppearance(context, R.style.Button_Disabled);
        noButton.setBackgroundResource(R.drawable.disabled_btn);
        noButton.setTextAppearance(context, R.style.Button_Disabled);
        testDone = true;
        flashImage.setStatusDrawable(getResources().getDrawable(R.drawable.flashimg), false, getActivity());
        settings.setTestResult(context, settings.getFailResult());
        finishTest();
    }

    /**
     * Observer callback from testManager: any notification marks the test done, because testDone
     * is set before the cast; an argument of another type throws ClassCastException, which is
     * caught and printed.
     */
    @Override
    public void update(Observable o, Object arg) {
        try {
            testDone = true;

            AutomatedTestListModel item = (AutomatedTestListModel) arg;


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Views are built once and cached. Later calls return the same root without rerunning
        // initViews; the observer, removed when the view is destroyed, is added with each view.
        // settings and context must be set before initViews, because it builds the dialog from
        // context.
        if (rootView == null) {
            // a fragment the system re-created has no callback of its own: its activity is it
            if (listener == null) listener = (TestCallback) getActivity();
            rootView = inflater.inflate(R.layout.fragment_flashtest_layout, null);
            settings = AppSettings.getInstance(getActivity());
            context = getActivity();
            initViews();
            testManager = TestController.getInstance(getActivity());
        }
        // Called on every onCreateView, even when the cached root is returned, because
        // onDestroyView removes the observer each time the view goes away.
        testManager.addObserver(this);

        return rootView;
    }
}
