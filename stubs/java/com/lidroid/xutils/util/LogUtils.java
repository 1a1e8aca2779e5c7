// Stand-in for the xUtils 2 HTTP library (not served by any registry): only the members this app
// calls, forwarding to android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "xUtils";

    private LogUtils() {
    }

    public static void d(String content) {
        Log.d(TAG, String.valueOf(content));
    }

    public static void e(String content) {
        Log.e(TAG, String.valueOf(content));
    }

    public static void i(String content) {
        Log.i(TAG, String.valueOf(content));
    }
}
