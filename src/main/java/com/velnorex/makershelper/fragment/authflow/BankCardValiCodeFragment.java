/*
 * Second step of binding a bank card: it takes the check result passed under "data", requests an
 * SMS code as soon as its view is built, and submits that code to bind the card. The code request
 * sends the model's anTn as tn with type "10". The get-code button repeats that request, and each
 * success starts TimerUtil on the button and names the target phone. The next button enables at
 * exactly six characters and posts mobile, anTn and smsCode to bindBankCard; success switches
 * AuthenticationActivity to tab 4. Both requests reuse the shared Constant.map, and every callback
 * returns early once the fragment is detached.
 */
package com.velnorex.makershelper.fragment.authflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.AuthenticationActivity;
import com.velnorex.makershelper.entity.ValiBankModel;
import com.velnorex.makershelper.fragment.BaseFragment;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.TimerUtil;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

/**
 * 绑定银行卡 验证码
 * 
 */
@SuppressLint("ValidFragment")
public class BankCardValiCodeFragment extends BaseFragment {
	private Button btn_next;
	private Button btn_register_get_code;
	private TextView txt_top;
	private EditText ed_vcode;
	public static Context mContext;
	private ValiBankModel valiBankModel;
	
	/**
	 * Only stores the context; the model must still arrive through the fragment's arguments.
	 */
	public static BankCardValiCodeFragment newInstance(Context mContext){
		BankCardValiCodeFragment bankCardValiCodeFragment= new BankCardValiCodeFragment();
		BankCardValiCodeFragment.mContext=mContext;
		return bankCardValiCodeFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bind_bank_code,
				container, false);
		// getArguments() has to be non-null here; if "data" is absent, the model stays null and
		// sendCode shows an error toast instead of sending.
		valiBankModel = getArguments().getParcelable("data");
		initView(view);
		initListener();
		// A code is requested on every view creation, so recreating the view sends another SMS
		// request.
		sendCode();
		return view;
	}
	
	private void initView(View view) {
		ed_vcode = (EditText) view.findViewById(R.id.ed_vcode);
		this.txt_top = (TextView) view.findViewById(R.id.txt_top);
		btn_next = (Button) view.findViewById(R.id.btn_next);
		btn_register_get_code = (Button) view
				.findViewById(R.id.btn_register_get_code);
		btn_next.setEnabled(false);
	}
	
	private void sendCode(){
		// The automatic request and the get-code button both pass through this null check before
		// the map is built.
		if(valiBankModel!=null){ 
			Constant.map.clear();
			Constant.map.put("tn", valiBankModel.getAnTn());
			Constant.map.put("type", "10");
			sendCode(Constant.map);
		}else{
			CustomToast.makeText(mContext, "银行卡验证错误"); 
		}
		
	}
	
	private void initListener() {
		btn_next.setOnClickListener(this);
		btn_register_get_code.setOnClickListener(this); 
		ed_vcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Only exactly 6 characters enable the button; any other length disables it again.
				// onClick only rejects an empty code.
				btn_next.setEnabled(6==s.toString().length());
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
		switch (v.getId()) {
		case R.id.btn_next:
			String code = Utils.vToString(ed_vcode);
			// The model is checked before the code, so a missing model reports the card error even
			// when a code was typed.
			if(valiBankModel!=null){
				if(code==null||"".equals(code)){
					CustomToast.makeText(mContext, getString(R.string.txt_no_code)); 
				}else{
					// Cleared first because the code request left tn and type in the shared map.
					Constant.map.clear();
					Constant.map.put("mobile", valiBankModel.getMobile());
					Constant.map.put("anTn", valiBankModel.getAnTn());
					Constant.map.put("smsCode", code);
					subBankInfo(Constant.map);
				}
			}else{
				CustomToast.makeText(mContext, "银行卡验证错误"); 
			}
			
			break;
		case R.id.btn_register_get_code:// 获取手机验证码
			sendCode();
			break;
		}
	}
	
	private void sendCode(HashMap<String, String> map){
		showProgressDialog();
		UserHttpManager.getInstance().anSendCode(map, new BaseHttpManager.OnRequestLinstener<Object>() {
			
			@Override
			public void onRequestSuccess(Object data) {
				// A reply that arrives after detach skips all UI work, including dismissing the
				// dialog.
				if (getActivity() == null) return;
				dismissProgressDialog();
				CustomToast.makeText(mContext,
						getString(R.string.txt_send_succes));
				new TimerUtil(mContext, btn_register_get_code,
						getString(R.string.txt_resendcode)).runTimer();
				// valiBankModel is non-null here because this overload is called only after the
				// null check in sendCode().
				txt_top.setText("验证码已发送至手机" + valiBankModel.getMobile());
				
			}
			
			@Override
			public void onRequestFail(String msg) {
				if (getActivity() == null) return;
				dismissProgressDialog();
				CustomToast.makeText(mContext, msg);
			}
		});
	}
	
	private void  subBankInfo(HashMap<String, String> map){
		showProgressDialog();
		UserHttpManager.getInstance().bindBankCard(map, new BaseHttpManager.OnRequestLinstener<Object>() {
			
			@Override
			public void onRequestSuccess(Object data) {
				// After the toast, the following line requires the static context to be an
				// AuthenticationActivity to open tab 4.
				if (getActivity() == null) return;
				dismissProgressDialog();
				CustomToast.makeText(mContext, "银行卡绑定成功"); 
				((AuthenticationActivity)mContext).setTabSelection(4);
				
			}
			
			@Override
			public void onRequestFail(String msg) {
				if (getActivity() == null) return;
				dismissProgressDialog(); 
				CustomToast.makeText(mContext, msg);
			}
		});
		
	}
	
}
