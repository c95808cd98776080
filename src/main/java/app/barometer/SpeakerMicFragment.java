/*
 * Runs a speaker and microphone check: four tones, low, mid, high and super-high, play one after
 * another through MediaPlayer while a background thread records the microphone and turns each
 * buffer into a frequency with FrequencyAnalyzer. Each reading is posted to the main thread and
 * compared with the band of every tone not yet finished, and a hit marks that band as heard. Each
 * tone's completion closes its band, shows a missed band as failed and schedules the next tone a
 * second later, and band statuses go out in events as a JSON array as the chain advances. A
 * super-high reading with all four bands heard records the pass, and the end of the super-high
 * tone records any failure; either one leads to finishTest. Both threads share the recordThread
 * field, and clearing it stops the recording loop.
 */
package app.barometer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.audio.FrequencyAnalyzer;
import app.listeners.TestCallback;
import app.listeners.TestListener;
import app.chat.BaseFragment;
import app.config.AppConstants;
import app.config.PermissionRegistry;
import app.socket.EventNames;
import app.testing.TestController;
import translation.StringTranslator;
import utils.AppLogger;
import utils.AppSettings;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.customViews.CustomButton;
import com.caldalia.customViews.IconView;
import com.caldalia.models.AutomatedTestListModel;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements TestListener so a test failure can arrive through onTestFailed. One run's state lives
 * in three groups: the Done flags gate detection per band, the Passed flags carry what was heard,
 * and testStatuses carries what is reported. resetFlags clears the first two groups, and
 * resetStatuses clears the third.
 */
@SuppressLint("ValidFragment")
public class SpeakerMicFragment extends BaseFragment implements TestListener {

    /**
     * Inflated once and kept across view re-creation: onCreateView returns this same view when it
     * is already set, so setup runs only the first time.
     */
    View rootView;
    /**
     * Player for the tone now playing; each stage calls releasePlayer before creating the next
     * one, so at most one player is held at a time.
     */
    MediaPlayer mediaPlayer;
    /**
     * Generated once in setupViews; every event carries it as the run id "Manual_" followed by
     * this number, e.g. Manual_42.
     */
    int sessionId;
    LinearLayout micSpeakerLayout;
    /**
     * Set to true only on the main thread, by the frequency check, when a reading falls in that
     * tone's band; the completion listeners read them to decide pass or fail.
     */
    boolean lowPassed, midPassed, highPassed, superHighPassed;

    /**
     * Turns each recorded buffer into one frequency value, read right after analyze on the
     * recording thread.
     */
    private FrequencyAnalyzer frequencyAnalyzer;
    /**
     * Bound to the main looper so checks posted from the recording thread update views on the main
     * thread; stopRecording discards everything queued on it.
     */
    private Handler uiHandler;
    /**
     * Created anew for each delayed stage. It and stepRunnable hold only the latest pending stage,
     * which is all that can be pending, because each stage is posted from the previous tone's
     * completion.
     */
    private Handler stepHandler;
    /**
     * Created, read, stopped and released only on the recording thread.
     */
    private AudioRecord audioRecord;
    /**
     * Written on the main thread and read by the recording loop on every pass; volatile makes the
     * null written by stopRecording visible to that loop and to the frequency checks.
     */
    private volatile Thread recordThread;

    private Runnable stepRunnable, frequencyRunnable;

    /**
     * Shared result store; when a run settles, recordResult writes one value, 1, 0 or -1, for each
     * of the ids 30, 31 and 71.
     */
    TestController resultStore;
    /**
     * Set when each tone's playback completes; after that, readings in that band no longer count,
     * so a band can pass only before its own tone has ended.
     */
    boolean lowToneDone, midToneDone, highToneDone, superHighToneDone;
    CustomButton startButton;
    MainActivity mainActivity;
    Context context;
    IconView lowIcon, midIcon, highIcon, superHighIcon;
    private TextView lowLabel, midLabel, highLabel, superHighLabel;
    StringTranslator translator;
    AppSettings appSettings;

