/*
 * Shows a confirm-logout dialog whose texts come from static fields that newInstance fills before
 * constructing it. Confirming finishes the tracked activities, removes the stored access token,
 * refresh token and uid, and starts the login screen; cancelling only dismisses. The static isShow
 * and dimss act on the most recently created instance.
 */
package com.velnorex.makershelper.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;

public class LogoutDialog extends Dialog implements android.view.View.OnClickListener {

	private static LogoutDialog mCustomDialog;
	public static final int CUSTOM_LOGIN = 0;
	public static final int CUSTOM_BUSINESS = 1;
	public static final int CUSTOM_SETBUSINESS = 2;
	public static final int CUSTOM_UPADTAVERSION = 3;

	/**
	 * Shared by all instances and kept between calls; newInstance overwrites mOk, mCancel and
	 * mcontent only when the new value is non-empty, so an empty argument reuses the previous
	 * text.
	 */
	static String mOk, mCancel, mcontent, mtitle;
	static int mGravity = Gravity.CENTER;
	static Activity mActivity;
	static int mtag;

	public static LogoutDialog newInstance(Activity activity, String content, String ok, String cancel, int tag,
			int gravity) {
		if (!TextUtils.isEmpty(ok)) {
			mOk = ok;
		}
		if (!TextUtils.isEmpty(cancel)) {
			mCancel = cancel;
		}
		if (!TextUtils.isEmpty(content)) {
			mcontent = content;
		}

		mtag = tag;
		// The title is reset to empty on each call, so the constructor leaves the layout's own
		// title text.
		mtitle = "";
		mGravity = gravity;
		mActivity = activity;
		// The constructor reads the static fields, so they must be set before this line.
		mCustomDialog = new LogoutDialog(mActivity, R.style.dialog_style);
		return mCustomDialog;
	}

	public LogoutDialog(Context context, int theme) {
		super(context, theme);
		View view = View.inflate(context, R.layout.layout_dialog, null);
		TextView tvTitleDialog = (TextView) view.findViewById(R.id.tv_title_dialog);
		TextView tvContentDialog = (TextView) view.findViewById(R.id.tv_content_dialog);
		if (!TextUtils.isEmpty(mtitle)) {
			tvTitleDialog.setText(mtitle);
		}
		if (!TextUtils.isEmpty(mcontent)) {
			// Gravity and scrolling are applied only when content text is present; scrolling lets
			// long content move inside the text view.
			tvContentDialog.setGravity(mGravity);
			tvContentDialog.setMovementMethod(ScrollingMovementMethod.getInstance());
			tvContentDialog.setText(mcontent);
		}

		TextView tvOkDialog = (TextView) view.findViewById(R.id.tv_ok_dialog);
		TextView tvCancelDialog = (TextView) view.findViewById(R.id.tv_cancel_dialog);
		if (!TextUtils.isEmpty(mOk)) {
			tvOkDialog.setText(mOk);
		}
		if (!TextUtils.isEmpty(mCancel)) {
			tvCancelDialog.setText(mCancel);
		}
		tvOkDialog.setOnClickListener(this);
		tvCancelDialog.setOnClickListener(this);
		
		// Takes 80% of the screen width, e.g. 1080 px gives 1080*8/10 = 864 px; multiplying first
		// keeps integer division from dropping the fraction.
		int width = Utils.getScreenWidth(context)*8/10;
		setContentView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		setCanceledOnTouchOutside(true);
	}

	public static boolean isShow() {
		boolean isshow = false;
		if (mCustomDialog != null) {
			isshow = mCustomDialog.isShowing();
		}
		return isshow;
	}

	public static void dimss() {
		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok_dialog:
			// Finishes each activity in the application's list that is not already finishing, then
			// clears the saved credentials.
			for(Activity activity: HelperApplication.activitys){
				if(!activity.isFinishing()) activity.finish();
			}
			VelnoRexPre.removePref(mActivity, "accessToken");
			VelnoRexPre.removePref(mActivity, "refreshToken");
			VelnoRexPre.removePref(mActivity, "uid");
			Intent intent = new Intent(mActivity, MTLoginActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.tv_cancel_dialog:
			dismiss();
			break;
		}
		dismiss();
	}

}
