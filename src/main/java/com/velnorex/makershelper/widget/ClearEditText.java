package com.velnorex.makershelper.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end. The icon shows while the field has focus and
 * text; tapping it empties the field. The icon is the drawableRight from the layout, or the
 * platform's clear icon when none is set.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable mClearDrawable;
    private boolean hasFoucs;
    private OnFocusChangeListener mOuterFocusListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            int size = (int) (getTextSize() * 1.2f);
            mClearDrawable.setBounds(0, 0, size, size);
        } else if (mClearDrawable.getBounds().isEmpty()) {
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        }
        setClearIconVisible(false);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Keeps this view's own focus handling and also reports to the caller's listener.
        mOuterFocusListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int x = (int) event.getX();
            boolean touchable = x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight();
            if (touchable) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFoucs = hasFocus;
        setClearIconVisible(hasFocus && getText().length() > 0);
        if (mOuterFocusListener != null) {
            mOuterFocusListener.onFocusChange(v, hasFocus);
        }
    }

    /**
     * Shows or hides the clear icon; the other compound drawables stay as they are.
     */
    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        Drawable[] ds = getCompoundDrawables();
        setCompoundDrawables(ds[0], ds[1], right, ds[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
