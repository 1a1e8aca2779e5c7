/*
 * Changes the account email in two steps: a code is requested for the typed address, then the
 * address, the code and the trade password are submitted together. The submit button is enabled
 * only while all three fields have text, and each click still re-validates formats before any
 * request. Both requests go through UserHttpManager with a progress dialog that stays up until the
 * callback. A sent code starts a resend timer on the code button and rewrites the tip line; a
 * successful update stores the new email in preferences and closes the screen.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.MTTimerUtil;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.Map;

/**
 * 账户其他设置中的邮箱设置
 */
public class MTEmailManagerActivity extends BaseActivity {
	private TextView mTitleLeft, mTitle, btn_get_sms_code,tip_info;
	private EditText et_paypass;
	private EditText et_email;
	private EditText et_emailcode;
	private Button bt_submit;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_email);
		initView();
		initListener();
	}

	private void initView() {
		// The stored email, "" by default, decides whether the tip line shows the current address.
		String userEmail = VelnoRexPre.getPref(this, "useremail", "");
		mTitleLeft = (TextView) findViewById(R.id.tv_title_left);
		mTitle = (TextView) findViewById(R.id.tv_title_content);
		mTitleLeft.setVisibility(View.VISIBLE);
		mTitle.setText(getString(R.string.tv_email));
		tip_info = (TextView) findViewById(R.id.tip_info);
		et_paypass = (EditText) findViewById(R.id.et_paypass);
		et_email = (EditText) findViewById(R.id.et_email);
		et_emailcode = (EditText) findViewById(R.id.et_emailcode);
		btn_get_sms_code = (TextView) findViewById(R.id.btn_get_sms_code);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setEnabled(false);
		// With no stored email the tip stays hidden until a code has been sent.
		if(userEmail ==null || "".equals(userEmail)){
			tip_info.setVisibility(View.GONE);
		}else{
			String str = Utils.miXianEmail(userEmail);
			tip_info.setText(Utils.formatString("原始邮箱为"+str+" ", "为", " "));
			tip_info.setVisibility(View.VISIBLE);
			
		}
	}

	private void initListener() {
		mTitleLeft.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		btn_get_sms_code.setOnClickListener(this);
		et_paypass.addTextChangedListener(new TextListener());
		et_email.addTextChangedListener(new TextListener());
		et_emailcode.addTextChangedListener(new TextListener());
		et_emailcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only Enter key events return true and are consumed; other editor actions,
				// including those with a null event, return false and get default handling.
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
	}

	/**
	 * 输入检测
	 */
	private boolean checkData() {
		// Checks run in order: empty password, password format via isPassword3, empty email, email
		// format, empty code. Only the first failure toasts, and isok stays false.
		boolean isok = false;
		String paypass = Utils.vToString(et_paypass);
		String emailNum = Utils.vToString(et_email);
		String emailCode = Utils.vToString(et_emailcode);
		if (paypass == null || "".equals(paypass)) {
			// 已经在按钮做判断
			CustomToast.makeText(this, getString(R.string.txt_no_pass));
		} else if (!IndentifyAuth.isPassword3(paypass)) {
			//交易密码格式验证
			CustomToast.makeText(this, getString(R.string.paytrueformat));
		} else if (emailNum == null || "".equals(emailNum)) {
			// 已经在按钮做判断
			CustomToast.makeText(mContext,
					getString(R.string.tv_email_isempty));
		} else if (!IndentifyAuth.isEmail(emailNum)) {
			// 邮箱验证
			CustomToast.makeText(mContext, getString(R.string.tv_email_vali));
		} else if (emailCode == null || "".equals(emailCode)) {
			// 已经在按钮做判断
			CustomToast.makeText(mContext, getString(R.string.txt_no_code));
		} else {
			isok = true;
		}
		return isok;
	}

	/**
	 * 发送邮箱验证码
	 */
	private void sendEmailCode(final Map<String, String> map) {
		// map is final because the success callback reads the email back from it after the request
		// returns.
		showProgressDialog();
		UserHttpManager.getInstance().sendEmailCode(map,
				new BaseHttpManager.OnRequestLinstener<Object>() {

					@Override
					public void onRequestFail(String msg) {
						dismissProgressDialog();
						CustomToast.makeText(MTEmailManagerActivity.this, msg);
					}

					@Override
					public void onRequestSuccess(Object data) {
						dismissProgressDialog();
						// Starts MTTimerUtil on the code button with the resend label once the
						// server confirms the send.
						new MTTimerUtil(MTEmailManagerActivity.this,
								btn_get_sms_code,
								getString(R.string.txt_resendcode)).runTimer();
						String str = Utils.miXianEmail(map.get("email"));
						// The tip now names the address the code went to, replacing the
						// current-address text set in initView.
						tip_info.setText(Utils.formatString("验证码已发送至"+str+",10分钟内有效 ", "至", ","));
						tip_info.setVisibility(View.VISIBLE);
						CustomToast.makeText(MTEmailManagerActivity.this,
								getString(R.string.send_email_success));
					}
				});
	}

	/**
	 * 更改Email
	 */
	private void updateEmail(final Map<String, String> map) {
		showProgressDialog();
		UserHttpManager.getInstance().updateEmail(map,
				new BaseHttpManager.OnRequestLinstener<Object>() {

					@Override
					public void onRequestFail(String msg) {
						dismissProgressDialog();
						CustomToast.makeText(MTEmailManagerActivity.this, msg);
					}

					@Override
					public void onRequestSuccess(Object data) {
						dismissProgressDialog();
						// Saving the new email makes the next visit show it as the current address
						// in the tip.
						VelnoRexPre.setPref(MTEmailManagerActivity.this,
								"useremail", map.get("email"));
						CustomToast.makeText(
								MTEmailManagerActivity.this,
								getString(R.string.update_email_success));
						MTEmailManagerActivity.this.finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_left:
			finish();
			break;
		case R.id.btn_get_sms_code:
			// Requesting a code checks only the email field; the password and code fields are not
			// needed yet.
			String email = Utils.vToString(et_email);
			if (email == null || "".equals(email)) {
				CustomToast.makeText(this, getString(R.string.tv_email_isempty));
			} else if (!IndentifyAuth.isEmail(email)) {
				CustomToast.makeText(this, getString(R.string.tv_email_vali));
			} else {
				Constant.map.clear();
				Constant.map.put("email", email);
				// type is sent as "0" with every code request from this screen.
				Constant.map.put("type", "0");
				sendEmailCode(Constant.map);
			}
			break;

		case R.id.bt_submit:
			if (checkData()) {
				String emailNum =Utils.vToString(et_email);
				String emailCode = Utils.vToString(et_emailcode);
				String payPass = Utils.vToString(et_paypass);
				// The trade password goes through Utils.enMD5 twice, and only that result is put
				// in the map.
				String enPayPass = Utils.enMD5(Utils.enMD5(payPass));
				Constant.map.clear();
				Constant.map.put("email", emailNum);
				Constant.map.put("emailCode", emailCode);
				Constant.map.put("tradePwd", enPayPass);
				updateEmail(Constant.map);
			}
			break;
		}
	}

	/**
	 * 输入框监听
	 */
	class TextListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after any of the three fields changes and re-reads all three, so clearing any
			// one disables submit.
			if (Utils.vToString(et_email) != null
					&& !"".equals(Utils.vToString(et_email))
					&& Utils.vToString(et_emailcode) != null
					&& !"".equals(Utils.vToString(et_emailcode))
					&& Utils.vToString(et_paypass) != null
					&& !"".equals(Utils.vToString(et_paypass))) {
				bt_submit.setEnabled(true);
			} else {
				bt_submit.setEnabled(false);
			}
		}
	}
}
