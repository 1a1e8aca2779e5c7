/*
 * Provides password login: phone and password fields, a show/hide toggle, and links to recovery,
 * SMS login and registration. Text watchers on both fields enable the login button once minimum
 * lengths are met. onClick validates the input, hashes the password and calls doLogin. On success,
 * doLogin stores the tokens and user fields through VelnoRexPre and routes by whiteType to the
 * main platform or to real-name verification. Pressing back twice within two seconds finishes
 * every tracked activity and exits the process.
 */
package com.velnorex.makershelper.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.auth.RealNameActivity;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.entity.UserData;
import com.velnorex.makershelper.http.AccountHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomToast;

public class MTLoginActivity extends BaseActivity {
    private TextView mBackTv;
    private TextView mTitleTv;
    private TextView mRightTv;
    private ClearEditText mUserNameEdt;
    private ClearEditText mPassWordEdt;
    private Button mLoginBtn;
    private CheckBox mChkBox;
    private TextView mForgetPwTv;
    private Context mContext = this;
    /**
     * Both watchers rewrite userName and passWord on each edit. After a login click, passWord
     * holds the hashed form sent to the server until the next edit overwrites it with raw text.
     */
    private String userName;
    private String passWord;
    private RelativeLayout root_layout;
    private ImageView login_logo_icon; // 登陆界面动画图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mt_login);

        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {


        root_layout = (RelativeLayout) findViewById(R.id.root_layout);
        // Tapping the background layout hides the soft keyboard.
        root_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(MTLoginActivity.this);
            }
        });
        // Prefills the phone with the number that doLogin saved under "phonenum" after an earlier
        // successful login.
        String userCachePhone = VelnoRexPre.getPref(this, "phonenum", "");
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        // Back is hidden on this screen, and onKeyDown handles the hardware back key instead.
        mBackTv.setVisibility(View.GONE);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("密码登录");
        mRightTv = (TextView) findViewById(R.id.tv_title_right);
        mRightTv.setText("注册");
        mRightTv.setVisibility(View.VISIBLE);
        mUserNameEdt = (ClearEditText) findViewById(R.id.ed_login_mobile);
        mPassWordEdt = (ClearEditText) findViewById(R.id.ed_login_pwd);
        mUserNameEdt.setText(userCachePhone);
        mPassWordEdt.setClearIconVisible(false);
        mChkBox = (CheckBox) findViewById(R.id.show_hide_chk);
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        mLoginBtn.setEnabled(false);
        mForgetPwTv = (TextView) findViewById(R.id.tv_forget_password);
        // mTvSmsLogin is declared further down but assigned here, before setListener registers its
        // click.
        mTvSmsLogin = (TextView) findViewById(R.id.tv_sms_login);

        login_logo_icon = (ImageView) findViewById(R.id.login_logo_icon);
        // Scales the logo from 0 to full size on both axes around its own center (pivot 0.5, 0.5)
        // over 1500 ms. The AnimationSet is built to share its interpolator with its single child.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1500);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        login_logo_icon.startAnimation(animationSet);
    }

    private void setListener() {

        mBackTv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mTvSmsLogin.setOnClickListener(this);
        mChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Both branches set the selection back to the end of the current text, so the
                // caret stays after the last character when the input type changes.
                if (isChecked) {
                    mPassWordEdt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    mPassWordEdt.setSelection(Utils.vToString(mPassWordEdt).length());
                } else {
                    mPassWordEdt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    mPassWordEdt.setSelection(Utils.vToString(mPassWordEdt).length());
                }
            }
        });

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
                // 手机号和密码长度都满足时，可点击登录
                userName = Utils.vToString(mUserNameEdt);
                passWord = Utils.vToString(mPassWordEdt);

                // Login enables once the password has at least 8 characters and the phone at least
                // 11. For example, 11 digits with a 7-character password stays gray, and the
                // eighth character turns the button red.
                if (passWord.length() >= 8 && userName.length() >= 11) {
                    mLoginBtn.setEnabled(true);
                    mLoginBtn.setBackgroundResource(R.drawable.shape_circle_red_3);
                } else {
                    mLoginBtn.setEnabled(false);
                    mLoginBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                }
            }
        });

        // Same check as the phone watcher, so typing in the password field also re-evaluates the
        // button.
        mPassWordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 手机号和密码长度都满足时，可点击登录
                userName = Utils.vToString(mUserNameEdt);
                passWord = Utils.vToString(mPassWordEdt);

                if (passWord.length() >= 8 && userName.length() >= 11) {
                    mLoginBtn.setEnabled(true);
                    mLoginBtn.setBackgroundResource(R.drawable.shape_circle_red_3);
                } else {
                    mLoginBtn.setEnabled(false);
                    mLoginBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                }
            }
        });
        mForgetPwTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;

            case R.id.tv_getback_pwd:
                // 找回密码--- 跳转
                gotoActivity(ForgetPassActivity.class);

                break;

            case R.id.btn_login:
                userName = Utils.vToString(mUserNameEdt);
                passWord = Utils.vToString(mPassWordEdt);
                // Validation runs on the raw input, before hashing.
                if (checkInput(userName, passWord)) {
                    // The password goes through Utils.enMD5 twice and is stored back into
                    // passWord, which doLogin reads. Only this form is sent to the server.
                    passWord = Utils.enMD5(Utils.enMD5(passWord));
                    doLogin();

                }
                break;
            case R.id.tv_forget_password:
                gotoActivity(MTForgetPassWordActivity.class);
                break;

            case R.id.tv_sms_login:
                gotoActivity(MTSMSLoginActivity.class);
                break;
            case R.id.tv_title_right:
                gotoActivity(MTRegistActivity.class, 5532);
                break;
            default:
                break;

        }
    }

    // 校验输入条件
    private boolean checkInput(String name, String passWord) {
        // Checks an empty phone, then the phone format through IndentifyAuth.isMobile, then an
        // empty password. It stops at the first failure and shows its toast. Length rules exist
        // only in the watchers.
        boolean result = false;
        if (TextUtils.isEmpty(name)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_phone));
        } else if (!IndentifyAuth.isMobile(name)) {
            CustomToast.makeText(mContext, getString(R.string.txt_phone_vali));
        } else if (TextUtils.isEmpty(passWord)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_phone));
        } else {
            result = true;
        }

        return result;
    }

    // 登录请求
    private void doLogin() {
        // When offline, only a toast is shown: no activities are closed and no dialog is opened.
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext,
                    mContext.getResources().getString(R.string.null_network));
        } else {
            // Runs before the request is sent, so it happens whether the login then succeeds or
            // fails.
            HelperApplication.finishActivityByClassExceptOne(MTLoginActivity.class);
            showProgressDialog();
            // Sends the userName and hashed passWord fields set in onClick, so doLogin must only
            // run after that assignment.
            AccountHttpManager.getInstance().login(userName, passWord,
                    new BaseHttpManager.OnRequestLinstener<UserData>() {
                        @Override
                        public void onRequestFail(String msg) {
                            dismissProgressDialog();
                            CustomToast.makeText(mContext, msg);
                        }

                        @Override
                        public void onRequestSuccess(UserData data) {
                            dismissProgressDialog();
                            // A null payload leaves the dialog dismissed and shows nothing.
                            if (data != null) {
                                UserData.Token token = data.getToken();
                                UserData.User user = data.getUser();

                                // Writes happen only when a token is present. Without one, the
                                // user gets a retry toast and nothing is stored.
                                if (token != null) {
                                    // 写入本地缓存
                                    VelnoRexPre.setPref(mContext, "accessToken",
                                            token.getAccessToken());
                                    VelnoRexPre.setPref(mContext,
                                            "refreshToken",
                                            token.getRefreshToken());
                                    // The tokens are already written at this point. If user is
                                    // null, the user-not-found toast is shown and this screen
                                    // stays open.
                                    if (user != null) {
                                        VelnoRexPre.setPref(mContext, "uid",
                                                user.getUid());
                                        VelnoRexPre.setPref(mContext, "whiteType", user.getWhiteType());
                                        // Both this screen and the recovery screen read this
                                        // stored mobile to prefill their phone fields.
                                        VelnoRexPre.setPref(mContext, "phonenum", user.getMobile());
                                        VelnoRexPre.setPref(mContext, "authStatus", user.getAuthStatus());
                                        VelnoRexPre.setPref(mContext, "authStep", user.getAuthStep());
                                        // whiteType 1 or 2 opens MTMainPlatformActivity, and any
                                        // other value, such as 0, opens RealNameActivity. In both
                                        // cases this activity then finishes.
                                        if (1 == user.getWhiteType() || 2 == user.getWhiteType()) {
                                            gotoActivity(MTMainPlatformActivity.class);
                                        } else {
                                            gotoActivity(RealNameActivity.class);
                                        }
                                        finish();// 关闭自己

                                    } else {
                                        CustomToast.makeText(mContext,
                                                "登录失败，用户不存在哟~");
                                    }
                                    dismissProgressDialog();
                                } else {

                                    CustomToast.makeText(mContext,
                                            "登录失败，请重试！");
                                }

                            }

                        }


                    });

        }
    }

    private TextView mTvSmsLogin;

    /**
     * exitTime starts at 0, so the first back press always exceeds the 2000 ms window and only
     * shows the toast.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press more than 2000 ms after the last recorded one shows the toast and records
        // its time, and one within 2000 ms exits. For example, presses at t and t+1500 ms exit,
        // while presses at t and t+2500 ms show the toast again and restart the window.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 如果两次按键时间间隔大于2秒，则不退出
            if (System.currentTimeMillis() - exitTime > 2000) {
                CustomToast.makeText(this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();// 更新exitTime
            } else {
                // 如果两次按键小于2秒，则关闭所有Activity
                for (Activity activity : HelperApplication.activitys) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
                System.exit(0);
            }
            return true;// 不再执行系统默认操作，否则，直接执行系统默认的操作，退出应用
        }
        // Other keys, and back events that are not ACTION_DOWN, fall through to the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }
}
