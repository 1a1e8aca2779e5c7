/*
 * Lists the user's shipping addresses, reloading them on every onResume with the getUserAdrr
 * AsyncTask, which posts GETUSERADDR and refills addrModels in place. Adapter callbacks delete an
 * address or make one the default through UserHttpManager. On success each posts MyEvent 20 on the
 * default EventBus and reloads the list. The title's right button opens the add screen while fewer
 * than three addresses exist. Tapping an item opens it for editing when isMark is 1, and otherwise
 * returns it to the caller as the activity result.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.adapter.UserAddrAdapter;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.entity.MyEvent;
import com.velnorex.makershelper.entity.ResponseJson;
import com.velnorex.makershelper.entity.UserAddrModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.HttpAction;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址管理
 */
public class UserAddrActivity extends BaseActivity {

	// isMark :1,安全中心进入
	private int isMark;

	private UserAddrAdapter userAddrAdapter;
	/**
	 * Created once in initView and handed to the adapter; onPostExecute clears and refills it
	 * rather than reassigning it, and item clicks and the add limit read from it.
	 */
	private List<UserAddrModel> addrModels;
	private TextView tv_title_left, tv_title_content, tv_title_right;
	private ListView list_addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_addr);
		// Bundle.getInt returns 0 when isMark is absent, which selects the return-the-address
		// mode.
		isMark = getIntent().getExtras().getInt("isMark");
		initView();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a network only a toast is shown, and the list keeps whatever it last held.
		if (!Utils.netWorkAvaiable(HelperApplication.getInstance())) {
			CustomToast.makeText(this, HelperApplication.getInstance().getString(R.string.null_network));
		} else {
			// The load request carries no parameters; the cleared shared map is passed as an empty
			// parameter set.
			Constant.map.clear();
			new getUserAdrr(Constant.map).execute();
		}
	}

	private void initView() {
		addrModels = new ArrayList<>();
		list_addr = (ListView) findViewById(R.id.list_addr);
		tv_title_left = (TextView) findViewById(R.id.tv_title_left);
		tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_left.setVisibility(View.VISIBLE);
		tv_title_content.setText("收货地址管理");
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText("添加");
		// 自定义分割线
		list_addr.setDivider(new ColorDrawable(Color.parseColor("#eeeeee")));
		// dp2px(10) gives 20 px at a display density of 2.0.
		list_addr.setDividerHeight(dp2px(10));
		userAddrAdapter = new UserAddrAdapter(this, addrModels, new UserAddrAdapter.AddrListener() {
			@Override
			public void delAddrAction(String addressId) {
				// Deletion sends only the address id.
				Constant.map.clear();
				Constant.map.put("shipAddressId", addressId);
				delUserInfoTask(Constant.map);
			}

			@Override
			public void setDefaultAddrAction(UserAddrModel addrModel) {
				// Setting the default resends every field of the address with isDefault set to 1,
				// so the update call receives a full record.
				Constant.map.clear();
				Constant.map.put("regionCode", addrModel.getRegionCode());
				Constant.map.put("address", addrModel.getAddress());
				Constant.map.put("realName", addrModel.getRealName());
				Constant.map.put("mobile", addrModel.getMobile());
				Constant.map.put("isDefault", "1");
				Constant.map.put("shipAddressId", addrModel.getShipAddressId());
				updateUserInfoTask(Constant.map);
			}
		});
		list_addr.setAdapter(userAddrAdapter);
	}

	private void initListener() {
		tv_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		list_addr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 从安全中心进入时跳转编辑地址，否则把所选地址返回给调用方
				Bundle b = new Bundle();
				// The model is cast to Parcelable and passed under key addrModels, used both for
				// the edit screen and for the returned Intent.
				b.putParcelable("addrModels", (Parcelable) addrModels.get(position));
				if (1 == isMark) {
					gotoActivity(AddUserAddrActivity.class, b);
				} else {
					Intent i = new Intent();
					i.putExtras(b);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_title_left:// 返回
				finish();
				break;
			case R.id.tv_title_right:
				// At most three addresses are allowed. With 0, 1 or 2 the add screen opens, with
				// isFirst true only for 0; with 3 or more a limit toast is shown.
				if (3 > addrModels.size()) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isFirst", addrModels.size() == 0);
					gotoActivity(AddUserAddrActivity.class, bundle);
				} else {
					CustomToast.makeText(this, "收货地方已达上限");
				}
				break;
		}
	}

	// 设置默认地址
	private void updateUserInfoTask(Map<String, String> paramsMap) {

		UserHttpManager.getInstance().updateUserAddres(paramsMap, new BaseHttpManager.OnRequestLinstener<Object>() {

			@Override
			public void onRequestSuccess(Object data) {
				CustomToast.makeText(UserAddrActivity.this, getString(R.string.txt_update_success));
				// Posts event code 20 so EventBus subscribers can refresh, then reloads with a
				// fresh empty HashMap instead of the shared Constant.map.
				EventBus.getDefault().post(new MyEvent("20"));
				new getUserAdrr(new HashMap<String, String>()).execute();
			}

			@Override
			public void onRequestFail(String msg) {
				CustomToast.makeText(UserAddrActivity.this, msg);
			}
		});


	}

	// 删除用户地址
	private void delUserInfoTask(Map<String, String> map) {

		UserHttpManager.getInstance().delUserAddres(map, new BaseHttpManager.OnRequestLinstener<Object>() {

			@Override
			public void onRequestSuccess(Object data) {
				CustomToast.makeText(UserAddrActivity.this, getString(R.string.txt_del_success));
				EventBus.getDefault().post(new MyEvent("20"));
				new getUserAdrr(new HashMap<String, String>()).execute();
			}

			@Override
			public void onRequestFail(String msg) {
				CustomToast.makeText(UserAddrActivity.this, msg);
			}
		});

	}

	private int dp2px(int dp) {
		// applyDimension returns a float that the cast truncates; 10 dp at density 1.5 is 15.0 and
		// becomes 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * doInBackground performs the POST synchronously off the main thread and parses the response
	 * data with Gson as a list of UserAddrModel; onPostExecute applies the result on the main
	 * thread.
	 */
	class getUserAdrr extends AsyncTask<Void, Void, List<UserAddrModel>> {

		private Map<String, String> paramsMap;

		public getUserAdrr(Map<String, String> paramsMap) {
			this.paramsMap = paramsMap;
		}

		@Override
		protected List<UserAddrModel> doInBackground(Void... voids) {
			ResponseJson rj = HttpRequest.doPostResponseJson(UserAddrActivity.this, paramsMap, HttpAction.GETUSERADDR);
			return HttpRequest.gson.fromJson(rj.getData(), new TypeToken<List<UserAddrModel>>() {
			}.getType());
		}

		@Override
		protected void onPostExecute(List<UserAddrModel> userAddrModels) {
			super.onPostExecute(userAddrModels);
			// A null list leaves the current contents untouched; otherwise the shown list is
			// replaced entirely and the adapter notified.
			if (userAddrModels != null) {
				addrModels.clear();
				addrModels.addAll(userAddrModels);
				userAddrAdapter.notifyDataSetChanged();
			}
		}
	}


}
