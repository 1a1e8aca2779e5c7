/*
 * Shows the user's personal-center screen and keeps it in step with the server profile. On every
 * resume, and on each pull-to-refresh while checkIsLogin passes, getUserInfomation asks
 * UserHttpManager for a UserInfoModel. A non-null reply is cached in userInfoModel, written to
 * VelnoRexPre preferences, and drawn by initUserData, which then calls initAuthStatus, initMyBill
 * and initMyOrder. onClick reads the cached model, so taps that need it (avatar, authentication,
 * credit, security center) do nothing until a load succeeds. Two section headers fold their panels
 * in and out, and pull-to-refresh is allowed only while the scroll view is at its top.
 */
package com.velnorex.makershelper.fragment.mycenter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.MyInfoActivity;
import com.velnorex.makershelper.activity.SettingActivity;
import com.velnorex.makershelper.activity.attention.MTMyAttentionActivity;
import com.velnorex.makershelper.activity.auth.MTteacherActivity;
import com.velnorex.makershelper.activity.auth.UserTakePhoneActivity;
import com.velnorex.makershelper.activity.authflow.AutingActivity;
import com.velnorex.makershelper.activity.collect.MTCollectActivity;
import com.velnorex.makershelper.activity.creditmanager.MTCreditMangerActivity;
import com.velnorex.makershelper.activity.mall.MyBillActivity;
import com.velnorex.makershelper.activity.mall.OrderListAllActivity;
import com.velnorex.makershelper.activity.mall.WebViewActivity;
import com.velnorex.makershelper.activity.myactive.MTActiveActivity;
import com.velnorex.makershelper.activity.mycenter.MyMsgCenterActivity;
import com.velnorex.makershelper.activity.mycenter.MyTicketListActivity;
import com.velnorex.makershelper.activity.securitycenter.MTSecurityCenterIndexActivity;
import com.velnorex.makershelper.entity.BillInfo;
import com.velnorex.makershelper.entity.OrderNum;
import com.velnorex.makershelper.entity.UserInfoModel;
import com.velnorex.makershelper.entity.mall.OrderListAttr;
import com.velnorex.makershelper.fragment.BaseFragment;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.widget.CircleImageView;
import com.velnorex.makershelper.widget.CustomToast;
import com.squareup.picasso.Picasso;

/**
 * Serves as both the click listener for every row set up in initListener and the refresh listener
 * for the SwipeRefreshLayout. All view fields are filled once in initView and reused for the life
 * of the view.
 */
