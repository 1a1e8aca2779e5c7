/*
 * Runs the screen for changing the payment password, which is made of six digits. initView sets up
 * the three digit fields for the old password, the new password and its repeat, and the submit
 * button starts disabled. initListener then adds a watcher to each field that shows a warning on
 * the sixth digit. Only the repeat field's watcher turns the submit button on or off. On submit,
 * checkTwoNewPassSame must pass before both passwords are hashed and sent through UserHttpManager.
 * The screen closes when the change succeeds or when the reset screen it started returns.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.Medit;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

/**
 * 修改支付密码界面
 */
public class ModifyPayPassActivity extends BaseActivity {

    private ImageView tv_title_left;
    private TextView tv_title_content;
    private Medit m_edit;
    private Medit m_edit2;
    private Medit m_edit3;
    private TextView tv_forgetpass;
    /**
     * Submit button for the change, handled by its own case in onClick; only the third field's
     * watcher ever enables it.
     */
    private Button btn_forgetpass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pay_pass);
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
        btn_forgetpass.setEnabled(false);//不可点击

        tv_title_content.setText(R.string.txt_paypass_change);

        m_edit.m_edit_pass.setHint(R.string.txt_oldpaypass);
        // Each field takes only digits, masks them, and is capped by LengthFilter at six
        // characters, so the length checks in the watchers below are met exactly when the sixth
        // digit is typed.
        m_edit.m_edit_pass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        m_edit.m_edit_pass.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

        m_edit2.m_edit_pass.setHint(R.string.txt_newpaypass);
        m_edit2.m_edit_pass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        m_edit2.m_edit_pass.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

        m_edit3.m_edit_pass.setHint(R.string.txt_newloginpass_again);
        m_edit3.m_edit_pass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        m_edit3.m_edit_pass.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
    }

    private void initListener() {
        tv_title_left.setOnClickListener(this);
        tv_forgetpass.setOnClickListener(this);
        btn_forgetpass.setOnClickListener(this);

        // The watchers for the old and the first new password only warn; they never change the
        // submit button's state.
        m_edit.m_edit_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check runs only when the field is full, so shorter input is never tested.
                if (s.length() == 6) {
                    boolean isTrue = IndentifyAuth.isSameNumber(s.toString());
                    if (isTrue) {
                        CustomToast.makeText(ModifyPayPassActivity.this, "请输入六位不同字符密码");
                    }
                }
            }
        });
        m_edit2.m_edit_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 6) {
                    boolean isTrue = IndentifyAuth.isSameNumber(s.toString());
                    if (isTrue) {
                        CustomToast.makeText(ModifyPayPassActivity.this, "请输入六位不同字符密码");
                    }
                }
            }
        });
        // The repeat field's watcher is the only place the submit button is switched, so the
        // button follows the last six-digit value typed here.
        m_edit3.m_edit_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A length other than six leaves the button as it was, so deleting digits after it
                // was enabled does not disable it again.
                if (s.length() == 6) {
                    boolean isTrue = IndentifyAuth.isSameNumber(s.toString());
                    if (isTrue) {
                        CustomToast.makeText(ModifyPayPassActivity.this, "请输入六位不同字符密码");
                        btn_forgetpass.setEnabled(false);//不可点击
                    } else {
                        btn_forgetpass.setEnabled(true);//可点击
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
            case R.id.tv_forgetpass://忘记密码
                // Request code 1 is matched in onActivityResult, which closes this screen when the
                // reset screen returns.
                gotoActivity(ResetPayPassActivity.class, 1);
                break;
            case R.id.btn_forgetpass://确定修改支付密码
                // Nothing is sent unless all three fields pass validation; the method shows its
                // own message on failure.
                boolean isOk = checkTwoNewPassSame();
                if (isOk) {
                    // Spaces are stripped only here, after validation has already run on the raw
                    // field text.
                    String oldPass = Utils.vToString(m_edit.m_edit_pass).replace(" ", "");
                    String newPass1 = Utils.vToString(m_edit2.m_edit_pass).replace(" ", "");
                    // Both passwords pass through Utils.enMD5 twice, the second call taking the
                    // first call's output. The repeat field is not sent because validation has
                    // already required it to equal the first new password.
                    String md2oldPass = Utils.enMD5(Utils.enMD5(oldPass));
                    String md2newPass1 = Utils.enMD5(Utils.enMD5(newPass1));
                    // Constant.map is a shared static map that the other screens also fill, so it
                    // is cleared first to drop keys left by an earlier request.
                    Constant.map.clear();
                    Constant.map.put("oldTradePwd", md2oldPass);
                    Constant.map.put("newTradePwd", md2newPass1);
                    modifyPayPass(Constant.map);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 验证密码是否合法
     * @return
     */
    private boolean checkTwoNewPassSame() {
        // Checks run in a fixed order: old password, first new password, then repeat. For each
        // one, an empty value is caught before the format is tested with
        // IndentifyAuth.isPassword3. The first failure shows a single message and returns false,
        // so later fields are not checked.
        boolean boo = false;
        String oldPass = Utils.vToString(m_edit.m_edit_pass);
        String newPass1 = Utils.vToString(m_edit2.m_edit_pass);
        String newPass2 = Utils.vToString(m_edit3.m_edit_pass);

        if (oldPass != null && !"".equals(oldPass)) {
            if (IndentifyAuth.isPassword3(oldPass)) {
                if (newPass1 != null && !"".equals(newPass1)) {
                    if (IndentifyAuth.isPassword3(newPass1)) {
                        if (newPass2 != null && !"".equals(newPass2)) {
                            if (IndentifyAuth.isPassword3(newPass2)) {
                                // The two new values are compared exactly as typed, spaces
                                // included.
                                if (newPass1.equals(newPass2)) {
                                    boo = true;
                                } else {
                                    CustomToast.makeText(ModifyPayPassActivity.this, getString(R.string.txt_pass_no_same));
                                }
                            } else {
                                CustomToast.makeText(ModifyPayPassActivity.this, getString(R.string.paytrueformat));
                            }
                        } else {
                            CustomToast.makeText(ModifyPayPassActivity.this, getString(R.string.txt_no_pass));
                        }
                    } else {
                        CustomToast.makeText(ModifyPayPassActivity.this, getString(R.string.paytrueformat));
                    }
                } else {
                    CustomToast.makeText(ModifyPayPassActivity.this, getString(R.string.txt__no_newpass));
                }
            } else {
                CustomToast.makeText(ModifyPayPassActivity.this, getString(R.string.paytrueformat));
            }
        } else {
            CustomToast.makeText(ModifyPayPassActivity.this, getString(R.string.txt__no_oldpass));
        }
        return boo;
    }

    /**
     * 修改支付密码
     * @param map
     */
    private void modifyPayPass(HashMap<String, String> map) {
        // The request is sent without checking the network first. A failure shows the message the
        // server returned, and success shows a confirmation and closes the screen.
        UserHttpManager.getInstance().modifyPayPass(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(ModifyPayPassActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(ModifyPayPassActivity.this, ModifyPayPassActivity.this.getString(R.string.txt_change_success));
                ModifyPayPassActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 closes the screen whatever result code the reset screen returns,
        // including a cancel.
        switch (requestCode) {
            case 1:
                /**重置完支付密码后关闭本页面**/
                this.finish();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
