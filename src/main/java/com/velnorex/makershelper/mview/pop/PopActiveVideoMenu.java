/*
 * Centres a small popup with three video actions over the activity and dims the window behind it
 * while shown. The constructor keeps the activity and an activity detail model, inflates the menu
 * layout and registers all three rows with this class. In onClick only the online-play row acts,
 * starting MTLiveCameraActivity. Closing, whether by dismiss or by an outside touch, restores full
 * window alpha through onDismiss.
 */
package com.velnorex.makershelper.mview.pop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.liveplay.MTLiveCameraActivity;
import com.velnorex.makershelper.entity.active.ActivityDetailInfoModel;

public class PopActiveVideoMenu implements View.OnClickListener, PopupWindow.OnDismissListener {

    private PopupWindow popupWindow;
    private View popView;

    private LinearLayout ll_video_list;
    private LinearLayout ll_video_onlineplay;
    private LinearLayout ll_video_offlineplay;

    private Activity activity;
    private ActivityDetailInfoModel data;

    public PopActiveVideoMenu(Activity activity, ActivityDetailInfoModel data) {
        this.activity = activity;
        this.data = data;
        initView();
        initLitener();
    }

    private void initView() {
        popView = LayoutInflater.from(activity).inflate(R.layout.pop_video_menu_dialog, null, true);
        ll_video_onlineplay = (LinearLayout) popView.findViewById(R.id.ll_video_onlineplay);
        ll_video_offlineplay = (LinearLayout) popView.findViewById(R.id.ll_video_offlineplay);
        ll_video_list = (LinearLayout) popView.findViewById(R.id.ll_video_list);
        // Width is fixed at 400 raw pixels, so its physical size varies with screen density;
        // height wraps the rows.
        popupWindow = new PopupWindow(popView, 400, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(this);
    }

    private void initLitener() {
        ll_video_onlineplay.setOnClickListener(this);
        ll_video_offlineplay.setOnClickListener(this);
        ll_video_list.setOnClickListener(this);
    }

    /**
     * Starts the live camera screen without passing any extras; no branch calls dismiss, so the
     * popup stays open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_video_onlineplay:
                Intent intent = new Intent(activity, MTLiveCameraActivity.class);
                activity.startActivity(intent);
                break;
        }
    }

    public void show(View view) {
        // Centred in the anchor's window regardless of where the anchor sits, then the activity
        // window is dimmed.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.7f);
    }

    public void dismiss() {
        popupWindow.dismiss();
        backgroundAlpha(1f);

    }

    @Override
    public void onDismiss() {
        // Also runs on an outside tap, so the dimming never outlasts the popup.
        backgroundAlpha(1f);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Gets the activity window's params, sets alpha in the 0 to 1 range and reapplies them:
        // 0.7 while the menu shows, 1 afterwards.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().setAttributes(lp);
    }
}
