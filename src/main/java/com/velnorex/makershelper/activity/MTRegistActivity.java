/*
 * Runs the SMS-code registration screen: the user types a phone number and a six-digit code,
 * accepts the user agreement and submits, and the server's register token is passed on to
 * MTSetPassWordActivity. The agreement checkbox and the two text watchers share checkResult,
 * phoneNum and smsStr, and together they decide whether the submit button is enabled and red or
 * disabled and gray. Asking for a code needs a valid mobile number and a ticked checkbox. On
 * success a countdown runs on the code button and the masked number is shown. A "912" reply opens
 * a dialog that either logs the user in from the returned token or starts a password reset with
 * the returned reset token.
 */
package com.velnorex.makershelper.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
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
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.entity.RegisterTokenData;
import com.velnorex.makershelper.entity.UserData;
import com.velnorex.makershelper.http.AccountHttpManager;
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
 * Screen state sits in fields that the view listeners and the asynchronous network callbacks both
 * read, so a callback sees whatever the fields hold when it fires, not what they held when the
 * request began.
 */
public class MTRegistActivity extends BaseActivity {
    private Context mContext = this;
    private TextView mBackTv;
    private TextView mTitleTv;
    private TextView mRightTv;
    private ClearEditText mUserNameEdt;
    private EditText mEdSmsCode;
    private TextView mBtnGetSmsCode;
    private Button mLoginBtn;
    private String phoneNumberStr;
    private String smsCodeStr;
    private CheckBox agrament;
    private TextView agramentTv;
    private RelativeLayout root_layout;

