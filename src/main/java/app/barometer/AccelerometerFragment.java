/*
 * Runs a tilt test: after the start button is pressed, accelerometer readings move a ball inside a
 * container, and BallView's onDraw compares the ball's screen rectangle with the three target
 * rectangles. A hit animates that target away and empties its rectangle; once all three hit flags
 * are set, TestController gets a pass through onSensorData, the callback hears stateCompleted, and
 * the sensor listener is removed. The fragment also observes TestController, where an update whose
 * result is 1 records a pass and finishes. onCreateView must run first, since setupViews creates
 * the sensor manager, ball views and controller that every other method uses.
 */
package app.barometer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.customViews.IconView;
import com.caldalia.models.AutomatedTestListModel;

import java.util.Observable;
import java.util.Observer;

import app.chat.BaseFragment;
import app.config.AppConstants;
import utils.AppSettings;
import utils.BarometerDataHelper;
import app.listeners.TestCallback;
import app.listeners.TestListener;
import app.listeners.TestStateListener;
import app.testing.TestController;

/**
 * Tilt test: the user tilts the device to roll a ball over three targets, and the test passes once
 * all three have been hit. Android recreates fragments through the no-argument constructor; such a
 * fragment takes its activity as resultListener.
 */
@SuppressLint("ValidFragment")
public class AccelerometerFragment extends BaseFragment implements Observer, TestStateListener, SensorEventListener, TestListener{

    private BallView ballView = null;
    SensorManager sensorManager;
    Sensor accelerometerSensor;
    RelativeLayout accLayout, accDescriptionLayout;
    AppSettings testPresenter;
    BarometerDataHelper speechHelper;
    Context context;
    ConstraintLayout ballContainer;
    TextView greenTarget, yellowTarget, redTarget;
    int green_location[], r[], y[];
    /**
     * x holds the yellow target's bounds, k the ball's bounds, and green and red the other two
     * targets, all in screen coordinates set by BallView.onDraw.
     */
    Rect x, k, green, red;
    MainActivity mainActivity;
    IconView accIcon;
    boolean testFinished = false;
    private TextView ball;
    private Button startButton;
    View rootView;
    TestController resultSource;
    /**
     * Target positions refreshed by updateTargetRects, with statusBaroffset subtracted from each y
     * coordinate.
     */
    int gX, gY, yX, yY, rX, rY, statusBaroffset;
    /**
     * Set only in onDraw when the ball overlaps a target and never cleared here, so hits persist
     * until the fragment is recreated.
     */
    boolean actRed = false, actYellow = false, actGreen = false;
    TestCallback resultListener;


    public AccelerometerFragment() {
    }

    public AccelerometerFragment(TestCallback resultListener) {
        this.resultListener = resultListener;
    }

