/*
 * Lets the user pay for an order through Alipay, handling three cases chosen by the payType intent
 * extra: a goods order, an activity sign-up whose trade order is first created by a server
 * request, and a repayment of an existing order. onCreate reads the extras, shows the amount and
 * title, and settles tradeOrderId. The commit button then fetches a ready order string from the
 * server, aliPay runs the Alipay SDK on a worker thread, and mHandler receives the result. A
 * success status from the SDK triggers a delayed server query that confirms the trade before this
 * screen and related ones are closed. Every request shares the static Constant.map, so each call
 * clears it before adding its own keys.
 */
package com.velnorex.makershelper.activity.alipay.pay_2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.active.MTConfirmApplyActivity;
import com.velnorex.makershelper.activity.mall.MTOrdersActivity;
import com.velnorex.makershelper.activity.mall.OrderListAllActivity;
import com.velnorex.makershelper.activity.mall.PayResultActivity;
import com.velnorex.makershelper.activity.mall.ValidateTradePwdActivity;
import com.velnorex.makershelper.activity.mall.WebViewActivity;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.entity.MyEvent;
import com.velnorex.makershelper.entity.active.ActivityDetailInfoModel;
import com.velnorex.makershelper.entity.alipay.MTAliPayData;
import com.velnorex.makershelper.entity.alipay.MTAliPayInfoModel;
import com.velnorex.makershelper.entity.alipay.MTAliPayModel;
import com.velnorex.makershelper.entity.alipay.MTQueryPayModel;
import com.velnorex.makershelper.entity.mall.PayTradeOrder;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.MTAlipayHttpManager;
import com.velnorex.makershelper.widget.CustomDialogSecond;
import com.velnorex.makershelper.widget.CustomToast;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 蚂蚁金服支付
 *
 */

public class MTAliPayActivity extends BaseActivity {

    private TextView mTitleTv, mBackTv;

    // 3款支付方式布局,切换式的
    private RelativeLayout mBankLayout, mAliPayLayout, mLastMoneyLayout;

    //id选择支付切换
    private CheckBox mBankPayCheckBox, mAliPayCheckBox, mLastMoneyCheckBox;

    private TextView tv_order_money, tv_order_title;

    private Button commit_pay_btn;

    private Button mCommitPayBtn;// 提交订单支付按钮

    /**
     * Codes for the three payment choices; currentSelect holds one of them and changes only when
     * one of the three layouts is tapped.
     */
    private int selectBank = 1;

    private int selectAlipay = 2;

    private int selectLastMoney = 3;

    /**
     * Starts on Alipay, so paying works without the user first tapping a layout.
     */
    private int currentSelect = selectAlipay;

    // 订单支付类型
    private int payType;

    // 活动信息
    private ActivityDetailInfoModel data;

    // 商品订单信息
    private PayTradeOrder goodsTradeOrder, rePayOrder;

    private long goodsTradeOrderId;

