/*
 * Shows a dropdown with three exclusive options, shown as new, hot and recently. Tapping one
 * highlights it with the accent colour and its marker icon, greys out the other two, tells
 * BgActionListener, and then closes the popup. While it is open the activity window is dimmed to
 * 0.7 alpha. Alpha returns to 1 however the popup closes, and onDismiss then also calls isDismiss.
 * The highlight lives in the reused views, so the last choice is still shown the next time the
 * same instance opens.
 */
package com.velnorex.makershelper.mview.pop;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;

public class PopActiveCategoryList implements View.OnClickListener,PopupWindow.OnDismissListener {
    private Activity activity;
    private View popView;
    private PopupWindow popupWindow;
    /**
     * One clickable row per option, each paired with the text and marker icon declared below.
     */
    private RelativeLayout must_new,must_hot,must_recently;
    private TextView tv_new,tv_hot,tv_recently;
    private ImageView iv_new,iv_hot,iv_recently;
    private BgActionListener  bgActionListener;

    public PopActiveCategoryList(Activity activity, BgActionListener bgActionListener) {
        this.activity = activity;
        this.bgActionListener = bgActionListener;
        initView();
        initLitener();
    }

    private void initView(){
        popView = LayoutInflater.from(activity).inflate(R.layout.pop_active_categorylist,null,true);
        must_new = (RelativeLayout) popView.findViewById(R.id.must_new);
        must_hot = (RelativeLayout) popView.findViewById(R.id.must_hot);
        must_recently = (RelativeLayout) popView.findViewById(R.id.must_recently);
        tv_new = (TextView) popView.findViewById(R.id.tv_new);
        tv_hot = (TextView) popView.findViewById(R.id.tv_hot);
        tv_recently = (TextView) popView.findViewById(R.id.tv_recently);
        iv_new = (ImageView) popView.findViewById(R.id.iv_new);
        iv_hot = (ImageView) popView.findViewById(R.id.iv_hot);
        iv_recently = (ImageView) popView.findViewById(R.id.iv_recently);

        popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Registering this object means outside taps and the back key also restore alpha and reach
        // the listener, not only calls to dismiss.
        popupWindow.setOnDismissListener(this);
    }
    private void initLitener(){
        must_new.setOnClickListener(this);
        must_hot.setOnClickListener(this);
        must_recently.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.must_new:
                // The highlight only changes when a listener is set. With no listener the tap just
                // closes the popup and leaves the previous highlight in place.
                if(bgActionListener != null){
                    tv_new.setTextColor(Color.parseColor("#01abe6"));
                    iv_new.setVisibility(View.VISIBLE);
                    tv_hot.setTextColor(Color.parseColor("#1e1e1e"));
                    iv_hot.setVisibility(View.GONE);
                    tv_recently.setTextColor(Color.parseColor("#1e1e1e"));
                    iv_recently.setVisibility(View.GONE);
                    // The listener hears about the selection before dismiss runs, so this callback
                    // always comes before isDismiss.
                    bgActionListener.mustNewActive();
                }
                break;
            case R.id.must_hot:
                if(bgActionListener != null){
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
                if(bgActionListener != null){
                    tv_new.setTextColor(Color.parseColor("#1e1e1e"));
                    iv_new.setVisibility(View.GONE);
                    tv_hot.setTextColor(Color.parseColor("#1e1e1e"));
                    iv_hot.setVisibility(View.GONE);
                    tv_recently.setTextColor(Color.parseColor("#01abe6"));
                    iv_recently.setVisibility(View.VISIBLE);
                    bgActionListener.mustRecentlyActive();
                }
                break;
            default:
                break;
        }
        // This runs for every click, including ids that match no option.
        dismiss();
    }

    public void show(View v){
        // Placed directly under the anchor's bottom-left corner with no offset.
        popupWindow.showAsDropDown(v, 0, 0);
        backgroundAlpha(0.7f);
    }

    public void dismiss(){
        popupWindow.dismiss();
        // Alpha is reset here and again in onDismiss, which also covers closes that don't go
        // through this method, such as an outside tap.
        backgroundAlpha(1f);
    }

    @Override
    public void onDismiss() {
        backgroundAlpha(1f);
        if(bgActionListener != null){
            // Called on every close, whether it came from picking an option, an outside tap or the
            // back key.
            bgActionListener.isDismiss();
        }
    }

    public void backgroundAlpha(float bgAlpha) {
        // Alpha is set on the activity's own window, which dims the whole screen behind the
        // popup's separate window.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public interface BgActionListener{
       public void mustNewActive();
       public void mustHotActive();
       public void mustRecentlyActive();
        public void isDismiss();
    }
}
