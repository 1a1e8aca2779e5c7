/*
 * Runs the confirm-order screen for one product SKU passed in the "skumodel" extra, letting the
 * user pick a delivery address, a down payment, an installment term or full payment, and a
 * delivery way before submitting. Order data and the user's address list are loaded with
 * asynchronous requests whose callbacks fill the views and reset the chosen ids kept in fields.
 * Every request reuses the static Constant.map, which is cleared and refilled just before each
 * call. Submitting runs checks, then chains submitOrders into goPay and opens the trade-password
 * or Alipay screen from the returned order type. Address changes come back through
 * onActivityResult with request code 20 or through an EventBus MyEvent, and each reloads the order
 * info for the new region.
 */
package com.velnorex.makershelper.activity.mall;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.activity.alipay.pay_2.MTAliPayActivity;
import com.velnorex.makershelper.activity.auth.SetTradePassActivity;
import com.velnorex.makershelper.activity.securitycenter.AddUserAddrActivity;
import com.velnorex.makershelper.activity.securitycenter.UserAddrActivity;
import com.velnorex.makershelper.entity.MyEvent;
import com.velnorex.makershelper.entity.UserAddrModel;
import com.velnorex.makershelper.entity.mall.Dictionary;
import com.velnorex.makershelper.entity.mall.FirstPay;
import com.velnorex.makershelper.entity.mall.GoPayModel;
import com.velnorex.makershelper.entity.mall.MonthPay;
import com.velnorex.makershelper.entity.mall.OrderIdModel;
import com.velnorex.makershelper.entity.mall.ProductSkuModel;
import com.velnorex.makershelper.entity.mall.Stage;
import com.velnorex.makershelper.entity.mall.UserConfirmOrders;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.OrdersHttpManager;
import com.velnorex.makershelper.http.ProductHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.pop.PopDistribution;
import com.velnorex.makershelper.mview.pop.PopfirstPayPt;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomDialog;
import com.velnorex.makershelper.widget.CustomDialogSecond;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.flowlayout.FlowLayout;
import com.velnorex.makershelper.widget.flowlayout.TagAdapter;
import com.velnorex.makershelper.widget.flowlayout.TagFlowLayout;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * 填写订单页面
 */
public class MTOrdersActivity extends BaseActivity {

    private RelativeLayout rl_useraddr;
    private RelativeLayout rl_useraddr_virtual;
    private RelativeLayout rl_noaddrs;//没有默认地址
    private TextView tv_userinfo;
    private TextView tv_useraddr;
    private TextView tvUserName;
    private TextView tvUserPhone;
    private LinearLayout ll_goods_detail;
    private ImageView iv_goods_img;
    private TextView tv_goods_title;
    private TextView tv_goods_price;
    private TextView tv_goods_param;
    private TextView tv_userable_pay;
    private TextView first_pay_pt;
    private TextView first_pay;
    private TextView tv_cycle_pay;
    private TextView tv_principal;
    private TextView tv_pay_service;
    private TextView tv_repayment_date;
    private TextView tv_distribution;
    private RelativeLayout rl_distribution_methods;
    private CheckBox checkbox;//协议
    private TextView tv_title_left;
    private TextView tv_title_content;
    private TextView tv_agreement;
    private LinearLayout ll_first_pays;
    private TagFlowLayout flowlayout;
    private Button btn_submit;

