// Stand-in for the JPush SDK (not served by any registry): push service stand-in. Only the members
// this app calls, as no-ops; no push messages ever arrive.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
