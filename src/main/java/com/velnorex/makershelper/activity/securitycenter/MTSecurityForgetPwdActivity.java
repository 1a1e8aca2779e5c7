/*
 * Recovers the login password by proving ownership of the stored phone number with an SMS code.
 * The phone field is filled from the "phonenum" preference and locked, so the user only types the
 * code. The get-code click sends a type "2" request through the shared Constant.map. The next-step
 * click validates the input with checkInput, then calls resetPassWordFirst. On success it opens
 * MTSecuritySetPassWordActivity with the reset token and phone number. Both network paths first
 * check connectivity, then show a progress dialog that each callback dismisses.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.AllChangeToken;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.MTAccountHttpManager;
import com.velnorex.makershelper.http.MTBaseHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.MTTimerUtil;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

/**
 * 忘记密码(找回登录密码)
 */

public class MTSecurityForgetPwdActivity extends BaseActivity{
    private Button btnGetSmsCode;//获取验证码
    private Button btnLogin;//下一步
    private EditText edLoginMobile;//电话号码
    private EditText edSmsCode;//验证码
    private TextView mTvMessage;
    private String phoneNumberStr;
    private String smsCodeStr;
    private TextView mBackTv,mTitleTv;
    /**
     * smsStr and phoneNum are refreshed by the text watcher and by the get-code click; they are
     * working copies of the two fields, not state kept between steps.
     */
    String smsStr;
    String phoneNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_forget_pwd);
        initView();
        initListener();
    }

    private void initView() {
        // An empty default leaves the phone field blank; the 11-character check below then keeps
        // the next button disabled for good.
        String userCachePhone = VelnoRexPre.getPref(this, "phonenum", "");
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("找回登录密码");
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        edLoginMobile = (EditText) findViewById(R.id.ed_login_mobile);
        // Disabled and unfocusable, so the number can only come from the stored preference.
        edLoginMobile.setEnabled(false);
        edLoginMobile.setFocusable(false);
        edLoginMobile.setText(userCachePhone);
        edSmsCode = (EditText) findViewById(R.id.ed_sms_code);
        btnGetSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
        btnLogin = (Button) findViewById(R.id.btn_login);

        btnLogin.setEnabled(false);
    }

    private void initListener() {
        mBackTv.setOnClickListener(this);
        btnGetSmsCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        // Only the code field is watched, since the locked phone field cannot change after
        // initView.
        edSmsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                smsStr = Utils.vToString(edSmsCode);
                phoneNum = Utils.vToString(edLoginMobile);
                //判断电话号码是否合法以及验证码是否为空
                if (phoneNum != null && !"".equals(phoneNum) && phoneNum.length() == 11 && (smsStr != null && !smsStr.equals(""))){
                    btnLogin.setEnabled(true);
                }else{
                    btnLogin.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.btn_get_sms_code: //获取验证码
                phoneNum = Utils.vToString(edLoginMobile);
                // No format check happens before sending the code; checkInput runs only on the
                // next-step click.
                sendValiCode(phoneNum);
                break;
            case R.id.btn_login:  //验证验证码是否正确
                // The keyboard is hidden first so that the validation toasts and the progress
                // dialog are not covered.
                Utils.hideKeyBoard(this);
                phoneNumberStr = Utils.vToString(edLoginMobile);
                smsCodeStr = Utils.vToString(edSmsCode);
                if (checkInput(phoneNumberStr, smsCodeStr)) {
                    doResetPwdFirst(phoneNumberStr, smsCodeStr);
                }
                break;
        }
    }


    /**
     * 验证输入事件
     */
    private boolean checkInput(String name, String smsCodeStr) {
        boolean result = false;
        if (TextUtils.isEmpty(name)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_phone));
        } else if (!IndentifyAuth.isMobile(name)) {
            CustomToast.makeText(mContext, getString(R.string.txt_phone_vali));
        } else if (TextUtils.isEmpty(smsCodeStr)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_code));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 找回密码
     * 1. 验证手机号,输入验证码(resetPwdFirst)
     */
    private void doResetPwdFirst(String phoneNumberStr, String smsCodeStr) {
        // Returns before showDialog, so going offline never leaves a progress dialog open.
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
            return;
        }
        showProgressDialog();
        MTAccountHttpManager.getInstance().resetPassWordFirst(phoneNumberStr,smsCodeStr,new MTBaseHttpManager.OnRequestLinstener<AllChangeToken>() {
                @Override
                public void onRequestSuccess(AllChangeToken data) {
                    // Every callback, including onRequestOtherDo, dismisses the dialog, so it
                    // closes whatever the outcome.
                    dismissProgressDialog();
                    // With null data the dialog closes but nothing else happens and the user stays
                    // on this screen.
                    if (data != null) {
                        String mResetPwdToken = data.getResetPwdToken();
                        Intent intent = new Intent(MTSecurityForgetPwdActivity.this, MTSecuritySetPassWordActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("resetPwdToken", mResetPwdToken);
                        // Re-read from the field at callback time; because the field is locked,
                        // this matches the number that was sent.
                        bundle.putString("phoneNum", Utils.vToString(edLoginMobile));
                        intent.putExtras(bundle);
                        // This screen is not finished, so it stays on the back stack under the
                        // set-password screen.
                        startActivity(intent);
                    }
                }

                @Override
                public void onRequestFail(String code) {
                    dismissProgressDialog();
                    CustomToast.makeText(mContext, code);
                }

                @Override
                public void onRequestOtherDo(String code, AllChangeToken data) {
                    dismissProgressDialog();
                }

            });
    }

    /**
     * 发送验证码
     */
    private void sendValiCode(String phone) {
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
            return;
        }else{
            showProgressDialog();
        }
        // Clears the shared static map, then fills only the keys this request needs.
        Constant.map.clear();
        Constant.map.put("mobile", phone);
        Constant.map.put("type", "2");
        UserHttpManager.getInstance().sendCode(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestSuccess(Object data) {
                dismissProgressDialog();
                CustomToast.makeText(mContext, "发送成功");

                new MTTimerUtil(MTSecurityForgetPwdActivity.this, btnGetSmsCode, getString(R.string.txt_resendcode)).runTimer();

                //手机号码 部分隐藏
                final String mobileNumber = Utils.miXian(Utils.vToString(edLoginMobile));
                // getString(id, mobileNumber) already substitutes the masked number into the
                // resource text; the outer String.format receives that finished text with no
                // arguments.
                String messageShow = String.format(getResources().getString(R.string.sms_already_send, mobileNumber));
                mTvMessage.setText(Utils.formatString( messageShow, "至", ""));
            }
            @Override
            public void onRequestFail(String code) {
                // No countdown is started on failure, so the button can be tapped again right
                // away.
                dismissProgressDialog();
                CustomToast.makeText(MTSecurityForgetPwdActivity.this, code);
            }
        });
    }

}
