/*
 * First screen for resetting the login password. The user enters a mobile number, requests an SMS
 * code and types it in, and once the server accepts the code the screen opens
 * ResetLoginPassActivity2 with the phone and code and closes. The phone field groups digits 3-4-4,
 * and every check and request uses its text with separators removed. Next is enabled only while
 * the code field is non-empty. Both requests go through the shared Constant.map, which is cleared
 * before each fill.
 */
package com.velnorex.makershelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.securitycenter.ResetLoginPassActivity2;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.TimerUtil;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.XEditText;
import com.velnorex.makershelper.widget.CustomToast;

public class ForgetPassActivity extends BaseActivity {
    private ImageView tv_title_left;
    private TextView tv_title_content;
    private XEditText ed_register_mobile;
    private EditText ed_reset_vcode;
    private Button btn_reset_code;
    private Button btn_next;
    private TextView tv_tip;
    /**
     * Set on both button clicks; the send-code success callback reads it to show the masked
     * number, so it holds the number from the latest click.
     */
    private String phoneNomber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_resetpass);
        initView();
        initListener();
    }

    private void initView() {
        ed_register_mobile = (XEditText) findViewById(R.id.ed_register_mobile);
        tv_title_left = (ImageView) findViewById(R.id.tv_title_left);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        ed_reset_vcode = (EditText) findViewById(R.id.ed_reset_vcode);
        btn_reset_code = (Button) findViewById(R.id.btn_reset_code);
        btn_next = (Button) findViewById(R.id.btn_next);
        // An 11-digit number is shown in groups of three, four and four; getNonSeparatorText
        // returns it without the separators.
        ed_register_mobile.setPattern(new int[]{3, 4, 4});
        // Stays disabled until the code watcher sees text.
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
                // A non-empty code enables Next with the blue background; clearing the field
                // disables it again with the gray one.
                if (s.toString() != null && !"".equals(s.toString())) {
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
                // checkCodes shows its own toast on failure, so no else branch is needed.
                if (checkCodes()) {
                    phoneNomber = ed_register_mobile.getNonSeparatorText();
                    valiCodeTrue(phoneNomber, Utils.vToString(ed_reset_vcode));
                }
                break;
            case R.id.btn_reset_code:
                phoneNomber = ed_register_mobile.getNonSeparatorText();
                if (IndentifyAuth.isMobile(phoneNomber)) {
                    // The type is sent as 2 in the request parameters; an invalid number only
                    // shows a toast and sends nothing.
                    sendValiCode(phoneNomber, 2);
                } else {
                    Utils.mToast(ForgetPassActivity.this, getString(R.string.txt_phone_vali));
                }
                break;
        }
    }

    /**
     * 校验手机号和验证码输入
     */
    private boolean checkCodes() {
        // Returns true only when the phone is non-empty, passes isMobile and the code is
        // non-empty; checks run in that order and the first failure shows its own toast.
        boolean flag = false;
        // Holds the entered SMS code despite its name.
        String oldpass = Utils.vToString(ed_reset_vcode);
        String phone = ed_register_mobile.getNonSeparatorText();
        if (phone != null && !"".equals(phone)) {
            if (IndentifyAuth.isMobile(phone)) {
                flag = true;
                if (oldpass == null || "".equals(oldpass)) {
                    Utils.mToast(ForgetPassActivity.this, getString(R.string.txt_no_code));
                    flag = false;
                }
            } else {
                Utils.mToast(ForgetPassActivity.this, getString(R.string.hint_register1phone));
            }

        } else {
            Utils.mToast(ForgetPassActivity.this, getString(R.string.txt_no_phone));
        }
        return flag;
    }

    /**
     * 发送验证码
     */
    private void sendValiCode(String phone, int type) {
        Constant.map.clear();
        Constant.map.put("mobile", phone);
        // The int type is turned into text before it goes into the map.
        Constant.map.put("type", type + "");
        UserHttpManager.getInstance().sendCode(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(ForgetPassActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                // 验证码已发送
                CustomToast.makeText(ForgetPassActivity.this, getString(R.string.txt_send_succes));
                tv_tip.setText(Utils.formatString("验证码已发送至手机" + Utils.miXian(phoneNomber), "机", ","));
                // 设置倒计时
                TimerUtil timer = new TimerUtil(ForgetPassActivity.this, btn_reset_code, (getString(R
                        .string.txt_resendcode)));
                // The countdown on the resend button starts only after a successful send, so a
                // failed send leaves the button ready to retry.
                timer.runTimer();
            }
        });
    }

    /**
     * 校验验证码
     */
    private void valiCodeTrue(final String phone, final String codestr) {
        // The success callback uses the phone and code parameters, not this shared map, so another
        // request that clears the map before the callback does not affect them.
        Constant.map.clear();
        Constant.map.put("mobile", phone);
        Constant.map.put("smsCode", codestr);
        UserHttpManager.getInstance().valiCode(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(ForgetPassActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                Bundle bundle = new Bundle();
                bundle.putString("code", codestr);
                bundle.putString("phoneNo", phone);
                bundle.putInt("mark", 1);
                // Request code 1 is the one onActivityResult answers by finishing.
                gotoActivity(ResetLoginPassActivity2.class, bundle, 1);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result is handled, and the base call is made only in that case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    finish();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
