/*
 * Inflates a comment list row into this LinearLayout and exposes its avatar, name and content
 * views as public fields, so whoever holds the row can fill them directly. Only the
 * single-argument constructor inflates the layout and binds those fields; the other two leave them
 * null.
 */
package com.velnorex.makershelper.mview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.widget.CircleImageView;

/**
 * 评论列表item
 */
public class CommItemView extends LinearLayout {

	public TextView user_realname,comm_content;
	public CircleImageView circleImageView;

	public CommItemView(Context context) {
		super(context);
		// attachToRoot is true, so the inflated row becomes this view's children and the
		// findViewById calls in initView can find them.
		LayoutInflater.from(context).inflate(R.layout.item_comment2, this, true);
		initView();
	}

	public CommItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommItemView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initView() {
		circleImageView = (CircleImageView) findViewById(R.id.civ_user_icon);
		user_realname = (TextView) findViewById(R.id.user_realname);
		comm_content = (TextView) findViewById(R.id.comm_content);
	}
}
