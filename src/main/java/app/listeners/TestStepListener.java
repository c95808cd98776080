package app.listeners;

import android.hardware.Camera;

/**
 * A camera test step: FaceCameraSource hands it each preview frame the camera delivers.
 */
public interface TestStepListener {

    void onPreviewFrame(byte[] data, Camera camera);
}
