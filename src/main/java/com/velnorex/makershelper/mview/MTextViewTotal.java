/*
 * Provides a text input with a floating hint and a remaining-character counter, configured from
 * the XML attributes maxSum, text and maxLine. The XML constructor reads those attributes,
 * inflates a nested layout, applies them, and attaches a watcher that updates the counter on every
 * edit. getTextStr and setTextStr read and write the inner field.
 */
package com.velnorex.makershelper.mview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorex.makershelper.R;

/**
 * 显示文本总数 自定义类
 */
public class MTextViewTotal extends TextInputLayout {
    //最大字数
    private int maxSum;
    private TextInputLayout ti_input;
    private EditText et_input;
    private TextView tv_count;
    /**
     * text is the hint from the text attribute. It is null when the attribute is not set.
     */
    private String text;
    private int maxLine;

    public MTextViewTotal(Context context) {
        super(context);
    }

    /**
     * The defaults are -1 and 1 line.
     */
    public MTextViewTotal(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attributes must be read before initView runs, because initView applies maxSum, text
        // and maxLine at once. recycle releases the TypedArray after the reads.
        TypedArray ats = context.obtainStyledAttributes(attrs,R.styleable.mTextViewTotal);
        maxSum = ats.getInt(R.styleable.mTextViewTotal_maxSum,-1);
        text = ats.getString(R.styleable.mTextViewTotal_text);
        maxLine = ats.getInt(R.styleable.mTextViewTotal_maxLine,1);
        ats.recycle();

        LayoutInflater.from(context).inflate(R.layout.mtextviewtotal, this, true);
        initView();
        initListener();
    }

    public MTextViewTotal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initView() {
        ti_input = (TextInputLayout) findViewById(R.id.ti_input);
        et_input = (EditText) findViewById(R.id.et_input);
        tv_count = (TextView) findViewById(R.id.tv_count);
        // A maxSum of -1 means no limit, so no LengthFilter is installed and the counter keeps its
        // layout text. With maxSum 20, the filter caps input at 20 characters and the counter
        // starts at 20 remaining.
        if (-1 != maxSum) {
            et_input.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxSum)
            });
        }
        et_input.setMaxLines(maxLine);
        ti_input.setHint(text);
        if (-1 != maxSum) {
            tv_count.setText("剩余"+maxSum+"个字");
        }
    }

    private void initListener() {
        et_input.addTextChangedListener(new EextListener());
    }

    public String getTextStr(){
        String str = "";
        str = et_input.getText()==null?"":et_input.getText().toString();

        return str;
    }

    public void setTextStr(String str){
        et_input.setText(str);
    }

    /**
     * true hides the counter with GONE and false shows it, so the argument means "gone", not
     * "visible".
     */
    public void setTxtNumVisiGoneAble(boolean bool){
        if (bool){
            tv_count.setVisibility(GONE);
        }else {
            tv_count.setVisibility(VISIBLE);
        }
    }

    public void setEditAble(boolean bool){
        et_input.setEnabled(bool);
    }

    class EextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        /**
         * Counts the whole current text rather than the change. For example, maxSum 20 with 7
         * characters entered gives 13 remaining. With no limit (-1), len can never be at most -1
         * and the second test also fails, so the counter is not touched.
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            int len = et_input.getText().length();
            Log.i("pwx","len"+len+",  count"+i3);
            if (len<=maxSum){
                tv_count.setText("剩余"+(maxSum-len)+"个字");
            }else if (-1 != maxSum){
                ti_input.setError("不能超过20个字");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
