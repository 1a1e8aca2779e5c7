/*
 * Switches the load-more footer between three states set by XRecyclerView. The loading and no-more
 * states make the footer visible with their own text. The complete state hides the whole footer
 * and leaves its children as they were. The constructor starts the footer in that hidden state.
 */
package com.velnorex.makershelper.widget.recycleview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.widget.recycleview.progressindicator.AVLoadingIndicatorView;

/**
 * Load-more footer of XRecyclerView: a spinner with "正在加载..." while loading, "没有更多了"
 * when there is nothing more, hidden otherwise.
 */
class LoadingMoreFooter extends LinearLayout {

    /**
     * These three values are the ones setState handles; any other value leaves the footer as it
     * was.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NOMORE = 2;

    private AVLoadingIndicatorView mProgress;
    private TextView mText;

    public LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = dp(12);
        setPadding(0, pad, 0, pad);
        mProgress = new AVLoadingIndicatorView(context);
        addView(mProgress, new LayoutParams(dp(20), dp(20)));
        mText = new TextView(context);
        mText.setTextColor(0xFF999999);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams tlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.leftMargin = dp(10);
        addView(mText, tlp);
        // The footer stays hidden until a load-more begins.
        setState(STATE_COMPLETE);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setProgressStyle(int style) {
        mProgress.setIndicatorId(style);
    }

    public void setState(int state) {
        switch (state) {
            case STATE_LOADING:
                // Turns the spinner back on, because the no-more state hides it.
                mProgress.setVisibility(VISIBLE);
                mText.setText("正在加载...");
                setVisibility(VISIBLE);
                break;
            case STATE_COMPLETE:
                // GONE collapses the footer row to no height while nothing is loading.
                setVisibility(GONE);
                break;
            case STATE_NOMORE:
                mProgress.setVisibility(GONE);
                mText.setText("没有更多了");
                setVisibility(VISIBLE);
                break;
        }
    }
}
