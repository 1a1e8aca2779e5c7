/*
 * Keeps all scrolling state in one pixel offset of the rows from their resting place. Drags from
 * the GestureDetector and flings or animated scrolls stepped by the Scroller in computeScroll all
 * feed doScroll. doScroll turns each whole row height of offset into an index change and keeps
 * only the remainder. When a drag ends or a fling runs out, justify animates the remainder to 0 or
 * to a full row. finishScrolling then folds that into the index and reports the end of scrolling.
 * Item views come from the adapter, are cached per row slot, and are measured, laid out and drawn
 * by hand rather than added as children.
 */
package com.velnorex.makershelper.view.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical wheel: shows getVisibleItems() rows of the adapter's item views with the current item
 * in the middle between two lines, fading towards the edges. Dragging and flinging scroll it;
 * when it stops it settles on the nearest item. Every item passed while scrolling becomes the
 * current item and is reported to the changed listeners; a tap on another row reports a click
 * and scrolls that row to the middle.
 */
public class TEWheelVerticalView extends TEAbstractWheel {

    /**
     * Milliseconds for scrollItems; justify uses half of it.
     */
    private static final int SCROLL_DURATION = 400;

    /**
     * Never shown; it is only passed as the parent argument to the adapter's getItem.
     */
    private final LinearLayout mItemsParent;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final Paint mLinePaint = new Paint();
    private final Paint mShadePaint = new Paint();
    /**
     * One cached view per drawn row, counted from the top slot; emptied whenever the data changes.
     */
    private View[] mSlotViews = new View[0];
    /** Item index each slot view currently shows, so unchanged rows are not rebuilt per frame. */
    private int[] mSlotIndex = new int[0];
    /**
     * Cached row height, where 0 means not measured yet.
     */
    private int mItemHeight;
    /** Pixels the rows are shifted down from their resting place. */
    private float mOffset;
    /**
     * Scroller y at the previous computeScroll step, so only the change reaches doScroll. It is
     * reset to 0 before each Scroller run because every run starts at y 0.
     */
    private int mLastScrollY;
    /**
     * Makes the start and end listeners fire once per gesture rather than on every scroll step.
     */
    private boolean mScrollingPerformed;
    /**
     * True while the Scroller runs a settle or scrollItems animation and false during a fling. It
     * decides whether the Scroller ending calls finishScrolling or justify.
     */
    private boolean mJustifying;

    public TEWheelVerticalView(Context context) {
        this(context, null);
    }