    /**
     * Installment terms from the latest UserConfirmOrders response, replaced on each successful
     * getUserOrdersInfo; the tag click handler and changePays index and loop over it, so they rely
     * on a response having arrived.
     */
    private List<Stage> stages;
    private PopfirstPayPt popfirstPayPt;
    private PopDistribution popDistribution;
    /**
     * Latest order-info response; submit refuses to go on while it is null, and the down-payment
     * popup opens only once it is set.
     */
    private UserConfirmOrders confirmOrders;
    /**
     * SKU read from the launching intent in onCreate; its id, region code, price and delivery ways
     * feed every request and check.
     */
    private ProductSkuModel skuModel;
    /**
     * Only ever read in initAdapter, where true makes the last term start out selected.
     */
    private boolean isFlowlayoutClickAble = true;
    /**
     * Selected down-payment id, defaulted to the first FirstPay entry of each response and changed
     * through the down-payment popup; changePays matches it against MonthPay.getFirstPayId.
     */
    private int fristPayId;
    /**
     * Selected installment term id, defaulted to the last stage of each response and changed by
     * tapping a tag.
     */
    private int stagesId;
    /**
     * Selected delivery way, taken from the dictionary key of the chosen entry; defaults to the
     * first entry of skuModel's delivery list.
     */
    private int deliverWayId;
    /**
     * Set only from an address model, either the default address found by getUserAddr or the one
     * returned with request code 20; submit sends it as is.
     */
    private String shipAddressId;//收货地址
    private CheckBox cbox_full_payment;
    /**
     * Sent as the "orderType" parameter on submit; the full-payment checkbox toggles it and
     * checkCreditAvailable skips the credit test when it is 2.
     */
    private int isFullPay = 1;//1,分期，２，全款
    private LinearLayout ll_repayment_outbom;
    private LinearLayout ll_instalment_outbom;
    private RelativeLayout ll_first_pays_outbom;
    /**
     * Chooses which layouts the address code fills: false uses the name-plus-address rows, true
     * uses the separate name and phone views.
     */
    private boolean isVirtual=false;//用于判断是否是虚拟商品
    private RelativeLayout ll_cycle_month_outbom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering with EventBus before the requests start lets address-change events reach
        // onEventMainThread for the whole life of the page.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mt_orders);
        //注册订阅者
        EventBus.getDefault().register(this);
        // The SKU must be present: initView and the first request dereference it immediately.
        skuModel = getIntent().getParcelableExtra("skumodel");
        initView();
        // The first order-info request uses the SKU's own region code; a later default-address
        // lookup may repeat the request with that address's region code, and the latest response
        // then resets the selections.
        Constant.map.clear();
        Constant.map.put("proSkuId", "" + skuModel.getId());
        Constant.map.put("regionCode", skuModel.getRegionCode());
        getUserOrdersInfo(Constant.map);
        initListener();
        getUserAddr();
    }

    private void initView() {
        rl_noaddrs = (RelativeLayout) findViewById(R.id.rl_noaddrs);
        rl_useraddr_virtual= (RelativeLayout) findViewById(R.id.rl_useraddr_virtual);
        ll_repayment_outbom = (LinearLayout) findViewById(R.id.ll_repayment_outbom);
        ll_cycle_month_outbom = (RelativeLayout) findViewById(R.id.ll_cycle_month_outbom);
        ll_instalment_outbom = (LinearLayout) findViewById(R.id.ll_instalment_outbom);
        ll_first_pays_outbom = (RelativeLayout) findViewById(R.id.ll_first_pays_outbom);
        cbox_full_payment = (CheckBox) findViewById(R.id.cbox_full_payment);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_distribution = (TextView) findViewById(R.id.tv_distribution);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        // The left title view acts as the back button; onClick finishes the activity when it is
        // tapped.
        tv_title_left.setVisibility(View.VISIBLE);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        rl_useraddr = (RelativeLayout) findViewById(R.id.rl_useraddr);
        tv_userinfo = (TextView) findViewById(R.id.tv_userinfo);
        tv_useraddr = (TextView) findViewById(R.id.tv_useraddr);
        tvUserName= (TextView) findViewById(R.id.tv_user_name);
        tvUserPhone= (TextView) findViewById(R.id.tv_user_phone);
        ll_goods_detail = (LinearLayout) findViewById(R.id.ll_goods_detail);
        iv_goods_img = (ImageView) findViewById(R.id.iv_goods_img);
        tv_goods_title = (TextView) findViewById(R.id.tv_goods_title);
        tv_goods_param = (TextView) findViewById(R.id.tv_goods_param);
        tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
        tv_userable_pay = (TextView) findViewById(R.id.tv_userable_pay);
        ll_first_pays = (LinearLayout) findViewById(R.id.ll_first_pays);
        flowlayout = (TagFlowLayout) findViewById(R.id.flowlayout);
        first_pay_pt = (TextView) findViewById(R.id.first_pay_pt);
        first_pay = (TextView) findViewById(R.id.first_pay);
        tv_cycle_pay = (TextView) findViewById(R.id.tv_cycle_pay);
        tv_principal = (TextView) findViewById(R.id.tv_principal);
        tv_pay_service = (TextView) findViewById(R.id.tv_pay_service);
        tv_repayment_date = (TextView) findViewById(R.id.tv_repayment_date);
        rl_distribution_methods = (RelativeLayout) findViewById(R.id.rl_distribution_methods);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);

        tv_title_content.setText(R.string.ConfirmOrders);

        tv_goods_title.setText(skuModel.getProductName());
        tv_goods_param.setText(skuModel.getSelectedSpecFullString());
        tv_goods_price.setText(getString(R.string.price, skuModel.getPrice()));
        // Loads the SKU image as a bitmap, center-cropped to fill the image view.
        Glide.with(this).load(skuModel.getImage()).asBitmap().centerCrop().into(iv_goods_img);
        // Only the two address layouts are chosen here; getUserAddr later switches to the
        // no-address row if the user has no addresses.
        if (!isVirtual){
            rl_useraddr.setVisibility(View.VISIBLE);
            rl_noaddrs.setVisibility(View.GONE);
            rl_useraddr_virtual.setVisibility(View.GONE);
        }else{
            rl_useraddr.setVisibility(View.GONE);
            rl_noaddrs.setVisibility(View.GONE);
            rl_useraddr_virtual.setVisibility(View.VISIBLE);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder("我已阅读并同意");
        tv_agreement.setText(builder.append(initStr("分期服务协议")));
        // A transparent highlight hides the tap background drawn over the span, and
        // LinkMovementMethod is needed so the ClickableSpan receives taps at all.
        tv_agreement.setHighlightColor(Color.TRANSPARENT);
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initListener() {
        rl_noaddrs.setOnClickListener(this);
        rl_useraddr.setOnClickListener(this);
        rl_useraddr_virtual.setOnClickListener(this);
        tv_title_left.setOnClickListener(this);
        ll_first_pays.setOnClickListener(this);
        rl_distribution_methods.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // Tapping a tag takes that position's stage id from the current stages list and recomputes
        // the monthly figures; returning false leaves the tag layout's own selection handling in
        // place.
        flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                stagesId = stages.get(position).getStageId();
                changePays();
                return false;
            }
        });

        // The submit button's enabled state follows the agreement checkbox, so the order can only
        // be submitted once the agreement is ticked.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btn_submit.setEnabled(true);
                } else {
                    btn_submit.setEnabled(false);
                }
            }
        });
        // Checking full payment sets isFullPay to 2 and hides the repayment, monthly,
        // installment-detail and down-payment sections; unchecking restores 1 and shows them
        // again. The selected ids are left unchanged either way.
        cbox_full_payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isFullPay = 2;
                    ll_repayment_outbom.setVisibility(View.GONE);
                    ll_cycle_month_outbom.setVisibility(View.GONE);
                    ll_instalment_outbom.setVisibility(View.GONE);//分期详情
                    ll_first_pays_outbom.setVisibility(View.GONE);
                } else {
                    isFullPay = 1;
                    ll_repayment_outbom.setVisibility(View.VISIBLE);
                    ll_cycle_month_outbom.setVisibility(View.VISIBLE);
                    ll_instalment_outbom.setVisibility(View.VISIBLE);//分期详情
                    ll_first_pays_outbom.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Wraps the whole of str in a ClickableSpan that opens WebViewActivity on the installment
     * agreement page under Constant.BASE_URL.
     */
    private SpannableStringBuilder initStr(String str) {
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bd = new Bundle();
                bd.putString("url", Constant.BASE_URL + "protocol/stage");
                gotoActivity(WebViewActivity.class, bd);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link text in a fixed blue and underlined, over whatever the default
                // link style sets in super.updateDrawState.
                ds.setColor(Color.parseColor("#01abe6"));
                ds.setUnderlineText(true);
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed or appended at either edge out of the link.
        builder.setSpan(clickableSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Returns the default display's width in pixels from the window manager's metrics.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Converts dp to pixels with the screen density, adding 0.5 before the int cast to round; for
     * example 10dp at density 2.0 gives 20.5, which truncates to 20, and at density 1.5 gives
     * 15.5, which becomes 15.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Builds one centered TextView per stage showing its name, inflated from item_stages_select
     * with no parent attached.
     */
    private TagAdapter initAdapter(final List<Stage> stages) {
        TagAdapter<Stage> adapter = new TagAdapter<Stage>(stages) {
            @Override
            public View getView(FlowLayout parent, int position, Stage stage) {
                TextView tv = (TextView) LayoutInflater.from(MTOrdersActivity.this).inflate(R.layout.item_stages_select, null, false);
                String value = stages.get(position).getStageName();
                tv.setGravity(Gravity.CENTER);
                tv.setText(value);
                return tv;
            }
        };
        // Preselecting the last index matches getUserOrdersInfo, which defaults stagesId to the
        // last stage; with four stages, index 3 starts highlighted.
        if (isFlowlayoutClickAble) {
            adapter.setSelectedList(new int[]{stages.size() - 1});
        }
        return adapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            // Checks run in order: logged in, order info loaded, enough credit, then an address;
            // because && short-circuits, the address check and its toast come only after the
            // credit check passes.
            case R.id.btn_submit:
                if (checkIsLogin()) {
                    if (confirmOrders == null) {
                        CustomToast.makeText(this, "确认订单信息错误！");
                        return;
                    }
                    if (checkCreditAvailable() && checkPlaceIsEmpty()) {
                        //地址栏信息
                        Constant.map.clear();
                        // The map carries every selection even when isFullPay is 2; the
                        // down-payment, term and delivery ids hold whatever was last chosen or
                        // defaulted.
                        Constant.map.put("proSkuId", "" + skuModel.getId());
                        Constant.map.put("orderType", "" + isFullPay);
                        Constant.map.put("shipAddressId", shipAddressId);
                        Constant.map.put("firstPay", "" + fristPayId);
                        Constant.map.put("stage", "" + stagesId);
                        Constant.map.put("deliverWay", "" + deliverWayId);
                        LogUtils.i("submitMap---=----" + Constant.map);
                        submitOrderInfo(Constant.map);
                    }
                } else {
                    //跳转到登录
                    gotoActivity(MTLoginActivity.class);
                }
                break;
            // Opens the address list with isMark 2 and request code 20; the chosen address comes
            // back in onActivityResult under the "addrModels" extra.
            case R.id.rl_useraddr:
                if (checkIsLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("isMark", 2);
                    gotoActivity(UserAddrActivity.class, bundle, 20);
                } else {
                    //跳转到登录
                    gotoActivity(MTLoginActivity.class);
                }
                break;
            case R.id.rl_useraddr_virtual:
                if (checkIsLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("isMark", 2);
                    gotoActivity(UserAddrActivity.class, bundle, 20);
                } else {
                    //跳转到登录
                    gotoActivity(MTLoginActivity.class);
                }
                break;
            // Adding a first address opens AddUserAddrActivity without a request code, so this
            // page learns of the new address only through the MyEvent handled in
            // onEventMainThread.
            case R.id.rl_noaddrs:
                if (checkIsLogin()) {
                    Bundle bundle=new Bundle();
                    bundle.putBoolean("isFirst", true);
                    gotoActivity(AddUserAddrActivity.class, bundle);
                } else {
                    //跳转到登录
                    gotoActivity(MTLoginActivity.class);
                }
                break;
            case R.id.ll_first_pays:
                if (skuModel != null && confirmOrders != null) {
                    // A credit of exactly 0.0 only shows a warning toast; the popup still opens.
                    if (0.0 == confirmOrders.getCreditAvailable()) {
                        Utils.mToast(this, getString(R.string.order_waring));
                    }
                    // The popup's callback shows the chosen label and amount, stores the id and
                    // recomputes the monthly figures for the current term.
                    popfirstPayPt = new PopfirstPayPt(this, skuModel, confirmOrders, new PopfirstPayPt.SkuListener() {
                        @Override
                        public void setPays(String pt, String payNum, int ptId) {
                            first_pay_pt.setText(pt);
                            first_pay.setText(payNum);
                            fristPayId = ptId;
                            changePays();
                        }
                    });
                    popfirstPayPt.show(v);
                }

                break;
            case R.id.rl_distribution_methods:
                if (skuModel != null) {
                    // Choosing a delivery way only updates its label and deliverWayId; no request
                    // is made and the prices stay as they are.
                    popDistribution = new PopDistribution(this, skuModel.getDeliverWaysDataList(), new PopDistribution.SkuListener() {
                        @Override
                        public void setDic(String dic, int dicId) {
                            tv_distribution.setText(dic);
                            deliverWayId = dicId;
                        }
                    });
                    popDistribution.show(v);
                }
                break;
        }
    }

    /**
     * 按所选分期和首付显示月还款额、本金和服务费
     */
    private void changePays() {
        // Finds the stage whose id equals stagesId, then the MonthPay entry whose down-payment id
        // equals fristPayId, and shows that entry's monthly payment, principal and service fee.
        // For example, with stagesId 12 and fristPayId 3, only the entry of stage 12 with
        // firstPayId 3 is used. If no pair matches, the three views keep their old text.
        for (Stage sg : stages) {
            if (stagesId == sg.getStageId()) {
                List<MonthPay> monthPays = sg.getMonthPayList();
                for (MonthPay mps : monthPays) {
                    if (fristPayId == mps.getFirstPayId()) {
                        tv_cycle_pay.setText(getString(R.string.price, mps.getMonthPay()));
                        tv_principal.setText(getString(R.string.price_benj, mps.getPrincipal()));
                        tv_pay_service.setText(getString(R.string.price_service, mps.getService()));
                    }
                }
            }
        }
    }

    /**
     * 检查地址栏是否为空
     *
     * @return
     */
    private boolean checkPlaceIsEmpty() {
        // Checks the displayed text rather than shipAddressId: the address layout needs both the
        // name/phone line and the address line, and the other layout needs both name and phone;
        // each branch shows one toast and returns false on the first empty field.
        if (!isVirtual){
            String userinfo = tv_userinfo.getText().toString();
            String useraddr = tv_useraddr.getText().toString();
            if (userinfo == null || "".equals(userinfo)) {
                CustomToast.makeText(this, "收货地址不能为空");
                return false;
            }
            if (useraddr == null || "".equals(useraddr)) {
                CustomToast.makeText(this, "收货地址不能为空");
                return false;
            }
        }else{
            String userName= tvUserName.getText().toString();
            String userPhone= tvUserPhone.getText().toString();
            if (userName == null || "".equals(userName)) {
                CustomToast.makeText(this, "收货信息不能为空");
                return false;
            }
            if (userPhone == null || "".equals(userPhone)) {
                CustomToast.makeText(this, "收货信息不能为空");
                return false;
            }
        }

        return true;
    }

    /**
     * 检查余额是否充足
     *
     * @return
     */
    private boolean checkCreditAvailable() {
        // For installments, the down payment plus available credit must reach the SKU price, and
        // then the auth status must be 5; full payment returns true without either check. Each
        // failure shows its own dialog and returns false.
        boolean flag = true;
        double creditAvailable = confirmOrders.getCreditAvailable();
        //拿到总的价格
        String price = String.valueOf(skuModel.getPrice());
        //获取首期款
        String s = first_pay.getText().toString().split("￥")[1];
        if (2 == isFullPay) {
            //全款 不管
        } else {
            //分期，
            if ((Double.valueOf(s) + creditAvailable) < (Double.valueOf(price))) {
                flag = false;
                new CustomDialog.Builder(MTOrdersActivity.this)
                        .setMessage(getString(R.string.auth_waring_3))
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
            } else {
                //用户信用可用 再判断用户的认证状态,是否认证
                if (5 == confirmOrders.getAuthStatus()) {
                    flag = true;
                } else {
                    flag = false;
                    new CustomDialog.Builder(MTOrdersActivity.this)
                            .setMessage(getString(R.string.auth_waring_1))
                            .setPositiveButton(R.string.confirm, null).create().show();
                }
            }
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i("爱农requestCode: " + requestCode + " resultCode: " + resultCode);
        switch (requestCode) {
            case 20:

                // A returned address switches the layout, records its id and reloads the order
                // info for its region, which resets the down-payment, term and delivery choices to
                // their defaults.
                if (resultCode == RESULT_OK) {
                    if (data.getExtras() != null) {
                        UserAddrModel addrModels = data.getExtras().getParcelable("addrModels");
                        if (addrModels == null) {
                            break;
                        }
                        if (!isVirtual){
                            rl_useraddr.setVisibility(View.VISIBLE);
                            rl_noaddrs.setVisibility(View.GONE);
                            rl_useraddr_virtual.setVisibility(View.GONE);
                            // The name/phone line passes the mobile number through Utils.miXian
                            // before showing it.
                            tv_userinfo.setText(addrModels.getRealName() + "  " + Utils.miXian(addrModels.getMobile()));
                            tv_useraddr.setText(addrModels.getRegionName() + addrModels.getAddress());
                        }else{
                            rl_useraddr.setVisibility(View.GONE);
                            rl_noaddrs.setVisibility(View.VISIBLE);
                            rl_useraddr_virtual.setVisibility(View.VISIBLE);
                            tvUserName.setText(addrModels.getRealName());
                            tvUserPhone.setText(Utils.miXian(addrModels.getMobile()));
                        }
                        // The map is cleared and refilled here because the same static map was
                        // last used by whichever request ran before.
                        shipAddressId = addrModels.getShipAddressId();
                        Constant.map.clear();
                        Constant.map.put("proSkuId", "" + skuModel.getId());
                        Constant.map.put("regionCode", addrModels.getRegionCode());
                        getUserOrdersInfo(Constant.map);
                    }
                }
                break;
            case 100:
                //requestCode=100:支付跳转页返回
                if (data == null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("success", false);
                    bundle.putString("reason", "交易验证取消");
                    bundle.putBoolean("back", true);
                    gotoActivity(PayResultActivity.class, bundle);
                    break;
                }
                String respCode = data.getStringExtra("resp_code");
                String respMsg = data.getStringExtra("resp_msg");
                data.getStringExtra("signature");
                data.getStringExtra("sign_method");
                String respdata = data.getStringExtra("data");
                LogUtils.i("爱农requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + respCode + "," + respMsg + "," + respdata);
                // A "1001" code or any code other than "2026" opens the result page and finishes
                // this activity; "2026" only shows its message and code in a toast, and the user
                // stays on the page.
                if ("1001".equals(respCode)) {
                    //交易验证成功
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("success", true);
                    gotoActivity(PayResultActivity.class, bundle);
                    finish();
                } else if ("2026".equals(respCode)) {
                    CustomToast.makeText(this, respMsg + respCode);
                } else {
                    //交易验证失败
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("success", false);
                    bundle.putString("reason", respMsg);
                    gotoActivity(PayResultActivity.class, bundle);
                    finish();
                }
                break;
            default:
                //其他
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void submitOrderInfo(Map<String, String> map) {
        // The progress dialog stays up through a successful submit and is dismissed inside
        // goPayInfo's callbacks; it is closed here only on failure or when the response is null.
        showProgressDialog();
        ProductHttpManager.getInstance().submitOrders(map, new BaseHttpManager.OnRequestLinstener<OrderIdModel>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(MTOrdersActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(OrderIdModel data) {
                if (data != null) {
                    LogUtils.i("submitOrderInfo---=----" + data.getOrderId());
                    goPayInfo(data.getOrderId());
                } else {
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * A null response changes nothing, and a failure only shows a toast.
     */
    private void getUserOrdersInfo(Map<String, String> map) {
        ProductHttpManager.getInstance().getUserOrdersInfo(map, new BaseHttpManager.OnRequestLinstener<UserConfirmOrders>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTOrdersActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(UserConfirmOrders data) {
                if (data != null) {
                    confirmOrders = data;
                    stages = data.getStageList();
                    // Shows the available credit. The submit button is enabled only when stock is
                    // non-zero and the agreement is ticked; with zero stock it is disabled and its
                    // label becomes the no-stock text.
                    tv_userable_pay.setText(getString(R.string.price, data.getCreditAvailable()));
                    if (data.getStock() != 0) {
                        btn_submit.setEnabled(checkbox.isChecked());
                        btn_submit.setText(R.string.goshop_now);
                    } else {
                        btn_submit.setEnabled(false);
                        btn_submit.setText(R.string.no_sku);
                    }
                    List<FirstPay> firstPayList = data.getFirstPayList();
                    //默认第一期首期款
                    first_pay_pt.setText(firstPayList.get(0).getFirstPayName());
                    first_pay.setText(getString(R.string.price, firstPayList.get(0).getFirstPayMoney()));
                    fristPayId = firstPayList.get(0).getFirstPayId();
                    //stages显示默认最后一期
                    stagesId = stages.get(stages.size() - 1).getStageId();
                    changePays();
                    //刷新adapter
                    flowlayout.setAdapter(initAdapter(stages), false);
                    //配送方式
                    List<Dictionary> dictionaryList = skuModel.getDeliverWaysDataList();
                    tv_distribution.setText(dictionaryList.get(0).getDictValue());
                    deliverWayId = dictionaryList.get(0).getDictKey();
                    //还款日
                    tv_repayment_date.setText("每月" + data.getBillDay() + "号开始还款");
                    LogUtils.i("submitOrderInfo---=----" + data);
                }

            }
        });
    }

    private void getUserAddr() {
        // Sends an empty map, since the address list needs no parameters here.
        Constant.map.clear();
        UserHttpManager.getInstance().getUserAddr(Constant.map, new BaseHttpManager.OnRequestLinstener<UserAddrModel.AddrList>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTOrdersActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(UserAddrModel.AddrList dataList) {
                if (dataList != null) {
                    List<UserAddrModel> userAddrModels = dataList.getData();
                    if (userAddrModels != null && userAddrModels.size() > 0) {
                        // Every entry with isDefault equal to 1 fills the address views, sets
                        // shipAddressId and starts an order-info request for its region. With no
                        // default entry the layouts stay as initView left them, and an empty list
                        // switches to the no-address row.
                        for (UserAddrModel model : userAddrModels) {
                            if (1 == model.getIsDefault()) {
                                if (!isVirtual){
                                    rl_useraddr.setVisibility(View.VISIBLE);
                                    rl_noaddrs.setVisibility(View.GONE);
                                    rl_useraddr_virtual.setVisibility(View.GONE);
                                    tv_userinfo.setText(model.getRealName() + "  " + Utils.miXian(model.getMobile()));
                                    tv_useraddr.setText(model.getRegionName() + model.getAddress());
                                }else{
                                    rl_useraddr.setVisibility(View.GONE);
                                    rl_noaddrs.setVisibility(View.GONE);
                                    rl_useraddr_virtual.setVisibility(View.VISIBLE);
                                    tvUserName.setText(model.getRealName());
                                    // In this branch the raw mobile number is shown, not the
                                    // Utils.miXian form that onActivityResult uses.
                                    tvUserPhone.setText(model.getMobile());
                                }
                                shipAddressId = model.getShipAddressId();
                                Constant.map.clear();
                                Constant.map.put("proSkuId", "" + skuModel.getId());
                                Constant.map.put("regionCode", model.getRegionCode());
                                getUserOrdersInfo(Constant.map);
                            }
                        }
                    } else {
                        rl_useraddr_virtual.setVisibility(View.GONE);
                        rl_useraddr.setVisibility(View.GONE);
                        rl_noaddrs.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Requests payment details for a newly created order and routes by order type: 1 goes through
     * the trade password, 2 goes to MTAliPayActivity, and any other value does nothing beyond
     * closing the progress dialog.
     */
    private void goPayInfo(long orderId) {
        OrdersHttpManager.getInstance().goPay(orderId, new BaseHttpManager.OnRequestLinstener<GoPayModel>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(MTOrdersActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(GoPayModel data) {
                dismissProgressDialog();
                if (data != null) {
                    switch (data.getOrderType()) {
                        case 1:
                            //先判断交易状态，已设置交易密码→验证交易密码页，否则→设置交易密码页
                            int tradeStatus = VelnoRexPre.getPref(MTOrdersActivity.this, "tradestatus", -99);
                            if (1 == tradeStatus) {//已设置交易密码
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("go_pay", data);
                                gotoActivity(ValidateTradePwdActivity.class, bundle);
                            } else {
                                gotoActivity(SetTradePassActivity.class);
                            }
                            break;
                        case 2:
                            //调用支付宝支付
                            Bundle bundleAliPay = new Bundle();
                            // Hands the pay-trade order from the response to MTAliPayActivity with
                            // payType 101.
                            bundleAliPay.putInt("payType", 101);
                            bundleAliPay.putParcelable("goodsOrder", data.getPayTradeOrder());
                            gotoActivity(MTAliPayActivity.class, bundleAliPay);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Builds a red-titled prompt with white buttons asking the user to set a trade password; both
     * button listeners have empty bodies.
     */
    private void showSettingTradeDialog() {
        new CustomDialogSecond.Builder(this)
                .setTitle("提示").setMessage("请设置交易密码").setTitleColor(R.color.red_d00251).setBtnColor(R.color.white)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton(R.string.tv_revoke, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /**
     * onEventMainThread 处理信息
     *
     * @param event
     */
    public void onEventMainThread(MyEvent event) {
        // Only a MyEvent whose message is "20" reloads the address list, which in turn can reload
        // the order info for the default address's region.
        if ("20".equals(event.getMsg())) {
            LogUtils.i("调用了onEventMainThread");
            getUserAddr();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the register call in onCreate so the bus stops delivering
        // events to a destroyed activity.
        super.onDestroy();
        //解除订阅者
        EventBus.getDefault().unregister(this);
    }

}
