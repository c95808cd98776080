/*
 * The builder collects dot count, colour and direction, then build clamps them to at least one dot
 * and a step of exactly +1 or -1. The built view schedules its own advance runnable while attached
 * to a window and cancels it on detach, so a detached bar stops ticking. Each tick moves the lit
 * index one dot and redraws.
 */
package com.caldalia.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Builds a row of dots in which one dot at a time lights up, moving on every STEP_MS (right for a
 * positive direction, left for a negative one).
 */
public class DotProgressBarBuilder {
    static final long STEP_MS = 300;

    private final Context context;
    private int dotAmount = 3;
    private int startColor = Color.GRAY;
    private int animationDirection = 1;

    public DotProgressBarBuilder(Context context) {
        this.context = context;
    }

    public DotProgressBarBuilder dotAmount(int dotAmount) {
        this.dotAmount = dotAmount;
        return this;
    }

    public DotProgressBarBuilder startColor(int startColor) {
        this.startColor = startColor;
        return this;
    }

    public DotProgressBarBuilder animationDirection(int animationDirection) {
        this.animationDirection = animationDirection;
        return this;
    }

    public DotProgressBar build() {
        // For example, dotAmount 0 becomes 1 and direction -5 becomes step -1.
        return new DotProgressBar(context, Math.max(1, dotAmount), startColor, animationDirection < 0 ? -1 : 1);
    }

    public static class DotProgressBar extends View {
        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int dotAmount;
        private final int color;
        private final int step;
        private int lit;

        private final Runnable advance = new Runnable() {
            @Override
            public void run() {
                // floorMod keeps the index in range for negative steps: with 3 dots, lit 0 plus
                // step -1 gives 2, not -1.
                lit = Math.floorMod(lit + step, dotAmount);
                invalidate();
                postDelayed(this, STEP_MS);
            }
        };

        DotProgressBar(Context context, int dotAmount, int color, int step) {
            super(context);
            this.dotAmount = dotAmount;
            this.color = color;
            this.step = step;
            // Leftward bars start at the last dot, so the first tick lands on the one before it.
            this.lit = step > 0 ? 0 : dotAmount - 1;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            postDelayed(advance, STEP_MS);
        }

        @Override
        protected void onDetachedFromWindow() {
            removeCallbacks(advance);
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The width splits into equal cells with a dot centred in each, and the radius is a
            // quarter of the smaller of cell width and view height: 300x40 with 3 dots gives cells
            // of 100 and a radius of 10.
            float cell = getWidth() / (float) dotAmount;
            float radius = Math.min(cell, getHeight()) / 4f;
            for (int i = 0; i < dotAmount; i++) {
                dotPaint.setColor(color);
                dotPaint.setAlpha(i == lit ? 255 : 90);
                canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, radius, dotPaint);
            }
        }
    }
}
