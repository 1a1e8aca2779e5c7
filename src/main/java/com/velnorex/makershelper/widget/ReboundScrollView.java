/*
 * Keeps the content child's resting bounds in originalRect, which onLayout updates only while no
 * pull is under way. During a pull, dispatchTouchEvent moves the child with layout() relative to
 * those bounds. On release it puts the child back and plays a TranslateAnimation from the pulled
 * offset to zero. canPullDown and canPullUp are sampled on ACTION_DOWN, and again on each move
 * while both are false, so a pull can begin partway through a gesture once the scroll reaches an
 * end. isMoved links the phases: it freezes originalRect, marks the gesture as a pull and decides
 * whether the release is swallowed.
 */
package com.velnorex.makershelper.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * ScrollView that can be pulled past its ends: the content follows the finger at half speed and
 * springs back on release. A pull past the bottom further than OVER_SCROLL_DISTANCE reports
 * onOverScrollUp, a pull past the top reports onOverScrollDown. The move listener reports whether
 * the view is scrolled to the top whenever that changes.
 */
public class ReboundScrollView extends ScrollView {

    /**
     * The content moves half as far as the finger, so a 100px drag shifts it by 50px.
     */
    private static final float MOVE_FACTOR = 0.5f;
    private static final int ANIM_TIME = 300;
    /**
     * Converted with the display density on release; at density 3 that is 180px of content offset,
     * about 360px of finger travel.
     */
    private static final int OVER_SCROLL_DISTANCE_DP = 60;

    /**
     * The first child, taken in onFinishInflate or the first onLayout; while it is null, every
     * touch goes straight to ScrollView.
     */
    private View contentView;
    /**
     * Left unchanged while isMoved is set, so a layout pass during a pull cannot record the
     * displaced position as the resting one.
     */
    private final Rect originalRect = new Rect();
    private boolean canPullDown;
    private boolean canPullUp;
    private boolean isMoved;
    private float startY;
    /**
     * Starts true to match an unscrolled view, so the first callback reports leaving the top.
     */
    private boolean isTop = true;

    private OnOverScrollListener mOnOverScrollListener;
    private OnMoveListener mOnMoveListener;

    public interface OnOverScrollListener {
        /** The content was pulled up past its bottom end. */
        void onOverScrollUp(View target);

        /** The content was pulled down past its top end. */
        void onOverScrollDown(View target);
    }

    public interface OnMoveListener {
        void onMoveTopChanged(boolean isTop);
    }

    public ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReboundScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnOverScrollListener(OnOverScrollListener listener) {
        this.mOnOverScrollListener = listener;
    }

    public void setmOnMoveListener(OnMoveListener listener) {
        this.mOnMoveListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (contentView == null && getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        if (contentView != null && !isMoved) {
            originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener hears only transitions across the top, not every scroll step.
        boolean top = t <= 0;
        if (top != isTop) {
            isTop = top;
            if (mOnMoveListener != null) {
                mOnMoveListener.onMoveTopChanged(top);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                canPullDown = isCanPullDown();
                canPullUp = isCanPullUp();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isMoved) {
                    // Positive when the content was pulled down and negative when it was pulled
                    // up.
                    int offset = contentView.getTop() - originalRect.top;
                    // The child is laid back at rest right after the animation starts, so it is
                    // drawn shifted by the offset and slides to zero over ANIM_TIME ms.
                    TranslateAnimation anim = new TranslateAnimation(0, 0, offset, 0);
                    anim.setDuration(ANIM_TIME);
                    contentView.startAnimation(anim);
                    contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                    canPullDown = false;
                    canPullUp = false;
                    isMoved = false;
                    int limit = (int) (OVER_SCROLL_DISTANCE_DP * getResources().getDisplayMetrics().density);
                    if (mOnOverScrollListener != null) {
                        // With a limit of 120px, an offset of -150 reports onOverScrollUp and an
                        // offset of 80 reports nothing.
                        if (offset < -limit) {
                            mOnOverScrollListener.onOverScrollUp(this);
                        } else if (offset > limit) {
                            mOnOverScrollListener.onOverScrollDown(this);
                        }
                    }
                    // the gesture was used for the pull, so the child must not see an up/click
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    // Returning true ends the gesture here, so ScrollView receives only the cancel
                    // and never the real up event.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!canPullDown && !canPullUp) {
                    // Resetting startY measures the pull from the point where pulling first became
                    // possible, not from the original touch.
                    startY = ev.getY();
                    canPullDown = isCanPullDown();
                    canPullUp = isCanPullUp();
                    break;
                }
                float deltaY = ev.getY() - startY;
                boolean shouldMove = (canPullDown && deltaY > 0) || (canPullUp && deltaY < 0)
                        || (canPullUp && canPullDown);
                if (shouldMove) {
                    int offset = (int) (deltaY * MOVE_FACTOR);
                    contentView.layout(originalRect.left, originalRect.top + offset,
                            originalRect.right, originalRect.bottom + offset);
                    isMoved = true;
                    // Moves are consumed during a pull so that ScrollView does not scroll at the
                    // same time.
                    return true;
                } else if (isMoved) {
                    // If the finger goes back past the start point, the content snaps to rest and
                    // the move goes on to ScrollView.
                    contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                    isMoved = false;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isCanPullDown() {
        return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
    }

    private boolean isCanPullUp() {
        // True when the visible bottom is at or past the content's bottom, either when scrolled to
        // the end or when the content is shorter than the view.
        return contentView.getHeight() <= getHeight() + getScrollY();
    }
}
