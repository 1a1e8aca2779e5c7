package com.velnorex.makershelper.activity.securitycenter;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.ValiBankModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.XEditText;
import com.velnorex.makershelper.widget.CustomToast;

/**
 * Lets a user enter a new phone number and bank card number, shown beside the real name and a
 * Utils.miXian form of the ID number stored in preferences. A TextListener keeps the next button
 * enabled only while both fields hold text once separators are removed. On click the values are
 * read again, checked by checkInput, and posted through validataBankCard using the shared
 * Constant.map. A non-null ValiBankModel response is passed as a Parcelable under key data to
 * ChangeBankVvaliCodeActivity, while request failures dismiss the progress dialog and toast the
 * server message.
 */
public class SwitchBindBankCardActivity extends BaseActivity {

	private TextView mBackTv;
	private TextView mTitleTv;
	private TextView mRealNameTv;
	private TextView mIdCardNoTv;
	private XEditText newPhoneEdt;
	private XEditText bankCardEdt;
	private Button saveBtn;

	private Context mContext = this;
	/**
	 * Written by both the text watcher and the click handler; the click handler reads fresh values
	 * before validating.
	 */
	String newPhone;
	String newBankCard; // 银行卡号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_bankcard);
		initView();
		setListener();
	}

	private void initView() {
		mBackTv = (TextView) findViewById(R.id.tv_title_left);
		mTitleTv = (TextView) findViewById(R.id.tv_title_content);
		mTitleTv.setText("银行卡更换");

		mRealNameTv = (TextView) findViewById(R.id.real_name_tv);
		mIdCardNoTv = (TextView) findViewById(R.id.idcard_number_tv);
		newPhoneEdt = (XEditText) findViewById(R.id.bind_phone_edt);
		bankCardEdt = (XEditText) findViewById(R.id.bankcard_numer_edt);
		saveBtn = (Button) findViewById(R.id.next_step_btn);
		// Stays disabled until TextListener sees both fields non-empty.
		saveBtn.setEnabled(false);

		// Group sizes sum to 11 for the phone and 20 for the card; getNonSeparatorText is used
		// wherever the raw value is needed.
		newPhoneEdt.setPattern(new int[] {3, 4, 4});
		bankCardEdt.setPattern(new int[] {4, 4, 4, 4, 4});

		// Missing realid or codeid values fall back to empty strings.
		String name = VelnoRexPre.getPref(mContext, "realid", "");
		String idcard = VelnoRexPre.getPref(mContext, "codeid", "");
		mRealNameTv.setText(name);
		mIdCardNoTv.setText(Utils.miXian(idcard));

	}

	private void setListener() {
		mBackTv.setVisibility(View.VISIBLE);
		mBackTv.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		newPhoneEdt.addTextChangedListener(new TextListener());
		bankCardEdt.addTextChangedListener(new TextListener());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_title_left:
				finish();
				break;
			case R.id.next_step_btn:
				newPhone = newPhoneEdt.getNonSeparatorText();
				newBankCard = bankCardEdt.getNonSeparatorText();
				// Only the card number also passes through Utils.replaceBlank; the phone is used
				// as returned by getNonSeparatorText.
				newBankCard = Utils.replaceBlank(newBankCard);
				if (checkInput(newPhone, newBankCard)) {
					valiBankCard(newPhone, newBankCard);
				}
				break;
		}
	}

	/**
	 * Checks in order: phone present, phone accepted by IndentifyAuth.isMobile, card present. The
	 * first failure toasts and returns false, and the card number's format is not checked here.
	 */
	private boolean checkInput(String newPhone, String newBankCard) {
		boolean valid = false;
		if (TextUtils.isEmpty(newPhone)) {
			CustomToast.makeText(mContext, getString(R.string.txt_no_phone));
		} else if (!IndentifyAuth.isMobile(newPhone)) {
			CustomToast.makeText(mContext, getString(R.string.txt_phone_vali));
		} else if (TextUtils.isEmpty(newBankCard)) {
			CustomToast.makeText(mContext, "银行卡号不能为空");
		} else {
			valid = true;
		}
		return valid;
	}

	private void valiBankCard(String phone, String bankCard) {
		// Clears the shared static map so keys left by other screens are not sent.
		Constant.map.clear();
		Constant.map.put("mobile", phone);
		Constant.map.put("bankCardNo", bankCard);
		UserHttpManager.getInstance().validataBankCard(Constant.map, new BaseHttpManager.OnRequestLinstener<ValiBankModel>() {
			@Override
			public void onRequestFail(String msg) {
				dismissProgressDialog();
				CustomToast.makeText(mContext, msg);
			}

			@Override
			public void onRequestSuccess(ValiBankModel data) {
				dismissProgressDialog();
				// A null payload dismisses the dialog but leaves the user on this screen without
				// any message.
				if (data != null) {
					LogUtils.i("anTn:" + data.getAnTn() + ", mobile" + data.getMobile());
					Bundle bundle = new Bundle();
					bundle.putParcelable("data", data);
					gotoActivity(ChangeBankVvaliCodeActivity.class, bundle);
				}
			}
		});
	}

	/**
	 * One instance is attached to each field, and each recomputes from both fields, so editing
	 * either one updates the button.
	 */
	class TextListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			newPhone = newPhoneEdt.getNonSeparatorText();
			newBankCard = bankCardEdt.getNonSeparatorText();
			if (!TextUtils.isEmpty(newPhone) && !TextUtils.isEmpty(newBankCard)) {
				saveBtn.setEnabled(true);
			} else {
				saveBtn.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

}
