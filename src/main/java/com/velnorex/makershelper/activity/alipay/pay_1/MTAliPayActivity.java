/*
 * Pays an activity's entry fee through Alipay. onCreate reads the activity model from the "data"
 * intent extra, fills in the title and amount, and calls applySign with the activity id to obtain
 * a trade order id. Tapping pay with Alipay selected asks the server for a signed order string for
 * that id. aliPay passes that string to the Alipay SDK on a worker thread, and the result comes
 * back through mHandler on the UI thread as a toast. The bank, Alipay and balance rows act as a
 * single choice, tracked in currentSelect.
 */
package com.velnorex.makershelper.activity.alipay.pay_1;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.alipay.pay_2.AuthResult;
import com.velnorex.makershelper.activity.alipay.pay_2.OrderInfoUtil2_0;
import com.velnorex.makershelper.activity.alipay.pay_2.PayResult;
import com.velnorex.makershelper.entity.active.ActivityDetailInfoModel;
import com.velnorex.makershelper.entity.alipay.MTAliPayData;
import com.velnorex.makershelper.entity.alipay.MTAliPayInfoModel;
import com.velnorex.makershelper.entity.alipay.MTAliPayModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.MTAlipayHttpManager;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.Map;

/**
 * 类描述：支付宝支付
 */
public class MTAliPayActivity extends BaseActivity{
    private TextView mBackTv;
    private TextView mTitleTv;

    private RelativeLayout mBankLayout;
    private RelativeLayout mAliPayLayout;
    private RelativeLayout mLastMoneyLayout;

    private CheckBox mBankPayCheckBox;
    private CheckBox mAliPayCheckBox;
    private CheckBox mLastMoneyCheckBox;

    private Button mCommitPayBtn;
    /**
     * Codes for the three payment rows; onClick compares currentSelect against them, and the
     * default value selects Alipay.
     */
    private int selectBank = 1;
    private int selectAlipay = 2;
    private int selectLastMoney = 3;
    private int currentSelect = selectAlipay;

    /**
     * Activity model from the launching intent; it supplies the aid for applySign and the name and
     * entry fee shown on screen.
     */
    private ActivityDetailInfoModel data;

    private TextView tv_order_money;
    private TextView tv_order_title;
    private Button commit_pay_btn;
    private String signMoney;

