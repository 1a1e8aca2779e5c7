/*
 * Builds the user's "my" page: on resume and on pull-to-refresh it reads the stored access token
 * and uid, then either resets every widget to logged-out defaults or requests the user's info and
 * fills in the avatar, order badges, bill summary and verification row. Taps are routed through
 * one onClick switch that opens other screens, and most of those branches first check the same
 * stored login values. SharedPreferences-style storage through VelnoRexPre is the shared state:
 * "accessToken" and "uid" are read here, and getUserInfo writes "authStatus", "whiteType",
 * "realid" and "codeid", which later branches read back. An EventBus subscription, kept from
 * onCreate until onDestroy, lets a MyEvent with an empty message trigger a fresh info request.
 */
package com.velnorex.makershelper.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.velnorex.makershelper.activity.auth.UserTakePhoneActivity;
import com.velnorex.makershelper.activity.authflow.AuthCreditTotalActivity;
import com.velnorex.makershelper.activity.authflow.AutingActivity;
import com.velnorex.makershelper.activity.authflow.MTAuthTeacherActivity;
import com.velnorex.makershelper.activity.collect.MTCollectActivity;
import com.velnorex.makershelper.activity.creditmanager.MTCreditMangerActivity;
import com.velnorex.makershelper.activity.liveplay.MTLiveCameraActivity;
import com.velnorex.makershelper.activity.mall.MyBillActivity;
import com.velnorex.makershelper.activity.mall.OrderListAllActivity;
import com.velnorex.makershelper.activity.mycenter.MyMsgCenterActivity;
import com.velnorex.makershelper.activity.news.MTNewsActivity;
import com.velnorex.makershelper.activity.securitycenter.MTSecurityCenterIndexActivity;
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

