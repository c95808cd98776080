/*
 * Runs compass test 27 and shows the live heading. onCreateView builds the view once, gets the
 * shared TestController and subscribes this fragment as an observer. onResume starts the compass
 * test with this fragment as the value listener, and onPause and onDestroyView stop it. Each
 * heading string goes to onValueChanged, which updates the text and the pin and may forward it
 * over the socket client. The controller's notification (update) or onTestFailed decides the
 * result, and both finish through finishTest.
 */
package app.barometer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.BaseFragment;
import app.config.AppConstants;
import app.listeners.TestCallback;
import app.listeners.TestListener;
import app.listeners.ValueListener;
import utils.AppSettings;
import utils.BarometerDataHelper;
import app.testing.TestController;
import translation.StringTranslator;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.customViews.IconView;
import com.caldalia.models.AutomatedTestListModel;

import java.util.Observable;
import java.util.Observer;

/**
 * Compass test, number 27. It passes only when TestController reports getResult() == 1.
 */
@SuppressLint("ValidFragment")
public class CompassTestFragment extends BaseFragment implements Observer,ValueListener,TestListener {

	RelativeLayout compassLayout;
	IconView compassImage;
	IconView compassPin;
	AppSettings session;
	View rootView;
	Context context;
	TestCallback callback;
	/**
	 * Shared controller from TestController.getInstance. This fragment starts and stops compass
	 * listening on it and observes its results.
	 */
	TestController testMonitor;
	TextView statusText;
	MainActivity mainActivity;
	/**
	 * Only used to translate the compass tag sent with each heading over the socket client.
	 */
	StringTranslator directionFormatter;
	/**
	 * Set true on success, on failure and on any controller notification.
	 */
	boolean testFinished = false;
	boolean sensorReady = false;
	boolean calibrated = false;
	float rotationMatrix[] = new float[9];
	float orientation[] = new float[3];
	private float[] accelerometerValues = new float[3];
	private float[] magnetometerValues = new float[3];
	private SensorManager sensorManager;
	private boolean hasAccelerometer = false;
	private boolean hasMagnetometer = false;

	BarometerDataHelper testHelper;
	
	public CompassTestFragment(){}
	
	@SuppressLint("ValidFragment")
	public CompassTestFragment(TestCallback callback){
		this.callback = callback;
	}

	/**
	 * Must run after onCreateView has set rootView, session and context, because it looks views up
	 * in rootView and hands session and context to BarometerDataHelper.
	 */
	private void initViews() {
		mainActivity = ((MainActivity) getActivity());
		mainActivity.setHeaderButton(R.string.textSkip, true);
		testHelper = new BarometerDataHelper(session, context, getActivity());
		compassLayout = (RelativeLayout) rootView.findViewById(R.id.compasslayout);
		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		compassImage = (IconView) rootView.findViewById(R.id.compassimg);
		compassPin = (IconView) rootView.findViewById(R.id.compasspin);
		statusText = (TextView) rootView.findViewById(R.id.txt);
	}

