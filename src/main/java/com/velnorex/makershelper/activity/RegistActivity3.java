/*
 * Runs the second registration step for the number passed in the "phonenum" extra. It requests an
 * SMS code at once and starts TimerUtil on the resend button. The register button turns blue once
 * both the code field and the password field hold text. A tap validates the input, passes the
 * password through Utils.enMD5 twice, and posts mobile, smsCode and password on a worker thread. A
 * code-0 reply stores uid, phonenum and both tokens in preferences, then sets RESULT_OK and
 * finishes, which lets RegistActivity2 close too. The fields vCode, password and returnMsg are
 * shared between the text watchers, onClick, the worker thread and the main-thread handler.
 */
package com.velnorex.makershelper.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.http.HttpAction;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.MJsonAnalyze;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.TimerUtil;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity3 extends BaseActivity {
    private String phone;
    /**
     * Holds the raw password typed by the user until a register tap replaces it with the
     * transformed value that is sent.
     */
    private String password;
    private String vCode;
    String smsMsg;
    private TextView tv_toptext,tv_joincode;
    private ClearEditText ed_register_pwd;
    private CheckBox mixian;
        private EditText ed_register_vcode;
    private Button btn_user_register;
    private Button btn_register_get_code;
    private TextView mTitle;
    private TextView mTitleLeft;
    private TextView mTitleRight;
    File tempFile;

    /**
     * Written by the worker thread before it posts message 2 or 5, so the handler shows the text
     * of the current reply.
     */
    private String returnMsg = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register3);
        // The number must be read before initView, because the header text is built from it.
        phone = getIntent().getStringExtra("phonenum");
        initView();
        edListener();
        // sendCode comes last: it needs btn_register_get_code from initView and phone from the
        // intent.
        sendCode();
    }

    private void initView() {
        tv_toptext = (TextView) findViewById(R.id.tv_toptext);
        ed_register_vcode = (EditText) findViewById(R.id.ed_register_vcode);
        ed_register_pwd = (ClearEditText) findViewById(R.id.ed_register_pwd);
        btn_user_register = (Button) findViewById(R.id.btn_user_register);
        tv_joincode = (TextView) findViewById(R.id.tv_joincode);
        btn_register_get_code = (Button) findViewById(R.id.btn_register_get_code);
        mixian = (CheckBox) findViewById(R.id.mixian);

        mTitle = (TextView) findViewById(R.id.tv_title_content);
        mTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        mTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mTitleLeft.setVisibility(View.VISIBLE);
        mTitle.setText(getString(R.string.txt_register));
        mTitleRight.setText(getString(R.string.txt_loginbtn));
        // The header shows the number after Utils.miXian, not the raw string.
        tv_toptext.setText(Utils.formatString("验证码已发送至" + Utils.miXian(phone), "至", ""));
        tv_joincode.setText(Utils.formatString("我要输入邀请码", "入", ""));
        btn_user_register.setClickable(false);
        mTitleRight.setOnClickListener(this);
        mTitleLeft.setOnClickListener(this);
        btn_register_get_code.setOnClickListener(this);
        btn_user_register.setOnClickListener(this);
        tv_joincode.setOnClickListener(this);
    }

    private void sendCode() {
        new TimerUtil(this, btn_register_get_code,
                getString(R.string.txt_resendcode)).runTimer();
        // The SMS request goes out as soon as the screen opens; the resend button repeats the same
        // two steps.
        getData(HttpAction.SmsCodeAction);

    }

    private void edListener() {
        ed_register_vcode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The field's current value is cached, so the password watcher can test it without
                // reading the view.
                vCode = Utils.vToString(ed_register_vcode);
                if (s.toString() == null || "".equals(s.toString())) {
                    btn_user_register.setClickable(false);
                    btn_user_register
                            .setBackgroundResource(R.drawable.shape_circle_gray);
                } else {
                    // Enabling needs both values. If the password is still null or empty, the
                    // button is left as it is. For example, typing the code first changes nothing
                    // until a password is typed.
                    if (password != null && !"".equals(password)) {
                        btn_user_register.setClickable(true);
                        btn_user_register
                                .setBackgroundResource(R.drawable.shape_circle_blue);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ed_register_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The password is re-read from the view on each edit, replacing any transformed
                // value left by an earlier register tap.
                password = Utils.vToString(ed_register_pwd);
                if (s.toString() == null || "".equals(s.toString())) {
                    btn_user_register.setClickable(false);
                    btn_user_register
                            .setBackgroundResource(R.drawable.shape_circle_gray);
                } else {
                    // This is the mirror of the code watcher: the button is enabled only when the
                    // cached code is non-empty.
                    if (vCode != null && !"".equals(vCode)) {
                        btn_user_register.setClickable(true);
                        btn_user_register
                                .setBackgroundResource(R.drawable.shape_circle_blue);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mixian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked) {
                    ed_register_pwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    ed_register_pwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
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
            case R.id.btn_register_get_code:
                // Each tap starts a new timer on the same button and then requests another code.
                new TimerUtil(
                        this,
                        btn_register_get_code,
                        getString(R.string.txt_resendcode))
                        .runTimer();
                getData(HttpAction.SmsCodeAction);
                break;
            case R.id.btn_user_register:
                // Both values are read again here so that validation works on the raw text, not on
                // a previously transformed password.
                vCode = Utils.vToString(ed_register_vcode);
                password = Utils.vToString(ed_register_pwd);
                if (Utils.netWorkAvaiable(mContext)) {
                    if (checkInput()) {
                        password = Utils.enMD5(Utils.enMD5(password));
                        getData(HttpAction.RegisterAction);
                    }
                } else {
                    CustomToast.makeText(mContext,
                            getString(R.string.null_network));
                }
                break;
            case R.id.tv_title_right:
                gotoActivity(MTLoginActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Created on the main thread, so its toasts and finish run there. Code 3 confirms the SMS,
     * codes 2 and 5 show returnMsg, and code 4 ends the step.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // 手机已占用
                    CustomToast.makeText(mContext, returnMsg);
                    break;
                case 3:
                    CustomToast.makeText(mContext, "发送成功");
                    break;
                case 4:
                    // 注册成功
                    RegistActivity3.this.setResult(RESULT_OK);
                    finish();
                    break;
                case 5:
                    CustomToast.makeText(mContext, returnMsg);
                    break;
                default:
                    break;
            }
        }
    };

    /*在子线程中请求接口，并通过 handler 通知界面*/
    private void getData(final String actionName) {

        new Thread() {
            @Override
            public void run() {
                // The register action sends mobile, smsCode and password. The SMS action sends the
                // mobile number and type "1".
                Map<String, String> paramsMap = new HashMap<String, String>();
                if (actionName.equals(HttpAction.RegisterAction)) {
                    paramsMap.put("mobile", phone);
                    paramsMap.put("smsCode", vCode);
                    paramsMap.put("password", password);
                } else if (actionName.equals(HttpAction.SmsCodeAction)) {
                    paramsMap.put("mobile", phone);
                    paramsMap.put("type", "1");
                } else if (actionName.equals(HttpAction.whetherIsExist)) {
                    paramsMap.put("mobile", phone);
                }
                // doPost blocks on this worker thread. A null reply posts no message, so the
                // screen stays unchanged.
                String resutl = HttpRequest.doPost(mContext, paramsMap,
                        actionName);
                JSONObject userJson = null;
                if (resutl != null) {
                    try {
                        JSONObject json = new JSONObject(resutl);
                        if (actionName.equals(HttpAction.SmsCodeAction)) {
                            smsMsg = json.getString("msg");
                            // A reply without "code" counts as success through the default of 0. A
                            // non-zero code shows the server's msg as an error toast.
                            if (json.optInt("code", 0) == 0) {
                                handler.sendEmptyMessage(3);
                            } else {
                                returnMsg = smsMsg;
                                handler.sendEmptyMessage(5);
                            }
                        } else if (actionName.equals(HttpAction.RegisterAction)) {
                            // A missing "code" or "msg" key throws JSONException and falls through
                            // to the fallback toast in the catch.
                            int statusCode = json.getInt("code");
                            returnMsg = json.getString("msg");
                            if (statusCode == 0) {
                                JSONObject dataJson = json.getJSONObject("data");
                                JSONObject jsontoken = MJsonAnalyze.getResult("token", json);
                               if (dataJson != null) {
                                    userJson = dataJson.getJSONObject("user");
                                }

                                // Nothing is stored and no message is sent unless the token object
                                // is present. User fields are stored only when data.user is
                                // present as well.
                                if (jsontoken != null) {
                                    if(userJson != null) {
                                        LogUtils.d("register === uid = " + userJson.getInt("uid"));
                                        // The user's uid is stored as an int, and its mobile is
                                        // stored under "phonenum".
                                        VelnoRexPre.setPref(mContext, "uid", userJson.getInt("uid"));
                                        VelnoRexPre.setPref(mContext, "phonenum", userJson.getString("mobile"));
                                    }
                                    VelnoRexPre.setPref(mContext, "accessToken", jsontoken.getString("accessToken"));
                                    VelnoRexPre.setPref(mContext, "refreshToken", jsontoken.getString("refreshToken"));
                                    // The tokens are written before message 4, so they are already
                                    // saved when the screen closes.
                                    handler.sendEmptyMessage(4);
                                }
                            } else {
                                handler.sendEmptyMessage(5);
                            }
                        } else if (actionName.equals(HttpAction.whetherIsExist)) {
                            int statusCode = json.getInt("code");
                            returnMsg = json.getString("msg");
                            if (statusCode == 0) {
                                // 未被占用
                                handler.sendEmptyMessage(1);
                            } else {
                                // 已被占用
                                handler.sendEmptyMessage(2);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Every JSON failure, including a missing key, shows this fixed text
                        // through message 5.
                        returnMsg = "请求失败";
                        handler.sendEmptyMessage(5);
                    }
                }
            }
        }.start();

    }

    /**
     * The checks run in a fixed order, and only the first failure is shown: empty phone, phone
     * format, empty password, IndentifyAuth.isPassword2, then empty code. It returns true only
     * when all five pass; the password is checked before any transformation.
     */
    private boolean checkInput() {
        boolean isValid = false;
        if (TextUtils.isEmpty(phone)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_phone));
        } else if (!IndentifyAuth.isMobile(phone)) {
            CustomToast.makeText(mContext, getString(R.string.txt_phone_vali));
        } else if (TextUtils.isEmpty(password)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_pass));
        } else if (!IndentifyAuth.isPassword2(password)) {
            CustomToast.makeText(mContext, getString(R.string.hint_loginpass));
        } else if (TextUtils.isEmpty(vCode)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_code));
        } else {
            isValid = true;
        }

        return isValid;
    }
}
