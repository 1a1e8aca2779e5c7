/*
 * Changes the account's mobile number by proving ownership of a bank card. The user's name and ID
 * number come from the stored "realid" and "codeid" preferences and are only displayed. The user
 * types a bank card number and the mobile number reserved at the bank. A shared TextListener keeps
 * the validate button enabled only while both fields hold text. The click handler runs
 * checkInputdataTrue before posting bankCardNo and bankMobile to modifyPhoneNoWithBankNo. The
 * result appears in one PopSuccessDialog, and confirming after success clears the session values
 * and opens the login screen.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.pop.PopSuccessDialog;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

public class MTScChangePhoneWithBank extends BaseActivity {

    private TextView tv_title_left;
    private TextView tv_title_content;
    private Button bt_validate;
    private ClearEditText et_banknom;
    private ClearEditText et_bankwithphone;
    /**
     * Created lazily by whichever callback runs first. The int passed to the constructor at that
     * point (11 on failure, 1010 on success) is kept for every later show. The confirm listener is
     * set only in the success path.
     */
    private PopSuccessDialog popSuccessDialog;
    private TextView tv_username;
    private TextView tv_useridcard;
    private String uname;
    private String idCard;
    /**
     * Written both by the watcher and by checkInputdataTrue. The success dialog reads it when the
     * response arrives, so an edit made while the request is in flight changes the number shown.
     */
    private String phone;
    private String bankid;
    private LinearLayout root;
    private TextView tv_top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_withbank);

        uname = VelnoRexPre.getPref(MTScChangePhoneWithBank.this, "realid", "");
        idCard = VelnoRexPre.getPref(MTScChangePhoneWithBank.this, "codeid", "");

        initView();
        initListener();
    }

    private void initView() {
        root = (LinearLayout) findViewById(R.id.root);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_useridcard = (TextView) findViewById(R.id.tv_useridcard);
        tv_username = (TextView) findViewById(R.id.tv_username);
        et_bankwithphone = (ClearEditText) findViewById(R.id.et_bankwithphone);
        et_banknom = (ClearEditText) findViewById(R.id.et_banknom);
        tv_top = (TextView) findViewById(R.id.tv_top);
        bt_validate = (Button) findViewById(R.id.bt_validate);
        // Starts disabled because the watcher only runs once a field is edited.
        bt_validate.setEnabled(false);
        tv_top.setText(Utils.formatStringWithColor("提示:验证成功后请用新手机号码为账号进行登录", "", "验", "#d00350"));
        tv_title_content.setText("修改手机号码");

        tv_username.setText(uname);
        // The stored ID number goes through Utils.miXian before display; the name is shown as
        // stored.
        tv_useridcard.setText(Utils.miXian(idCard));

    }

    private void initListener() {
        bt_validate.setOnClickListener(this);
        tv_title_left.setOnClickListener(this);
        et_bankwithphone.addTextChangedListener(new TextListener());
        et_banknom.addTextChangedListener(new TextListener());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.bt_validate:
                boolean isinputtrue = checkInputdataTrue();
                // Nothing is sent when any check fails, and the failing check has already shown
                // its toast.
                if (isinputtrue) {
                    // Cleared first because Constant.map is shared with other screens' requests.
                    Constant.map.clear();
                    Constant.map.put("bankCardNo", bankid);
                    Constant.map.put("bankMobile", phone);
                    postChangePhoneNoInfo(Constant.map);

                }
                break;
        }
    }

    private void postChangePhoneNoInfo(HashMap<String, String> requestMap) {
        UserHttpManager.getInstance().modifyPhoneNoWithBankNo(requestMap, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                // Every failure shows the same mismatch text; the server message in msg is not
                // displayed.
                if (popSuccessDialog == null) {
                    popSuccessDialog = new PopSuccessDialog(MTScChangePhoneWithBank.this, 11);

                }
                popSuccessDialog.setTitle("银行卡验证失败");
                popSuccessDialog.setIcon(R.drawable.icon_fail);
                popSuccessDialog.setContent("手机号和银行预留的手机号不一致，请重新输入");
                popSuccessDialog.show(root);

            }

            @Override
            public void onRequestSuccess(Object data) {
                if (popSuccessDialog == null) {
                    popSuccessDialog = new PopSuccessDialog(MTScChangePhoneWithBank.this, 1010);
                }
                    popSuccessDialog.setOnConfirmListener(new PopSuccessDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            VelnoRexPre.setPref(MTScChangePhoneWithBank.this, "accessToken", "");
                            VelnoRexPre.setPref(MTScChangePhoneWithBank.this, "phonenum", "");
                            gotoActivity(MTLoginActivity.class);
                            MTScChangePhoneWithBank.this.setResult(RESULT_OK);
                            finish();
                            HelperApplication.finishSingleActivityByClass(MTSecurityChangePhoneActivity.class);
                        }
                    });
                popSuccessDialog.setTitle("银行卡验证成功");
                popSuccessDialog.setIcon(R.drawable.icon_success);
                popSuccessDialog.setContent("您的手机号码已经修改为" + Utils.miXian(phone) + "请用该号码重新登录");
                popSuccessDialog.show(root);
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast. The order is:
     * empty phone, phone rejected by IndentifyAuth.isMobile, empty card number, then card length.
     */
    private boolean checkInputdataTrue() {
        boolean tag = false;
        phone = Utils.vToString(et_bankwithphone);
        bankid = Utils.vToString(et_banknom);
        if (phone == null || "".equals(phone)) {
            CustomToast.makeText(MTScChangePhoneWithBank.this, getString(R.string.txt_no_phone));
        } else if (!IndentifyAuth.isMobile(phone)) {
            CustomToast.makeText(MTScChangePhoneWithBank.this, getString(R.string.txt_phone_vali));
        } else if (bankid == null || "".equals(bankid)) {
            CustomToast.makeText(MTScChangePhoneWithBank.this, getString(R.string.bankno));
        } else if (19 < bankid.length() || 12 >= bankid.length()) {
            CustomToast.makeText(MTScChangePhoneWithBank.this, getString(R.string.bank_novali));
        } else {
            tag = true;
        }
        return tag;

    }

    /**
     * Attached to both input fields, so an edit in either one re-evaluates the pair.
     */
    class TextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            phone = Utils.vToString(et_bankwithphone);
            bankid = Utils.vToString(et_banknom);
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(bankid)) {
                bt_validate.setEnabled(true);
            } else {
                bt_validate.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


}
