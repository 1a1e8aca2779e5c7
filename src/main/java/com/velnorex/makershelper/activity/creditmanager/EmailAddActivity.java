/*
 * Binds an email address to the account in two steps. "Get code" checks the address locally, puts
 * email and type "0" into Constant.map and asks the server to send a code. On success it starts a
 * countdown on the send button and shows a masked address hint. Submit reads both fields again,
 * checks them and sends email and emailCode. Success stores the address under "useremail" and
 * closes the screen, so a changed address after the code was sent is what gets submitted.
 */
package com.velnorex.makershelper.activity.creditmanager;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.MTTimerUtil;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.Map;

/**   
 * @ClassName:  EmailAddActivity	   
 * @Description: 添加邮箱
 */
public class EmailAddActivity extends BaseActivity {
    private Button btn_get_sms_code, bt_submit;
    private EditText et_email, et_emailcode;
    private TextView tip_info;
    private TextView mTitleLeft;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_add);
        initView();
        initListener();
    }

    private void initView() {
        mTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        mTitle = (TextView) findViewById(R.id.tv_title_content);
        mTitleLeft.setVisibility(View.VISIBLE);
        mTitle.setText(this.getString(R.string.tv_addemail));
        tip_info = (TextView) findViewById(R.id.tip_info);
        et_email = (EditText) findViewById(R.id.et_email);
        et_emailcode = (EditText) findViewById(R.id.et_emailcode);
        btn_get_sms_code = (Button) findViewById(R.id.btn_get_sms_code);
        bt_submit = (Button) findViewById(R.id.bt_submit);
    }

    private void initListener() {
        mTitleLeft.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
        btn_get_sms_code.setOnClickListener(this);
    }

    /**
     * Checks in order for an empty address, an invalid format and an empty code, and shows a toast
     * only for the first failure.
     */
    private boolean checkData() {
        boolean flag = false;
        String emailNum = Utils.vToString(et_email);
        String emailCode = Utils.vToString(et_emailcode);
        if (emailNum == null || "".equals(emailNum)) {
            CustomToast.makeText(mContext, getString(R.string.tv_email_isempty));
        } else if (!IndentifyAuth.isEmail(emailNum)) {
            CustomToast.makeText(mContext, getString(R.string.tv_email_vali));
        } else if (emailCode == null || "".equals(emailCode)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_code));
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * The progress dialog is dismissed in both callbacks, so it never stays up after a response.
     */
    private void sendEmailCode(final Map<String, String> map) {
        showProgressDialog();
        UserHttpManager.getInstance().sendEmailCode(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(EmailAddActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                dismissProgressDialog();
                // The countdown runs on the send button itself, with the resend text passed in as
                // its label.
                MTTimerUtil timer = new MTTimerUtil(EmailAddActivity.this, btn_get_sms_code, getString(R.string.txt_resendcode));
                timer.runTimer();
                // The hint masks the address taken from the request map.
                String miXianEmail = Utils.miXianEmail(map.get("email"));
                tip_info.setText(Utils.formatString("验证码已发送至" + miXianEmail + ",5分钟内有效", "至", ","));
                tip_info.setVisibility(View.VISIBLE);
                CustomToast.makeText(EmailAddActivity.this, getString(R.string.send_email_success));
            }
        });
    }



    private void addEmail(final Map<String, String> map) {
        UserHttpManager.getInstance().addEmail(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                // Any failure shows the fixed wrong-code message; the server's message is not
                // used.
                CustomToast.makeText(EmailAddActivity.this, "邮箱验证码输入错误");
            }

            @Override
            public void onRequestSuccess(Object data) {
                // Stores the address that was sent in the request, not the field text at the time
                // the response arrives.
                VelnoRexPre.setPref(EmailAddActivity.this, "useremail", map.get("email"));
                CustomToast.makeText(EmailAddActivity.this, getString(R.string.bind_email_success));
                finish();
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
                String email = Utils.vToString(et_email);
                if (email == null || "".equals(email)) {
                    CustomToast.makeText(this, getString(R.string.tv_email_isempty));
                } else if (IndentifyAuth.isEmail(email)) {
                    // Clearing the static map first ensures keys left by another screen are not
                    // sent with the code request.
                    Constant.map.clear();
                    Constant.map.put("email", email);
                    Constant.map.put("type", "0");
                    sendEmailCode(Constant.map);
                } else {
                    CustomToast.makeText(this, getString(R.string.tv_email_vali));
                }
                break;
            case R.id.bt_submit:
                if (checkData()) {
                    String emailNum = Utils.vToString(et_email);
                    String emailCode = Utils.vToString(et_emailcode);
                    // The map is cleared again so the code request's "type" key is not sent with
                    // the bind request.
                    Constant.map.clear();
                    Constant.map.put("email", emailNum);
                    Constant.map.put("emailCode", emailCode);
                    addEmail(Constant.map);
                }
                break;
        }
    }
}
