/*
 * Builds a titled input box with a remaining-characters counter below it, configured from the
 * maxSum, text and maxLine XML attributes. The AttributeSet constructor reads those attributes and
 * inflates the layout into this view. It then runs initView, which applies the limits and the
 * first counter text, and initListener, which wires the row click and the text watcher; both need
 * the inflated children and the parsed values, so that order matters. Each edit then goes through
 * EextListener, which recomputes the counter from the field's current length. The child views are
 * looked up only in that constructor, so the public getters and setters rely on it having run.
 */
package com.velnorex.makershelper.mview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;

public class MTextViewTotal2 extends LinearLayout implements View.OnClickListener {

    /**
     * 输入框的最多字数
     */
    private int maxSum;

    /**
     * 标题
     */
    private String text;

    /**
     * 输入框最大行数
     */
    private int maxLine;

    private LinearLayout ll_input;

    private TextView tv_title, tv_count;

    private EditText et_input;

    public MTextViewTotal2(Context context) {
        super(context);
    }

    public MTextViewTotal2(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ats = context.obtainStyledAttributes(attrs,
                R.styleable.mTextViewTotal);
        // An unset attribute gives -1.
        maxSum = ats.getInt(R.styleable.mTextViewTotal_maxSum, -1);
        text = ats.getString(R.styleable.mTextViewTotal_text);
        maxLine = ats.getInt(R.styleable.mTextViewTotal_maxLine, -1);
        ats.recycle();
        LayoutInflater.from(context).inflate(R.layout.mtextviewtotal_2, this, true);
        initView();
        initListener();
    }

    public MTextViewTotal2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView() {

        ll_input = (LinearLayout) findViewById(R.id.ll_input);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_input = (EditText) findViewById(R.id.et_input);
        tv_count = (TextView) findViewById(R.id.tv_count);

        // setFilters replaces any filters from the layout. With maxSum 20 the field is capped at
        // 20 characters and the counter starts at 20 remaining.
        if (-1 != maxSum) {
            et_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxSum)});
        }

        if (-1 != maxLine) {
            et_input.setMaxLines(maxLine);
        }

        tv_title.setText(text);
        if (-1 != maxSum) {
            tv_count.setText("剩余" + maxSum + "个字");
        }

    }

    private void initListener() {
        ll_input.setOnClickListener(this);
        et_input.addTextChangedListener(new EextListener());
    }

    public String getTextStr() {
        // Returns an empty string rather than null when the field holds no Editable.
        return et_input.getText() == null ? "" : et_input.getText().toString();
    }

    public void setTextStr(String textStr) {
        et_input.setText(textStr);
    }

    /**
     * 是否显示 输入字数剩余控件
     */
    public void setTxtNumVisiGoneAble(boolean gone) {

        // GONE takes the counter out of the layout entirely, so it leaves no empty space.
        if (gone) {
            tv_count.setVisibility(View.GONE);
        } else {
            tv_count.setVisibility(View.VISIBLE);
        }

    }

    public void setEditAble(boolean editable) {
        et_input.setEnabled(editable);
    }

    @Override
    public void onClick(View v) {
        // Tapping the row container makes the field visible, focusable and focused, then asks the
        // input method to toggle the soft keyboard; because it toggles, a tap while the keyboard
        // is already up may hide it.
        switch (v.getId()) {
            case R.id.ll_input:

                et_input.setVisibility(View.VISIBLE);
                et_input.setFocusable(true);
                et_input.setFocusableInTouchMode(true);
                et_input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                break;
        }
    }


    class EextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Reads the length from the EditText rather than from s. With maxSum 20 and five
            // characters typed the counter shows 15 remaining. When maxSum is -1, len <= -1 never
            // holds and the second branch is skipped, so the counter text never changes.
            int len = MTextViewTotal2.this.et_input.getText().length();

            Log.i("pwx", "len" + len + ",  count" + count);
            // 显示 剩余字数
            if (len <= maxSum) {
                tv_count.setText("剩余" + (maxSum - len) + "个字");
            } else if (-1 != maxSum) {
                tv_title.setError("不能超过20个字");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
