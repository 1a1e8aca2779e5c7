/*
 * Shows a full-width drop-down sort menu with three rows (new, hot, recently), highlights the row
 * the user taps and reports the choice through BgActionListener. The constructor inflates the
 * layout, builds a focusable PopupWindow and marks "new" as the default, which already calls
 * mustNewActive before the constructor returns. show anchors the popup under a view and dims the
 * activity window to 0.7 alpha. A row tap updates the colours and icons, calls the matching
 * listener method and then dismiss. Each close of the popup ends in onDismiss, which restores full
 * alpha and calls isDismiss.
 */
package com.velnorex.makershelper.mview.pop;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;

public class PopActiveSortList implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Built once in initView and reused by every show and dismiss cycle.
     */
    private PopupWindow popupWindow;
    private View popView;

    //new
    private RelativeLayout must_new;
    /**
     * Clickable rows; each one registers this class as its click listener, and onClick tells them
     * apart by view id.
     */
    private RelativeLayout must_hot;
    private RelativeLayout must_recently;

    //text
    private TextView tv_new;
    /**
     * Row labels; the selected one gets the highlight colour #01abe6 and the other two get
     * #1e1e1e.
     */
    private TextView tv_hot;
    private TextView tv_recently;

    /**
     * Indicator icons: only the icon beside the selected row is VISIBLE, and the other two are
     * GONE.
     */
    private ImageView iv_new;
    private ImageView iv_hot;
    private ImageView iv_recently;

    private Activity activity;
    /**
     * onClick and onDismiss skip it when null, but selectDefault calls it without a check, so it
     * must be non-null at construction.
     */
    private BgActionListener bgActionListener;

    /**
     * One callback per sort row, fired after that row is highlighted, plus isDismiss, fired from
     * onDismiss each time the popup closes.
     */
    public interface BgActionListener {
        void mustNewActive();

        void mustHotActive();

        void mustRecentlyActive();

        void isDismiss();
    }

    /**
     * initView must run first because it creates the rows that initLitener registers on; through
     * selectDefault it also fires mustNewActive.
     */
    public PopActiveSortList(Activity activity, BgActionListener bgActionListener) {
        this.activity = activity;
        this.bgActionListener = bgActionListener;
        initView();
        initLitener();
    }

    private void initView() {
        // With a null root the attach flag has no effect, and the returned view is the layout's
        // own root.
        popView = LayoutInflater.from(activity).inflate(R.layout.pop_active_sortlist, null, true);
        must_new = (RelativeLayout) popView.findViewById(R.id.must_new);
        must_hot = (RelativeLayout) popView.findViewById(R.id.must_hot);
        must_recently = (RelativeLayout) popView.findViewById(R.id.must_recently);
        tv_new = (TextView) popView.findViewById(R.id.tv_new);
        tv_hot = (TextView) popView.findViewById(R.id.tv_hot);
        tv_recently = (TextView) popView.findViewById(R.id.tv_recently);
        iv_new = (ImageView) popView.findViewById(R.id.iv_new);
        iv_hot = (ImageView) popView.findViewById(R.id.iv_hot);
        iv_recently = (ImageView) popView.findViewById(R.id.iv_recently);
        // Full screen width; the height wraps the content.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives key events such as back; with outside touch enabled and
        // a background set, a tap outside closes it and triggers onDismiss.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // This instance is its own dismiss listener, so onDismiss runs however the popup closes.
        popupWindow.setOnDismissListener(this);
        selectDefault();
    }

    private void initLitener() {
        must_new.setOnClickListener(this);
        must_hot.setOnClickListener(this);
        must_recently.setOnClickListener(this);
    }

    /**
     * Selects the "new" row without a tap and notifies the listener; it is public so callers can
     * reset the menu, and initView also calls it once.
     */
    public void selectDefault() {
        tv_new.setTextColor(Color.parseColor("#01abe6"));
        iv_new.setVisibility(View.VISIBLE);
        tv_hot.setTextColor(Color.parseColor("#1e1e1e"));
        iv_hot.setVisibility(View.GONE);
        tv_recently.setTextColor(Color.parseColor("#1e1e1e"));
        iv_recently.setVisibility(View.GONE);
        bgActionListener.mustNewActive();
    }

    /**
     * Matches the tapped row by id, highlights it, clears the other two and calls the matching
     * callback; with no listener the colours stay as they were. dismiss runs after every branch,
     * so a tap on "hot" yields mustHotActive, then isDismiss from onDismiss, then full alpha.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.must_new:
                if (bgActionListener != null) {
                    tv_new.setTextColor(Color.parseColor("#01abe6"));
                    iv_new.setVisibility(View.VISIBLE);
                    tv_hot.setTextColor(Color.parseColor("#1e1e1e"));
                    iv_hot.setVisibility(View.GONE);
                    tv_recently.setTextColor(Color.parseColor("#1e1e1e"));
                    iv_recently.setVisibility(View.GONE);
                    bgActionListener.mustNewActive();
                }
                break;
            case R.id.must_hot:
                if (bgActionListener != null) {
                    tv_new.setTextColor(Color.parseColor("#1e1e1e"));
                    iv_new.setVisibility(View.GONE);
                    tv_hot.setTextColor(Color.parseColor("#01abe6"));
                    iv_hot.setVisibility(View.VISIBLE);
                    tv_recently.setTextColor(Color.parseColor("#1e1e1e"));
                    iv_recently.setVisibility(View.GONE);
                    bgActionListener.mustHotActive();
                }
                break;
            case R.id.must_recently:
                if (bgActionListener != null) {
                    tv_new.setTextColor(Color.parseColor("#1e1e1e"));
                    iv_new.setVisibility(View.GONE);
                    tv_hot.setTextColor(Color.parseColor("#1e1e1e"));
                    iv_hot.setVisibility(View.GONE);
                    tv_recently.setTextColor(Color.parseColor("#01abe6"));
                    iv_recently.setVisibility(View.VISIBLE);
                    bgActionListener.mustRecentlyActive();
                }
                break;

        }
        dismiss();
    }

    /**
     * Anchors the popup's top-left corner to the anchor's bottom-left with no offset, then dims
     * the activity window behind it.
     */
    public void show(View view) {
        popupWindow.showAsDropDown(view, 0, 0);
        backgroundAlpha(0.7f);
    }

    /**
     * Closing a showing popup runs onDismiss, which already restores alpha and fires isDismiss;
     * alpha ends at 1 either way.
     */
    public void dismiss() {
        popupWindow.dismiss();
        backgroundAlpha(1f);
    }

    @Override
    public void onDismiss() {
        // Covers closes that bypass dismiss(), such as an outside tap or the back key.
        backgroundAlpha(1f);
        if (bgActionListener != null) {
            bgActionListener.isDismiss();
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Reads the activity window's attributes, changes alpha and writes them back, since
        // setAttributes is what applies the change. The popup has its own window, so only the
        // activity behind it fades: 0.7 while shown, 1 once closed.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().setAttributes(lp);
    }
}
