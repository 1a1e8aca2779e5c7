// Stand-in for GiraffePlayer (not served by any registry): video renderer stand-in. Only the
// members this app calls; it keeps the url and playing state and renders nothing.
package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.content.res.Configuration;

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

    private final Activity activity;
    private Runnable onComplete;
    private OnInfoListener onInfo;
    private OnErrorListener onError;
    private OnClickFull onClickFull;
    private String url;
    private boolean playing;
    private boolean live;
    private boolean fullScreen;
    private boolean showNavIcon = true;
    private int defaultRetryTime;

    public GiraffePlayer(Activity activity) {
        this.activity = activity;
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
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        playing = false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        playing = false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void toggleFullScreen() {
        fullScreen = !fullScreen;
    }

    public void toggleProFullScreen() {
        fullScreen = true;
    }

    public void toggleRestScreen() {
        fullScreen = false;
    }
}
