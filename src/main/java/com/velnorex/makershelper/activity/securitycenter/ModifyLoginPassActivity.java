/*
 * Changes the login password using three fields: old password, new password and confirmation. The
 * submit button starts disabled, and only a watcher on the confirmation field toggles it, using
 * IndentifyAuth.isPassword2. On submit, checkTwoNewPassSame validates the fields, and then both
 * passwords are hashed and sent through UserHttpManager.modifyLoginPass in the shared
 * Constant.map. Success opens MTLoginActivity and closes this screen, and returning from the
 * forgot-password screen closes it too.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.MTForgetPassWordActivity;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.Medit;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

/**
 * 修改登录密码
 */

public class ModifyLoginPassActivity extends BaseActivity {
    private ImageView tv_title_left;
    private TextView tv_title_content, tv_forgetpass;
    private Medit m_edit, m_edit2, m_edit3;
    private Button btn_forgetpass;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_modify_pass);
        initView();
        initListener();
    }

    private void initView() {
        tv_title_left = (ImageView) findViewById(R.id.tv_title_left);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        m_edit = (Medit) findViewById(R.id.m_edit);
        m_edit2 = (Medit) findViewById(R.id.m_edit2);
        m_edit3 = (Medit) findViewById(R.id.m_edit3);
        tv_forgetpass = (TextView) findViewById(R.id.tv_forgetpass);
        btn_forgetpass = (Button) findViewById(R.id.btn_forgetpass);
        // Stays disabled until the confirmation field holds text that IndentifyAuth.isPassword2
        // accepts. Editing the old or new field never changes this state.
        btn_forgetpass.setEnabled(false);
        tv_title_content.setText(getString(R.string.txt_loginpass_change));
        m_edit.m_edit_pass.setHint(getString(R.string.txt_old_loginpass));
        m_edit2.m_edit_pass.setHint(getString(R.string.txt_new_loginpass));
        m_edit3.m_edit_pass.setHint(getString(R.string.txt_newloginpass_again));
    }

    private void initListener() {
        tv_title_left.setOnClickListener(this);
        tv_forgetpass.setOnClickListener(this);
        btn_forgetpass.setOnClickListener(this);
        m_edit3.m_edit_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the text becomes empty, neither branch runs, so the button keeps the state
                // set by the last non-empty text. For example, after a valid entry is fully
                // deleted, the button stays enabled and blue.
                if (s.toString() != null && !"".equals(s.toString())) {
                    if (IndentifyAuth.isPassword2(s.toString())) {
                        btn_forgetpass.setEnabled(true);
                        btn_forgetpass.setBackgroundResource(R.drawable.shape_circle_blue);
                    } else {
                        btn_forgetpass.setEnabled(false);
                        btn_forgetpass.setBackgroundResource(R.drawable.shape_circle_gray);
                    }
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
            case R.id.tv_forgetpass:
                // Passes the argument 1, the request code that onActivityResult handles by
                // finishing this screen.
                gotoActivity(MTForgetPassWordActivity.class, 1);
                break;
            case R.id.btn_forgetpass:
                if (checkTwoNewPassSame()) {
                    // Spaces are removed only here, after validation. Each password is sent as
                    // Utils.enMD5 applied twice, never as typed.
                    String oldPass = Utils.vToString(m_edit.m_edit_pass).replace(" ", "");
                    String newPass1 = Utils.vToString(m_edit2.m_edit_pass).replace(" ", "");
                    String md2oldPass = Utils.enMD5(Utils.enMD5(oldPass));
                    String md2newPass1 = Utils.enMD5(Utils.enMD5(newPass1));
                    // Constant.map is the same static map the other screens fill, so it is cleared
                    // before "oldPwd" and "newPwd" go in.
                    Constant.map.clear();
                    Constant.map.put("oldPwd", md2oldPass);
                    Constant.map.put("newPwd", md2newPass1);
                    modifyLoginPass(Constant.map);
                }
                break;
        }
    }

    /**
     * Has no length or repeated-character rule. It only requires three non-empty fields and
     * matching new entries, and it reports the first failure in field order. Example: old
     * "abc12345", new "Pass1234" and confirm "Pass1243" give the mismatch toast; with the confirm
     * also "Pass1234", it returns true.
     */
    private boolean checkTwoNewPassSame() {
        boolean flag = false;
        String oldPass = Utils.vToString(m_edit.m_edit_pass);
        String newPass1 = Utils.vToString(m_edit2.m_edit_pass);
        String newPass2 = Utils.vToString(m_edit3.m_edit_pass);
        if (oldPass == null || "".equals(oldPass)) {
            Utils.mToast(ModifyLoginPassActivity.this, getString(R.string.txt__no_oldpass));
        } else if (newPass1 == null || "".equals(newPass1)) {
            Utils.mToast(ModifyLoginPassActivity.this, getString(R.string.txt__no_newpass));
        } else if (newPass2 == null || "".equals(newPass2)) {
            Utils.mToast(ModifyLoginPassActivity.this, getString(R.string.txt_no_pass));
        } else if (newPass1.equals(newPass2)) {
            flag = true;
        } else {
            Utils.mToast(ModifyLoginPassActivity.this,
                    getString(R.string.txt_pass_no_same));
        }
        return flag;
    }

    private void modifyLoginPass(HashMap<String, String> map) {
        UserHttpManager.getInstance().modifyLoginPass(map, new BaseHttpManager.OnRequestLinstener<Object>() {

            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(ModifyLoginPassActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                // After the toast, MTLoginActivity is started and this activity is finished, so
                // going back does not return here.
                CustomToast.makeText(ModifyLoginPassActivity.this,
                        getString(R.string.txt_change_success));
                gotoActivity(MTLoginActivity.class);
                ModifyLoginPassActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is handled by finishing, whatever the resultCode or data. Other codes
        // fall through to the superclass only.
        switch (requestCode) {
            case 1:
                ModifyLoginPassActivity.this.finish();
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
