// Stand-in for DilatingDotsProgressBar (com.zl.reik.dilatingdotsprogressbar): a row of three dots, one of them
// enlarged in turn. showNow() shows the view and starts the dots moving. The served library (1.0.1) has the same
// showNow(), but its endless animation never lets Robolectric's main looper go idle, so the host hangs on it.
package com.zl.reik.dilatingdotsprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DilatingDotsProgressBar extends View {

    private static final int DOTS = 3;
    private static final long STEP_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int activeDot;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            activeDot = (activeDot + 1) % DOTS;
            invalidate();
            if (running) {
                postDelayed(this, STEP_MS);
            }
        }
    };

    public DilatingDotsProgressBar(Context context) {
        this(context, null);
    }

    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DilatingDotsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.rgb(0xFF, 0x66, 0x00));
    }

    /** Shows the dots and starts the animation. */
    public void showNow() {
        setVisibility(VISIBLE);
        if (!running) {
            running = true;
            postDelayed(step, STEP_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) DOTS;
        float radius = Math.min(cell, getHeight()) / 4f;
        for (int i = 0; i < DOTS; i++) {
            float r = i == activeDot ? radius * 1.6f : radius;
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, r, paint);
        }
    }
}
