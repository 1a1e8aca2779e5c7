/*
 * Draws a stroked indicator through a BaseIndicatorController and keeps its animators in step with
 * visibility and window attachment. updateAnimation builds the animators the first time the view
 * is both visible and attached, restarts them on later showings and ends them when the view is
 * hidden. Detaching from the window cancels them. setIndicatorId swaps in a new controller, which
 * gets fresh animators on its next showing.
 */
package com.velnorex.makershelper.widget.recycleview.progressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.velnorex.makershelper.widget.recycleview.progressindicator.indicator.BaseIndicatorController;
import com.velnorex.makershelper.widget.recycleview.progressindicator.indicator.SemiCircleSpinIndicator;

/**
 * Small view that draws an indicator and runs its animation while visible. Every style number
 * currently uses the spinning half-circle indicator, the only indicator in this package.
 */
public class AVLoadingIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BaseIndicatorController mController;
    /**
     * False until the current controller's animators exist; reset whenever the controller is
     * replaced.
     */
    private boolean mAnimInited;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        mPaint.setColor(0xFFB2B2B2);
        setIndicatorId(0);
    }

    public void setIndicatorId(int style) {
        // The style argument is ignored; each call builds a new semi-circle indicator.
        mController = new SemiCircleSpinIndicator();
        mController.setTarget(this);
        mAnimInited = false;
    }

    public void setIndicatorColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shrinks the drawing by one stroke width on each side so the stroke isn't clipped. For
        // example, width 48 with a 3 px stroke shifts by 3 and draws at scale 42/48. Math.max
        // keeps a zero size from dividing by zero.
        float inset = mPaint.getStrokeWidth();
        canvas.save();
        canvas.translate(inset, inset);
        canvas.scale((getWidth() - 2 * inset) / Math.max(1f, getWidth()), (getHeight() - 2 * inset) / Math.max(1f, getHeight()));
        mController.draw(canvas, mPaint);
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mController.setAnimationStatus(BaseIndicatorController.AnimStatus.CANCEL);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        // Animation needs a window token, so a view that is visible but not yet attached waits for
        // onAttachedToWindow.
        if (getVisibility() == VISIBLE && getWindowToken() != null) {
            if (!mAnimInited) {
                mAnimInited = true;
                mController.initAnimation();
            } else {
                mController.setAnimationStatus(BaseIndicatorController.AnimStatus.START);
            }
        } else {
            // END stops each animator at its end value, while detaching uses CANCEL.
            mController.setAnimationStatus(BaseIndicatorController.AnimStatus.END);
        }
    }
}
