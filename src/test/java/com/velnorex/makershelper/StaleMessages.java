package com.velnorex.makershelper;

import android.os.Looper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Ends what an earlier test left running before Robolectric sets up the next one: the app's SMS countdowns keep
 * posting to the main looper from their timer threads for two minutes, and a post that lays out a window of an
 * earlier test while the next one is being set up fails it. Their timer threads are stopped (as leaving the app
 * would) and what reached the main looper after the last test is dropped.
 */
public class StaleMessages implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("java.util.TimerThread".equals(thread.getClass().getName())) {
                stop(thread);
            }
        }
        if (Looper.getMainLooper() != null) {
            ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
            queue.reset();
        }
    }

    /** Does what Timer.cancel() does, for a timer thread whose Timer the app keeps to itself. */
    private static void stop(Thread timerThread) {
        try {
            Field more = timerThread.getClass().getDeclaredField("newTasksMayBeScheduled");
            Field queueField = timerThread.getClass().getDeclaredField("queue");
            more.setAccessible(true);
            queueField.setAccessible(true);
            Object queue = queueField.get(timerThread);
            Method clear = queue.getClass().getDeclaredMethod("clear");
            clear.setAccessible(true);
            synchronized (queue) {
                more.setBoolean(timerThread, false);
                clear.invoke(queue);
                queue.notify();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
