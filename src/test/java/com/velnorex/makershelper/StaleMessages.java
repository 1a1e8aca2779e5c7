package com.velnorex.makershelper;

import android.os.Looper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

/**
 * Drops what reached the main looper after the last test ended (the app's SMS countdowns keep posting from their
 * timer threads for two minutes), so that it never lays out a window of an earlier test while Robolectric sets up
 * the next one.
 */
public class StaleMessages implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (Looper.getMainLooper() != null) {
            ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
            queue.reset();
        }
    }
}
