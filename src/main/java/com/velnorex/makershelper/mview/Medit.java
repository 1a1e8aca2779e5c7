/*
 * Wraps a password field and a checkbox that switches the field between masked and plain display.
 * Only the AttributeSet constructor inflates the layout and looks up the children, so
 * setEditLength and the public field m_edit_pass depend on that constructor.
 */
package com.velnorex.makershelper.mview;

import android.content.Context;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velnorex.makershelper.R;

public class Medit extends LinearLayout {
    public EditText m_edit_pass;
    private CheckBox show_hide_chk;

    public Medit(Context context) {
        super(context);
    }

    public Medit(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.m_edit_pass, this, true);
        initView();
        initListener();

    }

    private void initView() {
        m_edit_pass = (EditText) findViewById(R.id.m_edit_pass);
        show_hide_chk = (CheckBox) findViewById(R.id.show_hide_chk);
    }

    /**
     * 设置输入字数长度
     */
    public void setEditLength(int numberLength) {
        // Replaces every filter on the field with a single length cap; for example, 6 stops input
        // after six characters.
        m_edit_pass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(numberLength)});
    }

    private void initListener() {
        show_hide_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked shows the typed characters, since HideReturnsTransformationMethod only
                // hides line breaks; unchecked masks them again with the password method.
                if (isChecked) { // 显示
                    m_edit_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {// 隐藏
                    m_edit_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

}
