/*
 * Shows a web page named by the launching intent's "url" and "title" extras and keeps every
 * navigation inside the WebView. Link clicks are caught in shouldOverrideUrlLoading:
 * "campus-command" links are handled natively, http and https links are reloaded here with
 * getHeaders(), and any other scheme is dropped. A progress bar follows page loading. goPayInfo
 * fetches payment data for an order and sends it to one of two payment paths, and onActivityResult
 * turns the outcome for request code 100 into a PayResultActivity screen.
 */
package com.velnorex.makershelper.activity.allcitly;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.mall.PayResultActivity;
import com.velnorex.makershelper.activity.mall.ValidateTradePwdActivity;
import com.velnorex.makershelper.entity.mall.GoPayModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.OrdersHttpManager;
import com.velnorex.makershelper.widget.CustomDialog;
import com.velnorex.makershelper.widget.CustomToast;

public class MobilePhoneAvtivity extends BaseActivity {

	private WebView mWebView;

	private TextView mBackView;
	private TextView mTitleView;
	private ProgressBar mProgressBar;

	private long orderId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		// Assumes the intent carries extras; without them bundle is null and the reads below
		// throw. orderId falls back to 0 when the extra is missing.
		Bundle bundle = getIntent().getExtras();
		String url = bundle.getString("url");
		orderId = bundle.getLong("orderId", 0);
		LogUtils.i("orderId = " + orderId);
		String title = bundle.getString("title");

		mWebView = (WebView) findViewById(R.id.webview);
		mBackView = (TextView) findViewById(R.id.tv_title_left);
		mTitleView = (TextView) findViewById(R.id.webview_title);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mTitleView.setText(title);

		mWebView.setFocusable(false);
		mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		final WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);

		// Caching is off, so every load, including reloads from the link handler, goes to the
		// network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.loadUrl(url, getHeaders());
		mWebView.setWebViewClient(new WebViewClient() {
			// Returns true for every URL, so the WebView never navigates on its own. Re-calling
			// loadUrl for http and https adds the headers to each page; other schemes such as
			// mailto or tel are silently ignored.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				String scm = uri.getScheme();
				String host = uri.getHost();
				LogUtils.d(url);

				if ("campus-command".equals(scm)) {
					switch (host) {
					case "showproduct":
						CustomToast.makeText(mContext, "详情");
						break;

					default:
						break;
					}
				} else if ("http".equals(uri.getScheme())
						|| "https".equals(uri.getScheme())) {
					view.loadUrl(url, getHeaders());
				}
				
				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Hides the bar when loading finishes and shows it again once a later page starts
				// loading, so one bar serves every navigation.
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
				// The title-bar back text acts like the system back key.
				onBackPressed();
			}
		});
	}

	@SuppressWarnings("unused")
	private void showConfirmDialog(String msg, DialogInterface.OnClickListener positiveClick) {
		new CustomDialog.Builder(this).setMessage(msg)
				.setPositiveButton(R.string.confirm, positiveClick)
				.setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * The progress dialog is dismissed in both callbacks, so it never stays up after the request
	 * ends.
	 */
	private void goPayInfo(long orderId) {
		showProgressDialog();
		OrdersHttpManager.getInstance().goPay(orderId,
				new BaseHttpManager.OnRequestLinstener<GoPayModel>() {
					@Override
					public void onRequestFail(String msg) {
						dismissProgressDialog();
						CustomToast.makeText(MobilePhoneAvtivity.this, msg);
					}

					@Override
					public void onRequestSuccess(GoPayModel data) {
						dismissProgressDialog();
						if (data != null) {
							// Type 1 opens the trade-password screen with the whole GoPayModel
							// under "go_pay". Type 2 passes the trade order to callJnewPay. Any
							// other type, or null data, does nothing after the dialog closes.
							switch (data.getOrderType()) {
							case 1:// 普通支付
								Bundle bundle = new Bundle();
								bundle.putParcelable("go_pay", data);
								gotoActivity(ValidateTradePwdActivity.class,
										bundle);
								break;
							case 2:// 爱农支付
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
			// A null result intent means the called screen returned no data, and this is shown as
			// a cancelled, failed payment.
			if (data == null) {
				Bundle bundle1 = new Bundle();
				bundle1.putBoolean("success", false);
				bundle1.putString("reason", "交易验证取消");
				bundle1.putBoolean("back", true);
				gotoActivity(PayResultActivity.class, bundle1);
			} else {
				String respCode = data.getStringExtra("resp_code");
				String respMsg = data.getStringExtra("resp_msg");
				String signature = data.getStringExtra("signature");
				String signMethod = data.getStringExtra("sign_method");
				String respdata = data.getStringExtra("data");

				LogUtils.i("爱农requestCode: " + requestCode + " resultCode: "
						+ resultCode + " data: " + respCode + "," + respMsg
						+ "," + respdata);
				// Only "1001" counts as success. "2026" just shows the message and code and stays
				// on this page. Every other code opens a failure result with respMsg as the
				// reason.
				if ("1001".equals(respCode)) {
					// 支付凭证提交成功
					Bundle bundle1 = new Bundle();
					bundle1.putBoolean("success", true);
					gotoActivity(PayResultActivity.class, bundle1);
					
				} else if ("2026".equals(respCode)) {// 取消授权
					CustomToast.makeText(this, respMsg + respCode);
				} else {
					Bundle bundle1 = new Bundle();
					bundle1.putBoolean("success", false);
					bundle1.putString("reason", respMsg);
					bundle1.putBoolean("back", true);
					gotoActivity(PayResultActivity.class, bundle1);
				}
			}
			break;

		default:
			break;
		}
		// The superclass still receives the result after it has been handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