    /**
     * Server-side trade order id sent with every payment request; it stays null until onCreate or
     * the sign-up request fills it, and the commit button does nothing while it is null or empty.
     */
    private String tradeOrderId;
    private String signMoney;


    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries a payV2 result map, SDK_AUTH_FLAG an
     * authorization result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Raw result string from the last successful payV2 call, passed on to the server query that
     * confirms the trade.
     */
    private String resultInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alipay_layout);
        data = getIntent().getParcelableExtra("data");
        // The default is -1 when the extra is missing; it matches none of the branches below, so
        // tradeOrderId stays null and paying stays disabled.
        payType = getIntent().getIntExtra("payType", -1);

        goodsTradeOrder = getIntent().getParcelableExtra("goodsOrder");
        rePayOrder = getIntent().getParcelableExtra("repay");

        // initView runs after the extras are read because it fills the amount and title from them,
        // and initListener needs the views that initView finds.
        initView();
        initListener();

        if (payType == 101) {//商品正常购买支付
          if (goodsTradeOrder != null) {
            // Appending an empty string turns the id into text, e.g. an id of 12345 becomes
            // "12345".
            tradeOrderId = goodsTradeOrder.getTradeOrderId() + "";
          }
        } else if (payType == 102) {//活动报名
          // For a sign-up the trade order does not exist yet, so it is created on the server and
          // tradeOrderId arrives later, asynchronously.
          initLoadData();

        } else if (payType == 103) {//重新支付
          if (rePayOrder != null) {
            tradeOrderId = rePayOrder.getTradeOrderId() + "";
          }
        }

    }

    /**
     * Asks the server to create the sign-up trade order for activity id aid and stores the
     * returned tradeOrderId; does nothing when no activity was passed. A failed request closes the
     * screen, since without an order id nothing here can be paid.
     */
    private void initLoadData() {
        if (data != null) {
            showProgressDialog();
            // Constant.map is shared by all requests, so it is cleared to drop keys left by an
            // earlier call.
            Constant.map.clear();
            Constant.map.put("aid", data.getAid() + "");
            MTAlipayHttpManager.getInstance().applySign(Constant.map,
                    new BaseHttpManager.OnRequestLinstener<MTAliPayModel>() {
                        @Override
                        public void onRequestFail(String msg) {
                            dismissProgressDialog();
                            CustomToast.makeText(MTAliPayActivity.this, msg);
                            finish();
                        }

                        @Override
                        public void onRequestSuccess(MTAliPayModel data) {
                            dismissProgressDialog();
                            if (data != null) {
                                tradeOrderId = data.getTradeOrderId();
                            }
                        }
                    });
        }
    }

    /**
     * Binds the views and shows the amount and title of whichever order was passed. The blocks run
     * in the order activity, goods order, repay order, so if several extras are present the last
     * non-null one decides what is shown.
     */
    private void initView() {

        // 返回键
        mBackTv = (TextView) findViewById(R.id.tv_title_left);

        // 标题
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("支付订单");

        //支付方式 银联 支付宝 最后一笔
        mBankLayout = (RelativeLayout) findViewById(R.id.bank_layout);
        mAliPayLayout = (RelativeLayout) findViewById(R.id.alipay_layout);
        mLastMoneyLayout = (RelativeLayout) findViewById(R.id.last_money_layout);
        //单选按钮
        mBankPayCheckBox = (CheckBox) findViewById(R.id.bank_checkbox);
        mAliPayCheckBox = (CheckBox) findViewById(R.id.alipay_checkbox);
        mLastMoneyCheckBox = (CheckBox) findViewById(R.id.last_money_checkbox);

        tv_order_money = (TextView) findViewById(R.id.tv_order_money);
        tv_order_title = (TextView) findViewById(R.id.tv_order_title);
        commit_pay_btn = (Button) findViewById(R.id.commit_pay_btn);
        //金额为0:
        commit_pay_btn.setText(String.format(getResources().getString(R.string.tv_pay_money), 0.00));
        Log.e("hcc", "data=--->>>" + data);
        if (data != null) {
            tv_order_money.setText("￥ " + data.getEntryFee());
            tv_order_title.setText(data.getName());
            commit_pay_btn.setText(String.format(getResources().getString(R.string.tv_pay_money), data.getEntryFee()));
        }

        if (goodsTradeOrder != null) {
            tv_order_money.setText("￥ " + goodsTradeOrder.getTradeAmount());
            tv_order_title.setText(goodsTradeOrder.getSubject());
            commit_pay_btn.setText(String.format(getResources().getString(R.string.tv_pay_money), goodsTradeOrder.getTradeAmount()));
        }

        if (rePayOrder != null) {
            tv_order_money.setText("￥ " + rePayOrder.getTradeAmount());
            tv_order_title.setText(rePayOrder.getSubject());
            commit_pay_btn.setText(String.format(getResources().getString(R.string.tv_pay_money), rePayOrder.getTradeAmount()));
        }

    }

    /**
     * The activity itself is the click listener for all five views; onClick tells them apart by
     * id.
     */
    private void initListener() {

        mBankLayout.setOnClickListener(this);
        mAliPayLayout.setOnClickListener(this);
        mLastMoneyLayout.setOnClickListener(this);
        commit_pay_btn.setOnClickListener(this);

        mBackTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回键
            case R.id.tv_title_left:
                finish();
                break;

            // The three layouts act as one radio group: each tap records its choice and checks
            // only its own box.
            case R.id.alipay_layout:
                currentSelect = selectAlipay;
                mBankPayCheckBox.setChecked(false);
                mAliPayCheckBox.setChecked(true);
                mLastMoneyCheckBox.setChecked(false);
                break;

            case R.id.bank_layout:
                currentSelect = selectBank;
                mBankPayCheckBox.setChecked(true);
                mAliPayCheckBox.setChecked(false);
                mLastMoneyCheckBox.setChecked(false);
                break;

            case R.id.last_money_layout:
                currentSelect = selectLastMoney;
                mBankPayCheckBox.setChecked(false);
                mAliPayCheckBox.setChecked(false);
                mLastMoneyCheckBox.setChecked(true);
                break;

            // Only the Alipay choice starts a payment, and only once tradeOrderId is known; for a
            // sign-up that means after applySign has answered.
            case R.id.commit_pay_btn:
                if (currentSelect == selectBank) {//银联支付

                } else if (currentSelect == selectAlipay) {//支付宝支付
                    if (tradeOrderId != null && !tradeOrderId.equals("")) {
                        getAliPayData();
                    }
                } else if (currentSelect == selectLastMoney) {//最后一笔

                }

                break;

            default:
                break;
        }
    }

    //获取支付宝SDK版本
    public String getSDKVersion() {
        // Creates a PayTask bound to this activity only to read the SDK version, then shows the
        // version in a toast and returns it.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
        return version;
    }

    /**
     * 获取交易信息
     */
    private void getAliPayInfo() {
        // Fetches the separate order fields from the server and builds the order string on the
        // client: buildOrderParamMap collects the fields, buildOrderParam joins them into a
        // parameter string, and getSign makes the signature part from the same map and the sign
        // sent by the server.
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
                Log.e("hcc", "data-->>>>" + data);
                if (data != null) {
                    Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(
                        data.getApp_id(),
                        data.getBiz_content().toString(),
                        data.getCharset(),
                        data.getMethod(),
                        data.getSign_type(),
                        data.getTimestamp(),
                        data.getVersion());
                    String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
                    String sign = OrderInfoUtil2_0.getSign(params, data.getSign());
                    // The final order string is the parameter string and the signature part joined
                    // with "&", which is the form passed to payV2.
                    final String orderInfo = orderParam + "&" + sign;
                    Log.e("hcc", "orderInfo-->>>>" + orderInfo);
                    aliPay(orderInfo);
                }
            }
        });
    }

    /**
     * 获取交易信息
     */
    private void getAliPayData() {
        // Unlike getAliPayInfo, the server returns the whole ready-made order string here, and it
        // is handed straight to aliPay.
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
                Log.e("hcc", "data-->>>>" + data);
                if (data != null) {
                    Log.e("hcc", "orderInfo-->>>>" + data.getData());
                    aliPay(data.getData());
                }
            }
        });
    }

    /**
     * 调起支付宝支付界面
     *
     * @param payInfo orderInfo 需要服务器获取
     */
    private void aliPay(final String payInfo) {

        // payV2 blocks until the Alipay flow ends, so it runs on a new thread; its result map goes
        // back through mHandler instead of touching the UI from this thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MTAliPayActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.i("msp", result.toString());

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
     * Created while the activity is being constructed on the main thread, so it is bound to the
     * main looper and handleMessage may update the UI. It wraps SDK result maps in PayResult or
     * AuthResult and acts on their status.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" is the only value treated as success here, and even then the
                    // payment is confirmed with the server before any screen changes.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The progress dialog is not cancellable and stays up until a
                        // queryAliPayInfo callback dismisses it.
                        showProgressDialog("订单生成中,请稍后...", false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The 1500 ms wait runs on its own thread so the main thread
                                    // is not blocked; queryAliPayInfo is then started from that
                                    // thread.
                                    Thread.sleep(1500);
                                    queryAliPayInfo(resultInfo);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }).start();
                    } else {
                        // 非“9000”均视为支付失败
                        Toast.makeText(MTAliPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Success needs both status "9000" and result code "200"; both the success and the
                // failure toast show the auth code.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(MTAliPayActivity.this,
                            "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(MTAliPayActivity.this,
                            "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 查询交易结果
     */
    private void queryAliPayInfo(final String resultInfo) {
        // Sends the raw payV2 result string to the server and acts on its verdict. It is first
        // called from the delay thread in mHandler, and again each time the retry dialog is
        // confirmed.
        Constant.map.clear();
        Constant.map.put("result", resultInfo);
        MTAlipayHttpManager.getInstance().getQueryTrade(Constant.map, new BaseHttpManager.OnRequestLinstener<MTQueryPayModel>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();

                // The retry dialog is built through runOnUiThread. Its "确定" button repeats the
                // query with the same result string, so the user can retry for as long as the
                // request keeps failing, while "取消" only closes the dialog.
                MTAliPayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new CustomDialogSecond.Builder(MTAliPayActivity.this)
                            .setTitle("提示")
                            .setBtnColor(R.color.white)
                            .setMessage("订单生成问题~，请检查网络，点击确认重新进行生成~")
                            .setPositiveButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                            .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        queryAliPayInfo(resultInfo);
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                });
            }

            @Override
            public void onRequestSuccess(MTQueryPayModel data) {
                dismissProgressDialog();
                if (data != null) {
                    // Only a trade the server confirms leads on; each payType then closes its own
                    // set of screens.
                    if (data.isTradeSuccess()) {
                        Toast.makeText(MTAliPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        //正常商品结算
                        if (payType == 101) {
                            // For a goods order, PayResultActivity opens with success=true, and
                            // the order, password, web and order-list screens are closed by class
                            // through HelperApplication before this one finishes.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("success", true);
                            gotoActivity(PayResultActivity.class, bundle);
                            HelperApplication.finishSingleActivityByClass(MTOrdersActivity.class);
                            HelperApplication.finishSingleActivityByClass(ValidateTradePwdActivity.class);
                            HelperApplication.finishSingleActivityByClass(WebViewActivity.class);
                            HelperApplication.finishSingleActivityByClass(OrderListAllActivity.class);
                            finish();
                        } else if (payType == 102) {//报名结算
                            // The "update_ui" event lets EventBus subscribers refresh after a
                            // sign-up; then the confirm screen and this one close.
                            EventBus.getDefault().post(new MyEvent("update_ui"));
                            CustomToast.makeText(MTAliPayActivity.this, getString(R.string.tv_sigin_success));
                            HelperApplication.finishSingleActivityByClass(MTConfirmApplyActivity.class);
                            finish();
                        } else if (payType == 103) {//移动端订单重新支付
                            // A repayment opens no follow-up screen, so this screen just closes.
                            finish();
                        }
                    } else {

                        // The server reports the trade as not successful. The dialog's only button
                        // has a listener with an empty body, and this screen stays open.
                        new CustomDialogSecond.Builder(MTAliPayActivity.this)
                            .setTitle("提示")
                            .setBtnColor(R.color.white)
                            .setPositiveBackground(R.drawable.bg_dialog_btn_bottom_second)
                            .setMessage("抱歉！生成订单失败了哟~，请到帮助中心联系客服")
                            .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create().show();
                    }
                }
            }
        });
    }

}
