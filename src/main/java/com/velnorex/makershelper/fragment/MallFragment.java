/*
 * Adds only a constructor to WebViewFragment, which stores Constant.SHOP_URL under the "url"
 * argument key.
 */
package com.velnorex.makershelper.fragment;

import android.os.Bundle;

import com.velnorex.makershelper.http.Constant;

/**
 * 商城页: 商城首页(html/shop/index)的网页, 链接经 WebViewCotroll 处理.
 */
public class MallFragment extends WebViewFragment {

    public MallFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("url", Constant.SHOP_URL);
        setArguments(bundle);
    }
}
