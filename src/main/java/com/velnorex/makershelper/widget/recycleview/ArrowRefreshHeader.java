/*
 * Draws the pull-to-refresh header and drives its height and state from the touch deltas
 * XRecyclerView passes in. onMove grows or shrinks the layout height and switches between the
 * normal and release-to-refresh states around a fixed full height. releaseAction then either
 * settles the header at full height in the refreshing state or collapses it to zero.
 * refreshComplete shows the done state, after which reset animates the height back to zero and
 * restores the normal state. Every height change goes through this view's layout params, so those
 * params must exist before any move or animation runs.
 */
package com.velnorex.makershelper.widget.recycleview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.widget.recycleview.progressindicator.AVLoadingIndicatorView;

/**
 * Pull-to-refresh header of XRecyclerView: an arrow (or a spinner while refreshing) next to the
 * state text. Its visible height follows the pull; released past its full height it refreshes.
 */
class ArrowRefreshHeader extends LinearLayout implements BaseRefreshHeader {

    /**
     * Duration in milliseconds of the arrow's half turn, in either direction.
     */
    private static final int ROTATE_ANIM_DURATION = 180;

    private LinearLayout mContainer;
    private ImageView mArrowImageView;
    private AVLoadingIndicatorView mProgressBar;
    private TextView mStatusTextView;
    /**
     * setState compares new states against this one to skip repeats and to pick the arrow
     * animation, so it is written last in setState.
     */
    private int mState = STATE_NORMAL;
    /**
     * Full height in pixels (60dp, e.g. 90 px at density 1.5). A release past this height starts a
     * refresh, and the header holds this height while refreshing.
     */
    private final int mMeasuredHeight;
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.BOTTOM);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(HORIZONTAL);
        mContainer.setGravity(Gravity.CENTER);
        int h = dp(60);

        FrameLayout iconBox = new FrameLayout(context);
        mArrowImageView = new ImageView(context);
        mArrowImageView.setImageResource(android.R.drawable.arrow_down_float);
        iconBox.addView(mArrowImageView, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
        mProgressBar = new AVLoadingIndicatorView(context);
        mProgressBar.setVisibility(GONE);
        iconBox.addView(mProgressBar, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
        mContainer.addView(iconBox, new LayoutParams(dp(30), dp(30)));

        mStatusTextView = new TextView(context);
        mStatusTextView.setTextColor(0xFF999999);
        mStatusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mStatusTextView.setText("下拉刷新");
        LayoutParams tlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.leftMargin = dp(10);
        mContainer.addView(mStatusTextView, tlp);

        // the container keeps the full height; this view's own height is what is shown
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        // The header starts collapsed at height 0. getVisibleHeight reads these params and
        // setVisibleHeight edits them, so they must be set here or setVisibleHeight would find
        // nothing to edit.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mMeasuredHeight = h;

        // Both turns pivot on the arrow's centre. fillAfter keeps the arrow pointing up after the
        // up turn, and the down turn starts from that -180 degree pose, so the two chain without a
        // jump.
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    /**
     * Converts dp to whole pixels by truncation, e.g. 24dp at density 2.75 gives 66.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setProgressStyle(int style) {
        mProgressBar.setIndicatorId(style);
    }

    public void setArrowImageView(int resid) {
        mArrowImageView.setImageResource(resid);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // Repeating the current state does nothing, so onMove can call this on every move event
        // without restarting the arrow animation.
        if (state == mState) {
            return;
        }
        // Picks the icon first: the spinner only while refreshing, neither in the done state, and
        // the arrow otherwise.
        if (state == STATE_REFRESHING) {
            mArrowImageView.clearAnimation();
            mArrowImageView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else if (state == STATE_DONE) {
            mArrowImageView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        } else {
            mArrowImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        switch (state) {
            case STATE_NORMAL:
                // The arrow turns back down only when leaving release-to-refresh; from the done or
                // refreshing state it snaps straight to its rest pose.
                if (mState == STATE_RELEASE_TO_REFRESH) {
                    mArrowImageView.startAnimation(mRotateDownAnim);
                } else {
                    mArrowImageView.clearAnimation();
                }
                mStatusTextView.setText("下拉刷新");
                break;
            case STATE_RELEASE_TO_REFRESH:
                // Dropping any running down turn makes the up turn start from rest.
                mArrowImageView.clearAnimation();
                mArrowImageView.startAnimation(mRotateUpAnim);
                mStatusTextView.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                mStatusTextView.setText("正在刷新...");
                break;
            case STATE_DONE:
                mStatusTextView.setText("刷新完成");
                break;
        }
        mState = state;
    }

    public int getVisibleHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Before layout params exist, the header counts as fully hidden.
        return lp == null ? 0 : lp.height;
    }

    private void setVisibleHeight(int height) {
        // Clamps negative heights from an upward drag, e.g. visible 30 with delta -50 gives 0, not
        // -20.
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }

    @Override
    public void onMove(float delta) {
        // Upward moves act only while part of the header shows, but a downward move can open it
        // from zero. Example: visible 0 with delta +30 opens 30 px; visible 0 with delta -10 does
        // nothing.
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            // Only states at most STATE_RELEASE_TO_REFRESH are switched, so moving during a
            // refresh or done state keeps that state. Crossing mMeasuredHeight in either direction
            // flips between the two pull states.
            if (mState <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > mMeasuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    @Override
    public boolean releaseAction() {
        boolean isOnRefresh = false;
        int height = getVisibleHeight();
        // Nothing is showing, so there is nothing to settle and no refresh to start.
        if (height == 0) {
            return false;
        }
        // With a full height of 120 px, releasing at 150 px while not refreshing starts the
        // refresh and settles at 120; releasing at 100 px collapses to 0. Releasing while already
        // refreshing keeps full height and reports no new refresh.
        if (height > mMeasuredHeight && mState < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            isOnRefresh = true;
        }
        int destHeight = mState == STATE_REFRESHING ? mMeasuredHeight : 0;
        smoothScrollTo(destHeight);
        return isOnRefresh;
    }

    /** Shows the header at full height in the refreshing state (used by setRefreshing(true)). */
    public void startRefreshing() {
        setState(STATE_REFRESHING);
        smoothScrollTo(mMeasuredHeight);
    }

    @Override
    public void refreshComplete() {
        // Called when no refresh is running, it only collapses the header.
        if (mState != STATE_REFRESHING) {
            reset();
            return;
        }
        setState(STATE_DONE);
        // The done text stays for 200 ms before the header collapses.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 200);
    }

    private void reset() {
        smoothScrollTo(0);
        // Waits for the 300 ms collapse before restoring the normal text, and skips that if a
        // refresh has started in the meantime.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_REFRESHING) {
                    setState(STATE_NORMAL);
                }
            }
        }, 300);
    }

    private void smoothScrollTo(int destHeight) {
        // Animates from the current height to the target over 300 ms, writing each frame's height
        // through setVisibleHeight.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
