/*
 * Drives a verification-code countdown on a TextView. runTimer starts a daemon Timer that
 * decrements time once a second and posts message 1. The Handler then disables the view and shows
 * the remaining seconds, and at zero it cancels the timer and restores the label. countDown
 * separately recomputes, every second, the milliseconds until 23:00 into the static distantTime.
 * formatDuring turns such a millisecond count into HH:mm:ss.
 */
package com.velnorex.makershelper.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器工具类
 */
public class MTTimerUtil {
    /* 计时器 */
    private Timer mTimer;
    /**
     * A Handler built without a Looper binds to the constructing thread's looper. The class must
     * therefore be created on a looper thread, normally the UI thread, for the view updates to run
     * there.
     */
    private final Handler upHandler = new Handler() {
        private int[] location;
        private int y;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // time is decremented on the timer thread before each message. Starting from
                    // 120, the view shows 119 down to 1 and is re-enabled on the 120th tick.
                    if (time > 0) {
                        mCodeBtn.setEnabled(false);
                        location = new int[2];
                        mCodeBtn.getLocationOnScreen(location);
                        y = location[1];
                        // The label is only refreshed when the view's top edge lies more than 120
                        // pixels down the screen; otherwise the tick just keeps it disabled.
                        if (y > 120) {
                            String btnStr = btnText + "(" + time + "s)";
                            Utils.formatString2(btnStr, "(", "#01abe6");
                            // For btnText "Get code" and time 59 the raw string is "Get
                            // code(59s)", styled by Utils.formatString3 with the "(" marker and a
                            // colour string.
                            CharSequence charSequence = Utils.formatString3(btnStr, "(", "#01abe6");
                            mCodeBtn.setText(charSequence);
                        }
                    } else {
                        mTimer.cancel();
                        mCodeBtn.setEnabled(true);
                        mCodeBtn.setText(btnText);
                    }
                    break;
                // Messages 2 and 3 from countDown change no view; their only effect is the value
                // left in distantTime.
                case 2:
                    break;
                case 3:
                    break;
            }
        }
    };

    private long mhour;
    private long mmin;
    private long mmsecond;//小时分钟秒;
    private long remainTime;
    public static long distantTime;//距结束时间的剩余毫秒数
    private long curTime;
    private long endTime;
    private Timer timer;
    private TextView timeView;
    TimerTask task;

    /**
     * Remaining seconds; public so a caller can set it before calling runTimer.
     */
    public long time = 120;
    private TextView mCodeBtn;
    private String btnText;
    private Context mcontext;

    public MTTimerUtil(Context context, TextView codeBtn, String text) {
        mcontext = context;
        mCodeBtn = codeBtn;
        btnText = text;
    }

    /* 按钮循环重复执行 */
    public void runTimer() {
        // The Timer is a daemon, first fires after 100 ms and then every second. mTimer is
        // reassigned on each call, and only the Timer it currently holds is cancelled at zero.
        mTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                time--;
                Message msg = upHandler.obtainMessage();
                msg.what = 1;
                upHandler.sendMessage(msg);
            }
        };
        mTimer.schedule(task, 100, 1 * 1000);

    }

    /**
     * 倒计时
     */
    public void countDown() {
        timer = new Timer();

        Calendar c = Calendar.getInstance();
        mhour = c.get(Calendar.HOUR_OF_DAY);
        mmin = c.get(Calendar.MINUTE);
        mmsecond = c.get(Calendar.SECOND);
        task = new TimerTask() {
            @Override
            public void run() {
                Calendar now = Calendar.getInstance();
                long systemTime = now.getTimeInMillis();
                now.set(Calendar.HOUR_OF_DAY, 23);
                now.set(Calendar.MINUTE, 00);
                now.set(Calendar.SECOND, 00);
                long dayEnd = now.getTimeInMillis();
                now.set(Calendar.HOUR_OF_DAY, 06);
                long dayStart = now.getTimeInMillis();
                // The window runs from 06:00 to 23:00 today. The millisecond field is never reset,
                // so it matches systemTime and distantTime is a whole number of seconds; at
                // 22:30:00 it is 1,800,000, and at 23:30 it is 0.
                if (systemTime >= dayStart && systemTime <= dayEnd) {
                    distantTime = dayEnd - systemTime;
                    Message message = upHandler.obtainMessage();
                    message.what = 2;
                    upHandler.sendMessage(message);
                } else {
                    distantTime = 0;
                    upHandler.sendEmptyMessage(3);
                }
            }
        };
        timer.schedule(task, 100, 1 * 1000);
    }

    /**
     * 格式化显示时间
     *
     * @param mss 要格式化的毫秒数
     */
    public static String formatDuring(long mss) {
        // For example 3,725,000 ms gives 1 h, 2 min, 5 s, shown as "01:02:05". Whole days are
        // dropped by the modulo, so 90,000,000 ms (25 h) shows "01:00:00".
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        String hourMinuteS = hours + ":";
        String minS = minutes + ":";
        String secondS = seconds + "";
        if (hours < 10) {
            hourMinuteS = "0" + hours + ":";
        }
        if (minutes < 10) {
            minS = "0" + minutes + ":";
        }
        if (seconds < 10) {
            secondS = "0" + seconds;
        }
        return hourMinuteS + minS + secondS;
    }
}
