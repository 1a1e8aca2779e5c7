/*
 * Carries out the first step of resetting the login password. It sends an SMS code to the phone
 * number saved under "phonenum" in preferences, checks the code the user types with the server,
 * and on success opens ResetLoginPassActivity2 with the code, the phone number and mark 1. Each
 * request clears the shared Constant.map and then fills it with its own parameters. The next
 * button is enabled only while the code field holds text.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.TimerUtil;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

/**
 * 重设登录密码：验证短信验证码
 */
public class ResetLoginPassActivity1 extends BaseActivity {

    private TextView tv_title_content;
    private ImageView tv_title_left;

    private EditText ed_reset_vcode;
    private Button btn_reset_code;
    private TextView tv_tip;
    private Button btn_next;

    /**
     * phoneNo is set only when the send-code button is tapped and stays null until then. codestr
     * is set when next is tapped. Both are forwarded to the next screen.
     */
    private String phoneNo;
    private String codestr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass);
        initView();
        initListener();
    }

    private void initView() {
        tv_title_left = (ImageView) findViewById(R.id.tv_title_left);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        ed_reset_vcode = (EditText) findViewById(R.id.ed_reset_vcode);
        btn_reset_code = (Button) findViewById(R.id.btn_reset_code);
        btn_next = (Button) findViewById(R.id.btn_next);

        // Stays disabled until the code field holds text, as the watcher below decides.
        btn_next.setEnabled(false);
        tv_title_content.setText(R.string.forgetloginpass);

    }

    private void initListener() {
        btn_reset_code.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        tv_title_left.setOnClickListener(this);

        ed_reset_vcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Toggles both the enabled state and the background. An empty field turns the
                // button gray and disables it.
                if (null != s.toString() && !"".equals(s.toString())) {
                    btn_next.setEnabled(true);
                    btn_next.setBackgroundResource(R.drawable.shape_circle_blue);
                } else {
                    btn_next.setEnabled(false);
                    btn_next.setBackgroundResource(R.drawable.shape_circle_gray);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.btn_next:
                // checkCodes shows its own toast when the code is empty, so nothing more is needed
                // here on failure.
                if (checkCodes()) {
                    Constant.map.clear();
                    // Kept in a field so the success callback forwards exactly the code that was
                    // verified.
                    codestr = Utils.vToString(ed_reset_vcode);
                    Constant.map.put("smsCode", codestr);
                    valiCodeTrue(Constant.map);
                }
                break;
            case R.id.btn_reset_code:
                // The default is an empty string, so a missing preference leads to the toast
                // branch rather than a request.
                phoneNo = VelnoRexPre.getPref(ResetLoginPassActivity1.this, "phonenum", "");
                if (!"".equals(phoneNo)) {
                    Constant.map.clear();
                    Constant.map.put("mobile", phoneNo);
                    // This flow sends type "2". The payment-password reset sends "3".
                    Constant.map.put("type", "2");
                    sendCode(Constant.map);
                } else {
                    Utils.mToast(ResetLoginPassActivity1.this, getString(R.string.txt_no_phone));
                }
                break;
        }
    }

    //检查输入内容
    private boolean checkCodes() {
        // Returns true only for a non-empty code. Otherwise it toasts and returns false.
        boolean flag = false;
        String code = Utils.vToString(ed_reset_vcode);
        if (null != code && !"".equals(code)) {
            flag = true;
        } else {
            Utils.mToast(ResetLoginPassActivity1.this, getString(R.string.txt_no_code));
        }
        return flag;
    }


    /**
     * 获取验证码
     * param [map]
     **/
    private void sendCode(HashMap<String, String> map) {
        UserHttpManager.getInstance().sendCode(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(ResetLoginPassActivity1.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(ResetLoginPassActivity1.this, getString(R.string.txt_send_succes));
                // The tip is built from the phone number after Utils.miXian has processed it.
                tv_tip.setText(Utils.formatString("验证码已发送至手机" + Utils.miXian(phoneNo), "机", ","));
                // The timer is given the resend button and the resend label. A new TimerUtil is
                // created on each successful send.
                TimerUtil timerUtil = new TimerUtil(ResetLoginPassActivity1.this, btn_reset_code, getString(R.string.txt_resendcode));
                timerUtil.runTimer();
            }
        });
    }

    /**
     * 验证验证码正确
     * param [map]
     **/
    private void valiCodeTrue(HashMap<String, String> map) {
        UserHttpManager.getInstance().valiCode(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(ResetLoginPassActivity1.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                Bundle bundle = new Bundle();
                bundle.putString("code", codestr);
                bundle.putString("phoneNo", phoneNo);
                // mark 1 is the only value for which ResetLoginPassActivity2 reads phoneNo and
                // submits the new password.
                bundle.putInt("mark", 1);
                gotoActivity(ResetLoginPassActivity2.class, bundle);
                // Finishing here stops Back from returning to the code-entry screen.
                finish();
            }
        });
    }

}
