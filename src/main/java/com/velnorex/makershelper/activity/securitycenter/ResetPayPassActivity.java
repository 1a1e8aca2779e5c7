/*
 * Carries out the first step of resetting the payment password. It sends an SMS code with type "3"
 * to the phone number saved in preferences, then submits the code and ID card number through
 * MTAccountHttpManager. On success it opens ResetPayPassActivity2 with the returned reset token
 * and the ID number, using request code 1. Both requests reuse the shared Constant.map after
 * clearing it. onActivityResult finishes this screen when request code 1 comes back.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.AllChangeToken;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.MTAccountHttpManager;
import com.velnorex.makershelper.http.MTBaseHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.TimerUtil;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.XEditText;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

/** 重设支付密码
 */
public class ResetPayPassActivity extends BaseActivity {

	private TextView tv_title_content;
	private ImageView tv_title_left;

	private EditText ed_reset_vcode;
	/**
	 * The pattern groups 6, 8 and 4 add up to 18 characters. Spaces in this field are removed when
	 * it is submitted.
	 */
	private XEditText ed_reset_idcode;
	private Button btn_reset_code;
	private TextView tv_tip;
	private Button btn_next;

	/**
	 * Set only when the send-code button is tapped and used in the sent-code tip.
	 */
	private String phoneNo;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_pass);
		initView();
		initListener();
	}

	private void initView() {
		tv_title_left = (ImageView) findViewById(R.id.tv_title_left);
		tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		ed_reset_vcode = (EditText) findViewById(R.id.ed_reset_vcode);
		ed_reset_idcode = (XEditText) findViewById(R.id.ed_reset_idcode);
		btn_reset_code = (Button) findViewById(R.id.btn_reset_code);
		btn_next = (Button) findViewById(R.id.btn_next);

		btn_next.setEnabled(false);
		ed_reset_idcode.setPattern(new int[]{6,8,4});
		tv_title_content.setText(R.string.txt_reset_paypass);

	}

	private void initListener() {
		btn_reset_code.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		tv_title_left.setOnClickListener(this);

		ed_reset_vcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the code field controls the button, and its background does not change
				// here.
				if (null != s.toString() && !"".equals(s.toString())) {
					btn_next.setEnabled(true);
				} else {
					btn_next.setEnabled(false);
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
				if (checkCodes()) {
					Constant.map.clear();
					// Spaces are removed from both values before sending, unlike in checkCodes,
					// which tests the raw text.
					Constant.map.put("smsCode", Utils.vToString(ed_reset_vcode).replace(" ", ""));
					Constant.map.put("idCardNo", Utils.vToString(ed_reset_idcode).replace(" ", ""));
					valiPayCodeTrue(Constant.map);
				}
				break;
			case R.id.btn_reset_code:
				phoneNo = VelnoRexPre.getPref(ResetPayPassActivity.this, "phonenum", "");
				if (!"".equals(phoneNo)) {
					Constant.map.clear();
					Constant.map.put("mobile", phoneNo);
					// Type "3" is used for the payment password, where the login reset uses "2".
					Constant.map.put("type", "3");
					sendCode(Constant.map);
				} else {
					Utils.mToast(ResetPayPassActivity.this, getString(R.string.txt_no_phone));
				}
				break;
		}
	}

	//检查输入内容
	private boolean checkCodes() {
		boolean flag = false;
		// The ID card is checked before the code, and only the first missing field is toasted.
		// Spaces count as content in these checks.
		String idcard = Utils.vToString(ed_reset_idcode);
		String code = Utils.vToString(ed_reset_vcode);
		if (null != idcard && !"".equals(idcard)) {
			if (null != code && !"".equals(code)) {
				flag = true;
			} else {
				Utils.mToast(ResetPayPassActivity.this, getString(R.string.txt_no_code));
			}
		} else {
			Utils.mToast(ResetPayPassActivity.this, getString(R.string.txt_no_idcard));
		}
		return flag;
	}

	/**
	 * 验证码与身份证号核实
	 */
	private void valiPayCodeTrue(HashMap<String, String> map) {
		// Read before the asynchronous call so the callback does not depend on what the shared map
		// holds later.
		final String idCardNo = map.get("idCardNo");
		MTAccountHttpManager.getInstance().resetTradePwdFirst(map, new MTBaseHttpManager.OnRequestLinstener<AllChangeToken>() {
			@Override
			public void onRequestFail(String msg) {
				CustomToast.makeText(ResetPayPassActivity.this, msg);
			}

			@Override
			public void onRequestSuccess(AllChangeToken data) {
				// The server's reset token is passed on to ResetPayPassActivity2 as
				// "resetTradePwd".
				String resetTradePwd=data.getResetTradePwdToken();
				Bundle bundle = new Bundle();
				bundle.putString("resetTradePwd", resetTradePwd);
				bundle.putString("idcode", idCardNo);
				// Request code 1 is the case that onActivityResult handles.
				gotoActivity(ResetPayPassActivity2.class, bundle,1);
				finish();
			}

			@Override
			public void onRequestOtherDo(String code, AllChangeToken data) {

			}
		});
	}

	/**
	 * 获取验证码
	 **/
	private void sendCode(HashMap<String, String> map) {
		UserHttpManager.getInstance().sendCode(map, new BaseHttpManager.OnRequestLinstener<Object>() {
			@Override
			public void onRequestFail(String msg) {
				CustomToast.makeText(ResetPayPassActivity.this, msg);
			}

			@Override
			public void onRequestSuccess(Object data) {
				CustomToast.makeText(ResetPayPassActivity.this, getString(R.string.txt_send_succes));
				tv_tip.setText(Utils.formatString("验证码已发送至手机" + Utils.miXian(phoneNo), "机", ","));
				TimerUtil timerUtil = new TimerUtil(ResetPayPassActivity.this, btn_reset_code, getString(R.string.txt_resendcode));
				timerUtil.runTimer();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for request code 1 closes this screen, whatever its resultCode.
		switch (requestCode){
			case 1:
				finish();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
