/*
 * Runs a login screen where the user signs in with a phone number and a one-time SMS code.
 * initView prefills the phone from the "phonenum" preference and builds the agreement link, and
 * setListener then wires clicks to onClick and adds text watchers that enable the login button.
 * The fields phoneNum, smsStr and checkResult hold the button's gating state. Requesting a code
 * goes through sendValiCode, which uses the shared Constant.map. Logging in goes through
 * checkInput and then doLogin, which stores the returned tokens and user fields in preferences,
 * picks the next screen from whiteType, and offers registration when the server answers "995".
 */
package com.velnorex.makershelper.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.auth.RealNameActivity;
import com.velnorex.makershelper.activity.mall.WebViewActivity;
import com.velnorex.makershelper.entity.UserData;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.MTAccountHttpManager;
import com.velnorex.makershelper.http.MTBaseHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.MTTimerUtil;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomDialogSecond;
import com.velnorex.makershelper.widget.CustomToast;

/**
 * 短信登录界面
 */
public class MTSMSLoginActivity extends BaseActivity {
    /**
     * Captures the activity itself as the Context used for toasts, preference writes and resource
     * lookups throughout the class.
     */
    private Context mContext = this;
    private TextView mTitleTv;
    private TextView mBackTv;
    private TextView mRightTv;
    private ClearEditText mUserNameEdt;
    private EditText mEdSmsCode;
    private TextView mBtnGetSmsCode;
    private Button mLoginBtn;
    private TextView passwordLogin;
    private CheckBox agrament;
    private TextView agramentTv;
    /**
     * Mirrors the agreement checkbox for the two text watchers. It starts true, so until the
     * checkbox listener fires, the watchers treat the agreement as accepted.
     */
    boolean checkResult = true;
    /**
     * smsStr and phoneNum are overwritten by every watcher run, and phoneNum also by the checkbox
     * listener, so they always hold the latest field text rather than a submitted value.
     */
    String smsStr ;
    String phoneNum;
    private TextView alreadySendSms;
    private RelativeLayout root_layout;
    /**
     * phoneNumberStr and smsCodeStr are set only by the login click and are read later by doLogin,
     * so doLogin depends on that click having filled them first.
     */
    private String phoneNumberStr;
    private String smsCodeStr;
    @Override
    protected void onCreate(Bundle arg0) {
        // initView must run before setListener, because setListener calls methods on views that
        // initView looks up; the reverse order would dereference null fields.
        super.onCreate(arg0);
        setContentView(R.layout.activity_mt_sms_login);
        this.initView();
        this.setListener();
    }

