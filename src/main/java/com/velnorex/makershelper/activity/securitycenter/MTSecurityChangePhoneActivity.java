/*
 * Lets the user choose how to change the bound phone number: by SMS and ID card, by phone and bank
 * card, or by ID card and trade password. Each onResume shows the stored phone number, masked, in
 * the top text. The tradeStatus extra, which defaults to -99, only affects the third option, which
 * opens SetTradePassActivity unless the value is 1.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.auth.SetTradePassActivity;
import com.velnorex.makershelper.activity.securitycenter.newui.MTcpCardidTradeActivity;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;

public class MTSecurityChangePhoneActivity extends BaseActivity {
    private TextView mBackTv;

    private TextView mTitleTv;

    private TextView mTxtTop;

    private RelativeLayout mSmsAndCardId;
    private RelativeLayout mPhoneAndBank;
    private RelativeLayout mCardIdAndTrade;
    private int tradeStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_modify_phone);
        tradeStatus = getIntent().getIntExtra("tradeStatus",-99);
        initView();
        initListener();
    }

    private void initView() {
        mBackTv = (TextView)findViewById(R.id.tv_title_left);
        mTitleTv = (TextView)findViewById(R.id.tv_title_content);
        mTitleTv.setText("选择修改方式");
        mTxtTop = (TextView)findViewById(R.id.txt_top);

        mSmsAndCardId = (RelativeLayout)findViewById(R.id.smsAndCardId);
        mPhoneAndBank = (RelativeLayout)findViewById(R.id.phoneAndBank);
        mCardIdAndTrade = (RelativeLayout)findViewById(R.id.cardIdAndTrade);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on each resume so the text follows the stored "phonenum" value; the number is
        // masked by Utils.miXian before it is shown.
        String str = VelnoRexPre.getPref(this, "phonenum", "");
        str = Utils.miXian(str);
        mTxtTop.setText(Utils.formatString("当前绑定的手机号码为"+str+",请选择修改方式","为",","));
    }

    private void initListener() {
        mBackTv.setOnClickListener(this);
        mSmsAndCardId.setOnClickListener(this);
        mPhoneAndBank.setOnClickListener(this);
        mCardIdAndTrade.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.smsAndCardId:
                // This screen stays on the stack, and MTScMfPhoneNumActivity closes it by class
                // after a successful change.
                gotoActivity(MTScMfPhoneIdActivity.class,1);
                break;
            case R.id.phoneAndBank:
                gotoActivity(MTScChangePhoneWithBank.class,1);
                break;
            case R.id.cardIdAndTrade:
                // Only 1 counts as a trade password being set; any other value, including the -99
                // default, sends the user to set one first.
                if (1 == tradeStatus) {
                    gotoActivity(MTcpCardidTradeActivity.class);
                }else {
                    gotoActivity(SetTradePassActivity.class);
                }
                break;
        }
    }

}
