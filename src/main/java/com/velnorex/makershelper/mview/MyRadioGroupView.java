/*
 * Replaces RadioGroup's linear layout with a wrapping one. onMeasure and onLayout walk the visible
 * children in the same order and apply the same new-row rule, so the rows onLayout places match
 * the size onMeasure reported. getColumnCount picks the mode: at 0 each button keeps its measured
 * width and a row breaks when the next one would not fit; above 0 every button gets the same cell
 * width and a row breaks after that many buttons. Gone children take no space, and child margins
 * are not read, so mGap alone spaces buttons and rows.
 */
package com.velnorex.makershelper.mview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;

/**
 * RadioGroup whose buttons flow left to right and wrap onto new rows, with a small gap between
 * buttons. Checking works as in any RadioGroup.
 */
public class MyRadioGroupView extends RadioGroup {

    /**
     * Gap in pixels between buttons in a row and between rows, 10 dp.
     */
    protected int mGap;

    public MyRadioGroupView(Context context) {
        this(context, null);
    }

    public MyRadioGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    }

    /** Buttons per row with equal widths; 0 keeps each button's own width and wraps when full. */
    protected int getColumnCount() {
        // Subclasses override this to switch to fixed columns.
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit the available width is taken as Integer.MAX_VALUE, so free-flow rows
        // never wrap.
        int available = (widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize)
                - getPaddingLeft() - getPaddingRight();
        int columns = getColumnCount();
        // Gaps are taken out before splitting: 300 px available, a 20 px gap and 3 columns give
        // (300 - 40) / 3 = 86 px, with the 2 px remainder left unused.
        int cellWidth = columns > 0 ? (available - mGap * (columns - 1)) / columns : 0;

        int lineWidth = 0;
        int lineHeight = 0;
        int maxWidth = 0;
        int height = 0;
        int inRow = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (columns > 0) {
                child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                // Free-flow buttons may be as wide as the whole row but no wider.
                child.measure(MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            int cw = child.getMeasuredWidth();
            // The inRow > 0 check keeps a button wider than the row from opening an empty row;
            // such a button takes a row of its own.
            boolean newRow = inRow > 0 && (columns > 0 ? inRow == columns : lineWidth + mGap + cw > available);
            if (newRow) {
                maxWidth = Math.max(maxWidth, lineWidth);
                // Adds the finished row's height plus one gap; the last row is added after the
                // loop without a trailing gap.
                height += lineHeight + mGap;
                lineWidth = 0;
                lineHeight = 0;
                inRow = 0;
            }
            lineWidth += (inRow > 0 ? mGap : 0) + cw;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            inRow++;
        }
        maxWidth = Math.max(maxWidth, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // An exact width is kept as given; otherwise the widest row plus padding is offered to
        // resolveSize.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the laid-out width. The new-row test below must stay the same as in onMeasure, or
        // buttons land outside the measured height.
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        int columns = getColumnCount();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        int inRow = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            boolean newRow = inRow > 0 && (columns > 0 ? inRow == columns : x + mGap + cw > available);
            if (newRow) {
                y += lineHeight + mGap;
                x = 0;
                lineHeight = 0;
                inRow = 0;
            }
            if (inRow > 0) {
                x += mGap;
            }
            int left = getPaddingLeft() + x;
            // Children keep the sizes measured in onMeasure and are placed top-aligned within each
            // row.
            child.layout(left, y, left + cw, y + child.getMeasuredHeight());
            x += cw;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            inRow++;
        }
    }
}
