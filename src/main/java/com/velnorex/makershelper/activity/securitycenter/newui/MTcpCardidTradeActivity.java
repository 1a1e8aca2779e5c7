/*
 * Asks for an identity card number and a trade password as the first step of changing the phone
 * number, and enables the next button only while both fields hold text. On next, the password is
 * hashed twice with Utils.enMD5 and posted with the card number through the shared Constant.map. A
 * successful reply carries an update token, which is passed with the card number to
 * MTScMfPhoneNumActivity. A checkbox switches the password field between masked and visible text.
 */
package com.velnorex.makershelper.activity.securitycenter.newui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.securitycenter.MTScMfPhoneNumActivity;
import com.velnorex.makershelper.entity.AllChangeToken;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserAuthHttpManager;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomToast;

/*
 * 输入身份证号 交易密码
 * */
public class MTcpCardidTradeActivity extends BaseActivity {

    private Context mContext = this;

    private TextView tv_title_content,tv_title_left;
    private ClearEditText  trade_input, idcard_input;
    private Button btn_next_step;
    private CheckBox show_hide_chk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mf_cardid_trade);

        initView();

        initListener();
    }

    private void initView() {
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);

        trade_input = (ClearEditText) findViewById(R.id.trade_input);
        idcard_input = (ClearEditText) findViewById(R.id.idcard_input);
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        show_hide_chk = (CheckBox) findViewById(R.id.show_hide_chk);
        // Stays disabled until InputListener sees both fields filled.
        btn_next_step.setEnabled(false);

        tv_title_content.setText("修改手机号");
    }

    private void initListener() {
        tv_title_left.setOnClickListener(this);

        btn_next_step.setOnClickListener(this);
        show_hide_chk.setOnClickListener(this);

        trade_input.addTextChangedListener(new InputListener());
        idcard_input.addTextChangedListener(new InputListener());

        // Switches the password field between visible and masked input; after each switch the
        // cursor is put back at the end of the current text.
        show_hide_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //根据状态切换密码的显示方式
                if (isChecked) {
                    //选中状态   显示明文--设置为可见的密码
                    trade_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    trade_input.setSelection(Utils.vToString(trade_input).length());
                } else {
                    //非选中状态  显示暗文--设置为不可见的密码
                    trade_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    trade_input.setSelection(Utils.vToString(trade_input).length());
                }
            }
        });
    }

    /**
     * Returns true only when both fields are non-empty. It is used both to toggle the next button
     * and as a guard before posting.
     */
    private boolean checkData() {
        boolean flag = false;
        String tradeStr = Utils.vToString(trade_input);
        String idcardStr = Utils.vToString(idcard_input);

        if (tradeStr == null || "".equals(tradeStr) || idcardStr == null || "".equals(idcardStr)) {
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * idcard is final because the success callback forwards it to the next screen.
     */
    private void postIdCardAndTrade(final String idcard, String trade) {
        // Clears the shared static map first so keys from earlier requests are not sent.
        Constant.map.clear();
        Constant.map.put("tradePwd", trade);
        Constant.map.put("idCardNo", idcard);

        UserAuthHttpManager.getInstance().modifyPhoneByTradeAndCardid(Constant.map, new BaseHttpManager.OnRequestLinstener<AllChangeToken>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(AllChangeToken data) {
                // A null reply body leaves the user on this screen without a message.
                if (null != data) {
                    String updateMobileToken = data.getUpdateMobileToken();
                    Bundle bundle = new Bundle();
                    // The server's token and the card number as typed are the two extras the next
                    // screen receives.
                    bundle.putString("updateMobileToken", updateMobileToken);
                    bundle.putString("idCardNo", idcard);
                    gotoActivity(MTScMfPhoneNumActivity.class, bundle,1);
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
            case R.id.btn_next_step:
                if (checkData()) {
                    String tradeStr = Utils.vToString(trade_input);
                    String idcardStr = Utils.vToString(idcard_input);
                    // The password is sent only as the MD5 of its MD5; the card number is sent as
                    // entered.
                    tradeStr = Utils.enMD5(Utils.enMD5(tradeStr));
                    postIdCardAndTrade(idcardStr, tradeStr);
                }
                break;
        }
    }

    /**
     * One instance is attached to each field. Every text change re-runs checkData over both
     * fields, so the button reflects the pair, not just the field being edited.
     */
    class InputListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (checkData()) {
                btn_next_step.setEnabled(true);
            } else {
                btn_next_step.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
