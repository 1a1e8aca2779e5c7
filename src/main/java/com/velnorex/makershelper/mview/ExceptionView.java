/*
 * Shows a placeholder for a data problem: an icon, two lines of text and an optional action
 * button, all set through one setViewData call. The code constructor and the XML constructor both
 * inflate the layout. The three-argument constructor does not, so setViewData needs an instance
 * made by one of the first two.
 */
package com.velnorex.makershelper.mview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;

/**
 * 首页 数据异常 自定义类
 */
public class ExceptionView extends LinearLayout {
    private ImageView iv_icon;
    private TextView tv_content1,tv_content2,btn_action;

    public ExceptionView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_exceptional, this, true);
        initView();
    }

    public ExceptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_exceptional, this, true);
        initView();
    }

    public ExceptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initView() {
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_content1 = (TextView) findViewById(R.id.tv_content1);
        tv_content2 = (TextView) findViewById(R.id.tv_content2);
        btn_action = (TextView) findViewById(R.id.btn_action);


    }

    /**
     * When btn is false the button is hidden with GONE and its click handler is left as it was.
     * When btn is true the button is shown, and a new click handler is attached only if
     * btnActionListener is non-null; otherwise any handler from an earlier call stays on the
     * button. res must be a valid drawable id, because setImageResource loads it directly.
     */
    public void setViewData(int res,String content1,String content2,boolean btn,final BtnActionListener btnActionListener){
        if (btn){
            btn_action.setVisibility(VISIBLE);
            if (btnActionListener!=null){
                btn_action.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btnActionListener.btnAction();
                    }
                });
            }
        }else {
            btn_action.setVisibility(GONE);
        }
        iv_icon.setImageResource(res);
        tv_content1.setText(content1);
        tv_content2.setText(content2);
    }

    public interface BtnActionListener{
        void btnAction();
    }
}
