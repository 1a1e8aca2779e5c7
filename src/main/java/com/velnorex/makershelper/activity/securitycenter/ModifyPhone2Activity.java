/*
 * Runs the second step of changing the phone number. It takes the update token and ID number that
 * step 1 put in the launching intent. The user enters a new number and asks for a code, which is
 * sent through MTAccountHttpManager with the number checked by IndentifyAuth.isMobile first.
 * Saving sends the token, ID number, new number and code through modifyPhoneNo2. On success a
 * dialog asks the user to log in again, and confirming it clears the stored token and phone number
 * before opening the login screen.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.MTAccountHttpManager;
import com.velnorex.makershelper.http.MTBaseHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.pop.PopSuccessDialog;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.TimerUtil;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.XEditText;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

/**
 * 修改新手机号步骤2
 */
public class ModifyPhone2Activity extends BaseActivity {
    private Context mContext = ModifyPhone2Activity.this;
    private TextView mBackTv, mTitleTv;//返回按钮、标题内容
    private TextView topTitleTv;//提示：验证码短信已发送到手机
    private XEditText newPhoneEdt;//用户输入的手机号
    private EditText vCodeEdt;//短信验证码
    private Button nextBtn;//进入下一步
    Button sendSmsBtn;//发送验证码
    String newPhoneNo, smsCode;//手机号、验证码
    /**
     * The token and ID number are filled once in onCreate from the intent extras. The code here is
     * the one typed on this screen.
     */
    String updateMobileToken, idCardNo, oldSmsCode;//更新新手机号码的TOKEN、身份证号、手机验证码
    LinearLayout bindPhoneLayout;
    /**
     * Created on the first successful save and reused for later ones.
     */
    private PopSuccessDialog popSuccessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_2);
        initView();
        setListener();
        // This expects step 1's extras; getExtras returns null when the intent carries none.
        Bundle bundle = getIntent().getExtras();
        idCardNo = bundle.getString("idCardNo");//身份证号
        updateMobileToken = bundle.getString("updateMobileToken");//更新新手机号码的TOKEN
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText(R.string.security_update_phone);
        newPhoneEdt = (XEditText) findViewById(R.id.ed_input_newphone);
        vCodeEdt = (EditText) findViewById(R.id.ed_sms_vcode);
        nextBtn = (Button) findViewById(R.id.btn_next_step);
        sendSmsBtn = (Button) findViewById(R.id.btn_send_vcode);
        topTitleTv = (TextView) findViewById(R.id.tv_toptext);
        bindPhoneLayout = (LinearLayout) findViewById(R.id.bind2_layout);
        // The groups 3, 4 and 4 add up to 11 characters. Code reads the field through
        // getNonSeparatorText to get the number without the grouping.
        newPhoneEdt.setPattern(new int[]{3, 4, 4});
    }

    private void setListener() {
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        sendSmsBtn.setOnClickListener(this);
        TextWatcher inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits to either the phone field or the code field re-check the button. The
                // background is swapped together with the enabled state so the two always match.
                newPhoneNo = newPhoneEdt.getNonSeparatorText();
                smsCode = Utils.vToString(vCodeEdt);
                // The watcher only checks that both fields are non-empty. Number format and code
                // length are checked by checkInput when next is clicked.
                if (!TextUtils.isEmpty(newPhoneNo)
                        && !TextUtils.isEmpty(smsCode)) {
                    nextBtn.setEnabled(true);//可点击
                    nextBtn.setBackgroundResource(R.drawable.shape_circle_blue);
                } else {
                    nextBtn.setEnabled(false);//不可点击
                    nextBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                }
            }
        };
        vCodeEdt.addTextChangedListener(inputWatcher);
        newPhoneEdt.addTextChangedListener(inputWatcher);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.btn_next_step://保存修改
                newPhoneNo = newPhoneEdt.getNonSeparatorText();
                smsCode = Utils.vToString(vCodeEdt);
                boolean ification = checkInput(newPhoneNo, smsCode);
                if (ification) {
                    submitModify();
                }
                break;
            case R.id.btn_send_vcode:
                // The number is read without separators and must pass IndentifyAuth.isMobile
                // before a code is requested; otherwise a validation message is shown.
                newPhoneNo = newPhoneEdt.getNonSeparatorText();
                if (!TextUtils.isEmpty(newPhoneNo) && IndentifyAuth.isMobile(newPhoneNo)) {
                    // Constant.map is cleared so only the mobile and type keys are sent with this
                    // request.
                    Constant.map.clear();
                    Constant.map.put("mobile", newPhoneNo);
                    Constant.map.put("type", "5");
                    MTAccountHttpManager.getInstance().sendCode(Constant.map,
                            new MTBaseHttpManager.OnRequestLinstener<Object>() {
                        @Override
                        public void onRequestFail(String msg) {
                            // Every failure shows the same timeout text; the server's message is
                            // not shown.
                            CustomToast.makeText(ModifyPhone2Activity.this, getResources().getString(R.string.request_timeout));
                        }

                        @Override
                        public void onRequestSuccess(Object object) {
                            // The resend countdown on sendSmsBtn starts only after a successful
                            // send.
                            new TimerUtil(mContext, sendSmsBtn, getResources().getString(R.string.txt_resendcode)).runTimer();
                            CustomToast.makeText(ModifyPhone2Activity.this, "发送成功");
                            // This reads the newPhoneNo field when the callback runs, and the
                            // watcher rewrites that field on every edit.
                            topTitleTv.setText(Utils.formatString("验证码已发送至手机" + newPhoneNo, "机", ","));
                        }

                        @Override
                        public void onRequestOtherDo(String code, Object data) {
                            // Only code "912" gets a message; any other code reaching this
                            // callback is ignored silently.
                            if (code.equals("912")) {
                                CustomToast.makeText(ModifyPhone2Activity.this, "该手机号码已绑定,请更换手机号");
                            }
                        }
                    });
                } else {
                    CustomToast.makeText(mContext, getString(R.string.txt_phone_vali));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检验手机号和短信验证码
     * @param newPhoneNo
     * @param smsCode
     * @return
     */
    private boolean checkInput(String newPhoneNo, String smsCode) {
        // The order is: number present, number accepted by isMobile, code present, then code
        // length. For example, a five-character code fails with the code-format message. Only the
        // first failure is reported.
        boolean rst = false;
        if (!TextUtils.isEmpty(newPhoneNo)) {
            if (IndentifyAuth.isMobile(newPhoneNo)) {
                if (!TextUtils.isEmpty(smsCode)) {
                    if (6 == smsCode.length()) {
                        rst = true;
                    } else {
                        CustomToast.makeText(mContext, getString(R.string.txt_smscode_novali));
                    }
                } else {
                    CustomToast.makeText(mContext, getString(R.string.txt_no_code));
                }
            } else {
                CustomToast.makeText(mContext, getString(R.string.txt_phone_vali));
            }
        } else {
            CustomToast.makeText(mContext, getString(R.string.txt_no_newphone));
        }
        return rst;
    }

    /**
     * 保存修改
     */
    private void submitModify() {
        // When there is no network a message is shown and no request is sent.
        boolean isNetWork = Utils.netWorkAvaiable(mContext);
        if (!isNetWork) {
            CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
        } else {
            Constant.map.clear();
            // The token and ID number come from step 1, and the new number and code come from this
            // screen's latest click.
            Constant.map.put("updateMobileToken", updateMobileToken);
            Constant.map.put("idCardNo", idCardNo);
            Constant.map.put("newMobile", newPhoneNo);
            Constant.map.put("newSmsCode", smsCode);
            modifyPhone2(Constant.map);
        }
    }

    /**
     * 修改新手机号
     * @param map
     */
    private void modifyPhone2(HashMap<String, String> map) {
        UserHttpManager.getInstance().modifyPhoneNo2(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(Object bean) {
                //修改成功啦 - 界面弹窗提示用户重新登录
                if (popSuccessDialog == null) {
                    /** 提示登录 */
                    popSuccessDialog = new PopSuccessDialog(ModifyPhone2Activity.this, 1010);
                    popSuccessDialog.setOnConfirmListener(new PopSuccessDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            //清空token后跳转到登录界面
                            VelnoRexPre.setPref(ModifyPhone2Activity.this, "accessToken", "");//清除用户TOKEN
                            VelnoRexPre.setPref(ModifyPhone2Activity.this, "phonenum", "");//清除用户手机号
                            gotoActivity(MTLoginActivity.class);
                            // Step 1 finishes itself on any result regardless.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
                // The text is set on every success so it shows the current newPhoneNo;
                // bindPhoneLayout is the view the dialog is shown against.
                popSuccessDialog.setContent("您的手机号已修改为" + Utils.miXian(newPhoneNo) + "请用该号码作为登录帐号重新登录");
                popSuccessDialog.show(bindPhoneLayout);
            }
        });
    }

}
