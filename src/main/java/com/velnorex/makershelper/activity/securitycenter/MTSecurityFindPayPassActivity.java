/*
 * Drives the reset of the trade password: the user types an ID card number and an SMS code, and
 * the server trades them for a token that the next screen uses. Requesting a code first checks the
 * ID number with IDValidator, then sends a type "3" code request to the phone number stored under
 * the "phonenum" preference. On success it shows where the code went and starts a resend countdown
 * on the button. The next step builds its request in the shared static Constant.map, which both
 * click paths clear before use. The returned token and the ID number are then passed to
 * MTSecuritySetPassWordActivity.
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
import com.velnorex.makershelper.entity.AllChangeToken;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.MTAccountHttpManager;
import com.velnorex.makershelper.http.MTBaseHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.MTTimerUtil;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.idcardauth.IDValidator;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

/**
 * 找回交易密码页面
 */

public class MTSecurityFindPayPassActivity extends BaseActivity {

    private EditText mEdSmsCode;
    private ClearEditText mEdIdCard;
    private Button mBtnGetSmsCode;
    private Button mNextStepBtn;
    /**
     * Set on each get-code click and read later by the sendCode success callback to build the
     * "sent to" message.
     */
    private String phoneNo;
    /**
     * Only used for the validity check in the get-code branch; the ID number is not part of the
     * SMS request.
     */
    private String midCard;
    private TextView mBackTv,mTitleTv,mTvMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_find_pay_pass);
        initView();
        initListener();
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText(R.string.txt_reset_paypass);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        mEdSmsCode = (EditText) findViewById(R.id.ed_sms_code);
        mEdIdCard = (ClearEditText) findViewById(R.id.ed_id_card);
        mBtnGetSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
        mNextStepBtn = (Button) findViewById(R.id.next_step_btn);
        // Stays disabled until the watcher below sees a non-empty SMS code.
        mNextStepBtn.setEnabled(false);
    }

    private void initListener() {
        mBtnGetSmsCode.setOnClickListener(this);
        mNextStepBtn.setOnClickListener(this);
        mBackTv.setOnClickListener(this);
        mEdSmsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the SMS field drives the button; an empty ID field is caught later by
                // checkCodes.
                if(s.toString()!=null && !"".equals(s.toString())){
                    mNextStepBtn.setEnabled(true);
                }else{
                    mNextStepBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.next_step_btn:
                if(checkCodes()){
                    // Constant.map is shared by every request, so clearing it drops keys such as
                    // "mobile" and "type" left over from a code request.
                    Constant.map.clear();
                    // Spaces are stripped before sending, so an entry like "12 34 56" goes out as
                    // "123456".
                    Constant.map.put("smsCode", Utils.vToString(mEdSmsCode).replace(" ", ""));
                    Constant.map.put("idCardNo", Utils.vToString(mEdIdCard).replace(" ", ""));
                    valiPayCodeTrue(Constant.map);
                }
                break;
            case R.id.btn_get_sms_code:
                // The phone number comes from stored preferences rather than from an input field;
                // the empty default leads to the error toast below.
                phoneNo = VelnoRexPre.getPref(this, "phonenum","");
                midCard = Utils.vToString(mEdIdCard).replace(" ", "");
                if(IDValidator.isValid(midCard)) {
                    if (!"".equals(phoneNo)) {
                        Constant.map.clear();
                        Constant.map.put("mobile", phoneNo);
                        // Type "3" marks this code request; the login-password screen sends "2"
                        // for its own flow.
                        Constant.map.put("type", "3");
                        sendCode(Constant.map);
                    } else {
                        CustomToast.makeText(this, "手机号码错误");
                    }
                }else{
                    CustomToast.makeText(this, "身份证号码不合法");
                }
                break;
        }
    }

    /**
     * Checks the ID field first, then the code, and toasts only the first one missing. It tests
     * the raw text, so a field holding only spaces passes here but is sent as an empty string
     * after stripping.
     */
    private boolean checkCodes() {
        boolean flag = false;
        String idcard = Utils.vToString(mEdIdCard);
        String code = Utils.vToString(mEdSmsCode);
        if (idcard != null && !"".equals(idcard)) {
            if (code != null && !"".equals(code)) {
                flag = true;
            } else {
                Utils.mToast(this, getString(R.string.txt_no_code));
            }
        }else{
            Utils.mToast(this, getString(R.string.txt_no_idcard));
        }
        return flag;
    }

    /**
     * 获取下一步修改交易密码的token
     */
    private void valiPayCodeTrue(HashMap<String, String> map) {
        // Read into a final local before the asynchronous call, because the shared map may be
        // cleared and refilled by another click before the callback runs.
        final String idCardNo = map.get("idCardNo");
        MTAccountHttpManager.getInstance().resetTradePwdFirst(map, new MTBaseHttpManager.OnRequestLinstener<AllChangeToken>() {
            @Override
            public void onRequestSuccess(AllChangeToken data) {
                String resetTradePwd = data.getResetTradePwdToken();
                Bundle bundle = new Bundle();
                bundle.putString("resetTradePwd", resetTradePwd);
                // The ID card number is the one taken from the map when the request was sent.
                bundle.putString("idcode", idCardNo);
                // The token travels under "resetTradePwd" and the ID number under "idcode", which
                // is how the next screen receives them.
                gotoActivity(MTSecuritySetPassWordActivity.class, bundle, 1);
            }

            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTSecurityFindPayPassActivity.this, msg);
            }

            // Any other result code is ignored, so the user gets no feedback in that case.
            @Override
            public void onRequestOtherDo(String code, AllChangeToken token) {

            }
        });
    }

    private void sendCode(HashMap<String, String> map) {
        UserHttpManager.getInstance().sendCode(map, new BaseHttpManager.OnRequestLinstener<Object>() {

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(MTSecurityFindPayPassActivity.this, getString(R.string.txt_send_succes));
                // Uses phoneNo as it was when the button was clicked, not a fresh preference read.
                mTvMessage.setText(Utils.formatString("验证码已发送至" + Utils.miXian(phoneNo), "至", ","));
                // A new countdown is started only on success, so a failed send leaves the button
                // ready to tap again.
                new MTTimerUtil(MTSecurityFindPayPassActivity.this, mBtnGetSmsCode, getString(R.string.txt_resendcode)).runTimer();
            }

            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTSecurityFindPayPassActivity.this, msg);
            }
        });
    }


}
