/*
 * Shows the outcome of a payment from three intent extras: "success" picks the icon, texts and
 * title, "reason" fills the failure tip, and "back" turns the action button into a plain back
 * button. Pressing the action button either just closes this screen or opens the order list with a
 * status chosen from the same success flag and then closes this screen, so the result page is not
 * left behind.
 */
package com.velnorex.makershelper.activity.mall;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;

/**
 * 支付结果页
 */
public class PayResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title_left;
    private TextView tv_title_content;
    private ImageView mResultImage;
    private TextView mResultText;
    private TextView mResultTip;
    private Button mCheckBtn;

    /**
     * 是否支付成功
     */
    private boolean mIsSuccess;
    /**
     * 是否返回
     */
    private boolean mIsBack;
    /**
     * Filled from the "reason" extra and used only in the failure branch as the format argument of
     * the tip text.
     */
    private String mFailReason;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_pay_result);
        mIsSuccess = getIntent().getBooleanExtra("success", false);
        // ValidateTradePwdActivity sets "back" to true when the user backs out of the
        // trade-password check, so the button here only closes this screen.
        mIsBack = getIntent().getBooleanExtra("back", false);
        mFailReason = getIntent().getStringExtra("reason");
        initView();
        initEvent();
        if (mIsSuccess) {
            mResultImage.setImageResource(R.drawable.result_success);
            mResultText.setText(R.string.pay_success);
            mResultTip.setText(R.string.pay_success_tip);
            mCheckBtn.setText(R.string.check_order);
            tv_title_content.setText("支付成功");
        } else {
            mResultImage.setImageResource(R.drawable.result_fail);
            mResultText.setText(R.string.pay_fail);
            // A missing reason becomes empty, so the formatted tip does not show the word "null".
            if (mFailReason == null) {
                mFailReason = "";
            }
            mResultTip.setText(getString(R.string.pay_fail_tip, mFailReason));
            mCheckBtn.setText(R.string.check_unpay_order);
            tv_title_content.setText("支付失败");
        }
        // Applied after both branches so the back label overrides either check-order label.
        if (mIsBack) {
            mCheckBtn.setText(R.string.back);
        }
    }

    private void initView() {
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        mResultImage = (ImageView) findViewById(R.id.result_image);
        mResultText = (TextView) findViewById(R.id.result_text);
        mResultTip = (TextView) findViewById(R.id.result_text_tip);
        mCheckBtn = (Button) findViewById(R.id.check_btn);
    }

    private void initEvent() {
        tv_title_left.setOnClickListener(this);
        mCheckBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                onBackPressed();
                break;
            case R.id.check_btn:
                if (mIsBack) {
                    finish();
                } else {
                    // Success opens the order list with orderStatus 5 and failure with orderStatus
                    // 1; finish() after each removes this result page so going back does not
                    // return to it.
                    if (mIsSuccess) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("orderStatus", 5);
                        gotoActivity(OrderListAllActivity.class, bundle);
                        finish();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("orderStatus", 1);
                        gotoActivity(OrderListAllActivity.class, bundle);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
