package com.velnorex.makershelper.widget.recycleview.progressindicator.indicator;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Base of a loading indicator drawn inside a target view. Subclasses draw one frame with draw()
 * and build the animators that move it in createAnimation(); the animators are started when
 * created and are ended or restarted through setAnimationStatus.
 */
public abstract class BaseIndicatorController {

    public enum AnimStatus {
        START, END, CANCEL
    }

    private View mTarget;
    private List<Animator> mAnimators;

    public void setTarget(View target) {
        this.mTarget = target;
    }

    public View getTarget() {
        return mTarget;
    }

    public int getWidth() {
        return mTarget.getWidth();
    }

    public int getHeight() {
        return mTarget.getHeight();
    }

    public void postInvalidate() {
        mTarget.postInvalidate();
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract List<Animator> createAnimation();

    public void initAnimation() {
        mAnimators = createAnimation();
    }

    public void setAnimationStatus(AnimStatus animStatus) {
        if (mAnimators == null) {
            return;
        }
        for (Animator animator : mAnimators) {
            switch (animStatus) {
                case START:
                    if (!animator.isRunning()) {
                        animator.start();
                    }
                    break;
                case END:
                    animator.end();
                    break;
                case CANCEL:
                    animator.cancel();
                    break;
            }
        }
    }
}
