/*
 * Extends a swipe-to-delete list so it can sit inside another scrolling container. onMeasure lets
 * the list take the full height of its rows. onTouchEvent feeds every event to a gesture detector
 * and closes an open swipe menu on each new touch-down. The detector's onScroll asks the parent to
 * stop intercepting once a drag turns out mostly horizontal, so the swipe stays with the list.
 */
package com.velnorex.makershelper.mview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenuListView;

public class MyListOfDel extends SwipeMenuListView {

    private float startX;

    private float startY;

    private final int mTouchSlop = 0;

    private boolean mIsVpDragger;

    View.OnTouchListener mGestureListener;


    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // A mostly vertical drag leaves the parent free to intercept; for example, distanceX
            // 10 and distanceY 3 count as horizontal and block the parent.
            if (Math.abs(distanceY) >= Math.abs(distanceX)) {//UP, DOWN
                return true;
            } else {
                setParentScrollAble(false);
            }

            return false;
        }
    };

    private GestureDetector mGestureDetector;

    public MyListOfDel(Context context) {
        super(context);

        mGestureDetector = new GestureDetector(context, onGestureListener);
    }

    public MyListOfDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, onGestureListener);

    }

    public MyListOfDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGestureDetector = new GestureDetector(context, onGestureListener);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size the 30-bit size field of a MeasureSpec holds;
        // with AT_MOST the list measures to the total height of its rows instead of a scrolling
        // window.
        int mExpandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, mExpandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The detector must see every event, including the down, for onScroll to fire later in the
        // gesture.
        boolean mIsViewGroudMove = mGestureDetector.onTouchEvent(ev);
        Log.e("hcc", "-- " + mIsViewGroudMove + " --");

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("hcc", "-- isopen--" + isOpen());
                if (isOpen()) {
                    smoothCloseMenu();
                }

                break;
        }
        return super.onTouchEvent(ev);

    }


    private void setParentScrollAble(boolean flag) {
        // Passes the inverse, so false here means the parent may not intercept; the parent clears
        // this request when the gesture ends.
        getParent().requestDisallowInterceptTouchEvent(!flag);

    }

}
