package com.velnorex.makershelper.mview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * MyRadioGroupView laid out as a grid: three equally wide buttons per row.
 */
public class MyRadioGroupView2 extends MyRadioGroupView {

    private static final int COLUMNS = 3;

    public MyRadioGroupView2(Context context) {
        super(context);
    }

    public MyRadioGroupView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getColumnCount() {
        return COLUMNS;
    }
}
