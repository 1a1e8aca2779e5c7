/*
 * Collects the data for a bank-card check. The real name and ID number are filled from stored
 * preferences, and the user types a phone number and a card number. The next button becomes usable
 * once both typed fields look complete. A click re-reads all four values, validates them in a
 * fixed order and, if they pass, sends the mobile and card number through UserHttpManager. A
 * successful reply is handed to AuthenticationActivity in a bundle for tab 5. The static mContext
 * is shared by all instances: newInstance and onCreateView set it, onDestroy clears it, and the
 * toasts and the tab switch use it.
 */
package com.velnorex.makershelper.fragment.authflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.AuthenticationActivity;
import com.velnorex.makershelper.entity.ValiBankModel;
import com.velnorex.makershelper.fragment.BaseFragment;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.NameAuth;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.XEditText;
import com.velnorex.makershelper.utils.idcardauth.IDValidator;
import com.velnorex.makershelper.widget.CustomToast;

/**
 * 绑定银行卡基本信息
 * 
 */
@SuppressLint("ValidFragment")
public class BankCardFragment extends BaseFragment {

	private TextView mRealNameEdt;
	private TextView mIdCardNuEdt;
	private XEditText mPhoneEdt;
	private XEditText mBandCardNuEdt;
	private Button nextStepBtn;
	String realName;
	String cardNo;
    String idCardNo;
    String phone;
    /**
     * Static, so it outlives any one instance; the success callback checks it for null before
     * casting it to AuthenticationActivity.
     */
    public static Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bankcard_bind,
				container, false);
		mContext=getActivity();
		initView(view);
		setListener();
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the context only when it still points at this fragment's activity, so an instance
		// created later for another activity keeps its own context.
		if (mContext == getActivity()) {
			mContext = null;
		}
	}

	/**
	 * Sets the shared static context before the fragment is attached; onCreateView overwrites it
	 * with the hosting activity anyway.
	 */
	public static BankCardFragment newInstance(Context mContext){
		BankCardFragment bankCardFragment= new BankCardFragment();
		BankCardFragment.mContext=mContext;
		return bankCardFragment;
	}

	private void initView(View view) {
		mRealNameEdt = (TextView) view.findViewById(R.id.real_name_edt);
		mIdCardNuEdt = (TextView) view.findViewById(R.id.idcard_number_edt);
		mPhoneEdt = (XEditText) view.findViewById(R.id.bind_phone_edt);
		mBandCardNuEdt = (XEditText) view.findViewById(R.id.bankcard_numer_edt);
		nextStepBtn = (Button) view.findViewById(R.id.next_step_btn);
		// Starts disabled; only the text watchers in setListener turn it on.
		nextStepBtn.setEnabled(false);
		// The pref keys "realid" and "codeid" supply the name and ID number shown in the views;
		// cardNo holds the ID number only until onClick overwrites it with the card number.
		realName = VelnoRexPre.getPref(getActivity(), "realid", "");
        cardNo = VelnoRexPre.getPref(getActivity(), "codeid", "");
        // Groups the phone as 3-4-4 and the card as 4-4-4-4-4; the watchers and onClick read both
        // through getNonSeparatorText, so the length checks count digits rather than display
        // characters.
        mPhoneEdt.setPattern(new int[]{3, 4, 4});
        mBandCardNuEdt.setPattern(new int[]{4, 4, 4, 4, 4});
		mRealNameEdt.setText(realName);
		mIdCardNuEdt.setText(cardNo);
	}

	private void setListener() {
		nextStepBtn.setOnClickListener(this);
		 mBandCardNuEdt.addTextChangedListener(new TextWatcher() {
             
             @Override
             public void onTextChanged(CharSequence s, int start, int before,
                     int count) {
                 // Here idCardNo holds the card digits, not the ID number. Example: with 11 phone
                 // digits, the card "6222021234567890" (16 digits) enables the button, while 15
                 // digits do not.
                 idCardNo = mBandCardNuEdt.getNonSeparatorText();
                 // The button follows both fields on every change, so shortening a field
                 // afterwards turns it off again; checkInput still runs on click.
                 nextStepBtn.setEnabled(phone!=null&&!"".equals(phone)&&16 <= idCardNo.length()&&11==phone.length());
             }
             
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count,
                     int after) {
                 
             }
             
             @Override
             public void afterTextChanged(Editable s) {
                 
             }
         });
         mPhoneEdt.addTextChangedListener(new TextWatcher() {
             
             @Override
             public void onTextChanged(CharSequence s, int start, int before,
                     int count) {
                 phone = mPhoneEdt.getNonSeparatorText();
                 // Applies the same rule from the phone side; while the card field has never been
                 // edited, idCardNo is null and the button stays off.
                 nextStepBtn.setEnabled(idCardNo!=null&&!"".equals(idCardNo)&&11==phone.length()&&16 <= idCardNo.length());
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
		case R.id.next_step_btn:
	           realName = Utils.vToString(mRealNameEdt);
			// idCardNo now takes the ID number from the view, replacing the card digits the
			// watcher stored, and cardNo takes the card number.
			idCardNo = Utils.vToString(mIdCardNuEdt);
			phone = mPhoneEdt.getNonSeparatorText();
			 cardNo = mBandCardNuEdt.getNonSeparatorText();
			
			if(checkInput(realName, idCardNo, phone, cardNo)){
				showProgressDialog("处理中...");
				valiBankCard(phone,cardNo);
			}
			break;
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, which shows one toast and returns
	 * false. For example, a one-character name reports a format error before the ID number is
	 * looked at. The card number is only checked for emptiness here; its length is gated by the
	 * button.
	 */
	private boolean checkInput(String realName, String idCardNo, String phone, String cardNo) {
		boolean isCheck = false;
		if(TextUtils.isEmpty(realName)) {
			CustomToast.makeText(mContext, "真实姓名不能为空");
		} else if (realName.length() == 1) {
			CustomToast.makeText(getActivity(), "姓名格式不正确");
		} else if (!NameAuth.isAuthName(realName)) {
			CustomToast.makeText(getActivity(), "姓名格式不正确");
		} else if(TextUtils.isEmpty(idCardNo)) {
			CustomToast.makeText(mContext, "身份证号不能为空");
		} else if(!IDValidator.isValid(idCardNo)) {
			CustomToast.makeText(getActivity(), "身份证号不合法");
		} else if(TextUtils.isEmpty(phone)) {
			CustomToast.makeText(mContext, "手机号不能为空");
		} else if(!IndentifyAuth.isMobile(phone)) {
			CustomToast.makeText(mContext, getString(R.string.txt_phone_vali));
		} else if(TextUtils.isEmpty(cardNo)) {
			CustomToast.makeText(mContext, "银行卡号不能为空");
		} else {
			isCheck = true;
		}
		return isCheck;
	}
	
	private void valiBankCard(String phone, String bankCard){
		// Constant.map is also used by the code screen's requests, so it is cleared before this
		// request's two entries go in.
		Constant.map.clear();
		Constant.map.put("mobile", phone);
		Constant.map.put("bankCardNo", bankCard);
		UserHttpManager.getInstance().validataBankCard(Constant.map, new BaseHttpManager.OnRequestLinstener<ValiBankModel>() {
			
			@Override
			public void onRequestSuccess(ValiBankModel data) {
				dismissProgressDialog();
				// The success path needs both a model and a context; if either is null, the dialog
				// is dismissed and nothing else happens.
				if(data!=null && mContext!=null){
					LogUtils.i("anTn:"+data.getAnTn()+", mobile"+data.getMobile());
					Bundle bundle = new Bundle();
					// The model travels under the key "data", the same key
					// BankCardValiCodeFragment reads its model from; the next line switches to tab
					// 5.
					bundle.putParcelable("data", data);
					((AuthenticationActivity)mContext).setTabSelection(5, bundle);
				}
			}
			
			@Override
			public void onRequestFail(String msg) {
				// On failure the dialog is dismissed and the server message is shown, while the
				// inputs stay as entered.
				dismissProgressDialog();
				CustomToast.makeText(getActivity(), msg);
			}
		});
	}
}
