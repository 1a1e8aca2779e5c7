/*
 * Runs the first step of changing the phone number, in which the user proves they own the account
 * with an ID number and an SMS code sent to the stored phone. One shared watcher turns the next
 * button on when both fields have text. The send-code button calls Utils.sendSmsCode. On next, the
 * fields are read, stripped of blanks and checked, and then sent with modifyPhoneNo. On success
 * the returned update token and the ID number are passed to ModifyPhone2Activity. This screen
 * closes on whatever that step returns.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.Context;
import android.content.Intent;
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
import com.velnorex.makershelper.activity.MTMainPlatformActivity;
import com.velnorex.makershelper.entity.AllChangeToken;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.XEditText;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

/**
 * 修改(验证)原手机号界面-步骤1
 */
public class ModifyPhone1Activity extends BaseActivity {
    private Context mContext = ModifyPhone1Activity.this;
    private TextView mBackTv, mTitleTv;//返回按钮
    private TextView topTitleTv;//提示：验证码短信已发送到手机
    private XEditText idnoEdt;//身份证号码
    private Button sendSmsBtn;//发送验证码
    private EditText vCodeEdt;//短信验证码
    private Button nextBtn;//进入下一步
    /**
     * These are rewritten by the watcher on every edit and again when next is clicked, so they
     * only hold the latest values.
     */
    String idNo, smsCode;//身份证号码、手机验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_1);
        initView();
        setListener();
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("修改手机号");
        topTitleTv = (TextView) findViewById(R.id.tv_toptext);
        idnoEdt = (XEditText) findViewById(R.id.ed_input_idno);
        vCodeEdt = (EditText) findViewById(R.id.ed_sms_vcode);
        sendSmsBtn = (Button) findViewById(R.id.vcode_modify_phone1);
        nextBtn = (Button) findViewById(R.id.btn_next_step);
        // The group sizes 6, 8 and 4 add up to 18 characters. The text read back can contain
        // separators, which is why the next-step handler calls Utils.replaceBlank.
        idnoEdt.setPattern(new int[]{6, 8, 4});
    }

    private void setListener() {
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        sendSmsBtn.setOnClickListener(this);
        // One watcher instance is attached to both fields, so an edit to either one re-evaluates
        // the button from both current values.
        TextWatcher inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits to either the ID number or the code re-check the button. The ID number
                // read here still has its separators.
                idNo = Utils.vToString(idnoEdt);
                smsCode = Utils.vToString(vCodeEdt);
                if (!TextUtils.isEmpty(idNo)
                        && !TextUtils.isEmpty(smsCode)) {
                    nextBtn.setEnabled(true);//可点击
                } else {
                    nextBtn.setEnabled(false);//不可点击
                }
            }
        };
        vCodeEdt.addTextChangedListener(inputWatcher);
        idnoEdt.addTextChangedListener(inputWatcher);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the cases below run.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.vcode_modify_phone1://点击后重新发送验证码
                // Sending is gated on MTMainPlatformActivity.userPhone being non-empty, but the
                // number used is the one saved under the "phonenum" preference, which defaults to
                // an empty string.
                if (!TextUtils.isEmpty(MTMainPlatformActivity.userPhone)) {
                    String phone = VelnoRexPre.getPref(this, "phonenum", "");//用户手机号
                    int result = Utils.sendSmsCode(mContext, sendSmsBtn, phone, "4");
                    // Only a result of 0 updates the hint line; any other result leaves the old
                    // text in place.
                    if (result == 0) {
                        topTitleTv.setText(Utils.formatString("验证码已发送至手机" + Utils.miXian(phone), "机", ","));
                    }
                }
                break;
            case R.id.btn_next_step://进入下一步-验证原手机号
                idNo = Utils.vToString(idnoEdt);
                // Blanks are removed before validation and before sending, so the request carries
                // the bare ID number.
                idNo = Utils.replaceBlank(idNo);
                smsCode = Utils.vToString(vCodeEdt);
                boolean ification = checkInput(idNo, smsCode);
                if (ification) {
                    submitModify(idNo, smsCode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 验证输入框
     * @param idCardNo
     * @param oldSmsCode
     * @return
     */
    private boolean checkInput(String idCardNo, String oldSmsCode) {
        // This only checks that the values are present. The ID number is checked before the code,
        // and only the first missing value gets a message.
        boolean rst = false;
        if (TextUtils.isEmpty(idCardNo)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_idcard));
        } else if (TextUtils.isEmpty(oldSmsCode)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_code));
        } else {
            rst = true;
        }
        return rst;
    }

    /**
     * 提交修改
     */
    private void submitModify(String idCardNo, String oldSmsCode) {
        // When there is no network a message is shown and no request is sent.
        boolean isNetWork = Utils.netWorkAvaiable(mContext);
        if (!isNetWork) {
            CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
        } else {
            Constant.map.clear();
            Constant.map.put("idCardNo", idCardNo);
            Constant.map.put("oldSmsCode", oldSmsCode);
            modifyPhone(Constant.map);
        }
    }

    /**
     * 验证原手机号是否合法-调转到修改新手机号
     * @param map
     */
    private void modifyPhone(HashMap<String, String> map) {
        // The value is copied into a final local before the asynchronous call, so clearing
        // Constant.map later cannot change what the callback passes on.
        final String sentIdNo = map.get("idCardNo");
        UserHttpManager.getInstance().modifyPhoneNo(map, new BaseHttpManager.OnRequestLinstener<AllChangeToken>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(AllChangeToken bean) {
                //返回参数
                String updateMobileToken = bean.getUpdateMobileToken();//用户更新手机号的TOKEN
                Bundle bundle = new Bundle();
                bundle.putString("updateMobileToken", updateMobileToken);
                // The ID number passed on is the value taken from the map when the request was
                // sent.
                bundle.putString("idCardNo", sentIdNo);//身份证号
                // Request code 1 makes onActivityResult close this screen once step 2 returns.
                gotoActivity(ModifyPhone2Activity.class, bundle, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Any result for request 1 closes this step; the result code is not examined.
            case 1://结束当前页
                this.finish();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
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
