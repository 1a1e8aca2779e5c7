/*
 * Runs a four-box code entry in which each EditText takes one character and focus walks forward as
 * boxes fill and backward on delete. The AttributeSet constructor inflates the layout, finds the
 * boxes and disables all but the first through initEtAble. It then attaches one shared text
 * watcher and one shared key listener to all four boxes. Because the listeners are shared, they
 * tell which box is active only by checking focus. When the fourth box fills and all four are
 * non-empty, the registered EtInputFinished receives the joined text; every delete press is also
 * reported to it.
 */
package com.velnorex.makershelper.mview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velnorex.makershelper.R;

import java.util.ArrayList;
import java.util.List;

public class MyIdCardEtView extends LinearLayout {

    private EditText et1, et2, et3, et4;

    private EtListener etListener;

    private EtDelLister etDelLister;

    private List<EditText> editTextList;

    private Context mContext;

    /**
     * Optional callback; both listeners check it for null, so leaving it unset only skips the
     * notifications.
     */
    private EtInputFinished etInputFinished;

    public MyIdCardEtView(Context context) {
        super(context);
        this.mContext = context;
    }

    public MyIdCardEtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.item_m_idcard_et, this,
                true);
        initView();
        initEtAble();
        initListener();

    }

    public MyIdCardEtView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    private void initView() {

        editTextList = new ArrayList<EditText>();

        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        et3 = (EditText) findViewById(R.id.et3);
        et4 = (EditText) findViewById(R.id.et4);

        editTextList.add(et1);
        editTextList.add(et2);
        editTextList.add(et3);
        editTextList.add(et4);

        etListener = new EtListener();

        etDelLister = new EtDelLister();
    }

    private void initListener() {
        et1.addTextChangedListener(etListener);
        et2.addTextChangedListener(etListener);
        et3.addTextChangedListener(etListener);
        et4.addTextChangedListener(etListener);

        et1.setOnKeyListener(etDelLister);
        et2.setOnKeyListener(etDelLister);
        et3.setOnKeyListener(etDelLister);
        et4.setOnKeyListener(etDelLister);
    }

    public void setEtInputFinished(EtInputFinished etInputFinished) {
        this.etInputFinished = etInputFinished;
    }

    /**
     * Starting state: only the first box accepts input.
     */
    private void initEtAble() {
        et2.setEnabled(false);
        et3.setEnabled(false);
        et4.setEnabled(false);
    }

    /**
     * State after the last box fills: only the fourth box stays enabled, so the earlier boxes
     * cannot be edited until a delete walks back to them.
     */
    private void initEtAble2() {
        et1.setEnabled(false);
        et2.setEnabled(false);
        et3.setEnabled(false);
    }

    /**
     * 检测返回输入值
     */
    public String getInputTextStr() {

        String etStr1, etStr2, etStr3, etStr4;

        etStr1 = et1.getText().toString();
        etStr2 = et2.getText().toString();
        etStr3 = et3.getText().toString();
        etStr4 = et4.getText().toString();

        // Joins the boxes in order, so "1","2","3","4" gives "1234"; an empty box adds nothing, so
        // the result can be shorter than four characters.
        return etStr1 + etStr2 + etStr3 + etStr4;
    }

    /**
     * 检测完整性
     */
    private boolean checkData() {
        String etStr1, etStr2, etStr3, etStr4;

        etStr1 = et1.getText().toString();
        etStr2 = et2.getText().toString();
        etStr3 = et3.getText().toString();
        etStr4 = et4.getText().toString();

        // Only checks that no box is empty; it does not check how much text each box holds.
        if (("").equals(etStr1) || ("").equals(etStr2)
                || ("").equals(etStr3) || ("").equals(etStr4)) {
            return false;
        }

        return true;
    }


    class EtListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only a change that leaves exactly one character advances focus. The setText("") on
            // the next box also fires this watcher, but with length 0, so it does not cascade.
            // Example: typing 7 into the focused first box enables, focuses and clears the second.
            if (s.toString().length() == 1) {

                if (et1.isFocused()) {
                    et1.clearFocus();
                    et2.setEnabled(true);
                    et2.requestFocus();
                    et2.setText("");
                } else if (et2.isFocused()) {
                    et2.clearFocus();
                    et3.setEnabled(true);
                    et3.requestFocus();
                    et3.setText("");
                } else if (et3.isFocused()) {
                    et3.clearFocus();
                    et4.setEnabled(true);
                    et4.requestFocus();
                    et4.setText("");
                } else if (et4.isFocused()) {
                    // At the last box the first three are disabled before reporting, leaving only
                    // the fourth editable.
                    initEtAble2();
                    if (checkData() && etInputFinished != null) {
                        etInputFinished.inputFinished(getInputTextStr());
                    }

                }

            }
        }
    }

    class EtDelLister implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Handles only the key-down of delete, so one press acts once rather than again on
            // key-up. Focus moves to the previous box, which is enabled and cleared; on the first
            // box the later three are disabled again.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (etInputFinished != null) {
                    etInputFinished.inputDel();
                }
                if (et4.isFocused()) {
                    et4.clearFocus();
                    et3.setEnabled(true);
                    et3.requestFocus();
                    et3.setText("");
                } else if (et3.isFocused()) {
                    et3.clearFocus();
                    et2.setEnabled(true);
                    et2.requestFocus();
                    et2.setText("");
                } else if (et2.isFocused()) {
                    et2.clearFocus();
                    et1.setEnabled(true);
                    et1.requestFocus();
                    et1.setText("");
                } else if (et1.isFocused()) {
                    initEtAble();
                }
            }
            // Returning false leaves the key event unconsumed, so the field's own delete handling
            // still runs.
            return false;
        }
    }

    public interface EtInputFinished {
        void inputFinished(String inputText);

        void inputDel();
    }

}
