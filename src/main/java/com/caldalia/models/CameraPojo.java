package com.caldalia.models;

import android.graphics.Bitmap;

import java.io.File;

/**
 * One camera of the capture test (its id as the camera service names it), with the photo it took
 * and the file that photo was saved to.
 */
public class CameraPojo {
    private String CameraId;
    private Bitmap Image;
    private File FilePath;

    public String getCameraId() {
        return CameraId;
    }

    public void setCameraId(String cameraId) {
        CameraId = cameraId;
    }

    public Bitmap getImage() {
        return Image;
    }

    public void setImage(Bitmap image) {
        Image = image;
    }

    public File getFilePath() {
        return FilePath;
    }

    public void setFilePath(File filePath) {
        FilePath = filePath;
    }
}
