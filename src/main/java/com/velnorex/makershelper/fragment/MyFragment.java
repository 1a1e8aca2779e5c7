/*
 * Builds the account tab and keeps it in step with the logged-in user. Each time the fragment
 * resumes, it checks stored preferences to decide whether a user is logged in. If so, it fetches
 * the user record from the server and fills in the avatar, order badges, current bill and an
 * auth-status block; if not, it resets those views to placeholders. onClick sends each tapped view
 * to a screen, checks the stored login state first for several of them, and branches the auth
 * entries on userInfo's auth status. The fragment stays registered on the default EventBus from
 * onCreate to onDestroy, so an event carrying an empty message triggers a fresh fetch.
 */
package com.velnorex.makershelper.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.AuthNavActivity;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.activity.MTRegistActivity;
import com.velnorex.makershelper.activity.MyInfoActivity;
import com.velnorex.makershelper.activity.SettingActivity;
import com.velnorex.makershelper.activity.TradePwdSettingAct;
import com.velnorex.makershelper.activity.authflow.AuthCreditTotalActivity;
import com.velnorex.makershelper.activity.authflow.AutingActivity;
import com.velnorex.makershelper.activity.creditmanager.MTCreditMangerActivity;
import com.velnorex.makershelper.activity.mall.MyBillActivity;
import com.velnorex.makershelper.activity.mall.OrderListAllActivity;
import com.velnorex.makershelper.activity.securitycenter.SecurityCenterIndexActivity;
import com.velnorex.makershelper.entity.BillInfo;
import com.velnorex.makershelper.entity.MyEvent;
import com.velnorex.makershelper.entity.OrderNum;
import com.velnorex.makershelper.entity.UserInfoModel;
import com.velnorex.makershelper.entity.mall.OrderListAttr;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class MyFragment extends BaseFragment {


	private TextView btn_login, btn_register, btn_setting, tv_authuser,
			btn_sc,txt_credittotal,txt_top,tv_title_right,tv_go_auth,txt_auth_success;
	private LinearLayout ll_auth_status,ll_login_register;
	/**
	 * Set only by a successful fetch in getUserInfo and cleared by the logged-out branch of
	 * isLogin; the avatar and auth click handlers do nothing while it is null.
	 */
	private UserInfoModel userInfo;
	private TextView repaytime,paytimeout,thisPay;
	private ImageView tv_title_left;
	private TextView tv_title_content;
	/**
	 * Passed with the MyInfoActivity launch; onActivityResult never compares requestCode against
	 * it.
	 */
	private static final int REQUEST_UPDATE_INFO = 1;

	private RelativeLayout mUnpayLyaout,mUnReceiveLayout,mRepaymengLyaout;

	private TextView mUnpayTag,mUnreceiveTag,mRepaymentTag,mMoreOrder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration here is paired with unregister in onDestroy, so the bus holds this fragment
		// only for its lifetime.
		super.onCreate(savedInstanceState);
		// 注册event事件Bus
		EventBus.getDefault().register(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_my_2, container, false);
		initView(v);
		initListener();
		// The boolean result is not used here; the views are switched by isLogin, which onResume
		// runs after onCreateView.
		checkLoginStatus();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("dsdsdsdds", "执行了onResume");
		// Checking on every resume picks up a login or logout done in another activity when the
		// user comes back to this tab.
		isLogin();
	}

	private ImageView iv_login;

	private void initView(View v) {
		repaytime= (TextView) v.findViewById(R.id.repaytime);
		paytimeout= (TextView) v.findViewById(R.id.paytimeout);
		thisPay= (TextView) v.findViewById(R.id.thisPay);
		btn_setting = (TextView) v.findViewById(R.id.btn_setting);
		btn_login = (TextView) v.findViewById(R.id.btn_login);
		btn_register = (TextView) v.findViewById(R.id.btn_register);
		tv_authuser = (TextView) v.findViewById(R.id.tv_authuser);
		btn_sc = (TextView) v.findViewById(R.id.btn_sc);
		iv_login = (ImageView) v.findViewById(R.id.iv_login);
		txt_credittotal = (TextView) v.findViewById(R.id.txt_credittotal);
		txt_top = (TextView) v.findViewById(R.id.txt_top);
		txt_auth_success = (TextView) v.findViewById(R.id.txt_auth_success);
		ll_auth_status = (LinearLayout) v.findViewById(R.id.ll_auth_status);
		ll_login_register = (LinearLayout) v.findViewById(R.id.ll_login_register);
		tv_title_left = (ImageView) v.findViewById(R.id.tv_title_left);
		tv_title_content = (TextView) v.findViewById(R.id.tv_title_content);
		tv_title_right = (TextView) v.findViewById(R.id.tv_title_right);
		tv_go_auth= (TextView) v.findViewById(R.id.tv_go_auth);
		tv_title_left.setVisibility(View.GONE);
		//订单管理
		mUnpayLyaout = (RelativeLayout)v.findViewById(R.id.unpay_layout);
		mUnReceiveLayout = (RelativeLayout)v.findViewById(R.id.unreceive_layout);
		mRepaymengLyaout = (RelativeLayout)v.findViewById(R.id.repaymenting_layout);
		mUnpayTag = (TextView)v.findViewById(R.id.unpay_tag);
		mUnreceiveTag = (TextView)v.findViewById(R.id.unreceive_tag);
		mRepaymentTag = (TextView)v.findViewById(R.id.repaymenting_tag);
		mMoreOrder = (TextView)v.findViewById(R.id.more_order);

		//账单
		mCurrentBillLayout = (LinearLayout)v.findViewById(R.id.current_bill);
		mMoreBill = (TextView)v.findViewById(R.id.more_bill);

		tv_title_content.setText("我的");
		// A disabled view still receives touches but does not fire its click listener, so
		// ll_auth_status reacts only after getUserInfo enables it for auth status 1. Nothing
		// re-disables it, so it stays enabled for the life of this view.
		ll_auth_status.setEnabled(false);
		//设置标题右侧按钮图标
		Drawable drawable = ContextCompat.getDrawable(getActivity(),R.drawable.icon_info);
		// setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
		// icon would have zero size and not appear.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_title_right.setCompoundDrawables(drawable, null, null, null);
		tv_title_right.setVisibility(View.GONE);

		TextView card = (TextView)v.findViewById(R.id.card);
		// card is a local, not a field, so its listener is attached here rather than in
		// initListener.
		card.setOnClickListener(this);
	}

	private void initListener() {
		// Every listener is this fragment, so all of these taps end up in the single onClick
		// switch on view id.
		iv_login.setOnClickListener(this);
		tv_authuser.setOnClickListener(this);
		btn_sc.setOnClickListener(this);
		tv_go_auth.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_setting.setOnClickListener(this);
		mUnpayLyaout.setOnClickListener(this);
		mUnReceiveLayout.setOnClickListener(this);
		mRepaymengLyaout.setOnClickListener(this);
		mMoreOrder.setOnClickListener(this);

		mCurrentBillLayout.setOnClickListener(this);
		mMoreBill.setOnClickListener(this);

		ll_auth_status.setOnClickListener(this);
		txt_auth_success.setOnClickListener(this);

	}

	private void isLogin() {

		if (checkLoginStatus()) {
			// Views not cleared here keep their earlier values until the fetch succeeds, or
			// indefinitely if it fails.
			ll_login_register.setVisibility(View.GONE);
			getUserInfo();
		} else {
			// Clearing userInfo makes the avatar, auth row and go-auth taps do nothing until a new
			// fetch succeeds.
			userInfo = null;
			thisPay.setText("0.00");
			repaytime.setText("...");
			paytimeout.setText("...");
			txt_credittotal.setText("0.00");
			ll_login_register.setVisibility(View.VISIBLE);
			iv_login.setImageResource(R.drawable.user_default);
			ll_auth_status.setVisibility(View.GONE);
			txt_auth_success.setVisibility(View.GONE);
			tv_go_auth.setVisibility(View.GONE);

			mUnpayTag.setVisibility(View.GONE);
			mUnreceiveTag.setVisibility(View.GONE);
			mRepaymentTag.setVisibility(View.GONE);

		}

	}

	/**
	 * Returns true only when the stored token is non-empty and the stored uid is non-zero. For
	 * example, token "abc" with uid 0 gives false, and an empty token gives false whatever the
	 * uid.
	 */
	private boolean checkLoginStatus() {
		boolean markStatus = false;

		String token = VelnoRexPre.getPref(getActivity(),
				"accessToken", "");
		int uid = VelnoRexPre.getPref(getActivity(), "uid", 0);

		if (null == token || "".equals(token)) {
			markStatus = false;
		} else {
			if (0 != uid) {
				markStatus = true;
			}
		}
		return markStatus;
	}

	/**
	 * Uses the same test as checkLoginStatus and opens the login screen as a side effect when it
	 * fails; callers open their own target only when it returns true.
	 */
	private boolean accessLogin(){
		boolean markStatus = checkLoginStatus();
		if(!markStatus){
			Intent intent = new Intent(getActivity(),MTLoginActivity.class);
			startActivity(intent);
		}
		return markStatus;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_login:
				gotoActivity(MTLoginActivity.class);

				break;
			case R.id.iv_login:
				if (null != userInfo) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("userInfo", userInfo);
					// The record goes as a Parcelable, and the screen is opened with
					// REQUEST_UPDATE_INFO.
					gotoActivity(MyInfoActivity.class,bundle,REQUEST_UPDATE_INFO);
				}
				break;

			case R.id.ll_auth_status:

				if (null != userInfo) {
					// Status 0 opens trade-password setup, 1 and 2 open different screens with the
					// stored auth step, and any other status does nothing. Because of the enabled
					// check, only a row enabled at status 1 gets here.
					switch (userInfo.getAuthStatus()) {
						case 0:
							gotoActivity(TradePwdSettingAct.class);
							break;
						case 1:
							Bundle bundle = new Bundle();
							bundle.putInt("authStep", userInfo.getAuthStep());
							gotoActivity(AuthNavActivity.class,bundle);
							break;
						case 2:
							Bundle bundle2 = new Bundle();
							bundle2.putInt("authStep", userInfo.getAuthStep());
							gotoActivity(AutingActivity.class,bundle2);

							break;
						default:
							break;
					}
				}

				break;
			case R.id.txt_auth_success:
				if(null!=userInfo){
				Bundle bundleAuth = new Bundle();
				bundleAuth.putParcelable("authInfo", userInfo);
				gotoActivity(AuthCreditTotalActivity.class,bundleAuth);
				}
				break;
			case R.id.btn_register:
				gotoActivity(MTRegistActivity.class);
				break;

			case R.id.tv_go_auth:
				if (null!=userInfo) {
					Bundle bundle;
					// Statuses 0 and 1 pass only the auth step, while 3 and 5 pass the whole
					// record under "authInfo". Status 2, status 4 and unknown values do nothing.
					switch (userInfo.getAuthStatus()) {
						case 0:
						case 1:
							bundle = new Bundle();
							bundle.putInt("authStep", userInfo.getAuthStep());
							gotoActivity(AuthNavActivity.class, bundle);
							break;
						case 3:
							// 重新认证
							bundle = new Bundle();
							bundle.putParcelable("authInfo", userInfo);
							gotoActivity(AuthNavActivity.class,bundle);
							break;
						case 5:
							bundle = new Bundle();
							bundle.putParcelable("authInfo", userInfo);
							gotoActivity(AuthCreditTotalActivity.class,bundle);
							break;
						default:
							break;
					}
				}
				break;
			//查看更多
			case R.id.more_bill:
				// Both bill entries open MyBillActivity and differ only in the "position" int: 2
				// here, 0 for current_bill.
				if(accessLogin()){
					Bundle bundle = new Bundle();
					bundle.putInt("position",2);
					gotoActivity(MyBillActivity.class,bundle);
				}
				break;
			case R.id.current_bill:
				if(accessLogin()){
					Bundle bundle = new Bundle();
					bundle.putInt("position",0);
					gotoActivity(MyBillActivity.class,bundle);
				}
				break;
			case R.id.more_order:
				// This case and the ones after it test only the stored token, not uid, so a token
				// with uid 0 passes here even though checkLoginStatus would return false.
				String token = VelnoRexPre.getPref(getActivity(),"accessToken", "");
				if (null == token || "".equals(token)) {
					Intent intent = new Intent(getActivity(),MTLoginActivity.class);
					startActivity(intent);
				} else {
					Bundle bundle = new Bundle();
					// Each order entry opens OrderListAllActivity; only the OrderListAttr status
					// constant under "orderStatus" changes.
					bundle.putInt("orderStatus",OrderListAttr.STATUS_ALL);
					gotoActivity(OrderListAllActivity.class,bundle);
				}
				break;
			case R.id.unpay_layout:
				String token1 = VelnoRexPre.getPref(getActivity(),"accessToken", "");
				if (null == token1 || "".equals(token1)) {
					Intent intent = new Intent(getActivity(),MTLoginActivity.class);
					startActivity(intent);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("orderStatus",OrderListAttr.STATUS_WAIT_PAY);
					gotoActivity(OrderListAllActivity.class,bundle);
				}
					break;
			case R.id.unreceive_layout:
				String token2 = VelnoRexPre.getPref(getActivity(),"accessToken", "");
				if (null == token2 || "".equals(token2)) {
					Intent intent = new Intent(getActivity(),MTLoginActivity.class);
					startActivity(intent);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("orderStatus",OrderListAttr.STATUS_WAIT_PRODUCT);
					gotoActivity(OrderListAllActivity.class,bundle);
				}
					break;
			case R.id.repaymenting_layout:
				String token3 = VelnoRexPre.getPref(getActivity(),"accessToken", "");
				if (null == token3 || "".equals(token3)) {
					Intent intent = new Intent(getActivity(),MTLoginActivity.class);
					startActivity(intent);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("orderStatus",OrderListAttr.STATUS_REPAYING);
					gotoActivity(OrderListAllActivity.class,bundle);
				}
					break;
			case R.id.btn_sc:
				String token4 = VelnoRexPre.getPref(getActivity(),"accessToken", "");
				if (null == token4 || "".equals(token4)) {
					Intent intent = new Intent(getActivity(),MTLoginActivity.class);
					startActivity(intent);
				} else {
					gotoActivity(SecurityCenterIndexActivity.class);
				}

				break;
			case R.id.btn_setting:
				String token5 = VelnoRexPre.getPref(getActivity(),"accessToken", "");
				if (null == token5 || "".equals(token5)) {
					Intent intent = new Intent(getActivity(),MTLoginActivity.class);
					startActivity(intent);
				} else {
					gotoActivity(SettingActivity.class);
				}

				break;
			case R.id.card:
				// Unlike its neighbours, this entry opens without any login check.
				gotoActivity(MTCreditMangerActivity.class);
				break;

			default:

				break;
		}
	}

	//各种模块初始化
	private void getUserInfo() {

		UserHttpManager.getInstance().getUserInfo(
				new BaseHttpManager.OnRequestLinstener<UserInfoModel>() {
					@Override
					public void onRequestFail(String msg) {
						// The response can arrive after the fragment has left its activity;
						// returning early avoids using a null context for the toast.
						if (getActivity() == null) return;
						CustomToast.makeText(getActivity(), msg);
					}

					@Override
					public void onRequestSuccess(UserInfoModel data) {
						if (getActivity() == null) return;
						if (null != data) {
							// Auth status and step are saved to preferences on every successful
							// fetch, before the views are updated.
							VelnoRexPre.setPref(getActivity(), "authStatus", data.getAuthStatus());
							VelnoRexPre.setPref(getActivity(), "authStep", data.getAuthStep());
							// Real name and ID-card number are stored only when the auth status is
							// 4.
							if(4==data.getAuthStatus()){
								VelnoRexPre.setPref(getActivity(),"realid", data.getRealName());
								VelnoRexPre.setPref(getActivity(),"codeid", data.getIdCardNo());
							}
							String url=data.getPhoto();
							// With an empty or null photo URL the avatar keeps whatever image it
							// already shows, for example the default set by the logged-out branch.
							if(null!=url&&!"".equals(url)){
								Picasso.with(getActivity()).load(url)
										.placeholder(R.drawable.user_default)
										.into(iv_login);
							}
							// Assigned before the switch below, so click handlers see the new
							// record even if an unknown status leaves the auth views unchanged.
							userInfo = data;
							//订单个数初始化
							loadOrderNum(data.getOrderNum());
							//账单初始化
							initBill(data.getBill());
							//认证状态初始化
							switch (data.getAuthStatus()) {
								// Statuses 0, 1, 2, 3 and 5 show the auth row and put the credit
								// text in txt_credittotal. Status 4 hides that row and shows the
								// credit in txt_auth_success instead. tv_go_auth is visible only
								// for 0, 3 and 5, and only status 1 enables the row.
								case 0:
									txt_top.setText("立即完成认证可享最高10000元分期额度");
									txt_credittotal.setText(Utils.formatString2("当前额度 " + getString(R.string.price,data.getCreditAvailable()), " ", "#FEE93C"));
									tv_authuser.setText("未认证");
									tv_go_auth.setText("去认证");
									ll_auth_status.setVisibility(View.VISIBLE);
									tv_go_auth.setVisibility(View.VISIBLE);
									txt_auth_success.setVisibility(View.GONE);
									break;
								case 1:
									ll_auth_status.setEnabled(true);
									tv_authuser.setText("认证进行中");
									txt_top.setText(R.string.txt_auth_doing);
									txt_credittotal.setText(Utils.formatString2("当前额度 "+getString(R.string.price,data.getCreditAvailable()), " ", "#FEE93C"));
									ll_auth_status.setVisibility(View.VISIBLE);
									tv_go_auth.setVisibility(View.GONE);
									txt_auth_success.setVisibility(View.GONE);
									break;
								case 2:
									tv_authuser.setText("审核中");
									txt_top.setText(R.string.txt_auth_top_auting);
									txt_credittotal.setText(Utils.formatString2("当前额度 "+getString(R.string.price,data.getCreditAvailable()), " ", "#FEE93C"));
									ll_auth_status.setVisibility(View.VISIBLE);
									tv_go_auth.setVisibility(View.GONE);
									txt_auth_success.setVisibility(View.GONE);
									break;
								case 3:
									tv_authuser.setText("认证未通过");
									tv_go_auth.setText("去修改");
									txt_top.setText(R.string.txt_auth_top_fail);
									txt_credittotal.setText(Utils.formatString2("当前额度 "+getString(R.string.price,data.getCreditAvailable()), " ", "#FEE93C"));
									ll_auth_status.setVisibility(View.VISIBLE);
									tv_go_auth.setVisibility(View.VISIBLE);
									txt_auth_success.setVisibility(View.GONE);
									break;
								case 4:
									tv_authuser.setText("认证成功");
									tv_go_auth.setVisibility(View.GONE);
									ll_auth_status.setVisibility(View.GONE);
									txt_auth_success.setText(Utils.formatString2("当前额度 "+getString(R.string.price,data.getCreditAvailable()), " ", "#FEE93C"));
									txt_auth_success.setVisibility(View.VISIBLE);
									break;
								case 5:
									tv_authuser.setText("认证失败");
									tv_go_auth.setText("查看详情");
									txt_top.setText(R.string.txt_auth_top_fail2);
									txt_credittotal.setText(Utils.formatString2("当前额度 "+getString(R.string.price,data.getCreditAvailable()), " ", "#FEE93C"));
									ll_auth_status.setVisibility(View.VISIBLE);
									tv_go_auth.setVisibility(View.VISIBLE);
									txt_auth_success.setVisibility(View.GONE);
									break;
								default:
									break;
							}

						}

					}});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs only for RESULT_OK, so cancelled results stop here; the screen is refreshed
		// anyway by onResume when the user returns.
		if (resultCode == Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private LinearLayout mCurrentBillLayout;
	private TextView mMoreBill;
	private void initBill(BillInfo bill) {
		// A null bill leaves the three bill texts as they were. The overdue count is concatenated
		// with "" to turn it into text for setText.
		if(null!=bill){
			thisPay.setText(bill.getBillAmount());
			repaytime.setText(bill.getLastPayDay());
			paytimeout.setText(bill.getOverdueDaySum()+"");
		}

	}

	private void loadOrderNum(OrderNum orderNum){
		// A null orderNum leaves all three badges in their previous state.
		if(null != orderNum){
			setTag(orderNum.getWaitPay(),mUnpayTag);
			setTag(orderNum.getWaitProduct(),mUnreceiveTag);
			setTag(orderNum.getPaying(),mRepaymentTag);

		}
	}

	private void setTag(int orderNum,TextView view){
		// Zero hides the badge with INVISIBLE, which keeps its layout space, unlike the GONE used
		// on logout. A count of 3, for example, shows the badge with the text "3".
		if(0==orderNum){
			view.setVisibility(View.INVISIBLE);
		}else{
			view.setVisibility(View.VISIBLE);
			view.setText(String.valueOf(orderNum));
		}
	}


	@Override
	public void onDestroy() {
		// Matches the register call in onCreate; without it the bus would keep delivering events
		// to a destroyed fragment.
		super.onDestroy();
		// 解注册event事件Bus
		EventBus.getDefault().unregister(this);
	}

	// 当回调触发时，此方法就会被执行
	public void onEventMainThread(MyEvent event) {
		// EventBus runs onEventMainThread handlers on the UI thread, so getUserInfo can touch
		// views directly. Only an empty message triggers the refetch; a null or any other message
		// is ignored without error.
		if ("".equals(event.getMsg())) {
			getUserInfo();
		}
	}

}