    public final int PERMISSION_REQUEST_CODE = 121;
    public final int AUDIO_PERMISSION_REQUEST_CODE = 1234;
    /**
     * Marks the run as settled; onResume uses it to report the completed state instead of the
     * pending one.
     */
    boolean testFinished = false;
    ScrollView scrollView;
    TestCallback testCallback;
    boolean finishPending = true;
    /**
     * Checked by playStage before it starts any stage; it starts true and only finishTest changes
     * it.
     */
    boolean soundEnabled = true;
    /**
     * Per-band status sent in events, index 0 to 3 for low, mid, high and super-high, paired by
     * position with ids 72 to 75 in buildTestStatusJson; each entry moves from inprogress to
     * completed or failure.
     */
    String[] testStatuses = {"inprogress","inprogress", "inprogress", "inprogress"};
    /**
     * Set by the first onCallEnded so a later call does not fail the test a second time.
     */
    boolean callChecked = false;

    /**
     * Keeps the callback passed in; the lint suppression covers a fragment constructor with
     * arguments, which the system does not use when it re-creates the fragment.
     */
    @SuppressLint("ValidFragment")
    public SpeakerMicFragment(TestCallback testCallback){
        this.testCallback = testCallback;
    }

    /**
     * The no-argument form the system needs in order to re-create the fragment.
     */
    public SpeakerMicFragment(){
    }

