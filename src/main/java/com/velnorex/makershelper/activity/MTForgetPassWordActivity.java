/*
 * Handles the first step of password recovery. The user enters a phone number, requests an SMS
 * code, then submits the number and code to get a reset token, which is passed to
 * MTSetPassWordActivity. Two text watchers keep the submit button enabled only while both fields
 * have the required lengths. Sending the code and submitting it are separate network calls started
 * from onClick. Each is guarded by a connectivity check and shows a progress dialog that each of
 * its callbacks dismisses. Any result that comes back to this activity closes it.
 */
package com.velnorex.makershelper.activity;

import android.content.Context;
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
import com.velnorex.makershelper.entity.AllChangeToken;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.MTAccountHttpManager;
import com.velnorex.makershelper.http.MTBaseHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.TimerUtil;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomToast;

public class MTForgetPassWordActivity extends BaseActivity {
    private TextView mBackTv;
    private TextView mTitleTv;
    private TextView mRightTv;
    private ClearEditText mUserNameEdt;
    private EditText mEdSmsCode;
    private Button mBtnGetSmsCode;
    private TextView alreadySendSms;
    private Button mLoginBtn;
    private Context mContext = this;
    /**
     * Both text watchers refresh smsStr and phoneNum on every edit. The submit handler reads the
     * fields again into phoneNumberStr and smsCodeStr.
     */
    String smsStr;
    String phoneNum;
    private String phoneNumberStr;
    private String smsCodeStr;//验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mt_forget_password);
        initView();
        setListener();
    }

    private void initView() {
        // Prefills the phone field with the number cached under "phonenum", which MTLoginActivity
        // writes after a successful login. The empty default leaves the field blank.
        String userCachePhone = VelnoRexPre.getPref(this, "phonenum", "");
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("找回登录密码");
        mRightTv = (TextView) findViewById(R.id.tv_title_right);
        // The right title button starts hidden, but onClick still routes its id to registration.
        mRightTv.setVisibility(View.GONE);
        mRightTv.setText("注册");
        mUserNameEdt = (ClearEditText) findViewById(R.id.ed_login_mobile);
        mUserNameEdt.setText(userCachePhone);
        mEdSmsCode = (EditText) findViewById(R.id.ed_sms_code);
        mBtnGetSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        // Submit starts disabled. Only the watchers below enable it, once both fields pass their
        // length checks.
        mLoginBtn.setEnabled(false);
        alreadySendSms = (TextView) findViewById(R.id.already_send_sms);
    }

    private void setListener() {
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mBtnGetSmsCode.setOnClickListener(this);
        mEdSmsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                smsStr = Utils.vToString(mEdSmsCode);
                phoneNum = Utils.vToString(mUserNameEdt);
                // Enables submit only for exactly 11 phone characters and exactly 6 code
                // characters. For example, an 11-digit number with a 5-digit code stays disabled
                // and gray, and typing the sixth digit turns the button red and clickable.
                if (phoneNum != null && !"".equals(phoneNum) && phoneNum.length() == 11 && smsStr != null && !smsStr.equals("") && smsStr.length() == 6) {
                    mLoginBtn.setEnabled(true);
                    mLoginBtn.setBackgroundResource(R.drawable.shape_circle_red_3);
                } else {
                    mLoginBtn.setEnabled(false);
                    mLoginBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                }
            }
        });
        // Repeats the code watcher's check, so editing or clearing the phone after entering the
        // code also re-checks both lengths.
        mUserNameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {


                smsStr = Utils.vToString(mEdSmsCode);
                phoneNum = Utils.vToString(mUserNameEdt);
                if (phoneNum != null && !"".equals(phoneNum) && phoneNum.length() == 11 && smsStr != null && !smsStr.equals("") && smsStr.length() == 6) {
                    mLoginBtn.setEnabled(true);
                    mLoginBtn.setBackgroundResource(R.drawable.shape_circle_red_3);
                } else {
                    mLoginBtn.setEnabled(false);
                    mLoginBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.btn_get_sms_code:
                // This local phoneNum shadows the field of the same name, so the field is not
                // changed here.
                String phoneNum = Utils.vToString(mUserNameEdt);
                sendValiCode(phoneNum);
                break;
            case R.id.tv_getback_pwd:
                // 找回密码--- 跳转
                gotoActivity(ForgetPassActivity.class);

                break;
            case R.id.btn_login:
                // Reads both fields at click time. checkInput must pass before any network call is
                // made.
                phoneNumberStr = Utils.vToString(mUserNameEdt);
                // 验证码
                smsCodeStr = Utils.vToString(mEdSmsCode);
                if (checkInput(phoneNumberStr, smsCodeStr)) {
                    doResetPwdFirst(phoneNumberStr, smsCodeStr);
                }
                break;

            case R.id.password_login:
                finish();
                break;
            case R.id.tv_title_right:
                // Opens registration with request code 5532. Whatever result comes back reaches
                // onActivityResult, which finishes this screen.
                gotoActivity(MTRegistActivity.class, 5532);
                break;

            default:
                break;
        }
    }

    // 校验输入条件
    private boolean checkInput(String name, String smsCodeStr) {
        // Checks in order: empty phone, then phone format through IndentifyAuth.isMobile, then
        // empty code. The first failure shows its toast and returns false, so one click shows at
        // most one message. Code length is enforced only by the watchers that enable the button.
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

    // 提交验证码
    private void doResetPwdFirst(String phoneNumberStr, String smsCodeStr) {
        // When offline, only a toast is shown and no dialog is opened, so nothing needs
        // dismissing.
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext,
                    mContext.getResources().getString(R.string.null_network));
        } else {
            showProgressDialog();
            // Submits phone and code as the first reset step. The AllChangeToken that comes back
            // carries the reset token the next screen needs.
            MTAccountHttpManager.getInstance().resetPassWordFirst(phoneNumberStr, smsCodeStr,
                    new MTBaseHttpManager.OnRequestLinstener<AllChangeToken>() {
                        @Override
                        public void onRequestFail(String msg) {
                            dismissProgressDialog();
                            CustomToast.makeText(mContext, msg);
                        }

                        @Override
                        public void onRequestSuccess(AllChangeToken data) {
                            dismissProgressDialog();
                            // A null payload dismisses the dialog and stays on this screen with no
                            // message.
                            if (data != null) {
                                String mResetPwdToken = data.getResetPwdToken();
                                // 提交第一步成功
                                Intent intent = new Intent(MTForgetPassWordActivity.this, MTSetPassWordActivity.class);
                                Bundle bundle = new Bundle();
                                // The next screen gets the token under "resetPwdToken" and the
                                // phone, read again from the field, under "phoneNum". This
                                // activity is not finished here, so it stays beneath the next one.
                                bundle.putString("resetPwdToken", mResetPwdToken);
                                bundle.putString("phoneNum", Utils.vToString(mUserNameEdt));
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onRequestOtherDo(String code, AllChangeToken data) {
                            // Other response codes only close the dialog. The user sees no message
                            // and can submit again.
                            dismissProgressDialog();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes on any returned result, whatever the request or result code, such as coming
        // back from registration.
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*---------------------------发送验证码------------------------*/

    private void sendValiCode(String phone) {
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext,
                    mContext.getResources().getString(R.string.null_network));
        } else {
            showProgressDialog();
            // Constant.map is a shared static map reused across requests. It is cleared first so
            // that only this request's mobile and type entries are sent.
            Constant.map.clear();
            Constant.map.put("mobile", phone);
            Constant.map.put("type", "2");
            UserHttpManager.getInstance().sendCode(Constant.map,
                    new BaseHttpManager.OnRequestLinstener<Object>() {

                        @Override
                        public void onRequestFail(String msg) {
                            dismissProgressDialog();
                            CustomToast.makeText(MTForgetPassWordActivity.this,
                                    msg);
                        }

                        @Override
                        public void onRequestSuccess(Object data) {
                            dismissProgressDialog();
                            CustomToast.makeText(mContext, "发送成功");
                            // On success, a TimerUtil runs on the get-code button with the
                            // txt_resendcode text. A notice below it shows the phone passed
                            // through Utils.miXian.
                            new TimerUtil(MTForgetPassWordActivity.this, mBtnGetSmsCode, getString(R.string.txt_resendcode)).runTimer();
                            alreadySendSms.setVisibility(View.VISIBLE);
                            alreadySendSms.setText(String.format(getResources().getString(R.string.sms_already_send, Utils.miXian(Utils.vToString(mUserNameEdt)))));
                        }
                    });
        }
    }


}
