/*
 * Lets a user change their login phone number by proving they hold the bound bank card. The user
 * types the card's reserved phone number and the card number, and the validate button is enabled
 * only while both fields hold text. A click re-checks both formats, then posts both values through
 * UserHttpManager. Success shows a dialog whose confirm clears the stored token and phone and
 * opens the login screen, and failure shows a dialog asking for re-entry. The phone and bankid
 * fields are shared by the text watcher, the click check and the success message.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.pop.PopSuccessDialog;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.XEditText;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

/**
 * 根据原绑定银行卡号和手机号修改手机号码
 */
public class ChangePhoneWithBank extends BaseActivity{
	private TextView tv_title_left,tv_title_content,tv_useridcard,tv_username,tv_top;
	private Button bt_validate;
	private XEditText et_bankwithphone,et_banknom;
	/**
	 * phone and bankid hold the separator-free field text; they are refreshed on every keystroke
	 * and again on click, and the success dialog reads phone after the request returns.
	 */
	private String phone,uname,bankid,idCard;
	private LinearLayout root;
	private PopSuccessDialog popSuccessDialog;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.change_phone_withbank);
		// Both values come from stored preferences with "" as the default, so the labels show
		// nothing when they were never saved.
		uname = VelnoRexPre.getPref(this, "realid", "");
		idCard = VelnoRexPre.getPref(this, "codeid", "");
		initView();
		initListener();
	}

	private void initView(){
		root = (LinearLayout) findViewById(R.id.root);
		tv_title_left =(TextView) findViewById(R.id.tv_title_left);
		tv_title_content =(TextView) findViewById(R.id.tv_title_content);
		tv_useridcard = (TextView) findViewById(R.id.tv_useridcard);
		tv_username = (TextView) findViewById(R.id.tv_username);
		et_bankwithphone = (XEditText) findViewById(R.id.et_bankwithphone);
		et_banknom = (XEditText) findViewById(R.id.et_banknom);
		tv_top = (TextView) findViewById(R.id.tv_top);
		bt_validate = (Button) findViewById(R.id.bt_validate);
		// Starts disabled; TextListener turns it on once both fields contain text.
		bt_validate.setEnabled(false);
		tv_top.setText(Utils.formatStringWithColor("提示:验证成功后请用新手机号码为账号进行登录", "", "验", "#2ebeff"));
		tv_title_content.setText("修改手机号码");
		tv_username.setText(uname);
		tv_useridcard.setText(Utils.miXian(idCard));
		// Input is grouped by these patterns (3-4-4 for the phone, five groups of 4 for the card),
		// and the code always reads the fields through getNonSeparatorText rather than getText.
		et_bankwithphone.setPattern(new int[]{3, 4, 4});
		et_banknom.setPattern(new int[]{4, 4, 4, 4, 4});
	}
	
	private void initListener(){
		bt_validate.setOnClickListener(this);
		tv_title_left.setOnClickListener(this);
		et_bankwithphone.addTextChangedListener(new TextListener());
		et_banknom.addTextChangedListener(new TextListener());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_left:
			finish();
			break;
		case R.id.bt_validate:
			if(checkInputdataTrue()){
				// Constant.map is a shared static map, so it is cleared first to keep keys left by
				// earlier requests out of this one.
				Constant.map.clear();
				Constant.map.put("bankCardNo", bankid);
				Constant.map.put("bankMobile", phone);
				postChangePhoneNoInfo(Constant.map);
			}
			break;
		default:
			break;
		}
	}
	
	private void postChangePhoneNoInfo(HashMap<String, String> map) {
		UserHttpManager.getInstance().modifyPhoneNoWithBankNo(map, new BaseHttpManager.OnRequestLinstener<Object>() {

			@Override
			public void onRequestFail(String msg) {
				// The failure dialog is built once with style 11 and reused on later failures; the
				// server's msg is ignored and fixed text is always shown.
				if(popSuccessDialog == null){
					popSuccessDialog = new PopSuccessDialog(ChangePhoneWithBank.this,11);
				}
				popSuccessDialog.setTitle("银行卡验证失败");
				popSuccessDialog.setIcon(R.drawable.icon_fail);
				popSuccessDialog.setContent("手机号和银行预留的手机号不一致，请重新输入");
				popSuccessDialog.show(root);
			}

			@Override
			public void onRequestSuccess(Object data) {
					// Success always builds a new dialog with style 1010 so the confirm listener
					// is attached, replacing any failure dialog kept in the field.
					popSuccessDialog = new PopSuccessDialog(ChangePhoneWithBank.this,1010);
					popSuccessDialog.setOnConfirmListener(new PopSuccessDialog.OnConfirmListener() {
						
						@Override
						public void onConfirm() {
							// Blanking the token and phone preferences before opening the login
							// screen makes the user sign in again; setResult(RESULT_OK) tells the
							// caller the change went through before this screen finishes.
							VelnoRexPre.setPref(ChangePhoneWithBank.this,
									"accessToken", "");
							VelnoRexPre.setPref(ChangePhoneWithBank.this,
									"phonenum", "");
							gotoActivity(MTLoginActivity.class);
							setResult(RESULT_OK);
							finish();
						}
					});
				popSuccessDialog.setTitle("银行卡验证成功");
				popSuccessDialog.setIcon(R.drawable.icon_success);
				popSuccessDialog.setContent("您的手机号码已经修改为"+Utils.miXian(phone)+"请用该号码重新登录");
				popSuccessDialog.show(root);
			}
		});
	}
	
	private boolean checkInputdataTrue() {
		boolean isTrue = false;
		phone = et_bankwithphone.getNonSeparatorText();
		bankid = et_banknom.getNonSeparatorText();
		// Checks run in order, and only the first failure shows a toast. A card number passes only
		// with 13 to 19 characters: 16 digits passes, 12 fails because 12 >= 12, and 20 fails
		// because 19 < 20.
		if(phone == null || "".equals(phone)){
			//已经在按钮做判断
			CustomToast.makeText(this, getString(R.string.txt_no_phone));
		}else if(!IndentifyAuth.isMobile(phone)){
			//手机号码验证
			CustomToast.makeText(this, getString(R.string.txt_phone_vali));
		}else if(bankid == null || "".equals(bankid)){
			//已经在按钮做判断
			CustomToast.makeText(this, getString(R.string.bankno));
		}else if(19 < bankid.length() || 12 >= bankid.length()){
			//银行卡验证
			CustomToast.makeText(this, getString(R.string.bank_novali));
		}else{
			isTrue = true;
		}
		return isTrue;
	}
	
	
	
	/**
	 * 输入框监听
	 */
	class TextListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		    // Both fields are re-read whichever one changed, so the button state always reflects
		    // the pair.
		    phone = et_bankwithphone.getNonSeparatorText();
		    bankid = et_banknom.getNonSeparatorText();
			if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(bankid)){
				bt_validate.setEnabled(true);
			}else{
				bt_validate.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

}
