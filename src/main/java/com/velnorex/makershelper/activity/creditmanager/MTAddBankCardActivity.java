/*
 * Collects a bank card number and the phone number reserved with the bank, checks them locally,
 * and asks the server to validate the pair before moving on to the SMS step. onCreate reads the
 * stored name and ID values from preferences, initView shows them, and initListener wires the two
 * buttons and a text watcher on each input field. A tap on the add button runs checkInputdataTrue,
 * which also refreshes the phone and bankid fields. If the checks pass, the tap fills the shared
 * Constant.map and calls postBindCardInfo. On success the returned ValiBankModel is handed to
 * MTAddBankSmsActivity under the key "data", where the binding continues.
 */
package com.velnorex.makershelper.activity.creditmanager;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.ValiBankModel;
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

/**
 * 绑定银行卡
 */
public class MTAddBankCardActivity extends BaseActivity {

    private TextView mBackTv;
    private TextView tv_title_content;
    private TextView tv_useridcard;
    private TextView tv_username;
    private ClearEditText et_bankwithphone;
    private ClearEditText et_banknom;
    private Button mAddBankBtn;
    private LinearLayout root;
    private PopSuccessDialog popSuccessDialog;
    /**
     * phone and bankid are written by the text watcher and again by checkInputdataTrue right
     * before use, so a submit always sends the current field text. uname and idCard are read once
     * in onCreate.
     */
    private String uname, idCard, bankid, phone;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.add_bank_card_layout);
        // Both preferences are read before initView, because initView writes uname and
        // Utils.miXian(idCard) into the labels.
        uname = VelnoRexPre.getPref(this, "realid", "");
        idCard = VelnoRexPre.getPref(this, "codeid", "");
        initView();
        initListener();
    }

    private void initView() {
        root = (LinearLayout) findViewById(R.id.root);
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_useridcard = (TextView) findViewById(R.id.tv_useridcard);
        tv_username = (TextView) findViewById(R.id.tv_username);
        et_bankwithphone = (ClearEditText) findViewById(R.id.et_bankwithphone);
        et_banknom = (ClearEditText) findViewById(R.id.et_banknom);
        mAddBankBtn = (Button) findViewById(R.id.add_bank_card_btn);
        tv_title_content.setText(getString(R.string.add_bank_card_tv));
        tv_username.setText(uname);
        tv_useridcard.setText(Utils.miXian(idCard));
    }

    private void initListener() {
        // The activity itself is the click listener, and onClick dispatches on the view id.
        mAddBankBtn.setOnClickListener(this);
        mBackTv.setOnClickListener(this);
        // Each field gets its own watcher instance, but every watcher re-reads both fields, so the
        // button state reflects the pair whichever field changed.
        et_bankwithphone.addTextChangedListener(new TextListener());
        et_banknom.addTextChangedListener(new TextListener());
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.add_bank_card_btn:
                if (checkInputdataTrue()) {
                    showProgressDialog();
                    // Constant.map is a static map that the SMS and upload screens also fill. It
                    // is cleared before the two keys are put so entries from an earlier request
                    // are not sent.
                    Constant.map.clear();
                    Constant.map.put("bankCardNo", bankid);
                    Constant.map.put("mobile", phone);
                    // The progress dialog opened above is dismissed in both callbacks of
                    // postBindCardInfo.
                    postBindCardInfo(Constant.map);
                }
                break;
            default:
                break;
        }

    }

    //    验证输入信息，并保存
    private boolean checkInputdataTrue() {

        // Checks run in a fixed order and stop at the first failure, so at most one toast appears.
        // flag stays false unless every check passes.
        boolean flag = false;

        phone = Utils.vToString(et_bankwithphone);
        bankid = Utils.vToString(et_banknom);
        //验证银行预留手机号码
        if (phone == null || "".equals(phone)) {
            CustomToast.makeText(MTAddBankCardActivity.this, getString(R.string.txt_no_phone));
        } else if (!IndentifyAuth.isMobile(phone)) {
            CustomToast.makeText(MTAddBankCardActivity.this, getString(R.string.txt_phone_vali));
        } else if (bankid == null || "".equals(bankid)) {
            CustomToast.makeText(MTAddBankCardActivity.this, getString(R.string.bankno));
        } else if (19 < bankid.length() || 12 >= bankid.length()) {
            CustomToast.makeText(MTAddBankCardActivity.this, getString(R.string.bank_novali));
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 银行卡验证
     */
    private void postBindCardInfo(HashMap<String, String> map) {
        // The server validates the card and phone pair, and the callbacks decide whether the user
        // moves on to the SMS step.
        UserHttpManager.getInstance().validateBankCardAndPhone(map, new BaseHttpManager.OnRequestLinstener<ValiBankModel>() {

            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                // A failure closes the dialog and shows the server message, and the user stays on
                // this screen to edit and retry.
                CustomToast.makeText(BaseActivity.mContext, msg);
            }

            @Override
            public void onRequestSuccess(ValiBankModel data) {
                dismissProgressDialog();
                // When the response carries no model, the dialog closes and the screen stays
                // without any message.
                if (data != null) {
                    Log.e("hcc", "anTn:" + data.getAnTn() + ", mobile: " + data.getMobile() + ", smsCodeType: " + data.getSmsCodeType());
                    Bundle bundle = new Bundle();
                    // The key "data" must match the getParcelableExtra call in
                    // MTAddBankSmsActivity.onCreate.
                    bundle.putParcelable("data", data);
                    gotoActivity(MTAddBankSmsActivity.class, bundle);
                }
            }
        });
    }

    class TextListener implements TextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            phone = Utils.vToString(et_bankwithphone);
            bankid = Utils.vToString(et_banknom);
            // TextUtils.isEmpty treats null and "" alike, so the button is enabled only while both
            // fields contain text. Format checks are left to the click.
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(bankid)) {
                mAddBankBtn.setEnabled(false);
            } else {
                mAddBankBtn.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable arg0) {

        }

    }
}
