/*
 * Draws a set of overlay layers on top of a camera preview, scaling preview coordinates to the
 * view's size. Callers on any thread add, remove or clear layers and set the preview size; each
 * change runs under one lock and is followed by postInvalidate. onDraw recomputes the scale
 * factors under the same lock and then lets each layer draw. Layers convert preview lengths with
 * scaleX and scaleY, which read the factors from the latest draw.
 */
package com.caldalia.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class CameraOverlay extends View {
    private final Object lock = new Object();
    private int previewWidth;
    private int previewHeight;
    /**
     * Start at 1.0 so lengths pass through unchanged until a preview size is known.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * A HashSet: adding the same layer twice keeps one copy, and layers draw in no fixed order.
     */
    private Set<OverlayDrawable> layers;
    private int rotation = Surface.ROTATION_90;

    public CameraOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        layers = new HashSet<>();
    }

    /**
     * Base for one drawn layer; subclasses draw in view pixels and use the scale helpers to map
     * preview coordinates onto them.
     */
    public static abstract class OverlayDrawable {
        private CameraOverlay overlay;

        public OverlayDrawable(CameraOverlay overlay) {
            this.overlay = overlay;
        }


        public abstract void draw(Canvas canvas);

        /** A horizontal length in preview pixels, in pixels of the overlay. */
        public float scaleX(float horizontal) {
            return horizontal * overlay.scaleX;
        }

        /** A vertical length in preview pixels, in pixels of the overlay. */
        public float scaleY(float vertical) {
            return vertical * overlay.scaleY;
        }
    }

    public void addLayer(OverlayDrawable layer) {
        synchronized (lock) {
            layers.add(layer);
        }
        // The redraw is queued onto the UI thread, so callers need not run on it.
        postInvalidate();
    }

    public void clearLayers() {
        synchronized (lock) {
            layers.clear();
        }
        postInvalidate();
    }

    public void removeLayer(OverlayDrawable layer) {
        synchronized (lock) {
            layers.remove(layer);
        }
        postInvalidate();
    }

    public void setPreviewSize(int width, int height, int rotation) {
        synchronized (lock) {
            this.previewWidth = width;
            this.previewHeight = height;
            this.rotation = rotation;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            // A zero preview size leaves the previous factors in place and avoids division by
            // zero. E.g. a 640x480 preview on a 1280x960 canvas gives 2.0 each way, and
            // scaleX(100) returns 200.
            if (this.previewWidth != 0 && this.previewHeight != 0) {
                scaleX = (float)canvas.getWidth() / (float)this.previewWidth;
                scaleY = (float)canvas.getHeight() / (float)this.previewHeight;
            }

            // Draw the layers
            for (OverlayDrawable drawable : layers) {
                drawable.draw(canvas);
            }
        }
    }
}
