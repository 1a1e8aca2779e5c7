package com.velnorex.makershelper;

import android.os.Looper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Ends what an earlier test left running before Robolectric sets up the next one: the app's SMS countdowns keep
 * posting to the main looper from their timer threads for two minutes, and a post that lays out a window of an
 * earlier test while the next one is being set up fails it. Their timer threads are stopped (as leaving the app
 * would), requests still in flight are let end (5 s at most), and what reached the main looper after the last test
 * is dropped.
 */
public class StaleMessages implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("java.util.TimerThread".equals(thread.getClass().getName())) {
                stop(thread);
            }
        }
        long end = System.currentTimeMillis() + 5000;
        while (appCodeRunsElsewhere() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (Looper.getMainLooper() != null) {
            ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
            queue.reset();
        }
    }

    /** Whether a thread other than this one runs the app's or its HTTP client's code (a request of an earlier test). */
    private static boolean appCodeRunsElsewhere() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.velnorex.") || frame.getClassName().startsWith("com.lidroid.")) {
                    return true;
                }
            }
        }
        return false;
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
