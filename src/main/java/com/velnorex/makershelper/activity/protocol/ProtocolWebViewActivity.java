/*
 * Loads a web page into a WebView with scripts enabled and caching off, and also holds payment
 * handling. onCreate reads the page address from the intent extras and passes it through
 * webloadUrl, which adds a titleBar=1 parameter. It also wires a progress bar to the load
 * progress. The back key is first forwarded to a ClickReturn script on the page. goPayInfo and
 * rePay fetch payment data and branch to a trade password screen, the payment call or login, and
 * the payment screen's answer comes back to onActivityResult under request code 100.
 */
package com.velnorex.makershelper.activity.protocol;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.WebViewCotroll;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.activity.mall.PayResultActivity;
import com.velnorex.makershelper.activity.mall.ValidateTradePwdActivity;
import com.velnorex.makershelper.entity.mall.GoPayModel;
import com.velnorex.makershelper.entity.mall.PayTradeOrder;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.OrdersHttpManager;
import com.velnorex.makershelper.widget.CustomDialog;
import com.velnorex.makershelper.widget.CustomToast;

public class ProtocolWebViewActivity extends BaseActivity {
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private View titleView;
    /**
     * Read from the intent extras, 0 when the extra is absent; here it is only logged.
     */
    private long orderId;
    /**
     * Decides whether the back key reaches the default Activity handling after the page script is
     * called; while false, onKeyDown stops the key at this activity.
     */
    private boolean isBlck = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_protocol_webview);

        // The extras must carry "url"; "orderId" may be absent and then falls back to 0.
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("url");
        orderId = bundle.getLong("orderId", 0);
        LogUtils.i("orderId = " + orderId);
        String title = bundle.getString("title");
        mWebView = (WebView) findViewById(R.id.webview);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);

        mWebView.setFocusable(true);
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER); //webview 去阴影
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Every load skips the WebView cache and goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webloadUrl(url);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again if it was hidden, so a
                // later navigation brings it back.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        //设置Web视图
        mWebView.setWebViewClient(new WebViewCotroll(this, mWebView, getHeaders(),"fragment"));
    }

    /**
     * Appends titleBar=1 unless the address already contains that text, and picks the separator by
     * whether a query exists: "/a" becomes "/a?titleBar=1" and "/a?id=5" becomes
     * "/a?id=5&titleBar=1". A null or empty address skips this step and is still passed to loadUrl
     * with the getHeaders headers.
     */
    private void webloadUrl(String url) {
        if (null != url && !"".equals(url)) {
            if (url.contains("?")) {
                if (!url.contains("titleBar=1")) {
                    url += "&titleBar=1";
                }
            } else {
                if (!url.contains("titleBar=1")) {
                    url += "?titleBar=1";
                }
            }

        }
        mWebView.loadUrl(url, getHeaders());
    }

    /**
     * Only the confirm button runs the listener; cancel just closes the dialog.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener clickListener) {
        new CustomDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.confirm, clickListener).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Both callbacks dismiss the progress dialog shown here before they act on the result.
     */
    private void goPayInfo(long billId) {
        showProgressDialog();
        OrdersHttpManager.getInstance().goPay(billId, new BaseHttpManager.OnRequestLinstener<GoPayModel>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(ProtocolWebViewActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(GoPayModel data) {
                dismissProgressDialog();
                if (null != data) {
                    // Order type 1 opens the trade password screen with the model under "go_pay",
                    // and type 2 calls the payment method with the trade order and an empty
                    // string. Any other type, like a null model, does nothing more.
                    switch (data.getOrderType()) {
                        case 1:
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("go_pay", data);
                            gotoActivity(ValidateTradePwdActivity.class, bundle);
                            break;
                        case 2:
                            callJnewPay(data.getPayTradeOrder(), "");
                            break;

                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page's ClickReturn script runs on every back press, before this method decides
        // whether default handling follows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mWebView.loadUrl("javascript:ClickReturn()");
            if (!isBlck) {
                // Returning false without calling super means the Activity's default back handling
                // is not started by this key press.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled here; every code still reaches the superclass call at
        // the end.
        switch (requestCode) {
            case 100:
                // With no result intent, a failure result with the fixed cancel reason and "back"
                // set is shown.
                if (null == data) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("success", false);
                    bundle.putString("reason", "交易验证取消");
                    bundle.putBoolean("back", true);
                    gotoActivity(PayResultActivity.class, bundle);
                } else {
                    String resp_code = (String) data.getStringExtra("resp_code");
                    String resp_msg = (String) data.getStringExtra("resp_msg");
                    String signature = (String) data.getStringExtra("signature");
                    String sign_method = (String) data.getStringExtra("sign_method");
                    String respdata = (String) data.getStringExtra("data");
                    LogUtils.i("爱农requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + resp_code + "," + resp_msg + "," + respdata);
                    // "1001" opens the success result. "2026" only shows a toast of the message
                    // followed by the code and keeps this screen. Any other code, including a
                    // missing one, opens a failure result with resp_msg as the reason.
                    if ("1001".equals(resp_code)) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("success", true);
                        gotoActivity(PayResultActivity.class, bundle);
                    } else if ("2026".equals(resp_code)) {
                        CustomToast.makeText(this, resp_msg + resp_code);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("success", false);
                        bundle.putString("reason", resp_msg);
                        bundle.putBoolean("back", true);
                        gotoActivity(PayResultActivity.class, bundle);
                    }
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows no progress dialog. On success with a non-null order, it pays if the user is logged in
     * and otherwise opens login. On failure it shows the message as a toast.
     */
    private void rePay(long billId) {
        OrdersHttpManager.getInstance().Payment(billId, new BaseHttpManager.OnRequestLinstener<PayTradeOrder>() {

            @Override
            public void onRequestSuccess(PayTradeOrder payTradeOrder) {
                if (null != payTradeOrder) {
                    if (checkIsLogin()) {
                        callJnewPay(payTradeOrder, "");
                    } else {
                        gotoActivity(MTLoginActivity.class);
                    }
                }
            }

            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(ProtocolWebViewActivity.this, msg);
            }
        });
    }
}
