package com.velnorex.makershelper.adapter.time;

import android.content.Context;

import com.velnorex.makershelper.R;

/**
 * 
 * Numeric wheel adapter.
 */
public class TENumericWheelAdapter extends TEAbstractWheelTextAdapter {

	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 0;

	/** The default max value */
	public static final int DEFAULT_MAX_VALUE = 9;

	// Values
	private int minValue;
	private int maxValue;

	// format
	private String format;

	/**
	 * Default constructor
	 * 
	 * @param context
	 *            the current context
	 */
	public TENumericWheelAdapter(Context context) {
		this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */
	public TENumericWheelAdapter(Context context, int minValue, int maxValue) {
		// A null format means values are shown with Integer.toString.
		this(context, minValue, maxValue, null);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param format
	 *            the format string
	 */
	public TENumericWheelAdapter(Context context, int minValue, int maxValue,
			String format) {
		super(context, R.layout.te_adapter_time_picker_data, 0);

		setItemTextResource(R.id.time_monthday);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Items map onto the range in order; with min 1 and max 12, index 0 gives 1 and index
			// 11 gives 12.
			int value = minValue + index;
			// A format such as "%02d" turns 5 into "05".
			return format != null ? String.format(format, value) : Integer
					.toString(value);
		}
		// Indexes outside 0..count-1 give null.
		return null;
	}

	@Override
	public int getItemsCount() {

		// The range includes both ends: min 0 and max 9 give 10 items. If max is below min, the
		// count is zero or negative.
		return maxValue - minValue + 1;
	}
}
