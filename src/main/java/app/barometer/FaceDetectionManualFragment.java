/*
 * Runs a manual front-camera face test. If a face stays tracked for 700 ms while the camera source
 * is running, the sound prepared in playTestAudio plays, and when it completes a pass is recorded.
 * If no face is confirmed within 8 seconds of the latest startCamera, the beep_fail sound plays
 * and a fail is recorded. onCreateView registers the fragment as an observer of the shared
 * TestController, starts test 64, prepares the audio and calls initView, which checks the camera
 * permission and then builds the detector, camera source and timer. finishStep reports a result on
 * the main thread, and proceedToNext cancels every timer before it calls finishTest.
 */
package app.barometer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.chat.BaseFragment;
import app.config.AppConstants;
import app.config.FragmentType;
import utils.AppSettings;
import utils.BarometerDataHelper;
import app.data.ErrorReporter;
import app.listeners.ResultListener;
import app.listeners.TestCallback;
import app.listeners.TestStepListener;
import app.testing.TestController;
import translation.StringTranslator;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.customViews.CameraOverlay;
import com.caldalia.customViews.CameraSurfacePreview;
import com.caldalia.customViews.FaceCameraSource;
import com.caldalia.models.AutomatedTestListModel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Observable;
import java.util.Observer;

/**
 * As an Observer, the fragment receives TestController notifications in update(). The no-argument
 * constructor leaves callback null, so every use of callback is guarded.
 */
@SuppressLint("ValidFragment")
public class FaceDetectionManualFragment extends BaseFragment implements TestStepListener, Observer, ResultListener {

    /**
     * Set true on every path that records a result: finishStep, both Skip buttons and offline mode
     * in proceedToNext.
     */
    public boolean finished = false;
    TestCallback callback;
    View rootView;
    Intent resultIntent = null;
    ConstraintLayout faceDetectionLayout;
    /**
     * Set by update() and by offline mode in proceedToNext. Once it is true, onPreviewFrame drops
     * frames and onResume advances after 800 ms.
     */
    boolean testSuccess = false;
    /**
     * These two fields hold the 8-second failure timer that startCamera creates. onFaceConfirmed,
     * cancelTasks and onDestroyView remove it.
     */
    Handler timeoutHandler;
    Runnable timeoutTask;
    MainActivity mainActivity;
    Thread playbackThread;
    boolean isReady = false;
    BarometerDataHelper resultHelper;
    AppSettings appSettings;
    Handler skipHandler;
    Runnable skipTask;
    Handler restartHandler;
    Runnable restartTask;
    /**
     * Created in initView and again in each onResume. It carries the 800 ms advance, and onPause
     * and cancelTasks clear all of its messages.
     */
    Handler resumeHandler = null;
    /**
     * Holds one player at a time: first the sound from playTestAudio, then beep_fail once
     * playAudioFile replaces it. stopAudio sets it back to null.
     */
    MediaPlayer mediaPlayer;
    Context appContext;
    TestController testState;
    boolean cameraStarted = false;
    TextView statusText = null;
    Thread cameraThread;
    boolean isStopped = false;
    boolean hasError = false;
    boolean isActive = true;
    ServerSocket serverSocket = null;
    boolean serverRunning = false;
    boolean cameraInitialized = false;
    /**
     * Set only when the beep_fail player starts. After that, onFaceConfirmed no longer starts the
     * first sound, so a face found during the failure sound cannot lead to a pass.
     */
    boolean playbackStarted = false;
    private File beepFile;
    private CameraSurfacePreview cameraPreview;
    private CameraOverlay faceOverlay;
    private FaceDetector faceDetector;
    private FaceCameraSource cameraSource = null;
    private String lastMessage = null;
    private String filePath = null;
    private Handler mainHandler = null;
    private boolean isPreviewEnabled = true;
    private boolean isDetectionEnabled = true;
    /**
     * True while no 700 ms face confirmation is pending. onUpdate schedules a check only while it
     * is true, so updates arriving during the wait do not stack delays.
     */
    private boolean isFaceSearching = true;
    /**
     * Set when the first sound completes. After that, onFaceConfirmed and its playback runnable
     * leave the player alone.
     */
    private boolean audioFinished;
    /**
     * callback stays null with this constructor.
     */
    public FaceDetectionManualFragment() {
    }

