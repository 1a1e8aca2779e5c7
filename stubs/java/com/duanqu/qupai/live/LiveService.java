// Stand-in for the Qupai live SDK (not served by any registry): live streaming service stand-in.
// No streaming service exists, so createLive always answers onCreateLiveError on the main thread.
package com.duanqu.qupai.live;

import android.os.Handler;
import android.os.Looper;

public class LiveService {

    private static final LiveService INSTANCE = new LiveService();

    private volatile CreateLiveListener createLiveListener;

    public static LiveService getInstance() {
        return INSTANCE;
    }

    public void setCreateLiveListener(CreateLiveListener listener) {
        this.createLiveListener = listener;
    }

    /** Answers later on the main thread, so a listener set right after this call still hears it. */
    public void createLive(String accessToken, String space, String domain) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CreateLiveListener listener = createLiveListener;
                if (listener != null) {
                    listener.onCreateLiveError(-1, "直播服务不可用");
                }
            }
        });
    }
}
