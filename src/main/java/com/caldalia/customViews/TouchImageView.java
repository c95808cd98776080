/*
 * Lets the user pinch-zoom and pan an image within the view. Every touch goes first to a
 * ScaleGestureDetector, whose onScale updates the running scale and the shared zoom matrix.
 * onTouchEvent then pans that same matrix with one finger while the image is zoomed in. The first
 * pinch switches from FIT_CENTER to MATRIX, copying the fitted matrix so zooming starts from the
 * picture as shown.
 */
package com.caldalia.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that two fingers zoom (1x to MAX_SCALE, around the fingers) and one finger drags while
 * it is zoomed in. It starts fitted to the view.
 */
public class TouchImageView extends AppCompatImageView {
    static final float MAX_SCALE = 4f;

    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final PointF lastTouch = new PointF();
    private float scale = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The gesture's factor is limited so that scale times factor stays between 1 and
                // MAX_SCALE, e.g. at scale 3.5 a factor of 1.5 is cut to 4 / 3.5, about 1.14, and
                // scale becomes 4.
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                scale *= factor;
                // This must run before postScale; otherwise the first pinch would scale the
                // matrix's old contents instead of the fitted image's matrix.
                useMatrix();
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoom);
                return true;
            }
        });
    }

    /** The fitted image's matrix becomes the starting point of the zoom. */
    private void useMatrix() {
        if (getScaleType() != ScaleType.MATRIX) {
            zoom.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // The isInProgress check stops the fingers of a pinch from also panning the image.
                if (scale > 1f && !scaleDetector.isInProgress()) {
                    zoom.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    setImageMatrix(zoom);
                }
                // lastTouch is updated even when nothing pans, so the next pan step starts from
                // the finger's current spot instead of jumping.
                lastTouch.set(event.getX(), event.getY());
                break;
            default:
                break;
        }
        // Returning true claims the whole gesture, so the later MOVE events keep arriving here.
        return true;
    }
}
