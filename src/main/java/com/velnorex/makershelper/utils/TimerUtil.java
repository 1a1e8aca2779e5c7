package com.velnorex.makershelper.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器工具类
 */
public class TimerUtil {
    /* 计时器 */
    private Timer mTimer;
    /**
     * Bound to the constructing thread's Looper, so create this on the UI thread. All button
     * changes happen here, never on the timer thread.
     */
    private final Handler upHandler = new Handler() {
        private int[] location;
        private int y;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // time is decremented on the timer thread. The first label shows 119.
                    if (time > 0) {
                        mCodeBtn.setEnabled(false);
                        location = new int[2];
                        mCodeBtn.getLocationOnScreen(location);
                        y = location[1];
                        // The label updates only while the button's on-screen top is below 120 px.
                        // Re-enabling at zero is unconditional.
                        if (y > 120) {
                            // Shown as text(119)s. The "s" sits outside the parentheses, unlike
                            // MTTimerUtil.
                            mCodeBtn.setText(btnText + "(" + time + ")" + "s");
                        }
                    } else {
                        mTimer.cancel();
                        mCodeBtn.setEnabled(true);
                        mCodeBtn.setText(btnText);
                    }
                    break;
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

    public long time = 120;
    private Button mCodeBtn;
    private String btnText;
    private Context mcontext;

    public TimerUtil(Context context, Button codeBtn, String text) {
        mcontext = context;
        mCodeBtn = codeBtn;
        btnText = text;
    }

    /* 按钮循环重复执行 */
    public void runTimer() {
        // A daemon timer, so it does not keep the process alive.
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
        // First tick after 100 ms, then one per second, giving about two minutes before the button
        // re-enables.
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
                // One Calendar gives both bounds, with end read before it is moved to 06:00. The
                // millisecond field keeps the current value.
                Calendar now = Calendar.getInstance();
                long systemTime = now.getTimeInMillis();
                now.set(Calendar.HOUR_OF_DAY, 23);
                now.set(Calendar.MINUTE, 00);
                now.set(Calendar.SECOND, 00);
                long dayEnd = now.getTimeInMillis();
                now.set(Calendar.HOUR_OF_DAY, 06);
                long dayStart = now.getTimeInMillis();
                // Between 06:00 and 23:00 today, distantTime is the milliseconds left to 23:00;
                // otherwise it is 0. The handler ignores messages 2 and 3.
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
        // Days are discarded: 3,723,000 ms gives "01:02:03", and 25 hours gives "01:00:00".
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