    public TEWheelVerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TEWheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mItemsParent = new LinearLayout(context);
        mItemsParent.setOrientation(LinearLayout.VERTICAL);
        mScroller = new Scroller(context);
        mLinePaint.setColor(0xFFD6D6D6);
        mLinePaint.setStrokeWidth(dp(1));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any running animation at its current offset so a new drag continues from
                // there.
                mScroller.forceFinished(true);
                mJustifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous y minus the current y, so it is negated: a finger
                // moving down gives a positive dy and moves the rows down.
                doScroll(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                mLastScrollY = 0;
                mJustifying = false;
                // The fling starts at y 0 with effectively no bounds; doScroll's clamping holds
                // the ends of a non-cyclic wheel instead.
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int h = getItemHeight();
                float centerTop = (getHeight() - h) / 2f;
                // Converts the tap to a row offset from the middle: with row height 40, view
                // height 200 (centerTop 80), offset 0 and a tap at y 185, (185 - 80 - 20) / 40 =
                // 2.125 rounds to 2.
                int rel = Math.round((e.getY() - centerTop - h / 2f - mOffset) / h);
                int item = mCurrentItemIdx + rel;
                int count = getItemsCount();
                // On a non-cyclic wheel, taps beyond the first or last item are ignored.
                if (isCyclic() && count > 0) {
                    item = ((item % count) + count) % count;
                } else if (item < 0 || item >= count) {
                    return true;
                }
                notifyClickListenersAboutClick(item);
                // A tap on the middle row reports a click without scrolling; a positive rel moves
                // later items up into the middle.
                if (rel != 0) {
                    startScrolling();
                    scrollItems(rel);
                }
                return true;
            }
        });
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDataChanged() {
        // Clears the cached height and row views before the base class requests layout, so the
        // next measure uses the new data.
        mItemHeight = 0;
        mSlotViews = new View[0];
        mSlotIndex = new int[0];
        super.onDataChanged();
    }

    private int getItemHeight() {
        if (mItemHeight == 0) {
            // Item 0, measured without constraints, sets the height of every row. If there is no
            // item or it measures 0, 40 dp is used.
            View first = getItemsCount() > 0 ? mViewAdapter.getItem(0, null, mItemsParent) : null;
            if (first != null) {
                first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mItemHeight = first.getMeasuredHeight();
            }
            if (mItemHeight <= 0) {
                mItemHeight = dp(40);
            }
        }
        return mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Exactly mVisibleItems rows plus padding, e.g. 5 rows of 40 px ask for 200 px;
        // resolveSize then fits that to the parent's spec.
        int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
        int width = dp(60);
        // The width is at least 60 dp, widened to item 0's width plus padding unless the parent
        // fixes it exactly.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && getItemsCount() > 0) {
            View first = mViewAdapter.getItem(0, null, mItemsParent);
            if (first != null) {
                first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                width = Math.max(width, first.getMeasuredWidth() + getPaddingLeft() + getPaddingRight());
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int h = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerTop = (getHeight() - h) / 2f;
        if (count > 0 && width > 0) {
            // One extra row is drawn on each side so rows sliding in with the offset are already
            // present: 5 visible rows give half 3, which is 7 slots from -3 to 3.
            int half = mVisibleItems / 2 + 1;
            if (mSlotViews.length != 2 * half + 1) {
                mSlotViews = new View[2 * half + 1];
                mSlotIndex = new int[2 * half + 1];
            }
            for (int i = -half; i <= half; i++) {
                int index = mCurrentItemIdx + i;
                if (isCyclic()) {
                    index = ((index % count) + count) % count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                View view = mSlotViews[i + half];
                // The adapter is asked again only when a slot's index has changed, and the old
                // view is passed in for reuse.
                if (view == null || mSlotIndex[i + half] != index) {
                    view = mViewAdapter.getItem(index, view, mItemsParent);
                    mSlotViews[i + half] = view;
                    mSlotIndex[i + half] = index;
                }
                if (view == null) {
                    continue;
                }
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                view.layout(0, 0, width, h);
                canvas.save();
                // Row i sits i row heights from the middle row, moved by the current offset.
                canvas.translate(getPaddingLeft(), centerTop + i * h + mOffset);
                view.draw(canvas);
                canvas.restore();
            }
        }
        // fade the rows towards the top and bottom edges
        if (centerTop > 0) {
            // Gradients run from nearly opaque white at the edges to faint white beside the middle
            // row. They are skipped when the middle row fills the view.
            mShadePaint.setShader(new LinearGradient(0, 0, 0, centerTop, 0xEEFFFFFF, 0x33FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), centerTop, mShadePaint);
            mShadePaint.setShader(new LinearGradient(0, centerTop + h, 0, getHeight(), 0x33FFFFFF, 0xEEFFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, centerTop + h, getWidth(), getHeight(), mShadePaint);
        }
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // If the finger lifts with no fling running, it settles at once; after a fling,
        // computeScroll settles it when the fling ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            justify();
        }
        return true;
    }

    /** Moves the rows by dy pixels (down when positive), changing the current item as rows pass. */
    private void doScroll(float dy) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int h = getItemHeight();
        mOffset += dy;
        // Counts the whole rows passed, truncated toward zero: with height 40, an offset of 95
        // gives shift 2, moves the index two earlier and leaves 15 px.
        int shift = (int) (mOffset / h);
        int newItem = mCurrentItemIdx - shift;
        if (isCyclic()) {
            newItem = ((newItem % count) + count) % count;
        } else {
            // On a non-cyclic wheel the shift is cut so the index stops at the first or last item,
            // and the surplus stays in the offset for the clamp below.
            if (newItem < 0) {
                shift = mCurrentItemIdx;
                newItem = 0;
            } else if (newItem >= count) {
                shift = mCurrentItemIdx - (count - 1);
                newItem = count - 1;
            }
        }
        mOffset -= shift * h;
        if (!isCyclic()) {
            // At either end the rows can be pulled at most half a row past the edge.
            if (newItem == 0 && mOffset > h / 2f) {
                mOffset = h / 2f;
            } else if (newItem == count - 1 && mOffset < -h / 2f) {
                mOffset = -h / 2f;
            }
        }
        if (newItem != mCurrentItemIdx) {
            // Fires the changed listeners once per call, even when several rows passed in one
            // step.
            setCurrentItem(newItem, false);
        }
        invalidate();
    }

    private void startScrolling() {
        if (!mScrollingPerformed) {
            mScrollingPerformed = true;
            notifyScrollingListenersAboutStart();
        }
    }

    /** Settles on the nearest item. */
    private void justify() {
        int h = getItemHeight();
        int count = getItemsCount();
        float target = 0;
        // An offset beyond half a row settles onto the neighbouring row; otherwise it returns to
        // 0, which is always the case at a non-cyclic end. With height 40 and offset 25, the
        // animation moves 15 px down.
        if (mOffset > h / 2f && (isCyclic() || mCurrentItemIdx > 0)) {
            target = h;
        } else if (mOffset < -h / 2f && (isCyclic() || mCurrentItemIdx < count - 1)) {
            target = -h;
        }
        int distance = Math.round(target - mOffset);
        if (distance == 0) {
            finishScrolling();
            return;
        }
        mJustifying = true;
        mLastScrollY = 0;
        mScroller.startScroll(0, 0, 0, distance, SCROLL_DURATION / 2);
        invalidate();
    }

    @Override
    public void scrollItems(int itemsToScroll) {
        mScroller.forceFinished(true);
        mJustifying = true;
        mLastScrollY = 0;
        // Cancels the current offset and moves by whole rows: with height 40, offset 10 and 2
        // items, -80 - 10 = -90 px, so the rows move up.
        int distance = Math.round(-itemsToScroll * getItemHeight() - mOffset);
        mScroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // Only the step since the last frame is applied, because doScroll adds to mOffset.
            doScroll(y - mLastScrollY);
            mLastScrollY = y;
            if (mScroller.isFinished()) {
                onScrollerFinished();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private void onScrollerFinished() {
        // An animation aimed at a row boundary is finished; a fling that ran out is settled first.
        if (mJustifying) {
            finishScrolling();
        } else {
            justify();
        }
    }

    private void finishScrolling() {
        mJustifying = false;
        int count = getItemsCount();
        // A settle that ends a full row away (offset of about ±h) becomes one more index step here
        // before the offset is zeroed; for example, an offset of 40 with height 40 gives shift 1.
        int shift = Math.round(mOffset / getItemHeight());
        if (shift != 0 && count > 0) {
            int newItem = mCurrentItemIdx - shift;
            newItem = isCyclic() ? ((newItem % count) + count) % count : Math.max(0, Math.min(count - 1, newItem));
            setCurrentItem(newItem, false);
        }
        mOffset = 0;
        invalidate();
        // Animated setCurrentItem scrolls without calling startScrolling, so it reports neither a
        // start nor an end.
        if (mScrollingPerformed) {
            mScrollingPerformed = false;
            notifyScrollingListenersAboutEnd();
        }
    }
}
