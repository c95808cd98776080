/*
 * Holds a single SurfaceView child and starts the FaceCameraSource on it once two conditions hold:
 * start has been called with a non-null source, and the surface exists. Either event can come
 * first, so both the start call and surfaceCreated run startIfReady. The request flag is cleared
 * after a successful start, so a later re-creation of the surface does not restart the camera by
 * itself; stop clears the request and stops the source.
 */
package com.caldalia.customViews;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows a camera source's preview. start asks for the preview; it begins as soon as the surface is
 * there (at once, or when the surface is created) and tells the overlay the preview's size, the
 * right way up for the screen's orientation.
 */
public class CameraSurfacePreview extends ViewGroup {
    private static final String TAG = "CameraSurfacePreview";

    private final SurfaceView surfaceView;
    private boolean startRequested;
    private boolean surfaceAvailable;
    private FaceCameraSource cameraSource;
    private CameraOverlay overlay;

    public CameraSurfacePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    Log.e(TAG, "The camera source could not start", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    /**
     * Replaces source and overlay; a null source clears the request, so nothing starts. Throws
     * IOException when the surface already exists and the source fails to start.
     */
    public void start(FaceCameraSource cameraSource, CameraOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        startRequested = cameraSource != null;
        startIfReady();
    }

    public void stop() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (!startRequested || !surfaceAvailable) {
            return;
        }
        cameraSource.start(surfaceView.getHolder());
        // Cleared only after start returns; if start throws, the request stays set and the next
        // surfaceCreated tries again.
        startRequested = false;
        Camera.Size size = cameraSource.getPreviewSize();
        if (overlay != null && size != null) {
            Display display = getDisplay();
            int rotation = display == null ? Surface.ROTATION_0 : display.getRotation();
            // Portrait gets the short side as width and landscape the long side, whatever order
            // the camera reports: a 1280x720 preview is passed as 720x1280 in portrait.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                overlay.setPreviewSize(Math.min(size.width, size.height), Math.max(size.width, size.height), rotation);
            } else {
                overlay.setPreviewSize(Math.max(size.width, size.height), Math.min(size.width, size.height), rotation);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every child, here the surface, fills the view's full bounds, with no scaling to the
        // preview's aspect ratio.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