    /**
     * Set by a successful applySign response. Until then the Alipay submit does nothing, so a tap
     * before the response arrives, or after a failed one, has no effect.
     */
    private String tradeOrderId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alipay_layout);
        // Null when the extra is absent. initView and initLoadData both check for this, which
        // leaves the zero amount showing and skips the sign request.
        data = getIntent().getParcelableExtra("data");
        Log.e("hcc","data-->>"+data);
        initView();
        initListener();
        initLoadData();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void initLoadData(){
        if(data!=null){
            showProgressDialog();
            // Constant.map is a static map shared across requests, so each request here clears it
            // first and sends only the keys put right after the clear.
            Constant.map.clear();
            // The aid is turned into a string by concatenation because the map holds string
            // values.
            Constant.map.put("aid",""+data.getAid());
            MTAlipayHttpManager.getInstance().applySign(Constant.map, new BaseHttpManager.OnRequestLinstener<MTAliPayModel>() {
                @Override
                public void onRequestFail(String msg) {
                    dismissProgressDialog();
                    CustomToast.makeText(MTAliPayActivity.this, msg);
                }

                @Override
                public void onRequestSuccess(MTAliPayModel data) {
                    dismissProgressDialog();
                    // This parameter shadows the activity model field; only the trade order id is
                    // taken from the response.
                    if(data!=null){
                        tradeOrderId = data.getTradeOrderId();
                    }
                }
            });
        }

    }

    private void initView(){
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("支付订单");

        mBankLayout = (RelativeLayout) findViewById(R.id.bank_layout);
        mAliPayLayout = (RelativeLayout) findViewById(R.id.alipay_layout);
        mLastMoneyLayout = (RelativeLayout) findViewById(R.id.last_money_layout);

        mBankPayCheckBox = (CheckBox) findViewById(R.id.bank_checkbox);
        mAliPayCheckBox = (CheckBox) findViewById(R.id.alipay_checkbox);
        mLastMoneyCheckBox = (CheckBox) findViewById(R.id.last_money_checkbox);

        tv_order_money = (TextView) findViewById(R.id.tv_order_money);
        tv_order_title = (TextView) findViewById(R.id.tv_order_title);

        commit_pay_btn = (Button) findViewById(R.id.commit_pay_btn);

        // A placeholder amount of 0.00 is formatted into the pay label, then replaced below when
        // the model is present; an entry fee of 20.0, for example, is formatted into the same
        // template.
        commit_pay_btn.setText(String.format(getResources().getString(R.string.tv_pay_money), 0.00));
        Log.e("hcc", "data=--->>>" + data);
        if(data!=null){
            tv_order_money.setText(""+data.getEntryFee());
            tv_order_title.setText(data.getName());

            commit_pay_btn.setText(String.format(getResources().getString(R.string.tv_pay_money), data.getEntryFee()));
        }

    }

    private void initListener(){
        mBankLayout.setOnClickListener(this);
        mAliPayLayout.setOnClickListener(this);
        mLastMoneyLayout.setOnClickListener(this);
        commit_pay_btn.setOnClickListener(this);

        mBackTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_title_left:
                finish();
                break;

            case R .id.bank_layout:
                // The checkboxes are kept mutually exclusive by hand: each row click checks its
                // own box and clears the other two.
                currentSelect = selectBank;
                mBankPayCheckBox.setChecked(true);
                mAliPayCheckBox.setChecked(false);
                mLastMoneyCheckBox.setChecked(false);
                break;

            case R .id.alipay_layout:
                currentSelect = selectAlipay;
                mBankPayCheckBox.setChecked(false);
                mAliPayCheckBox.setChecked(true);
                mLastMoneyCheckBox.setChecked(false);
                break;

            case R .id.last_money_layout:
                currentSelect = selectLastMoney;
                mBankPayCheckBox.setChecked(false);
                mAliPayCheckBox.setChecked(false);
                mLastMoneyCheckBox.setChecked(true);
                break;

            case R .id.commit_pay_btn://提交支付
                if(currentSelect==selectBank){//银行支付

                }else if(currentSelect==selectAlipay){//支付宝支付
                    // Requires a non-null, non-empty order id from applySign; otherwise the tap is
                    // ignored without any message.
                    if(tradeOrderId!=null && !tradeOrderId.equals("")){
                        getAliPayData();
                    }


                }else if(currentSelect==selectLastMoney){//余额支付

                }

                break;
        }
    }

    /**
     * Creates a PayTask only to read the SDK version, shows it in a toast and returns it.
     */
    public String getSDKVersion() {
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
        return version;
    }

    /**
     * 获取支付宝的支付信息
     */
    private void getAliPayInfo(){
        showProgressDialog();
        Constant.map.clear();
        Constant.map.put("tradeOrderId", tradeOrderId);
        MTAlipayHttpManager.getInstance().getAlipayInfo(Constant.map, new BaseHttpManager.OnRequestLinstener<MTAliPayInfoModel>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(MTAliPayActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(MTAliPayInfoModel data) {
                dismissProgressDialog();
                Log.e("hcc", "data-->>>>"+data);
                if(data!=null){
                    /**
                     * @param app_id 支付宝分配给开发者的应用Id
                     * @param biz_content 业务请求参数的集合
                     * @param charset 请求使用的编码格式
                     * @param method 接口名称
                     * @param sign_type 商户生成签名字符串所使用的签名算法类型
                     * @param timestamp 发送请求的时间
                     * @param version 调用的接口版本
                     */
                    Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(data.getApp_id(), data.getBiz_content().toString(), data.getCharset(),
                            data.getMethod(), data.getSign_type(), data.getTimestamp(), data.getVersion());
                    // The order string is built on the client from server-supplied fields.
                    // buildOrderParamMap collects them, buildOrderParam turns the map into the
                    // request string, and getSign produces the signature part from the map and the
                    // server's sign value. The two parts are joined with & and passed to aliPay.
                    String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
                    String sign = OrderInfoUtil2_0.getSign(params, data.getSign());
                    String orderInfo = orderParam + "&" + sign;
                    Log.e("hcc","orderInfo-->>>>"+orderInfo);
                    aliPay(orderInfo);
                }
            }
        });
    }

    /**
     * 获取需要签名的支付宝信息
     */
    private void getAliPayData(){
        // Unlike getAliPayInfo, this asks the server for the complete order string, so the
        // response is passed to aliPay unchanged.
        showProgressDialog();
        Constant.map.clear();
        Constant.map.put("tradeOrderId", tradeOrderId);
        MTAlipayHttpManager.getInstance().getAlipayData(Constant.map, new BaseHttpManager.OnRequestLinstener<MTAliPayData>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(MTAliPayActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(MTAliPayData data) {
                dismissProgressDialog();
                Log.e("hcc", "data-->>>>"+data);
                // A null response closes the dialog and stops without notice.
                if(data!=null){
                    Log.e("hcc","orderInfo-->>>>"+data.getData());
                    aliPay(data.getData());
                }
            }
        });
    }


    /**
     * Message codes for mHandler: aliPay posts SDK_PAY_FLAG with the SDK's result string, while
     * the SDK_AUTH_FLAG case expects a map of auth fields in msg.obj.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    private void aliPay(String payInfo){
        final String orderInfo = payInfo;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(MTAliPayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Initialized on the main thread while the activity is constructed, so messages from the
     * payment thread are handled on the main looper, where toasts are allowed.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            PayResult payResult;
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(MTAliPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MTAliPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(MTAliPayActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(MTAliPayActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    private GoogleApiClient client;
}
