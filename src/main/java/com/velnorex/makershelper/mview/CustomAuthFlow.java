/*
 * Draws one step of a horizontal flow: an icon, a label, and a left and a right connector line
 * whose colors callers set from color strings. The XML constructor inflates the layout and binds
 * all four views. The setters only recolor or relabel views that already exist.
 */
package com.velnorex.makershelper.mview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;

public class CustomAuthFlow extends LinearLayout {
    private ImageView iv_icon;
    private TextView tv_label;
    public TextView v_line_left;
    public TextView v_line_right;

    /**
     * Only this constructor inflates and binds the views, so the setters below work only on
     * instances created from XML or with this signature.
     */
    public CustomAuthFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_authflow, this, true);
        v_line_left = (TextView) findViewById(R.id.v_line_left);
        v_line_right = (TextView) findViewById(R.id.v_line_right);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_label = (TextView) findViewById(R.id.tv_label);

    }

    public CustomAuthFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomAuthFlow(Context context) {
        super(context);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as an
     * empty one. Each line setter lets that exception reach the caller.
     */
    public void setLineColor(String color){
        v_line_left.setBackgroundColor(Color.parseColor(color));
        v_line_right.setBackgroundColor(Color.parseColor(color));
    }

    public void setLineLeftColor(String color){
        v_line_left.setBackgroundColor(Color.parseColor(color));
    }

    public void setLineRightColor(String color){
        v_line_right.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * The icon and text are always replaced. The color is applied only when it is non-null and
     * non-empty, and the size only when it is nonzero, so passing null and 0 keeps the layout's
     * own text color and size. setTextSize reads size in scaled pixels.
     */
    public void setIconAndText(int res,String txt,String color,float size){
        iv_icon.setImageResource(res);
        tv_label.setText(txt);
        if (color!=null&&!"".equals(color)){
            tv_label.setTextColor(Color.parseColor(color));
        }
        if (0!=size){
            tv_label.setTextSize(size);
        }

    }
}