    /**
     * Shows the microphone and speaker layout through the base class; any exception is printed and
     * ignored.
     */
    public void showMicLayout() {
        try {
            showView(micSpeakerLayout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the view on the first call only. The order matters: context and translator must be
     * set before setupViews, which uses both for button styles, labels and the start-test event.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        if (rootView == null) {
            // a fragment the system re-created has no callback of its own: its activity is it
            if (testCallback == null) testCallback = (TestCallback) getActivity();
            rootView = inflater.inflate(R.layout.mic_speaker_fragment, null);
            appSettings = AppSettings.getInstance(getActivity());
            context = getActivity();
            markPermissionGranted();
            translator = new StringTranslator();
            setupViews();
            // Assigned after setupViews, which never reads it; it is first needed when a tone
            // completes or a band is heard.
            resultStore = TestController.getInstance(getActivity());
        }
        return rootView;
    }

    /**
     * Passes true to updateTestState, as onStop, onDestroyView and the start click do; onResume,
     * refreshPermission and a confirmed microphone permission pass false.
     */
    @Override
    public void onStart() {
        super.onStart();
        updateTestState(getActivity(), true, 71, this);
    }

    /**
     * On API 23 and above, keeps the start button disabled and asks for the microphone at runtime
     * unless it is already granted; if it is granted, the button is enabled and styled at once.
     * Below API 23 the permission comes with installation, and the button stays disabled until
     * onResume enables it.
     */
    private void checkRecordPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                startButton.setEnabled(false);
                // Request code 123 is the one onRequestPermissionsResult matches, so the user's
                // answer is handled there.
                requestPermission(Manifest.permission.RECORD_AUDIO, 123, getActivity().getApplicationContext(), getActivity());
            } else {
                startButton.setEnabled(true);
                startButton.setBackgroundResource(R.drawable.start_btn_hover);
                startButton.setTextAppearance(context, R.style.Button_Postive);
                updateTestState(getActivity(), false, 71, this);
            }
        } else {
            updateTestState(getActivity(), false, 71, this);
        }
    }

    /**
     * Asks the activity to request one permission under the given code; any exception from the
     * request is printed and swallowed, which leaves the start button as it was.
     */
    public static void requestPermission(String permission, int requestCode, Context context,
                                         Activity activity) {
        try {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending tone stage, stops the recording thread and frees the player before the
     * fragment stops, so no tone or microphone read goes on off screen; the flags stay as they are
     * until a new start press clears them.
     */
    @Override
    public void onStop() {
        updateTestState(getActivity(), true, 71, this);
        if (stepHandler != null) {
            stepHandler.removeCallbacks(stepRunnable);
        }
        stopRecording();
        releasePlayer();
        super.onStop();
    }

    /**
     * Wires up the view. The start button starts disabled, and checkRecordPermission may enable it
     * right away; setupViews then raises the stream the tones play on and sends the start-test
     * event.
     */
    private void setupViews() {
        startButton = rootView.findViewById(R.id.start);
        startButton.setEnabled(false);
        startButton.setBackgroundResource(R.drawable.disabled_btn);
        startButton.setTextAppearance(context, R.style.Button_Disabled);
        checkRecordPermission();
        mainActivity = (MainActivity) getActivity();
        mainActivity.setHeaderButton(R.string.textSkip, true);
        micSpeakerLayout = rootView.findViewById(R.id.micspkrlayout);
        sessionId = AppSettings.getInstance(getActivity()).generateSessionId(mainActivity.userId, getActivity());
        AppLogger.debug("xfsdef", String.valueOf(sessionId));
        frequencyAnalyzer = new FrequencyAnalyzer();
        uiHandler = new Handler(Looper.getMainLooper());
        lowIcon = rootView.findViewById(R.id.lowfimg);
        midIcon = rootView.findViewById(R.id.midfimg);
        highIcon = rootView.findViewById(R.id.highfimg);
        superHighIcon = rootView.findViewById(R.id.shighfimg);
        scrollView = rootView.findViewById(R.id.scrollingview);
        bindLabels();
        // MediaPlayer plays on the music stream by default; this sets that stream to its maximum
        // index, and flags 0 shows no volume UI.
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int volumeIndex = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeIndex, 0);

        // One press runs the whole sequence: the low tone at once, then mid, high and super-high,
        // each one second after the previous tone ends, while the recorder listens throughout.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTestState(getActivity(), true, 71, SpeakerMicFragment.this);
                startButton.setEnabled(false);
                startButton.setBackgroundResource(R.drawable.disabled_btn);
                startButton.setTextAppearance(context, R.style.Button_Disabled);
                // a run started again after leaving the screen hears every band anew
                resetFlags();
                // Tones and recording start together, so the low band can be heard from the first
                // buffer; startRecording returns at once if a thread is already running.
                playStage(1);
                startRecording();
                // The scroll listener is attached only when a socket client exists.
                if (socketClient != null) {
                    socketClient.setScrollViewScrollListener(scrollView, getActivity(), getString(R.string.txtSpeakerMic));
                }

            }
        });

        // Announces the test as started with all four bands inprogress; a failure while building
        // or sending is printed, and the view still loads.
        try {
            AutomatedTestListModel autoTestModel = new StringTranslator().getTest(71);
            JSONArray statusArray = buildTestStatusJson();
            sendTestEventWithStatuses("start-test", 71, "inprogress", "Speaker and Mic", autoTestModel.getTestDes(), appSettings.getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.deviceName, AppConstants.manualTypeValue, statusArray, "Manual_" + sessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one stage of the tone chain. Stage 1 plays the low tone at once; stages 2 to 4 are
     * posted one second later and played by their own methods. Each stage's completion listener
     * calls the next stage, so the order is low, mid, high, super-high. When soundEnabled is
     * false, nothing plays and the chain stops.
     */
    private void playStage(final int stage) {
        try {
            releasePlayer();
            if (soundEnabled) {
                if (stage == 1) {
                    mediaPlayer = new MediaPlayer();
                    Uri toneUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.tone_low);
                    mediaPlayer.setDataSource(getActivity(), toneUri);
                    try {
                        mediaPlayer.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            try {
                                mediaPlayer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // When the low tone ends, the low band is closed, its icon shows whether it
                    // was heard, and stage 2 is scheduled.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            lowToneDone = true;
                            if (!lowPassed) {
                                lowIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_low_frequency), false, getActivity());
                            } else {
                                lowIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_low_frequency), true, getActivity());
                            }
                            playStage(2);

                        }
                    });
                } else {
                    releasePlayer();
                    // A fresh handler and runnable replace the previous ones, so onStop,
                    // onDestroyView and finishTest cancel this latest pending stage, the only one
                    // that can be waiting.
                    stepHandler = new Handler();
                    stepRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // stage 4 is the last: its completion decides the final failure
                                switch (stage) {
                                    case 2:
                                        playMidToneStage();
                                        break;
                                    case 3:
                                        playHighToneStage();
                                        break;
                                    case 4:
                                        playSuperHighToneStage();
                                        break;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // The one-second pause separates consecutive tones; a stage number other than
                    // 2 to 4 posts a runnable that does nothing.
                    stepHandler.postDelayed(stepRunnable, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the four band labels with translated text that may contain HTML markup; API 24 and
     * above pass the compact mode flag, and older versions use the single-argument form.
     */
    private void bindLabels() {
        lowLabel = rootView.findViewById(R.id.textView5);
        midLabel = rootView.findViewById(R.id.textView6);
        highLabel = rootView.findViewById(R.id.textView7);
        superHighLabel = rootView.findViewById(R.id.textView8);
        String lowText = translator.translate(getString(R.string.tagLowFrequency), getActivity());
        String midText = translator.translate(getString(R.string.tagmidFrequency), getActivity());
        String highText = translator.translate(getString(R.string.taghighfrequency), getActivity());
        String superHighText = translator.translate(getString(R.string.tagshighfrequency), getActivity());
        if (Build.VERSION.SDK_INT >= 24) {
            lowLabel.setText(Html.fromHtml(lowText, Html.FROM_HTML_MODE_COMPACT));
            midLabel.setText(Html.fromHtml(midText, Html.FROM_HTML_MODE_COMPACT));
            highLabel.setText(Html.fromHtml(highText, Html.FROM_HTML_MODE_COMPACT));
            superHighLabel.setText(Html.fromHtml(superHighText, Html.FROM_HTML_MODE_COMPACT));
        } else {
            lowLabel.setText(Html.fromHtml(lowText));
            midLabel.setText(Html.fromHtml(midText));
            highLabel.setText(Html.fromHtml(highText));
            superHighLabel.setText(Html.fromHtml(superHighText));
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, so the user must choose OK or Skip; each button
     * runs the listener given for it.
     */
    private void showAlert(String message, DialogInterface.OnClickListener positiveFunction, DialogInterface.OnClickListener negativeFunction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.txtAlertTitleGreatAlert)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", positiveFunction)
                .setNegativeButton("Skip", negativeFunction);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Stops, resets and releases the current player and clears the field, and does nothing when no
     * player exists; it runs before each new stage and on stop and view destruction.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Saves -1 under the Speaker and Mic result and sends an end-test event whose status argument
     * is the description looked up for the MMR_71 key, along with the current band statuses.
     */
    public void reportTestStarted() {
        String mmr_key = "MMR_71";
        appSettings.saveResult(context, "Speaker and Mic", -1);
        JSONArray statusArray = buildTestStatusJson();
        sendTestEventWithStatuses(EventNames.endTestEvent, 71, getTestDescription(mmr_key), "Speaker and Mic", "", appSettings.getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.deviceName, AppConstants.manualTypeValue, statusArray, "Manual_" + sessionId);
    }

    /**
     * Runs on the recording thread for every buffer read. The frequency is computed here, off the
     * main thread, and captured as a final value, so the posted check never reads the buffer,
     * which the next read overwrites.
     */
    public void analyzeAudio(byte[] buffer) {
        frequencyAnalyzer.analyze(buffer);
        final double frequency = frequencyAnalyzer.getFrequency();
        Log.e("currentfrequency", String.valueOf(frequency + " Hz"));
        frequencyRunnable = new Runnable() {
            @Override
            public void run() {
                // a read still in flight when recording stopped posts its check late: it is dropped
                if (recordThread == null) {
                    return;
                }
                // a tone counts as heard when the measured frequency falls inside its band
                if (!lowToneDone && frequency > 490 && frequency < 501) {
                    // Worked example: a reading of 495.2 Hz before the low tone has finished
                    // passes the low band; 501.0 Hz does not, because both bounds are strict.
                    lowIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_low_frequency), true, getActivity());
                    lowPassed = true;
                }
                if (!midToneDone && frequency > 1990 && frequency < 2001) {
                    // Mid band: strictly between 1990 and 2001 Hz, so 1990.0 fails and 2000.9
                    // passes.
                    midIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_mid_frequency), true, getActivity());
                    midPassed = true;
                }
                if (!highToneDone && frequency > 7800 && frequency < 8001) {
                    // The high band is wider, 7800 to 8001 Hz, both bounds exclusive.
                    highIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_high_frequency), true, getActivity());
                    highPassed = true;
                }
                if (!superHighToneDone && frequency > 11800 && frequency < 12001) {
                    // Only a super-high reading can complete a pass: it ends the recording, and
                    // the run passes only if the other three bands were already heard by then.
                    superHighIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_s_high_frequency), true, getActivity());
                    superHighPassed = true;
                    // stopRecording also discards any checks still queued behind this one.
                    stopRecording();
                    mainActivity.setHeaderButton(R.string.textSkip, false);
                    if (lowPassed && midPassed && highPassed && superHighPassed) {
                        // A pass writes 1 for ids 30, 31 and 71, the same three ids the failure
                        // paths write 0 to.
                        resultStore.recordResult(1, 30);
                        resultStore.recordResult(1, 31);
                        resultStore.recordResult(1, 71);
                        testFinished = true;
                        appSettings.setTestResult(context, AppSettings.getInstance(getActivity()).getPassResult());
                        // Only the super-high entry is set here; the low, mid and high entries
                        // were set when the following tone was prepared.
                        testStatuses[3] = "completed";
                        JSONArray statusArray = buildTestStatusJson();
                        sendTestEventWithStatuses(EventNames.endTestEvent, 71, "completed", "Speaker and Mic", "", appSettings.getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.deviceName, AppConstants.manualTypeValue, statusArray, "Manual_" + sessionId);
                        if (finishPending) {
                            finishTest();
                        }
                    }
                }
            }
        };
        // Posted rather than run here, because the check touches views and flags used on the main
        // thread.
        uiHandler.post(frequencyRunnable);
    }

    /**
     * Plays the last tone. When the player is prepared, the high band is reported completed if it
     * was heard; a missed high band was already reported as failure when the high tone ended.
     */
    public void playSuperHighToneStage() {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        try {
            Uri toneUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.tone_super_high);
            mediaPlayer.setDataSource(getActivity(), toneUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    if (highPassed) {
                        testStatuses[2] = "completed";
                        JSONArray statusArray = buildTestStatusJson();
                        sendTestEventWithStatuses(EventNames.endTestEvent, 71, "failure", "Speaker and Mic", "", appSettings.getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.deviceName, AppConstants.manualTypeValue, statusArray, "Manual_" + sessionId);
                    }
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Closes the run after the last tone. When every band passed, the frequency check has
        // already recorded the pass and nothing more happens here; otherwise all three ids get 0
        // and a failure event is sent.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // the last tone is over: so is the listening, whatever the verdict
                stopRecording();
                testFinished = true;
                superHighToneDone = true;
                if (!superHighPassed) {
                    superHighIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_s_high_frequency), false, getActivity());
                }
                if (!lowPassed || !midPassed || !highPassed || !superHighPassed) {
                    resultStore.recordResult(0, 30);
                    resultStore.recordResult(0, 31);
                    resultStore.recordResult(0, 71);
                    appSettings.setTestResult(context, appSettings.getFailResult());
                    // The super-high entry can still be completed here when that band was heard
                    // but an earlier one was missed; e.g. low missed and the rest heard gives
                    // failure, completed, completed, completed.
                    testStatuses[3] = superHighPassed ? "completed" : "failure";
                    JSONArray statusArray = buildTestStatusJson();
                    sendTestEventWithStatuses(EventNames.endTestEvent, 71, "failure", "Speaker and Mic", "", appSettings.getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.deviceName, AppConstants.manualTypeValue, statusArray, "Manual_" + sessionId);
                    // finishTest clears finishPending, so the pass path and the fail path call
                    // it only the first time.
                    if (finishPending) {
                        finishTest();
                    }
                }
            }
        });
    }

    /**
     * Plays the high tone. On prepare it reports the mid band completed if heard; on completion it
     * closes the high band, reports it as failure if missed and schedules stage 4.
     */
    public void playHighToneStage() {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        try {
            Uri toneUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.tone_high);
            mediaPlayer.setDataSource(getActivity(), toneUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    if (midPassed) {
                        testStatuses[1] = "completed";
                        JSONArray statusArray = buildTestStatusJson();
                        sendTestEventWithStatuses(EventNames.endTestEvent, 71, "failure", "Speaker and Mic", "", appSettings.getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.deviceName, AppConstants.manualTypeValue, statusArray, "Manual_" + sessionId);
                    }
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                highToneDone = true;
                if (!highPassed) {
                    highIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_high_frequency), false, getActivity());
                    testStatuses[2] = "failure";
                    JSONArray statusArray = buildTestStatusJson();
                    sendTestEventWithStatuses(EventNames.endTestEvent, 71, "failure", "Speaker and Mic", "", appSettings.getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.deviceName, AppConstants.manualTypeValue, statusArray, "Manual_" + sessionId);
                }
                playStage(4);
            }
        });

    }

    /**
     * Plays the mid tone. On prepare it settles the low band either way, completed or failure,
     * since the low tone has just ended; on completion it closes the mid band, reports failure if
     * missed and schedules stage 3.
     */
    public void playMidToneStage() {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        try {
            Uri toneUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.tone_mid);
            mediaPlayer.setDataSource(getActivity(), toneUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    if (lowPassed) {
                        testStatuses[0] = "completed";
                        JSONArray statusArray = buildTestStatusJson();
                        sendTestEventWithStatuses(EventNames.endTestEvent, 71, "failure", "Speaker and Mic", "", appSettings.getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.deviceName, AppConstants.manualTypeValue, statusArray, "Manual_" + sessionId);
                    } else {
                        testStatuses[0] = "failure";
                        JSONArray statusArray = buildTestStatusJson();
                        sendTestEventWithStatuses(EventNames.endTestEvent, 71, "failure", "Speaker and Mic", "", appSettings.getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.deviceName, AppConstants.manualTypeValue, statusArray, "Manual_" + sessionId);
                    }
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                midToneDone = true;
                if (!midPassed) {
                    midIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_mid_frequency), false, getActivity());
                    testStatuses[1] = "failure";
                    JSONArray statusArray = buildTestStatusJson();
                    sendTestEventWithStatuses(EventNames.endTestEvent, 71, "failure", "Speaker and Mic", "", appSettings.getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.deviceName, AppConstants.manualTypeValue, statusArray, "Manual_" + sessionId);
                }
                playStage(3);
            }
        });
    }

    /**
     * Starts the microphone thread unless one is already running. The thread sets urgent audio
     * priority, builds an AudioRecord with the smallest buffer the platform allows for the
     * settings below, and hands each buffer it reads to analyzeAudio.
     */
    public void startRecording() {
        if (recordThread != null) {
            return;
        }
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                    // With 16-bit mono, a buffer of B bytes holds B/2 samples; e.g. 4096 bytes is
                    // 2048 samples, about 46 ms at 44100 Hz, which sets how often a frequency
                    // reading is made.
                    int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                    audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, minBufferSize);
                    // If the recorder could not be set up, the thread ends without reading.
                    if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    byte[] buffer = new byte[minBufferSize];
                    audioRecord.startRecording();
                    // The loop ends when stopRecording nulls the thread field, or when read
                    // returns 0 or a negative error code. This thread alone then stops and
                    // releases the AudioRecord, once its last read has returned.
                    while (recordThread == Thread.currentThread()) {
                        int readSize = audioRecord.read(buffer, 0, buffer.length);
                        if (readSize <= 0) {
                            break;
                        }
                        analyzeAudio(buffer);
                    }
                    audioRecord.stop();
                    audioRecord.release();
                } catch (Exception e) {

                    // Any exception during setup or reading is printed, and the thread ends.
                    e.printStackTrace();
                }
            }
        });
        recordThread.start();
    }

    public void stopRecording() {
        // Nulling the field is what the recording loop checks; the recording thread then stops
        // and releases the AudioRecord. The whole method does nothing when no thread exists, so
        // repeated calls are harmless.
        if (recordThread != null) {
            // The interrupt is sent as well as clearing the field; the loop itself checks only the
            // field.
            recordThread.interrupt();
            recordThread = null;
            if (uiHandler != null) {
                // A null token matches every callback and message, so all frequency checks queued
                // on the main thread are discarded.
                uiHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Capture settings read when the recording thread starts: the default microphone source, 44100
     * samples per second, one channel and 16-bit PCM, i.e. 88200 bytes of audio per second.
     */
    private int audioSource = MediaRecorder.AudioSource.DEFAULT;
    private int sampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Ends the run. It marks the run finished, stops further tones and calls setHeaderButton with
     * false. In offline mode it also stops everything and records a failure: ids 30 and 31 get -1,
     * id 71 gets 0, and all icons and statuses show failure. In both modes it then calls the base
     * class finishTest with the activity.
     */
    public void finishTest() {
        try {
            AppLogger.info("howmanytimes", "1");
            testFinished = true;
            // Clearing soundEnabled stops the tone chain at the next playStage. Clearing finishPending
            // keeps the pass and fail paths from calling this method again.
            soundEnabled = false;
            finishPending = false;
            // This local variable shadows the field. finishTest receives the local, while
            // setButtonVisible uses the field.
            MainActivity mainActivity = (MainActivity) getActivity();
            this.mainActivity.setHeaderButton(R.string.textSkip, false);
            // Offline mode records a failure even right after a pass, replacing the result the
            // pass path stored.
            if (AppConstants.isOfflineMode){
                resultStore.recordResult(-1, 30);
                resultStore.recordResult(-1, 31);
                resultStore.recordResult(0, 71);
                startButton.setEnabled(false);
                startButton.setBackgroundResource(R.drawable.disabled_btn);
                startButton.setTextAppearance(context, R.style.Button_Disabled);
                testFinished = true;
                stopRecording();
                if (stepHandler != null) {
                    stepHandler.removeCallbacks(stepRunnable);
                }
                // Stops and releases the player directly; exceptions from stop or release are
                // caught, so the failure report below still goes out.
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lowIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_low_frequency), false, getActivity());
                midIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_mid_frequency), false, getActivity());
                highIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_high_frequency), false, getActivity());
                superHighIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_s_high_frequency), false, getActivity());
                this.mainActivity.setHeaderButton(R.string.textSkip, false);
                appSettings.setTestResult(context, appSettings.getFailResult());
                testStatuses[0] = "failure";
                testStatuses[1] = "failure";
                testStatuses[2] = "failure";
                testStatuses[3] = "failure";
                JSONArray statusArray = buildTestStatusJson();
                sendTestEventWithStatuses(EventNames.endTestEvent, 71, "failure", "Speaker and Mic", "", appSettings.getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.deviceName, AppConstants.manualTypeValue, statusArray, "Manual_" + sessionId);
            }
            finishTest(mainActivity, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fails the test on the first call only; callChecked is set nowhere else in this class, so
     * later calls just log.
     */
    public void onCallEnded() {
        AppLogger.info("callcheck", "CallCheck");
        if (callChecked) {
            return;
        }
        AppLogger.info("callcheck", "CallCheck2");
        callChecked = true;
        onTestFailed();
    }

    /**
     * Passes false to updateTestState, as onResume does.
     */
    public void refreshPermission() {
        updateTestState(getActivity(), false, 71, this);
    }

    /**
     * Tears down after the view is detached: cancels the pending stage, stops recording, frees the
     * player, sets all four icons with false and clears the run flags. Because rootView is kept,
     * the reused view shows these icons when the fragment returns.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        updateTestState(getActivity(), true, 71, this);
        if (stepHandler != null) {
            stepHandler.removeCallbacks(stepRunnable);
        }
        stopRecording();
        releasePlayer();
        lowIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_low_frequency), false, getActivity());
        midIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_mid_frequency), false, getActivity());
        highIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_high_frequency), false, getActivity());
        superHighIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_s_high_frequency), false, getActivity());
        resetFlags();
    }

    /**
     * Puts all four bands back to inprogress and sends the start-test event again; onResume calls
     * it each time it finds the run unfinished.
     */
    public void resetStatuses() {
        try {
            for (int i = 0; i < testStatuses.length; i++) {
                testStatuses[i] = "inprogress";
            }
            AutomatedTestListModel autoTestModel = new StringTranslator().getTest(71);
            JSONArray statusArray = buildTestStatusJson();
            sendTestEventWithStatuses("start-test", 71, "inprogress", "Speaker and Mic", autoTestModel.getTestDes(), appSettings.getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.deviceName, AppConstants.manualTypeValue, statusArray, "Manual_" + sessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the Done and Passed flags so a new run hears every band; testStatuses, testFinished,
     * soundEnabled and finishPending keep their values.
     */
    void resetFlags() {
        lowToneDone = false;
        midToneDone = false;
        highToneDone = false;
        superHighToneDone = false;
        lowPassed = false;
        superHighPassed = false;
        highPassed = false;
        midPassed = false;
    }

    /**
     * Stores true for RECORD_AUDIO in the shared registry without checking the actual grant; the
     * real checks happen in checkRecordPermission and onResume.
     */
    public void markPermissionGranted() {
        PermissionRegistry.getPermissionMap().put(Manifest.permission.RECORD_AUDIO, true);
    }

    /**
     * TestListener entry point, also used by onCallEnded: it disables the start button, writes 0
     * for ids 31, 30 and 71, marks every band failed in the icons and statuses, sends one failure
     * event and ends the run with finishTest.
     */
    @Override
    public void onTestFailed() {
        startButton.setEnabled(false);
        startButton.setBackgroundResource(R.drawable.disabled_btn);
        startButton.setTextAppearance(context, R.style.Button_Disabled);
        resultStore.recordResult(0, 31);
        resultStore.recordResult(0, 30);
        resultStore.recordResult(0, 71);
        testFinished = true;
        testStatuses[0] = "failure";
        testStatuses[1] = "failure";
        testStatuses[2] = "failure";
        testStatuses[3] = "failure";
        JSONArray statusArray = buildTestStatusJson();
        sendTestEventWithStatuses(EventNames.endTestEvent, 71, "failure", "Speaker and Mic", "", appSettings.getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.deviceName, AppConstants.manualTypeValue, statusArray, "Manual_" + sessionId);
        lowIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_low_frequency), false, getActivity());
        midIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_mid_frequency), false, getActivity());
        highIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_high_frequency), false, getActivity());
        superHighIcon.setStatusDrawable(getResources().getDrawable(R.drawable.ic_s_high_frequency), false, getActivity());
        appSettings.setTestResult(context, AppSettings.getInstance(getActivity()).getFailResult());
        finishTest();
    }

    /**
     * Builds the band list sent with each event: four objects, each with a translated band name,
     * an id from 72 to 75 and the status at the same index. E.g. once the mid tone is prepared
     * after a missed low tone: low failure, the other three inprogress. An entry that fails to
     * build is printed and left out.
     */
    private JSONArray buildTestStatusJson() {
        JSONArray TestStatus = new JSONArray();
        String lowText = translator.translate(getString(R.string.tagLowFrequency), getActivity());
        String midText = translator.translate(getString(R.string.tagmidFrequency), getActivity());
        String highText = translator.translate(getString(R.string.taghighfrequency), getActivity());
        String superHighText = translator.translate(getString(R.string.tagshighfrequency), getActivity());
        String[] testNames = {lowText, midText, highText, superHighText};
        int[] testId = {72, 73, 74, 75};
        for (int i = 0; i < testId.length; i++) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("TestName", testNames[i]);
                obj.put("TestId", testId[i]);
                obj.put("TestStatus", testStatuses[i]);
                TestStatus.put(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return TestStatus;
    }

    /**
     * Handles the answer to request code 123. When the microphone is refused, a dialog offers OK,
     * which sends an end-test event with the MMR_71 description as its status and ends the run, or
     * Skip, which writes 0 for id 71, stores the fail result and ends the run; both rationale
     * branches show the same message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        try {
            if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // An empty result array, which Android delivers when the request is interrupted,
                // throws here; the catch below ignores it, so no dialog appears.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    String message;
                    DialogInterface.OnClickListener positiveFunction;
                    DialogInterface.OnClickListener negativeFunction;
                    if (shouldShowRequestPermissionRationale(permissions[0])) {
                        message = getResources().getString(R.string.mic_permission);
                        positiveFunction = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    String mmr_key = "MMR_71";
                                    sendTestEvent(EventNames.endTestEvent, 71, getTestDescription(mmr_key), getString(R.string.txtSpeakerMic), "", AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.androidIdKey, ""), AppConstants.manualTypeValue, "Manual_" + sessionId);
                                    finishTest();
                                }
                            }
                        };
                        negativeFunction = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TestController.getInstance(getActivity()).recordResult(0, 71);
                                appSettings.setTestResult(context, appSettings.getFailResult());
                                finishTest();
                            }
                        };
                    } else {
                        message = getResources().getString(R.string.mic_permission);
                        positiveFunction = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String mmr_key = "MMR_71";
                                sendTestEvent(EventNames.endTestEvent, 71, getTestDescription(mmr_key), getString(R.string.txtSpeakerMic), "", AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.androidIdKey, ""), AppConstants.manualTypeValue, "Manual_" + sessionId);
                                finishTest();
                            }
                        };
                        negativeFunction = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TestController.getInstance(getActivity()).recordResult(0, 71);
                                appSettings.setTestResult(context, appSettings.getFailResult());
                                finishTest();
                            }
                        };
                    }
                    showAlert(message,
                            positiveFunction, negativeFunction);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Refreshes state each time the fragment comes back, but only when the header fragment is
     * found. A finished run reports completed and, if the microphone is allowed, calls finishTest
     * again; an unfinished run reports pending, resends the reset band statuses, and enables the
     * start button when the microphone is allowed.
     */
    @Override
    public void onResume() {
        updateTestState(getActivity(), false, 71, this);
        HeaderFragment headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
        if (headerFragment != null) {
            if (testFinished) {
                testCallback.onTestStateChanged(AppSettings.stateCompleted, true);
                if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    finishTest();
                }
            } else {
                if(testCallback!=null){
                testCallback.onTestStateChanged(AppSettings.statePending, true);
                }
                resetStatuses();
                AppLogger.info("onetime", "122233");
                if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    startButton.setEnabled(true);
                    startButton.setBackgroundResource(R.drawable.start_btn_hover);
                    startButton.setTextAppearance(context, R.style.Button_Postive);
                }
            }
        }
        super.onResume();
    }
}