public class MTMyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 帮助中心
     */
    private TextView tv_helper;
    /**
     * 我的收藏
     */
    private TextView mycollect;
    /**
     * 顶部标题
     */
    private TextView tv_title_content;
    private ImageView tv_title_left;
    private TextView tv_title_right;
    /**
     * 本期账单金额
     */
    private TextView thisPay;
    /**
     * 最后还款日期
     */
    private TextView repaytime;
    /**
     * 逾期天数
     */
    private TextView paytimeout;
    /**
     * 用户信息
     */
    private ImageView iv_login;
    private LinearLayout ll_login_register;
    private TextView btn_login;
    private TextView btn_register;
    private TextView btn_setting;
    private TextView btn_sc;
    private TextView tv_authuser;
    private TextView txt_credittotal;
    private TextView txt_auth_success;
    private TextView txt_top;

    private TextView tv_go_auth;
    //账单处
    private TextView mMoreBill;
    private TextView mMoreOrder;
    private RelativeLayout mUnpayLyaout;
    private RelativeLayout mUnReceiveLayout;
    private RelativeLayout mRepaymengLyaout;
    private LinearLayout mCurrentBillLayout;

    private TextView mUnpayTag;
    private TextView mUnreceiveTag;
    private TextView mRepaymentTag;
    private TextView btn_cardcoupons;

    private LinearLayout ll_auth_status;
    /**
     * Last successful user info response; null while logged out, and the avatar, verification and
     * credit branches of onClick do nothing while it is null, including in the gap before the
     * first response arrives.
     */
    private UserInfoModel userInfo;

    /**
     * Request code passed when opening MyInfoActivity; onActivityResult does not branch on it.
     */
    private static final int REQUEST_UPDATE_INFO = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy ties the subscription to the fragment
        // rather than its view, so events still arrive across view recreation.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_my_mt_2, container, false);
        // initView must run first, since initListener dereferences the fields it assigns.
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onResume() {
        Log.i("hcc", "执行了onResume2w2222");
        checkLoginStatus();
        // Running on every resume means coming back from the login, settings or profile screens
        // re-reads the stored token and reloads the page.
        isLogin();
        super.onResume();
    }


    @Override
    public void onStop() {
        checkLoginStatus();
        // isLogin2 applies the same logged-out reset as isLogin but never starts a network
        // request, so stopping the fragment costs no traffic.
        isLogin2();
        super.onStop();
    }

    private void initView(View v) {
        tv_helper = (TextView) v.findViewById(R.id.tv_helper);
        mycollect = (TextView) v.findViewById(R.id.mycollect);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refreshLayout);
        // The refresh spinner cycles through these four colors while a request is in flight.
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        repaytime = (TextView) v.findViewById(R.id.repaytime);
        paytimeout = (TextView) v.findViewById(R.id.paytimeout);
        thisPay = (TextView) v.findViewById(R.id.thisPay);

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
        tv_go_auth = (TextView) v.findViewById(R.id.tv_go_auth);
        // The page sits at the top level, so the left title icon is hidden.
        tv_title_left.setVisibility(View.GONE);


        mUnpayLyaout = (RelativeLayout) v.findViewById(R.id.unpay_layout);
        mUnReceiveLayout = (RelativeLayout) v.findViewById(R.id.unreceive_layout);
        mRepaymengLyaout = (RelativeLayout) v.findViewById(R.id.repaymenting_layout);

        //角标
        mUnpayTag = (TextView) v.findViewById(R.id.unpay_tag);
        mUnreceiveTag = (TextView) v.findViewById(R.id.unreceive_tag);
        mRepaymentTag = (TextView) v.findViewById(R.id.repaymenting_tag);


        mMoreOrder = (TextView) v.findViewById(R.id.more_order);
        mCurrentBillLayout = (LinearLayout) v.findViewById(R.id.current_bill);
        mMoreBill = (TextView) v.findViewById(R.id.more_bill);
        tv_title_content.setText("我的");
        // Disabled views ignore clicks even with a listener attached, so this row does nothing
        // until getUserInfo enables it for status 0 with a stored "codeid", or for status 1 or 2.
        // Nothing in this class disables it again.
        ll_auth_status.setEnabled(false);
        // setCompoundDrawables uses the drawable's bounds as given, so they are set from its
        // minimum size first; a 48 by 48 icon gets bounds (0, 0, 48, 48).
        Drawable drawable1 = getResources().getDrawable(R.drawable.icon_info);
        int w = 0;
        int h = 0;
        w = drawable1 != null ? drawable1.getMinimumWidth() : 0;
        h = drawable1 != null ? drawable1.getMinimumHeight() : 0;
        drawable1.setBounds(0, 0, w, h);
        tv_title_right.setCompoundDrawables(drawable1, null, null, null);
        tv_title_right.setVisibility(View.VISIBLE);

        // These two views are not kept in fields, so their listeners are attached here instead of
        // in initListener.
        TextView card = (TextView) v.findViewById(R.id.card);
        card.setOnClickListener(this);
        TextView myclass = (TextView) v.findViewById(R.id.myclass);
        myclass.setOnClickListener(this);
    }

    /**
     * Every clickable view shares the same onClick switch, keyed on view id.
     */
    private void initListener() {
        tv_helper.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
        mycollect.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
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

    /**
     * When logged in, the refresh spinner is stopped later by the request callbacks; otherwise it
     * is stopped here because no request is started.
     */
    private void isLogin() {
        if (checkLoginStatus()) {
            ll_login_register.setVisibility(View.GONE);
            getUserInfo();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            // Clearing userInfo turns the avatar, verification and credit taps into no-ops until
            // the next successful load.
            this.userInfo = null;
            thisPay.setText("0.00");
            repaytime.setText("...");
            paytimeout.setText("...");
            txt_credittotal.setText("0.00");
            ll_login_register.setVisibility(View.VISIBLE);
            iv_login.setImageResource(R.drawable.user_default);
            ll_auth_status.setVisibility(View.GONE);
            txt_auth_success.setVisibility(View.GONE);
            tv_go_auth.setVisibility(View.GONE);
            // The logged-out reset uses GONE for the badges, while setTag uses INVISIBLE for a
            // zero count.
            mUnpayTag.setVisibility(View.GONE);
            mUnreceiveTag.setVisibility(View.GONE);
            mRepaymentTag.setVisibility(View.GONE);
        }
    }

    /**
     * Only the logged-out branch changes anything beyond hiding the login/register row; a
     * logged-in state keeps whatever the last response drew.
     */
    private void isLogin2() {
        if (checkLoginStatus()) {
            ll_login_register.setVisibility(View.GONE);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            this.userInfo = null;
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
     * True only when the token is non-empty and the uid is non-zero; a token "abc" with uid 0
     * counts as logged out, as does an empty token with any uid.
     */
    private boolean checkLoginStatus() {
        boolean markStatus = false;
        String token = VelnoRexPre.getPref(getActivity(), "accessToken", "");
        int uid = VelnoRexPre.getPref(getActivity(), "uid", 0);
        if (token == null || "".equals(token)) {
            markStatus = false;
        } else {
            if (uid != 0) {
                markStatus = true;
            }
        }
        return markStatus;
    }

    /**
     * Opens the login screen as a side effect when logged out and returns the same status, so
     * callers continue only on true.
     */
    private boolean accessLogin() {
        boolean markStatus = checkLoginStatus();
        if (!markStatus) {
            Intent intent = new Intent(getActivity(), MTLoginActivity.class);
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
            // Opens the profile screen with the current model as a parcelable and waits for a
            // result; ignored until a response has filled userInfo.
            case R.id.iv_login:
                if (userInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("userInfo", userInfo);
                    gotoActivity(MyInfoActivity.class, bundle, REQUEST_UPDATE_INFO);
                }
                break;
            // Statuses 0 and 1 both open the navigation flow with the stored step, 2 opens the
            // in-progress screen, and any other status does nothing; the row also stays disabled
            // until getUserInfo enables it.
            case R.id.ll_auth_status:
                if (userInfo != null) {
                    switch (userInfo.getAuthStatus()) {
                        case 0:
                        case 1:
                            Bundle bundle = new Bundle();
                            bundle.putInt("authStep", userInfo.getAuthStep());
                            gotoActivity(AuthNavActivity.class, bundle);
                            break;
                        case 2:
                            Bundle bundle2 = new Bundle();
                            bundle2.putInt("authStep", userInfo.getAuthStep());
                            gotoActivity(AutingActivity.class, bundle2);
                            break;
                    }
                }
                break;
            // getUserInfo makes this view visible only for status 4, so this branch is in practice
            // reached from that state and passes the whole model under "authInfo".
            case R.id.txt_auth_success:
                if (userInfo != null) {
                    Bundle bundleAuth = new Bundle();
                    bundleAuth.putParcelable("authInfo", userInfo);
                    gotoActivity(AuthCreditTotalActivity.class, bundleAuth);
                }
                break;
            case R.id.btn_register:
                gotoActivity(MTRegistActivity.class);
                break;
            case R.id.tv_go_auth:
                if (userInfo != null) {
                    // Only statuses 0 and 2 act here. For status 0 a stored "whiteType" of 2, saved
                    // by getUserInfo, picks the teacher flow; any other value, including the
                    // default 0, goes to the general flow. Status 2 opens AutingActivity, as the
                    // auth row does.
                    switch (userInfo.getAuthStatus()) {
                        case 0:
                            int user = VelnoRexPre.getPref(getActivity(), "whiteType", 0);
                            if (user == 2) {
                                gotoActivity(MTAuthTeacherActivity.class);
                            } else {
                                gotoActivity(AuthNavActivity.class);
                            }
                            break;
                        case 2:
                            Bundle bundle = new Bundle();
                            bundle.putInt("authStep", userInfo.getAuthStep());
                            gotoActivity(AutingActivity.class, bundle);
                            break;
                    }
                }
                break;
            //更多账单
            case R.id.more_bill:
                // accessLogin checks both token and uid; position 2 here and position 0 for the
                // current-bill card tell MyBillActivity which view to open.
                if (accessLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", 2);
                    gotoActivity(MyBillActivity.class, bundle);
                }
                break;
            case R.id.current_bill:
                if (accessLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", 0);
                    gotoActivity(MyBillActivity.class, bundle);
                }
                break;
            //全部订单
            case R.id.more_order:
                // The order, security and settings branches test only "accessToken", so a stored
                // token with uid 0 passes here while accessLogin would send the user to login.
                String token = VelnoRexPre.getPref(getActivity(), "accessToken", "");
                if (token == null || "".equals(token)) {
                    Intent intent = new Intent(getActivity(), MTLoginActivity.class);
                    startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    // The three badge rows below open the same list screen, each with a different
                    // OrderListAttr status constant, and this link uses STATUS_ALL.
                    bundle.putInt("orderStatus", OrderListAttr.STATUS_ALL);
                    gotoActivity(OrderListAllActivity.class, bundle);
                }
                break;
            //待付款
            case R.id.unpay_layout:
                String token2 = VelnoRexPre.getPref(getActivity(), "accessToken", "");

                if (token2 == null || "".equals(token2)) {
                    Intent intent = new Intent(getActivity(), MTLoginActivity.class);
                    startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderStatus", OrderListAttr.STATUS_WAIT_PAY);
                    gotoActivity(OrderListAllActivity.class, bundle);
                }
                break;
            //待收货
            case R.id.unreceive_layout:
                String token3 = VelnoRexPre.getPref(getActivity(), "accessToken", "");

                if (token3 == null || "".equals(token3)) {
                    Intent intent = new Intent(getActivity(), MTLoginActivity.class);
                    startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderStatus", OrderListAttr.STATUS_WAIT_PRODUCT);
                    gotoActivity(OrderListAllActivity.class, bundle);
                }
                break;
            //待还款
            case R.id.repaymenting_layout:
                String token4 = VelnoRexPre.getPref(getActivity(), "accessToken", "");

                if (token4 == null || "".equals(token4)) {
                    Intent intent = new Intent(getActivity(), MTLoginActivity.class);
                    startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderStatus", OrderListAttr.STATUS_REPAYING);
                    gotoActivity(OrderListAllActivity.class, bundle);
                }
                break;
            //安全保障
            case R.id.btn_sc:
                // Logged-in users go to the security center; others are sent to login without a
                // result request.
                String token5 = VelnoRexPre.getPref(getActivity(), "accessToken", "");
                if (token5 == null || "".equals(token5)) {
                    Intent intent5 = new Intent(getActivity(), MTLoginActivity.class);
                    startActivity(intent5);
                } else {
                    gotoActivity(MTSecurityCenterIndexActivity.class);
                }
                break;
            //设置
            case R.id.btn_setting:
                // Logged-in users open UserTakePhoneActivity from the settings entry.
                String token6 = VelnoRexPre.getPref(getActivity(), "accessToken", "");
                if (token6 == null || "".equals(token6)) {
                    Intent intent = new Intent(getActivity(), MTLoginActivity.class);
                    startActivity(intent);
                } else {
                    gotoActivity(UserTakePhoneActivity.class);
                }
                break;
            // The card, class, help and message-center entries open without any login check.
            case R.id.card:
                gotoActivity(MTCreditMangerActivity.class);
                break;
            case R.id.myclass:
                gotoActivity(MTLiveCameraActivity.class);
                break;
            case R.id.mycollect:
                // Uses the login check inherited from BaseFragment instead of the local
                // checkLoginStatus.
                if (this.checkIsLogin()) {
                    gotoActivity(MTCollectActivity.class);
                } else {
                    gotoActivity(MTLoginActivity.class);
                }
                break;
            case R.id.tv_helper:
                gotoActivity(MTNewsActivity.class);
                break;
            case R.id.tv_title_right:
                gotoActivity(MyMsgCenterActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Asynchronous request; both callbacks bail out when getActivity() is null so a reply that
     * arrives after the fragment detaches touches no views or preferences.
     */
    private void getUserInfo() {
        UserHttpManager.getInstance().getUserInfo(new BaseHttpManager.OnRequestLinstener<UserInfoModel>() {
            @Override
            public void onRequestFail(String msg) {
                if (getActivity() == null) return;
                Log.e("hcc", "msg-->>>" + msg);
                // A failed request stops the spinner and shows the server message, leaving the
                // previously drawn values in place.
                mSwipeRefreshLayout.setRefreshing(false);
                CustomToast.makeText(getActivity(), msg);
            }

            @Override
            public void onRequestSuccess(UserInfoModel data) {
                if (getActivity() == null) return;
                if (data != null) {
                    // Persisted so other branches can read them without the model; tv_go_auth
                    // reads "whiteType" to choose between the teacher and general flows.
                    VelnoRexPre.setPref(getActivity(), "authStatus", data.getAuthStatus());
                    VelnoRexPre.setPref(getActivity(), "whiteType", data.getWhiteType());
                    // The name and ID number are stored only for status 5; status 0 later treats a
                    // non-empty stored "codeid" as verification already in progress, so a value
                    // saved by an earlier status-5 response still counts.
                    if (5 == data.getAuthStatus()) {
                        VelnoRexPre.setPref(getActivity(), "realid", data.getRealName());
                        VelnoRexPre.setPref(getActivity(), "codeid", data.getIdCardNo());
                    }
                    String url = data.getPhoto();
                    // Picasso shows the default avatar while loading; a null or empty URL uses the
                    // default directly.
                    if (url != null && !"".equals(url)) {
                        Picasso.with(getActivity())
                                .load(url)
                                .placeholder(R.drawable.user_default)
                                .into(iv_login);
                    } else {
                        iv_login.setImageResource(R.drawable.user_default);
                    }
                    // Stored before the status switch so the click branches see the fresh model as
                    // soon as the views update.
                    userInfo = data;
                    loadOrderNum(data.getOrderNum());
                    initBill(data.getBill());
                    // Each handled status sets the label, top hint, credit line and which of the
                    // row, go button and success view are visible; status 3, or any value outside
                    // 0 to 5, changes none of them and leaves the previous response's text
                    // showing.
                    switch (data.getAuthStatus()) {
                        case 0:
                            // An empty stored "codeid" means verification has not started: show
                            // the go-verify button and leave the row disabled; otherwise show the
                            // in-progress state and enable the row.
                            if (VelnoRexPre.getPref(getActivity(), "codeid", "").equals("")) {

                                txt_top.setText("立即完成认证可享最高10000元分期额度");
                                // The credit line combines a fixed prefix with R.string.price
                                // formatted with the available credit, then passes through
                                // Utils.formatString2 with a space and a color; the same
                                // expression repeats in the other cases.
                                txt_credittotal.setText(Utils.formatString2("当前额度 " + getString(R.string.price, data.getCreditAvailable()), " ", "#FEE93C"));
                                tv_authuser.setText("未认证");
                                tv_go_auth.setText("去认证");
                                ll_auth_status.setVisibility(View.VISIBLE);
                                tv_go_auth.setVisibility(View.VISIBLE);
                                txt_auth_success.setVisibility(View.GONE);
                            } else {
                                ll_auth_status.setEnabled(true);
                                tv_authuser.setText("认证进行中");
                                txt_top.setText(R.string.txt_auth_doing);
                                txt_credittotal.setText(Utils.formatString2("当前额度 " + getString(R.string.price, data.getCreditAvailable()), " ", "#FEE93C"));
                                ll_auth_status.setVisibility(View.VISIBLE);
                                tv_go_auth.setVisibility(View.GONE);
                                txt_auth_success.setVisibility(View.GONE);
                            }
                            //未认证
                            break;
                        case 1:
                            //审核中
                            ll_auth_status.setEnabled(true);
                            tv_authuser.setText("审核中");
                            txt_top.setText(R.string.txt_auth_top_auting);
                            txt_credittotal.setText(Utils.formatString2("当前额度 " + getString(R.string.price, data.getCreditAvailable()), " ", "#FEE93C"));
                            ll_auth_status.setVisibility(View.VISIBLE);
                            tv_go_auth.setVisibility(View.GONE);
                            txt_auth_success.setVisibility(View.GONE);
                            break;
                        case 2:
                            //认证未通过
                            ll_auth_status.setEnabled(true);
                            tv_authuser.setText("认证未通过");
                            tv_go_auth.setText("去修改");
                            txt_top.setText(R.string.txt_auth_top_fail);
                            txt_credittotal.setText(Utils.formatString2("当前额度 " + getString(R.string.price, data.getCreditAvailable()), " ", "#FEE93C"));
                            ll_auth_status.setVisibility(View.VISIBLE);
                            tv_go_auth.setVisibility(View.VISIBLE);
                            txt_auth_success.setVisibility(View.GONE);
                            break;
                        case 3:
                            break;
                        // Status 4 hides the row and the go button and shows the credit in
                        // txt_auth_success instead, the only case that makes that view visible.
                        case 4:
                            //认证失败
                            tv_authuser.setText("认证失败");
                            tv_go_auth.setText("不可修改");
                            tv_go_auth.setVisibility(View.GONE);
                            ll_auth_status.setVisibility(View.GONE);
                            txt_auth_success.setText(Utils.formatString2("当前额度 " + getString(R.string.price, data.getCreditAvailable()), " ", "#FEE93C"));
                            txt_auth_success.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            //授信成功
                            tv_authuser.setText("认证完成");
                            tv_go_auth.setText("已授信");
                            txt_top.setText(R.string.txt_auth_top_fail2);
                            txt_credittotal.setText(Utils.formatString2("当前额度 " + getString(R.string.price, data.getCreditAvailable()), " ", "#FEE93C"));
                            ll_auth_status.setVisibility(View.VISIBLE);
                            tv_go_auth.setVisibility(View.VISIBLE);
                            txt_auth_success.setVisibility(View.GONE);
                            break;
                    }

                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results reach the superclass; the page refresh after returning comes from
        // onResume, not from here.
        if (resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    /**
     * A null bill leaves whatever was shown before, such as the "0.00" and "..." defaults from the
     * logged-out reset; the overdue day count becomes text by string concatenation.
     */
    private void initBill(BillInfo billInfo) {
        if (billInfo != null) {
            thisPay.setText(billInfo.getBillAmount());
            repaytime.setText(billInfo.getLastPayDay());
            paytimeout.setText(billInfo.getOverdueDaySum() + "");
        }
    }

    /**
     * A null order count leaves the three badges in their previous state.
     */
    private void loadOrderNum(OrderNum orderNum) {
        if (orderNum != null) {
            setTag(orderNum.getWaitPay(), mUnpayTag);
            setTag(orderNum.getWaitProduct(), mUnreceiveTag);
            setTag(orderNum.getPaying(), mRepaymentTag);
        }
    }

    /**
     * Zero hides the badge with INVISIBLE, which keeps its space in the layout; a count of 3 shows
     * "3".
     */
    private void setTag(int num, TextView view) {
        if (num == 0) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(String.valueOf(num));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus drops its reference to this fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread by EventBus for posted MyEvent objects; only an empty message
     * triggers a reload, and any other message, including null, is ignored.
     */
    public void onEventMainThread(MyEvent event) {
        if ("".equals(event.getMsg())) {
            getUserInfo();
        }

    }

    @Override
    public void onRefresh() {
        isLogin();
    }

}
