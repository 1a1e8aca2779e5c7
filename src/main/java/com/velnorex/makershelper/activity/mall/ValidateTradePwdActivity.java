/*
 * Confirms a credit payment with the trade password and an SMS code. The GoPayModel passed in as
 * "go_pay" drives the screen: its amounts fill the summary, its order id goes into the payment
 * request, and its pay trade order is handed to the Alipay screen if the credit payment does not
 * finish the order. The confirm button is enabled only while the password is complete and the code
 * field is non-blank, and the code field stays disabled until a code has been sent to the phone
 * number stored in preferences.
 */
package com.velnorex.makershelper.activity.mall;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.alipay.pay_2.MTAliPayActivity;
import com.velnorex.makershelper.activity.securitycenter.MTSecurityFindPayPassActivity;
import com.velnorex.makershelper.entity.mall.CreditPayModel;
import com.velnorex.makershelper.entity.mall.GoPayModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.OrdersHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.TimerUtil;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.PasswordView;

/**
 * 验证交易密码
 */
public class ValidateTradePwdActivity extends BaseActivity implements View.OnClickListener {
    private PasswordView mPasswordView;
    private TextView mForgetView;
    private TextView mTipView;
    private EditText mCodeView;
    private Button mSendBtn;
    private Button mConfirmBtn;
    private TextView mBackView;
    private TextView mTitleView;

    /**
     * 显示总计
     */
    private TextView mTotalView;
    /**
     * 显示信用额
     */
    private TextView mCreditView;
    /**
     * 显示现金
     */
    private TextView mCashView;
    /**
     * 显示分期数
     */
    private TextView mStageView;

    /**
     * Phone number read from preferences; the SMS code is sent to it, and the screen closes during
     * onCreate if it is missing.
     */
    private String mPhone;
    private GoPayModel mGoPayModel;

