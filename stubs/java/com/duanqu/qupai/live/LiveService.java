// Stand-in for the Qupai live SDK (not served by any registry): live streaming service stand-in.
// createLive asks the live service at the given domain (its server side is on the campus-api stand-in,
// <domain>/create) for a stream of the signed-in user and answers with its push and play URLs; startPush
// and stopPush tell the service that the camera starts or stops pushing to a push URL (<domain>/push/<stream>
// ?auth_key=...): the service plays the stream while it is pushed. No video is encoded. Answers come on the
// main thread, so a listener set right after a call still hears it.
package com.duanqu.qupai.live;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LiveService {

    /** Hears whether the service took the pushed stream. */
    public interface PushListener {
        void onPushSuccess();

        void onPushError(int errorCode, String message);
    }

    private static final LiveService INSTANCE = new LiveService();

    private volatile CreateLiveListener createLiveListener;

    public static LiveService getInstance() {
        return INSTANCE;
    }

    public void setCreateLiveListener(CreateLiveListener listener) {
        this.createLiveListener = listener;
    }

    public void createLive(String accessToken, String space, String domain) {
        call(domain + "/create", "accessToken=" + enc(accessToken) + "&space=" + enc(space), new Answer() {
            @Override
            public void done(int code, String msg, JSONObject data) {
                CreateLiveListener listener = createLiveListener;
                if (listener == null) {
                    return;
                }
                if (code == 0 && data != null) {
                    listener.onCreateLiveSuccess(data.optString("pushUrl"), data.optString("playUrl"));
                } else {
                    listener.onCreateLiveError(code, msg);
                }
            }
        });
    }

    public void startPush(String pushUrl, PushListener listener) {
        push(pushUrl, "publish", listener);
    }

    public void stopPush(String pushUrl, PushListener listener) {
        push(pushUrl, "unpublish", listener);
    }

    private void push(String pushUrl, String action, final PushListener listener) {
        Uri uri = Uri.parse(pushUrl);
        String endpoint = pushUrl.substring(0, pushUrl.lastIndexOf('/', pushUrl.indexOf('?') < 0 ? pushUrl.length()
                : pushUrl.indexOf('?')));
        call(endpoint, "stream=" + enc(uri.getLastPathSegment()) + "&auth_key=" + enc(uri.getQueryParameter("auth_key"))
                + "&action=" + action, new Answer() {
            @Override
            public void done(int code, String msg, JSONObject data) {
                if (listener == null) {
                    return;
                }
                if (code == 0) {
                    listener.onPushSuccess();
                } else {
                    listener.onPushError(code, msg);
                }
            }
        });
    }

    private interface Answer {
        void done(int code, String msg, JSONObject data);
    }

    private static void call(final String url, final String form, final Answer answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String msg = "直播服务不可用";
                JSONObject data = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(form.getBytes("UTF-8"));
                    }
                    if (c.getResponseCode() == 200) {
                        JSONObject reply = new JSONObject(read(c.getInputStream()));
                        code = reply.optInt("code", -1);
                        msg = reply.optString("msg");
                        data = reply.optJSONObject("data");
                    }
                } catch (Exception e) {
                    // the service can't be reached: answered as unavailable
                }
                final int fCode = code;
                final String fMsg = msg;
                final JSONObject fData = data;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.done(fCode, fMsg, fData);
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = i.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
