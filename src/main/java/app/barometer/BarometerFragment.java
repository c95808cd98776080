/*
 * Runs a barometer test screen that shows live pressure readings and ends when a reading passes.
 * Each resume schedules a sensor test on the shared TestController after a delay, and pause, stop
 * and view destruction cancel it. The fragment observes the controller, and each reading goes to
 * the gauge and the value text. A reading with result 1 stores a pass and finishes the test. The
 * testComplete flag carries that outcome across later resumes.
 */
package app.barometer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.customViews.GaugeView;
import com.caldalia.models.AutomatedTestListModel;

import java.util.Observable;
import java.util.Observer;

import app.listeners.TestCallback;
import app.chat.BaseFragment;
import app.config.AppConstants;
import app.testing.TestController;
import utils.AppLogger;
import utils.AppSettings;
import utils.BarometerDataHelper;

@SuppressLint("ValidFragment")
public class BarometerFragment extends BaseFragment implements Observer {

	private GaugeView gaugeView;
	BarometerDataHelper dataHelper;
	Handler handler;
	Runnable timeoutTask;
	TestCallback callback;
	/**
	 * Set once a reading passes or an offline finish runs; onResume then reports the completed
	 * state and finishes again instead of reporting pending.
	 */
	boolean testComplete = false;
	RelativeLayout barometerLayout;
	TextView valueView;
	View rootView = null;
	Context context;
	AppSettings sessionManager;
	TestController sensorMonitor;
	MainActivity activity;

	public BarometerFragment() {
	}

	public BarometerFragment(TestCallback callback) {
		this.callback = callback;
	}

	/**
	 * Needs rootView, sessionManager and context set first, because the data helper and the view
	 * lookups use them; onCreateView sets all three before calling it.
	 */
	private void initViews() {
		activity = (MainActivity) getActivity();
		activity.setHeaderButton(R.string.textSkip, true);
		dataHelper = new BarometerDataHelper(sessionManager, context,
				getActivity());
		barometerLayout = (RelativeLayout) rootView
				.findViewById(R.id.barroLay);
		gaugeView = (GaugeView) rootView.findViewById(R.id.gauge_view);
		valueView = (TextView) rootView.findViewById(R.id.barovalue);
	}

	public void animateLayout() {
		try {
			showView(barometerLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		// The view is inflated once per fragment instance; later calls return the same view. The
		// observer, removed when the view is destroyed, is registered on each call.
		if (rootView == null) {
			// a fragment the system re-created has no callback of its own: its activity is it
			if (callback == null) callback = (TestCallback) getActivity();
			rootView = inflater.inflate(R.layout.barometer_fragment, null);
			sessionManager = AppSettings.getInstance(getActivity());
			context = getActivity();
			initViews();
			sensorMonitor = TestController.getInstance(getActivity());
		}
		sensorMonitor.addObserver(this);
		return rootView;
	}

	public void finishTest() {
		try {
			MainActivity activity = (MainActivity) getActivity();
			// In offline mode the scheduled start is cancelled and a fail result is stored before
			// the base finishTest runs; other modes go straight to it.
			if (AppConstants.isOfflineMode) {
				handler.removeCallbacks(timeoutTask);
				testComplete = true;
				sessionManager.setTestResult(context, sessionManager.getFailResult());
			}
			finishTest(activity, false);
		} catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops a delayed start from firing while the screen is not visible; onResume posts a new
		// one.
		handler.removeCallbacks(timeoutTask);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacks(timeoutTask);
		try {
			sensorMonitor.deleteObserver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		handler.removeCallbacks(timeoutTask);
	}

	@Override
	public void onResume() {
		HeaderFragment header = (HeaderFragment) findFragment(R.id.headerContainer);
		if (header != null) {
			if (testComplete){
				callback.onTestStateChanged(AppSettings.stateCompleted, true);
				finishTest();}
			else
				callback.onTestStateChanged(AppSettings.statePending, true);
		}
		// A fresh Handler and Runnable are built on each resume, so the removals in onPause,
		// onStop and onDestroyView act on the most recently posted task.
		handler = new Handler();
		timeoutTask = new Runnable() {
			@Override
			public void run() {
				sensorMonitor.startTest(63);
			}
		};
		// Starts test 63 on the controller 3000 ms after the resume.
		handler.postDelayed(timeoutTask, 3000);
		super.onResume();
	}

	@Override
	public void update(Observable observable, Object data) {
		try {
			AutomatedTestListModel model = (AutomatedTestListModel) data;
			// The value string is parsed as a float; non-numeric or null data throws, and the
			// catch below skips the gauge and text update for that reading.
			gaugeView.setTargetValue((float)Float.parseFloat(model.getSensorValue()));
			valueView.setText(model.getSensorValue());
			AppLogger.log("mnbvc", model.getSensorValue());
			// Result 1 ends the test: the skip header button is set with false, the pass result is
			// stored and finishTest runs.
			if (model.getResult() == 1) {
				activity.setHeaderButton(R.string.textSkip, false);
				testComplete = true;
				sessionManager.setTestResult(context, AppSettings.getInstance(getActivity()).getPassResult());
				finishTest();
			}
		}



		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
