/*
 * Robolectric tests that drive the app's camera capture, speaker and microphone, and face
 * detection tests through MainActivity, with TestScreen opening a test screen and reading its
 * result and AppDriver advancing the app's clock and starting the back end and desktop. For
 * camera2, PhotoCamera, PhotoSession and Photo replace parts of the framework: a capture records
 * its JPEG orientation and posts a frame to each target surface, and the app's ImageReader then
 * receives the fixed bytes in Photo.jpeg. Loopback stands in for the microphone: each AudioRecord
 * read is released by the test one buffer at a time through two semaphores, and is filled with a
 * sine at the frequency given for whichever tone MediaPlayer is started. Static state is shared
 * between tests: openCaptureTest clears PhotoSession.orientations and sets Photo.jpeg, while crop
 * keeps the last value written.
 */
package app.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.AudioRecord;
import android.media.Image;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.caldalia.ApiController.APIInterface;
import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.models.GetTokenModel;
import com.caldalia.models.TokenResponse;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.config.ApiField;
import app.config.FragmentType;
import app.network.ApiFactory;
import app.socket.EventNames;
import app.socket.SocketClient;
import desktop.DesktopSocketServer;
import io.socket.client.IO;
import io.socket.engineio.client.transports.WebSocket;
import support.AppDriver;
import utils.ApiUrls;
import utils.AppSettings;

