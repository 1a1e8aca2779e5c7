/*
 * Builds a full-screen loading dialog in the platform Theme style, owned by the given activity,
 * whose text view shows the message when one is given.
 */
package com.velnorex.makershelper.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velnorex.makershelper.R;

public class LoadingMaxDialog extends Dialog {
	private Context mContext;
	private String message;
	
	/**
	 * The context must be an Activity; any other context fails the cast with a ClassCastException.
	 */
	public LoadingMaxDialog(Context context, String msg) {
		super(context, android.R.style.Theme);
		setOwnerActivity((Activity) context);
		mContext = context;
		message = msg;
		initDialog();
	}
	
	public LoadingMaxDialog(Context context) {
		super(context, android.R.style.Theme);
		setOwnerActivity((Activity) context);
		mContext = context;
		initDialog();
	}

	private void initDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.loading_dialog_2, null);
		TextView tipTextView = (TextView) view.findViewById(R.id.loading_msg_tv);
		// A null or empty message, as from the one-argument constructor, leaves the layout's own
		// text in place.
		if(message != null && !message.isEmpty()) {
			tipTextView.setText(message);
		}
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setContentView(view);
	}

}