    /**
     * 密码是否输入完成
     */
    private boolean mIsPasswordCompleted;
    /**
     * 验证码是否输入完成
     */
    private boolean mIsValidateCodeCompleted;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_validate_trade_pwd);
        mGoPayModel = getIntent().getParcelableExtra("go_pay");
        // initView 需要订单数据
        if (mGoPayModel == null
                || mGoPayModel.getPayTradeOrder() == null) {
            // initView reads the model's amounts and trade order, so a missing model closes the
            // screen before any view is touched.
            finish();
            return;
        }
        initView();
        initListener();
        mPhone = VelnoRexPre.getPref(this, "phonenum", "");
        // An empty string is the default for a missing preference; without a phone no code can be
        // sent, so the screen closes.
        if (mPhone == null || mPhone.isEmpty()) {
            finish();
        } else {
            if (mGoPayModel == null
                    || mGoPayModel.getPayTradeOrder() == null) {
                finish();
            }
        }
    }

    private void initView() {
        mPasswordView = (PasswordView) findViewById(R.id.pwd_view);
        mForgetView = (TextView) findViewById(R.id.text_forget);
        mTipView = (TextView) findViewById(R.id.tv_tip);
        mCodeView = (EditText) findViewById(R.id.ed_reset_code);
        mSendBtn = (Button) findViewById(R.id.btn_send_code);
        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
        mBackView = (TextView) findViewById(R.id.tv_title_left);
        mTitleView = (TextView) findViewById(R.id.tv_title_content);

        mTotalView = (TextView) findViewById(R.id.total_value);
        mCreditView = (TextView) findViewById(R.id.credit_value);
        mCashView = (TextView) findViewById(R.id.cash_value);
        mStageView = (TextView) findViewById(R.id.stage_value);
        // Each amount is formatted through the price string resource; the cash line shows the pay
        // trade order's own amount rather than a GoPayModel field.
        mTotalView.setText(getString(R.string.price, mGoPayModel.getTotalAmount()));
        mCreditView.setText(getString(R.string.price, mGoPayModel.getCreditPayAmount()));
        mCashView.setText(getString(R.string.price, mGoPayModel.getPayTradeOrder().getTradeAmount()));
        mStageView.setText(getString(R.string.stage_count, mGoPayModel.getStageNum()));

        mPasswordView.setText("请输入交易密码");
        mTitleView.setText("验证交易");
        // Starts disabled; the listeners set up in initListener and sendValiCode turn it on only
        // when both inputs are complete.
        mConfirmBtn.setEnabled(false);

        mPasswordView.setFocusable(true);
        mPasswordView.setFocusableInTouchMode(true);
        mPasswordView.requestFocus();
        mPasswordView.requestFocusFromTouch();

        // Kept locked until sendValiCode succeeds, so no code can be typed before one is
        // requested.
        mCodeView.setEnabled(false);
        mForgetView.setVisibility(View.GONE);
    }

    private void initListener() {
        mBackView.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        mForgetView.setOnClickListener(this);
        mCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-blank text counts as complete; the code's length is not checked.
                mIsValidateCodeCompleted = s.toString().trim().length() > 0;
                mConfirmBtn.setEnabled(mIsPasswordCompleted && mIsValidateCodeCompleted);
            }
        });
        mPasswordView.setOnFinishInput(new PasswordView.OnPasswordInputFinish() {
            @Override
            public void inputFinish(boolean isFinish) {
                // The latest report from PasswordView replaces the flag, so a later false disables
                // confirm again.
                mIsPasswordCompleted = isFinish;
                if (mIsPasswordCompleted && mIsValidateCodeCompleted) {
                    mConfirmBtn.setEnabled(true);
                } else {
                    mConfirmBtn.setEnabled(false);
                }
            }

            @Override
            public void inputShow(boolean isShow) {
                if (isShow) {
                    // When the password view shows its own input, the system keyboard opened for
                    // the code field is hidden.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mCodeView.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_title_left:
                onBackPressed();
                break;
            case R.id.btn_confirm://确认支付
                submit();
                break;
            case R.id.text_forget://忘记密码
                // Opens the pay-password recovery screen with 1 as the second argument to
                // gotoActivity; this screen stays open underneath.
                gotoActivity(MTSecurityFindPayPassActivity.class, 1);
                break;
            case R.id.btn_send_code://发送验证码
                sendValiCode(mPhone);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out is reported as a failed payment with back set to true, so PayResultActivity
        // shows a back button that simply closes it.
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", false);
        bundle.putString("reason", "交易验证取消");
        bundle.putBoolean("back", true);
        gotoActivity(PayResultActivity.class, bundle);
        finish();
    }

    private void submit() {
        String password = mPasswordView.getPassword();
        String code = mCodeView.getText().toString().trim();
        // The password is hashed with MD5 twice before sending, as enMD5(enMD5(password)); only
        // the hash goes into the request.
        password = Utils.enMD5(Utils.enMD5(password));
        showProgressDialog();
        // The progress dialog is dismissed at the start of both callbacks, whichever one the
        // request ends in.
        OrdersHttpManager.getInstance().creditPay(mGoPayModel.getOrderId(),
                code, password, new BaseHttpManager.OnRequestLinstener<CreditPayModel>() {
                    @Override
                    public void onRequestFail(String msg) {
                        dismissProgressDialog();
                        CustomToast.makeText(ValidateTradePwdActivity.this, msg);
                    }

                    @Override
                    public void onRequestSuccess(CreditPayModel data) {
                        dismissProgressDialog();
                        if (data != null) {
                            boolean finish = data.isFinish();
                            // When isFinish is true the payment is complete, so PayResultActivity
                            // opens in success mode and this screen closes.
                            if (finish) {//完成支付
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("success", true);
                                gotoActivity(PayResultActivity.class, bundle);
                                finish();
                            } else {
                                // Otherwise the pay trade order goes to MTAliPayActivity with
                                // payType 101; this screen is not finished, so leaving the Alipay
                                // screen returns here.
                                if (mGoPayModel != null) {//支付宝支付
                                    Bundle bundleAliPay = new Bundle();
                                    bundleAliPay.putInt("payType", 101);
                                    bundleAliPay.putParcelable("goodsOrder", mGoPayModel.getPayTradeOrder());
                                    gotoActivity(MTAliPayActivity.class, bundleAliPay);
                                }
                            }
                        }
                    }
                });
    }

    // 发送验证码
    private void sendValiCode(final String phone) {
        // The shared map is cleared first so keys from an earlier request are not sent with this
        // one; "type" is fixed to "11".
        Constant.map.clear();
        Constant.map.put("mobile", phone);
        Constant.map.put("type", "11");
        UserHttpManager.getInstance().sendCode(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(ValidateTradePwdActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                // On success the password popup is closed and the code field unlocked; the tip
                // shows the phone number after Utils.miXian.
                mPasswordView.dismissPopupwindow();
                mCodeView.setEnabled(true);
                mTipView.setText(Utils.formatString("验证码已发送至手机" + Utils.miXian(phone), "机", ""));
                mTipView.setVisibility(View.VISIBLE);
                // TimerUtil is given the send button and the resend label to run its timer on.
                new TimerUtil(ValidateTradePwdActivity.this, mSendBtn, getString(R.string.txt_resendcode)).runTimer();
                // Recomputes confirm from the current flags, since unlocking the code field alone
                // does not complete it until text is typed.
                if (mIsPasswordCompleted && mIsValidateCodeCompleted) {
                    mConfirmBtn.setEnabled(true);
                } else {
                    mConfirmBtn.setEnabled(false);
                }
            }
        });
    }

}
