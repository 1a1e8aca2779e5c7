package com.velnorex.makershelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velnorex.makershelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out views in horizontal rows of WEIGHT (4) children, stacked inside mLinearLayout.
 */
public class AndyShowLinearLayout extends LinearLayout {
    private LinearLayout mLinearLayout;
    private List<View> viewList=new ArrayList<>();
    private Context context;
    private int WEIGHT=4;
    public AndyShowLinearLayout(Context context) {
        this(context, null);
    }

    public AndyShowLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AndyShowLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater inflater= LayoutInflater.from(context);
        inflater.inflate(R.layout.my_linearlayout,this);
        mLinearLayout= (LinearLayout) findViewById(R.id.my_layout);
    }
    /**
     * Null is not recorded in viewList, but the row loop below still runs.
     */
    public void addTextView(View view) {
        if(view!=null){
            viewList.add(view);
        }
        LinearLayout imageLayout=null;
        for (int i = 0; i < 7; i++) {//刚开始只显示7个textview
            // Indices 0 and 4 each start a new row, so the 7 slots fill one row of 4 and one row
            // of 3.
            if (i%WEIGHT==0) {
                imageLayout=createImageLayout();//必须重新创建imageLayout
                mLinearLayout.addView(imageLayout);
            }
            imageLayout.addView(view);
        }
    }

    public void deleteTextView(View view){
        // removeView acts on this layout's direct children, not on the rows inside mLinearLayout,
        // and viewList is left unchanged.
        removeView(view);
    }

    public LinearLayout createImageLayout(){
        LinearLayout linearLayout=new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        return linearLayout;
    }
}
