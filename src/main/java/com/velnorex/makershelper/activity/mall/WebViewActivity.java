/*
 * Shows a web page in a WebView, using the "url", "orderId" and optional "title" extras, and sends
 * getHeaders() with each load. webloadUrl is the one load path: onCreate, pull-to-refresh and
 * onNewIntent all go through it. It falls back to a bundled error page when Utils.netWorkAvaiable
 * reports no network. A WebChromeClient drives both the progress bar and the swipe spinner from
 * page progress. Results for request code 100 become PayResultActivity screens, and the back key
 * is first passed to the page's ClickReturn script.
 */
package com.velnorex.makershelper.activity.mall;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.WebViewCotroll;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.entity.mall.GoPayModel;
import com.velnorex.makershelper.entity.mall.PayTradeOrder;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.OrdersHttpManager;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomDialog;
import com.velnorex.makershelper.widget.CustomToast;

public class WebViewActivity extends BaseActivity {
    private WebView mWebView;
    private SwipeRefreshLayout swipeLayout;
    private TextView mBackView;
    private View ic_title;
    private TextView mTitleView;
    private ProgressBar mProgressBar;
    /**
     * Order id from the extras, 0 when absent; onNewIntent replaces it.
     */
    private long orderId;
    /**
     * Holds the URL as received, without the titleBar parameter, because webloadUrl only changes
     * its own parameter copy; pull-to-refresh reloads from this field.
     */
    private String url;
    
