/*
 * Shows the user's bound bank card in a list and offers a way to switch it. initView finds the
 * views and starts loading at once through getBankList, which checks the network before calling
 * getBankListInfo. The request returns a single BankCard, which is wrapped in a one-item list for
 * BankCardAdapter.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.adapter.BankCardAdapter;
import com.velnorex.makershelper.entity.BankCard;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class BankCardManageActivity extends BaseActivity {

	private TextView mBackTv;
	private TextView mTitleTv;
	private TextView mRightTv;
	/**
	 * This activity itself, used as the Context for toasts, the network check and the adapter.
	 */
	private Context mContext = this;
	private ListView mbankcardLv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard_management);

		initView();
		setListener();
	}

	/**
	 * 初始化UI
	 */

	private void initView() {
		mBackTv = (TextView) findViewById(R.id.tv_title_left);
		mTitleTv = (TextView) findViewById(R.id.tv_title_content);
		mTitleTv.setText(getString(R.string.txt_bank_manage));
		mRightTv = (TextView) findViewById(R.id.tv_title_right);
		mRightTv.setText(getString(R.string.txt_bank_change));
		mbankcardLv = (ListView) findViewById(R.id.bankcard_lv);
		// Loading starts from initView, so the request is sent every time the activity is created.
		getBankList();
	}

	private void setListener() {
		mTitleTv.setVisibility(View.VISIBLE);
		mBackTv.setVisibility(View.VISIBLE);
		mBackTv.setOnClickListener(this);
		mRightTv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// No break follows the start of SwitchBindBankCardActivity, so control falls into the
			// back case and this screen also finishes.
			case R.id.tv_title_right:
				gotoActivity(SwitchBindBankCardActivity.class);
			case R.id.tv_title_left:
				finish();
				break;
			default:
				break;
		}
	}

	private void getBankList() {
		// With no network, only a toast is shown and the list stays empty; no request is sent.
		if (!Utils.netWorkAvaiable(mContext)) {
			CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
		} else {
			getBankListInfo();
		}
	}

	private void getBankListInfo() {
		UserHttpManager.getInstance().getBankList(new BaseHttpManager.OnRequestLinstener<BankCard>() {
			@Override
			public void onRequestFail(String msg) {
				CustomToast.makeText(BankCardManageActivity.this, msg);
			}

			@Override
			public void onRequestSuccess(BankCard data) {
				// A null card leaves the list without an adapter, so it shows no rows.
				if(data != null){
					List<BankCard> bankCardList = new ArrayList<BankCard>();
					bankCardList.add(data);
					BankCardAdapter adapter = new BankCardAdapter(mContext,
							bankCardList);
					mbankcardLv.setAdapter(adapter);
				}

			}
		});
	}
}
