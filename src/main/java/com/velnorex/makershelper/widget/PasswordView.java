/*
 * Keeps the entered digits in one StringBuilder, and refreshBoxes redraws the six boxes from its
 * length after every input or delete, so the boxes never hold the digits themselves. The keypad
 * view comes from createKeyboard, and its keys call input and delete, the same methods an owner
 * calls after turning the popup off with setPopupKeyboardEnabled(false). The popup wrapping the
 * keypad is created lazily on the first showKeyboard, which needs the view attached to a window.
 * It is dismissed when the password fills up and when the view is detached.
 */
package com.velnorex.makershelper.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Six-digit trade password input: a hint line (setText) above six boxes that show a dot per
 * digit. Digits come from a number keypad that pops up at the bottom of the window when the view
 * is tapped (or gets focus once its window is shown); the system keyboard is never used.
 * inputShow(true) is reported when the keypad appears, inputFinish(true) when the sixth digit is
 * entered (the keypad then closes) and inputFinish(false) when a digit is deleted from a full
 * password.
 */
public class PasswordView extends LinearLayout {

    /**
     * Sets both the number of boxes built in the constructor and the length at which input stops
     * accepting digits and reports inputFinish(true).
     */
    public static final int PASSWORD_LENGTH = 6;

    /**
     * showKeyboard calls inputShow(true) each time it gets past its guards, even if the popup was
     * already showing, so it can arrive more than once.
     */
    public interface OnPasswordInputFinish {
        void inputFinish(boolean isFinish);

        void inputShow(boolean isShow);
    }

    private TextView mHintView;
    /**
     * One box per digit, filled in the constructor loop and then only read by refreshBoxes.
     */
    private final TextView[] mBoxes = new TextView[PASSWORD_LENGTH];
    /**
     * Can never grow past PASSWORD_LENGTH, because input returns before appending once six digits
     * are stored.
     */
    private final StringBuilder mPassword = new StringBuilder();
    private OnPasswordInputFinish mListener;
    /**
     * Built on the first showKeyboard and reused afterwards, so the popup's keypad is created only
     * once.
     */
    private PopupWindow mKeyboardPopup;
    /**
     * When false, showKeyboard returns at once.
     */
    private boolean mPopupKeyboard = true;
    /**
     * Makes the focus-triggered show happen at most once per view, even if the window gains focus
     * again later.
     */
    private boolean mAutoShown;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mHintView = new TextView(context);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mHintView.setTextColor(0xFF333333);
        mHintView.setGravity(Gravity.CENTER);
        mHintView.setVisibility(GONE);
        LayoutParams hlp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hlp.bottomMargin = dp(15);
        addView(mHintView, hlp);

        LinearLayout boxes = new LinearLayout(context);
        boxes.setOrientation(HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(dp(1), 0xFFCCCCCC);
        boxes.setBackgroundDrawable(border);
        // The 1dp separator goes before every box except the first, so six boxes get five lines;
        // weight 1 with width 0 splits the remaining width equally among the boxes.
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTextColor(0xFF333333);
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(0xFFCCCCCC);
                boxes.addView(line, new LayoutParams(dp(1), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            boxes.addView(box, new LayoutParams(0, dp(46), 1));
            mBoxes[i] = box;
        }
        addView(boxes, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });
    }

