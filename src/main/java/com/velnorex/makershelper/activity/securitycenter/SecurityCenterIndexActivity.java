/*
 * Shows the security center menu and opens the screen for the tapped row. Pay password and phone
 * changes require the stored authStep preference to be non-zero, bank card management requires
 * authStatus to equal 4, and the address list is opened with isMark set to 1. Preferences are read
 * at click time, so values changed elsewhere take effect without recreating this screen.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;

/**
 * 安全中心首页
 */
public class SecurityCenterIndexActivity extends BaseActivity {

	private ImageView tv_title_left;
	private TextView tv_title_content;
	/**
	 * Each row, like the back button, is routed to this activity's onClick by its view id.
	 */
	private LinearLayout sc_login_pass, sc_pay_pass, sc_phone_no, sc_bank_card, sc_user_addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_center_index);
		initView();
	}

	private void initView() {
		tv_title_left = (ImageView) findViewById(R.id.tv_title_left);
		tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		sc_login_pass = (LinearLayout) findViewById(R.id.sc_login_pass);
		sc_pay_pass = (LinearLayout) findViewById(R.id.sc_pay_pass);
		sc_phone_no = (LinearLayout) findViewById(R.id.sc_phone_no);
		sc_bank_card = (LinearLayout) findViewById(R.id.sc_bank_card);
		sc_user_addr = (LinearLayout) findViewById(R.id.sc_user_addr);
		tv_title_content.setText("安全中心");
		tv_title_left.setOnClickListener(this);
		sc_login_pass.setOnClickListener(this);
		sc_pay_pass.setOnClickListener(this);
		sc_phone_no.setOnClickListener(this);
		sc_bank_card.setOnClickListener(this);
		sc_user_addr.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_left:// 返回
			finish();
			break;

		case R.id.sc_login_pass:// 修改登录密码
			gotoActivity(ModifyLoginPassActivity.class);
			break;

		case R.id.sc_pay_pass: {
			// 修改交易密码
			int authStep = VelnoRexPre.getPref(this, "authStep", 0);
			// A missing authStep reads as the default 0, so users with no stored step are blocked
			// with a toast.
			if (authStep == 0) {
				Utils.mToast(this, "您还没有进行实名认证，暂不能使用该功能");
			} else {
				gotoActivity(ModifyPayPassActivity.class);
			}
			break;
		}

		case R.id.sc_phone_no: {
			int authStep = VelnoRexPre.getPref(this, "authStep", 0);
			if (authStep == 0) {
				Utils.mToast(this, "您还没有进行实名认证，暂不能使用该功能");
			} else {
				gotoActivity(ChangePhoneMethodActivity.class);
			}

			break;
		}

		case R.id.sc_bank_card: {
			// 银行卡管理，认证状态为 4 时可用
			int authStatus = VelnoRexPre.getPref(this, "authStatus", 0);
			// Only the exact value 4 opens bank card management; the default 0 and every other
			// value show the not-yet-verified toast.
			if (4 != authStatus) {
				Utils.mToast(this, "您还没有认证成功，暂不能使用该功能");
			} else {
				gotoActivity(BankCardManageActivity.class);
			}
			break;
		}
		case R.id.sc_user_addr:// 我的收货地址
			Bundle bundle = new Bundle();
			// isMark 1 makes UserAddrActivity open the edit screen on item tap instead of
			// returning the chosen address.
			bundle.putInt("isMark", 1);
			gotoActivity(UserAddrActivity.class, bundle);
			break;
		}
	}
}
