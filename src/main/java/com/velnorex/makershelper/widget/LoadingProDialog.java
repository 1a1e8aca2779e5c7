/*
 * Builds a centred loading dialog in the app's loading_dialog style, showing the message in its
 * text view when one is given.
 */
package com.velnorex.makershelper.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velnorex.makershelper.R;

public class LoadingProDialog extends Dialog {
	private Context mContext;
	private String message;
	
	public LoadingProDialog(Context context, String msg) {
		super(context, R.style.loading_dialog);
		mContext = context;
		message = msg;
		// Called after message is assigned because initDialog reads it; the one-argument
		// constructor leaves it null, so the layout's default text stays.
		initDialog();
	}
	
	public LoadingProDialog(Context context) {
		super(context, R.style.loading_dialog);
		mContext = context;
		initDialog();
	}

	private void initDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.loading_dialog, null);
		TextView tipTextView = (TextView) view.findViewById(R.id.loading_msg_tv);
		if(message != null && !message.isEmpty()) {
			tipTextView.setText(message);
		}
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setContentView(view);
	}

}
