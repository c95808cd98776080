/*
 * Runs a two-camera photo check: once the user agrees, it opens the front camera, shows a live
 * preview on a TextureView, takes a 1920x1080 JPEG after captureDelayMs, saves it, turns it
 * upright by its EXIF tag and shows it for approval. Next sends the photo over the socket client
 * and moves on to the back camera. After the last camera, the list of captured images and the pass
 * and fail buttons appear. Pass uploads every saved file as one multipart request, and fail
 * records a fail result. The camera callbacks, the zoom gesture and the button handlers all share
 * cameraDevice, captureSession, captureRequestBuilder and imageReader, and pause, stop and view
 * destruction close the camera.
 */
package app.barometer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ExifInterface;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CameraListAdapter;
import app.chat.BaseFragment;
import app.config.AppConstants;
import app.config.ApiField;
import app.config.PermissionRegistry;
import app.network.ApiFactory;
import app.network.ApiRequest;
import app.network.ResponseCallback;
import app.testing.TestController;

import com.caldalia.ApiController.APIInterface;
import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.customViews.IconView;
import com.caldalia.customViews.TouchImageView;
import com.caldalia.models.CameraPojo;
import com.caldalia.models.SocketDataSync;

import listeners.ItemClickListener;
import app.listeners.TestCallback;
import app.listeners.TestListener;

import translation.StringTranslator;

import utils.AppLogger;
import utils.AppSettings;
import utils.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * Besides being a screen, it serves as the test listener (onTestFailed), the item click listener
 * for the image list (onImageClicked) and a touch listener with step-based pinch zoom (onTouch).
 */
public class CaptureDeviceFragment extends BaseFragment implements TestListener, ItemClickListener, View.OnTouchListener {

    /**
     * Id passed to the latest openCamera call; both zoom handlers read this camera's
     * characteristics.
     */
    private String cameraId;
    /**
     * Id chosen by startCamera or advanceCamera; the surface listener reopens it, and takePicture
     * uses it as the photo file name.
     */
    String currentCameraId;
    /**
     * Set in onOpened and cleared by closeCamera, onDisconnected and onError; createPreviewSession
     * and takePicture need it non-null.
     */
    protected CameraDevice cameraDevice;
    /**
     * First SurfaceTexture output size the camera lists, used as the preview buffer size in
     * createPreviewSession.
     */
    private Size previewSize;
    /**
     * Reader of the most recent still capture; closeCamera closes it along with the device.
     */
    private ImageReader imageReader;
    private ProgressDialog progressDialog;
Handler handler;
CameraListAdapter cameraListAdapter;

    LinearLayout buttonLayout;
    private LinearLayout bottomView;
Context context;
LinearLayoutManager layoutManager;
    boolean testDone = false;
    /**
     * Preview request that updatePreview repeats; the zoom handlers write their crop region into
     * it.
     */
    protected CaptureRequest.Builder captureRequestBuilder;
    private Bitmap capturedBitmap;
    private TextureView textureView;
    private ImageView capturedImageView;
    private static final SparseIntArray orientationMap = new SparseIntArray();
View rootView;
    File imageFile;
    private Rect cropRect;
    static {
        orientationMap.append(Surface.ROTATION_0, 90);
        orientationMap.append(Surface.ROTATION_90, 0);
        orientationMap.append(Surface.ROTATION_180, 270);
        orientationMap.append(Surface.ROTATION_270, 180);
    }
    /**
     * Delay between a camera opening and its automatic shot; advanceCamera sets it back to 5000
     * for each following camera.
     */
    int captureDelayMs = 5000;
    /**
     * Preview session stored in onConfigured; updatePreview and the scale zoom both need it.
     */
    protected CameraCaptureSession captureSession;
private TestController casingReporter;
IconView iconView;
    AppSettings appPrefs;
    RecyclerView recyclerView;
    private ImageView previewImageView;
   ScrollView descriptionScrollView;
    private RelativeLayout acknowledgeView;
    private Button nextButton, retakeButton;
    Button yesButton, passButton, failButton;
    Activity activity;
    private FrameLayout mainLayout;

    private Handler backgroundHandler;
    Handler retryHandler;
    ArrayList<CameraPojo> cameraList;
    /**
     * Position in cameraList: 0 is the first (front) entry and picks the front toast and the
     * front_image upload key; any other index counts as back.
     */
    int currentCameraIndex = 0;
    /**
     * True from startCamera until advanceCamera passes the last camera or resetState runs.
     */
    boolean capturing = false;
    /**
     * Rebuilds the preview once a capture has finished, because a still capture runs in its own
     * session, which replaces the preview session.
     */
    final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            createPreviewSession();
        }
    };

    public CaptureDeviceFragment(TestCallback testCallback) {
    }
    /**
     * Scroll gates: each arrival at the bottom sends one ScrollDown, and a ScrollUp goes out only
     * on reaching the top after such a bottom event.
     */
    boolean canNotifyScroll = true, scrolledToBottom;

    /**
     * Opens the current camera once the texture has a surface, since createPreviewSession needs
     * textureView.getSurfaceTexture() to exist.
     */
    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera(currentCameraId);
        }
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false leaves releasing the SurfaceTexture to the app rather than to the
            // TextureView.
            return false;
        }
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };
/**
 * Starts the check at the first camera (index 0). cameraList must hold at least one entry, or
 * get(0) throws.
 */
