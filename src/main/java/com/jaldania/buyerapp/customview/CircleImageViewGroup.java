/*
 * Clips everything a frame layout draws, background and children alike, to its inscribed circle.
 */
package com.jaldania.buyerapp.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 圆形容器：背景和子控件都只画在内切圆里（如悬浮的圆形返回按钮）
 */
public class CircleImageViewGroup extends FrameLayout {

    private final Path clipPath = new Path();

    public CircleImageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        // Overriding draw rather than onDraw puts the background and the children inside the clip;
        // save and restore stop the clip from reaching later drawing.
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }
}