    public FaceDetectionManualFragment(TestCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent leads to a new permission check, which starts the camera if access
        // is already granted.
        if (data == null) {
            checkPermissionAndStart();
        }
    }

    /**
     * Request code 200 is matched in onRequestPermissionsResult. Below API 23 the permission is
     * granted at install, so the camera starts directly. The toast appears alongside the system
     * request.
     */
    private void checkPermissionAndStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 200);
                Toast.makeText(getActivity(), "Camera permission is required", Toast.LENGTH_SHORT).show();
            } else {
                startCamera();
                Log.e("startCamera();", "CheckingPermission()1;");
            }
        } else {
            startCamera();
            Log.e("startCamera();", "CheckingPermission2;");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The audio is stopped before the camera source is released. A failure during release is
        // only printed, so destruction goes on.
        stopAudio();
        try {
            if (cameraSource != null) {
                cameraSource.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending timers are removed so they cannot fire after this point.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timeoutHandler != null)
            timeoutHandler.removeCallbacks(timeoutTask);
        if (skipHandler != null)
            skipHandler.removeCallbacks(skipTask);
        if (restartHandler != null)
            restartHandler.removeCallbacks(restartTask);
        // testState is assigned in onCreateView. The try keeps a failure here from interrupting
        // teardown after the timers are removed.
        try {
            testState.deleteObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * appSettings and appContext must already be set, because BarometerDataHelper takes them.
     * checkPermissionAndStart may start the camera and its 8-second timer at once.
     */
    private void initView() {
        Log.e("startCamera();", "initview");
        mainActivity = (MainActivity) getActivity();
        mainActivity.setHeaderButton(R.string.textSkip, true);
        resultHelper = new BarometerDataHelper(appSettings, appContext, getActivity());
        cameraPreview = (CameraSurfacePreview) rootView.findViewById(R.id.preview);
        faceOverlay = (CameraOverlay) rootView.findViewById(R.id.faceOverlay);
        faceDetectionLayout = rootView.findViewById(R.id.face_detection_Layout);
        checkPermissionAndStart();
        beepFile = createBeepFile();
        resumeHandler = new Handler();
    }

    /**
     * Runs from the 700 ms delay in TrackerListener. It only acts while the camera source reports
     * STATE_RUNNING; otherwise the 8-second failure timer keeps running.
     */
    public void onFaceConfirmed() {
        try {
            if (cameraSource.getState() == FaceCameraSource.STATE_RUNNING) {
                isActive = false;
                timeoutHandler.removeCallbacks(timeoutTask);
                // The skip button is disabled on the UI thread, so the step cannot be skipped
                // while the sound plays. The player is started on a new thread, kept in
                // playbackThread so cancelTasks can reach it. The runnable checks for null and for
                // audioFinished again because stopAudio may run before the thread does.
                if (!audioFinished) {
                    if (!playbackStarted) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) getActivity()).skipButton.setEnabled(false);
                            }
                        });
                        Runnable startAudio = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.d("checkdetails", String.valueOf(cameraSource.getState()));
                                    if (mediaPlayer != null && !audioFinished) {
                                        mediaPlayer.start();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("onErrorPlayer", "finishcallBackcalback");
                                }
                            }
                        };
                        playbackThread = new Thread(startAudio);
                        playbackThread.start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("onErrorPlayer", "finishcallBackcalback");
        }
    }

    /**
     * The player is stopped, reset and released in that order, then set to null. A second call
     * finds null and does nothing.
     */
    private void stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The work is posted to the main looper, so media player callbacks on any thread can call
     * this. passed selects between the pass and fail results stored in appSettings and reported
     * for test 64. Both paths end in proceedToNext.
     */
    public void finishStep(final boolean passed) {
        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // stateCompleted is marked active whatever the outcome.
                    if (callback != null)
                        callback.onTestStateChanged(AppSettings.stateCompleted, true);
                    if (passed) {
                        try {
                            FaceDetectionManualFragment.this.finished = true;
                            appSettings.setTestResult(appContext, AppSettings.getInstance(getActivity()).getPassResult());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        testState.onSensorData(true, "FaceDetection", 64);
                    } else {
                        try {
                            FaceDetectionManualFragment.this.finished = true;
                            appSettings.setTestResult(appContext, appSettings.getFailResult());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        testState.onSensorData(false, "FaceDetection", 64);
                    }
                    Log.e("nextpressssss", "finishcallBack");
                    proceedToNext();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Drops the delayed advance posted in onResume and stops the preview; onResume restarts it through
            // startPreview.
            resumeHandler.removeCallbacksAndMessages(null);
            cameraPreview.stop();
        } catch (Exception e) {
            reportError(e, "FaceDetectionManualFragment_onPause()");
        }
    }

    /**
     * Builds an ErrorReporter from the AppSettings singleton. Any exception thrown while reporting
     * is swallowed, so a report cannot break its caller.
     */
    public void reportError(Exception e, String methodName) {
        try {
            AppSettings appSettings = AppSettings.getInstance(getActivity());
            ErrorReporter errorReporter = new ErrorReporter(appSettings, getActivity(), getActivity());
            errorReporter.report(appSettings, getActivity(), getActivity(), null, null, e, methodName);
        } catch (Exception e2) {
        }
    }

    /**
     * Hides the face layout. A failure is reported, not thrown.
     */
    public void goBack() {
        try {
            hideLayout(faceDetectionLayout);
        } catch (Exception e) {
            reportError(e, "FaceDetectionManualFragment_onBackPress()");
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 200 is the request code used in checkPermissionAndStart; an interrupted request brings
        // no results.
        if (requestCode != 200 || grantResults.length == 0)
            return;
        // Only grantResults[0] is read, because checkPermissionAndStart asks for CAMERA alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Both branches show the same dialog. OK puts a new ManualTestFragment in place of
                // the one shown (the test starts again), while Skip
                // records -1 for test 64, saves the failure text and advances.
                if (shouldShowRequestPermissionRationale(permissions[0])) {
                    DialogInterface.OnClickListener restartListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                showFragment(R.id.container, new ManualTestFragment((TestCallback) getActivity()), FragmentType.MANUAL_TEST_FRAGMENT.name(), false);
                            }
                        }
                    };
                    DialogInterface.OnClickListener skipListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finished = true;
                            TestController.getInstance(getActivity()).recordResult(-1, 64);
                            appSettings.setTestResult(appContext, appSettings.getFailResult());
                            proceedToNext();
                            Log.e("nextpressssss", "onRequestPermissionsResult");
                        }
                    };
                    String alertMessage = "Brightwell Care was not allowed to access the camera.Please open the settings of your device to grant permission.";
                    showAlertDialog(alertMessage, restartListener, skipListener);
                } else {
                    DialogInterface.OnClickListener restartListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showFragment(R.id.container, new ManualTestFragment((TestCallback) getActivity()), FragmentType.MANUAL_TEST_FRAGMENT.name(), false);
                        }
                    };
                    DialogInterface.OnClickListener skipListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finished = true;
                            TestController.getInstance(getActivity()).recordResult(-1, 64);
                            appSettings.setTestResult(appContext, appSettings.getFailResult());
                            proceedToNext();
                            Log.e("nextpressssss", "onRequestPermissionsResult2");
                        }
                    };
                    String alertMessage = "Brightwell Care was not allowed to access the camera.Please open the settings of your device to grant permission.";
                    showAlertDialog(alertMessage, restartListener, skipListener);
                }
            } else {
                // Permission granted: startCamera builds the detector and restarts the 8-second
                // timer from now.
                startCamera();
                Log.e("startCamera();", "onRequestPermissionsResult");

            }
        }
    }

    /**
     * Every timer and thread is cancelled first, so no delayed task fires after the step moves on.
     * In offline mode the current player is replaced by beep_fail playback with stepFinished set
     * to true. That makes its completion report to testState directly instead of calling
     * finishStep, which would come back here. finishTest is always called.
     */
    public void proceedToNext() {
        try {
            cancelTasks();
            MainActivity mainActivity = (MainActivity) getActivity();
            if (AppConstants.isOfflineMode) {
                finished = true;
                testSuccess = true;
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                playAudioFile(true);
                appSettings.setTestResult(appContext, appSettings.getFailResult());
            }
            finishTest(mainActivity, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The handlers are null-checked because they are created lazily. The handler removals come
     * before the thread stops, so an exception from a stop cannot leave a timer pending.
     * Exceptions are only printed.
     */
    public void cancelTasks() {
        try {
            if (timeoutHandler != null)
                timeoutHandler.removeCallbacks(timeoutTask);
            if (skipHandler != null)
                skipHandler.removeCallbacks(skipTask);
            if (restartHandler != null)
                restartHandler.removeCallbacks(restartTask);
            if (resumeHandler != null)
                resumeHandler.removeCallbacksAndMessages(null);
            if (cameraThread != null && cameraThread.isAlive()) {
                cameraThread.stop();
            }
            if (playbackThread != null && playbackThread.isAlive()) {
                playbackThread.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If update() has already set testSuccess, the step advances 800 ms after resuming; otherwise
     * statePending is marked active. The preview restarts in both cases.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            HeaderFragment headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
            // A fresh handler replaces the one whose messages onPause removed.
            resumeHandler = new Handler();
            if (testSuccess) {
                if (callback != null)
                    callback.onTestStateChanged(AppSettings.stateCompleted, true);
                resumeHandler.postDelayed(new Runnable() {
                    public void run() {
                        resumeHandler.removeCallbacksAndMessages(null);
                        proceedToNext();
                        Log.e("nextpressssss", "onResume");
                    }
                }, 800);
            } else {
                if (callback != null)
                    callback.onTestStateChanged(AppSettings.statePending, true);
            }

            // The preview restarts with the existing cameraSource. If startPreview earlier set it
            // to null after an IOException, nothing starts here.
            startPreview();
        } catch (Exception e) {
            reportError(e, "PhoneShakingManualFragment_onResume()");
        }
    }


    /**
     * prepare() runs synchronously while onCreateView is running, but start() is left to
     * onFaceConfirmed. On completion audioFinished is set, the player is freed and the step
     * finishes as passed. The error listener is attached outside the try, so it is set even if
     * setDataSource or prepare threw. On an error the step is also finished as passed.
     */
    public void playTestAudio() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(getActivity(), Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.f_dff));
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    audioFinished = true;
                    stopAudio();
                    finishStep(true);
                    Log.e("nextpressssss", "finishcallBackcalback");
                }
            });
        } catch (IOException e) {
            Log.e("onErrorPlayer", "finishcallBackcalback");
            e.printStackTrace();
        }

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopAudio();
                finishStep(true);
                Log.e("onErrorPlayer", "finishcallBackcalback");
                return false;
            }
        });
    }

    /**
     * stepFinished selects how the result is reported: true goes to testState directly, and
     * false goes through finishStep(false), which also advances.
     */
    private void playAudioFile(final boolean stepFinished) {
        // the prepared success sound is let go first
        stopAudio();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(getActivity(), Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.beep_fail));
            mediaPlayer.prepare();

            // start() is left to this listener, and playbackStarted limits it to one start.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        if (!playbackStarted) {
                            playbackStarted = true;
                            mediaPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The completion and error handlers both free the player first and then report
            // according to stepFinished.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudio();
                    if (stepFinished)
                    {
                        testState.onSensorData(false, "FaceDetection", 64);
                    }
                    else {
                        finishStep(false);
                    }
                    Log.e("nextpressssss", "finishcallBackcalback");
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopAudio();
                    if (stepFinished)
                    {
                        testState.onSensorData(false, "FaceDetection", 64);
                    }
                    else {
                        finishStep(false);
                    }
                    Log.e("onErrorPlayer", "finishcallBackcalback");
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    public void startCamera() {
        createFaceTracker();
        startPreview();
        try {
            // cameraInitialized makes the translated prompt save only once, even though
            // startCamera can run again after a permission result.
            if (getActivity() != null && !cameraInitialized) {
                final StringTranslator translator = new StringTranslator();
                appSettings.setTestResult(appContext, translator.translate(getString(R.string.tagfaceDetectionFront), getActivity()));
                cameraInitialized = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Plays the failure sound if no face has been confirmed within 8 seconds, counted from
        // the latest start
        if (timeoutHandler != null)
            timeoutHandler.removeCallbacks(timeoutTask);
        timeoutHandler = new Handler();
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                playAudioFile(false);
                Log.e("nextpressssss", "finishcallBackvcxzv");
            }
        };
        // 1000 * 8 = 8000 ms. If the camera starts at t=0 and again at t=5 s, the first timer is
        // removed and the failure sound is due at t=13 s, unless onFaceConfirmed removes the timer
        // first.
        timeoutHandler.postDelayed(timeoutTask, 1000 * 8);
    }

    /**
     * Returns a File handle for beep_fail.mp3 in the external storage root. It returns null if
     * that directory is missing and cannot be made, or if any exception occurs. The file itself is
     * not created here.
     */
    private static File createBeepFile() {
        try {
            File appDir = new File(Environment.getExternalStorageDirectory().toString());
            if (!appDir.exists()) {
                if (!appDir.mkdirs())
                    return null;
            }
            File beepFile = new File(appDir.getPath() + File.separator + "beep_fail.mp3");
            return beepFile;
        } catch (Exception e) {
            new MicManualFragment(null).reportError(e, "MicManualFragment_intializeRecorder()");
            return null;
        }
    }

    /**
     * stateCompleted is marked inactive here, after it was marked active in onResume or finishStep.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (callback != null)
            callback.onTestStateChanged(AppSettings.stateCompleted, false);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Log.e("IMAGRRRRR", "VVVVVV");
        if (testSuccess)
            return;

        Camera.Parameters parameters = camera.getParameters();
        int width = parameters.getPreviewSize().width;
        int height = parameters.getPreviewSize().height;
        YuvImage yuv = new YuvImage(data, parameters.getPreviewFormat(), width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuv.compressToJpeg(new Rect(0, 0, width, height), 100, out);
        byte[] bytes = out.toByteArray();
        Base64.encodeToString(bytes, Base64.DEFAULT);
        if (frameSender != null) {
            frameSender.connection.sendFrame();
        }
    }

    @Override
    protected View onCreateView(
            LayoutInflater inflater, ViewGroup container) {
        try {
            // rootView is kept, so this setup runs once per instance. appSettings and appContext
            // must be set before initView, because BarometerDataHelper takes them.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.fragment_manual_face_detection, null);
                appSettings = AppSettings.getInstance(getActivity());
                appContext = getActivity();
                mainHandler = new Handler();
                testState = TestController.getInstance(getActivity());
                // The observer is registered before startTest(64), so update() is in place before
                // the test begins.
                testState.addObserver(this);
                testState.startTest(64);
                // The player is prepared before initView, because initView may start the camera
                // and face tracking, which lead to onFaceConfirmed using mediaPlayer.
                playTestAudio();
                initView();
            }
            return rootView;
        } catch (Exception e) {
            reportError(e, "DisplayManualFragment_initUI()");
            // On failure the error is reported and no view is returned.
            return null;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        try {
            // An arg that is not an AutomatedTestListModel throws here, and then testSuccess stays
            // false. Any other model sets testSuccess, but the skip button changes only when
            // getResult() is 1.
            AutomatedTestListModel testListModel = (AutomatedTestListModel) arg;
            if (testListModel.getResult() == 1)
                mainActivity.setHeaderButton(R.string.textSkip, false);
            testSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose OK (okListener) or Skip
     * (skipListener).
     */
    private void showAlertDialog(String message, DialogInterface.OnClickListener okListener,
                                 DialogInterface.OnClickListener skipListener) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(R.string.txtAlertTitleGreatAlert).setMessage(message);
        alertBuilder.setCancelable(false)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Skip", skipListener);
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * The detector runs with all classifications. A MultiProcessor gives each detected face its
     * own TrackerListener through TrackerFactory. If the detector is not operational, only a toast
     * is shown and the camera source is still built. The source requests 640x480 frames from the
     * front camera at 30 fps, and the fragment is passed to its builder.
     */
    private void createFaceTracker() {
        Context context = getActivity();
        // a camera source of an earlier start is let go, with its detector
        if (cameraSource != null) {
            cameraSource.release();
        }
        faceDetector = new FaceDetector.Builder(context)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .build();

        MultiProcessor<Face> processor =
                new MultiProcessor.Builder<>(new TrackerFactory()).build();

        faceDetector.setProcessor(processor);

        if (!faceDetector.isOperational()) {
            Log.e("FaceTracker", "Face detector dependencies are not yet available.");
            Toast.makeText(getActivity(), "Your Test Is Failed", Toast.LENGTH_SHORT).show();
        }

        cameraSource = new FaceCameraSource.Builder(context, faceDetector, this)
                .setRequestedPreviewSize(640, 480)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
                .setRequestedFps(30.0f)
                .build();

    }

    /**
     * When Play services is unavailable, an error dialog with request code 9001 is shown, but the
     * preview is still attempted. An IOException releases the source and sets it to null, so later
     * calls skip the start until startCamera builds a new source.
     */
    private void startPreview() {
        try {
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
            if (code != ConnectionResult.SUCCESS) {
                Dialog dlg =
                        GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, 9001);
                dlg.show();
            }
            if (cameraSource != null) {
                try {
                    cameraPreview.start(cameraSource, faceOverlay);
                } catch (IOException e) {
                    Log.e("FaceTracker", "Unable to start camera source.", e);
                    cameraSource.release();
                    cameraSource = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * The id from the latest onNewItem. It goes to scheduleFaceCheck, which only logs it.
     */
    private int faceId;
    /**
     * Shared by all trackers and replaced on each schedule. Clearing it cancels the latest pending
     * confirmation.
     */
    private Handler delayHandler;

    /**
     * Creates one TrackerListener per detected face, and every tracker draws on the same overlay.
     */
    private class TrackerFactory implements MultiProcessor.Factory<Face> {
        @Override
        public Tracker<Face> create(Face face) {
            return new TrackerListener(faceOverlay);
        }
    }

    // Waits 700 ms after a face appears before confirming it
    private class TrackerListener extends Tracker<Face> {
        private CameraOverlay overlay;
        /**
         * One FaceGraphic per tracker, added and removed on the shared overlay.
         */
        private FaceGraphic graphic;


        TrackerListener(CameraOverlay faceOverlay) {
            this.overlay = faceOverlay;
            this.graphic = new FaceGraphic(faceOverlay, FaceDetectionManualFragment.this);
        }

        /**
         * isFaceSearching is cleared first, so further onUpdate calls add no more delays. Example:
         * a face's first update at t=0 schedules a check. Updates at 33 ms, 66 ms and later are
         * skipped. If onMissing fires at 400 ms, the check is cancelled and the next update starts
         * a new 700 ms wait. Otherwise onFaceConfirmed runs at 700 ms on the main looper.
         */
        private void scheduleFaceCheck(final int id) {
            isFaceSearching = false;
            delayHandler = new Handler(Looper.getMainLooper());
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("FFFFP", String.valueOf(faceId + " " + id));
                    onFaceConfirmed();
                }
            }, 700);
        }

        @Override
        public void onDone() {
            overlay.removeLayer(graphic);

            if (delayHandler != null) {
                delayHandler.removeCallbacksAndMessages(null);
                isFaceSearching = true;
            }
        }

        @Override
        public void onMissing(Detector.Detections<Face> detections) {
            overlay.removeLayer(graphic);
            if (delayHandler != null) {
                delayHandler.removeCallbacksAndMessages(null);
                isFaceSearching = true;
            }
        }

        @Override
        public void onNewItem(int id, Face item) {
            graphic.setId(id);
            if (delayHandler != null) {
                delayHandler.removeCallbacksAndMessages(null);
                isFaceSearching = true;
            }
            faceId = id;

        }

        @Override
        public void onUpdate(Detector.Detections<Face> detections, Face item) {
            overlay.addLayer(graphic);
            graphic.updateFace(item);
            if (isFaceSearching) {
                scheduleFaceCheck(faceId);
            }
        }
    }

}
