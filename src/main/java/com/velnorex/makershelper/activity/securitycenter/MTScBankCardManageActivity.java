/*
 * Shows the user's bound bank card and lets it be unbound after a trade password is entered. The
 * card is reloaded from the server on every onResume when the network is available, and again
 * after a successful unbind. The server returns a single BankCard, which is wrapped in a one-item
 * list for the adapter. Tapping delete on a row records its card id and opens the TradePwdPopUtils
 * popup, whose callback sends that id with the password to unbind.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.adapter.MTBankCardAdapter;
import com.velnorex.makershelper.entity.BankCard;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.view.keybodyview.TradePwdPopUtils;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class MTScBankCardManageActivity extends BaseActivity implements
		TradePwdPopUtils.CallBackTradePwd {
	private Context mContext = this;
	private TextView mTitleTv;
	private TextView mBackTv;
	private TradePwdPopUtils pop;
	private ListView mbankcardLv;
	private LinearLayout lin;
	/**
	 * Set in clickDelete and read in callBackTradePwd, so it holds the card chosen most recently.
	 */
	private int bankCardId;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_security_bankcard_management);
		initView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the list when the user returns from the
		// rebind screen.
		getBankList();
	}

	private void initView() {
		pop = new TradePwdPopUtils();
		lin = (LinearLayout) findViewById(R.id.lin);
		mBackTv = (TextView) findViewById(R.id.tv_title_left);
		mTitleTv = (TextView) findViewById(R.id.tv_title_content);
		mTitleTv.setText(getString(R.string.txt_bank_manage));
		mbankcardLv = (ListView) findViewById(R.id.bankcard_lv);
	}

	private void setListener() {
		// pop is created in initView, so initView must run before this call.
		pop.setCallBackTradePwd(this);
		mTitleTv.setVisibility(View.VISIBLE);
		mBackTv.setVisibility(View.VISIBLE);
		mBackTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_title_right:
			gotoActivity(SwitchBindBankCardActivity.class);
		case R.id.tv_title_left:
			finish();
			break;
		}
	}

	/**
	 * 获取银行列表
	 */
	private void getBankList() {
		// Without a network only a toast is shown and the current list is left as it is.
		if (!Utils.netWorkAvaiable(mContext)) {
			CustomToast.makeText(mContext,
					mContext.getResources().getString(R.string.null_network));
		} else {
			getBankListInfo();
		}
	}

	private void getBankListInfo() {
		UserHttpManager.getInstance().getBankList(
				new BaseHttpManager.OnRequestLinstener<BankCard>() {
					@Override
					public void onRequestFail(String msg) {
						CustomToast.makeText(MTScBankCardManageActivity.this,
								msg);
					}

					@Override
					public void onRequestSuccess(BankCard data) {
						Log.e("hcc", "data-->>" + data);
						// A null card or one with a null or empty number counts as no card, and
						// the adapter is cleared so an old row is not left on screen.
						if (data != null && data.getBankCardNo() != null
								&& !data.getBankCardNo().equals("")) {
							final List<BankCard> list = new ArrayList<BankCard>();
							list.add(data);
							final MTBankCardAdapter adapter = new MTBankCardAdapter(
									mContext, list);
							mbankcardLv.setAdapter(adapter);

							adapter.setOnClickMoreOrDelete(new MTBankCardAdapter.OnClickMoreOrDelete() {
								// 点击了修改绑定
								@Override
								public void clickMore(int position) {
									Log.e("hcc", "点击了去修改绑定");
									// Rebinding opens MTSwitchBindBankCardActivity; onResume
									// reloads the card on return.
									gotoActivity(MTSwitchBindBankCardActivity.class);
								}

								// 点击了解除
								@Override
								public void clickDelete(int position) {
									Log.e("hcc", "点击了解除帮顶");
									bankCardId = list.get(position)
											.getBankCardId();
									pop.showPopWindow(
											MTScBankCardManageActivity.this,
											MTScBankCardManageActivity.this,
											lin);
								}
							});
						} else {
							mbankcardLv.setAdapter(null);
						}
					}
				});
	}

	@Override
	public void callBackTradePwd(String pwd) {
		showProgressDialog();
		Constant.map.clear();
		// The password is trimmed and passed through Utils.enMD5 twice; the id is sent as a
		// decimal string.
		Constant.map.put("tradePwd", Utils.enMD5(Utils.enMD5(pwd.trim())));
		Constant.map.put("bankCardId", bankCardId + "");
		UserHttpManager.getInstance().unBindBankCard(Constant.map,
				new BaseHttpManager.OnRequestLinstener<Object>() {

					@Override
					public void onRequestFail(String msg) {
						dismissProgressDialog();
						// The server's msg is ignored and a fixed failure text is shown.
						CustomToast.makeText(MTScBankCardManageActivity.this,
								"解绑银行卡失败");
					}

					@Override
					public void onRequestSuccess(Object data) {
						dismissProgressDialog();
						CustomToast.makeText(MTScBankCardManageActivity.this,
								"成功解绑银行卡");
						// Re-fetching after unbinding makes the list follow what the server now
						// reports.
						getBankList();
					}
				});
	}

}
