package com.caldalia.customViews;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import app.listeners.TestStepListener;

/**
 * Runs a camera's preview for face detection: every preview frame goes to the face detector (whose
 * processor hands the faces to their trackers) and then to the test step. The state is
 * STATE_RUNNING while the preview runs, STATE_STOPPED otherwise.
 */
public class FaceCameraSource {
    public static final int STATE_STOPPED = 0;
    public static final int STATE_RUNNING = 1;

    private final Context context;
    private final FaceDetector detector;
    private final TestStepListener listener;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int requestedWidth = 640;
    private int requestedHeight = 480;
    private float requestedFps = 30f;

    private Camera camera;
    private Camera.Size previewSize;
    private int frameRotation;
    private int state = STATE_STOPPED;

    private FaceCameraSource(Context context, FaceDetector detector, TestStepListener listener) {
        this.context = context;
        this.detector = detector;
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    /** The size of the frames the camera delivers; null before start. */
    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Opens the camera of the requested facing and starts its preview on the holder's surface.
     * Fails when the device has no such camera or it can't be opened.
     */
    public synchronized void start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
            }
        }
        if (cameraId < 0) {
            throw new IOException("No camera faces " + facing);
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("The camera can't be opened", e);
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        } else {
            parameters.setPreviewSize(requestedWidth, requestedHeight);
        }
        int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        previewSize = camera.getParameters().getPreviewSize();
        orient(info);
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                onFrame(data, camera);
            }
        });
        camera.startPreview();
        state = STATE_RUNNING;
    }

    /** Stops the preview and lets the camera go; start opens it again. */
    public synchronized void stop() {
        state = STATE_STOPPED;
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /** Stops the camera and releases the detector (and with it its processor). */
    public void release() {
        stop();
        detector.release();
    }

    private void onFrame(byte[] data, Camera camera) {
        if (state != STATE_RUNNING || data == null) {
            return;
        }
        Frame frame = new Frame.Builder()
                .setImageData(ByteBuffer.wrap(data), previewSize.width, previewSize.height, ImageFormat.NV21)
                .setRotation(frameRotation)
                .build();
        detector.receiveFrame(frame);
        if (listener != null) {
            listener.onPreviewFrame(data, camera);
        }
    }

    /**
     * Turns the preview upright on the display and records how far the frames must turn to be
     * upright (a front camera's preview is mirrored, which the display angle makes up for).
     */
    private void orient(Camera.CameraInfo info) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = windowManager == null ? 0 : windowManager.getDefaultDisplay().getRotation() * 90;
        int angle;
        int displayAngle;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360;
        } else {
            angle = (info.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        frameRotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
    }

    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int diff = Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    /** The supported range (in thousandths of frames per second) closest to the requested rate. */
    private int[] closestFpsRange(List<int[]> ranges) {
        int wanted = (int) (requestedFps * 1000f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (diff < bestDiff) {
                    best = range;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    public static class Builder {
        private final FaceCameraSource source;

        public Builder(Context context, FaceDetector detector, TestStepListener listener) {
            source = new FaceCameraSource(context, detector, listener);
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.requestedWidth = width;
            source.requestedHeight = height;
            return this;
        }

        /** Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1). */
        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        public FaceCameraSource build() {
            return source;
        }
    }
}
