package com.velnorex.makershelper.view.keybodyview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorex.makershelper.widget.PasswordView;

/**
 * Bottom pop-up asking for the six-digit trade password with its own number keypad. When the
 * sixth digit is typed the pop-up closes and the password goes to callBackTradePwd.
 */
public class TradePwdPopUtils {

    public interface CallBackTradePwd {
        void callBackTradePwd(String pwd);
    }

    private CallBackTradePwd mCallBack;
    private PopupWindow mPopupWindow;

    public void setCallBackTradePwd(CallBackTradePwd callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Shows the pop-up at the bottom of parent's window. A non-null callBack replaces the one set
     * with setCallBackTradePwd.
     */
    public void showPopWindow(Context context, CallBackTradePwd callBack, View parent) {
        if (callBack != null) {
            mCallBack = callBack;
        }
        dismiss();
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        RelativeLayout titleBar = new RelativeLayout(context);
        TextView title = new TextView(context);
        title.setText("请输入交易密码");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(0xFF333333);
        RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(title, tlp);
        TextView close = new TextView(context);
        close.setText("取消");
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        close.setTextColor(0xFF999999);
        close.setPadding(15 * dp, 0, 15 * dp, 0);
        close.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        clp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleBar.addView(close, clp);
        content.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50 * dp));

        View line = new View(context);
        line.setBackgroundColor(0xFFE5E5E5);
        content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp));

        final PasswordView passwordView = new PasswordView(context);
        passwordView.setPopupKeyboardEnabled(false);
        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        plp.setMargins(20 * dp, 25 * dp, 20 * dp, 25 * dp);
        content.addView(passwordView, plp);
        content.addView(passwordView.createKeyboard());

        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        mPopupWindow = popup;

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        passwordView.setOnFinishInput(new PasswordView.OnPasswordInputFinish() {
            @Override
            public void inputFinish(boolean isFinish) {
                if (isFinish) {
                    popup.dismiss();
                    if (mCallBack != null) {
                        mCallBack.callBackTradePwd(passwordView.getPassword());
                    }
                }
            }

            @Override
            public void inputShow(boolean isShow) {
            }
        });
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }
}
