/*
 * Lets the user judge the phone's damage with an OK or Not OK button. onCreateView builds the view
 * once, starts the test on the shared TestController and subscribes this fragment as an observer.
 * A tap locks both buttons, shows the chosen state on the device image, reports it to the
 * controller with onSensorData, stores a pass or fail result in session and calls finishTest.
 * onResume reports completed or pending to the callback depending on whether an answer or failure
 * has happened.
 */
package app.barometer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.chat.BaseFragment;
import app.config.AppConstants;
import app.listeners.TestCallback;
import app.listeners.TestListener;
import utils.AppSettings;
import utils.BarometerDataHelper;
import app.testing.TestController;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.customViews.IconView;
import com.caldalia.models.AutomatedTestListModel;

import java.util.Observable;
import java.util.Observer;

/**
 * Screen where the user judges the phone's damage with an OK or Not OK button. Every
 * updateTestState, startTest and onSensorData call here passes test number 100.
 */
public class PhoneDamageTestFragment extends BaseFragment implements Observer, TestListener {
	
	IconView deviceImage;
	View rootView;
	Button okButton,notOkButton;

	/**
	 * Set true after any answer, including OK, and on test failure.
	 */
	boolean testFinished = false;

	LinearLayout phoneDamageLayout;
	AppSettings session;
	Context context;
	TestCallback callback;
	/**
	 * Shared instance from TestController.getInstance. It receives the start call and the user's
	 * answer, and notifies this observer.
	 */
	private TestController testMonitor;
	BarometerDataHelper testHelper;

	public PhoneDamageTestFragment(){}
	public PhoneDamageTestFragment(TestCallback callback){
		this.callback = callback;
	}
	
	/**
	 * Both buttons use this fragment as their click listener, so taps arrive in onClick.
	 */
	private void initViews() {
		((MainActivity) getActivity()).setHeaderButton(R.string.textSkip, true);
		testHelper = new BarometerDataHelper(session, context, getActivity());
		phoneDamageLayout = (LinearLayout) rootView.findViewById(R.id.layoutDeviceCase);
		deviceImage = (IconView) rootView.findViewById(R.id.dcImg);

		notOkButton = (Button) rootView.findViewById(R.id.btnDeviceCasingNotOk);
		okButton = (Button) rootView.findViewById(R.id.btnDeviceCasingOk);
		okButton.setOnClickListener(this);
		notOkButton.setOnClickListener(this);
	}
	
	public void revealLayout(){
		showView(phoneDamageLayout);
	}

	public void finishTest(){
		try {
			// Passes this fragment as the listener, unlike onDestroyView, which passes null.
			updateTestState(context, true, 100,this);
			MainActivity activity = (MainActivity) getActivity();
			// In offline mode the buttons are locked and the fail result is stored, even right
			// after an OK tap stored a pass.
			if(AppConstants.isOfflineMode){
				deviceImage.setStatusDrawable(getResources().getDrawable(R.drawable.ic_phone_damage), false, getActivity());
				notOkButton.setEnabled(false);
				okButton.setEnabled(false);
				notOkButton.setBackgroundResource(R.drawable.disabled_btn);
				notOkButton.setTextAppearance(context, R.style.Button_Disabled);
				okButton.setBackgroundResource(R.drawable.disabled_btn);
				okButton.setTextAppearance(context,	R.style.Button_Disabled);
				testFinished = true;
				session.setTestResult(context, session.getFailResult());
			}
			finishTest(activity, false);

		}catch(Exception e){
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
		try {
			// Marks the test finished and stops observing. Observing starts again in onCreateView.
			updateTestState(getActivity(), true, 100,null);
			testMonitor.deleteObserver(this);
		}catch(Exception e){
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
		// The state is reported only when a header fragment is found. A finished test runs
		// finishTest again on each resume.
		HeaderFragment headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
		if (headerFragment != null){
			if(testFinished) {
				callback.onTestStateChanged(AppSettings.stateCompleted, true);
				finishTest();
			}
			else{
				callback.onTestStateChanged(AppSettings.statePending, true);
			}
		}
	}
	
	@Override
	public void onTestFailed() {
		// Applies the same locked-button state and fail result as the offline branch of
		// finishTest, then finishes the test.
		deviceImage.setStatusDrawable(getResources().getDrawable(R.drawable.ic_phone_damage), false, getActivity());
		notOkButton.setEnabled(false);
		okButton.setEnabled(false);
		notOkButton.setBackgroundResource(R.drawable.disabled_btn);
		notOkButton.setTextAppearance(context, R.style.Button_Disabled);
		okButton.setBackgroundResource(R.drawable.disabled_btn);
		okButton.setTextAppearance(context, R.style.Button_Disabled);
		testFinished = true;
		session.setTestResult(context, session.getFailResult());

		
		finishTest();
	}

	@Override
	public void onClick(View v) {
		// Both buttons are locked before the answer is handled, so a second tap cannot report a
		// second result.
		notOkButton.setEnabled(false);
		okButton.setEnabled(false);
		notOkButton.setBackgroundResource(R.drawable.disabled_btn);
		notOkButton.setTextAppearance(context, R.style.Button_Disabled);
		okButton.setBackgroundResource(R.drawable.disabled_btn);
		okButton.setTextAppearance(context,	R.style.Button_Disabled);
		testFinished = true;

		switch (v.getId()) {

			case R.id.btnDeviceCasingOk:
				deviceImage.setStatusDrawable(getResources().getDrawable(R.drawable.ic_phone_damage), true, getActivity());
				updateTestState(getActivity(), true, 100,this);
				// true reports the phone as undamaged, and false in the Not OK branch reports
				// damage.
				testMonitor.onSensorData(true, "PHONE_DAMAGE", 100);

				session.setTestResult(
						context,
						AppSettings.getInstance(getActivity()).getPassResult());

				finishTest();
				break;
			case R.id.btnDeviceCasingNotOk:
				deviceImage.setStatusDrawable(getResources().getDrawable(R.drawable.ic_phone_damage), false, getActivity());
				updateTestState(getActivity(), true, 100,this);
				testMonitor.onSensorData(false, "PHONE_DAMAGE", 100);

				session.setTestResult(
						context,
						session.getFailResult());

				finishTest();
				break;
		}
		// The base class click handling runs after the answer has been recorded.
		super.onClick(v);
	}
	
	@Override
	public void update(Observable arg0, Object object) {
		((MainActivity) getActivity()).setHeaderButton(R.string.textSkip, false);
		// Unlike the compass screen's update, a ClassCastException here is not caught.
		AutomatedTestListModel testHistory = (AutomatedTestListModel) object;
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		// rootView is cached. startTest therefore runs once per fragment instance, even when the
		// view is requested again; the observer, removed when the view is destroyed, is added again.
		if (rootView == null) {
			// a fragment the system re-created has no callback of its own: its activity is it
			if (callback == null) callback = (TestCallback) getActivity();
			rootView = inflater.inflate(R.layout.fragment_phone_damage_test, null);
			session = AppSettings.getInstance(getActivity());
			context = getActivity();
			initViews();
			testMonitor = TestController.getInstance(getActivity());
			// The skip-alert timer starts before the test does.
			updateTestState(getActivity(), false, 100,this);
			// Runs once per fragment instance because it sits inside the rootView-null block.
			testMonitor.startTest(100);
		}
		testMonitor.addObserver(this);
		return rootView;
	}

}