private void startCamera(){
    textureView.setVisibility(View.VISIBLE);
    acknowledgeView.setVisibility(View.GONE);
    descriptionScrollView.setVisibility(View.GONE);
    acknowledgeView.setVisibility(View.GONE);
    // The listener covers a surface that is not ready yet; the direct openCamera call below covers
    // one that already is.
    textureView.setSurfaceTextureListener(surfaceTextureListener);

    currentCameraIndex = 0;
    String id = cameraList.get(0).getCameraId();

    currentCameraId = id;
    openCamera(id);

    capturing = true;
}
    /**
     * Closes the current camera, then either opens the next entry or ends capturing. With two
     * entries, index 0 becomes 1 and opens id "0"; at index 1 the check 1 < 1 fails, so the list
     * and the pass/fail buttons are shown instead.
     */
    private void advanceCamera() {
        textureView.setVisibility(View.VISIBLE);
        capturedImageView.setVisibility(View.INVISIBLE);
        closeCamera();
        if (currentCameraIndex < cameraList.size() - 1){
                    // Each camera gets the full preview time before its automatic shot.
                    captureDelayMs = 5000;

                    int nextCameraIndex = currentCameraIndex + 1;
                    currentCameraIndex = nextCameraIndex;
                    String id = cameraList.get(nextCameraIndex).getCameraId();
                    currentCameraId = id;
                    openCamera(id);
        } else {
            {
                MainActivity mainActivity = (MainActivity) activity;
                capturing = false;
                textureView.setVisibility(View.INVISIBLE);
                capturedImageView.setVisibility(View.INVISIBLE);
                currentCameraIndex = 0;
                recyclerView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
                // Refreshes the list so it shows the bitmaps that the Next handler stored on each
                // entry.
                cameraListAdapter.notifyDataSetChanged();

            }
        }
    }
    /**
     * Closes the device and the reader and nulls both fields, so a repeated call does nothing and
     * null checks elsewhere see the camera as closed.
     */
    private void closeCamera() {
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }
    /**
     * Fills cameraList with two entries in a fixed order, camera id "1" first and then "0";
     * startCamera and the front/back logic depend on this order. An existing list is cleared and
     * reused rather than replaced.
     */
    private void populateCameraList() {
        if (cameraList == null)
            cameraList = new ArrayList<>();
        else cameraList.clear();

        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        // Front camera first, then back camera
        try {
            CameraPojo cameraPojo = new CameraPojo();

            cameraPojo.setCameraId("1");
            cameraList.add(cameraPojo);
            cameraPojo = new CameraPojo();

            cameraPojo.setCameraId("0");
            cameraList.add(cameraPojo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Deletes the file recorded on each entry. Any exception, for example from an entry without a
     * file, ends the loop for the remaining entries and is only printed.
     */
    private void deleteCapturedFiles() {
        try {
            for (int i = 0; i < cameraList.size(); i++) {
                File file = cameraList.get(i).getFilePath();
                if (file.exists()) file.delete();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Distance between the first two pointers, so the event must carry at least two. Example:
     * points (0,0) and (3,4) give 5.
     */
    private float getPinchDistance(MotionEvent event) {
        final float x = event.getX(0) - event.getX(1);  // x-coordinate distance
        final float y = event.getY(0) - event.getY(1);  // y-coordinate distance
        return (float) Math.sqrt(x * x + y * y);    // Pythagorean theorem: calculate distance from the coordinate differences
    }
    /**
     * Returns the JPEG rotation in degrees, or 0 when the orientation is unknown. The +360 keeps
     * the sum non-negative, because Java's % keeps the sign. Example: a back camera with sensor 90
     * at device angle 85 rounds to 90 and gives (90+90+360)%360 = 180. A front camera with sensor
     * 270 at 90 negates to -90 and gives (270-90+360)%360 = 180.
     */
    private int getJpegOrientation(CameraCharacteristics c, int deviceOrientation) {
        if (deviceOrientation == OrientationEventListener.ORIENTATION_UNKNOWN) return 0;
        int sensorOrientation = c.get(CameraCharacteristics.SENSOR_ORIENTATION);

        // Round device orientation to a multiple of 90
        deviceOrientation = ((deviceOrientation + 45) / 90) * 90;

        // Reverse device orientation for front-facing cameras
        boolean facingFront = c.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
        if (facingFront) deviceOrientation = -deviceOrientation;

        // Calculate desired JPEG orientation relative to camera orientation to make
        // the image upright relative to the device orientation

        return (sensorOrientation + deviceOrientation + 360) % 360;
    }

    /**
     * Inflates and wires the layout only once; later calls return the same rootView with its
     * listeners intact.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_capture_device_condition, container, false);
            initViews();
        }

        return rootView;
    }
    /**
     * Runs once per rootView. The camera list must exist before setupRecyclerView hands it to the
     * adapter, and textureView must be found before setupZoom attaches its touch listener.
     */
    private void initViews() {
        try {
            closeCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
        registerPermission();
        appPrefs = AppSettings.getInstance(getActivity());
        context = getActivity();
        casingReporter = TestController.getInstance(getActivity());
        updateTestState(getActivity(), false, 90, this);
        ((TextView) rootView.findViewById(R.id.camera_desTV)).setText(Html.fromHtml(new StringTranslator().translate(getResources().getString(R.string.tagcamera_new_des), getActivity())));
       mainLayout = (FrameLayout) rootView.findViewById(R.id.mainLyt);
     yesButton=(Button) rootView.findViewById(R.id.camera_yesTV);
     retakeButton = rootView.findViewById(R.id.retake);
        nextButton = rootView.findViewById(R.id.next);
       descriptionScrollView=(ScrollView) rootView.findViewById(R.id.camera_desRL);
        iconView=rootView.findViewById(R.id.imgd);
        acknowledgeView = rootView.findViewById(R.id.ackknowledgeView);
      previewImageView = rootView.findViewById(R.id.camera_previewImage);
        bottomView = (LinearLayout) rootView.findViewById(R.id.bottomView);
        activity = getActivity();
        context = getActivity();
        capturedImageView = rootView.findViewById(R.id.img_prv);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcycleVw);
        buttonLayout = rootView.findViewById(R.id.ll_btn);
        passButton = (Button) rootView.findViewById(R.id.btnCamPass);
        failButton = (Button) rootView.findViewById(R.id.btnCamFail);
        populateCameraList();
        setupRecyclerView();
        try {
            setupScrollListener();
        } catch (Exception e) {
            e.printStackTrace();
        }

        failButton.setOnClickListener(this);
        passButton.setOnClickListener(this);
        retakeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        textureView = rootView.findViewById(R.id.texture);
        setupZoom();
      // Starts capturing only when CAMERA permission is already granted; otherwise it requests it
      // with code 200 and returns without opening a camera.
      yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateTestState(getActivity(), true, 90, null);

                updateTestState(getActivity(),false,90,CaptureDeviceFragment.this);
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            200
                    );
                    return;
                }
                startCamera();
            }
        });
        // Both overrides only call the superclass, so list scrolling triggers nothing here.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });

    }
    /**
     * Shows the front or back toast by currentCameraIndex, reads the preview size from the
     * camera's stream map and opens the device; cameraStateCallback then builds the preview and
     * schedules the shot. A null handler delivers the callbacks on the calling thread's looper.
     */
    private void openCamera(String id) {
        StringTranslator stringTranslator = new StringTranslator();
        String toastFront = stringTranslator.translate(getString(R.string.tagCaptureDevice_frontToast), getActivity());
        String toastBack = stringTranslator.translate(getString(R.string.tagCaptureDevice_backToast), getActivity());
        Toast toast;
        MainActivity mainActivity;
        mainActivity = (MainActivity) activity;
        if (currentCameraIndex == 0){
            toast = Toast.makeText(context,toastFront,Toast.LENGTH_LONG);
        }
        else {
            toast = Toast.makeText(context, toastBack, Toast.LENGTH_LONG);
        }
        toast.show();

       CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        Log.e("AndroidCameraApi", "is camera open");
        try {
            cameraId = id;
           CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            // Takes whichever size the camera lists first; the order is up to the device.
            previewSize = map.getOutputSizes(SurfaceTexture.class)[0];

            // CameraManager.openCamera throws SecurityException without CAMERA permission, so the
            // check runs again here and requests the permission instead.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        200
                );
                return;
            }

            cameraManager.openCamera(cameraId, cameraStateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        Log.e("AndroidCameraApi", "openCamera X");

    }
    /**
     * Drives the capture after openCamera: on open it stores the device, starts the preview and
     * posts tryCapture. On disconnect or error it closes the device.
     */
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {

            Log.e("AndroidCameraApi", "onOpened");
            cameraDevice = camera;
            createPreviewSession();
            // the photo is taken once the preview has run for captureDelayMs
            if (handler == null) handler = new Handler();
            // Drops any shot still pending from an earlier open, so each open fires exactly one
            // tryCapture.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(CaptureDeviceFragment.this::tryCapture, captureDelayMs);

        }
        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            // Clears the field only if it still refers to this camera, so a device opened since
            // then is kept.
            if (cameraDevice == camera) {
                cameraDevice = null;
            }
        }
        @Override
        public void onError(CameraDevice camera, int error) {
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        }
    };
    /**
     * Returns a rotated copy and recycles the input, so callers must use only the returned bitmap.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int rotationAngle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        Log.e("AndroidCameraApi", "imagerotated");
        return rotatedBitmap;
    }
    /**
     * Writes the bitmap as PNG and overwrites the file; the quality argument has no effect for
     * PNG. A null file or an I/O error is only logged.
     */
    private void saveBitmap(File mediaFile, Bitmap bitmap) {
        if (mediaFile == null) {
            Log.d("AndroidCameraApi", "Error creating media file, check storage permissions: ");
        } else {
            try {
                FileOutputStream fos = new FileOutputStream(mediaFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                Log.d("AndroidCameraApi", "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d("AndroidCameraApi", "Error accessing file: " + e.getMessage());
            }
        }
    }

    /**
     * Sends one photo over the socket as Base64 of a quality-5 JPEG, keyed front_image for index 0
     * and back_image otherwise. It sends nothing while the socket is missing or disconnected, and
     * errors are only printed.
     */
    private void uploadImage(Bitmap bitmap, int cameraIndex) {
        String cameraSide;
        if (cameraIndex == 0)
            cameraSide = "front_image";
        else cameraSide = "back_image";
        try {
            if (socketClient != null && socketClient.socket.connected()) {
                byte[] imageCompressed = compressToJpeg(bitmap);
                String encodedImageCompressed = Base64.encodeToString(imageCompressed, Base64.DEFAULT);
                socketClient.sendCaptureDeviceEvent(getActivity(), encodedImageCompressed, "capture-device", AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.qrCodeId, cameraSide);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The adapter is given cameraList itself, so setting images on entries and calling
     * notifyDataSetChanged is enough to refresh the row.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        cameraListAdapter = new CameraListAdapter(context, cameraList, this);
        recyclerView.setAdapter(cameraListAdapter);
    }
    /**
     * Distance between two fingers at the previous multi-touch event in onTouch; 0 means no pinch
     * has been seen yet.
     */
    public float lastPinchDistance = 0f;
    /**
     * Zoom level of onTouch in steps, from 1 up to just under ten times the maximum digital zoom.
     */
    public int zoomStep = 1;
    /**
     * Zoom factor of the scale gesture; it stays between 1 and the camera's maximum digital zoom.
     */
    private float currentZoom = 1.0f; // Initial zoom level
    /**
     * Pinch zoom on the preview: each scale factor multiplies currentZoom, which is clamped to
     * 1..maxZoom, and a centred crop is set. Example: an active array of 4000x3000 at zoom 2 gives
     * a crop of 2000x1500 at x 1000, y 750, i.e. Rect(1000,750,3000,2250). currentZoom is updated
     * before the session checks, so it also grows while no session exists.
     */
    private void setupZoom() {
        ScaleGestureDetector.SimpleOnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Get the current zoom factor
                CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);

                CameraCharacteristics characteristics = null;
                try {
                    characteristics = manager.getCameraCharacteristics(cameraId);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }

                    Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

                    float newZoom = detector.getScaleFactor();

                    if (maxZoom == null) {
                        return false;
                    }

                    Rect activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    if (activeArraySize == null) {
                        return false;
                    }

                    // The pinch scales the zoom, kept within its limits (min and max)
                    currentZoom *= newZoom;
                    if (currentZoom < 1) {
                        currentZoom = 1;
                    }

                    if (currentZoom > maxZoom) {
                        currentZoom = maxZoom;
                    }


                    if (captureRequestBuilder == null) {
                        return false;
                    }

                    if (captureSession == null) {
                        return false;
                    }

                    // Calculate the crop rectangle based on the zoom factor
                    int cropWidth = (int) (activeArraySize.width() / currentZoom);
                    int cropHeight = (int) (activeArraySize.height() / currentZoom);
                    int cropX = (activeArraySize.width() - cropWidth) / 2;
                    int cropY = (activeArraySize.height() - cropHeight) / 2;
                    Rect cropRect = new Rect(cropX, cropY, activeArraySize.width() - cropX, activeArraySize.height() - cropY);

                    // Set the crop rectangle, and run the preview with it
                    captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRect);
                    updatePreview();

                // handled: the next scale factor counts from this one
                return true;
            }
        };

        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getActivity(), scaleGestureListener);

        // Every touch on the preview goes to the detector; returning true keeps the later events
        // of the gesture coming here.
        textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleGestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * This method display image in full screen
     *
     * @param index selected image position.
     */
    private void showFullImage(int index) {
        // index must be a valid position in cameraList; the dialog shows the bitmap stored on that
        // entry.
        Dialog dialog = new Dialog(context, R.style.CodeFont);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        View row = LayoutInflater.from(context).inflate(R.layout.touch_image, null);
        dialog.setContentView(row);
        TouchImageView imageView = (TouchImageView) row.findViewById(R.id.imageView);
        ImageView btnClose = (ImageView) row.findViewById(R.id.btn_close1);
        imageView.setImageBitmap(cameraList.get(index).getImage());
        dialog.show();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }
    /**
     * The custom layout is set after the first show, because a ProgressDialog installs its own
     * content when it is first shown, which would replace a layout set earlier. It cannot be
     * cancelled, so it stays up until hideProgress.
     */
    public void showProgress() {
        progressDialog = new ProgressDialog(getActivity());

        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progressdialog);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }
    /**
     * Disables and greys out retake, next, pass and fail together.
     */
    public void disableButtons() {
        retakeButton.setEnabled(false);
        nextButton.setEnabled(false);
        passButton.setEnabled(false);
        failButton.setEnabled(false);

        retakeButton.setBackgroundResource(R.drawable.disabled_btn);
        nextButton.setBackgroundResource(R.drawable.disabled_btn);
        passButton.setBackgroundResource(R.drawable.disabled_btn);
        failButton.setBackgroundResource(R.drawable.disabled_btn);

    }
    @Override
    public void onImageClicked(int position) {
        showFullImage(position);
    }
    /**
     * The two try blocks are separate, so a failure while resetting the camera still lets the
     * state update and the deletion of the captured files run.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            resetState();
        } catch (Exception e) {
            e.printStackTrace();
        }
     try {
      updateTestState(getActivity(), true, 90, null);

         deleteCapturedFiles();
     }
        catch (Exception e) {
         e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        Log.e("AndroidCameraApi", "onPause");
        // Cancels the pending tryCapture so no shot fires at a camera that is about to close.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        // onResume opens the camera again
        closeCamera();
        super.onPause();
    }
    /**
     * Builds a preview-only session: one request targets a new Surface on the texture, and once
     * the session is configured it is stored and updatePreview starts repeating. Called after each
     * open and after each still capture. Needs the surface, previewSize and cameraDevice to be
     * set, or the exception is only printed.
     */
    protected void createPreviewSession() {
        try {
            try {
                SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                Surface previewSurface = new Surface(surfaceTexture);
                captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                captureRequestBuilder.addTarget(previewSurface);
                cameraDevice.createCaptureSession(Arrays.asList(previewSurface),
                        new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(CameraCaptureSession session) {
                                // The camera may have closed while the session was configuring;
                                // the session is not stored then.
                                if (cameraDevice == null) {
                                    return;
                                }
                                captureSession = session;
                                updatePreview();
                            }
                            @Override
                            public void onConfigureFailed(CameraCaptureSession session) {
                                Toast.makeText(context, "Configuration change", Toast.LENGTH_SHORT).show();
                            }
                        }, null);
            } catch (CameraAccessException e) {

                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Nulls the dialog after dismissing it, so a second call does nothing.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Closes the camera, sets progress back to the first camera and cancels any pending shot;
     * retryHandler is also dropped.
     */
    public void resetState() {
        closeCamera();
        capturing = false;
        currentCameraIndex = 0;
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            Log.e("AndroidCameraApi", "HANDLERRemove");
        }
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler = null;
            Log.e("AndroidCameraApi", "ChangeHANDLERRemove");

        }

    }
    /**
     * Takes one still: a fixed 1920x1080 JPEG reader and the preview surface form a new session,
     * and one capture request targets only the reader. The image listener writes the JPEG to
     * currentCameraId + ".jpg", turns it upright by EXIF, saves it again and shows it on the
     * acknowledge view. After the capture, the preview session is rebuilt.
     */
    protected void takePicture() {
        if (cameraDevice == null) {
            Log.e("AndroidCameraApi", "cameraDevice is null");
            return;
        }
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraDevice.getId());
            Size[] jpegSizes = null;
            if (characteristics != null) {
                jpegSizes = characteristics
                        .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                        .getOutputSizes(ImageFormat.JPEG);
            }
            int width = 1920;
            int height = 1080;
            //Capture image with custom size
            ImageReader reader = ImageReader.newInstance(width, height, ImageFormat.JPEG, 1);
            // the reader of an earlier capture goes; closeCamera closes this one
            if (imageReader != null) imageReader.close();
            imageReader = reader;
            List<Surface> outputSurfaces = new ArrayList<Surface>(2);
            outputSurfaces.add(reader.getSurface());
            outputSurfaces.add(new Surface(textureView.getSurfaceTexture()));
            final CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureBuilder.addTarget(reader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_USE_SCENE_MODE);
            // Orientation
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            // the screen turns against the device: its rotation in degrees the way the device turned
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, getJpegOrientation(characteristics, (360 - rotation * 90) % 360));
         final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss");
            final Date date = new Date();
            dateFormat.format(date);
         File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ExampleApp_partner_Online");
            try {

                File mediaStorageDir = new File(file.toString() + File.separator);
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
            } catch (Exception e) {
                Log.e("saveToExternalStorage()", e.getMessage());
            }
            // Named after the camera id, so a retake of the same camera overwrites the earlier
            // file.
            imageFile = new File(file.toString() + File.separator, currentCameraId + ".jpg");
            ImageReader.OnImageAvailableListener readerListener = new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    Image image = null;
                    try {
                        textureView.setVisibility(View.INVISIBLE);

                        image = reader.acquireNextImage();
                        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                        byte[] bytes = new byte[buffer.capacity()];
                        buffer.get(bytes);
                        // The raw JPEG is written first because rotateImageByExif reads the
                        // orientation tag back from this file.
                        save(bytes);

                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                        Uri selectedImage = Uri.fromFile(imageFile);
                        // Example: a file tagged ORIENTATION_ROTATE_90 yields a bitmap turned 90
                        // degrees; an untagged one comes back unchanged.
                        capturedBitmap = rotateImageByExif(context, bitmap, selectedImage, activity);
                        // Overwrites the raw JPEG with the upright pixels, so the later upload in
                        // submitCondition sends the rotated image.
                        saveBitmap(imageFile, capturedBitmap);
                        acknowledgeView.setVisibility(View.VISIBLE);
                        bottomView.setVisibility(View.GONE);
                        // The preview image is set through runOnUiThread because the listener runs
                        // on the thread of the handler given to the reader.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                previewImageView.setImageBitmap(capturedBitmap);
                            }
                        });

                        if (currentCameraIndex < cameraList.size() - 1) {
                            bottomView.setVisibility(View.VISIBLE);
                        } else {
                            bottomView.setVisibility(View.VISIBLE);
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (image != null) {
                            image.close();
                        }
                    }
                }
                // Writes the raw bytes to imageFile and closes the stream even if the write fails;
                // the exception still reaches onImageAvailable.
                private void save(byte[] bytes) throws IOException {
                    OutputStream output = null;
                    try {
                        output = new FileOutputStream(imageFile);
                        output.write(bytes);
                    } finally {
                        if (null != output) {
                            output.close();
                        }
                    }
                }
            };
            reader.setOnImageAvailableListener(readerListener, backgroundHandler);
            // Runs when the still capture finishes and switches back to a preview-only session.
            final CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    createPreviewSession();
                }
            };
            cameraDevice.createCaptureSession(outputSurfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        try {
                            // A single capture, not a repeating request, so exactly one image
                            // reaches the reader.
                            session.capture(captureBuilder.build(), captureListener, backgroundHandler);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
    /**
     * Applies auto control mode and repeats the current builder on captureSession. Zoom changes
     * need this call so the new crop reaches the streamed frames. captureRequestBuilder and
     * captureSession must both be set.
     */
    protected void updatePreview() {
        if (cameraDevice == null) {
            Log.e("AndroidCameraApi", "updatePreview error, return");
        }
        captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        try {
            captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
    /**
     * Quality 5 of 100 makes the socket payload small; Base64 encoding later adds about a third to
     * its size.
     */
    public byte[] compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 5, stream);
        return stream.toByteArray();
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.e("AndroidCameraApi", "onResume");
        MainActivity mainActivity = (MainActivity) activity;
        HeaderFragment fragment = (HeaderFragment) findFragment(R.id.headerContainer);
        if (fragment != null) {
            // After onTestFailed the test is marked done on return. Otherwise it stays pending
            // and the preview is reopened.
            if (testDone) {
                mainActivity.onTestStateChanged(AppSettings.stateCompleted, true);
                showConditionDone();

            } else {
                // The camera is reopened only while the preview is visible and a camera has been
                // chosen, meaning capturing was under way when the screen paused.
                if (textureView.isAvailable()) {
                    if (textureView.getVisibility() == View.VISIBLE) {
                        if (currentCameraId != null)
                            openCamera(currentCameraId);
                    }
                }

                mainActivity.onTestStateChanged(AppSettings.statePending, true);
            }
        }
    }

    /**
     * Stores a fail result and shows the finished state; testDone makes a later onResume report
     * the test as completed.
     */
    @Override
    public void onTestFailed() {
        testDone = true;
        appPrefs.setTestResult(context, appPrefs.getFailResult());
        showConditionDone();
    }
    /**
     * Posted from onOpened. It shoots only while the preview is visible and no alertDialog is
     * showing; otherwise the shot is skipped, not postponed.
     */
    public void tryCapture() {
            if (textureView.getVisibility() == View.VISIBLE) {

                if (alertDialog == null) {

                    takePicture();

                }

                else {

                    if (!alertDialog.isShowing()) {
                        takePicture();

                    }
                }
            }
    }
    /**
     * Checks the same visibility and dialog conditions as tryCapture before calling takePicture.
     */
    public void retryCapture() {
            if (textureView.getVisibility() == View.VISIBLE) {
                if (alertDialog == null) {
                    takePicture();
                } else {
                    if (!alertDialog.isShowing()) {
                        takePicture();
                    }
                }
            }
    }
    /**
     * Closes the camera again; after onPause the fields are already null, so this call does
     * nothing.
     */
    @Override
    public void onStop() {
        super.onStop();
        closeCamera();

    }
   public void removeLayout(){
      try{hideLayout(mainLayout);}
       catch (Exception e){
           e.printStackTrace();
       }
   }
   /**
    * Marks the test state and ends the test through finishTest. In offline mode it first disables
    * the yes button, sets testDone and stores a fail result. Any exception is swallowed without a
    * log.
    */
   public void showConditionDone(){
      try{ updateTestState(context, true, 90, this);

       {
          MainActivity mainActivity = (MainActivity) getActivity();

          if (AppConstants.isOfflineMode) {
              iconView.setStatusDrawable(getResources().getDrawable(R.drawable.ic_device_condition), false,getActivity());
              yesButton.setEnabled(false);
              yesButton.setBackgroundResource(R.drawable.disabled_btn);
              testDone = true;
              appPrefs.setTestResult(context, appPrefs.getFailResult());


          }
           finishTest(mainActivity,
           false);
      }
      }
      catch (Exception e){

      }
   }
    /**
     * Pass and fail need the network: pass reports the casing as passed and uploads through
     * submitCondition, while fail reports failure, ends the test and deletes the files without
     * uploading. Next sends the current photo and moves on to the next camera, and Retake reopens
     * the same camera.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCamPass: {
                updateTestState(getActivity(), true, 90, this);
                if (AppSettings.isNetworkAvailable( getActivity())) {
                    passButton .setEnabled(false);
                    failButton.setEnabled(false);
                    passButton.setBackgroundResource(R.drawable.disabled_btn);
                    failButton.setBackgroundResource(R.drawable.disabled_btn);
                    updateTestState(getActivity(), true, 90, this);
                    // The result is reported before the upload, so it stands even if
                    // submitCondition fails later.
                    casingReporter.onSensorData(true, "Device Casing", 90);
                    appPrefs.setTestResult(context, AppSettings.getInstance(getActivity()).getPassResult());
                    submitCondition();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.api_error_toast), Toast.LENGTH_LONG).show();
                }
              break;
            }

            case R.id.btnCamFail: {
                updateTestState(getActivity(), true, 90, this);
                if (AppSettings.isNetworkAvailable( getActivity())) {
                    passButton.setEnabled(false);
                    failButton.setEnabled(false);
                    passButton.setBackgroundResource(R.drawable.disabled_btn);
                    failButton.setBackgroundResource(R.drawable.disabled_btn);
                    updateTestState(getActivity(), true, 90, this);
                    casingReporter.onSensorData(false, "Device Casing", 90);
                    appPrefs.setTestResult(context, appPrefs.getFailResult());

                    showConditionDone();
                    deleteCapturedFiles();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.api_error_toast), Toast.LENGTH_LONG).show();


                }
                break;
            }
            case R.id.next: {
                if (AppSettings.isNetworkAvailable( getActivity())) {
                    updateTestState(getActivity(), true, 90, null);

                    updateTestState(getActivity(),false,90,this);
                    retakeButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    // Runs before the runnable below, while currentCameraIndex still points at the
                    // camera that took this photo, so the right upload key is chosen.
                    uploadImage(capturedBitmap, currentCameraIndex);


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("AndroidCameraApi", "imageset");

                            capturedImageView.setVisibility(View.VISIBLE);
                            capturedImageView.setImageBitmap(capturedBitmap);
                            // The bitmap and file are stored before advanceCamera, which
                            // increments currentCameraIndex; reversing the order would store them
                            // on the next entry.
                            cameraList.get(currentCameraIndex).setImage(capturedBitmap);
                            cameraList.get(currentCameraIndex).setFilePath(imageFile);
                            acknowledgeView.setVisibility(View.GONE);

                            advanceCamera();


                            retakeButton.setEnabled(true);
                            nextButton.setEnabled(true);

                        }
                    });

                } else {
                    Toast.makeText(getActivity(), getString(R.string.please_check_internet_Connection), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.retake: {
                updateTestState(getActivity(), true, 90, null);
                updateTestState(getActivity(),false,90,this);
                retakeButton.setEnabled(false);
                nextButton.setEnabled(false);

                // The index is decremented so advanceCamera's increment lands on the same camera
                // again. Example: at index 1 it goes to 0, advanceCamera sees 0 < 1 and reopens
                // index 1; at index 0 it goes to -1 and reopens index 0.
                int previousCameraIndex = currentCameraIndex;
                int lastIndex = cameraList.size() - 1;
                acknowledgeView.setVisibility(View.GONE);
               {
                    currentCameraIndex--;
                }
                advanceCamera();

                retakeButton.setEnabled(true);
                nextButton.setEnabled(true);
                break;
            }
        }
    }
    /**
     * Uploads each entry's file as a multipart part named "image", using a copy prepared with an
     * index prefix such as "0_". An entry that throws leaves a null slot in the array. Every
     * callback path hides the progress dialog. On failure or refusal it re-enables pass and fail;
     * only a successful response whose body reports success ends the test and deletes the files.
     */
    public void submitCondition() {
        showProgress();
        MultipartBody.Part[] imageParts = new MultipartBody.Part[cameraList.size()];
        for (int i = 0; i < cameraList.size(); i++) {
            try {
                AppLogger.log("NNNN", "requestUploadSurvey: survey image " + i + " " + String.valueOf(cameraList.get(i)));
                File file = null;

                file = FileHelper.prepareFile(getActivity(), cameraList.get(i).getFilePath().getAbsolutePath(), i + "_");

                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                imageParts[i] = MultipartBody.Part.createFormData("image", file.getName(), requestBody);

                RequestBody.create(MediaType.parse("text/plain"), file.getName());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        APIInterface apiInterface = ApiFactory.createRetrofit(getActivity()).create(APIInterface.class);
        AppSettings settings = AppSettings.getInstance(getActivity());
        // The request carries the UDI value from settings, or "" if none is stored.
        new ApiRequest<Response<SocketDataSync>>().execute(apiInterface.submitCaptureDeviceCondition(imageParts, settings.getString(getActivity(), ApiField.UDI.name(), "")), getActivity(), new ResponseCallback<Response<SocketDataSync>>() {
            @Override
            public void onError(Throwable throwable) {
                String errorMessage = "";
                try {
                    StringTranslator st = new StringTranslator();

                    // An unknown host gets the translated no-internet toast, followed by the raw
                    // exception message below.
                    if (throwable instanceof UnknownHostException) {
                        errorMessage = st.translate(getString(R.string.tagNoInternet), getActivity());

                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }

                    hideProgress();
                    failButton.setEnabled(true);
                    passButton.setEnabled(true);
                    Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_LONG).show();
                    AppLogger.log("error", throwable.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onRefused(Response<SocketDataSync> response) {
                try {
                    SocketDataSync socketDataSync;
                   failButton.setEnabled(true);
                    passButton.setEnabled(true);
                    socketDataSync = response.body();
                    // Shows the message from the body when there is one, otherwise the HTTP status
                    // message.
                    Toast.makeText(getContext(), socketDataSync != null ? socketDataSync.getMessage() : response.message(), Toast.LENGTH_LONG).show();
                    hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNext(Response<SocketDataSync> response) {
                try {
                    if (response.isSuccessful()) {
                        SocketDataSync socketDataSync;
                        socketDataSync = response.body();
                        if (socketDataSync != null) {
                            if (socketDataSync.isSuccess()) {
                                showConditionDone();
                                deleteCapturedFiles();
                            } else {
                                Toast.makeText(getContext(), socketDataSync.getMessage(), Toast.LENGTH_LONG).show();

                            }
                        }
                    }
                    hideProgress();
                } catch (Exception e) {
                    hideProgress();
                    e.printStackTrace();
                }
            }



        });

    }

    /**
     * Step-based pinch zoom: the steps run up to ten times the maximum zoom, and each step crops
     * 1/100 of the zoomable margin, rounded down to a multiple of 4. Example: a 4000x3000 array
     * with maxZoom 4 gives 40 steps; at step 5, the width 39*5 = 195 becomes 192 and the height
     * 29*5 = 145 becomes 144, giving Rect(192,144,3808,2856). It only sets the builder; the crop
     * takes effect when the builder is next built and repeated.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        try {
            CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);

          CameraCharacteristics chars = manager.getCameraCharacteristics(cameraId);
            float maxZoom = chars.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            maxZoom*=10;
            Rect activeRect = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            event.getAction();
            if (event.getPointerCount() > 1) {
                // handling multi touch
                float currentFingerDis = getPinchDistance(event);
                // The first multi-touch event only records the distance, since there is nothing to
                // compare it with yet.
                if (lastPinchDistance != 0) {
                    // fingers moved apart: zoom in one step
                    if (currentFingerDis > lastPinchDistance && maxZoom > zoomStep) {
                        zoomStep++;

                        // fingers moved together: zoom out, but not below the first step
                    } else if (currentFingerDis < lastPinchDistance && zoomStep > 1) {
                        zoomStep--;
                    }

                    int minW = (int) (activeRect.width() / maxZoom);
                    int minH = (int) (activeRect.height() / maxZoom);
                    int difW = activeRect.width() - minW;
                    int difH = activeRect.height() - minH;
                    int cropW = difW / 100 * (int) zoomStep;
                  int cropH = difH / 100 * (int) zoomStep;
                    cropW -= cropW & 3;
                    cropH -= cropH & 3;
                    cropRect = new Rect(cropW, cropH, activeRect.width() - cropW, activeRect.height() - cropH);
                    captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRect);
                }
                lastPinchDistance = currentFingerDis;
            }
        } catch (CameraAccessException e) {
            // A camera access failure is thrown on as an unchecked exception instead of being
            // swallowed.
            throw new RuntimeException("can not access camera.", e);
        }
        return true;
    }
    /**
     * Starts the whole check again from the first (front) camera.
     */
    public void restartCamera() {


        startCamera();

    }
    /**
     * Reads the EXIF orientation tag from the saved file and rotates to match. Above API 23 the
     * tag is read from a content-resolver stream, since the stream constructor needs API 24; older
     * versions read it by file path. Flipped, undefined or missing tags return the input bitmap
     * unchanged.
     */
    public Bitmap rotateImageByExif(Context context, Bitmap img, Uri imgPath, Activity activity) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(imgPath);
        ExifInterface exif;
        if (Build.VERSION.SDK_INT > 23)
            exif = new ExifInterface(input);
        else
            exif = new ExifInterface(imgPath.getPath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        input.close();

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateBitmap(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateBitmap(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateBitmap(img, 270);
            default:
                Log.e("AndroidCameraApi", "default");
                return img;
        }

    }

    /**
     * Puts CAMERA with the value true into the shared permission map.
     */
    public void registerPermission() {
        PermissionRegistry.getPermissionMap().put(Manifest.permission.CAMERA, true);
    }

    /**
     * Needs API 23, where setOnScrollChangeListener first exists; on older versions nothing is
     * attached. Reaching the bottom means the last child's bottom equals height plus scrollY.
     * Example: a bottom of 2000 with height 800 and scrollY 1200 gives 0. The events go to the
     * socket only when a client exists, but the flags flip either way.
     */
    void setupScrollListener(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppSettings appPrefs = AppSettings.getInstance(getActivity());
                descriptionScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        if (descriptionScrollView.getChildAt(descriptionScrollView.getChildCount() - 1).getBottom()
                                - (descriptionScrollView.getHeight() + descriptionScrollView.getScrollY()) == 0) {
                            //scroll view is at bottom
                            if (canNotifyScroll){
                                Log.d("bottom", "bootom 0");
                                canNotifyScroll=false;
                                if (socketClient != null)
                                    socketClient.sendScreenScroll("ScrollDown", appPrefs.getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.qrCodeId, "capture-device");
                                scrolledToBottom=true;
                            }
                        } else {
                            if (descriptionScrollView.getScrollY() == 0) {
                                //scroll view is at top
                                if (scrolledToBottom) {
                                    Log.d("bottom", "top");
                                    scrolledToBottom=false;
                                    if (socketClient != null)
                                        socketClient.sendScreenScroll("ScrollUp", appPrefs.getString(getActivity(), AppConstants.androidIdKey, ""), MainActivity.qrCodeId, "capture-device");
                                    canNotifyScroll = true;
                                }
                            }
                            }


                    }

                });
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