	public void revealLayout(){
		try {
			showView(compassLayout);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void finishTest(){
		try {
			// Marks test 27 as finished with no listener before any result is applied.
			updateTestState(getActivity(), true, 27, null);
			MainActivity activity = (MainActivity) getActivity();
			// In offline mode this also stops listening and stores the fail result, whichever path
			// called finishTest.
			if(AppConstants.isOfflineMode){
				try {
					testMonitor.stopListening();
				}catch (Exception e){e.printStackTrace();}
				testFinished = true;
				compassPin.setStatusDrawable(getResources().getDrawable(R.drawable.compass_pin), false, getActivity());
				compassImage.setStatusDrawable(getResources().getDrawable(R.drawable.compass1), false, getActivity());
				session.setTestResult(context, session.getFailResult());
			}
			// Any exception above or in the base finishTest is swallowed without logging.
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
		try{
			updateTestState(getActivity(), true, 27, null);
			testMonitor.deleteObserver(this);
		}catch(Exception e){
			e.printStackTrace();}
		try{
			// Kept in its own try so that listening stops even if updateTestState or
			// deleteObserver throws.
			testMonitor.stopListening();
		}catch(Exception e){
			e.printStackTrace();}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Sensor listening stops here and is restarted in onResume.
		testMonitor.stopListening();
	}

	@Override
	public void onResume() {
		super.onResume();
		AlertDialog dialog = alertDialog;
		// The if covers only the next line: while an alert dialog is showing, listening stays
		// stopped from onPause.
		if(dialog == null || !dialog.isShowing())
		testMonitor.startCompassTest(27, this);
		// The state is reported to the callback only when a header fragment is found.
		HeaderFragment headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
		if (headerFragment != null){
			if(testFinished) {
				callback.onTestStateChanged(AppSettings.stateCompleted, true);
				// A test that finished before the pause runs finishTest again on every resume.
				finishTest();
			}
			else
				callback.onTestStateChanged(AppSettings.statePending, true);
		}
	}

	@Override
	public void onTestFailed() {
		testFinished = true;
		// 0 is recorded as the failed value for test 27; update treats a result of 1 as a pass.
		testMonitor.recordResult(0, 27);
		session.setTestResult(context, session.getFailResult());
		compassPin.setStatusDrawable(getResources().getDrawable(R.drawable.compass_pin), false, getActivity());
		compassImage.setStatusDrawable(getResources().getDrawable(R.drawable.compass1), false, getActivity());
		finishTest();
	}

	@Override
	public void onValueChanged(String direction) {
		statusText.setText(direction);
		// rotate the pin by the numeric part of the heading
		String mydir = direction.replaceAll("[^0-9]","");
		// For "NW 315°" the digits give 315 and the pin turns to -315. A heading with no digits
		// leaves an empty string, and Integer.parseInt throws NumberFormatException on it.
		int x = Integer.parseInt(mydir);
		compassPin.setRotation(-x);
		// Sent only when a socket client exists, with the translated compass tag, the stored
		// Android id (empty if unset) and MainActivity.qrCodeId.
		if(socketClient !=null)
			socketClient.sendTestValueChange(direction, directionFormatter.translate(getString(R.string.tagcompass), getActivity()), AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.qrCodeId);

	}

	@Override
	public void update(Observable arg0, Object object) {
		try {
			// A notification whose argument is not this model throws ClassCastException, which the
			// catch below logs.
			AutomatedTestListModel testHistory = (AutomatedTestListModel) object;
			// This is set before the result is checked, so a result other than 1 ends the test
			// with no UI change and no stored result.
			testFinished = true;
			if (testHistory.getResult() == 1) {
				compassPin.setColorFilter(getResources().getColor(R.color.green));
				compassImage.setStatusDrawable(getResources().getDrawable(R.drawable.compass1), true, getActivity());
				((MainActivity) getActivity()).setHeaderButton(R.string.textSkip, false);
				session.setTestResult(
						context,
						AppSettings.getInstance(getActivity()).getPassResult());
				finishTest();
			}
		}catch(Exception e){
			e.printStackTrace();}
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {

		// Unlike the casing test, nothing starts the test here. Listening begins in onResume.
		if (rootView == null) {
			// a fragment the system re-created has no callback of its own: its activity is it
			if (callback == null) callback = (TestCallback) getActivity();
			rootView = inflater.inflate(R.layout.fragment_compasstest_layout, null);
			session = AppSettings.getInstance(getActivity());
			context = getActivity();
			directionFormatter = new StringTranslator();
			initViews();
			testMonitor = TestController.getInstance(getActivity());
			// Registers this fragment with the test-state tracking as not yet finished.
			updateTestState(getActivity(), false, 27,this);
		}
		// removed when the view is destroyed, the observer is added with each view
		testMonitor.addObserver(this);
		return rootView;
	}
	
}
