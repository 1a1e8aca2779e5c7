/*
 * Shows one web page full screen in a WebView and handles the payment steps that start from it.
 * onCreate reads the "url", "title" and "orderId" extras, loads the url with the headers from
 * getHeaders(), and attaches a WebChromeClient that drives the progress bar. The back key is first
 * sent to the page's ClickReturn() script. The isBlck flag then decides whether the activity's own
 * back handling runs. goPayInfo asks the server how an order is paid and branches on the order
 * type. onActivityResult turns the reply for request code 100 into a PayResultActivity screen.
 */
package com.velnorex.makershelper.activity.mall;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.mall.GoPayModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.OrdersHttpManager;
import com.velnorex.makershelper.widget.CustomDialog;
import com.velnorex.makershelper.widget.CustomToast;

public class AloneWebViewActivity extends BaseActivity{

    private WebView mWebView;
    private TextView mBackView;
    private TextView mTitleView;
    private RelativeLayout topBar;
    private ProgressBar mProgressBar;
    /**
     * Read from the "orderId" extra and 0 when that extra is absent.
     */
    private long orderId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // The launching intent is expected to carry extras holding "url" and "title"; "orderId" is
        // optional.
        Bundle b = getIntent().getExtras();
        String url = b.getString("url");
        orderId = b.getLong("orderId",0);
        LogUtils.i("orderId = " + orderId);
        String title = b.getString("title");

        topBar = (RelativeLayout) findViewById(R.id.top_bar);
        mWebView = (WebView)findViewById(R.id.webview);
        mBackView = (TextView)findViewById(R.id.tv_title_left);
        mTitleView = (TextView) findViewById(R.id.webview_title);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);

        topBar.setVisibility(View.GONE);
        mTitleView.setText(title);
        mWebView.setFocusable(false);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must stay on, because onKeyDown calls the page's ClickReturn() through a
        // javascript: URL.
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load come from the network rather than from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.loadUrl(url, getHeaders());
        WebViewClientLoadUrl(mWebView);
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again if it was gone. For
                // example, 30 then 100 shows the bar at 30 and then hides it.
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

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds a two-button dialog: confirmListener runs on the positive button, and the negative
     * button is given no listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener confirmListener) {
        new CustomDialog.Builder(AloneWebViewActivity.this).setMessage(message)
                .setPositiveButton(R.string.confirm, confirmListener)
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }
    /**
     * While false, the back key is only passed to the page script and the activity's default back
     * handling in super.onKeyDown is skipped.
     */
    boolean isBlck=false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The script call is made on every back press, whatever isBlck holds.
            mWebView.loadUrl("javascript:ClickReturn()");//通知webView
            if (!isBlck) {
                // Returning false without calling super leaves the key unhandled here, so the
                // activity does not start its normal back navigation from this key.
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a progress dialog, then asks the server for the order's pay data. Both callbacks
     * dismiss the dialog first. Order type 1 opens ValidateTradePwdActivity with the model under
     * "go_pay", and type 2 passes the pay trade order to callJnewPay with an empty second
     * argument. Null data or any other type does nothing more.
     */
    private void goPayInfo(long orderId) {
        showProgressDialog();
        OrdersHttpManager.getInstance().goPay(orderId, new BaseHttpManager.OnRequestLinstener<GoPayModel>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(AloneWebViewActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(GoPayModel data) {
                dismissProgressDialog();
                if (data != null) {
                    switch (data.getOrderType()) {
                        case 1:
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("go_pay", data);
                            gotoActivity(ValidateTradePwdActivity.class, bundle);
                            break;
                        case 2:
                            callJnewPay(data.getPayTradeOrder(), "");
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // A null intent for request 100 is treated as a failed, cancelled verification: a
                // failure screen opens with the reason text and "back" set.
                if (data == null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("success", false);
                    bundle.putString("reason", "交易验证取消");
                    bundle.putBoolean("back", true);
                    gotoActivity(PayResultActivity.class, bundle);
                    break;
                }
                String result_code = data.getStringExtra("resp_code");//返回码
                String resp_msg = data.getStringExtra("resp_msg");//描述
                data.getStringExtra("signature");//签名值
                data.getStringExtra("sign_method");//签名方法

                String respdata = data.getStringExtra("data");//返回的列表数据

                LogUtils.i("爱农" + "requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + result_code + "," + resp_msg + "," + respdata);

                // "1001" opens the success screen. "2026" only shows the message plus the code and
                // stays on this page. Any other code, null included, opens the failure screen with
                // resp_msg as the reason.
                if ("1001".equals(result_code)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("success", true);
                    gotoActivity(PayResultActivity.class, bundle);
                } else if ("2026".equals(result_code)) {//交易验证取消
                    CustomToast.makeText(AloneWebViewActivity.this, resp_msg + result_code);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("success", false);
                    bundle.putString("reason", resp_msg);
                    bundle.putBoolean("back", true);
                    gotoActivity(PayResultActivity.class, bundle);
                }
                break;
        }
        // super runs for every request code, after the routing above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
