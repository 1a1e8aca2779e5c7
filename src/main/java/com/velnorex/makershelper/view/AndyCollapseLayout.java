/*
 * A collapsible list container that inflates collapse_layout into itself and keeps every added
 * view in viewList. linear_layout shows either the first count views or all of them, and clicking
 * click_tv switches between the two, changing its label and arrow icon each time. Each add
 * collapses the list again, and the toggle is hidden while the list holds no more than count
 * views.
 */
package com.velnorex.makershelper.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;

import java.util.ArrayList;

public class AndyCollapseLayout extends LinearLayout{
    private LinearLayout linear_layout;
    private TextView click_tv;
    /**
     * Holds all added views in insertion order; linear_layout only ever shows a prefix of this
     * list or the whole of it.
     */
    private ArrayList<View> viewList=new ArrayList<>();
    private long duration=350;
    private Context context;
    private int count=2;
    /**
     * True while only the first count views show; the click handler reads it to choose the next
     * state.
     */
    private boolean isCollapse=true;
    public AndyCollapseLayout(Context context) {
        this(context,null);
    }

    public AndyCollapseLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AndyCollapseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater inflater=LayoutInflater.from(context);
        inflater.inflate(R.layout.collapse_layout,this);
        initView();
    }
    /**
     * Only changes what the next click does; the shown views, label and icon stay as they are.
     */
    public void setIsCollapse(boolean isCollapse){
        this.isCollapse=isCollapse;
    }
    private void initView() {
        linear_layout= (LinearLayout) findViewById(R.id.linear_layout);
        click_tv= (TextView) findViewById(R.id.click_tv);
        click_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCollapse) {
                    expansion();
                } else {
                    collapse();
                }
            }
        });
    }
    /**
     * A null view is ignored. With count 2, adding a third view makes collapse() rebuild
     * linear_layout with views 0 and 1, and showOrHideMore() makes the toggle visible.
     */
    public void addLinearView(View view){
        if(view!=null){
            linear_layout.addView(view);
            viewList.add(view);
            collapse();
            showOrHideMore();
        }
    }
    /**
     * Leaves the toggle's visibility and label unchanged until the next addLinearView.
     */
    public void cleanList(){
        viewList.clear();
        linear_layout.removeAllViews();
    }

    /**
     * Read by collapse() and showOrHideMore(), so a new value applies at the next add or click.
     */
    public void setDefaultCount(int count){
        this.count=count;
    }

    int parentWidthMeasureSpec;
    int parentHeightMeasureSpec;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.parentWidthMeasureSpec = widthMeasureSpec;
        this.parentHeightMeasureSpec = heightMeasureSpec;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
    /**
     * Changes only the width in the view's existing layout params, so the view must already have
     * them.
     */
    private void setWidth(View view,int width){
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width=width;
        view.setLayoutParams(layoutParams);
        view.requestLayout();
    }
    /**
     * isCollapse is set even for a short list, but the rebuild, label and down icon only happen
     * with more than count views; otherwise the container is left as it is.
     */
    private void collapse(){
        this.isCollapse=true;
        if(viewList.size()>count){
            linear_layout.removeAllViews();
            for (int i = 0; i <count ; i++) {
                View view =viewList.get(i);
                linear_layout.addView(view);
            }
            click_tv.setText("查看更多");
            Drawable nav_up=ContextCompat.getDrawable(context, R.drawable.down_icon);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            click_tv.setCompoundDrawables(null, null, nav_up, null);
        }
    }
    private void expansion(){
        this.isCollapse=false;
        if(viewList!=null){
            // Clearing first keeps views that are already showing from being added to the
            // container a second time.
            linear_layout.removeAllViews();
            for (View view : viewList) {
                linear_layout.addView(view);
            }
            click_tv.setText("收起");
            Drawable nav_up=ContextCompat.getDrawable(context, R.drawable.up_icon);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            click_tv.setCompoundDrawables(null, null, nav_up, null);
        }
    }
    /**
     * The toggle is hidden when there is nothing more to expand.
     */
    private void showOrHideMore(){
        if(viewList!=null&&viewList.size()<=count){
            click_tv.setVisibility(GONE);
        }else{
            click_tv.setVisibility(VISIBLE);
        }
    }
}
