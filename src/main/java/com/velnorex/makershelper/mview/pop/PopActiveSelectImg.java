/*
 * Shows a centered popup with three choices, each wired to one BgActionListener method:
 * tv_mobile_img to fromMobileImg, tv_takephone_img to takePhoto and rl_templet to fromTemplet. Any
 * tap closes the popup after it forwards the choice. While the popup is open the activity window
 * is dimmed to 0.7 alpha, and alpha returns to 1 through both dismiss and onDismiss. setHideHot
 * can remove the rl_templet choice.
 */
package com.velnorex.makershelper.mview.pop;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;

public class PopActiveSelectImg implements View.OnClickListener,PopupWindow.OnDismissListener {
    private Activity activity;
    private View popView;
    private PopupWindow popupWindow;
    private TextView tv_mobile_img,tv_takephone_img;
    private RelativeLayout rl_templet;
    private BgActionListener bgActionListener;

    public PopActiveSelectImg(Activity activity, BgActionListener bgActionListener) {
        this.activity = activity;
        this.bgActionListener = bgActionListener;
        initView();
        initLitener();
    }

    private void initView(){
        popView = LayoutInflater.from(activity).inflate(R.layout.pop_active_select_img,null,true);
        tv_mobile_img = (TextView) popView.findViewById(R.id.tv_mobile_img);
        tv_takephone_img = (TextView) popView.findViewById(R.id.tv_takephone_img);
        rl_templet = (RelativeLayout) popView.findViewById(R.id.rl_templet);
        popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Registering this object makes outside taps and the back key restore the window alpha as
        // well.
        popupWindow.setOnDismissListener(this);
    }
    private void initLitener(){
        tv_mobile_img.setOnClickListener(this);
        tv_takephone_img.setOnClickListener(this);
        rl_templet.setOnClickListener(this);
    }

    /**
     * Nothing in this class makes the row visible again, so once hidden it stays hidden for this
     * instance.
     */
    public void setHideHot(){
        rl_templet.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_mobile_img:
                // Every choice checks for a listener first. With none, a tap only closes the
                // popup.
                if(bgActionListener != null){
                    bgActionListener.fromMobileImg();
                }
                break;
            case R.id.tv_takephone_img:
                if(bgActionListener != null){
                    bgActionListener.takePhoto();
                }
                break;
            case R.id.rl_templet:
                if(bgActionListener != null){
                    bgActionListener.fromTemplet();
                }
                break;
            default:
                break;
        }
        // This runs after every click, including ids that match no choice.
        dismiss();
    }

    public void show(View v){
        // Centered in the window that holds v, with no offset.
        popupWindow.showAtLocation(v, Gravity.CENTER,0, 0);
        backgroundAlpha(0.7f);
    }

    public void dismiss(){
        popupWindow.dismiss();
        // onDismiss sets the same alpha again, which also covers closes that skip this method.
        backgroundAlpha(1f);
    }

    @Override
    public void onDismiss() {
        backgroundAlpha(1f);
    }

    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the activity's whole window, which dims everything behind the
        // popup.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public interface BgActionListener{
         void fromMobileImg();
         void takePhoto();
         void fromTemplet();
    }
}
