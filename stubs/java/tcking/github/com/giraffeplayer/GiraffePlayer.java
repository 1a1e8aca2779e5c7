// Stand-in for GiraffePlayer (not served by any registry): video renderer stand-in. Only the
// members this app calls. It decodes nothing: play(url) fetches the HLS playlist at the url on a worker
// thread and, like an HLS player, reloads a live playlist (one without #EXT-X-ENDLIST) every target
// duration; a playlist that can't be had stops playback and goes to the OnErrorListener (what 1, extra the
// HTTP status or -1). In the activity's app_video_box it shows what it plays and a full-screen button that
// calls the OnClickFull listener; toggleFullScreen turns the screen to landscape and back.
package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GiraffePlayer {

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    public interface OnErrorListener {
        void onError(int what, int extra);
    }

    public interface OnClickFull {
        void clickFull();
    }

    private static final long RELOAD_MS = 1000;

    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Runnable onComplete;
    private OnInfoListener onInfo;
    private OnErrorListener onError;
    private OnClickFull onClickFull;
    private String url;
    private boolean playing;
    private boolean paused;
    private boolean live;
    private boolean fullScreen;
    private boolean showNavIcon = true;
    private int defaultRetryTime;
    /** Counts plays, so that an answer for an earlier play is dropped. */
    private int session;
    private TextView status;

    public GiraffePlayer(Activity activity) {
        this.activity = activity;
        int id = activity.getResources().getIdentifier("app_video_box", "id", activity.getPackageName());
        View box = id == 0 ? null : activity.findViewById(id);
        if (box instanceof ViewGroup) {
            LinearLayout bar = new LinearLayout(activity);
            status = new TextView(activity);
            status.setTag("app_video_status");
            status.setTextColor(0xffffffff);
            TextView full = new TextView(activity);
            full.setTag("app_video_fullscreen");
            full.setText("全屏");
            full.setTextColor(0xffffffff);
            full.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickFull != null) {
                        onClickFull.clickFull();
                    }
                }
            });
            bar.addView(status, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bar.addView(full);
            ((ViewGroup) box).addView(bar);
        }
    }

    public GiraffePlayer onComplete(Runnable callback) {
        this.onComplete = callback;
        return this;
    }

    public GiraffePlayer onInfo(OnInfoListener listener) {
        this.onInfo = listener;
        return this;
    }

    public GiraffePlayer onError(OnErrorListener listener) {
        this.onError = listener;
        return this;
    }

    public void setOnClickFullListener(OnClickFull listener) {
        this.onClickFull = listener;
    }

    public GiraffePlayer setDefaultRetryTime(int retryTime) {
        this.defaultRetryTime = retryTime;
        return this;
    }

    public GiraffePlayer setShowNavIcon(boolean show) {
        // Only stored in this stub. GiraffePlayer also shows or hides its back icon at once.
        this.showNavIcon = show;
        return this;
    }

    public GiraffePlayer live(boolean isLive) {
        this.live = isLive;
        return this;
    }

    public boolean isLive() {
        return live;
    }

    public void play(String url) {
        this.url = url;
        this.playing = url != null;
        this.paused = false;
        show(url);
        load(++session);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        playing = false;
        session++;
        show(null);
    }

    public void onPause() {
        // Only sets a flag in this stub. GiraffePlayer pauses its video view here, and its
        // onResume restarts the video; this stub's onResume fetches the playlist again instead.
        paused = true;
    }

    public void onResume() {
        if (paused && playing) {
            paused = false;
            load(++session);
        }
    }

    public void onDestroy() {
        stop();
    }

    /**
     * Empty in this stub. In GiraffePlayer this method reads portrait or landscape from newConfig
     * and lays out its controls again, so a rotation here changes nothing on screen.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void toggleFullScreen() {
        // This stub flips its own flag. GiraffePlayer instead reads the screen's current
        // orientation to choose the other one.
        fullScreen = !fullScreen;
        activity.setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void toggleProFullScreen() {
        fullScreen = true;
    }

    public void toggleRestScreen() {
        fullScreen = false;
    }

    private void show(String text) {
        if (status != null) {
            status.setText(text == null ? "" : text);
        }
    }

    /** Fetches the playlist of this play; a live one is fetched again after RELOAD_MS while it plays. */
    private void load(final int mine) {
        final String target = url;
        if (target == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String body = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
                    code = c.getResponseCode();
                    if (code == 200) {
                        body = read(c.getInputStream());
                    }
                } catch (Exception e) {
                    code = -1;
                }
                final int fCode = code;
                final String playlist = body;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(mine, fCode, playlist);
                    }
                });
            }
        }).start();
    }

    private void answer(final int mine, int code, String playlist) {
        if (mine != session || !playing || paused) {
            return;
        }
        if (playlist == null || !playlist.startsWith("#EXTM3U")) {
            stop();
            if (onError != null) {
                onError.onError(1, code);
            }
        } else if (!playlist.contains("#EXT-X-ENDLIST")) {
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mine == session && playing && !paused) {
                        load(mine);
                    }
                }
            }, RELOAD_MS);
        }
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
}
