/*
 * Lets a user change the six-digit numeric trade password by entering the old one and the new one
 * twice. Tapping the reset button hides the keyboard and runs checkTwoNewPassSame. Only when that
 * returns true are both passwords hashed and sent through UserHttpManager.modifyPayPass in the
 * shared static Constant.map. Success shows a confirmation dialog whose button closes the screen,
 * and failure shows the server message as a toast.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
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
 * 重置交易密码
 */
public class MTSecurityUpdateTradePwdActivity extends BaseActivity {
    private TextView mBackTv;
    private TextView mTitleTv;
    private Medit oldTradePwdMedit;
    private Medit newTradePwdMedit;
    private Medit reTradePwdMedit;
    private Button securityResetTradePwdBtn;
    private TextView securityForgetPwd;
    /**
     * Written by the inputListener watcher. onClick and checkTwoNewPassSame read the edit fields
     * directly rather than these copies.
     */
    private String oldPassStr;
    private String newPassStr;
    private String reNewPassStr;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_trade_pwd);
        initView();
        initListener();
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText(R.string.security_reset_trade_pwd);

        securityForgetPwd = (TextView) findViewById(R.id.security_trade_forget_pwd);
        securityResetTradePwdBtn = (Button) findViewById(R.id.security_reset_trade_pwd_btn);

        oldTradePwdMedit = (Medit) findViewById(R.id.old_trade_pwd_medit);
        oldTradePwdMedit.m_edit_pass.setHint(R.string.trade_pwd_hint_msg);
        oldTradePwdMedit.m_edit_pass.setHintTextColor(ContextCompat.getColor(this, R.color.color_8c8c8c));
        // The length filter caps entry at six characters, and checkTwoNewPassSame rejects anything
        // shorter, so six is the only length accepted. The numeric password input type gives a
        // digit keyboard with masked display.
        oldTradePwdMedit.m_edit_pass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        oldTradePwdMedit.m_edit_pass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        newTradePwdMedit = (Medit) findViewById(R.id.new_trade_pwd_medit);
        newTradePwdMedit.m_edit_pass.setHint(R.string.trade_pwd_hint_new_msg);
        newTradePwdMedit.m_edit_pass.setHintTextColor(ContextCompat.getColor(this, R.color.color_8c8c8c));
        newTradePwdMedit.m_edit_pass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        newTradePwdMedit.m_edit_pass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        reTradePwdMedit = (Medit) findViewById(R.id.re_trade_pwd_medit);
        reTradePwdMedit.m_edit_pass.setHint(R.string.trade_pwd_hint_re_input);
        reTradePwdMedit.m_edit_pass.setHintTextColor(ContextCompat.getColor(this, R.color.color_8c8c8c));
        reTradePwdMedit.m_edit_pass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        reTradePwdMedit.m_edit_pass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Hidden on this screen. While it stays gone, its onClick branch, which opens
        // MTSecurityFindPayPassActivity with the argument 1, is not reached.
        securityForgetPwd.setVisibility(View.GONE);
    }

    private void initListener() {
        // The activity itself is the listener for all three views, so onClick dispatches on the
        // view id.
        mBackTv.setOnClickListener(this);
        securityForgetPwd.setOnClickListener(this);
        securityResetTradePwdBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.security_reset_trade_pwd_btn:
                Utils.hideKeyBoard(MTSecurityUpdateTradePwdActivity.this);
                if (checkTwoNewPassSame()) {
                    // Spaces are stripped only here, after validation. The map receives each
                    // password as Utils.enMD5 applied twice, never as typed.
                    String oldPass = Utils.vToString(oldTradePwdMedit.m_edit_pass).replace(" ", "");
                    String newPass1 = Utils.vToString(newTradePwdMedit.m_edit_pass).replace(" ", "");
                    String md2oldPass = Utils.enMD5(Utils.enMD5(oldPass));
                    String md2newPass1 = Utils.enMD5(Utils.enMD5(newPass1));
                    // Constant.map is the same static map the other screens fill, so it is cleared
                    // before these two keys are put. modifyPayPass receives that same instance.
                    Constant.map.clear();
                    Constant.map.put("oldTradePwd", md2oldPass);
                    Constant.map.put("newTradePwd", md2newPass1);
                    modifyPayPass(Constant.map);
                }
                break;
            case R.id.security_trade_forget_pwd:
                gotoActivity(MTSecurityFindPayPassActivity.class,1);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when all three fields are filled, the two new entries match, they are at
     * least six characters long, and IndentifyAuth.isSameNumber flags none of the three. Each
     * false path shows one toast for the first failing check, in field order. Example: new
     * "246813" and confirm "246831" give the mismatch toast, while new and confirm both "24681"
     * match but are five long and give the six-character toast.
     */
    private boolean checkTwoNewPassSame() {
        boolean flag = false;
        String oldPass = Utils.vToString(oldTradePwdMedit.m_edit_pass);
        String newPass1 = Utils.vToString(newTradePwdMedit.m_edit_pass);
        String newPass2 = Utils.vToString(reTradePwdMedit.m_edit_pass);
        if (oldPass == null || "".equals(oldPass)) {
            Utils.mToast(MTSecurityUpdateTradePwdActivity.this, getString(R.string.txt__no_oldpass));
        } else if (newPass1 == null || "".equals(newPass1)) {
            Utils.mToast(MTSecurityUpdateTradePwdActivity.this, getString(R.string.txt__no_newpass));
        } else if (newPass2 == null || "".equals(newPass2)) {
            Utils.mToast(MTSecurityUpdateTradePwdActivity.this, getString(R.string.txt_no_pass));
        } else if (newPass1.equals(newPass2)) {
            // Because the LengthFilter caps input at six, passing this check means exactly six
            // characters.
            if (newPass1.length() < 6 || newPass2.length() < 6) {
                CustomToast.makeText(MTSecurityUpdateTradePwdActivity.this, "请输入六位不同字符密码");
            } else if (IndentifyAuth.isSameNumber(oldPass) || IndentifyAuth.isSameNumber(newPass1) ||
                    IndentifyAuth.isSameNumber(newPass2)) {
                // The old password is checked by isSameNumber too, so if it is flagged, the change
                // is blocked even when the new one would pass.
                CustomToast.makeText(MTSecurityUpdateTradePwdActivity.this, "请输入六位不同字符密码");
            } else {
                flag = true;
            }
        } else {
            Utils.mToast(MTSecurityUpdateTradePwdActivity.this,
                    getString(R.string.txt_pass_no_same));
        }
        return flag;
    }

    private void modifyPayPass(HashMap<String, String> map) {
        // Only the dialog's positive button closes the screen after success. On failure nothing
        // clears the fields, so the user can correct them and tap again.
        UserHttpManager.getInstance().modifyPayPass(map, new BaseHttpManager.OnRequestLinstener<Object>() {

            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTSecurityUpdateTradePwdActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                new CustomDialogThrid.Builder(MTSecurityUpdateTradePwdActivity.this)
                        .setTitle("提示")
                        .setMessage("修改成功")
                        .setPositiveBackground(R.drawable.bg_dialog_btn_bottom_second)
                        .setMessageLittle("您的交易密码已修改成功,请牢记")
                        .setShowCenterImg(true)
                        .setTitleColor(R.color.red_d00251)
                        .setBtnColor(R.color.white)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MTSecurityUpdateTradePwdActivity.this.finish();
                            }
                        }).create().show();
            }
        });
    }

    class inputListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            oldPassStr = Utils.vToString(oldTradePwdMedit.m_edit_pass).replace(" ", "");
            newPassStr = Utils.vToString(newTradePwdMedit.m_edit_pass).replace(" ", "");
            reNewPassStr = Utils.vToString(reTradePwdMedit.m_edit_pass).replace(" ", "");
            // Enables the reset button on every change, whatever the check below finds; a flagged
            // value only adds a toast.
            securityResetTradePwdBtn.setEnabled(true);
            if (IndentifyAuth.isSameNumber(oldPassStr) || IndentifyAuth.isSameNumber(newPassStr)
                    || IndentifyAuth.isSameNumber(reNewPassStr)) {
                CustomToast.makeText(MTSecurityUpdateTradePwdActivity.this, "请输入六位不同字符密码");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
