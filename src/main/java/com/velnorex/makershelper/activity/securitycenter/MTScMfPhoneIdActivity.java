/*
 * Performs the first step of changing the mobile number: the user proves identity with an ID card
 * number and an SMS code sent to the number stored under "phonenum". One TextWatcher on both
 * fields enables the next button while both hold text. The code button checks the ID with
 * IDValidator before Utils.sendSmsCode sends a code of type "4". The next button strips blanks
 * from the ID, rechecks both fields and the network, then posts idCardNo and oldSmsCode through
 * modifyPhoneNo. On success the returned updateMobileToken and the ID number are handed to
 * MTScMfPhoneNumActivity.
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
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.AllChangeToken;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.idcardauth.IDValidator;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

/**
 * 修改手机号第一步验证身份证号
 */
public class MTScMfPhoneIdActivity extends BaseActivity {
    private TextView mBackTv;
    private TextView mTitleTv;
    private TextView topTitleTv;//提示验证码已发送到-手机号
    private ClearEditText idnoEdt;//身份证号码
    private EditText vCodeEdt;//短信验证码
    private Button sendSmsBtn;
    private Button nextBtn;//下一步按钮
    String idNo;//身份证号码
    String smsCode;//短信验证码
    /**
     * Hides the inherited mContext with this activity itself, so the toasts and the code send here
     * all use this activity.
     */
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mf_phone_by_id);

        initView();
        setListener();
    }

    private void initView() {
        mBackTv = (TextView) this.findViewById(R.id.tv_title_left);//返回
        mTitleTv = (TextView) this.findViewById(R.id.tv_title_content);
        mTitleTv.setText("修改手机号");

        topTitleTv = (TextView) this.findViewById(R.id.tv_toptext);
        idnoEdt = (ClearEditText) this.findViewById(R.id.ed_input_idno);
        vCodeEdt = (EditText) this.findViewById(R.id.ed_sms_vcode);
        sendSmsBtn = (Button) this.findViewById(R.id.vcode_modify_phone1);
        nextBtn = (Button) this.findViewById(R.id.btn_next_step);
        // Enabled only by the input fields' watcher, once both the ID number and the code are
        // non-empty.
        nextBtn.setEnabled(false);
    }

    /**
     * 设置监听
     */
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
                // Refreshes the idNo field as well, with the raw text without blanks removed.
                idNo = Utils.vToString(idnoEdt);
                smsCode = Utils.vToString(vCodeEdt);
                if (!TextUtils.isEmpty(idNo) && !TextUtils.isEmpty(smsCode)) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
                }
            }
        };
        vCodeEdt.addTextChangedListener(inputWatcher);
        idnoEdt.addTextChangedListener(inputWatcher);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String phoneNo = null;
        switch (v.getId()) {
            case R.id.tv_title_left://返回
                finish();
                break;
            case R.id.vcode_modify_phone1://验证码
                idNo = Utils.vToString(idnoEdt);
                // The ID is fully validated only here, before a code is sent; the next step checks
                // it only for emptiness.
                if (IDValidator.isValid(idNo)) {//身份证号验证通过
                    // No code is requested when the stored number is missing or empty.
                    phoneNo = VelnoRexPre.getPref(MTScMfPhoneIdActivity.this, "phonenum", "");
                    if (phoneNo != null && !"".equals(phoneNo)) {
                        // The return value chooses the feedback. A result of 0 updates the top
                        // text to name the number, -99 reports a network problem, and any other
                        // value shows a plain failure.
                        int resultCode = Utils.sendSmsCode(mContext, sendSmsBtn, phoneNo, "4");//发送验证码
                        if (resultCode == 0) {//发送成功
                            topTitleTv.setText(Utils.formatString("验证码已发送至手机" + Utils.miXian(phoneNo), "机", ""));
                        } else if (resultCode == -99) {
                            CustomToast.makeText(mContext, "发送失败,请检查网络");
                        } else {
                            CustomToast.makeText(mContext, "发送失败");
                        }
                    } else {
                        CustomToast.makeText(mContext, "手机号码错误");
                    }
                } else {
                    CustomToast.makeText(mContext, "身份证号码不合法");
                }
                break;
            case R.id.btn_next_step://点击下一步
                idNo = Utils.vToString(idnoEdt);
                // Blanks are removed only on this path, so the request carries the ID without
                // them. The code-send check above validated the raw text instead.
                idNo = Utils.replaceBlank(idNo);
                smsCode = Utils.vToString(vCodeEdt);
                if (checkInput(idNo, smsCode)) {
                    submitModify(idNo, smsCode);
                }
                break;
        }
    }

    /**
     * 提交校验到下一步 输入校验
     */
    private boolean checkInput(String idNo, String smsCode) {
        // Returns false after a toast for the first empty value, testing the ID before the code.
        boolean result = false;
        if (TextUtils.isEmpty(idNo)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_idcard));
        } else if (TextUtils.isEmpty(smsCode)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_code));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 修改手机号第一步校验
     */
    private void submitModify(String idNo, String smsCode) {
        // Without a network the request is skipped and only a toast is shown; both inputs stay
        // filled so the user can retry.
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
            return;
        } else {
            // Cleared first so that keys from another screen's request on the shared map are not
            // sent with this one.
            Constant.map.clear();
            Constant.map.put("idCardNo", idNo);
            Constant.map.put("oldSmsCode", smsCode);
            modifyPhone(Constant.map);
        }
    }

    private void modifyPhone(HashMap<String, String> map) {
        // Read now, before the asynchronous call, because the shared Constant.map is cleared and
        // refilled by the next request made on any screen. That can happen before this callback
        // runs.
        final String submittedIdNo = map.get("idCardNo");
        UserHttpManager.getInstance().modifyPhoneNo(map, new BaseHttpManager.OnRequestLinstener<AllChangeToken>() {
            @Override
            public void onRequestFail(String msg) {
                // On failure only the server message is shown, and the user stays on this step.
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(AllChangeToken data) {
                // Uses the ID number that was submitted with the request.
                // The token and ID number go to the next step, which is started with request code
                // 1.
                String token = data.getUpdateMobileToken();
                Bundle bundle = new Bundle();
                bundle.putString("updateMobileToken", token);
                bundle.putString("idCardNo", submittedIdNo);
                gotoActivity(MTScMfPhoneNumActivity.class, bundle, 1);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
