/*
 * mProgress is the one value shared by drawing, touch and animation. Touch moves write it directly
 * during a drag, animateTo slides it to 0 or 1 through a ValueAnimator, and onDraw reads it to
 * place the knob and blend the track colour. isOpen is the logical state and changes as soon as a
 * slide starts, while mProgress catches up over 150 ms. setState sets both at once and stops any
 * running slide.
 */
package com.velnorex.makershelper.mview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap (or a drag past the middle)
 * flips it with a short slide and reports open() or close(); setState only changes what is shown
 * and reports nothing. setSlideable(false) ignores touches.
 */
public class SlideSwitch extends View {

    /**
     * Callback for changes made by touch; animateTo calls it only when the state actually flips.
     */
    public interface SlideListener {
        void open();

        void close();
    }

    private static final int COLOR_ON = 0xFFD00251;
    private static final int COLOR_OFF = 0xFFDDDDDD;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean isOpen;
    private boolean slideable = true;
    /** Knob position from 0 (off, left) to 1 (on, right). */
    private float mProgress;
    /**
     * Touch x at ACTION_DOWN; together with mDownProgress it is the origin a drag is measured
     * from.
     */
    private float mDownX;
    private float mDownProgress;
    /**
     * Set once the finger has moved more than 3 dp, turning the gesture from a tap into a drag.
     */
    private boolean mDragged;
    private SlideListener listener;
    /**
     * Current slide, kept so that a new slide or setState can cancel it before it writes mProgress
     * again.
     */
    private ValueAnimator mAnimator;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    public void setState(boolean isOpen) {
        // Cancelling first stops a running slide from overwriting the position set below.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        this.isOpen = isOpen;
        mProgress = isOpen ? 1 : 0;
        invalidate();
    }

    public boolean getState() {
        return isOpen;
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size of 50 x 30 dp, adjusted by resolveSize to the parent's limits.
        setMeasuredDimension(resolveSize(dp(50), widthMeasureSpec), resolveSize(dp(30), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Track ends are half circles, and the knob centre moves from left + r to left + w - r.
        // With h 60 and w 100 px: r is 30, inset 4, knob radius 26, centre from 30 to 70.
        float r = h / 2;
        mRect.set(left, top, left + w, top + h);
        mPaint.setColor(blend(COLOR_OFF, COLOR_ON, mProgress));
        canvas.drawRoundRect(mRect, r, r, mPaint);
        // The inset is at least 2 px, so a small switch still shows a rim of track around the
        // knob.
        float inset = Math.max(2, h / 15);
        float knobR = r - inset;
        float cx = left + r + (w - 2 * r) * mProgress;
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, top + r, knobR, mPaint);
    }

    /**
     * Mixes each ARGB channel linearly: t 0 gives from, t 1 gives to, and a channel going from 0
     * to 255 at t 0.5 truncates to 127.
     */
    private static int blend(int from, int to, float t) {
        int a = (int) (((from >>> 24) & 0xff) * (1 - t) + ((to >>> 24) & 0xff) * t);
        int r = (int) (((from >> 16) & 0xff) * (1 - t) + ((to >> 16) & 0xff) * t);
        int g = (int) (((from >> 8) & 0xff) * (1 - t) + ((to >> 8) & 0xff) * t);
        int b = (int) ((from & 0xff) * (1 - t) + (to & 0xff) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slideable || !isEnabled()) {
            // Returning false on ACTION_DOWN means this view receives no further events of that
            // gesture.
            return false;
        }
        // Knob travel in pixels, matching w - 2r when there is no padding. It is at least 1, so
        // the division below cannot be by zero when the view is no wider than it is tall.
        float track = Math.max(1, getWidth() - getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownProgress = mProgress;
                mDragged = false;
                // Stops parents, such as a scrolling list or a refresh layout, from taking the
                // gesture while the switch is being touched.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                if (Math.abs(dx) > dp(3)) {
                    mDragged = true;
                }
                if (mDragged) {
                    // With a 40 px track, a start of 0 and the finger 30 px to the right, progress
                    // is 0.75; the result is clamped to 0..1.
                    mProgress = Math.max(0, Math.min(1, mDownProgress + dx / track));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A drag settles on the nearer side, with exactly 0.5 going to off; a tap flips
                // the state.
                boolean target = mDragged ? mProgress > 0.5f : !isOpen;
                animateTo(target);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture returns the knob to the state it had before.
                animateTo(isOpen);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void animateTo(final boolean open) {
        // Read before isOpen is overwritten, so the listener fires only on a real change.
        final boolean changed = open != isOpen;
        isOpen = open;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current position, so a knob released mid-drag slides on from where it
        // is.
        mAnimator = ValueAnimator.ofFloat(mProgress, open ? 1 : 0);
        mAnimator.setDuration(150);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
        // The listener runs as the slide starts, not when it ends.
        if (changed && listener != null) {
            if (open) {
                listener.open();
            } else {
                listener.close();
            }
        }
    }
}
