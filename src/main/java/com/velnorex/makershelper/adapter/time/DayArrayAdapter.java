/*
 * Supplies a wheel picker with sixty consecutive days, starting at the given calendar date, and
 * each row shows a month-and-day label and a weekday name. The wheel index is the day offset.
 * getItem clones the start date, adds the index in days, lets the base adapter inflate or reuse
 * the row, then fills two text views and tags the row with a month-day string. The label puts
 * month before day when Utils.isChinese returns true, and day before month otherwise.
 */
package com.velnorex.makershelper.adapter.time;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Wheel adapter showing the days that follow the given calendar date.
 */
@SuppressLint("SimpleDateFormat")
public class DayArrayAdapter extends TEAbstractWheelTextAdapter {

    /**
     * Row count returned by getItemsCount: index 0 is the start date and index 59 is fifty-nine
     * days later.
     */
    private final int daysCount = 60;
    Calendar calendar;
    private Context context;

    /**
     * Constructor
     *
     * @param calendar the first day shown
     */
    public DayArrayAdapter(Context context, Calendar calendar) {
        super(context, R.layout.te_adapter_picker_custom_day, 0);
        // Kept by reference and never changed here, because each row works on a clone.
        this.calendar = calendar;

        setItemTextResource(R.id.time2_monthday);

        this.context = context;
    }

    /**
     * Index 0 is always the start date, since getItem adds the index as a day offset.
     */
    public int getToday() {
        return 0;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        int day = index;
        Log.e("hcc", "day-->>>" + day);
        // Cloning keeps the shared start date fixed, while adding to it directly would shift every
        // later row. Calendar.add carries into the next month, so a start of 30 January at index 3
        // gives 2 February.
        Calendar newCalendar = (Calendar) calendar.clone();
        newCalendar.add(Calendar.DAY_OF_YEAR, day);

        View view = super.getItem(index, cachedView, parent);

        TextView monthday = (TextView) view.findViewById(R.id.time2_monthday);
        if (Utils.isChinese(context)) {
            SimpleDateFormat dFormat = new SimpleDateFormat("MMMdd ");
            monthday.setText(dFormat.format(newCalendar.getTime()));
            monthday.setTextColor(0xff111111);

        } else {
            SimpleDateFormat dFormat = new SimpleDateFormat("ddMMM");
            monthday.setText(dFormat.format(newCalendar.getTime()));
            monthday.setTextColor(0xff111111);

        }

        TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);

        if (day == 0) {
            SimpleDateFormat weekDateFormat = new SimpleDateFormat("EE");
            weekday.setText(weekDateFormat.format(newCalendar.getTime()));
        } else {
            SimpleDateFormat weekDateFormat = new SimpleDateFormat("EE");
            weekday.setText(weekDateFormat.format(newCalendar.getTime()));
        }

        // The tag uses one month-day pattern whatever the language check returned, so code reading
        // tags gets a single form.
        SimpleDateFormat dFormat = new SimpleDateFormat("MMMdd");
        String tag = dFormat.format(newCalendar.getTime());
        view.setTag(tag);

        return view;
    }

    @Override
    public int getItemsCount() {
        return daysCount;
    }

    @Override
    protected CharSequence getItemText(int index) {

        // Row text is written in getItem, so this returns an empty string for every index.
        return "";
    }

}
