/*
 * Changes the login password when the user knows the old one, from three input fields and a submit
 * button. onClick first runs checkTwoNewPassSame on the raw field text. It then re-reads the old
 * and new values with spaces stripped and passes each through Utils.enMD5 twice. It puts them into
 * the shared Constant.map as oldPwd/newPwd, and modifyLoginPass posts that map. On success, a
 * dialog sends the user to the login screen. The "forgot password" link opens
 * MTSecurityForgetPwdActivity instead.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.Medit;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomDialogThrid;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

/**
 * 修改登录密码
 */
public class MTSecurityUpdateLoginPwdActivity extends BaseActivity {
    private TextView mBackTv, mTitleTv;
    private TextView securityForgetPwd;
    private Medit oldLoginPwdMedit, newLoginPwdMedit, reLoginPwdMedit;
    private Button securityResetLoginPwdBtn;
    /**
     * These three strings are written only by ETextListener.
     */
    private String oldPassStr, newPass1Str, newPass2Str;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_reset_login_pwd);
        initView();
        initListener();
    }

    //初始化View
    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        // All three fields are plain Medit inputs with hints only; no length filter or input type
        // is set here.
        mTitleTv.setText(R.string.securityResetPwd);
        securityForgetPwd = (TextView) findViewById(R.id.security_forget_pwd);
        securityResetLoginPwdBtn = (Button) findViewById(R.id.security_reset_login_pwd_btn);
        oldLoginPwdMedit = (Medit) findViewById(R.id.old_login_pwd_medit);
        oldLoginPwdMedit.m_edit_pass.setHint(R.string.pwd_hint_msg);
        oldLoginPwdMedit.m_edit_pass.setHintTextColor(ContextCompat.getColor(this, R.color.color_8c8c8c));
        newLoginPwdMedit = (Medit) findViewById(R.id.new_login_pwd_medit);
        newLoginPwdMedit.m_edit_pass.setHint(R.string.pwd_hint_new_msg);
        newLoginPwdMedit.m_edit_pass.setHintTextColor(ContextCompat.getColor(this, R.color.color_8c8c8c));
        reLoginPwdMedit = (Medit) findViewById(R.id.re_login_pwd_medit);
        reLoginPwdMedit.m_edit_pass.setHint(R.string.pwd_hint_re_input);
        reLoginPwdMedit.m_edit_pass.setHintTextColor(ContextCompat.getColor(this, R.color.color_8c8c8c));
    }

    //注册监听
    private void initListener() {
        mBackTv.setOnClickListener(this);
        securityForgetPwd.setOnClickListener(this);
        securityResetLoginPwdBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left: //返回
                finish();
                break;
            case R.id.security_reset_login_pwd_btn:  //修改密码
                Utils.hideKeyBoard(MTSecurityUpdateLoginPwdActivity.this);
                // Validation runs before any value is read for the request, so a failed check
                // sends nothing.
                if (!checkTwoNewPassSame()) return;
                // Spaces are stripped only here, after validation. Text such as "ab c123" is
                // checked as typed but sent as "abc123".
                String oldPass = Utils.vToString(oldLoginPwdMedit.m_edit_pass).replace(" ", "");
                String newPass1 = Utils.vToString(newLoginPwdMedit.m_edit_pass).replace(" ", "");
                // Both passwords go through Utils.enMD5 twice, so the server receives only those
                // values.
                String md2oldPass = Utils.enMD5(Utils.enMD5(oldPass));
                String md2newPass1 = Utils.enMD5(Utils.enMD5(newPass1));

                // The map is the static Constant.map shared with other screens, so it is cleared
                // first so that keys from an earlier request do not go with this one.
                Constant.map.clear();
                Constant.map.put("oldPwd", md2oldPass);
                Constant.map.put("newPwd", md2newPass1);
                modifyLoginPass(Constant.map);
                break;
            case R.id.security_forget_pwd: {
                gotoActivity(MTSecurityForgetPwdActivity.class);
            }
            break;
        }
    }

    //校验两次新密码是否相同
    private boolean checkTwoNewPassSame() {
        // The old password is checked only for emptiness. The new one must pass
        // IndentifyAuth.isPassword2 before the confirmation is looked at, and an empty
        // confirmation shows the "not the same" message.
        boolean falg = false;
        String oldPass = Utils.vToString(oldLoginPwdMedit.m_edit_pass);
        String newPass1 = Utils.vToString(newLoginPwdMedit.m_edit_pass);
        String newPass2 = Utils.vToString(reLoginPwdMedit.m_edit_pass);
        if (oldPass == null || "".equals(oldPass)) {
            Utils.mToast(MTSecurityUpdateLoginPwdActivity.this, getString(R.string.txt__no_oldpass));
        } else if (newPass1 == null || "".equals(newPass1)) {
            Utils.mToast(MTSecurityUpdateLoginPwdActivity.this, getString(R.string.txt__no_newpass));
        } else if (IndentifyAuth.isPassword2(newPass1)) {
            if (newPass2 == null || "".equals(newPass2)) {
                Utils.mToast(MTSecurityUpdateLoginPwdActivity.this, getString(R.string.txt_pass_no_same));
            } else if (!newPass1.equals(newPass2)) {
                Utils.mToast(MTSecurityUpdateLoginPwdActivity.this, getString(R.string.txt_pass_no_same));
            } else {
                falg = true;
            }
        } else {
            Utils.mToast(MTSecurityUpdateLoginPwdActivity.this, getString(R.string.txt_new_loginpass));
        }
        return falg;
    }


    /**
     * 修改密码
     *
     * @param map
     */
    private void modifyLoginPass(HashMap<String, String> map) {
        // Failure shows the server message as a toast. No network check or progress dialog is used
        // here.
        UserHttpManager.getInstance().modifyLoginPass(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTSecurityUpdateLoginPwdActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(MTSecurityUpdateLoginPwdActivity.this, getString(R.string.txt_change_success));
                CustomDialogThrid.Builder dialog = new CustomDialogThrid.Builder(MTSecurityUpdateLoginPwdActivity.this);
                dialog.setTitle("提示").setMessage("修改成功")
                        .setMessageLittle("您的登录密码已修改成功,请重新登录")
                        .setShowCenterImg(true)
                        .setPositiveBackground(R.drawable.bg_dialog_btn_bottom_second).setTitleColor(R.color.red_d00251).setBtnColor(R.color.white)
                        .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The login screen opens before this one finishes, so the user
                                // never sees the screen underneath.
                                gotoActivity(MTLoginActivity.class);
                                finish();
                            }
                        }).create().show();
            }
        });
    }


    /**
     * On each change, this watcher re-reads all three fields. It enables the submit button only
     * when all three pass IndentifyAuth.isPassword2; otherwise it shows "invalid password" and
     * disables the button.
     */
    class ETextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            oldPassStr = Utils.vToString(oldLoginPwdMedit.m_edit_pass);
            newPass1Str = Utils.vToString(newLoginPwdMedit.m_edit_pass);
            newPass2Str = Utils.vToString(reLoginPwdMedit.m_edit_pass);
            if (IndentifyAuth.isPassword2(oldPassStr)
                    && IndentifyAuth.isPassword2(newPass1Str)
                    && IndentifyAuth.isPassword2(newPass2Str)) {
                securityResetLoginPwdBtn.setEnabled(true);
            } else {
                CustomToast.makeText(MTSecurityUpdateLoginPwdActivity.this, "密码不合法");
                securityResetLoginPwdBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
