/*
 * Draws a fixed arc spanning -60 to +60 degrees in the indicator's bounds, while the animation
 * returned by createAnimation spins the whole target view. The arc's shape never changes; the
 * rotation alone makes it appear to move.
 */
package com.velnorex.makershelper.widget.recycleview.progressindicator.indicator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a 120-degree arc that keeps rotating.
 */

public class SemiCircleSpinIndicator extends BaseIndicatorController {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        // Angles run clockwise from the 3 o'clock direction, so the arc is centered on the right
        // edge. Passing false leaves out lines to the center, so only the curve is stroked or
        // filled.
        canvas.drawArc(rectF, -60, 120, false, paint);
    }

    @Override
    public List<Animator> createAnimation() {
        List<Animator> animators = new ArrayList<>();
        // The keyframes go from 0 to 360 in 600 ms. Because 360 lands where 0 began, each infinite
        // repeat continues the turn without a visible jump.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(getTarget(), "rotation", 0.0f, 180f, 360f);
        rotateAnim.setDuration(600);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.start();
        animators.add(rotateAnim);
        return animators;
    }
}
