/*
 * Adds only a constructor to WebViewFragment, which stores Constant.FIND_URL under the "url"
 * argument key.
 */
package com.velnorex.makershelper.fragment;

import android.os.Bundle;

import com.velnorex.makershelper.http.Constant;

/**
 * 发现页: 创客首页(html/maker/index)的网页, 链接经 WebViewCotroll 处理.
 */
public class FindFragment extends WebViewFragment {

    public FindFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("url", Constant.FIND_URL);
        setArguments(bundle);
    }
}