/**
 * The tests of the cameras, speaker and microphone: capture device photos, speaker and
 * microphone, face detection. Robolectric's shadows play the device; the camera2
 * capture is played by the shadows below, which hand the photo to the app's ImageReader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraAudioTestsTest.PhotoCamera.class, CameraAudioTestsTest.PhotoSession.class,
        CameraAudioTestsTest.Photo.class})
public class CameraAudioTestsTest {

    // Used for system services, permissions and the app's settings throughout.
    private final Application app = RuntimeEnvironment.getApplication();
    // Kept so a test can pause, resume, stop or restart the activity; only openCaptureTest and the
    // restart test set it.
    private ActivityController<MainActivity> screen;

    // Runs after every test, including a failed one.
    @After
    public void stop() {
        AppDriver.stopAll();
    }

    // capture device photos

    @Test
    public void thePhotosOfBothCamerasGoToThePairedDesktopAndPassUploadsThem() throws Exception {
        // Registering stores the token and UDI the upload needs; pairing opens the desktop socket
        // that receives the photos.
        registerDevice();
        pairWithDesktop();
        MainActivity main = openCaptureTest();
        // After the front photo, the acknowledge view is up again; openCaptureTest saw it hidden
        // while that photo was taken.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ackknowledgeView).getVisibility());
        // Next moves to the back camera, and 5100 ms lets its photo be taken.
        main.findViewById(R.id.next).performClick();
        AppDriver.pass(5100);
        main.findViewById(R.id.next).performClick();
        AppDriver.pass(100);
        // The Pass and Fail buttons show only after both photos.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_btn).getVisibility());
        main.findViewById(R.id.btnCamPass).performClick();

        // The upload runs in the background, so the test polls for up to 10 s until the casing
        // test appears.
        assertTrue(AppDriver.waitUntil(() -> TestScreen.shown(main) instanceof DeviceCasingTestFragment, 10000));
        assertEquals(1, TestScreen.result(90));
        JsonObject upload = backend.BackendServer.received("Device/Images").get(0);
        // Both photos travel in one Device/Images request.
        assertEquals(2, upload.getAsJsonArray("Files").size());
        assertEquals(AppSettings.getInstance(app).getString(app, ApiField.UDI.name(), ""), upload.get("UDI").getAsString());
        // Socket delivery is asynchronous, so the test waits for the two events, which arrive
        // front first and back second.
        assertTrue(AppDriver.waitUntil(() -> DesktopSocketServer.received("capture-device").size() == 2, 5000));
        List<JsonObject> photos = DesktopSocketServer.received("capture-device");
        assertTrue(photos.get(0).has("front_image") && photos.get(1).has("back_image"));
    }

    // With the display turned 90 degrees, both captures must still request JPEG orientation 0;
    // Fail uploads nothing, so no registration is needed.
    @Test
    public void inLandscapeTheCamerasAreAskedForUprightPhotosAndFailUploadsNone() throws Exception {
        AppDriver.startBackend();
        shadowOf(app.getSystemService(android.view.WindowManager.class).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        MainActivity main = openCaptureTest();
        main.findViewById(R.id.next).performClick();
        AppDriver.pass(5100);
        main.findViewById(R.id.next).performClick();
        AppDriver.pass(100);
        main.findViewById(R.id.btnCamFail).performClick();
        AppDriver.pass(100);

        // Two entries show that both the front and the back capture ran.
        assertEquals(Arrays.asList(0, 0), PhotoSession.orientations);
        assertEquals(0, TestScreen.result(90));
        assertTrue(TestScreen.shown(main) instanceof DeviceCasingTestFragment);
        assertTrue(backend.BackendServer.received("Device/Images").isEmpty());
    }

    // When the back end is down, Pass is enabled again; after a restart the stored token is
    // unknown, the upload is refused and the screen stays put.
    @Test
    public void aPassWhoseUploadFailsCanBeGivenAgain() throws Exception {
        registerDevice();
        MainActivity main = openCaptureTest();
        main.findViewById(R.id.next).performClick();
        AppDriver.pass(5100);
        main.findViewById(R.id.next).performClick();
        AppDriver.pass(100);
        backend.BackendServer.stop();
        main.findViewById(R.id.btnCamPass).performClick();
        assertTrue(AppDriver.waitUntil(() -> main.findViewById(R.id.btnCamPass).isEnabled(), 10000));

        // a back end started again knows the phone's token no more: it refuses the upload
        AppDriver.startBackend();
        main.findViewById(R.id.btnCamPass).performClick();
        // The latest dialog closing marks the end of the refused upload.
        assertTrue(AppDriver.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertTrue(main.findViewById(R.id.btnCamPass).isEnabled());
        assertTrue(TestScreen.shown(main) instanceof CaptureDeviceFragment);
    }

    // Pausing and resuming must not leave a second open handle on the back camera (id "0").
    @Test
    public void aCaptureTestPausedAndResumedHoldsTheCameraOnce() throws Exception {
        MainActivity main = openBackCamera();
        screen.pause().resume();
        AppDriver.pass(100);

        int open = 0;
        // The count uses Robolectric's private createdCameras set and each shadow's closed flag
        // through reflection, so it depends on those field names.
        for (CameraDevice camera : ReflectionHelpers.<Set<CameraDevice>>getStaticField(ShadowCameraManager.class, "createdCameras")) {
            if (camera.getId().equals("0") && !ReflectionHelpers.<Boolean>getField(Shadow.extract(camera), "closed")) {
                open++;
            }
        }
        assertEquals(1, open);
    }

    // A disconnect after the back camera opens must stop its photo.
    @Test
    public void aCameraDisconnectedBeforeItsPhotoTakesNone() throws Exception {
        MainActivity main = openBackCamera();
        shadowOf(app.getSystemService(CameraManager.class)).triggerDisconnect();
        AppDriver.pass(5100);

        // After 5100 ms the back photo would normally be taken; one orientation means only the
        // front capture ran.
        assertEquals(1, PhotoSession.orientations.size());
        assertTrue(TestScreen.shown(main) instanceof CaptureDeviceFragment);
    }

    // Pinching out doubles the zoom, and the preview's repeating request carries the matching
    // crop.
    @Test
    public void spreadingTwoFingersOnThePreviewZoomsItIn() throws Exception {
        MainActivity main = openBackCamera();
        View preview = main.findViewById(R.id.texture);
        long now = android.os.SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(fingers(now, MotionEvent.ACTION_DOWN, 400));
        // The second finger's pointer index, 1, is packed into the action bits.
        preview.dispatchTouchEvent(fingers(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 600));
        // the pinch begins with the fingers 500 apart, and spreads to 1000: twice the zoom
        preview.dispatchTouchEvent(fingers(now, MotionEvent.ACTION_MOVE, 250, 750));
        preview.dispatchTouchEvent(fingers(now, MotionEvent.ACTION_MOVE, 0, 1000));
        AppDriver.pass(100);

        // The active array is 4000 x 3000, and zoom 2 halves it to 2000 x 1500 centred: left (4000
        // - 2000) / 2 = 1000, top (3000 - 1500) / 2 = 750, right 3000, bottom 2250.
        assertEquals(new Rect(1000, 750, 3000, 2250), PhotoSession.crop);
    }

    /** A touch event of fingers at these x positions (y 500), all down at the same time. */
    private static MotionEvent fingers(long time, int action, int... xs) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0 to n - 1, so a finger keeps its id from event to event.
            ids[i].id = i;
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = xs[i];
            places[i].y = 500;
        }
        // Down time equals event time; meta state, buttons, device, edge flags, source and flags
        // are 0, and x and y precision are 1.
        return MotionEvent.obtain(time, time, action, xs.length, ids, places, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The capture test's second camera, the back one, open after the front photo was taken. */
    private MainActivity openBackCamera() throws Exception {
        AppDriver.startBackend();
        MainActivity main = openCaptureTest();
        main.findViewById(R.id.next).performClick();
        // The 100 ms lets the back camera open after Next.
        AppDriver.pass(100);
        return main;
    }

    /** The front ("1") and back ("0") cameras, the capture test's Yes, and the front photo taken. */
    private MainActivity openCaptureTest() throws Exception {
        // Permission is granted up front, so the capture test shows no request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        for (String id : new String[]{"1", "0"}) {
            boolean front = id.equals("1");
            // Both cameras offer a single 1280 x 720 output and a 4000 x 3000 active array; the
            // crop in the zoom test is computed from that array and the zoom limit of 4.
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                    StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1280, 720)).build());
            // The sensors are mounted like a phone's, the front at 270 degrees and the back at 90;
            // the landscape test's orientation checks rest on these values.
            shadowOf(camera).set(CameraCharacteristics.SENSOR_ORIENTATION, front ? 270 : 90);
            shadowOf(camera).set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
            shadowOf(camera).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
            shadowOf(camera).set(CameraCharacteristics.LENS_FACING, front ? CameraCharacteristics.LENS_FACING_FRONT
                    : CameraCharacteristics.LENS_FACING_BACK);
            shadowOf(cameras).addCamera(id, camera);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // ImageIO on the JVM builds a real 64 x 48 JPEG, so anything that decodes the captured
        // bytes gets a valid image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Photo.jpeg = jpeg.toByteArray();
        // The list is static and would otherwise carry over captures from earlier tests.
        PhotoSession.orientations.clear();
        screen = TestScreen.open(90, 53);
        MainActivity main = screen.get();
        main.findViewById(R.id.camera_yesTV).performClick();
        // the preview shows: its surface is there
        TextureView preview = main.findViewById(R.id.texture);
        // Robolectric gives a TextureView no surface, so one is set and the listener is called by
        // hand, as a device would when the view is laid out.
        preview.setSurfaceTexture(new SurfaceTexture(false));
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(preview.getSurfaceTexture(), 1280, 720);
        // At 4900 ms the acknowledge view is already hidden; the further 100 ms lets the front
        // capture run.
        AppDriver.pass(4900);
        assertEquals(View.GONE, main.findViewById(R.id.ackknowledgeView).getVisibility());
        AppDriver.pass(100);
        return main;
    }

    /** The device ids the device check got from the back end: its token and its UDI. */
    private void registerDevice() throws Exception {
        AppDriver.startBackend();
        AppSettings settings = AppSettings.getInstance(app);
        // The calls are synchronous (execute), so the token and UDI are stored before the test
        // screen opens.
        TokenResponse token = ApiFactory.createRetrofit(app).create(APIInterface.class)
                .getToken(new GetTokenModel("DCR", "DCRS", "password")).execute().body();
        settings.putString(app, ApiField.access_token.name(), token.getAccessToken());
        settings.putString(app, ApiField.token_type.name(), token.getToken_type());
        settings.putString(app, ApiField.SubscriberProductID.name(), token.getSubscriberProductID());
        // The UDI request is keyed by the SubscriberProductID from the token response.
        settings.putString(app, ApiField.UDI.name(), ApiFactory.createRetrofit(app).create(APIInterface.class)
                .getUDI(token.getSubscriberProductID()).execute().body().getData().getUDI());
    }

    /** The socket to the store's desktop, as the device check opens it in a store (on a web socket from the start). */
    private static void pairWithDesktop() {
        AppDriver.startDesktop("501");
        IO.Options options = new IO.Options();
        // Allowing only the WebSocket transport makes the client skip polling and connect on a web
        // socket directly.
        options.transports = new String[]{WebSocket.NAME};
        // RequestUniqueID is left empty in the URL.
        SocketClient client = new SocketClient.SocketBuilder(ApiUrls.socketUrl + "?RequestUniqueID=", options)
                .setExtraEvents(EventNames.connectedEvent).build();
        client.setSocketEnabled(true);
        client.registerAndConnect();
        // The client connects on its own thread, so the test waits up to 10 s for the socket to
        // report it is connected.
        assertTrue(AppDriver.waitUntil(client.socket::connected, 10000));
    }

    /** The camera: a capture request's target surfaces get the photo, taken at the request's JPEG orientation. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class PhotoSession extends ShadowCameraCaptureSessionImpl {
        /**
         * One entry per capture, in order, with each capture request's JPEG_ORIENTATION.
         */
        static final List<Integer> orientations = new ArrayList<>();
        /**
         * The crop of the last repeating request, the preview; it is not reset between tests.
         */
        static Rect crop;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // Only the crop is recorded, and no preview frames are produced; 1 is returned as the
            // sequence id.
            crop = request.get(CaptureRequest.SCALER_CROP_REGION);
            return 1;
        }

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            orientations.add(request.get(CaptureRequest.JPEG_ORIENTATION));
            for (Surface target : request.getTargets()) {
                // Locking and posting a canvas on each target makes that surface produce a frame,
                // which is how the app's ImageReader gets an image.
                Canvas canvas = target.lockCanvas(null);
                target.unlockCanvasAndPost(canvas);
            }
            return 1;
        }
    }

    /** An image of the app's ImageReader: the photo's JPEG bytes. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Photo extends ShadowImageReader.ShadowSurfaceImage {
        static byte[] jpeg;

        @Implementation
        protected Image.Plane[] getPlanes() {
            // One buffer per getPlanes call: reads advance its position, and a later call starts
            // again at 0.
            final ByteBuffer bytes = ByteBuffer.wrap(jpeg);
            return new Image.Plane[]{new Image.Plane() {
                @Override
                public int getRowStride() {
                    // A JPEG is one compressed block of bytes, so both strides are 0.
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return bytes;
                }
            }};
        }
    }

    /** A camera device whose sessions call back on the caller's looper when given no handler, as a device's do. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class PhotoCamera extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                                            Handler handler) throws CameraAccessException {
            // Without a handler the session callbacks are posted to the calling thread's looper,
            // so they run only when that looper is advanced, as AppDriver.pass does for the main
            // thread.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    // speaker and microphone

    @Test
    public void theMicrophoneHearsTheFourTonesAndTheTestPasses() throws Exception {
        // The four tones are heard at 500, 2000, 8000 and 12000 Hz, each inside its band, so every
        // tone passes.
        Loopback loopback = new Loopback(500, 2000, 8000, 12000);
        MainActivity main = TestScreen.open(71, 53).get();
        main.findViewById(R.id.start).performClick();
        loopback.listen(() -> TestScreen.shown(main) instanceof DeviceCasingTestFragment);

        // The results under 71, 30 and 31 must all read 1 for a full pass.
        assertEquals(1, TestScreen.result(71));
        assertEquals(1, TestScreen.result(30));
        assertEquals(1, TestScreen.result(31));
        // the app stops and releases the microphone on its recording thread, never during a read
        assertFalse(loopback.stoppedWhileReading);
    }

    // A mid tone heard at 0 Hz leaves its buffers silent, so that band fails and the test fails.
    @Test
    public void aToneTheMicrophoneMissesFailsTheTestAndTheDesktopSeesWhichBand() throws Exception {
        pairWithDesktop();
        Loopback loopback = new Loopback(500, 0, 8000, 12000);
        MainActivity main = TestScreen.open(71, 53).get();
        main.findViewById(R.id.start).performClick();
        loopback.listen(() -> TestScreen.shown(main) instanceof DeviceCasingTestFragment);

        assertEquals(0, TestScreen.result(71));
        assertEquals(0, TestScreen.result(30));
        List<String> bands = new ArrayList<>();
        // The desktop may receive several end events; the last one is reread until no band is
        // still "inprogress".
        assertTrue(AppDriver.waitUntil(() -> {
            List<JsonObject> ends = DesktopSocketServer.received(EventNames.endTestEvent);
            bands.clear();
            ends.get(ends.size() - 1).getAsJsonArray("TestData").forEach(band -> bands.add(band.getAsJsonObject().get("TestStatus").getAsString()));
            return !bands.contains("inprogress");
        }, 5000));
        // Bands follow the tone order low, mid, high, super high, so only the second fails.
        assertEquals(Arrays.asList("completed", "failure", "completed", "completed"), bands);
    }

    // After leaving and returning, a new run must check the low tone again: the second loopback
    // hears it at 0 Hz, so a run that kept the first run's outcome would pass.
    @Test
    public void aRunStartedAgainAfterLeavingTheScreenHearsEveryToneAgain() throws Exception {
        Loopback first = new Loopback(500, 2000, 8000, 12000);
        screen = TestScreen.open(71, 53);
        MainActivity main = screen.get();
        SpeakerMicFragment test = (SpeakerMicFragment) TestScreen.shown(main);
        main.findViewById(R.id.start).performClick();
        // Buffers are fed only until the low tone is done, so the first run stops partway.
        first.listen(() -> test.lowToneDone);
        screen.pause().stop();
        // The until condition is already true, so no buffer is fed; listen only releases the
        // blocked read and joins the recording thread.
        first.listen(() -> true);
        screen.restart().resume();

        // A new Loopback replaces the static providers and listeners, so the first one's player
        // list stops growing.
        Loopback second = new Loopback(0, 2000, 8000, 12000);
        main.findViewById(R.id.start).performClick();
        second.listen(() -> TestScreen.shown(main) instanceof DeviceCasingTestFragment);

        assertEquals(0, TestScreen.result(71));
    }

    /**
     * The speaker and microphone: while the app plays a tone (low, mid, high, super high), each
     * buffer the app reads holds that tone at the frequency given for it (0: the microphone
     * doesn't hear it). The app's clock runs in step: each buffer read lets 250 ms pass.
     */
    private class Loopback implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Index i of heard gives the frequency for tones[i], so the constructor needs four values.
         */
        private final int[] tones = {R.raw.tone_low, R.raw.tone_mid, R.raw.tone_high, R.raw.tone_super_high};
        private final double[] heard;
        /**
         * Synchronized because players are added on the main thread while the recording thread
         * walks the list.
         */
        private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
        /**
         * One permit per buffer the test lets the app read.
         */
        private final Semaphore read = new Semaphore(0);
        /**
         * Released by the read once a buffer is filled, so listen waits for that buffer before
         * moving the clock.
         */
        private final Semaphore done = new Semaphore(0);
        private volatile AudioRecord microphone;
        private volatile Thread reader;
        volatile boolean stoppedWhileReading;
        /**
         * Kept across reads so the sine runs on without a jump at buffer edges.
         */
        private double phase;

        Loopback(double... heard) {
            this.heard = heard;
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
            // Each sound is given a duration of 1000 ms.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
            // Whichever AudioRecord asks for a source is kept, so listen and the read can check
            // its recording state.
            ShadowAudioRecord.setSourceProvider(record -> {
                microphone = record;
                return this;
            });
        }

        void listen(BooleanSupplier until) throws InterruptedException {
            // At most 40 buffers, 10 s of app time at 250 ms each, are fed.
            for (int buffer = 0; buffer < 40 && !until.getAsBoolean(); buffer++) {
                // Before the microphone exists, a permit is still given and may wait in the
                // semaphore for the first read; once recording stops, no buffer is handed over.
                if (microphone == null || microphone.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    read.release();
                    // A missing buffer only delays the test by up to 5 s; it does not fail it.
                    done.tryAcquire(5, TimeUnit.SECONDS);
                }
                AppDriver.pass(250);
            }
            // the microphone runs on: its last read returns, and the app's recording thread ends
            read.release();
            if (reader != null) {
                reader.join(5000);
            }
        }

        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            // a read blocks until the clock has run on, or the app stopped the microphone
            reader = Thread.currentThread();
            // The read waits in 20 ms slices, up to 1500 of them, so about 30 s.
            boolean ready = false;
            for (int wait = 0; !ready && wait < 1500; wait++) {
                try {
                    ready = read.tryAcquire(20, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // a device's read is not interrupted either
                }
                // The app stopped the microphone while this read was blocked; the flag lets the
                // first test assert this never happens.
                if (!ready && microphone.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    stoppedWhileReading = true;
                    return 0;
                }
            }
            // A wait that runs out returns 0 bytes.
            if (!ready) {
                return 0;
            }
            double hz = 0;
            synchronized (players) {
                for (MediaPlayer player : players) {
                    ShadowMediaPlayer shadow = shadowOf(player);
                    for (int i = 0; i < tones.length; i++) {
                        // The matched player's URI ends in "/" plus the raw resource id; a later
                        // match overrides an earlier one, and no started tone leaves hz at 0,
                        // which gives silence.
                        if (shadow.getState() == ShadowMediaPlayer.State.STARTED
                                && String.valueOf(shadow.getSourceUri()).endsWith("/" + tones[i])) {
                            hz = heard[i];
                        }
                    }
                }
            }
            // The data is 16-bit little-endian at amplitude 6000; at 500 Hz the phase grows by
            // 2π·500/44100, about 0.0712 rad per sample, and an odd final byte is left as it is.
            for (int i = 0; i + 1 < sizeInBytes; i += 2) {
                short sample = (short) (6000 * Math.sin(phase));
                phase += 2 * Math.PI * hz / 44100;
                audioData[offsetInBytes + i] = (byte) sample;
                audioData[offsetInBytes + i + 1] = (byte) (sample >> 8);
            }
            // Signalling only after the buffer is filled lets listen move the clock in step with
            // the data.
            done.release();
            return sizeInBytes;
        }
    }

    // face detection

    @Test
    public void aFaceSeenLongEnoughPassesTheFaceTest() {
        // Up to 30 frames with a face, 100 ms apart, stop once the screen changes; the extra
        // second lets the result be stored.
        frontCamera();
        MainActivity main = TestScreen.open(64, 53).get();
        Camera camera = showPreview(main);

        for (int frame = 0; frame < 30 && TestScreen.shown(main) instanceof FaceDetectionManualFragment; frame++) {
            shadowOf(camera).invokePreviewCallback(frame(camera, true));
            AppDriver.pass(100);
        }
        AppDriver.pass(1000);

        assertEquals(1, TestScreen.result(64));
        assertTrue(TestScreen.shown(main) instanceof DeviceCasingTestFragment);
    }

    // Seventy empty frames cover 7 s with no sound; by 8.1 s the fail beep plays, and once its one
    // second is over the test records 0.
    @Test
    public void noFaceWithinEightSecondsPlaysTheFailureSoundAndFails() {
        List<MediaPlayer> players = frontCamera();
        MainActivity main = TestScreen.open(64, 53).get();
        Camera camera = showPreview(main);

        for (int frame = 0; frame < 70; frame++) {
            shadowOf(camera).invokePreviewCallback(frame(camera, false));
            AppDriver.pass(100);
        }
        assertEquals("", playing(players));
        AppDriver.pass(1100);
        assertTrue(playing(players).endsWith("/" + R.raw.beep_fail));
        AppDriver.pass(1000);

        assertEquals(0, TestScreen.result(64));
        assertTrue(TestScreen.shown(main) instanceof DeviceCasingTestFragment);
    }

    // Positive asks again without adding a second manual test page; Negative skips, which records
    // -1 and moves on.
    @Test
    public void aRefusedCameraOffersTheTestAgainOrSkipsIt() {
        frontCamera();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = TestScreen.open(64, 53).get();
        AppDriver.answerPermissions(main, false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.pass(100);

        List<Fragment> pages = new ArrayList<>();
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // Pages are counted by their tag, so a duplicate added by the retry would be caught.
            if (FragmentType.MANUAL_TEST_FRAGMENT.name().equals(page.getTag())) {
                pages.add(page);
            }
        }
        assertEquals(1, pages.size());
        assertTrue(TestScreen.shown(main) instanceof FaceDetectionManualFragment);
        AppDriver.answerPermissions(main, false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.pass(100);
        assertEquals(-1, TestScreen.result(64));
        assertTrue(TestScreen.shown(main) instanceof DeviceCasingTestFragment);
    }

    // A result with no permissions and no grants, as a cancelled request delivers, must leave the
    // face test on screen.
    @Test
    public void anInterruptedCameraRequestLeavesTheFaceTestOnScreen() {
        frontCamera();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = TestScreen.open(64, 53).get();
        int requestCode = shadowOf(main).getLastRequestedPermission().requestCode;
        // The result is delivered here directly, not through Activity's dispatch, so the
        // pending-request flag that dispatch would clear is cleared by hand.
        ReflectionHelpers.setField(android.app.Activity.class, main, "mHasCurrentPermissionsRequest", false);
        main.onRequestPermissionsResult(requestCode, new String[0], new int[0]);
        AppDriver.pass(100);

        assertTrue(TestScreen.shown(main) instanceof FaceDetectionManualFragment);
    }

    /** The front camera (allowed), and the players of the app's sounds, which each last a second. */
    private List<MediaPlayer> frontCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        // Camera 0 is the front one, mounted at 270 degrees.
        ShadowCamera.addCameraInfo(0, info);
        List<MediaPlayer> players = new ArrayList<>();
        // Each sound lasts 1000 ms, which the face tests' one-second waits rely on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /** The sound playing now, or "". */
    private static String playing(List<MediaPlayer> players) {
        for (MediaPlayer player : players) {
            // The first player really playing wins; paused or finished players are skipped.
            if (shadowOf(player).isReallyPlaying()) {
                return String.valueOf(shadowOf(player).getSourceUri());
            }
        }
        return "";
    }

    /** The preview's surface is created, so the face test's camera starts; the camera it opened. */
    private static Camera showPreview(MainActivity main) {
        SurfaceView surface = (SurfaceView) ((ViewGroup) main.findViewById(R.id.preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // A copy is iterated so that a callback which adds or removes callbacks doesn't break the
        // loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The fragment's cameraSource field and its camera field are read by reflection, so the
        // test depends on those names.
        Object source = ReflectionHelpers.getField(TestScreen.shown(main), "cameraSource");
        return ReflectionHelpers.getField(source, "camera");
    }

    /** An NV21 preview frame: a dark room, with a face (a skin-coloured oval area) in the middle or not. */
    private static byte[] frame(Camera camera, boolean face) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        // NV21 is a full-size Y plane followed by V/U pairs at half width and half height, so for
        // a 640 x 480 preview that is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The face is an ellipse in the centre with semi-axes of a fifth of the width and
                // a third of the height.
                boolean skin = face && Math.pow((x - width / 2.0) / (width / 5.0), 2) + Math.pow((y - height / 2.0) / (height / 3.0), 2) < 1;
                nv21[y * width + x] = (byte) (skin ? 170 : 30);
                // Each 2 x 2 block shares one V/U pair: in a 640-wide frame, pixel (3, 5) gets
                // 307200 + 2·640 + 2 = 308482; the pair is written again for each of its pixels
                // with the same values.
                int chroma = width * height + (y / 2) * width + (x & ~1);
                // NV21 stores V first, then U.
                nv21[chroma] = (byte) (skin ? 150 : 128);
                nv21[chroma + 1] = (byte) (skin ? 105 : 128);
            }
        }
        return nv21;
    }
}
