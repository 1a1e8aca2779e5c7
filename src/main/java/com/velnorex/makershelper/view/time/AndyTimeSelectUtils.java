/*
 * Shows bottom popup pickers for a time or a date and reports the choice to a Handler as a message
 * whose Bundle holds the picked text under "time". popSelectTime offers a day offset from today
 * plus hour and minute wheels, and rejects picks that are earlier than now or fall in a later year
 * with a toast. popSelectTimeYMD offers year, month and day wheels and keeps its state in static
 * fields. initData and setDate seed that state, calDays sets totalDay, the wheel listeners update
 * it, and the confirm button reads selectYear, selectMonth and selectDay. Because the state is
 * static, two year-month-day popups open at once would share it.
 */
package com.velnorex.makershelper.view.time;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.adapter.time.DayArrayAdapter;
import com.velnorex.makershelper.adapter.time.TENumericWheelAdapter;
import com.velnorex.makershelper.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AndyTimeSelectUtils {

    /**
     * Year range of the year wheel, inclusive at both ends: index 0 is MIN_YEAR and index 103 is
     * MAX_YEAR.
     */
    static int MAX_YEAR = 2100;
    static int MIN_YEAR = 1997;

    /**
     * Adapters are static so the wheel listeners can read item text from them; the dismiss
     * listener sets them back to null.
     */
    static TENumericWheelAdapter mYearAdapter;
    static TENumericWheelAdapter mMonthAdapter;
    static TENumericWheelAdapter mDayAdapter;

    /**
     * Text the confirm button joins into the result; setDate fills it first, then each wheel's
     * listener replaces it.
     */
    private static String selectYear;
    private static String selectMonth;
    private static String selectDay;

    /**
     * Numeric values used to place the wheels; the year listener updates currentYear so a later
     * month change counts days for the picked year.
     */
    private static int currentYear;
    private static int currentMonth;
    private static int currentDay;

    /**
     * Number of days in the month last passed to calDays; it sizes the day wheel.
     */
    private static int totalDay;

    public static void popSelectTime(final Context context, View rootView, final Handler mHandler, final int msgWhat, String title) {
        // Current hour and minute, used to start the hour and minute wheels at the present time.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTimeInMillis(date.getTime());
        final int h = calendar.get(Calendar.HOUR_OF_DAY);
        final int m = calendar.get(Calendar.MINUTE);

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_select_time_layout, null);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final TextView tv_title_left = (TextView) view.findViewById(R.id.tv_title_left);
        final TextView tv_title_center = (TextView) view.findViewById(R.id.tv_title_center);
        tv_title_center.setText(title);
        final TextView tv_title_right = (TextView) view.findViewById(R.id.tv_title_right);
        tv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        final TEWheelVerticalView mDay = (TEWheelVerticalView) view.findViewById(R.id.day);
        DayArrayAdapter dayAdapter = new DayArrayAdapter(context, calendar);
        mDay.setViewAdapter(dayAdapter);
        mDay.setCurrentItem(dayAdapter.getToday());
        mDay.setCyclic(false);

        final TEWheelVerticalView mHour = (TEWheelVerticalView) view.findViewById(R.id.hour);
        // The hour wheel lists 0..23 and the minute wheel 0..59, so an item index equals its value
        // and the confirm handler can use getCurrentItem directly.
        TENumericWheelAdapter tenumeric1 = new TENumericWheelAdapter(context, 0, 23, "%02d");
        tenumeric1.setTextSize(22);
        mHour.setViewAdapter(tenumeric1);
        mHour.setCyclic(true);
        mHour.setCurrentItem(h);

        final TEWheelVerticalView mMinins = (TEWheelVerticalView) view.findViewById(R.id.mins);
        TENumericWheelAdapter tenumeric2 = new TENumericWheelAdapter(context, 0, 59, "%02d");
        tenumeric2.setTextSize(22);
        mMinins.setViewAdapter(tenumeric2);
        mMinins.setCyclic(true);
        mMinins.setCurrentItem(m);

        window.setFocusable(true);
        window.setTouchable(true);
        window.setAnimationStyle(R.style.anim_popup_dir);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        window.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh "now" is taken on each tap, and the chosen day offset is added to it.
                Calendar calendar = Calendar.getInstance(Locale.US);
                String result;
                String h = "" + mHour.getCurrentItem();
                String m = "" + mMinins.getCurrentItem();
                // Pads to two digits to match the "HH:mm" layout, e.g. hour 7 becomes "07".
                if (mHour.getCurrentItem() < 10) {
                    h = "0" + mHour.getCurrentItem();
                }
                if (mMinins.getCurrentItem() < 10) {
                    m = "0" + mMinins.getCurrentItem();
                }

                Log.e("hcc", "mDay.getCurrentItem()-->>" + mDay.getCurrentItem());
                // Day count of the current year by the divisible-by-four rule; a day index equal
                // to it takes today's date instead of an offset.
                int totalDay = Calendar.getInstance().get(Calendar.YEAR) % 4 == 0 ? 366 : 365;
                if (mDay.getCurrentItem() == totalDay) {

                    String str = Utils.formatDateToString(calendar.getTime(), "yyyy-MM-dd");
                    result = str + " " + h + ":" + m;
                } else {
                    // The day index is treated as an offset from today: day of year 100 plus index
                    // 3 gives day 103. The lenient Calendar rolls a sum past the year end into the
                    // next year, e.g. day 360 plus 10 lands early next year.
                    calendar.set(Calendar.DAY_OF_YEAR, mDay.getCurrentItem() + calendar.get(Calendar.DAY_OF_YEAR));
                    String str = Utils.formatDateToString(calendar.getTime(), "yyyy-MM-dd");
                    // Reads the year before the first '-' so a pick that rolled into a later year
                    // is rejected below.
                    int indexOf = str.indexOf("-", 0);
                    String substring = str.substring(0, indexOf);
                    int s = Integer.parseInt(substring);
                    if (s > Calendar.getInstance().get(Calendar.YEAR)) {
                        Toast.makeText(context, "时间难倒流，请重新选择。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    result = str + " " + h + ":" + m;
                }
                String currentTime = Utils.formatDateToString(new Date(), "yyyy-MM-dd HH:mm");
                // Both strings use the zero-padded "yyyy-MM-dd HH:mm" layout, so text order
                // matches time order. A positive result means the pick is earlier than now, e.g.
                // the same day at 08:00 while it is 09:30.
                if (currentTime.compareTo(result) > 0) {
                    Toast.makeText(context, "时间难倒流，请重新选择。", Toast.LENGTH_SHORT).show();
                    return;
                }
                Message msg = new Message();
                msg.what = msgWhat;
                Bundle bundle = new Bundle();
                bundle.putString("time", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                window.dismiss();
            }
        });
    }

    /**
     * Year, month and day popup whose confirm button sends "year-month-day 00:00:00" under "time".
     * initData runs first to reset the static state to today, so the wheels open on the current
     * date and confirming without scrolling still yields today.
     */
    public static void popSelectTimeYMD(final Context context, View rootView, final Handler mHandler, final int msgWhat, String title) {

        initData();
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_select_ymd_layout, null);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final TextView tv_title_left = (TextView) view.findViewById(R.id.tv_title_left);
        final TextView tv_title_center = (TextView) view.findViewById(R.id.tv_title_center);
        tv_title_center.setText(title);
        final TextView tv_title_right = (TextView) view.findViewById(R.id.tv_title_right);
        tv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });


        final TEWheelVerticalView mYear = (TEWheelVerticalView) view.findViewById(R.id.year);
        // The year wheel spans MIN_YEAR..MAX_YEAR, and setYear converts a year into its index.
        mYearAdapter = new TENumericWheelAdapter(context, MIN_YEAR, MAX_YEAR, "%04d");
        mYear.setViewAdapter(mYearAdapter);
        mYear.setCurrentItem(setYear(currentYear));

        final TEWheelVerticalView mMonth = (TEWheelVerticalView) view.findViewById(R.id.month);
        mMonthAdapter = new TENumericWheelAdapter(context, 1, 12, "%02d");
        mMonth.setViewAdapter(mMonthAdapter);
        mMonth.setCurrentItem(setMonth(currentMonth));

        // totalDay must be set for the starting month before the day wheel is sized from it; the
        // day index is the day minus one.
        calDays(currentYear, currentMonth);
        final TEWheelVerticalView mDay = (TEWheelVerticalView) view.findViewById(R.id.day);
        mDayAdapter = new TENumericWheelAdapter(context, 1, totalDay, "%02d");
        mDay.setViewAdapter(mDayAdapter);
        mDay.setCurrentItem(currentDay - 1);

        mYear.addChangingListener(new TEOnWheelChangedListener() {
            @Override
            public void onChanged(TEAbstractWheel wheel, int oldValue, int newValue) {
                // The picked year is kept as text for the result and as a number for later day
                // counts.
                String currentText = (String) mYearAdapter.getItemText(wheel.getCurrentItem());
                selectYear = currentText;
                currentYear = Integer.parseInt(currentText);
                // The month wheel gets a new 1..12 adapter and returns to its first item.
                TENumericWheelAdapter mMonthAdapter = new TENumericWheelAdapter(context, 1, 12, "%02d");
                mMonth.setViewAdapter(mMonthAdapter);
                mMonth.setCurrentItem(0);
            }
        });
        mMonth.addChangingListener(new TEOnWheelChangedListener() {
            @Override
            public void onChanged(TEAbstractWheel wheel, int oldValue, int newValue) {
                String currentText = (String) mMonthAdapter.getItemText(wheel.getCurrentItem());
                selectMonth = currentText;

                Log.e("hcc", "currentYear-1111->>" + currentYear);
                Log.e("hcc", "totalDay-111->>" + totalDay);
                Log.e("hcc", "selectMonth-111->>" + Integer.parseInt(currentText));

                // Recounts days for currentYear and the picked month, then rebuilds the day wheel
                // as 1..totalDay and returns it to day 1, e.g. February of a non-leap year gives
                // 28 items.
                calDays(currentYear, Integer.parseInt(currentText));

                Log.e("hcc", "currentYear--23222>>" + currentYear);
                Log.e("hcc", "totalDay--23222>>" + totalDay);

                mDayAdapter = new TENumericWheelAdapter(context, 1, totalDay, "%02d");
                mDay.setViewAdapter(mDayAdapter);
                mDay.setCurrentItem(0);
            }
        });
        mDay.addChangingListener(new TEOnWheelChangedListener() {
            @Override
            public void onChanged(TEAbstractWheel wheel, int oldValue, int newValue) {
                String currentText = (String) mDayAdapter.getItemText(wheel.getCurrentItem());
                // The stored text is already two digits because the day adapter uses "%02d".
                selectDay = currentText;
            }
        });


        window.setFocusable(true);
        window.setTouchable(true);
        window.setAnimationStyle(R.style.anim_popup_dir);
        // On dismiss, the static adapters, which were built with the popup's Context, are
        // released.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mYearAdapter = null;
                mMonthAdapter = null;
                mDayAdapter = null;
            }
        });
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        window.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month and day are two-digit padded whether set by setDate or picked on the
                // wheels, so month 3 appears as "03".
                String result = selectYear + "-" + selectMonth + "-" + selectDay + " 00:00:00";
                Log.e("hcc", "result-->>" + result);
                Message msg = new Message();
                msg.what = msgWhat;
                Bundle bundle = new Bundle();
                bundle.putString("time", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                window.dismiss();
            }
        });
    }

    /**
     * Sets totalDay to the length of the given month under the Gregorian leap rule, so February
     * 1900 gives 28 and February 2000 gives 29. A month outside 1..12 leaves totalDay unchanged.
     */
    public static void calDays(int year, int month) {
        boolean leayyear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;

        for (int i = 1; i <= 12; i++) {
            switch (month) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12: {
                    totalDay = 31;
                }
                break;

                case 4:
                case 6:
                case 9:
                case 11: {
                    totalDay = 30;
                }
                break;

                case 2: {
                    if (leayyear) {
                        totalDay = 29;
                    } else {
                        totalDay = 28;
                    }

                }
                break;

            }
        }

    }

    /**
     * Counts steps from MIN_YEAR up to year to get its wheel index, e.g. 2024 gives 27. A year
     * outside the range stops at MAX_YEAR - MIN_YEAR, which is 103.
     */
    public static int setYear(int year) {

        int yearIndex = 0;
        for (int i = MIN_YEAR; i < MAX_YEAR && i != year; i++) {
            yearIndex++;
        }

        return yearIndex;
    }

    /**
     * Converts a 1-based month to its 0-based wheel index, e.g. 3 gives 2. Month 12, or any value
     * outside 1..11, gives 11.
     */
    public static int setMonth(int month) {

        int monthIndex = 0;
        for (int i = 1; i < 12 && month != i; i++) {
            monthIndex++;
        }

        return monthIndex;
    }

    /**
     * Loads today's date into the static state through setDate.
     */
    public static void initData() {
        int year = getYear();
        int month = getMonth();
        int day = getDay();
        setDate(year, month, day);
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonth() {
        // Calendar.MONTH is 0-based, so one is added to get 1..12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DATE);
    }

    /**
     * Seeds both the text read by the confirm button and the numbers used to place the wheels,
     * then updates totalDay for that month.
     */
    public static void setDate(int year, int month, int day) {
        selectYear = "" + year;
        selectMonth = String.format(Locale.US, "%02d", month);
        selectDay = String.format(Locale.US, "%02d", day);
        currentYear = year;
        currentMonth = month;
        currentDay = day;
        calDays(year, month);
    }

}
