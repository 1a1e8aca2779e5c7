/*
 * Lays out views in horizontal rows of WEIGHT views inside mLinearLayout and shows only the first
 * seven entries of viewList. Each add or delete tears down every row through clearRows() and
 * rebuilds the rows from the list, so the list order decides the layout.
 */
package com.velnorex.makershelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.velnorex.makershelper.R;

import java.util.ArrayList;
import java.util.List;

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
     * A null view adds nothing and only rebuilds, which is how deleteTextView re-renders. With 9
     * views, indices 0-3 fill row one, 4-6 fill row two, and views 7 and 8 stay in the list with
     * no parent.
     */
    public void addTextView(View view) {
        clearRows();
        if(view!=null){
            viewList.add(view);
        }
        // Index 0 is a multiple of WEIGHT, so a row exists before the first view goes into it.
        LinearLayout imageLayout=null;
        for (int i = 0; i < viewList.size() && i < 7; i++) {//刚开始只显示7个textview
            // Every index that is a multiple of WEIGHT starts a new row, so at most 7 views show:
            // one row of 4 and one row of 3.
            if (i%WEIGHT==0) {
                imageLayout=createImageLayout();//必须重新创建imageLayout
                mLinearLayout.addView(imageLayout);
            }
            imageLayout.addView(viewList.get(i));
        }
    }

    public void deleteTextView(View view){
        // The rows inside mLinearLayout are cleared and rebuilt from viewList without the view.
        clearRows();
        // The removal comes after clearRows so that the deleted view is also detached from its
        // row.
        viewList.remove(view);
        addTextView(null);
    }

    /**
     * Views that were never shown have no parent and are skipped.
     */
    private void clearRows(){
        for (View v : viewList) {
            ViewParent parent = v.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(v);
                mLinearLayout.removeView((View) parent);
            }
        }
    }

    public LinearLayout createImageLayout(){
        LinearLayout linearLayout=new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        return linearLayout;
    }
}