    /**
     * Holds the checkbox state as last reported by its listener. It starts true, so the text
     * watchers can enable submit before any checkbox change event arrives.
     */
    boolean checkResult = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mt_sms_regist);
        initView();
        setListener();
    }

    /**
     * Stays hidden until a code has been sent, then shows the masked phone number.
     */
    private TextView alreadySendSms;

    private void initView() {
            root_layout = (RelativeLayout) findViewById(R.id.root_layout);
            // A tap on the empty background closes the soft keyboard.
            root_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideKeyBoard(MTRegistActivity.this);
                }
            });
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("注册");
        mRightTv = (TextView) findViewById(R.id.tv_title_right);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText("登录");

        mUserNameEdt = (ClearEditText) findViewById(R.id.ed_login_mobile);
        mEdSmsCode = (EditText) findViewById(R.id.ed_sms_code);
        mBtnGetSmsCode = (TextView) findViewById(R.id.btn_get_sms_code);
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        // Submit starts disabled; only the watchers or the checkbox listener enable it, once the
        // input lengths match.
        mLoginBtn.setEnabled(false);
        agrament = (CheckBox) findViewById(R.id.agrament);
        agramentTv = (TextView) findViewById(R.id.agrament_text);
        // The agreement line is a plain prefix followed by a clickable span built by initStr,
        // which opens the agreement page.
        SpannableStringBuilder ssb = new SpannableStringBuilder("我已阅读并同意");
        agramentTv.setText(ssb.append(initStr("用户注册协议")));
        // A transparent highlight stops the link background from flashing when tapped.
        agramentTv.setHighlightColor(Color.TRANSPARENT);

        // Without LinkMovementMethod the ClickableSpan gets no taps and the agreement page cannot
        // be opened.
        agramentTv.setMovementMethod(LinkMovementMethod.getInstance());
        alreadySendSms = (TextView) findViewById(R.id.already_send_sms);
    }

    private void setListener() {
        mBackTv.setVisibility(View.VISIBLE);
        // The activity is the click listener for all four views; the click is dispatched by id in
        // onClick.
        mBackTv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mBtnGetSmsCode.setOnClickListener(this);

        agrament.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The checkbox value is stored first so later watcher calls use it. Ticking it
            // re-enables submit only when the phone text is 11 characters and smsStr is 6. For
            // example, "13800000000" with a previously typed "123456" turns the button red. smsStr
            // holds the code as the watchers last read it and is null before either field has
            // changed.
            checkResult = isChecked;
            if(isChecked){
                phoneNum = Utils.vToString(mUserNameEdt);
                Log.e("hcc","phoneNum-->>" + phoneNum);
                // When the lengths do not match, this branch leaves the button as it was.
                // Unticking always disables it.
                if(TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11 || smsStr == null || smsStr.length() != 6){

                }else{
                    mLoginBtn.setEnabled(true);
                    mLoginBtn.setBackgroundResource(R.drawable.shape_circle_red_3);
                }
            }else{
                mLoginBtn.setEnabled(false);
                mLoginBtn.setBackgroundResource(R.drawable.shape_circle_gray);
            }
            }
        });

        mUserNameEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are read again because this event only says the phone field changed.
                // The rule checks lengths only (11 and 6) and does not check the characters.
                // Matching lengths still need checkResult to be true.
                smsStr = Utils.vToString(mEdSmsCode);
                phoneNum = Utils.vToString(mUserNameEdt);
                if(TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11 || smsStr == null || smsStr.length() != 6){
                    mLoginBtn.setEnabled(false);
                    mLoginBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                }else{
                    if(checkResult == true){
                        mLoginBtn.setEnabled(true);
                        mLoginBtn.setBackgroundResource(R.drawable.shape_circle_red_3);
                    }else{
                        mLoginBtn.setEnabled(false);
                        mLoginBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                    }
                }
            }
        });


        // Mirrors the phone watcher, so editing either field re-checks the same rule against both
        // current values.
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
                if(TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11 || smsStr == null || smsStr.length() != 6){
                    mLoginBtn.setEnabled(false);
                    mLoginBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                }else{
                    if(checkResult == true){
                        mLoginBtn.setEnabled(true);
                        mLoginBtn.setBackgroundResource(R.drawable.shape_circle_red_3);
                    }else{
                        mLoginBtn.setEnabled(false);
                        mLoginBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the switch acts on the view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.btn_get_sms_code: // 获取验证吗
                // The phone must pass IndentifyAuth.isMobile before the checkbox is looked at. The
                // checkbox is read directly here, not through checkResult.
                if (!IndentifyAuth.isMobile(Utils.vToString(mUserNameEdt))) {
                    CustomToast.makeText(mContext, getString(R.string.txt_phone_vali));
                } else {
                    if(agrament.isChecked()){
                        sendValiCode(Utils.vToString(mUserNameEdt));
                    }else{
                        CustomToast.makeText(mContext, getString(R.string.read_text_and_select));
                    }
                }
                break;
            case R.id.tv_getback_pwd:
                gotoActivity(ForgetPassActivity.class);
                break;
            case R.id.btn_login:
                // Copies the inputs into fields because doRegistSmsCode reads phoneNumberStr and
                // smsCodeStr rather than taking parameters.
                phoneNumberStr = Utils.vToString(mUserNameEdt);
                smsCodeStr = Utils.vToString(mEdSmsCode);
                if (checkInput(phoneNumberStr, smsCodeStr)) {
                    doRegistSmsCode();
                }
                break;
            case R.id.tv_title_right:
                // The register screen is closed before the login screen opens, so pressing back
                // from login does not return here.
                finish();
                gotoActivity(MTLoginActivity.class);
                break;
            default:
                break;
        }
    }
    /**
     * Reports only the first failing check, in this order: empty phone, invalid phone, empty code.
     * The code length is not checked here; the enable rule in the watchers covers it.
     */
    private boolean checkInput(String name, String smsCodeStr) {
        boolean result = false;
        if (TextUtils.isEmpty(name)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_phone));
        } else if (!IndentifyAuth.isMobile(name)) {
            CustomToast
                    .makeText(mContext, getString(R.string.txt_phone_vali));
        } else if (TextUtils.isEmpty(smsCodeStr)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_code));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Registers with the phone and code held in phoneNumberStr and smsCodeStr, which must be set
     * first. With no network it shows a toast and sends nothing.
     */
    private void doRegistSmsCode(){
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
        } else {
            showProgressDialog();
            MTAccountHttpManager.getInstance().registSmsCode(phoneNumberStr, smsCodeStr,
                    new MTBaseHttpManager.OnRequestLinstener<RegisterTokenData>() {
                        @Override
                        public void onRequestFail(String msg) {
                            dismissProgressDialog();
                            CustomToast.makeText(mContext, msg);
                        }

                        @Override
                        public void onRequestSuccess(RegisterTokenData data) {
                            dismissProgressDialog();
                            if (data != null) {
                                dismissProgressDialog();
                                String mRegisterTokenData = data.getRegisterToken();
                                Intent intent = new Intent(MTRegistActivity.this,MTSetPassWordActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("registerToken",mRegisterTokenData);
                                bundle.putString("phoneNum", Utils.vToString(mUserNameEdt));
                                intent.putExtras(bundle);
                                startActivity(intent);

                            }
                        }
                        @Override
                        public void onRequestOtherDo(String code, RegisterTokenData data) {
                            dismissProgressDialog();
                            // 912: the number is already registered
                            if(code.equals("912")){
                                if(data != null){
                                    // Token, user and reset token are read now into final locals
                                    // so the dialog buttons can use them later. Token and user
                                    // become null when the reply has no user.
                                    final UserData.Token token = data.getUser() != null ? data.getUser().getToken() : null;
                                    final UserData.User user = data.getUser() != null ? data.getUser().getUser() : null;
                                    final String resetPassWordToken = data.getResetPassWordToken();
                                    new CustomDialogSecond.Builder(MTRegistActivity.this)
                                            .setTitle("提示")
                                            .setMessage("该手机号已被注册")
                                            .setTitleColor(R.color.red_d00251)
                                            .setBtnColor(R.color.white)
                                            .setPositiveButton(R.string.goto_login,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Nothing happens without a token. With one, the
                                                            // user fields are saved only if a user exists, while
                                                            // both tokens are always saved.
                                                            if (null != token) {
                                                                if (null != user) {
                                                                    VelnoRexPre.setPref(mContext, "uid", user.getUid());
                                                                    VelnoRexPre.setPref(mContext, "whiteType", user.getWhiteType());
                                                                    VelnoRexPre.setPref(mContext, "phonenum", user.getMobile());
                                                                    VelnoRexPre.setPref(mContext, "authStatus", user.getAuthStatus());
                                                                    VelnoRexPre.setPref(mContext, "authStep", user.getAuthStep());
                                                                }
                                                                VelnoRexPre.setPref(mContext, "accessToken", token.getAccessToken());
                                                                VelnoRexPre.setPref(mContext, "refreshToken", token.getRefreshToken());
                                                                // Opens what a login opens, then closes both this
                                                                // screen and any open MTLoginActivity.
                                                                if (null != user && (1 == user.getWhiteType() || 2 == user.getWhiteType())) {
                                                                    // whiteType 1 or 2 goes to the main platform. Any
                                                                    // other type, or a missing user, goes to real-name
                                                                    // authentication.
                                                                    gotoActivity(MTMainPlatformActivity.class);
                                                                } else {
                                                                    gotoActivity(RealNameActivity.class);
                                                                }
                                                                finish();
                                                                HelperApplication.finishSingleActivityByClass(MTLoginActivity.class);
                                                            }
                                                        }
                                                    })

                                            .setNegativeButton(R.string.reset_password,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // The reset path opens the same password screen, but
                                                            // with "resetPwdToken" in place of "registerToken",
                                                            // so that screen gets one of the two keys depending
                                                            // on the path.
                                                            Intent intent = new Intent(MTRegistActivity.this,MTSetPassWordActivity.class);
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("resetPwdToken", resetPassWordToken);
                                                            bundle.putString("phoneNum", Utils.vToString(mUserNameEdt));
                                                            intent.putExtras(bundle);
                                                            startActivity(intent);
                                                        }
                                                    }).create().show();
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Asks the server to text a code to the phone. The params use the shared static Constant.map,
     * so it is cleared first so keys from an earlier request are not sent again; type "1" goes
     * with the mobile.
     */
    private void sendValiCode(String phone) {
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
        } else {
            showProgressDialog();
            Constant.map.clear();
            Constant.map.put("mobile", phone);
            Constant.map.put("type", "1");
            UserHttpManager.getInstance().sendCode(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
                @Override
                public void onRequestFail(String msg) {
                    dismissProgressDialog();
                    CustomToast.makeText(MTRegistActivity.this, msg);
                }

                @Override
                public void onRequestSuccess(Object data) {
                    dismissProgressDialog();
                    CustomToast.makeText(mContext, "发送成功");
                    // The countdown starts only after a successful send. MTTimerUtil runs it on
                    // the code button, using the resend label.
                    new MTTimerUtil(MTRegistActivity.this, mBtnGetSmsCode, getString(R.string.txt_resendcode)).runTimer();
                    alreadySendSms.setVisibility(View.VISIBLE);
                    // Shows the entered number passed through Utils.miXian inside the
                    // sms_already_send string.
                    alreadySendSms.setText(String.format(getResources().getString(R.string.sms_already_send,Utils.miXian(Utils.vToString(mUserNameEdt)))));

                }
            });
        }
    }


    /**
     * Wraps the whole string s in one clickable span. A tap opens WebViewActivity with the
     * agreement URL, Constant.BASE_URL plus "protocol/user", and the title.
     */
    private SpannableStringBuilder initStr(String s){
        SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bd = new Bundle();
                bd.putString("url",Constant.BASE_URL + "protocol/user");
                bd.putString("title","用户注册协议");
                gotoActivity(WebViewActivity.class,bd);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link white and underlined, over the default link style set by super.
                ds.setColor(Color.parseColor("#ffffff"));
                ds.setUnderlineText(true);
            }
        };
        // The span covers 0 to s.length(). SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // edge out of the link.
        ssb.setSpan(clickableSpan,0,s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
    /**
     * Latest field values read by the watchers and the checkbox listener; smsStr stays null until
     * a field first changes.
     */
    String phoneNum;
    String smsStr;
    /**
     * Logs in with phone and code. On success it saves the user fields (when a user exists) and
     * the two tokens, then replaces this screen with the main platform. A reply with no token
     * shows a retry toast instead.
     */
    private void doSmsLogin(String phoneNum,String smsCode) {
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
        } else {
            showProgressDialog();
            AccountHttpManager.getInstance().smsLoginUser(phoneNum, smsCode, new BaseHttpManager.OnRequestLinstener<UserData>() {
                @Override
                public void onRequestFail(String msg) {
                    dismissProgressDialog();
                    CustomToast.makeText(mContext, msg);
                }

                @Override
                public void onRequestSuccess(UserData data) {
                    dismissProgressDialog();
                    if (data != null) {
                        UserData.Token token = data.getToken();
                        UserData.User user = data.getUser();
                        if (null != token) {
                            if (null != user) {
                                VelnoRexPre.setPref(mContext, "uid", user.getUid());
                                VelnoRexPre.setPref(mContext, "phonenum", user.getMobile());
                                VelnoRexPre.setPref(mContext, "authStatus", user.getAuthStatus());
                                VelnoRexPre.setPref(mContext, "authStep", user.getAuthStep());
                            }
                            VelnoRexPre.setPref(mContext, "accessToken", token.getAccessToken());
                            VelnoRexPre.setPref(mContext, "refreshToken", token.getRefreshToken());
                            finish();
                            dismissProgressDialog();
                            gotoActivity(MTMainPlatformActivity.class);
                        } else {
                            CustomToast.makeText(mContext, "登录失败，请重试！");
                        }
                    }
                }
            });
        }
    }
}
