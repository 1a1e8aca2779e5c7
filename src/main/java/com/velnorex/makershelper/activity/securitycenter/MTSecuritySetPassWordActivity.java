/*
 * Lets the user set a new password at the end of a reset flow, in one of two modes chosen by
 * intent extras: a non-empty "resetTradePwd" gives the six-digit trade-password mode, and a
 * non-empty "resetPwdToken" gives the login-password mode. onCreate reads the extras before
 * initView and setListener, because both branch on them. The edit fields are assigned only inside
 * those mode branches. On commit, onClick strips spaces and validates with checkInput or
 * checkTradeInput. It passes the value through Utils.enMD5 twice and sends it with doResetPassWord
 * or resetPayPass. On success, a dialog closes the earlier screens of the flow.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.entity.UserData;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.MTAccountHttpManager;
import com.velnorex.makershelper.http.MTBaseHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.Medit;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomDialogThrid;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

/**
 * 设置密码
 */
public class MTSecuritySetPassWordActivity extends BaseActivity {
    private TextView mBackTv, mTitleTv;
    private Context mContext = this;

    private Medit mPassWordEdt, mRePassWordEdt;
    private Button mBtnCommit;
    /**
     * The two token strings choose the mode, and a non-empty value turns its mode on. Only
     * resetTradePwd has an initializer, and onCreate overwrites all four strings anyway.
     */
    private String phoneNum, resetPassWordToken, idcode, passWord, rePassWord, resetTradePwd = "";


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_security_set_password);
        Bundle mBundle = getIntent().getExtras();
        phoneNum = mBundle.getString("phoneNum");
        // The two-argument getString returns "" when the key is missing or null, so the equals("")
        // mode checks never dereference null.
        resetTradePwd = mBundle.getString("resetTradePwd", "");
        resetPassWordToken = mBundle.getString("resetPwdToken", "");
        idcode = mBundle.getString("idcode");
        initView();
        setListener();
    }

    //初始化View
    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mBtnCommit = (Button) findViewById(R.id.btn_commit);
        // Trade mode gives both fields trade-specific hints, a six-character cap and numeric
        // password input, so the keyboard offers digits only.
        if (!resetTradePwd.equals("")) {
            mTitleTv.setText("重置交易密码");
            mPassWordEdt = (Medit) findViewById(R.id.new_login_pwd_medit);
            mPassWordEdt.m_edit_pass.setHint(R.string.trade_pwd_hint_new_msg);
            mPassWordEdt.m_edit_pass.setHintTextColor(ContextCompat.getColor(this, R.color.color_8c8c8c));
            mPassWordEdt.m_edit_pass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            mRePassWordEdt = (Medit) findViewById(R.id.re_login_pwd_medit);
            mRePassWordEdt.m_edit_pass.setHint(R.string.trade_pwd_hint_re_input);
            mRePassWordEdt.m_edit_pass.setHintTextColor(ContextCompat.getColor(this, R.color.color_8c8c8c));
            mRePassWordEdt.m_edit_pass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            mPassWordEdt.m_edit_pass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            mRePassWordEdt.m_edit_pass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        // If both extras are present, this branch runs after the trade branch. The title and hints
        // switch to the login wording, but the six-character filter and numeric input set above
        // stay in place.
        if (!resetPassWordToken.equals("")) {
            mTitleTv.setText("重置登录密码");
            mPassWordEdt = (Medit) findViewById(R.id.new_login_pwd_medit);
            mPassWordEdt.m_edit_pass.setHint(R.string.pwd_hint_new_msg);
            mPassWordEdt.m_edit_pass.setHintTextColor(ContextCompat.getColor(this, R.color.color_8c8c8c));
            mRePassWordEdt = (Medit) findViewById(R.id.re_login_pwd_medit);
            mRePassWordEdt.m_edit_pass.setHint(R.string.pwd_hint_re_input);
            mRePassWordEdt.m_edit_pass.setHintTextColor(ContextCompat.getColor(this, R.color.color_8c8c8c));

        }


    }

    //注册监听
    private void setListener() {
        // The back label is made visible here, and both clicks go to onClick below.
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);
        if (!resetTradePwd.equals("")) {
            mPassWordEdt.m_edit_pass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mRePassWordEdt.m_edit_pass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else if (!resetPassWordToken.equals("")) {
            mRePassWordEdt.m_edit_pass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString() != null && !"".equals(s.toString())) {
                    }

                }
            });
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left: //返回
                finish();
                break;
            case R.id.btn_commit:
                Utils.hideKeyBoard(MTSecuritySetPassWordActivity.this);
                // Spaces are removed before any check, so "12 34 56" is validated and sent as
                // "123456".
                passWord = Utils.vToString(mPassWordEdt.m_edit_pass).replace(" ", "");
                rePassWord = Utils.vToString(mRePassWordEdt.m_edit_pass).replace(" ", "");
                if (!resetPassWordToken.equals("")) {
                    if (checkInput(passWord, rePassWord)) {
                        // passWord is overwritten with the double-enMD5 value, so only that value
                        // reaches doResetPassWord.
                        passWord = Utils.enMD5(Utils.enMD5(passWord));
                        doResetPassWord(phoneNum, passWord, resetPassWordToken);
                    }
                }
                // This check runs separately from the login branch above, so when both tokens are
                // set both blocks run in turn.
                if (!resetTradePwd.equals("")) {
                    if (checkTradeInput(passWord, rePassWord)) {
                        // The value sent is re-read from the confirmation field, which
                        // checkTradeInput has just matched against the first entry.
                        String pass1 = Utils.vToString(mRePassWordEdt.m_edit_pass).replace(" ", "");
                        String mdPass = Utils.enMD5(Utils.enMD5(pass1));
                        // Constant.map is a shared static map that other screens also fill (the
                        // update screen puts oldPwd/newPwd in it). Clearing it first keeps those
                        // keys out of this request.
                        Constant.map.clear();
                        Constant.map.put("resetTradePwdToken", resetTradePwd);
                        Constant.map.put("tradePwd", mdPass);
                        Constant.map.put("idCardNo", idcode);
                        resetPayPass(Constant.map);
                    }
                    return;
                }
                break;
        }
    }

    //校验登录密码规范
    private boolean checkInput(String passWord, String rePassWord) {
        // The checks run in order, and the first failure shows its toast and returns false.
        // Example: "abc123" and "abc124" fail the match test before the format rule in
        // IndentifyAuth.isPassword2 is ever applied. An empty confirmation shows the same "no
        // password" text as an empty first field.
        boolean checkSuccess = false;
        if (TextUtils.isEmpty(passWord)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_pass));
        } else if (TextUtils.isEmpty(rePassWord)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_pass));
        } else if (!passWord.trim().equals(rePassWord.trim())) {
            CustomToast.makeText(mContext, getString(R.string.txt_pass_no_same));
        } else if (!IndentifyAuth.isPassword2(passWord.toString())) {
            CustomToast.makeText(mContext, getString(R.string.hint_loginpass));
        } else {
            checkSuccess = true;
        }
        return checkSuccess;
    }

    //校验交易密码规范
    private boolean checkTradeInput(String passWord, String rePassWord) {
        // The length filter caps input at six, so the "< 6" test means only exactly six characters
        // pass. Entries that IndentifyAuth.isSameNumber flags get the same toast. Unlike
        // checkInput, the two entries are compared last, so a five-digit pair reports the length
        // rule rather than a mismatch.
        boolean checkSuccess = false;
        if (TextUtils.isEmpty(passWord)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_pass));
        } else if (TextUtils.isEmpty(rePassWord)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_pass));
        } else if (passWord.length() < 6) {
            CustomToast.makeText(this, "请输入六位不同字符密码");
        } else if (IndentifyAuth.isSameNumber(passWord)) {
            CustomToast.makeText(this, "请输入六位不同字符密码");
        } else if (!passWord.trim().equals(rePassWord.trim())) {
            CustomToast.makeText(mContext, getString(R.string.txt_pass_no_same));
        } else {
            checkSuccess = true;
        }
        return checkSuccess;
    }

    /**
     * 重置密码
     *
     * @param phoneNum          手机号
     * @param passWord          密码
     * @param resetPassWordToken token
     */
    private void doResetPassWord(String phoneNum, String passWord, String resetPassWordToken) {
        // If the network check fails, the method returns before the progress dialog opens, so no
        // dismiss is needed on that path.
        boolean isAvaiable = Utils.netWorkAvaiable(mContext);
        if (!isAvaiable) {
            CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
            return;
        }
        // Each of the three callbacks below dismisses this dialog, so it closes whatever the
        // outcome.
        showProgressDialog();
        MTAccountHttpManager.getInstance().resetPassWordSecond(phoneNum, passWord, resetPassWordToken, new MTBaseHttpManager.OnRequestLinstener<UserData>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(UserData data) {
                Log.e("hcc", "onRequestSuccess-->>" + data);
                dismissProgressDialog();
                CustomToast.makeText(mContext, "重置密码成功");
                // The success dialog leaves the screen open until its button is pressed. The
                // re-login steps run only from that button.
                CustomDialogThrid.Builder dialog = new CustomDialogThrid.Builder(MTSecuritySetPassWordActivity.this);
                dialog.setTitle("提示").setMessage("修改成功")
                        .setPositiveBackground(R.drawable.bg_dialog_btn_bottom_second)
                        .setMessageLittle("您的登录密码已修改成功,请重新登录")
                        .setShowCenterImg(true).setTitleColor(R.color.red_d00251).setBtnColor(R.color.white)
                        .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The stored "accessToken" is set to empty before going to login.
                                VelnoRexPre.setPref(MTSecuritySetPassWordActivity.this, "accessToken", "");
                                finish();
                                // The forget-password and update-password screens that led here
                                // are closed by class, so returning from login does not land back
                                // in the reset flow.
                                HelperApplication.finishSingleActivityByClass(MTSecurityForgetPwdActivity.class);
                                HelperApplication.finishSingleActivityByClass(MTSecurityUpdateLoginPwdActivity.class);
                                gotoActivity(MTLoginActivity.class);
                            }
                        }).create().show();
            }

            @Override
            public void onRequestOtherDo(String code, UserData data) {
                // The non-success response code only closes the progress dialog and shows no
                // message.
                dismissProgressDialog();
            }
        });
    }

    /**
     * 重置交易密码
     *
     * @param map
     */
    private void resetPayPass(HashMap<String, String> map) {
        // Unlike doResetPassWord, this request is sent without a network check or progress dialog.
        // Failure shows the server message as a toast.
        UserHttpManager.getInstance().resetPayPass2(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTSecuritySetPassWordActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomDialogThrid.Builder dialog = new CustomDialogThrid.Builder(MTSecuritySetPassWordActivity.this);
                dialog.setTitle("提示").setMessage("修改成功")
                        .setMessageLittle("您的交易密码已修改成功,请牢记")
                        .setShowCenterImg(true)
                        .setPositiveBackground(R.drawable.bg_dialog_btn_bottom_second).setTitleColor(R.color.red_d00251).setBtnColor(R.color.white)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The trade-password update and find screens are closed by class
                                // before this one finishes, so the user returns to where the flow
                                // began.
                                HelperApplication.finishSingleActivityByClass(MTSecurityUpdateTradePwdActivity.class);
                                HelperApplication.finishSingleActivityByClass(MTSecurityFindPayPassActivity.class);
                                finish();
                            }
                        }).create().show();
            }
        });
    }

}
