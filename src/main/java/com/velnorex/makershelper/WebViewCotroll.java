package com.velnorex.makershelper;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnorex.makershelper.activity.BaseActivity;

import java.util.Map;

/**
 * WebViewClient for the app's web pages. Links go through the host activity's own link handling
 * (BaseActivity.createLinkClient: campus-command:// opens native screens, http(s) pages get
 * titleBar=1 and the app headers). With tag "fragment" the page sits inside a screen that has
 * other content, so campus-command://goback steps back in the page's history while it can,
 * instead of leaving the screen. A host that is not a BaseActivity loads links in place with the
 * given headers.
 */
public class WebViewCotroll extends WebViewClient {

    private final WebViewClient links;
    private final Map<String, String> headers;
    private final String tag;

    public WebViewCotroll(Context context, WebView webView, Map<String, String> headers, String tag) {
        BaseActivity host = findHost(context);
        this.links = host != null ? host.createLinkClient(webView) : null;
        this.headers = headers;
        this.tag = tag;
    }

    private static BaseActivity findHost(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof BaseActivity) {
                return (BaseActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if ("fragment".equals(tag) && "campus-command".equals(uri.getScheme())
                && "goback".equals(uri.getHost()) && view.canGoBack()) {
            view.goBack();
            return true;
        }
        if (links != null) {
            return links.shouldOverrideUrlLoading(view, url);
        }
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            view.loadUrl(url, headers);
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (links != null) {
            links.onPageStarted(view, url, favicon);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (links != null) {
            links.onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (links != null) {
            links.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
            view.loadUrl("file:///android_asset/error.html");
        }
    }
}