    /**
     * Converts dp to pixels for this display and truncates; at density 2.0, dp(15) gives 30.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** Sets the hint line shown above the boxes. */
    public void setText(String text) {
        mHintView.setText(text);
        // GONE rather than INVISIBLE, so an empty hint also drops its 15dp bottom margin from the
        // layout.
        mHintView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setOnFinishInput(OnPasswordInputFinish listener) {
        this.mListener = listener;
    }

    public String getPassword() {
        return mPassword.toString();
    }

    /** Clears the entered digits and brings the keypad back. */
    public void reset() {
        mPassword.setLength(0);
        refreshBoxes();
        // showKeyboard needs a window token anyway; posting runs it after the current call
        // returns, for example after the listener callback that called reset.
        if (getWindowToken() != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            });
        }
    }

    /** With false no keypad pops up; the owner feeds digits through a view from createKeyboard(). */
    public void setPopupKeyboardEnabled(boolean enabled) {
        this.mPopupKeyboard = enabled;
        // Also removes the tap that would reach showKeyboard.
        setClickable(enabled);
    }

    public void dismissPopupwindow() {
        if (mKeyboardPopup != null && mKeyboardPopup.isShowing()) {
            mKeyboardPopup.dismiss();
        }
    }

    public void showKeyboard() {
        // showAtLocation needs the view attached to a window; without a token nothing is shown and
        // the listener is not told.
        if (!mPopupKeyboard || getWindowToken() == null) {
            return;
        }
        if (mKeyboardPopup == null) {
            mKeyboardPopup = new PopupWindow(createKeyboard(), ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside touches are enabled and the popup has a transparent background, so a tap
            // outside the keypad can dismiss it.
            mKeyboardPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mKeyboardPopup.setOutsideTouchable(true);
        }
        if (!mKeyboardPopup.isShowing()) {
            // Anchored to the bottom of the root view with no offset; the guard keeps a visible
            // popup from being shown twice.
            mKeyboardPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
        }
        if (mListener != null) {
            mListener.inputShow(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Callers request focus in onCreate; the keypad can only be shown once the window is up.
        if (hasWindowFocus && !mAutoShown && isFocused()) {
            mAutoShown = true;
            showKeyboard();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissed before super, so the popup does not stay on screen after the view it was shown
        // over is gone.
        dismissPopupwindow();
        super.onDetachedFromWindow();
    }

    /** Adds one digit; ignored once six digits are entered. */
    public void input(String digit) {
        if (mPassword.length() >= PASSWORD_LENGTH) {
            return;
        }
        mPassword.append(digit);
        refreshBoxes();
        // Only the call that brings the length to exactly six fires: with five digits stored, one
        // more input closes the keypad and reports true.
        if (mPassword.length() == PASSWORD_LENGTH) {
            dismissPopupwindow();
            if (mListener != null) {
                mListener.inputFinish(true);
            }
        }
    }

    /** Removes the last digit. */
    public void delete() {
        if (mPassword.length() == 0) {
            return;
        }
        // Read before deleting, because afterwards the length is always below six; only breaking a
        // complete password reports false.
        boolean wasFull = mPassword.length() == PASSWORD_LENGTH;
        mPassword.deleteCharAt(mPassword.length() - 1);
        refreshBoxes();
        if (wasFull && mListener != null) {
            mListener.inputFinish(false);
        }
    }

    private void refreshBoxes() {
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // After three digits, boxes 0 to 2 show a dot and boxes 3 to 5 are cleared.
            mBoxes[i].setText(i < mPassword.length() ? "●" : "");
        }
    }

    /**
     * Builds a number keypad (1-9, 0 and delete) that types into this view.
     */
    public View createKeyboard() {
        Context context = getContext();
        LinearLayout keyboard = new LinearLayout(context);
        keyboard.setOrientation(VERTICAL);
        keyboard.setBackgroundColor(0xFFD6D6D6);
        // Twelve keys make four rows of three; the empty key at index 9 gets no click listener,
        // and the only multi-character key is the delete key.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
        int gap = dp(1);
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            // New rows start at indices 0, 3, 6 and 9; the 1dp top margin lets the grey keyboard
            // background show through as a line between rows.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52));
                rlp.topMargin = gap;
                keyboard.addView(row, rlp);
            }
            final String key = keys[i];
            TextView keyView = new TextView(context);
            keyView.setGravity(Gravity.CENTER);
            keyView.setText(key);
            keyView.setTextColor(0xFF333333);
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, key.length() > 1 ? 16 : 22);
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFE5E5E5));
            // Digit keys rest white, while the blank and delete keys rest light grey; all keys
            // share the same pressed colour.
            bg.addState(new int[]{}, new ColorDrawable(key.length() == 1 ? Color.WHITE : 0xFFF2F2F2));
            keyView.setBackgroundDrawable(bg);
            if (key.length() > 0) {
                keyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Length tells the keys apart: one character means a digit, and anything
                        // longer is the delete label.
                        if (key.length() == 1) {
                            input(key);
                        } else {
                            delete();
                        }
                    }
                });
            }
            LayoutParams klp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // Every key except the first in its row gets a 1dp left gap, which draws the vertical
            // separators.
            if (i % 3 != 0) {
                klp.leftMargin = gap;
            }
            row.addView(keyView, klp);
        }
        return keyboard;
    }
}
