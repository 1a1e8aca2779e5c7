/*
 * Final step of changing the bound phone number: the user enters a new number and an SMS code, can
 * request that code for the new number, and submits both together with the idCardNo and
 * updateMobileToken received from the launching intent. Both requests are built in the shared
 * Constant.map, which is cleared and refilled right before each call. The newPhoneNo and smsCode
 * fields are refreshed from the inputs by the text watcher and again on every click, so requests
 * use the current text. On success a dialog clears the stored login data, opens the login screen
 * and closes this screen along with two earlier screens of the flow.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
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
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.MTAccountHttpManager;
import com.velnorex.makershelper.http.MTBaseHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.pop.PopSuccessDialog;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.MTTimerUtil;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomDialogSecond;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

/**
 * 更改手机号码第三步
 *
 */
public class MTScMfPhoneNumActivity extends BaseActivity{
    private TextView mBackTv;
    private TextView mTitleTv;
    private ClearEditText newPhoneEdt;
    private EditText vCodeEdt;
    private Button nextBtn;
    Button sendSmsBtn;
    private TextView topTitleTv;
    LinearLayout bindPhoneLayout;
    private PopSuccessDialog popSuccessDialog;
    /**
     * Bound to this activity at construction; used for toasts, string lookups, the timer and the
     * network check.
     */
    private Context mContext = this;
    /**
     * 新手机号
     */
    String newPhoneNo;
    /**
     * 旧验证码
     */
    String oldSmsCode;
    /**
     * 新验证码
     */
    String smsCode;
    /**
     * Both values are read from the intent extras in onCreate and forwarded unchanged in the
     * submit request.
     */
    String idCardNo;
    String updateMobileToken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mf_phone_by_num);
        initView();
        setListener();
        // Extras are read after the views and listeners are set up; the intent must carry a Bundle
        // holding both keys.
        Bundle bundle = getIntent().getExtras();
        idCardNo = bundle.getString("idCardNo");
        updateMobileToken = bundle.getString("updateMobileToken");
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText(R.string.security_update_phone);
        newPhoneEdt = (ClearEditText) findViewById(R.id.ed_input_newphone);
        vCodeEdt = (EditText) findViewById(R.id.ed_sms_vcode);
        nextBtn = (Button) findViewById(R.id.btn_next_step);
        // Stays disabled until the watcher sees text in both fields.
        nextBtn.setEnabled(false);
        sendSmsBtn = (Button)findViewById(R.id.btn_send_vcode);
        topTitleTv = (TextView)findViewById(R.id.tv_toptext);
        bindPhoneLayout = (LinearLayout)findViewById(R.id.bind2_layout);
    }

    private void setListener() {
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        sendSmsBtn.setOnClickListener(this);
        // Edits to either the phone field or the code field re-evaluate the button.
        TextWatcher inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is checked here, so a short code still enables the button; phone
                // format and code length are checked in checkInput when the button is clicked.
                newPhoneNo = Utils.vToString(newPhoneEdt);
                smsCode = Utils.vToString(vCodeEdt);
                if(!TextUtils.isEmpty(newPhoneNo) && !TextUtils.isEmpty(smsCode)){
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
                }
            }
        };
        // One watcher serves both fields, and it reads both fields each time, so it does not
        // matter which field changed.
        vCodeEdt.addTextChangedListener(inputWatcher);
        newPhoneEdt.addTextChangedListener(inputWatcher);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.btn_next_step:
                // The values are read again at click time, so submitModify sends exactly what
                // checkInput just validated.
                newPhoneNo = Utils.vToString(newPhoneEdt);
                smsCode = Utils.vToString(vCodeEdt);
                if(checkInput(newPhoneNo, smsCode)){
                    submitModify();
                }
                break;
            case R.id.btn_send_vcode:
                newPhoneNo = Utils.vToString(newPhoneEdt);
                // The number is validated before any request, so an invalid number never reaches
                // sendCode or starts the timer.
                if (TextUtils.isEmpty(newPhoneNo) || !IndentifyAuth.isMobile(newPhoneNo)) {
                    CustomToast.makeText(mContext, getString(R.string.txt_phone_vali));
                    return;
                }
                // The map is shared with other requests, so it is cleared first to drop keys such
                // as the submit fields left over from an earlier call.
                Constant.map.clear();
                Constant.map.put("mobile", newPhoneNo);
                Constant.map.put("type", "5");
                MTAccountHttpManager.getInstance().sendCode(Constant.map, new MTBaseHttpManager.OnRequestLinstener<Object>() {
                    @Override
                    public void onRequestFail(String msg) {
                        CustomToast.makeText(MTScMfPhoneNumActivity.this, MTScMfPhoneNumActivity.this.getResources().getString(R.string.request_fail));
                    }

                    @Override
                    public void onRequestSuccess(Object data) {
                        // The resend countdown starts only after the server accepts the request; a
                        // failed send leaves the button usable at once.
                        MTTimerUtil timer = new MTTimerUtil(mContext, sendSmsBtn, "重发");
                        timer.runTimer();
                        CustomToast.makeText(MTScMfPhoneNumActivity.this, "发送成功");
                        // The top hint shows the new number masked by Utils.miXian instead of in
                        // full.
                        topTitleTv.setText(Utils.formatString("验证码已发送至手机" + Utils.miXian(newPhoneNo), "机", ""));
                    }

                    @Override
                    public void onRequestOtherDo(String code, Object data) {
                        // Code 912 means the number is already bound, and the user is told to use
                        // another one; other codes show nothing.
                        if(code.equals("912")){
                            CustomToast.makeText(MTScMfPhoneNumActivity.this, "该手机号码已绑定,请更换手机号");
                        }
                    }
                });
                break;
        }
    }

    /**
     * Checks run in a fixed order: phone not empty, phone passes isMobile, code not empty, code
     * exactly 6 characters. The first check that fails shows its own toast and returns false.
     * Example: a valid phone and code "12345" ends at the length check, shows txt_smscode_novali
     * and returns false.
     */
    private boolean checkInput(String newPhoneNo, String smsCode) {
        if(!TextUtils.isEmpty(newPhoneNo)){
            if(IndentifyAuth.isMobile(newPhoneNo)){
                if(!TextUtils.isEmpty(smsCode)){
                    if(6 == smsCode.length()){
                        return true;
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
        return false;
    }

    private void submitModify() {
        // With no network, only a toast is shown and no request is built.
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
        } else {
            // The shared map is cleared before the four submit keys are filled in, so keys left
            // over from sendCode (mobile, type) are not sent.
            Constant.map.clear();
            Constant.map.put("updateMobileToken", updateMobileToken);
            Constant.map.put("idCardNo", idCardNo);
            Constant.map.put("newMobile", newPhoneNo);
            Constant.map.put("newSmsCode", smsCode);
            modifyPhone2(Constant.map);
        }
    }

    private void modifyPhone2(HashMap<String, String> map) {
        UserHttpManager.getInstance().modifyPhoneNo2(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                // A failure message of "912" is treated as the number already being bound; any
                // other message is shown to the user as it is.
                if (msg.equals("912")) {
                    CustomToast.makeText(MTScMfPhoneNumActivity.this, "该手机号码已绑定,请更换手机号");
                } else {
                    CustomToast.makeText(mContext, msg);
                }
            }

            @Override
            public void onRequestSuccess(Object data) {
                TipDialog();
            }
        });
    }

    private void TipDialog() {
        // The message shows the masked new number and asks the user to log in again with it.
        SpannableStringBuilder message = Utils.formatString("您的手机号已修改为"+ Utils.miXian(newPhoneNo)+",请用该号码作为登录帐号重新登录", "为", ",");
        CustomDialogSecond dialog = new CustomDialogSecond
                .Builder(this)
                .setTitle("修改成功")
                .setPositiveBackground(R.drawable.bg_dialog_btn_bottom_second)
                .setMessage(message)
                .setTitleColor(R.color.red_d00251)
                .setBtnColor(R.color.white)
                .setPositiveButton(R.string.yes,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The stored token and phone number are cleared, so after the
                                // change the user has to log in again with the new number.
                                VelnoRexPre.setPref(MTScMfPhoneNumActivity.this,"accessToken","");
                                VelnoRexPre.setPref(MTScMfPhoneNumActivity.this,"phonenum","");
                                gotoActivity(MTLoginActivity.class);
                            // After this screen finishes, the two earlier screens of the flow are
                            // closed by class, so going back does not return to the old
                            // change-phone steps.
                            finish();
                                HelperApplication.finishSingleActivityByClass(MTScMfPhoneIdActivity.class);
                                HelperApplication.finishSingleActivityByClass(MTSecurityChangePhoneActivity.class);
                            }
                        }).create();
        dialog.show();
    }
}
