/*
 * Shows text messages in one shared toast whose hiding is timed by a handler. Each makeText call
 * cancels any pending hide, puts a newly inflated view into the reused toast, shows it, and
 * schedules the hide again, so repeated calls keep one toast up rather than queuing several.
 */
package com.velnorex.makershelper.widget;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnorex.makershelper.R;

public class CustomToast extends Toast {

	/**
	 * Created with no Looper argument, so hideRunnable runs on the looper of the thread that first
	 * initializes this class.
	 */
	private static Handler mHandler = new Handler();

	/**
	 * Clears the shared toast so the next call builds a new one.
	 */
	private static Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			mToast.cancel();
			mToast = null;
		}
	};

	private static CustomToast mToast;

	public CustomToast(Context context) {
		super(context);
	}

	public static void makeText(Context context, String txt) {
		if (txt != null) {
			mHandler.removeCallbacks(hideRunnable);
			View tipsView = View.inflate(context, R.layout.layout_tost, null);
			TextView tips = (TextView) tipsView
					.findViewById(R.id.tv_tost);
			// An alpha of 100 out of 255 leaves the background about 39% opaque.
			tips.getBackground().setAlpha(100);
			tips.setText(txt);
			if (mToast == null) {
				mToast = new CustomToast(context);
				mToast.setDuration(Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 100);
			}
			mToast.setView(tipsView);
			mHandler.postDelayed(hideRunnable, 1500);
			mToast.show();
		}
	}

	public static void makeText(Context context, int message) {
		String txt = context.getString(message);
		makeText(context, txt);
	}
	public static void makeText(Context context, String txt, int time) {
			mHandler.removeCallbacks(hideRunnable);
			View tipsView = View.inflate(context, R.layout.layout_tost, null);
			TextView tips = (TextView) tipsView
					.findViewById(R.id.tv_tost);
			tips.getBackground().setAlpha(100);
			tips.setText(txt);
			if (mToast == null) {
				mToast = new CustomToast(context);
				mToast.setDuration(Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 100);
			}
			mToast.setView(tipsView);
			mHandler.postDelayed(hideRunnable, time);
			mToast.show();
	}

}
