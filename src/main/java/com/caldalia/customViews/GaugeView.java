/*
 * Draws an air-pressure dial whose needle follows the last value given to setTargetValue.
 * setTargetValue keeps the value inside the scale and asks for a redraw. onDraw then sizes the arc
 * and needle from the smaller side of the view and places the needle at the angle getNeedleAngle
 * maps the value to.
 */
package com.caldalia.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.caldalia.R;

/**
 * A round gauge of the air pressure: a 270 degree scale from MIN_VALUE to MAX_VALUE hPa and a
 * needle at the value last set (clamped to the scale).
 */
public class GaugeView extends View {
    static final float MIN_VALUE = 900f;
    static final float MAX_VALUE = 1100f;
    /**
     * Canvas angles run clockwise from the 3 o'clock direction, so the arc starts at the lower
     * left (135) and ends at 405, that is 45, the lower right, leaving a 90 degree gap at the
     * bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private float value = MIN_VALUE;

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setColor(ContextCompat.getColor(context, R.color.iconcolor));
        needlePaint.setColor(ContextCompat.getColor(context, R.color.green));
    }

    public void setTargetValue(float value) {
        // Clamping keeps the needle on the arc: 1200 becomes 1100 and 850 becomes 900.
        this.value = Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
        invalidate();
    }

    /** The needle's angle in degrees (0 = pointing right, clockwise) for the value set. */
    float getNeedleAngle() {
        // A linear map of the value onto the sweep, e.g. 1000 hPa gives 135 + 270 * 100 / 200 =
        // 270 degrees, which points straight up.
        return START_ANGLE + SWEEP_ANGLE * (value - MIN_VALUE) / (MAX_VALUE - MIN_VALUE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 16f;
        // The stroke is centred on the arc's path, so taking it off the radius keeps the thick
        // scale inside the view, e.g. size 320 gives stroke 20 and radius 140.
        float radius = size / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        scalePaint.setStrokeWidth(stroke);
        needlePaint.setStrokeWidth(stroke / 2f);
        arc.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arc, START_ANGLE, SWEEP_ANGLE, false, scalePaint);
        double angle = Math.toRadians(getNeedleAngle());
        float length = radius - stroke;
        // Screen y grows downward, so adding the sine turns the needle clockwise, the same
        // direction drawArc uses.
        canvas.drawLine(cx, cy, cx + (float) (length * Math.cos(angle)), cy + (float) (length * Math.sin(angle)), needlePaint);
        canvas.drawCircle(cx, cy, stroke, needlePaint);
    }
}
