// Stand-in for Google Play services' vision FaceDetector (play-services-vision, not served). It is
// no face recogniser: it finds the one prominent face of an NV21 camera frame as the region of
// skin-coloured pixels (the common YCbCr skin range: Cr 133-173, Cb 77-127, not too dark), when
// that region covers at least MIN_SKIN_PERCENT of the frame. The face keeps its id while it stays
// in consecutive frames and gets a new one when it comes back. Classifications are not computed.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.nio.ByteBuffer;

public class FaceDetector extends Detector<Face> {
    public static final int NO_CLASSIFICATIONS = 0;
    public static final int ALL_CLASSIFICATIONS = 1;

    static final int MIN_SKIN_PERCENT = 5;
    /** Every STEP-th pixel of every STEP-th row is looked at. */
    private static final int STEP = 4;

    private int nextFaceId;
    private int faceId = -1;

    private FaceDetector() {
    }

    @Override
    public synchronized SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        Frame.Metadata metadata = frame.getMetadata();
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        ByteBuffer data = frame.getGrayscaleImageData();
        if (metadata.getFormat() != ImageFormat.NV21 || data.capacity() < width * height * 3 / 2) {
            faceId = -1;
            return faces;
        }
        int left = width, top = height, right = -1, bottom = -1, skin = 0, looked = 0;
        for (int y = 0; y < height; y += STEP) {
            for (int x = 0; x < width; x += STEP) {
                looked++;
                int luma = data.get(y * width + x) & 0xff;
                int chroma = width * height + (y / 2) * width + (x & ~1);
                int cr = data.get(chroma) & 0xff;
                int cb = data.get(chroma + 1) & 0xff;
                if (luma > 40 && cr >= 133 && cr <= 173 && cb >= 77 && cb <= 127) {
                    skin++;
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + STEP);
                    bottom = Math.max(bottom, y + STEP);
                }
            }
        }
        if (skin * 100 < looked * MIN_SKIN_PERCENT) {
            faceId = -1;
            return faces;
        }
        if (faceId < 0) {
            faceId = nextFaceId++;
        }
        faces.put(faceId, upright(left, top, Math.min(right, width), Math.min(bottom, height), width, height, metadata.getRotation()));
        return faces;
    }

    /** The box turned clockwise by rotation quarter turns, as it lies in the upright frame. */
    private static Face upright(int left, int top, int right, int bottom, int width, int height, int rotation) {
        switch (rotation) {
            case Frame.ROTATION_90:
                return new Face(new PointF(height - bottom, left), bottom - top, right - left);
            case Frame.ROTATION_180:
                return new Face(new PointF(width - right, height - bottom), right - left, bottom - top);
            case Frame.ROTATION_270:
                return new Face(new PointF(top, width - right), bottom - top, right - left);
            default:
                return new Face(new PointF(left, top), right - left, bottom - top);
        }
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /** NO_CLASSIFICATIONS or ALL_CLASSIFICATIONS; this stand-in computes none either way. */
        public Builder setClassificationType(int classificationType) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