public class MyIndexFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private CircleImageView user_photo;
    private TextView user_name, user_school_info, user_activable_credit, user_repaying_num;
    private TextView user_repay_day, user_overdueday, user_month_bill, user_attention, user_fans, user_goauth;
    private TextView order_nopay_num, order_norecever_num;
    private TextView mybill, myorder;
    private ScrollView scrollView;
    /**
     * Last profile the server returned. It is null until the first successful load. It is replaced
     * only by a non-null reply and never cleared, so after a failed refresh the clicks still use
     * the previous profile.
     */
    private UserInfoModel userInfoModel;
    private LinearLayout ll_helper, mybill_content, myorder_content;
    private LinearLayout ll_user_attention;
    private LinearLayout ll_user_fans;
    private LinearLayout ll_user_activable;
    private LinearLayout ll_user_month_bill;
    private LinearLayout ll_user_all_bill;
    private LinearLayout ll_setting;
    private LinearLayout ll_security_center;
    private LinearLayout ll_my_collect, ll_my_msg, ll_my_ticket, ll_my_active;
    private LinearLayout ll_all_order;
    private RelativeLayout rl_user_repaying, rl_order_norecever, rl_order_nopay;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment machinery;
        // attaching it here as well would add it to the container twice.
        View view = inflater.inflate(R.layout.fragment_mt_myindex, container, false);
        // initView must run before initListener, because initListener dereferences the fields that
        // initView fills. Swapping them throws NullPointerException.
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again each time the screen comes back to the front, so changes made on a screen
        // opened from here appear on return. This call does not check login, unlike onRefresh.
        getUserInfomation();
    }

    private void initView(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        user_goauth = (TextView) view.findViewById(R.id.user_goauth);
        ll_helper = (LinearLayout) view.findViewById(R.id.ll_helper);

        ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
        ll_security_center = (LinearLayout) view.findViewById(R.id.ll_security_center);
        ll_my_collect = (LinearLayout) view.findViewById(R.id.ll_my_collect);
        ll_my_msg = (LinearLayout) view.findViewById(R.id.ll_my_msg);
        ll_my_ticket = (LinearLayout) view.findViewById(R.id.ll_my_ticket);
        ll_my_active = (LinearLayout) view.findViewById(R.id.ll_my_active);

        ll_all_order = (LinearLayout) view.findViewById(R.id.ll_all_order);
        rl_user_repaying = (RelativeLayout) view.findViewById(R.id.rl_user_repaying);
        rl_order_norecever = (RelativeLayout) view.findViewById(R.id.rl_order_norecever);
        rl_order_nopay = (RelativeLayout) view.findViewById(R.id.rl_order_nopay);

        ll_user_month_bill = (LinearLayout) view.findViewById(R.id.ll_user_month_bill);
        ll_user_all_bill = (LinearLayout) view.findViewById(R.id.ll_user_all_bill);

        ll_user_attention = (LinearLayout) view.findViewById(R.id.ll_user_attention);
        ll_user_fans = (LinearLayout) view.findViewById(R.id.ll_user_fans);
        ll_user_activable = (LinearLayout) view.findViewById(R.id.ll_user_activable);
        order_nopay_num = (TextView) view.findViewById(R.id.order_nopay_num);
        order_norecever_num = (TextView) view.findViewById(R.id.order_norecever_num);
        user_repaying_num = (TextView) view.findViewById(R.id.user_repaying_num);
        user_repay_day = (TextView) view.findViewById(R.id.user_repay_day);
        user_overdueday = (TextView) view.findViewById(R.id.user_overdueday);

        user_month_bill = (TextView) view.findViewById(R.id.user_month_bill);
        user_attention = (TextView) view.findViewById(R.id.user_attention);
        user_fans = (TextView) view.findViewById(R.id.user_fans);
        user_activable_credit = (TextView) view.findViewById(R.id.user_activable_credit);
        user_school_info = (TextView) view.findViewById(R.id.user_school_info);
        user_name = (TextView) view.findViewById(R.id.user_name);
        user_photo = (CircleImageView) view.findViewById(R.id.user_photo);

        mybill = (TextView) view.findViewById(R.id.mybill);
        myorder = (TextView) view.findViewById(R.id.myorder);
        mybill_content = (LinearLayout) view.findViewById(R.id.mybill_content);
        myorder_content = (LinearLayout) view.findViewById(R.id.myorder_content);

        // Only the order panel is collapsed at start; the bill panel keeps its layout visibility.
        // The toggles in onClick act only on VISIBLE and GONE, so both panels must start in one of
        // those two states.
        myorder_content.setVisibility(View.GONE);

        // The spinner cycles through these four colours while a refresh is running.
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The scroll view is checked for null before use so that a layout without it still works,
        // just with refresh always enabled.
        if (scrollView != null) {
            // 只有滚动到顶部时才允许下拉刷新
            scrollView.getViewTreeObserver().addOnScrollChangedListener(
                    new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            if (mSwipeRefreshLayout != null) {
                                // The check runs on every scroll change in the view tree. For
                                // example, scrollY 120 disables refresh, so a downward drag
                                // scrolls the content back; scrollY 0 enables it again so the next
                                // drag starts a refresh.
                                final boolean enable = scrollView.getScrollY() == 0;
                                mSwipeRefreshLayout.setEnabled(enable);
                            }
                        }
                    });
        }
    }

    private void initListener() {
        // The same listener (this) serves every view, and onClick tells them apart by view id.
        // Each id registered here needs a matching case there, or the tap is silently ignored.
        user_photo.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        user_goauth.setOnClickListener(this);
        ll_helper.setOnClickListener(this);

        ll_setting.setOnClickListener(this);
        ll_security_center.setOnClickListener(this);
        ll_my_collect.setOnClickListener(this);
        ll_my_msg.setOnClickListener(this);
        ll_my_ticket.setOnClickListener(this);
        ll_my_active.setOnClickListener(this);

        ll_all_order.setOnClickListener(this);
        rl_user_repaying.setOnClickListener(this);
        rl_order_norecever.setOnClickListener(this);
        rl_order_nopay.setOnClickListener(this);

        ll_user_month_bill.setOnClickListener(this);
        ll_user_all_bill.setOnClickListener(this);
        ll_user_activable.setOnClickListener(this);
        ll_user_fans.setOnClickListener(this);
        ll_user_attention.setOnClickListener(this);
        mybill.setOnClickListener(this);
        myorder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A fresh Bundle is made for every click. Some branches start their activity without it,
        // so it is simply discarded.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.user_photo:
                // Opens the profile screen only once a profile has loaded, passing it under the
                // key "userInfo".
                if (userInfoModel != null) {
                    bundle.putParcelable("userInfo", userInfoModel);
                    gotoActivity(MyInfoActivity.class, bundle);
                }
                break;
            case R.id.user_goauth://去认证
                if (null != userInfoModel) {
                    bundle.putParcelable("userModel", userInfoModel);
                    //authStatus 根据这个进行判断
                    if (0 == userInfoModel.getAuthStatus()) {
                        if (2 == userInfoModel.getWhiteType()) {
                            gotoActivity(MTteacherActivity.class, bundle);
                        } else {
                            gotoActivity(UserTakePhoneActivity.class, bundle);
                        }
                    } else if (1 == userInfoModel.getAuthStatus()) {
                        //去认证等待审核
                        bundle.putString("result", "已提交审核，请耐心等待");
                        bundle.putInt("type", 202);
                        gotoActivity(AutingActivity.class, bundle);
                    } else if (2 == userInfoModel.getAuthStatus()) {
                        //审核失败
                        bundle.putString("result", "信用认证审核失败");
                        bundle.putInt("type", 204);
                        gotoActivity(AutingActivity.class, bundle);
                    } else if (4 == userInfoModel.getAuthStatus()) {
                        bundle.putString("result", "信用认证失败");
                        bundle.putInt("type", 204);
                        gotoActivity(AutingActivity.class, bundle);
                    }
                }
                break;
            case R.id.ll_user_activable://可激活额度
                if (null != userInfoModel) {
                    // Credit activation is allowed only at authStatus 5, the same value that hides
                    // the authentication button. Every other status shows a toast instead.
                    if (5 == userInfoModel.getAuthStatus()) {//激活额度
                        gotoActivity(MTCreditMangerActivity.class);
                    } else {
                        CustomToast.makeText(getActivity(), "你还没有认证成功");
                    }
                }
                break;
            case R.id.ll_user_fans:
                // Both the fans and the following rows open MTMyAttentionActivity for the stored
                // uid, which defaults to 0 when none is saved. They differ only in title and
                // _type: 1 for fans, 2 for following.
                int uid2 = VelnoRexPre.getPref(getActivity(), "uid", 0);
                bundle.putInt("attentionUserId", uid2);
                bundle.putString("title", "关注我的人");
                bundle.putInt("_type", 1);
                gotoActivity(MTMyAttentionActivity.class, bundle);
                break;
            case R.id.ll_user_attention:
                int uid = VelnoRexPre.getPref(getActivity(), "uid", 0);
                bundle.putString("title", "我关注的人");
                bundle.putInt("attentionUserId", uid);
                bundle.putInt("_type", 2);
                gotoActivity(MTMyAttentionActivity.class, bundle);
                break;
            case R.id.mybill:
                // The left icon is reloaded on every toggle because
                // setCompoundDrawablesWithIntrinsicBounds replaces all four drawables at once.
                // Passing null would remove it.
                Drawable drawableLeft = ContextCompat.getDrawable(getActivity(), R.drawable.new_icon_bill);
                // Toggles the bill panel. VISIBLE becomes GONE with a down arrow, and GONE becomes
                // VISIBLE with an up arrow. INVISIBLE matches no change, so a panel in that state
                // can never be toggled.
                switch (mybill_content.getVisibility()) {
                    case View.INVISIBLE:
                        break;
                    case View.VISIBLE:
                        Drawable mybill_drawableRight = ContextCompat.getDrawable(getActivity(), R.drawable.down_icon);
                        mybill.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, mybill_drawableRight, null);
                        mybill_content.setVisibility(View.GONE);
                        break;
                    case View.GONE:
                        Drawable mybill_drawableRight2 = ContextCompat.getDrawable(getActivity(), R.drawable.up_icon);
                        mybill.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, mybill_drawableRight2, null);
                        mybill_content.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case R.id.ll_user_month_bill://当月账单
                // The position extra chooses where MyBillActivity opens: 0 for the current month's
                // bill, 2 for bill history.
                bundle.putInt("position", 0);
                gotoActivity(MyBillActivity.class, bundle);
                break;
            case R.id.ll_user_all_bill://账单历史
                bundle.putInt("position", 2);
                gotoActivity(MyBillActivity.class, bundle);
                break;
            case R.id.myorder:
                Drawable myorder_drawableLeft = ContextCompat.getDrawable(getActivity(), R.drawable.new_icon_order);
                // Same two-state toggle as the bill header, applied to the order panel, which
                // initView starts as GONE.
                switch (myorder_content.getVisibility()) {
                    case View.INVISIBLE:
                        break;
                    case View.VISIBLE:
                        Drawable myorder_drawableRight = ContextCompat.getDrawable(getActivity(), R.drawable.down_icon);
                        myorder.setCompoundDrawablesWithIntrinsicBounds(myorder_drawableLeft, null, myorder_drawableRight, null);
                        myorder_content.setVisibility(View.GONE);
                        break;
                    case View.GONE:
                        Drawable myorder_drawableRight2 = ContextCompat.getDrawable(getActivity(), R.drawable.up_icon);
                        myorder.setCompoundDrawablesWithIntrinsicBounds(myorder_drawableLeft, null, myorder_drawableRight2, null);
                        myorder_content.setVisibility(View.VISIBLE);
                        break;
                }
                break;

            case R.id.rl_order_nopay://未付款
                // Each order row opens the same order list and differs only in the status constant
                // passed, which sets the filter the list starts with.
                bundle.putInt("orderStatus", OrderListAttr.STATUS_WAIT_PAY);
                gotoActivity(OrderListAllActivity.class, bundle);
                break;
            case R.id.rl_order_norecever://待收货
                bundle.putInt("orderStatus", OrderListAttr.STATUS_WAIT_PRODUCT);
                gotoActivity(OrderListAllActivity.class, bundle);
                break;
            case R.id.rl_user_repaying://待还款
                bundle.putInt("orderStatus", OrderListAttr.STATUS_REPAYING);
                gotoActivity(OrderListAllActivity.class, bundle);
                break;
            case R.id.ll_all_order://所有订单
                bundle.putInt("orderStatus", OrderListAttr.STATUS_ALL);
                gotoActivity(OrderListAllActivity.class, bundle);
                break;
            case R.id.ll_my_active://我的活动
                bundle.putString("title", "我的活动");
                gotoActivity(MTActiveActivity.class, bundle);
                break;
            case R.id.ll_my_ticket://我的卡券
                gotoActivity(MyTicketListActivity.class);
                break;
            case R.id.ll_my_msg://消息中心
                gotoActivity(MyMsgCenterActivity.class);
                break;
            case R.id.ll_my_collect://我的收藏
                gotoActivity(MTCollectActivity.class);
                break;
            case R.id.ll_security_center://安全中心
                if (null != userInfoModel) {
                    // The security center needs the trade status, so it opens only after a profile
                    // has loaded.
                    bundle.putInt("tradeStatus", userInfoModel.getTradeStatus());
                    gotoActivity(MTSecurityCenterIndexActivity.class, bundle);
                }
                break;
            case R.id.ll_setting://设置
                gotoActivity(SettingActivity.class);
                break;
            case R.id.ll_helper://帮助页面
                // The help page is opened with an explicit Intent so the help address can be
                // passed as the "url" extra to WebViewActivity.
                Intent intent_helper = new Intent();
                intent_helper.setClass(getActivity(), WebViewActivity.class);
                intent_helper.putExtra("url", Constant.HELPER_URL);
                startActivity(intent_helper);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh sends a request only when logged in. A successful request stops the spinner in
        // its callbacks.
        if (checkIsLogin()) {
            getUserInfomation();
        } else {
            // When not logged in, no request is made: the spinner is stopped and nested scrolling
            // is switched off.
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setNestedScrollingEnabled(false);
        }

    }

    /**
     * 获取用户信息
     */
    private void getUserInfomation() {
        // Both callbacks return early when getActivity is null, so a reply that arrives after the
        // fragment has detached does not touch views or preferences. Both stop the spinner before
        // doing anything else.
        UserHttpManager.getInstance().getUserInfo(new BaseHttpManager.OnRequestLinstener<UserInfoModel>() {
            @Override
            public void onRequestFail(String msg) {
                if (getActivity() == null) return;
                mSwipeRefreshLayout.setRefreshing(false);
                // A failed request shows the server message but keeps the previous model and
                // everything on screen.
                CustomToast.makeText(getActivity(), msg);
            }

            @Override
            public void onRequestSuccess(UserInfoModel data) {
                if (getActivity() == null) return;
                mSwipeRefreshLayout.setRefreshing(false);
                // A null reply stops the spinner and changes nothing else.
                if (data != null) {
                    userInfoModel = data;
                    // Writes these profile values to preferences under fixed keys before drawing,
                    // so readers of those keys see the same values that the screen shows.
                    VelnoRexPre.setPref(getActivity(), "authStatus", data.getAuthStatus());
                    VelnoRexPre.setPref(getActivity(), "whiteType", data.getWhiteType());
                    VelnoRexPre.setPref(getActivity(), "realid", data.getRealName());
                    VelnoRexPre.setPref(getActivity(), "codeid", data.getIdCardNo());
                    VelnoRexPre.setPref(getActivity(), "tradestatus", data.getTradeStatus());
                    VelnoRexPre.setPref(getActivity(), "useremail", data.getEmail());
                    initUserData(data);
                }
            }
        });
    }

    private void initUserData(UserInfoModel data) {
        // Only a non-empty photo address is loaded remotely, with the male default as placeholder
        // whatever the sex. Without a photo, sex 2 gets the female default and any other value
        // gets the male default.
        if (data.getPhoto() != null && !"".equals(data.getPhoto())) {
            Picasso.with(getActivity()).load(data.getPhoto()).placeholder(R.drawable.icon_male_deafult).into(user_photo);
        } else {
            if (2 == data.getSex()) {
                user_photo.setImageResource(R.drawable.icon_female_deafult);
            } else {
                user_photo.setImageResource(R.drawable.icon_male_deafult);
            }
        }
        // Both icons are loaded each time, but only one is set, as the right-hand drawable of the
        // name: female for sex 2, male otherwise.
        Drawable manIcon = ContextCompat.getDrawable(getActivity(), R.drawable.new_man);
        Drawable femaleIcon = ContextCompat.getDrawable(getActivity(), R.drawable.new_female);
        if (2 == data.getSex()) {
            user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, femaleIcon, null);
        } else {
            user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, manIcon, null);
        }
        // A null or empty real name shows the fallback label instead of a blank.
        if (data.getRealName() != null && !"".equals(data.getRealName())) {
            user_name.setText(data.getRealName());
        } else {
            user_name.setText("未实名");
        }

        // Each part defaults to an empty string, so the brackets always appear. For example,
        // department "Science", no major and class "3" gives "Science[]3".
        String speciality = "";
        String major = "";
        String clazz = "";
        if (data.getDepartment() != null && !"".equals(data.getDepartment())) {
            speciality = data.getDepartment();
        }
        if (data.getMajor() != null && !"".equals(data.getMajor())) {
            major = data.getMajor();
        }
        if (data.getClazz() != null && !"".equals(data.getClazz())) {
            clazz = data.getClazz();
        }
        user_school_info.setText(speciality + "[" + major + "]" + clazz);
        // Available credit is formatted through the price string resource, not shown raw.
        user_activable_credit.setText(getString(R.string.price, data.getCreditAvailable()));
        // Concatenating with "" turns each count into text before it is set on the view.
        user_fans.setText(data.getMyFans() + "");
        user_attention.setText(data.getMyAttention() + "");
        // The authentication button, bill block and order badges are refreshed in that order from
        // the same reply.
        initAuthStatus(data);
        initMyBill(data.getBill());
        initMyOrder(data.getOrderNum());

    }

    /**
     * 初始化账单信息
     */
    private void initMyBill(BillInfo bill) {
        // A null bill leaves the bill labels as they were.
        if (null != bill) {
            // The amount arrives as a string. Double.parseDouble throws NumberFormatException on
            // text that is not a number and NullPointerException on null, and nothing here catches
            // either. On success the value is formatted with the price_2 resource.
            double biilAmount = Double.parseDouble(bill.getBillAmount());
            user_month_bill.setText(getString(R.string.price_2, biilAmount));
            // The overdue-day total is shown as plain text, and the last pay day is shown exactly
            // as received.
            user_overdueday.setText(bill.getOverdueDaySum() + "");
            user_repay_day.setText(bill.getLastPayDay());
        }
    }

    /**
     * Each badge appears only for a count above zero. For example, waitPay 3 shows "3" on the
     * unpaid row, and waitPay 0 hides the badge. A null OrderNum leaves every badge as it was.
     */
    private void initMyOrder(OrderNum order) {
        if (null != order) {
            int repayNum = order.getPaying();
            int noreceverNum = order.getWaitProduct();
            int nopayNum = order.getWaitPay();
            if (repayNum > 0) {
                user_repaying_num.setText("" + repayNum);
                user_repaying_num.setVisibility(View.VISIBLE);
            } else {
                user_repaying_num.setVisibility(View.GONE);
            }
            if (noreceverNum > 0) {
                order_norecever_num.setText("" + noreceverNum);
                order_norecever_num.setVisibility(View.VISIBLE);
            } else {
                order_norecever_num.setVisibility(View.GONE);
            }
            if (nopayNum > 0) {
                order_nopay_num.setText("" + nopayNum);
                order_nopay_num.setVisibility(View.VISIBLE);
            } else {
                order_nopay_num.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化认证状态
     */
    private void initAuthStatus(UserInfoModel data) {
        // The button is made visible first, so a profile that moves away from status 5 shows it
        // again. Status 3, or any value not listed, keeps it visible with whatever text it had
        // before.
        user_goauth.setVisibility(View.VISIBLE);
        switch (data.getAuthStatus()) {
            case 0:
                user_goauth.setText("开通额度");
                break;
            case 1:
                user_goauth.setText("审核中");
                break;
            case 2:
                user_goauth.setText("返回修改");
                break;
            case 4://失败
                user_goauth.setText("认证失败");
                break;
            case 5://成功
                // At status 5 (authentication succeeded) the button is hidden, so the
                // authentication branch in onClick cannot be reached from the screen.
                user_goauth.setVisibility(View.GONE);
                break;
        }
    }


}
