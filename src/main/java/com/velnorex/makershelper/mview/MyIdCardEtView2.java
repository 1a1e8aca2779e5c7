/*
 * Shows four single-character boxes as plain TextViews and feeds them from the keyboard through
 * this layout's own input connection, not through editable fields. Every constructor inflates the
 * layout and sets up the boxes and the key listener. commitText puts each one-character commit
 * into the first empty box. Once the fourth box is filled and all four are non-empty, it hands the
 * joined text to EtInputFinished. The delete key clears the last filled box. Because filling goes
 * left to right and clearing goes right to left, the filled boxes always form an unbroken run from
 * the first.
 */
package com.velnorex.makershelper.mview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;

import java.util.ArrayList;
import java.util.List;

public class MyIdCardEtView2 extends LinearLayout {

    private TextView et1, et2, et3, et4;

    private EtDelLister etDelLister;

    private List<TextView> editTextList;

    private Context mContext;

    private EtInputFinished etInputFinished;

    public MyIdCardEtView2(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.item_m_idcard_et_2, this,
                true);
        initView();
        initListener();
    }

    public MyIdCardEtView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.item_m_idcard_et_2, this,
                true);
        initView();
        initListener();

    }

    public MyIdCardEtView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.item_m_idcard_et_2, this,
                true);
        initView();
        initListener();
    }

    private void initView() {

        editTextList = new ArrayList<TextView>();

        et1 = (TextView) findViewById(R.id.et1);
        et2 = (TextView) findViewById(R.id.et2);
        et3 = (TextView) findViewById(R.id.et3);
        et4 = (TextView) findViewById(R.id.et4);

        editTextList.add(et1);
        editTextList.add(et2);
        editTextList.add(et3);
        editTextList.add(et4);

        etDelLister = new EtDelLister();
    }

    private void initListener() {

        // Listens on the layout itself, the view whose input connection the keyboard uses, since
        // the boxes are plain TextViews.
        setOnKeyListener(etDelLister);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {


        Log.i("pwx", "onCreateInputConnection --=-==-=----");
        // commitText is overridden and never calls the base method, so committed text goes only
        // into the boxes.
        return new InputListenerText(this, false);
    }

    /**
     * 监听键盘缓存的输入
     */
    class InputListenerText extends BaseInputConnection {

        public InputListenerText(View targetView, boolean fullEditor) {
            super(targetView, fullEditor);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {


            Log.i("pwx", "截获的文字： " + text);

            // A commit of any other length is ignored but still reported as handled by the true
            // return. Example: with boxes "1","2","","" a commit of "5" lands in the third box;
            // with all four filled, a commit changes nothing.
            if (text.toString().length() == 1) {

                String etStr1, etStr2, etStr3, etStr4;

                etStr1 = et1.getText().toString();
                etStr2 = et2.getText().toString();
                etStr3 = et3.getText().toString();
                etStr4 = et4.getText().toString();

                if ("".equals(etStr1)) {

                    et1.setText(text);

                } else if ("".equals(etStr2) && !"".equals(etStr1)) {

                    et2.setText(text);

                } else if ("".equals(etStr3) && !"".equals(etStr1)
                        && !"".equals(etStr2)) {

                    et3.setText(text);

                } else if ("".equals(etStr4) && !"".equals(etStr1)
                        && !"".equals(etStr2) && !"".equals(etStr3)) {

                    et4.setText(text);

                    // Reports only at the moment the fourth box is filled.
                    if (checkData() && etInputFinished != null) {
                        etInputFinished.inputFinished(getInputTextStr());
                    }

                }


            }


            return true;
        }
    }

    public void setEtInputFinished(EtInputFinished etInputFinished) {
        this.etInputFinished = etInputFinished;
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

        // Joins the boxes in order, so "1","2","3","" gives "123".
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

        // Complete only when all four boxes hold text.
        if (("").equals(etStr1) || ("").equals(etStr2)
                || ("").equals(etStr3) || ("").equals(etStr4)) {
            return false;
        }

        return true;
    }


    class EtDelLister implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts on key-down only, so each press clears one box. inputDel is reported even when
            // every box is already empty. Example: boxes "1","2","3","" have the third cleared.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (etInputFinished != null) {
                    etInputFinished.inputDel();
                }

                String etStr1, etStr2, etStr3, etStr4;

                etStr1 = et1.getText().toString();
                etStr2 = et2.getText().toString();
                etStr3 = et3.getText().toString();
                etStr4 = et4.getText().toString();

                if (!("").equals(etStr4)) {
                    et4.setText("");
                } else if (!("").equals(etStr3)) {
                    et3.setText("");
                } else if (!("").equals(etStr2)) {
                    et2.setText("");
                } else if (!("").equals(etStr1)) {
                    et1.setText("");
                }
            }
            // Returning false leaves the event unconsumed for other handlers.
            return false;
        }
    }

    public interface EtInputFinished {
        void inputFinished(String inputText);

        void inputDel();
    }

}
