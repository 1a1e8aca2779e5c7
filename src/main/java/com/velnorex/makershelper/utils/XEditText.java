/*
 * Shows an EditText whose content is regrouped with spaces according to a pattern of group
 * lengths. A TextWatcher calls format after each edit, and format rewrites the Editable, which
 * fires the watcher again. The formatting flag stops that nested call and hides the rewrite from
 * the external listener. The external listener therefore sees user edits, and its afterTextChanged
 * receives the already formatted text.
 */
package com.velnorex.makershelper.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 分组显示的输入框: setPattern({3, 4, 4}) 把 13812345678 显示为 "138 1234 5678";
 * getNonSeparatorText() 返回去掉分隔符的内容.
 */
public class XEditText extends EditText {

    /**
     * Spaces are stripped before regrouping, so a space the user types disappears.
     */
    private static final char SEPARATOR = ' ';

    public interface OnTextChangeListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    private int[] pattern;
    /**
     * True only while format replaces the text, marking the watcher callbacks caused by that
     * rewrite.
     */
    private boolean formatting;
    private OnTextChangeListener onTextChangeListener;

    public XEditText(Context context) {
        this(context, null);
    }

    public XEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!formatting && onTextChangeListener != null) {
                    onTextChangeListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!formatting && onTextChangeListener != null) {
                    onTextChangeListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the callback caused by format's own replace; without this, format would
                // call itself again.
                if (formatting) {
                    return;
                }
                format(s);
                if (onTextChangeListener != null) {
                    onTextChangeListener.afterTextChanged(s);
                }
            }
        });
    }

    /**
     * 每组的长度, 总长度即最大输入长度
     */
    public void setPattern(int[] pattern) {
        this.pattern = pattern;
        // Formats at once so text already in the field takes the new grouping.
        format(getText());
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.onTextChangeListener = listener;
    }

    public String getNonSeparatorText() {
        // Example: "138 1234 5678" gives "13812345678".
        return getText() == null ? "" : getText().toString().replace(String.valueOf(SEPARATOR), "");
    }

    private void format(Editable s) {
        // Without a pattern, the text is left as typed.
        if (pattern == null || s == null) {
            return;
        }
        String raw = s.toString().replace(String.valueOf(SEPARATOR), "");
        StringBuilder out = new StringBuilder();
        int pos = 0;
        // Stops once the pattern runs out, so characters beyond the total length are dropped, e.g.
        // {3, 4, 4} keeps 11 of 12 digits. "1381234" becomes "138 1234".
        for (int i = 0; i < pattern.length && pos < raw.length(); i++) {
            int end = Math.min(raw.length(), pos + pattern[i]);
            if (out.length() > 0) {
                out.append(SEPARATOR);
            }
            out.append(raw, pos, end);
            pos = end;
        }
        String formatted = out.toString();
        // Replaces the text only when it differs, which ends the cycle and avoids moving the
        // cursor for no reason.
        if (!formatted.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            // Moves the cursor to the end after a rewrite, including when the edit was made in the
            // middle.
            setSelection(s.length());
        }
    }
}
