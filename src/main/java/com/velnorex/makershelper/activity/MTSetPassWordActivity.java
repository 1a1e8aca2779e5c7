/*
 * Final step of a phone-number registration or password-reset flow: the user enters a new password
 * twice, the pair is validated and hashed, then sent to the account server under whichever token
 * the previous screen passed in. Two text watchers cache each field's text in shared fields and
 * enable the submit button only while both hold at least eight characters. Two check boxes switch
 * each field between masked and visible text. On a successful registration the returned user and
 * tokens go into VelnoRexPre preferences before moving on. A successful reset blanks the stored
 * access token and opens the login screen.
 */
package com.velnorex.makershelper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.auth.RealNameActivity;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.entity.UserData;
import com.velnorex.makershelper.http.MTAccountHttpManager;
import com.velnorex.makershelper.http.MTBaseHttpManager;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomToast;

public class MTSetPassWordActivity extends BaseActivity {

	private Context mContext = this;
	/**
	 * Cached texts and tokens. phoneNum and the two tokens come from the launching intent.
	 * passWord and rePassWord are rewritten by the text watchers, and on submit passWord is
	 * replaced by its hashed form.
	 */
	private String phoneNum, resetPassWordToken, registerToken, passWord,
			rePassWord;
	private TextView mBackTv, mTitleTv;
	private ClearEditText mPassWordEdt, mRePassWordEdt;
	private CheckBox mChkBox, mChkBoxRe;
	private Button mLoginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mt_set_password);

		Bundle mBundle = getIntent().getExtras();
		phoneNum = mBundle.getString("phoneNum");
		// Both tokens default to an empty string, so the equals checks in initView and onClick
		// need no null test. A non-empty reset token takes priority over the register token.
		registerToken = mBundle.getString("registerToken", "");// 注册携带的token
		resetPassWordToken = mBundle.getString("resetPwdToken", "");

		initView();
		setListener();
	}

	private void initView() {
		mBackTv = (TextView) findViewById(R.id.tv_title_left);
		mTitleTv = (TextView) findViewById(R.id.tv_title_content);
		mPassWordEdt = (ClearEditText) findViewById(R.id.ed_login_pwd);
		mRePassWordEdt = (ClearEditText) findViewById(R.id.ed_login_re_pwd);

		mChkBox = (CheckBox) findViewById(R.id.show_hide_chk);
		mChkBoxRe = (CheckBox) findViewById(R.id.show_hide_re_chk);

		mLoginBtn = (Button) findViewById(R.id.btn_commit);
		// Starts disabled; only the text watchers below turn it on.
		mLoginBtn.setEnabled(false);

		// If both tokens are empty, the title and hint keep their layout defaults.
		if (!resetPassWordToken.equals("")) {
			mTitleTv.setText("重置密码");
			mPassWordEdt.setHint(R.string.new_pwd_tv);
		} else if (!registerToken.equals("")) {
			mTitleTv.setText("设置密码");
		}
	}

	private void setListener() {
		mBackTv.setVisibility(View.VISIBLE);
		mBackTv.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mPassWordEdt.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					// Changing the input type resets the cursor, so it is put back at the end of
					// the current text.
					mPassWordEdt.setSelection(Utils.vToString(mPassWordEdt)
							.length());
				} else {
					mPassWordEdt.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mPassWordEdt.setSelection(Utils.vToString(mPassWordEdt)
							.length());
				}
			}
		});

		mPassWordEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 判断登录按钮的状态
				passWord = Utils.vToString(mPassWordEdt);
				// Each watcher refreshes only its own cached string and reads the other as last
				// cached, so the button stays off until both fields have been typed in. For
				// example, 8 and 7 characters leave it gray and disabled, while 8 and 8 turn it
				// red and enabled. Matching and format are checked later in checkInput, not here.
				if (passWord != null && passWord.length() >= 8
						&& rePassWord != null && rePassWord.length() >= 8) {
					mLoginBtn.setEnabled(true);
					mLoginBtn
							.setBackgroundResource(R.drawable.shape_circle_red_3);
				} else {
					mLoginBtn.setEnabled(false);
					mLoginBtn
							.setBackgroundResource(R.drawable.shape_circle_gray);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mChkBoxRe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mRePassWordEdt.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mRePassWordEdt.setSelection(Utils.vToString(mRePassWordEdt)
							.length());
				} else {
					mRePassWordEdt.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mRePassWordEdt.setSelection(Utils.vToString(mRePassWordEdt)
							.length());
				}
			}
		});

		mRePassWordEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 判断登录按钮的状态
				rePassWord = Utils.vToString(mRePassWordEdt);
				if (passWord != null && passWord.length() >= 8
						&& rePassWord != null && rePassWord.length() >= 8) {
					mLoginBtn.setEnabled(true);
					mLoginBtn
							.setBackgroundResource(R.drawable.shape_circle_red_3);
				} else {
					mLoginBtn.setEnabled(false);
					mLoginBtn
							.setBackgroundResource(R.drawable.shape_circle_gray);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_title_left:
			finish();
			break;
		case R.id.tv_getback_pwd:// 找回密码 忘记密码
			gotoActivity(ForgetPassActivity.class);
			break;
		case R.id.tv_sms_login:// 短信登录
			gotoActivity(MTSMSLoginActivity.class);
			break;
		case R.id.btn_commit:
			// Both fields are re-read here rather than taken from the watcher cache.
			passWord = Utils.vToString(mPassWordEdt);
			rePassWord = Utils.vToString(mRePassWordEdt);
			if (checkInput(passWord, rePassWord)) {
				// The untrimmed password is passed through Utils.enMD5 twice and the result
				// overwrites passWord. If both tokens are empty, validation still runs but no
				// request is sent.
				passWord = Utils.enMD5(Utils.enMD5(passWord));
				if (!resetPassWordToken.equals("")) {
					doResetPassWord(phoneNum, passWord, resetPassWordToken);
				} else if (!registerToken.equals("")) {
					doRegister(phoneNum, passWord, registerToken);
				}

			}
			break;
		case R.id.tv_title_right:
			gotoActivity(RegistActivity2.class, 5532);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: empty password,
	 * empty confirmation, mismatch, then IndentifyAuth.isPassword2. The match is compared after
	 * trimming, so "abcdefgh " equals "abcdefgh", but the format check gets the untrimmed text.
	 */
	private boolean checkInput(String passWord, String rePassWord) {
		boolean isPass = false;
		if (TextUtils.isEmpty(passWord)) {
			CustomToast.makeText(mContext,
					getString(R.string.txt_no_pass));
		} else if (TextUtils.isEmpty(rePassWord)) {
			CustomToast.makeText(mContext,
					getString(R.string.txt_no_pass));
		} else if (!passWord.trim().equals(rePassWord.trim())) {
			CustomToast.makeText(mContext,
					getString(R.string.txt_pass_no_same));
		} else if (!IndentifyAuth.isPassword2(passWord.toString())) {
			CustomToast.makeText(mContext,
					getString(R.string.hint_loginpass));
		} else {
			isPass = true;
		}
		return isPass;
	}

	/**
	 * Returns early with a toast when no network is reported, so no progress dialog appears in
	 * that case. Every callback dismisses the dialog shown before the request.
	 */
	private void doRegister(String phoneNum, String passWord, String token) {
		if (!Utils.netWorkAvaiable(mContext)) {
			CustomToast.makeText(mContext, mContext.getResources()
					.getString(R.string.null_network));
			return;
		}
		showProgressDialog();
		MTAccountHttpManager.getInstance().registerUser(phoneNum, passWord,
				token, new MTBaseHttpManager.OnRequestLinstener<UserData>() {
					@Override
					public void onRequestFail(String error) {
						dismissProgressDialog();
						CustomToast.makeText(mContext, error);
					}

					@Override
					public void onRequestSuccess(UserData user) {
						Log.e("hcc", "data-->>" + user);
						dismissProgressDialog();
						// A null user leaves the screen open with no message. A response without a
						// token shows the retry toast and stores nothing.
						if (user != null) {
							UserData.Token token = user.getToken();
							UserData.User tempUser = user.getUser();
							// Tokens are saved even when the user part is null; uid, phone and the
							// auth fields are written only when it is present.
							if (token != null) {
								if (tempUser != null) {
									VelnoRexPre.setPref(mContext,
											"uid",
											tempUser.getUid());
									VelnoRexPre.setPref(mContext,
											"phonenum",
											tempUser.getMobile());
									VelnoRexPre.setPref(mContext,
											"authStatus",
											tempUser.getAuthStatus());
									VelnoRexPre.setPref(mContext,
											"authStep",
											tempUser.getAuthStep());
								}
								VelnoRexPre.setPref(mContext,
										"accessToken",
										token.getAccessToken());
								VelnoRexPre.setPref(mContext,
										"refreshToken",
										token.getRefreshToken());
								// A whiteType of 0 routes to RealNameActivity. Any other value, or
								// a null user, goes to MTMainPlatformActivity.
								if(tempUser!=null&&tempUser.getWhiteType()==0){//白名单拦截
									gotoActivity(RealNameActivity.class);
								}else{
									gotoActivity(MTMainPlatformActivity.class);
								}
								finish();
								HelperApplication
								.finishActivityByClassExceptOne(MTMainPlatformActivity.class);
							} else {
								CustomToast
										.makeText(mContext, "注册失败，请重试！");
							}
						}
					}

					@Override
					public void onRequestOtherDo(String other, UserData object) {
						dismissProgressDialog();

					}
				});

	}

	/**
	 * Same network check and dialog handling as doRegister; the returned data is only logged, not
	 * read.
	 */
	private void doResetPassWord(String phoneNum, String passWord, String token) {
		if (!Utils.netWorkAvaiable(mContext)) {
			CustomToast.makeText(mContext, mContext.getResources()
					.getString(R.string.null_network));
			return;
		}
		showProgressDialog();
		MTAccountHttpManager.getInstance().resetPassWordSecond(phoneNum,
				passWord, token, new MTBaseHttpManager.OnRequestLinstener<UserData>() {
					@Override
					public void onRequestFail(String error) {
						dismissProgressDialog();
						CustomToast.makeText(mContext, error);
					}

					@Override
					public void onRequestSuccess(UserData data) {
						Log.e("hcc", "onRequestSuccess-->>" + data);
						dismissProgressDialog();
						CustomToast.makeText(mContext, "重置密码成功");
						VelnoRexPre.setPref(MTSetPassWordActivity.this,
								"accessToken", "");
						// finish() only schedules teardown, so the gotoActivity call after it
						// still opens MTLoginActivity.
						finish();
						HelperApplication
								.finishActivityByClassExceptOne(MTMainPlatformActivity.class);
						gotoActivity(MTLoginActivity.class);
					}

					@Override
					public void onRequestOtherDo(String reason, UserData object) {
						dismissProgressDialog();

					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned result closes this screen, whatever the request or result code. This
		// includes the return from RegistActivity2, started with 5532.
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

}