    private void initView() {
        root_layout = (RelativeLayout) this.findViewById(R.id.root_layout);
        root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(MTSMSLoginActivity.this);
            }
        });
        // Falls back to an empty string when no phone has been cached; doLogin writes this key
        // from the server's user record after a successful login.
        String userCachePhone = VelnoRexPre.getPref(this, "phonenum", "");
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("短信登录");
        mRightTv = (TextView) findViewById(R.id.tv_title_right);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText("注册");
        mUserNameEdt = (ClearEditText) findViewById(R.id.ed_login_mobile);
        // The text watchers are added later in setListener, so this prefill triggers none of them
        // and the login button keeps the disabled state set below until the user edits a field.
        mUserNameEdt.setText(userCachePhone);
        mEdSmsCode = (EditText) findViewById(R.id.ed_sms_code);
        mBtnGetSmsCode = (TextView) findViewById(R.id.btn_get_sms_code);
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        mLoginBtn.setEnabled(false);
        passwordLogin = (TextView) findViewById(R.id.password_login);
        agrament = (CheckBox) findViewById(R.id.agrament);
        agramentTv = (TextView) findViewById(R.id.agrament_text);
        alreadySendSms = (TextView) findViewById(R.id.already_send_sms);
        // The visible text is the plain prefix followed by the clickable agreement title built by
        // initStr.
        SpannableStringBuilder builder = new SpannableStringBuilder("我已阅读并同意");
        agramentTv.setText(builder.append(initStr("用户注册协议")));
        // LinkMovementMethod is what routes touches to the ClickableSpan; without it the link
        // would not react. The transparent highlight hides the colored press background.
        agramentTv.setHighlightColor(Color.TRANSPARENT);
        agramentTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Wraps the whole of s in one span that opens WebViewActivity with the agreement URL (BASE_URL
     * plus "protocol/user") and a title, and draws the text white and underlined.
     */
    private SpannableStringBuilder initStr(String s) {
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bd = new Bundle();
                bd.putString("url", Constant.BASE_URL + "protocol/user");
                bd.putString("title","用户注册协议");
                gotoActivity(WebViewActivity.class,bd);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ffffff"));
                ds.setUnderlineText(true);
            }
        };
        // Covers characters 0 through s.length(); EXCLUSIVE_EXCLUSIVE keeps text later inserted at
        // either edge outside the link.
        builder.setSpan(clickableSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void setListener() {
        mBackTv.setVisibility(View.VISIBLE);
        // Passing this routes these five views to the onClick override below, which calls the
        // BaseActivity handler before its own switch.
        mBackTv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mBtnGetSmsCode.setOnClickListener(this);
        passwordLogin.setOnClickListener(this);
        // 同意注册协议
        agrament.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved so the text watchers can apply the agreement state the next time either
                // field changes.
                checkResult = isChecked;
                if (isChecked) {
                     phoneNum = Utils.vToString(mUserNameEdt);
                    // Example: phone "13800000000" (11 characters) with any non-empty code turns
                    // the button on when checked. Unchecking only changes clickability and the
                    // gray background, and leaves the enabled flag as it was.
                    if (phoneNum != null && !"".equals(phoneNum) && phoneNum.length() == 11 && (smsStr != null && !smsStr.equals(""))) {
                        mLoginBtn.setClickable(true);
                        mLoginBtn.setEnabled(true);
                        mLoginBtn.setBackgroundResource(R.drawable.shape_circle_red_3);
                    }
                }else {
                    mLoginBtn.setClickable(false);
                    mLoginBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                }
            }
        });
        mUserNameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Both fields are re-read on each change, because the button depends on both and
                // either one may have been edited since the last check.
                smsStr = Utils.vToString(mEdSmsCode);
                phoneNum = Utils.vToString(mUserNameEdt);
                if (phoneNum != null && !"".equals(phoneNum) && phoneNum.length() == 11 && (smsStr != null && !smsStr.equals(""))) {
                    if (checkResult) {
                        mLoginBtn.setEnabled(true);
                        mLoginBtn.setBackgroundResource(R.drawable.shape_circle_red_3);
                    }else {
                        mLoginBtn.setEnabled(false);
                        mLoginBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                    }
                } else {
                    mLoginBtn.setEnabled(false);
                    mLoginBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                }
            }
        });
        mEdSmsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                smsStr = Utils.vToString(mEdSmsCode);
                phoneNum = Utils.vToString(mUserNameEdt);
                // This watcher requires exactly 6 code characters, while the phone watcher accepts
                // any non-empty code. For example, with code "123" already typed, editing the
                // phone to 11 digits enables the button, but editing the code keeps it off until
                // it reaches 6 characters.
                if (phoneNum != null && !"".equals(phoneNum) && phoneNum.length() == 11 && (smsStr != null && smsStr.length() == 6)) {
                    if (checkResult) {
                        mLoginBtn.setEnabled(true);
                        mLoginBtn.setBackgroundResource(R.drawable.shape_circle_red_3);
                    }else {
                        mLoginBtn.setEnabled(false);
                        mLoginBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                    }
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
                this.finish();
                break;
            case R.id.btn_get_sms_code:
                // 获取验证码
                if (!IndentifyAuth.isMobile(Utils.vToString(mUserNameEdt))) {
                    CustomToast.makeText(mContext, getString(R.string.txt_phone_vali));
                    return;
                }
                // Without agreement only a toast is shown and no request is sent; the break below
                // still runs.
                if (!agrament.isChecked()) {
                    CustomToast.makeText(mContext, getString(R.string.read_text_and_select));

                }else {
                    sendValiCode(Utils.vToString(mUserNameEdt));
                }
                break;
            case R.id.tv_getback_pwd:
                //忘记密码
                gotoActivity(ForgetPassActivity.class);
                break;
            case R.id.btn_login:
                //提交登录
                phoneNumberStr = Utils.vToString(mUserNameEdt);
                smsCodeStr = Utils.vToString(mEdSmsCode);
                // The inputs are re-checked here with checkInput's rules, independent of the
                // watchers, and the request is sent only when they pass.
                if (checkInput(phoneNumberStr, smsCodeStr)) {
                    doLogin();
                }
                break;
            case R.id.password_login:
                //密码登录
                gotoActivity(MTLoginActivity.class);
                break;
            case R.id.tv_title_right:
                //手机号注册
                gotoActivity(MTRegistActivity.class, 5532);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the phone is non-empty, passes IndentifyAuth.isMobile, and the code
     * is non-empty. Only the first failing check shows a toast; for example, an empty phone gives
     * the "no phone" message, and the code is not examined at all.
     */
    private boolean checkInput(String name, String smsCodeStr) {
        boolean bool = false;
        if (TextUtils.isEmpty(name)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_phone));
        } else if (!IndentifyAuth.isMobile(name)) {
            CustomToast.makeText(mContext, getString(R.string.txt_phone_vali));
        } else if (TextUtils.isEmpty(smsCodeStr)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_code));
        } else {
            bool = true;
        }
        return bool;
    }

    /**
     * 短信登录功能
     */
    private void doLogin() {
        // The network check comes before showProgressDialog, so an offline attempt shows only a
        // toast and never leaves a dialog open.
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
        } else {
            showProgressDialog();
            MTAccountHttpManager.getInstance().smsLoginUser(phoneNumberStr,smsCodeStr,new MTBaseHttpManager.OnRequestLinstener<UserData>() {
                @Override
                public void onRequestFail(String msg) {
                    dismissProgressDialog();
                    CustomToast.makeText(mContext, msg);
                }

                @Override
                public void onRequestSuccess(UserData data) {
                    dismissProgressDialog();
                    // A null payload dismisses the dialog and shows nothing else, so the user
                    // stays on this screen.
                    if (data != null) {
                        UserData.Token token = data.getToken();
                        UserData.User user = data.getUser();
                        if (token != null) {
                            // 缓存数据
                            VelnoRexPre.setPref(mContext, "accessToken", token.getAccessToken());
                            VelnoRexPre.setPref(mContext, "refreshToken", token.getRefreshToken());
                            if (user != null) {
                                VelnoRexPre.setPref(mContext, "uid",user.getUid());
                                VelnoRexPre.setPref(mContext, "whiteType",user.getWhiteType());
                                VelnoRexPre.setPref(mContext, "phonenum",user.getMobile());
                                VelnoRexPre.setPref(mContext, "authStatus",user.getAuthStatus());
                                VelnoRexPre.setPref(mContext, "authStep",user.getAuthStep());
                                // 不在白名单内的用户进入实名认证界面
                                if (1 == user.getWhiteType()||2== user.getWhiteType()) {
                                    gotoActivity(MTMainPlatformActivity.class);
                                }else {
                                    gotoActivity(RealNameActivity.class);
                                }
                                // Finishing after navigation removes this screen from the back
                                // stack once login has succeeded.
                                MTSMSLoginActivity.this.finish();
                            } else {
                                CustomToast.makeText(mContext, "登录失败,用户不存在哟~");
                            }
                        } else {
                            CustomToast.makeText(mContext, "登录失败，请重试！");
                        }
                    }
                }
                @Override
                public void onRequestOtherDo(String code, UserData data) {
                    dismissProgressDialog();
                    // Only code "995" gets handling here; any other code just dismisses the
                    // progress dialog with no message.
                    if (code.equals("995")) {
                        /**
                        * 该手机号未注册
                        */
                        final String registerToken = data.getRegisterToken();
                        new CustomDialogSecond.Builder(MTSMSLoginActivity.this)
                                .setTitle("提示")
                                .setMessage("该手机号未注册,请设置密码快速完成注册")
                                .setTitleColor(R.color.red_d00251)
                                .setBtnColor(R.color.white)
                                .setNegativeButton(R.string.txt_surebtn, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(MTSMSLoginActivity.this, MTSetPassWordActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("registerToken",registerToken);
                                        // The phone is read from the field when the dialog button
                                        // is pressed, not from phoneNumberStr, so an edit made
                                        // while the dialog is open would be the number sent.
                                        bundle.putString("phoneNum", Utils.vToString(mUserNameEdt));
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                }).create().show();
                    }

                }
            });
        }
    }

    /**
     * 获取验证码
     */
    private void sendValiCode(String phone) {
        // As in doLogin, the request is skipped and no dialog is shown when there is no network.
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
        } else {
            showProgressDialog();
            // Constant.map is a shared static map reused across requests. Clearing it first stops
            // keys left over from an earlier request from being sent along with "mobile" and
            // "type".
            Constant.map.clear();
            Constant.map.put("mobile", phone);
            Constant.map.put("type", "6");
            UserHttpManager.getInstance().sendCode(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
                @Override
                public void onRequestFail(String msg) {
                    dismissProgressDialog();
                    CustomToast.makeText(MTSMSLoginActivity.this, msg);
                }

                @Override
                public void onRequestSuccess(Object data) {
                    dismissProgressDialog();
                    CustomToast.makeText(mContext, "发送成功");
                    // A new MTTimerUtil is created on each successful send, bound to the get-code
                    // view and the resend text resource.
                    new MTTimerUtil(MTSMSLoginActivity.this, mBtnGetSmsCode, getString(R.string.txt_resendcode)).runTimer();
                    alreadySendSms.setVisibility(View.VISIBLE);
                    // The confirmation line becomes visible only after a successful send. Its text
                    // is the sms_already_send resource filled with Utils.miXian applied to the
                    // current phone field.
                    alreadySendSms.setText(String.format(getResources().getString(R.string.sms_already_send, Utils.miXian(Utils.vToString(mUserNameEdt)))));
                }
            });
        }
    }



}
