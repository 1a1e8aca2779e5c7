/*
 * Carries out the second step of resetting the login password. It reads the SMS code, mark and
 * phone number passed by ResetLoginPassActivity1. When next is tapped, it removes spaces from the
 * new password, checks both entries, hashes the password, and submits it with the code and mobile.
 * On success it shows a dialog whose confirm sets RESULT_OK and finishes. Only mark 1 leads to a
 * request.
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

/** 重设新登录密码
 */
public class ResetLoginPassActivity2 extends BaseActivity {

	private TextView tv_title_content;
	private ImageView tv_title_left;

	private Medit m_edit2;
	private Medit m_edit3;
	private Button btn_next;

	private LinearLayout ll_main_body;
	private PopSuccessDialog popSuccessDialog;

	private String code;
	/**
	 * Read with getInt, so a missing extra gives 0, and tapping next then does nothing.
	 */
	private int mark;//重置密码标识
	private String phoneNumber;   //用户电话号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pass2);
		// Expects the extras set by ResetLoginPassActivity1: "code", "mark" and "phoneNo".
		Bundle bundle = getIntent().getExtras();
		code = bundle.getString("code");
		mark = bundle.getInt("mark");
		if (1 == mark) {
			// Read only for mark 1. For any other mark, phoneNumber stays null.
			phoneNumber = bundle.getString("phoneNo", "");
		}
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

		btn_next.setEnabled(false);
		tv_title_content.setText(R.string.txt_reset_loginpass);
		m_edit2.m_edit_pass.setHint(R.string.txt_new_loginpass);
		m_edit3.m_edit_pass.setHint(R.string.txt_newloginpass_again);
	}

	private void initListener() {
		btn_next.setOnClickListener(this);
		tv_title_left.setOnClickListener(this);

		// Only the confirmation field controls the button. An empty first field is caught later by
		// checkLoginPass.
		m_edit3.m_edit_pass.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (null != s.toString() && !"".equals(s.toString())) {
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
			case R.id.tv_title_left:
				finish();
				break;
			case R.id.btn_next:
				// Spaces are removed before hashing, so "abc 12345" and "abc12345" produce the
				// same hash.
				String pass1 = Utils.vToString(m_edit2.m_edit_pass).replace(" ", "");
				// Utils.enMD5 is applied twice. Only this hash, never the typed password, is put
				// into the map.
				String mdPass = Utils.enMD5(Utils.enMD5(pass1));
				if (1 == mark) {
					if (checkLoginPass()) {
						Constant.map.clear();
						Constant.map.put("smsCode", code);
						Constant.map.put("password", mdPass);
						Constant.map.put("mobile", phoneNumber);
						resetLoginPass2(Constant.map);
					}
				}
				break;
		}
	}

	/**
	 * 修改登录密码
	 */
	private void resetLoginPass2(HashMap<String, String> map) {
		UserHttpManager.getInstance().resetLoginPass2(map, new BaseHttpManager.OnRequestLinstener<Object>() {
			@Override
			public void onRequestFail(String msg) {
				CustomToast.makeText(ResetLoginPassActivity2.this, msg);
			}

			@Override
			public void onRequestSuccess(Object data) {
				// The dialog is built once and reused if the request succeeds again.
				if (popSuccessDialog == null) {
					popSuccessDialog = new PopSuccessDialog(ResetLoginPassActivity2.this, 1010);
					popSuccessDialog.setOnConfirmListener(new PopSuccessDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
							// Tells the caller the reset completed before this screen closes.
							setResult(RESULT_OK);
							finish();
						}
					});
				}
				popSuccessDialog.show(ll_main_body);
			}
		});
	}

	/**
	 * 密码验证
	 **/
	private boolean checkLoginPass() {
		// The checks run in this order: first field empty, first field length from 8 to 20, second
		// field empty, second field length, then equality. Only the first failure is toasted. For
		// example, "abcd 123" becomes "abcd123" (7 characters) and fails the length check.
		boolean flag = false;
		String pass1 = Utils.vToString(m_edit2.m_edit_pass).replace(" ", "");
		String pass2 = Utils.vToString(m_edit3.m_edit_pass).replace(" ", "");
		if (null != pass1 && !"".equals(pass1)) {
			if (8 <= pass1.length() && 20 >= pass1.length()) {
				if (null != pass2 && !"".equals(pass2)) {
					if (8 <= pass2.length() && 20 >= pass2.length()) {
						if (pass1.equals(pass2)) {
							flag = true;
						} else {
							CustomToast.makeText(ResetLoginPassActivity2.this, "两次密码不一致");
						}
					} else {
						CustomToast.makeText(ResetLoginPassActivity2.this, "密码长度要大于等于8位小于等于20");
					}
				} else {
					CustomToast.makeText(ResetLoginPassActivity2.this, "密码不能为空");
				}
			} else {
				CustomToast.makeText(ResetLoginPassActivity2.this, "密码长度要大于等于8位小于等于20");
			}
		} else {
			CustomToast.makeText(ResetLoginPassActivity2.this, "密码不能为空");
		}
		return flag;
	}
}
