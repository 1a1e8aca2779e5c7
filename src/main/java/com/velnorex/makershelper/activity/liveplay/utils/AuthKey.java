/*
 * Process-wide singleton holding the live service key, secret and space. initAuth overwrites all
 * three, and the getters return null until it has run.
 */
package com.velnorex.makershelper.activity.liveplay.utils;

import android.content.Context;

/**
 * 直播服务的鉴权参数(应用 key、secret 和空间名), 应用启动时设置一次.
 */
public class AuthKey {

    private static AuthKey sInstance;

    private String key;
    private String secret;
    private String space;

    private AuthKey() {
    }

    /**
     * Synchronized so that two threads calling it for the first time still create a single
     * instance.
     */
    public static synchronized AuthKey getInstance() {
        if (sInstance == null) {
            sInstance = new AuthKey();
        }
        return sInstance;
    }

    public void initAuth(Context context, String key, String secret, String space) {
        this.key = key;
        this.secret = secret;
        this.space = space;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    public String getSpace() {
        return space;
    }
}
