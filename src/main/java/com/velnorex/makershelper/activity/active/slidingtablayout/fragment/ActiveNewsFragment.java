/*
 * Shows a web page inside a fragment, with a progress bar and an empty-state view. newInstance
 * stores a URL and a mark in the fragment arguments. onCreateView reads them back, looks up the
 * views, then sets up and loads the WebView. A WebChromeClient drives the progress bar, and
 * WebViewCotroll receives the headers from getHeaders. A null or empty URL makes the empty-state
 * view visible. The title bar and pull-to-refresh are turned off on this page.
 */
package com.velnorex.makershelper.activity.active.slidingtablayout.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.WebViewCotroll;
import com.velnorex.makershelper.fragment.BaseFragment;
import com.velnorex.makershelper.mview.ExceptionView;
import com.velnorex.makershelper.mview.MTAndySwipeRefreshLayout;

public class ActiveNewsFragment extends BaseFragment {

    private ExceptionView ept_view;

    /**
     * 新闻
     */


    private WebView webview;
    /**
     * Read from the "newsUrl" argument. It may be null or empty.
     */
    private String newsUrl;
    private ProgressBar mProgressBar;
    //为1时在url上追加titleBar=1
    private int typeMark;
    private View ic_title;
    //下拉刷新
    private MTAndySwipeRefreshLayout swipeRefreshLayout;

    public ActiveNewsFragment() {

    }


    /**
     * Values go into the arguments bundle, which the framework keeps when it recreates the
     * fragment. Fields set here would be lost.
     */
    public static ActiveNewsFragment newInstance(Context mContext, String str, int markType) {
        Bundle bundle = new Bundle();
        bundle.putString("newsUrl", str);
        bundle.putInt("typeMark", markType);
        ActiveNewsFragment fragment = new ActiveNewsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_webview, container, false);
        Bundle bundle = getArguments();
        // Arguments exist only when the fragment was built through newInstance.
        newsUrl = bundle.getString("newsUrl");
        typeMark = bundle.getInt("typeMark", 0);
        initWidgetView(view);
        initWebView();

        return view;
    }

    @Override
    public void onClick(View v) {

    }

    private void initWidgetView(View view) {
        ic_title = view.findViewById(R.id.ic_title);
        ic_title.setVisibility(View.GONE);
        webview = (WebView) view.findViewById(R.id.webview);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        ept_view = (ExceptionView) view.findViewById(R.id.ept_view);
        ept_view.setViewData(R.drawable.ex_news, "暂无资讯", "去其他页面看看吧", false, null);
        swipeRefreshLayout = (MTAndySwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Disabling the layout turns off pull-to-refresh for this page.
        swipeRefreshLayout.setEnabled(false);

    }


    private void initWebView() {
        webview.setFocusable(false);//使页面获取不到焦点，输入框中光标不能出现
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);//允许使用js
        /**
         * WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
         * 设置js可以直接打开窗口，如window.open()，默认为false
         * true是默认允许使用javascript打开新windows
         */
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        //不使用缓存:
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Clients are set before loadUrl so the first load already reports progress and is handled
        // by WebViewCotroll.
        setWebViewParam();
        webloadUrl(newsUrl, typeMark);
    }


    private void webloadUrl(String url, int mark) {
        // The titleBar parameter is appended only for a non-empty URL with mark 1.
        if (url != null && !"".equals(url)) {
            ept_view.setVisibility(View.GONE);
            if (1 == mark) {
                // For example, "a.html?id=3" becomes "a.html?id=3&titleBar=1", while "a.html"
                // becomes "a.html?titleBar=1". A URL that already contains titleBar=1 is left as
                // it is.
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
        } else {
            ept_view.setVisibility(View.VISIBLE);
        }
        // getHeaders supplies the extra request headers sent with this load.
        webview.loadUrl(url, getHeaders());
    }

    /**
     * 设置WebChromeClient和WebViewClient
     */
    private void setWebViewParam() {
        webview.setWebChromeClient(new WebChromeClient() {
            //加载进度回调在此
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it again if hidden and sets its
                // progress, so a new load brings it back.
                if (newProgress == 100) {
                    //progressBar隐藏
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    //progressBar显示进度
                    if (View.GONE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        webview.setWebViewClient(new WebViewCotroll(getContext(), webview, getHeaders(), "fragment"));
    }


}
