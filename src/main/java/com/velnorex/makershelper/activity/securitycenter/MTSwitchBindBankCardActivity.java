/*
 * Lets a user replace the bound bank card. It shows the stored real name and ID number, collects a
 * new phone number and card number, validates them locally, then asks the server to check the
 * pair. The save button stays disabled until both fields have text, and a TextWatcher on each
 * field keeps that state current. A non-null server reply is passed as a Parcelable to
 * MTScChangeBankWithCodeActivity for the next step.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.ValiBankModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomToast;

public class MTSwitchBindBankCardActivity extends BaseActivity {
    private TextView mBackTv;
    private TextView mTitleTv;
    private TextView mRealNameTv;
    private TextView mIdCardNoTv;
    private ClearEditText newPhoneEdt;
    private ClearEditText bankCardEdt;
    private Button saveBtn;
    /**
     * Set to the activity itself when it is constructed, and used for preference reads and toasts.
     */
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_security_bind_bankcard);
        initView();
        setListener();
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("银行卡更换");
        mRealNameTv = (TextView) findViewById(R.id.real_name_tv);
        mIdCardNoTv = (TextView) findViewById(R.id.idcard_number_tv);
        newPhoneEdt = (ClearEditText) findViewById(R.id.bind_phone_edt);
        bankCardEdt = (ClearEditText) findViewById(R.id.bankcard_numer_edt);

        saveBtn = (Button) findViewById(R.id.next_step_btn);
        saveBtn.setEnabled(false);

        // Both values come from VelnoRexPre preferences under "realid" and "codeid", with an empty
        // string when missing. The ID number passes through Utils.miXian before it is shown.
        String name = VelnoRexPre.getPref(mContext, "realid", "");
        String idcard = VelnoRexPre.getPref(mContext, "codeid", "");
        mRealNameTv.setText(name);
        mIdCardNoTv.setText(Utils.miXian(idcard));

    }

    private void setListener() {
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        newPhoneEdt.addTextChangedListener(new TextListener());
        // Each field gets its own watcher instance, but both watchers read both fields, so editing
        // either one re-evaluates the button.
        bankCardEdt.addTextChangedListener(new TextListener());
    }

    class TextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Writes the activity fields declared below onClick. onClick reads the views again
            // before submitting, so these values only drive the button state.
            newPhone = Utils.vToString(newPhoneEdt);
            newBankCard = Utils.vToString(bankCardEdt);
            if (!TextUtils.isEmpty(newPhone) && !TextUtils.isEmpty(newBankCard)) {
                saveBtn.setEnabled(true);
            } else {
                saveBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.next_step_btn:
                newPhone = Utils.vToString(newPhoneEdt);
                newBankCard = Utils.vToString(bankCardEdt);
                // Utils.replaceBlank is applied to the card number only, before validation and
                // sending. The phone is checked and sent as read.
                newBankCard = Utils.replaceBlank(newBankCard);
                if (checkInput(newPhone, newBankCard)) {
                    valiBankCard(newPhone, newBankCard);
                }
                break;
        }
    }

    String newPhone;
    String newBankCard;


    /**
     * Checks run in order: empty phone, phone format via IndentifyAuth.isMobile, then empty card,
     * and only the first failure is shown. The card has no format check here, so a valid mobile
     * with any non-empty card text returns true.
     */
    private boolean checkInput(String newPhone, String newBankCard) {
        boolean result = false;
        if (TextUtils.isEmpty(newPhone)) {
            CustomToast.makeText(mContext, getString(R.string.txt_no_phone));
        } else if (!IndentifyAuth.isMobile(newPhone)) {
            CustomToast.makeText(mContext, getString(R.string.txt_phone_vali));
        } else if (TextUtils.isEmpty(newBankCard)) {
            CustomToast.makeText(mContext, "银行卡号不能为空");
        } else {
            result = true;
        }
        return result;
    }

    private void valiBankCard(String phone, String bankCard) {
        // The shared static map is cleared first, so only "mobile" and "bankCardNo" are sent.
        Constant.map.clear();
        Constant.map.put("mobile", phone);
        Constant.map.put("bankCardNo", bankCard);
        UserHttpManager.getInstance().validateBankCardAndPhone(Constant.map, new BaseHttpManager.OnRequestLinstener<ValiBankModel>() {

            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(ValiBankModel data) {
                dismissProgressDialog();
                // A null reply only dismisses the progress dialog, and the user stays on this
                // screen with no message.
                if (data != null) {
                    LogUtils.i("anTn:" + data.getAnTn() + ", mobile" + data.getMobile());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", data);
                    gotoActivity(MTScChangeBankWithCodeActivity.class, bundle);
                }
            }
        });

    }

}
