/*
 * Second step of bank card binding: it takes the ValiBankModel from MTAddBankCardActivity,
 * requests an SMS code, and submits that code to bind the card. onCreate reads the model from the
 * intent key "data" before initView, since initView builds the message from the model's mobile
 * number. The get-code button chooses a sending route from smsCodeType. The confirm button is
 * enabled only when exactly six characters are typed. Confirm copies the model's mobile and anTn,
 * plus the code and type, into the shared Constant.map and calls bindBankCardInfo, which records
 * the binding in preferences and closes the screen on success.
 */
package com.velnorex.makershelper.activity.creditmanager;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.TimerUtil;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

public class MTAddBankSmsActivity extends BaseActivity {

    private TextView mBackTv;
    private TextView mTitleTv;
    private Button mBtnGetSmsCode;
    private Button mBtnConfirm;
    private EditText mEdSmsCode;
    private TextView mTvMessage;
    /**
     * Set once in onCreate and then read by both send methods and by the confirm branch, so it has
     * to come from the intent that started this screen.
     */
    private ValiBankModel valiBankModel;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.add_bank_card_sms);
        // The parcelable is read before initView because initView dereferences its mobile number
        // to build the message text.
        valiBankModel = getIntent().getParcelableExtra("data");
        Log.e("hcc", "anTn: " + valiBankModel.getAnTn() + ", mobile: " + valiBankModel.getMobile() + ", smsCodeType: " + valiBankModel.getSmsCodeType());
        initView();
        initListener();
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText(R.string.add_bank_card_tv);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnGetSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
        mEdSmsCode = (EditText) findViewById(R.id.ed_sms_code);
        // The initial message uses the model's mobile number passed through Utils.miXian. After a
        // successful send it is replaced with the sent notice.
        mTvMessage.setText(Utils.formatString("本人在银行预留的手机号为" + Utils.miXian(valiBankModel.getMobile()),"为",""));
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
                // The length is checked on every edit: 6 characters enables confirm, while 5 or 7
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
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.btn_get_sms_code:
                // smsCodeType 0 sends through the anTn-based endpoint and 1 through the
                // mobile-based one. Any other value makes this tap do nothing, with no toast or
                // request.
                if (valiBankModel.getSmsCodeType() == 0) {
                    sendValiCode();
                } else if (valiBankModel.getSmsCodeType() == 1) {
                    selfSendValiCode();
                }
                break;

            case R.id.btn_confirm:
                String code = Utils.vToString(mEdSmsCode);
                if (valiBankModel != null) {
                    // An empty code is rejected here, although the watcher already keeps confirm
                    // disabled until the length is 6.
                    if (code == null || "".equals(code)) {
                        CustomToast.makeText(mContext, getString(R.string.txt_no_code));
                    } else {
                        // Cleared first because Constant.map is shared across screens. smsCodeType
                        // is sent as text, so 1 becomes "1".
                        Constant.map.clear();
                        Constant.map.put("mobile", valiBankModel.getMobile());
                        Constant.map.put("anTn", valiBankModel.getAnTn());
                        Constant.map.put("smsCode", code);
                        Constant.map.put("smsCodeType", valiBankModel.getSmsCodeType() + "");
                        bindBankCardInfo(Constant.map);
                    }
                } else {
                    CustomToast.makeText(mContext, "银行卡验证错误");
                }
                break;
            default:
                break;
        }

    }

    private void sendValiCode() {
        // The network check runs before the progress dialog, so an offline tap shows only a toast
        // and sends no request.
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
        } else {
            showProgressDialog();
            if (valiBankModel != null) {
                Constant.map.clear();
                // This route identifies the request by anTn under the key "tn", while
                // selfSendValiCode sends the mobile number instead. Both routes use type "10".
                Constant.map.put("tn", valiBankModel.getAnTn());
                Constant.map.put("type", "10");
                UserHttpManager.getInstance().anSendCode(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {

                    @Override
                    public void onRequestFail(String msg) {
                        dismissProgressDialog();
                        CustomToast.makeText(MTAddBankSmsActivity.this, msg);
                    }

                    @Override
                    public void onRequestSuccess(Object data) {
                        dismissProgressDialog();
                        CustomToast.makeText(mContext, "发送成功");
                        // On each successful send, a new TimerUtil receives the get-code button
                        // and the resend label. The message line then switches to the notice
                        // naming the masked mobile.
                        new TimerUtil(MTAddBankSmsActivity.this, mBtnGetSmsCode, getString(R.string.txt_resendcode)).runTimer();
                        mTvMessage.setText(Utils.formatString("验证码已发送至手机" +Utils.miXian(valiBankModel.getMobile()),"机",","));
                    }
                });
            }
        }
    }

    private void selfSendValiCode() {
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
        } else {
            showProgressDialog();
            if (valiBankModel != null) {
                Constant.map.clear();
                // Same flow as sendValiCode, but the request carries the stored mobile number and
                // goes to sendCode rather than anSendCode.
                Constant.map.put("mobile", valiBankModel.getMobile());
                Constant.map.put("type", "10");
                UserHttpManager.getInstance().sendCode(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {

                    @Override
                    public void onRequestFail(String msg) {
                        dismissProgressDialog();
                        CustomToast.makeText(MTAddBankSmsActivity.this, msg);
                    }

                    @Override
                    public void onRequestSuccess(Object data) {
                        dismissProgressDialog();
                        CustomToast.makeText(mContext, "发送成功");
                        // The success handling matches sendValiCode, so the user sees the same
                        // timer and message whichever route smsCodeType selected.
                        new TimerUtil(MTAddBankSmsActivity.this, mBtnGetSmsCode, getString(R.string.txt_resendcode)).runTimer();
                        mTvMessage.setText(Utils.formatString("验证码已发送至手机" +Utils.miXian(valiBankModel.getMobile()),"机",","));
                    }
                });
            }
        }
    }

    /**
     * 绑定银行卡
     * param mobile anTn smsCode smsCodeType
     */
    private void bindBankCardInfo(HashMap<String, String> map) {
        // No progress dialog is shown for this request, so the callbacks only show a toast. On
        // success, the "bindBankSp" preference is set to "true" and the screen finishes.
        UserHttpManager.getInstance().bindBankCardSc(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(mContext, getString(R.string.change_success));
                // Written before finish(), so the flag is stored as the screen closes.
                VelnoRexPre.setPref(mContext, "bindBankSp", "true");
                finish();
            }
        });
    }

    /**
     * 绑定银行卡
     */
    private void selfBindBankCardInfo(HashMap<String, String> map) {
        // Sends the same bindBankCardSc request as bindBankCardInfo, but on success leaves the
        // bindBankSp preference unchanged.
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
