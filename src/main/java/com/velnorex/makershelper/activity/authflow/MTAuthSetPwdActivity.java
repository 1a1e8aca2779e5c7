/*
 * Sets the trade password step of the authentication flow, using the AuthDataModel passed in as
 * the "authDataModel" extra. A shared TextWatcher enables the submit button only while both fields
 * hold exactly six characters, and each checkbox toggles its field between visible and hidden
 * input. On submit, checkInput confirms the two entries are non-empty and equal. The password is
 * trimmed, hashed twice with Utils.enMD5 and sent through MTAccountHttpManager.authAddauth.
 * Success also closes MTAuthTeacherActivity; failure or any other result code only closes this
 * screen.
 */
package com.velnorex.makershelper.activity.authflow;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.entity.AuthDataModel;
import com.velnorex.makershelper.http.MTAccountHttpManager;
import com.velnorex.makershelper.http.MTBaseHttpManager;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomToast;

/**
 * 认证流程 设置交易密码
 */
public class MTAuthSetPwdActivity extends BaseActivity {
	private ClearEditText mDealPwd;
	private ClearEditText mReDealPwd;
	private CheckBox mDealCkb;
	private CheckBox mReDealCkb;
	private TextView mBackTv;
	private TextView mTitleTv;
	private Button upStepBtn;
	private Button upLoadStepBtn;
	/**
	 * Shared by the watcher and onClick, which each re-read the fields before use, so stale values
	 * are never compared.
	 */
	private String pwdStr;
	private String rePwdStr;
	private AuthDataModel mAuthDataModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_set_pwd);
		// The previous step must pass the model as a Serializable extra; it is filled with the
		// hashed password below and then submitted.
		mAuthDataModel = (AuthDataModel) getIntent().getExtras().getSerializable("authDataModel");
		initView();
		initListener();
	}

	private void initView() {
		mBackTv = (TextView) findViewById(R.id.tv_title_left);
		mTitleTv = (TextView) findViewById(R.id.tv_title_content);
		mTitleTv.setText("设置交易密码");
		mDealPwd = (ClearEditText) findViewById(R.id.ed_deal_pwd);
		mReDealPwd = (ClearEditText) findViewById(R.id.ed_re_deal_pwd);
		mDealCkb = (CheckBox) findViewById(R.id.show_hide_deal_pwd);
		mReDealCkb = (CheckBox) findViewById(R.id.show_hide_re_deal_pwd);
		upStepBtn = (Button) findViewById(R.id.up_step);
		upLoadStepBtn = (Button) findViewById(R.id.up_load_step);
		// Starts disabled; the check below enables it only if both fields already hold six
		// characters when the layout is inflated.
		upLoadStepBtn.setEnabled(false);
		if (Utils.vToString(mReDealPwd).length() == 6 && Utils.vToString(mDealPwd).length() == 6) {
			upLoadStepBtn.setEnabled(true);
			upLoadStepBtn.setBackgroundResource(R.drawable.shape_circle_red_3);
		}
	}

	private void initListener() {
		mBackTv.setOnClickListener(this);
		upStepBtn.setOnClickListener(this);
		upLoadStepBtn.setOnClickListener(this);
		mDealCkb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 16: 明文显示, 18: 数字密码隐藏
				if (isChecked) {
					// Changing the input type resets the cursor, so the selection is moved back to
					// the end of the text.
					mDealPwd.setInputType(16);
					mDealPwd.setSelection(Utils.vToString(mDealPwd).length());
				} else {
					// Hidden mode combines the number class with the password variation, which
					// keeps a numeric keypad while masking the digits.
					mDealPwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					mDealPwd.setSelection(Utils.vToString(mDealPwd).length());
				}
			}
		});
		mReDealCkb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mReDealPwd.setInputType(16);
					mReDealPwd.setSelection(Utils.vToString(mReDealPwd).length());
				} else {
					mReDealPwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					mReDealPwd.setSelection(Utils.vToString(mReDealPwd).length());
				}
			}
		});

		TextWatcher pwdWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				rePwdStr = Utils.vToString(mReDealPwd);
				pwdStr = Utils.vToString(mDealPwd);
				// Both lengths must be exactly six; for example, 6 and 5 characters leave the
				// button gray and disabled. Because the same watcher is attached to both fields,
				// editing either one re-evaluates both.
				if (rePwdStr != null && rePwdStr.length() == 6 && pwdStr != null && pwdStr.length() == 6) {
					upLoadStepBtn.setEnabled(true);
					upLoadStepBtn.setBackgroundResource(R.drawable.shape_circle_red_3);
				} else {
					upLoadStepBtn.setEnabled(false);
					upLoadStepBtn.setBackgroundResource(R.drawable.shape_circle_gray);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		mDealPwd.addTextChangedListener(pwdWatcher);
		mReDealPwd.addTextChangedListener(pwdWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_left:
			finish();
			break;
		case R.id.up_load_step:
			pwdStr = Utils.vToString(mDealPwd);
			rePwdStr = Utils.vToString(mReDealPwd);
			// The enabled button only guarantees the lengths; equality of the two entries is
			// checked here.
			if (checkInput(pwdStr, rePwdStr)) {
				// 数据上传
				mAuthDataModel.setTradePwd(Utils.enMD5(Utils.enMD5(pwdStr.trim())));
				MTAccountHttpManager.getInstance().authAddauth(mAuthDataModel, new MTBaseHttpManager.OnRequestLinstener<Object>() {
					// Neither the failure path nor the other-code path shows a message from this
					// class; both simply close the screen.
					@Override
					public void onRequestFail(String msg) {
						finish();
					}

					@Override
					public void onRequestSuccess(Object data) {
						CustomToast.makeText(MTAuthSetPwdActivity.this, "数据提交成功");
						// Closes the earlier teacher step tracked by HelperApplication as well, so
						// success returns past both screens.
						HelperApplication.finishSingleActivityByClass(MTAuthTeacherActivity.class);
						finish();
					}

					@Override
					public void onRequestOtherDo(String code, Object data) {
						finish();
					}
				});

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only for a non-empty password equal to its confirmation, otherwise shows a
	 * toast; for example, "123456" against "123465" reports a mismatch and returns false.
	 */
	private boolean checkInput(String pwd, String rePwd) {
		boolean flag = false;
		if (TextUtils.isEmpty(pwd)) {
			CustomToast.makeText(this, "交易密码不能为空");
		} else if (!pwd.equals(rePwd)) {
			CustomToast.makeText(this, "两次输入的交易密码不一致");
		} else {
			flag = true;
		}
		return flag;
	}
}
