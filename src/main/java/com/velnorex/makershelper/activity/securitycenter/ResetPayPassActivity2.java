/*
 * Collects a new trade password twice and submits it with the reset token and ID card number
 * received from the launching screen. The next button is enabled only while the confirmation field
 * has text. On click, checkLoginPass must pass first; the password is then run through Utils.enMD5
 * twice and placed, with the token and ID number, in the shared Constant.map for resetPayPass2. On
 * success a dialog is shown, and confirming it returns RESULT_OK and closes the screen; on failure
 * the server message is toasted.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.Medit;
import com.velnorex.makershelper.mview.pop.PopSuccessDialog;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

/**
 * 重置交易密码
 */
public class ResetPayPassActivity2 extends BaseActivity {

	private Medit m_edit2, m_edit3;
	private ImageView tv_title_left;
	private TextView tv_title_content;
	private Button btn_next;
	private LinearLayout ll_main_body;
	private PopSuccessDialog popSuccessDialog;
	/**
	 * resetTradePwd and idcode are read from the Intent extras in onCreate and sent unchanged as
	 * resetTradePwdToken and idCardNo.
	 */
	private String resetTradePwd, code, idcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pay_pass2);
		// The launching screen must supply extras holding resetTradePwd and idcode.
		Bundle b = getIntent().getExtras();
		resetTradePwd = b.getString("resetTradePwd");
		idcode = b.getString("idcode");
		initView();
		initListener();
	}

	private void initView() {
		m_edit2 = (Medit) findViewById(R.id.m_edit2);
		m_edit3 = (Medit) findViewById(R.id.m_edit3);
		btn_next = (Button) findViewById(R.id.btn_next);
		tv_title_left = (ImageView) findViewById(R.id.tv_title_left);
		tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		ll_main_body = (LinearLayout) findViewById(R.id.ll_main_body);
		// Starts disabled; only the watcher on the confirmation field turns it on.
		btn_next.setEnabled(false);
		tv_title_content.setText(R.string.txt_reset_paypass2);
		m_edit2.m_edit_pass.setHint(R.string.txt_newpaypass);
		m_edit3.m_edit_pass.setHint(R.string.txt_newloginpass_again);
	}

	private void initListener() {
		btn_next.setOnClickListener(this);
		tv_title_left.setOnClickListener(this);
		// Only the confirmation field is watched, so text in the first field alone never enables
		// the button; an empty first field is caught by checkLoginPass on click.
		m_edit3.m_edit_pass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Any non-empty text, even only spaces, enables the button with the blue
				// background; clearing the field disables it and restores gray.
				if (s.toString() != null && !"".equals(s.toString())) {

					btn_next.setEnabled(true);
					btn_next.setBackgroundResource(R.drawable.shape_circle_blue);
				} else {
					btn_next.setEnabled(false);
					btn_next.setBackgroundResource(R.drawable.shape_circle_gray);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_left:// 返回
			finish();
			break;
		case R.id.btn_next:

			if (checkLoginPass()) {// 确认新密码
				// Spaces are stripped exactly as in checkLoginPass, so the value hashed is the one
				// that was compared.
				String pass1 = Utils.vToString(m_edit2.m_edit_pass).replace(" ", "");
				pass1 = Utils.enMD5(pass1);
				// md_pass is enMD5 of the already transformed pass1, so tradePwd carries the typed
				// text passed through enMD5 twice.
				String md_pass = Utils.enMD5(pass1);
				// Constant.map is a shared static map that other screens also fill, so it is
				// cleared to drop their keys before the three fields are added.
				Constant.map.clear();
				Constant.map.put("resetTradePwdToken", resetTradePwd);
				Constant.map.put("tradePwd", md_pass);
				Constant.map.put("idCardNo", idcode);
				resetPayPass(Constant.map);
			}
			break;
		}
	}

	private void resetPayPass(HashMap<String, String> map) {
		UserHttpManager.getInstance().resetPayPass2(map, new BaseHttpManager.OnRequestLinstener<Object>() {
			@Override
			public void onRequestFail(String msg) {
				CustomToast.makeText(ResetPayPassActivity2.this, msg);
			}

			@Override
			public void onRequestSuccess(Object data) {
				// Built once and kept in the field; later successes reuse it and only reset its
				// content and show it again.
				if (popSuccessDialog == null) {
					popSuccessDialog = new PopSuccessDialog(ResetPayPassActivity2.this, 11);
					popSuccessDialog.setOnConfirmListener(new PopSuccessDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
							// Tells the launching activity the reset finished before this screen
							// closes.
							setResult(RESULT_OK);
							finish();
						}
					});
				}
				popSuccessDialog.setContent("您的交易密码已经重置成功，请牢记");
				popSuccessDialog.show(ll_main_body);
			}
		});
	}

	/**
	 * Returns true only when both fields are non-empty after removing spaces and are equal, so "12
	 * 34" and "1234" match. Checks run in order: empty first field, empty second field, then
	 * mismatch, and each failure shows its own toast.
	 */
	private boolean checkLoginPass() {
		boolean flag = false;
		String pass1 = Utils.vToString(m_edit2.m_edit_pass).replace(" ", "");
		String pass2 = Utils.vToString(m_edit3.m_edit_pass).replace(" ", "");
		if (pass1 == null || "".equals(pass1)) {
			Utils.mToast(this, "密码不能为空");
		} else if (pass2 == null || "".equals(pass2)) {
			Utils.mToast(this, "密码不能为空");
		} else if (pass1.equals(pass2)) {
			flag = true;
		} else {
			Utils.mToast(this, "两次密码不一致");
		}
		return flag;
	}
}