    private void setupViews() {
        // Every updateTestState call and the onSensorData call in this class pass the same id, 59.
        updateTestState(getActivity(), false, 59, this);
        mainActivity = (MainActivity) getActivity();
        mainActivity.setHeaderButton(R.string.textSkip, true);
        speechHelper = new BarometerDataHelper(testPresenter, context, getActivity());
        accLayout = (RelativeLayout) rootView.findViewById(R.id.accLayout);
        accDescriptionLayout = (RelativeLayout) rootView.findViewById(R.id.accelerometer_desRL);
        accIcon = (IconView) rootView.findViewById(R.id.imgid);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        ballView = new BallView(context);
        ballContainer = rootView.findViewById(R.id.linear);
        // ballView is added first and ball second; moveBall positions ball with setX and setY
        // using the centre that BallView tracks.
        ballContainer.addView(ballView);
        greenTarget = (TextView) rootView.findViewById(R.id.txt1);
        yellowTarget = (TextView) rootView.findViewById(R.id.tx2);
        redTarget = (TextView) rootView.findViewById(R.id.txt4);
        startButton = (Button) rootView.findViewById(R.id.startacc_BT);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Display height minus the root's measured height; for example, a 1920 pixel display and
        // an 1800 pixel root give 120, which updateTargetRects subtracts from each target's y.
        statusBaroffset = dm.heightPixels - rootView.getMeasuredHeight();
        resultSource = TestController.getInstance(getActivity());
        ball = new TextView(getActivity());
        ball.setBackgroundResource(R.drawable.ball);
        ballContainer.addView(ball);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A disabled start button is the "test started" marker that resumeSensor and
                // onResume check before registering the sensor again.
                startButton.setEnabled(false);
                updateTestState(getActivity(), true, 59, null);
                updateTestState(getActivity(), false, 59, AccelerometerFragment.this);
                accDescriptionLayout.setVisibility(View.GONE);
                registerSensor();
            }
        });
    }

    void registerSensor() {
        // alertDialog comes from BaseFragment; the sensor is not registered while that dialog is
        // showing.
        if (alertDialog == null || !alertDialog.isShowing())
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void updateTargetRects() {
        green_location = new int[2];
        greenTarget.getLocationOnScreen(green_location);
        gX = green_location[0];
        gY = green_location[1] - statusBaroffset;
        y = new int[2];
        yellowTarget.getLocationOnScreen(y);
        yX = y[0];
        yY = y[1] - statusBaroffset;
        r = new int[2];
        redTarget.getLocationOnScreen(r);
        rX = r[0];
        rY = r[1] - statusBaroffset;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Each cleanup has its own try, so a failure in the observer removal cannot prevent
            // the sensor from being unregistered.
            updateTestState(getActivity(), true, 59, this);
            resultSource.deleteObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideAccLayout() {
        try {
            hideLayout(accLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishTest() {
        try {
            MainActivity activity = (MainActivity) getActivity();
            // Only offline mode disables the button and saves state here. finishTest(activity, false) runs in
            // both modes.
            if (AppConstants.isOfflineMode) {
                accIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_accelerometer_new), false, getActivity());
                testFinished = true;
                startButton.setEnabled(false);
                startButton.setBackgroundResource(R.drawable.disabled_btn);
                startButton.setTextAppearance(context, R.style.Button_Disabled);
                try {
                    sensorManager.unregisterListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A fail result is recorded here; a pass recorded earlier by update is not
                // overwritten on the online path, because this block runs only offline.
                testPresenter.setTestResult(context, testPresenter.getFailResult());
                testFinished = true;
            }
            finishTest(activity, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumeSensor() {
        // Registers again only if the test was started, since start disables the button.
        if (!startButton.isEnabled()) {
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void pauseSensor() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onPause() {
        // Unregistering before the superclass call stops readings while the fragment is paused;
        // onResume registers again if the test had started.
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onFocusChanged(boolean b) {
        if (b) {
            // Refreshes the target positions when focus is gained, because their screen locations
            // can change after layout.
            updateTargetRects();

        }
    }

    @Override
    public void onResume() {
        HeaderFragment headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
        // All the resume logic depends on the header fragment being present; without it, neither
        // the state report nor re-registration happens.
        if (headerFragment != null) {
            if (testFinished) {
                // A finished test reports completed and runs finishTest again, which reapplies the
                // disabled button state when in offline mode.
                resultListener.onTestStateChanged(AppSettings.stateCompleted, true);
                finishTest();
            } else {
                if (!startButton.isEnabled()) {
                    registerSensor();
                }
                resultListener.onTestStateChanged(AppSettings.statePending, true);
            }
        }
        super.onResume();
    }

    @Override
    public void onTestFailed() {
        startButton.setEnabled(false);
        startButton.setBackgroundResource(R.drawable.disabled_btn);
        startButton.setTextAppearance(context, R.style.Button_Disabled);
        testFinished = true;
        accIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_accelerometer_new), false, getActivity());
        testPresenter.setTestResult(context, testPresenter.getFailResult());
        finishTest();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            ballView.moveBall(event);
        }
        // Runs on every event, whatever its sensor type, so the target coordinates follow any
        // layout shift.
        updateTargetRects();
    }

    @Override
    public void update(Observable o, Object arg) {
        try {
            // A null arg or one of another type throws, and the catch below logs it without
            // changing state.
            AutomatedTestListModel obj = (AutomatedTestListModel) arg;
            // Only a result of 1 ends the test, as a pass; any other result leaves the test
            // running.
            if (obj.getResult() == 1) {
                mainActivity.setHeaderButton(R.string.textSkip, false);
                testFinished = true;
                testPresenter.setTestResult(context, AppSettings.getInstance(getActivity()).getPassResult());
                resultSource.deleteObserver(this);
                finishTest();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The inflated root is kept across view re-creation, so setupViews and its click listener
        // are set up only once.
        if (rootView == null) {
            // a fragment the system re-created has no callback of its own: its activity is it
            if (resultListener == null) resultListener = (TestCallback) getActivity();
            rootView = inflater.inflate(R.layout.fragment_manual_accelerometer, null);
            // Forces software rendering for the whole test layout.
            rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            testPresenter = AppSettings.getInstance(getActivity());
            context = getActivity();
            setupViews();
        }
        // Runs on every view creation, to pair with deleteObserver in onDestroyView; Observable
        // ignores an observer that is already registered.
        resultSource.addObserver(this);
        return rootView;
    }


    /**
     * Tracks the ball's centre in its own coordinates and clamps it to its size; the separate ball
     * TextView is what the user sees move.
     */
    public class BallView extends View {

        private final int radius = (int) getResources().getDimension(R.dimen.circle_radius);
        boolean firstDraw = true;


        /**
         * Centre coordinates, starting at 0 and pulled inside the bounds by the first moveBall
         * call.
         */
        private int posX, posY;
        private int viewHeight;
        private int viewWidth;
        private Paint paint = new Paint();

        public BallView(Context context) {
            super(context);
            paint.setColor(getResources().getColor(R.color.colorPrimary));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Stored for the clamps in moveBall; until the first layout both are 0.
            viewWidth = w;
            viewHeight = h;
        }

        /**
         * Recolours the target by its view id, then hides it and empties its rectangle when the
         * animation ends, so later overlap checks with that target fail.
         */
        private void animateHit(final TextView view, final Rect r) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.out_anim);
            if (view.getId() == R.id.tx2) {
                view.setBackgroundResource(R.drawable.ball_yellow);
            } else if (view.getId() == R.id.txt4) {
                view.setBackgroundResource(R.drawable.ball_red);
            } else if (view.getId() == R.id.txt1) {
                view.setBackgroundResource(R.drawable.ballgreen);
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    view.setVisibility(View.GONE);
                    r.setEmpty();
                }

                });


            view.startAnimation(animation);

        }

        public void moveBall(SensorEvent event) {
            // The cast applies before the multiplication: a reading of 2.7 becomes 2, so posX
            // drops by 12, and readings between -1 and 1 do not move the ball.
            posX -= (int) event.values[0] * 6;
            posY += (int) event.values[1] * 6;
            // The clamps keep the whole ball inside the view; with a radius of 20 and a width of
            // 300, posX stays between 20 and 280.
            if (posX <= (radius + 0)) {
                posX = radius + 0;
            }
            if (posX >= viewWidth - radius) {
                posX = viewWidth - radius;
            }
            if (posY <= (radius + 0)) {
                posY = radius + 0;
            }

            if (posY >= viewHeight - radius) {
                posY = viewHeight - radius;
            }
            // Converts the centre into the ball's top-left corner.
            ball.setX(posX - radius);
            ball.setY(posY - radius);
            ball.invalidate();
        }


        @SuppressLint("NewApi")
        @Override
        public void onDraw(Canvas canvas) {
            int bl[] = new int[2];
            ball.getLocationOnScreen(bl);
            // The ball's rectangle is rebuilt on every draw from its current screen position and
            // measured size.
            k = new Rect(bl[0], bl[1], bl[0] + ball.getMeasuredWidth(), bl[1] + ball.getMeasuredHeight());

            int green_location[] = new int[2];
            int y[] = new int[2];
            int r[] = new int[2];
            greenTarget.getLocationOnScreen(green_location);
            yellowTarget.getLocationOnScreen(y);
            redTarget.getLocationOnScreen(r);
            // Target bounds are captured only on the first draw
            if (firstDraw) {
                x = new Rect(y[0], y[1], y[0] + yellowTarget.getMeasuredWidth(), y[1] + yellowTarget.getMeasuredHeight());
                red = new Rect(r[0], r[1], r[0] + redTarget.getMeasuredWidth(), r[1] + redTarget.getMeasuredHeight());
                green = new Rect(green_location[0], green_location[1], green_location[0] + greenTarget.getMeasuredWidth(),
                        green_location[1] + greenTarget.getMeasuredHeight());
                firstDraw = false;
            }


            // Each hit sets its flag, starts the target's exit animation, and toggles
            // updateTestState on and off again.
            if (k.intersect(x)) {
                actYellow = true;
                animateHit(yellowTarget, x);
                updateTestState(getActivity(), true, 59, AccelerometerFragment.this);
                updateTestState(getActivity(), false, 59, AccelerometerFragment.this);
            }
            if (k.intersect(green)) {
                actGreen = true;
                animateHit(greenTarget, green);
                updateTestState(getActivity(), true, 59, AccelerometerFragment.this);
                updateTestState(getActivity(), false, 59, AccelerometerFragment.this);
            }
            if (k.intersect(red)) {
                actRed = true;
                animateHit(redTarget, red);
                updateTestState(getActivity(), true, 59, AccelerometerFragment.this);
                updateTestState(getActivity(), false, 59, AccelerometerFragment.this);
            }
            if (actRed && actYellow && actGreen) {
                // Only the first completion reports a pass to the controller; later draws still
                // report stateCompleted and unregister again.
                if (!testFinished)
                    resultSource.onSensorData(true, "Accelerometer", 59);
                testFinished = true;
                resultListener.onTestStateChanged(AppSettings.stateCompleted, true);
                sensorManager.unregisterListener(AccelerometerFragment.this);
            }
        }


    }
}