    /**
     * While this is false, a back press is passed to the page and then reported as unhandled, so
     * super.onKeyDown and its default back handling are skipped.
     */
    private boolean isBlck = false;//是否回退

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");
        // A missing orderId yields 0.
        orderId = bundle.getLong("orderId", 0l);
        LogUtils.i("orderId = "+orderId);
        String title = bundle.getString("title");
        mWebView = (WebView) findViewById(R.id.webview);
        ic_title = findViewById(R.id.ic_title);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mBackView = (TextView) findViewById(R.id.tv_title_left);
        mTitleView = (TextView) findViewById(R.id.tv_title_content);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);


        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The spinner starts off; the chrome client turns it on once the page reports progress
        // below 100.
        swipeLayout.setRefreshing(false);

        initListener();
        // The title bar stays hidden unless a non-empty title extra is given; only then does the
        // back text get this activity as its click listener, which onClick handles.
        ic_title.setVisibility(View.GONE);
        if (title != null && !"".equals(title)) {
            mTitleView.setText(title);
            mBackView.setOnClickListener(this);
            ic_title.setVisibility(View.VISIBLE);
        }

        mWebView.setFocusable(true);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE makes every load, refreshes included, fetch from the network instead of
        // the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webloadUrl(url);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the spinner and the bar are both cleared.
                if (newProgress == 100) {
                    swipeLayout.setRefreshing(false);
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    // The bar is shown and the spinner started only when the bar goes from hidden
                    // to visible, so later callbacks just update the value; for example, progress
                    // 10 shows the bar and 40 only moves it.
                    if (View.GONE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                        if (!swipeLayout.isRefreshing())
                            swipeLayout.setRefreshing(true);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });

        mWebView.setWebViewClient(new WebViewCotroll(this, mWebView, getHeaders(), "act"));
    }

    /**
     * When the activity is reused, it reloads with the new url and orderId and installs a fresh
     * WebViewCotroll with the current headers; a missing orderId gives 0.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Log.i("pwx", "执行了WWEBVIEWactivity的onNewIntent");
            url = intent.getStringExtra("url");
            orderId = intent.getLongExtra("orderId", 0l);
            Log.i("pwx", "orderId = " + orderId + "    ,url = " + url);
            webloadUrl(url);
            mWebView.setWebViewClient(new WebViewCotroll(this, mWebView, getHeaders(), "act"));
        }
    }

    /**
     * Adds titleBar=1 unless it is already there, joined with "&" when the URL has a query and "?"
     * otherwise; e.g. "page?a=1" becomes "page?a=1&titleBar=1" and "page" becomes
     * "page?titleBar=1". Null or empty URLs are passed on unchanged.
     */
    private void webloadUrl(String url) {
        if (url != null && !"".equals(url)) {
            if (url.contains("?")) {
                if (!url.contains("titleBar=1")) {
                    url = url + "&titleBar=1";
                }
            } else {
                if (!url.contains("titleBar=1")) {
                    url = url + "?titleBar=1";
                }
            }
        }

        // With no network the bundled asset error.html is loaded instead, and no headers are sent.
        if (Utils.netWorkAvaiable(this)) {
            mWebView.loadUrl(url, getHeaders());
        } else {
            mWebView.loadUrl("file:///android_asset/error.html");
        }
    }

    private void initListener() {
        // Refresh reloads the url field, so after onNewIntent it reloads the newest address.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webloadUrl(url);
            }
        });
    }

    /**
     * Builds a CustomDialog with the given message, a confirm button that runs clickListener and a
     * cancel button that has no listener.
     */
    private void showConfirmDialog(String title, DialogInterface.OnClickListener clickListener) {
        new CustomDialog.Builder(this).setMessage(title).setPositiveButton(R.string.confirm, clickListener)
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Shows a progress dialog, then asks the server for pay info on the order; both callbacks
     * dismiss the dialog first. Order type 1 opens ValidateTradePwdActivity with the model under
     * "go_pay", and type 2 pays at once via callJnewPay; other types and null data do nothing.
     */
    private void goPayInfo(long orderId) {
        showProgressDialog();
        OrdersHttpManager.getInstance().goPay(orderId, new BaseHttpManager.OnRequestLinstener<GoPayModel>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(WebViewActivity.this, msg);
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
                    }
                }
            }
        });
    }

    /**
     * Every back press first runs the page's ClickReturn() JavaScript; other keys go straight to
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键交给网页处理
            mWebView.loadUrl("javascript:ClickReturn()");
            if (!isBlck) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * For request code 100, every outcome except "2026" opens PayResultActivity: "1001" with
     * success true, and any other code as a failure that carries resp_msg as its reason and back
     * set to true. Code "2026" only shows a toast with the message and the code joined. Other
     * request codes only reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 100:
                if (data == null){ // 交易验证取消
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("success", false);
                    bundle.putString("reason", "交易验证取消");
                    bundle.putBoolean("back",true);
                    gotoActivity(PayResultActivity.class, bundle);
                }else{
                    String respCode = data.getStringExtra("resp_code");
                    String respMsg = data.getStringExtra("resp_msg");
                    String sign = data.getStringExtra("signature");
                    String signMethod = data.getStringExtra("sign_method");
                    String respdata = data.getStringExtra("data");
                    LogUtils.i("爱农requestCode: " + requestCode + " resultCode: " + resultCode + " data: "
                            + respCode + "," + respMsg + "," + respdata);

                    if ("1001".equals(respCode)) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("success", true);
                        gotoActivity(PayResultActivity.class, bundle);
                    } else if ("2026".equals(respCode)) {
                        CustomToast.makeText(this, respMsg + respCode);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("success", false);
                        bundle.putString("reason", respMsg);
                        bundle.putBoolean("back",true);
                        gotoActivity(PayResultActivity.class, bundle);
                    }
                }

                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches a PayTradeOrder for the order with no progress dialog. On success with data, it pays
     * via callJnewPay if checkIsLogin passes and opens MTLoginActivity otherwise; on failure it
     * shows the message as a toast.
     */
    private void rePay(long orderId) {
        OrdersHttpManager.getInstance().Payment(orderId, new BaseHttpManager.OnRequestLinstener<PayTradeOrder>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(WebViewActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(PayTradeOrder data) {
                if (data != null) {
                    if (checkIsLogin()) {
                        callJnewPay(data, "");
                    } else {
                        gotoActivity(MTLoginActivity.class);
                    }
                }
            }
        });
    }


    /**
     * Only the title-bar back text closes the activity, and its listener is set only when a title
     * was given.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
        }
    }
}
