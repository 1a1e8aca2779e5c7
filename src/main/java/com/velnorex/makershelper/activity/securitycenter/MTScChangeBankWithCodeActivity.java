/*
 * Lets the user confirm a bank-card change with an SMS code. onCreate reads the ValiBankModel
 * passed in the intent extra "data". initView uses it for the message text, and both network steps
 * use it for the mobile and anTn values. Tapping the code button calls sendValiCode, which asks
 * the server to send a code of type "10" for the model's anTn. Typing exactly six characters
 * enables confirm, and confirming posts mobile, anTn and the typed code through bindBankCardSc.
 * Both requests fill the shared Constant.map, which is cleared first so keys from an earlier
 * request are not sent along.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.ValiBankModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.TimerUtil;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

public class MTScChangeBankWithCodeActivity extends BaseActivity {
    private TextView mBackTv;
    private TextView mTitleTv;
    private TextView mTvMessage;
    private Button mBtnConfirm;
    private Button mBtnGetSmsCode;
    private EditText mEdSmsCode;
    //银行卡
    private ValiBankModel valiBankModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_bankcard_sms);
        // Must be read before initView, which reads it to fill the message.
        valiBankModel = getIntent().getParcelableExtra("data");
        initView();
        initListener();
    }

    private void initView() {
        mBackTv = (TextView) this.findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) this.findViewById(R.id.tv_title_content);
        mTitleTv.setText(R.string.add_other_info_tv);

        mTvMessage = (TextView) this.findViewById(R.id.tv_message);
        mBtnConfirm = (Button) this.findViewById(R.id.btn_confirm);
        mBtnGetSmsCode = (Button) this.findViewById(R.id.btn_get_sms_code);
        mEdSmsCode = (EditText) this.findViewById(R.id.ed_sms_code);

        if (valiBankModel != null) {
            // Shown only when a model arrived; the mobile number goes through Utils.miXian before
            // display.
            mTvMessage.setText(Utils.formatString("本人在银行预留的手机号为" + Utils.miXian(valiBankModel.getMobile()), "为", ""));
        }

    }

    private void initListener() {
        mBackTv.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mBtnGetSmsCode.setOnClickListener(this);
        mEdSmsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables confirm only at exactly six characters; any other length, such as five,
                // disables it again.
                if (6 == s.toString().length()) {
                    mBtnConfirm.setEnabled(true);
                } else {
                    mBtnConfirm.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.btn_get_sms_code:
                sendValiCode();
                break;
            case R.id.btn_confirm:
                Utils.hideKeyBoard(this);
                String code = Utils.vToString(mEdSmsCode);
                if (valiBankModel != null) {
                    if (code != null && !"".equals(code)) {
                        // Cleared before filling so that no key left by another screen's request
                        // goes out with this one.
                        Constant.map.clear();
                        Constant.map.put("mobile", valiBankModel.getMobile());
                        Constant.map.put("anTn", valiBankModel.getAnTn());
                        Constant.map.put("smsCode", code);
                        bindBankCardInfo(Constant.map);
                    } else {
                        CustomToast.makeText(mContext, getString(R.string.txt_no_code));
                    }
                } else {
                    CustomToast.makeText(mContext, "银行卡验证错误");
                }
                break;
        }

    }

    /**
     * Needs a network connection; without one only a toast is shown and no progress dialog opens.
     */
    private void sendValiCode() {
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
            return;
        } else {
            showProgressDialog();
            if (valiBankModel != null) {
                Constant.map.clear();
                Constant.map.put("tn", valiBankModel.getAnTn());
                Constant.map.put("type", "10");
                UserHttpManager.getInstance().anSendCode(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
                    @Override
                    public void onRequestFail(String msg) {
                        dismissProgressDialog();
                        CustomToast.makeText(MTScChangeBankWithCodeActivity.this, msg);
                    }

                    @Override
                    public void onRequestSuccess(Object data) {
                        dismissProgressDialog();
                        CustomToast.makeText(mContext, "发送成功");
                        // After a successful send, TimerUtil is started on the code button with
                        // the resend label. The message then switches to name the number the code
                        // went to.
                        new TimerUtil(MTScChangeBankWithCodeActivity.this, mBtnGetSmsCode, getString(R.string.txt_resendcode)).runTimer();
                        mTvMessage.setText(Utils.formatString("验证码已发送至手机" + Utils.miXian(valiBankModel.getMobile()), "机", ","));
                    }
                });


            }
        }

    }

    private void bindBankCardInfo(HashMap<String, String> map) {
        // On failure the server message is toasted and the screen stays open for another try. On
        // success it shows the change-success text and closes.
        UserHttpManager.getInstance().bindBankCardSc(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(mContext, getString(R.string.change_success));
                finish();
            }
        });
    }
}
