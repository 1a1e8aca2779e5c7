/*
 * Runs the first registration step: the user types a mobile number and ticks the agreement box,
 * then taps the get-code button to ask the server whether the number is free. The button turns
 * blue and clickable only when the text is exactly 11 characters long and the checkbox flag is
 * set. A tap checks the network and the number, then posts the whetherIsExist action on a worker
 * thread. The worker parses the JSON reply and posts a numbered message to the main-thread
 * handler: code 0 opens RegistActivity3 with the number, and any other code shows the server's
 * message. When RegistActivity3 returns RESULT_OK, this screen closes as well.
 */
package com.velnorex.makershelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.http.HttpAction;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.MJsonAnalyze;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity2 extends BaseActivity {
    private ClearEditText ed_register_mobile;
    private String phone;
    private CheckBox agrament;
    private TextView agrament_text;
    private Button btn_getcodes;
    String smsMsg;
    private TextView mTitle;
    private TextView mTitleLeft;
    File tempFile;
    /**
     * Holds the server's "msg" text. The worker thread writes it before posting message 2 or 5, so
     * the handler reads the text that belongs to that reply. It starts empty.
     */
    String returnMsg = "";
    /**
     * Mirrors the agreement checkbox. It starts true, so until the box first changes state only
     * the text length decides the button's state.
     */
    boolean checkResult = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        // initView must run first, because the listeners attach to views that initView looks up.
        initView();
        edListener();
    }

    private void initView() {
        ed_register_mobile = (ClearEditText) findViewById(R.id.ed_register_mobile);
        agrament = (CheckBox) findViewById(R.id.agrament);
        agrament_text = (TextView) findViewById(R.id.agrament_text);
        btn_getcodes = (Button) findViewById(R.id.btn_getcodes);
        mTitle = (TextView) findViewById(R.id.tv_title_content);
        mTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        agrament_text.setText(Utils.formatString("我已经阅读并同意平台用户协议", "意", ""));
        mTitleLeft.setVisibility(View.VISIBLE);
        mTitle.setText(getString(R.string.txt_register));
        mTitleLeft.setOnClickListener(this);
        btn_getcodes.setClickable(false);
        btn_getcodes.setOnClickListener(this);
    }

    private void edListener() {
        ed_register_mobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty field or an unticked agreement makes the button gray and unclickable,
                // whatever the length.
                if (s.toString() == null || "".equals(s.toString()) || !checkResult) {
                    btn_getcodes.setClickable(false);
                    btn_getcodes
                            .setBackgroundResource(R.drawable.shape_circle_gray);
                } else {
                    // Only exactly 11 characters enable the button. For example, 10 digits stays
                    // gray, the 11th turns it blue, and a 12th turns it gray again.
                    if (s.length() == 11) {
                        btn_getcodes.setClickable(true);
                        btn_getcodes
                                .setBackgroundResource(R.drawable.shape_circle_blue);
                    } else {
                        btn_getcodes.setClickable(false);
                        btn_getcodes
                                .setBackgroundResource(R.drawable.shape_circle_gray);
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
        agrament.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Stored first so that later text edits follow the new checkbox state.
                checkResult = isChecked;
                if (isChecked) {
                    String phoneNum = Utils.vToString(ed_register_mobile);
                    // With an empty field the button keeps its current state, which the text
                    // watcher has already set to gray.
                    if (phoneNum == null || "".equals(phoneNum)) {
                        return;
                    }
                    if (phoneNum.length() == 11) {
                        btn_getcodes.setClickable(true);
                        btn_getcodes
                                .setBackgroundResource(R.drawable.shape_circle_blue);
                    }
                } else {
                    btn_getcodes.setClickable(false);
                    btn_getcodes
                            .setBackgroundResource(R.drawable.shape_circle_gray);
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
            case R.id.btn_getcodes:
                // The number is read again and checked on every tap, independent of how the button
                // looks.
                phone = Utils.vToString(ed_register_mobile);
                if (Utils.netWorkAvaiable(mContext)) {
                    if (checkPhone(phone)) {
                        // Only a number that passes checkPhone reaches the server; otherwise
                        // checkPhone has already shown a toast.
                        getData(HttpAction.whetherIsExist);
                    }
                } else {
                    CustomToast.makeText(mContext, mContext.getResources()
                            .getString(R.string.null_network));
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
     * Returns true only when the number is non-empty and IndentifyAuth.isMobile accepts it.
     * Otherwise it shows one toast: the empty case takes precedence over the format case.
     */
    private boolean checkPhone(String phone) {
        boolean isValid = false;
        if (TextUtils.isEmpty(phone)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_phone));
        } else if (!IndentifyAuth.isMobile(phone)) {
            CustomToast.makeText(mContext, getString(R.string.txt_phone_vali));
        } else {
            isValid = true;
        }
        return isValid;
    }


    /**
     * Created on the main thread, so its messages run there and may touch views. Codes: 1 means
     * the number is free, 2 and 5 show returnMsg, 3 confirms a sent code, and 4 closes the screen.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(RegistActivity2.this,RegistActivity3.class);
                    intent.putExtra("phonenum",phone);
                    // Request code 5532 is the one onActivityResult checks in order to close this
                    // step after the next one succeeds.
                    startActivityForResult(intent, 5532);
                    break;
                case 2:
                    // 手机已占用

                    CustomToast.makeText(mContext, returnMsg);
                    break;

                case 5:
                    CustomToast.makeText(mContext, returnMsg);
                    break;
                case 3:
                    CustomToast.makeText(mContext, "发送成功");
                    break;
                case 4:
                    // 注册成功
					finish();
					break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only RESULT_OK from RegistActivity3 closes this step; backing out of step 3 returns
            // here with the number still entered.
            case 5532:
                // 下一步注册完成后关闭本页
                if (resultCode == RESULT_OK) {
					finish();
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
/*在子线程中请求接口，并通过 handler 通知界面*/
    private void getData(final String actionName) {

        new Thread() {
            @Override
            public void run() {
                // Every branch sends the mobile number. The SMS-code action also adds type "1".
                Map<String, String> paramsMap = new HashMap<String, String>();
                if (actionName.equals(HttpAction.RegisterAction)) {
                    paramsMap.put("mobile", phone);
                } else if (actionName.equals(HttpAction.SmsCodeAction)) {
                    paramsMap.put("mobile", phone);
                    paramsMap.put("type", "1");
                } else if (actionName.equals(HttpAction.whetherIsExist)) {
                    paramsMap.put("mobile", phone);
                }
                // doPost blocks, which is why it runs on this worker thread. A null reply posts no
                // message, so the user sees no feedback.
                String resutl = HttpRequest.doPost(mContext, paramsMap,
                        actionName);
                if (resutl != null) {
                    try {
                        JSONObject json = new JSONObject(resutl);
                        if (actionName.equals(HttpAction.SmsCodeAction)) {
                            smsMsg = json.getString("msg");
                            handler.sendEmptyMessage(3);
                        } else if (actionName.equals(HttpAction.RegisterAction)) {
                            // A missing "code" or "msg" key throws JSONException and ends in the
                            // catch below.
                            int statusCode = json.getInt("code");
                            returnMsg = json.getString("msg");
                            if (statusCode == 0) {
                                JSONObject jsontoken = MJsonAnalyze.getResult("token", json);
                                // The three token fields are saved to preferences before message 4
                                // closes the screen. If the token object is absent, no message is
                                // sent.
                                if (jsontoken != null) {
                                    VelnoRexPre.setPref(mContext, "uid",
                                            jsontoken.getString("uid"));
                                    VelnoRexPre.setPref(mContext, "accessToken",
                                            jsontoken.getString("accessToken"));
                                    VelnoRexPre.setPref(mContext, "refreshToken",
                                            jsontoken.getString("refreshToken"));
                                    handler.sendEmptyMessage(4);
                                }
                            } else {
                                handler.sendEmptyMessage(5);
                            }
                        } else if (actionName.equals(HttpAction.whetherIsExist)) {
                            // Code 0 means the number is free and leads to step 3. Any other code
                            // shows the server's text.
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
                        // Parse failures get a fixed fallback text, shown through the same message
                        // 5 the server-error path uses.
                        returnMsg = "请求失败";
                        handler.sendEmptyMessage(5);
                    }
                }
            }
        }.start();

    }
}
