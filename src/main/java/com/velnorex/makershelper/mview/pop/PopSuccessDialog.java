/*
 * Displays a centered, full-screen status popup whose title, message and icon the caller fills in
 * after construction, and runs an optional callback when the next button is pressed. The
 * constructor inflates the layout and caches its views, so setContent, setTitle and setIcon work
 * before or after show. Pressing the button closes the popup first and then notifies the
 * OnConfirmListener.
 */
package com.velnorex.makershelper.mview.pop;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnorex.makershelper.R;

public class PopSuccessDialog implements View.OnClickListener {

    private Activity activity;
    private PopupWindow popupWindow;
    private View popView;
    private Button btn_next;
    private TextView tv_pop_title;
    private TextView tv_txt_title;
    private TextView tv_content;
    private ImageView iv_status_icon;
    private int mFlag;


    public PopSuccessDialog(Activity activity, int mFlag) {
        this.activity = activity;
        this.mFlag = mFlag;
        initView();
        initListener();
    }

    private void initView() {
        popView = LayoutInflater.from(activity).inflate(R.layout.pop_success, null, true);
        btn_next = (Button) popView.findViewById(R.id.btn_next);
        tv_pop_title = (TextView) popView.findViewById(R.id.tv_pop_title);
        tv_txt_title = (TextView) popView.findViewById(R.id.tv_txt_title);
        tv_content = (TextView) popView.findViewById(R.id.tv_content);
        iv_status_icon = (ImageView) popView.findViewById(R.id.iv_status_icon);
        // Both dimensions are MATCH_PARENT, so the layout is laid over the whole window.
        popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * This stays null until setOnConfirmListener is called, and onClick checks for null, so the
     * popup also works without a callback.
     */
    private OnConfirmListener mConfirmListener;

    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        mConfirmListener = confirmListener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public void setContent(String content) {
        tv_content.setText(content);
    }

    public void setTitle(String title) {
        tv_txt_title.setText(title);
    }

    /**
     * resid is a drawable resource id, handed straight to setImageResource.
     */
    public void setIcon(int resid) {
        iv_status_icon.setImageResource(resid);
    }

    private void initListener() {
        btn_next.setOnClickListener(this);
    }

    public void show(View anchor) {
        // The anchor view only provides the window token, and the popup is placed at the center
        // with no offset.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The window is dismissed before onConfirm runs, so the callback sees the popup
                // already closed.
                dismiss();
                if (mConfirmListener != null) {
                    mConfirmListener.onConfirm();
                }
                break;
        }
    }

}
