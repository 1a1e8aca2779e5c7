/*
 * Hosts a single WebView that loads the URL passed in through newInstance's arguments. JavaScript
 * is enabled and caching is off; the page loads with the base fragment's headers when a network is
 * available and from a bundled error page otherwise. Navigation is handled by a WebViewCotroll
 * client. Activity results under request code 100 become a PayResultActivity launch or a toast.
 */
package com.velnorex.makershelper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.WebViewCotroll;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.activity.mall.PayResultActivity;
import com.velnorex.makershelper.entity.mall.PayTradeOrder;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.OrdersHttpManager;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

public class WebViewFragment extends BaseFragment {
    private String mUrl;

    private WebView mWebView;

    /**
     * Stores the URL under "url", the key onCreateView reads, so it survives fragment re-creation
     * with its arguments.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        Bundle bundle = getArguments();
        // Without arguments mUrl stays null and is still passed to webloadUrl.
        if (bundle != null) {
            mUrl = bundle.getString("url");
            LogUtils.e("商品图文详情链接 = " + mUrl);
        }

        mWebView = (WebView) view.findViewById(R.id.webview);
        mWebView.setFocusable(false);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webloadUrl(mUrl);

        mWebView.setWebChromeClient(new WebChromeClient());
        // The WebViewCotroll client receives the context, this WebView, the request headers and
        // the "fragment" tag.
        mWebView.setWebViewClient(new WebViewCotroll(getContext(), mWebView, getHeaders(), "fragment"));

        return view;
    }

    /**
     * Requests a PayTradeOrder for the bill id. On a non-null result it calls callJnewPay when the
     * user is logged in, or opens MTLoginActivity otherwise; a failure only shows a toast.
     */
    private void rePay(long billId){
        OrdersHttpManager.getInstance().Payment(billId, new BaseHttpManager.OnRequestLinstener<PayTradeOrder>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(getActivity(), msg);
            }

            @Override
            public void onRequestSuccess(PayTradeOrder data) {
                if(data != null) {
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
     * The network check picks the target: the remote URL with headers, or the bundled asset
     * error.html offline.
     */
    private void webloadUrl(String mUrl){
        if (Utils.netWorkAvaiable(getContext())) {
            mWebView.loadUrl(mUrl,getHeaders());
        }
        else {
            mWebView.loadUrl("file:///android_asset/error.html");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With null data a failure result with a cancel reason is shown. Otherwise "1001" opens
        // the success page, "2026" only shows a toast of the message and code and stays on this
        // page, and any other code opens the failure page with resp_msg as the reason and the back
        // flag set.
        switch (requestCode){
            case 100:
                if(data == null) {
                    Bundle bundle=new Bundle();
                    bundle.putBoolean("success",false);
                    bundle.putString("reason","交易验证取消");
                    bundle.putBoolean("back",true);
                    gotoActivity(PayResultActivity.class,bundle);
                } else {
                    String respCode = data.getStringExtra("resp_code");
                    String respMsg = data.getStringExtra("resp_msg");
                    data.getStringExtra("signature");
                    data.getStringExtra("sign_method");
                    String respdata = data.getStringExtra("data");
                    LogUtils.i("爱农requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + respCode + "," + respMsg + "," + respdata);

                    if ("1001".equals(respCode)) {
                        Bundle bundle=new Bundle();
                        bundle.putBoolean("success",true);
                        gotoActivity(PayResultActivity.class,bundle);
                    } else if("2026".equals(respCode)){
                        CustomToast.makeText(getActivity(), respMsg + respCode);
                    } else {
                        Bundle bundle=new Bundle();
                        bundle.putBoolean("success",false);
                        bundle.putString("reason",respMsg);
                        bundle.putBoolean("back",true);
                        gotoActivity(PayResultActivity.class,bundle);
                    }

                }
                break;
        }
        // super runs for every request code, including 100.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
