/*
 * Confirms the purchase of one product SKU passed in the intent. It loads the buyer's credit and
 * instalment terms and the default shipping address from the server, then lets the buyer choose a
 * down payment, an instalment plan and a delivery way. onCreate asks for order info using the
 * SKU's own region, then fetches addresses, and a default address triggers a second order-info
 * request for that address's region. The chosen ids in fristPayId, stagesId, deliverWayId,
 * isFullPay and shipAddressId come from server data and popups, and the submit button sends them.
 * Submission chains submitOrderInfo into goPayInfo, and the returned order type opens either
 * trade-password validation or Alipay.
 */
package com.velnorex.makershelper.activity.mall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.activity.alipay.pay_2.MTAliPayActivity;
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
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomDialog;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.flowlayout.FlowLayout;
import com.velnorex.makershelper.widget.flowlayout.TagAdapter;
import com.velnorex.makershelper.widget.flowlayout.TagFlowLayout;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class OrdersActivity extends BaseActivity {
	/**
	 * Only initAdapter reads this, and nothing in this class sets it false, so the last stage tag
	 * is always preselected.
	 */
	private boolean isFlowlayoutClickAble = true;//分期flowLayout是否默认选中最后一项
	private ImageView tv_title_left;
	private ImageView iv_goods_img;
	
	private LinearLayout ll_goods_detail;
	private LinearLayout ll_repayment_outbom, ll_cycle_month_outbom, ll_instalment_outbom, ll_first_pays_outbom;//还款日 月分期 首付 分期 非全款时显示
	private TextView tv_title_content;
	private TextView tv_userinfo, tv_useraddr, tv_goods_title, tv_goods_param, tv_goods_price;
	private TextView first_pay_pt, first_pay, tv_cycle_pay, tv_distribution,tv_repayment_date;
	private CheckBox checkbox, cbox_full_payment;
	private TextView tv_userable_pay, tv_principal, tv_pay_service,tv_agreement;
	
	private LinearLayout ll_first_pays;
	
	private TagFlowLayout flowlayout;
	
	private PopfirstPayPt popfirstPayPt;
	private PopDistribution popDistribution;
	
	private RelativeLayout rl_noaddrs, rl_useraddr;
	private RelativeLayout rl_distribution_methods;
	private Button btn_submit;
	
	private ProductSkuModel skuModel;
	/**
	 * Stays null until the first successful getUserOrdersInfo; the submit button and the
	 * down-payment popup both check for null before using it.
	 */
	private UserConfirmOrders confirmOrders;
	
	/**
	 * Filled from the default address or from the address picked through request code 20; it is
	 * sent unchanged on submit, even if still null.
	 */
	private String shipAddressId;
	/**
	 * Must match a MonthPay.getFirstPayId inside the selected stage for changePays to update the
	 * monthly figures.
	 */
	private int fristPayId;//首付id
	private int stagesId;//分期id
	private int deliverWayId;//配送方式id
	/**
	 * Changed only by the full-payment checkbox and sent as orderType on submit.
	 */
	private int isFullPay = 1;//购买方式 1:标准,2 全款
	/**
	 * Comes from the last successful order-info response and is null before it; tag clicks index
	 * into it by position.
	 */
	private List<Stage> stages;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders);
		// Registration lets onEventMainThread receive MyEvent; onDestroy unregisters it.
		EventBus.getDefault().register(this);

		// Callers must pass a ProductSkuModel under "skumodel", because initView and the request
		// below read it at once.
		skuModel = getIntent().getParcelableExtra("skumodel");

		initView();
		// The first order-info request uses the SKU's region code; getUserAddr may repeat it with
		// the default address's region.
		Constant.map.clear();
		Constant.map.put("proSkuId", skuModel.getId() + "");
		Constant.map.put("regionCode", skuModel.getRegionCode());
		getUserOrdersInfo(Constant.map);
		initListener();
		
		getUserAddr();
	}
	
	private void initView() {
		rl_noaddrs = (RelativeLayout) findViewById(R.id.rl_noaddrs);
		
		ll_repayment_outbom = (LinearLayout) findViewById(R.id.ll_repayment_outbom);
		ll_cycle_month_outbom = (LinearLayout) findViewById(R.id.ll_cycle_month_outbom);
		ll_instalment_outbom = (LinearLayout) findViewById(R.id.ll_instalment_outbom);
		ll_first_pays_outbom = (LinearLayout) findViewById(R.id.ll_first_pays_outbom);
		
		cbox_full_payment = (CheckBox) findViewById(R.id.cbox_full_payment);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		tv_distribution = (TextView) findViewById(R.id.tv_distribution);

		tv_title_left = (ImageView) findViewById(R.id.tv_title_left);
		tv_title_content = (TextView) findViewById(R.id.tv_title_content);

		//选择收货地址和当前收货地址
		rl_useraddr = (RelativeLayout) findViewById(R.id.rl_useraddr);
		tv_userinfo = (TextView) findViewById(R.id.tv_userinfo);//收货人信息
		tv_useraddr = (TextView) findViewById(R.id.tv_useraddr);//收货地址

		//商品信息
		ll_goods_detail = (LinearLayout) findViewById(R.id.ll_goods_detail);
		iv_goods_img = (ImageView) findViewById(R.id.iv_goods_img);
		tv_goods_title = (TextView) findViewById(R.id.tv_goods_title);
		tv_goods_param = (TextView) findViewById(R.id.tv_goods_param);
		tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);

		//可用余额
		tv_userable_pay = (TextView) findViewById(R.id.tv_userable_pay);

		//首付
		ll_first_pays = (LinearLayout) findViewById(R.id.ll_first_pays);
		first_pay_pt = (TextView) findViewById(R.id.first_pay_pt);
		first_pay = (TextView) findViewById(R.id.first_pay);

		//分期
		flowlayout = (TagFlowLayout) findViewById(R.id.flowlayout);

		//月付
		tv_cycle_pay = (TextView) findViewById(R.id.tv_cycle_pay);
		tv_principal = (TextView) findViewById(R.id.tv_principal);
		tv_pay_service = (TextView) findViewById(R.id.tv_pay_service);
		tv_repayment_date = (TextView) findViewById(R.id.tv_repayment_date);//还款日

		//配送方式
		rl_distribution_methods = (RelativeLayout) findViewById(R.id.rl_distribution_methods);

		//协议
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);

		tv_title_content.setText(R.string.ConfirmOrders);
		tv_goods_title.setText(skuModel.getProductName());
		tv_goods_param.setText(skuModel.getSelectedSpecFullString());
		tv_goods_price.setText(getString(R.string.price, skuModel.getPrice()));
		Picasso.with(this).load(skuModel.getImage()).into(iv_goods_img);
		
		// The agreement label is a plain prefix followed by a clickable span. LinkMovementMethod
		// is what lets a ClickableSpan in a TextView receive taps.
		SpannableStringBuilder builder = new SpannableStringBuilder("我已阅读并同意");
		tv_agreement.setText(builder.append(initStr("分期服务协议")));
		tv_agreement.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明
		tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private void initListener() {
		rl_noaddrs.setOnClickListener(this);
		rl_useraddr.setOnClickListener(this);
		tv_title_left.setOnClickListener(this);
		ll_first_pays.setOnClickListener(this);
		rl_distribution_methods.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		//分期选择
		flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				// Tags exist only after the adapter is built from the loaded stage list, so stages
				// is non-null by the time any tag can be clicked.
				stagesId = stages.get(position).getStageId();
				changePays();
				// Returning false leaves the TagFlowLayout's own selection handling in place.
				return false;
			}
		});
		
		// The agreement box controls the submit button, but getUserOrdersInfo also disables it
		// when stock is zero.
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

		// Full payment hides the four instalment sections. isFullPay 2 also makes
		// checkCreditAvailable accept the order without any credit check.
		cbox_full_payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isFullPay = 2;
					ll_repayment_outbom.setVisibility(View.GONE);
					ll_cycle_month_outbom.setVisibility(View.GONE);
					ll_instalment_outbom.setVisibility(View.GONE);
					ll_first_pays_outbom.setVisibility(View.GONE);
				} else {
					isFullPay = 1;
					ll_repayment_outbom.setVisibility(View.VISIBLE);
					ll_cycle_month_outbom.setVisibility(View.VISIBLE);
					ll_instalment_outbom.setVisibility(View.VISIBLE);
					ll_first_pays_outbom.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Each tag is an inflated item_stages_select TextView showing the stage name. Preselecting
	 * index size-1 matches the stagesId default that getUserOrdersInfo picks, so the highlighted
	 * tag and the shown figures agree.
	 */
	private TagAdapter initAdapter(final List<Stage> stages) {
		TagAdapter tagAdapter = new TagAdapter<Stage>(stages) {
			@Override
			public View getView(FlowLayout parent, int position, Stage stage) {
				TextView tv = (TextView) LayoutInflater.from(OrdersActivity.this).inflate(R.layout.item_stages_select, null, false);
				tv.setText(stages.get(position).getStageName());
				return tv;
			}
		};
		if (isFlowlayoutClickAble) {
			tagAdapter.setSelectedList(new int[]{stages.size() - 1});
		}
		return tagAdapter;
	}
	
	/**
	 * Wraps the whole of s in one ClickableSpan that shows a toast when tapped. The span draws in
	 * a fixed colour with an underline. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended after it out
	 * of the span.
	 */
	private SpannableStringBuilder initStr(String s) {
		SpannableStringBuilder builder = new SpannableStringBuilder(s);
		//设置ClickableSpan
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				CustomToast.makeText(mContext, "你好，点击了!");
			}
			
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.parseColor("#01abe6"));
				ds.setUnderlineText(true);
			}
		};
		builder.setSpan(clickableSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_title_left:
				finish();
				break;
			// Submit path: login check, then loaded order info, then the credit check, then the
			// address check. Because && short-circuits, the address toast can appear only after
			// the credit check passes. On success the parameters are built and sent.
			case R.id.btn_submit:
				if (checkIsLogin()) {
					if (confirmOrders != null) {
						//确认订单 -> 生成订单信息到后台(订单号)--> 调用支付接口 --> 支付结果
						if (checkCreditAvailable() && checkPlaceIsEmpty()) {
							//传参
							Constant.map.clear();
							Constant.map.put("proSkuId", skuModel.getId() + "");
							// Ids are turned into strings with +"", so an id never set goes out as
							// "0". For example, a full-payment order sends orderType "2".
							Constant.map.put("orderType", isFullPay + "");
							Constant.map.put("shipAddressId", shipAddressId);
							Constant.map.put("firstPay", fristPayId + "");
							Constant.map.put("stage", stagesId + "");
							Constant.map.put("deliverWay", deliverWayId + "");

							LogUtils.i("submitMap---=----" + Constant.map);
							
							//提交信息
							submitOrderInfo(Constant.map);
						}

					} else {
						CustomToast.makeText(OrdersActivity.this, "确认订单信息错误！");
					}

				} else {
					gotoActivity(MTLoginActivity.class);
				}
				break;
			case R.id.rl_useraddr:
				if (checkIsLogin()) {
					Bundle bundle = new Bundle();
					bundle.putInt("isMark", 2);
					// Request code 20 is handled in onActivityResult, which reads the chosen
					// address back.
					gotoActivity(UserAddrActivity.class, bundle, 20);
				} else {
					gotoActivity(MTLoginActivity.class);
				}
				break;
			case R.id.rl_noaddrs:
				if (checkIsLogin()) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isFirst", true);
					// No result is awaited here; the address list reloads when a MyEvent with
					// message "20" arrives.
					gotoActivity(AddUserAddrActivity.class, bundle);
				} else {
					gotoActivity(MTLoginActivity.class);
				}
				break;
			case R.id.ll_first_pays:
				//验证状态
				if (skuModel != null && confirmOrders != null) {
					// Zero available credit only shows a warning, and the down-payment popup still
					// opens afterwards.
					if (0 == (confirmOrders.getCreditAvailable())) {
						Utils.mToast(OrdersActivity.this, getString(R.string.order_waring));
					}
					//确定首付款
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
					//确定配送方式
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
			default:
				break;
		}
	}
	
	/**
	 * Scans every stage for stagesId, then scans that stage's MonthPay list for fristPayId. With
	 * stagesId 12 and fristPayId 3, the labels show the entry with firstPayId 3 inside stage 12.
	 * With no match the labels keep their old text.
	 */
	private void changePays() {
		for (Stage sg : stages) {
			if (stagesId == (sg.getStageId())) {
				List<MonthPay> monthPays = sg.getMonthPayList();
				for (MonthPay mps : monthPays) {
					if (fristPayId == (mps.getFirstPayId())) {
						tv_cycle_pay.setText(getString(R.string.price, mps.getMonthPay()));
						tv_principal.setText(getString(R.string.price_benj, mps.getPrincipal()));
						tv_pay_service.setText(getString(R.string.price_service, mps.getService()));
					}
				}
			}
		}
	}

	/**
	 * Returns true only when both address labels are non-empty. Those labels are filled only from
	 * the default address or from a picked address.
	 */
	private boolean checkPlaceIsEmpty() {
		boolean flag = false;
		String userinfo = tv_userinfo.getText().toString();
		String useraddr = tv_useraddr.getText().toString();
		if (userinfo == null || "".equals(userinfo)) {
			CustomToast.makeText(OrdersActivity.this, "收货地址不能为空");
		} else if (useraddr == null || "".equals(useraddr)) {
			CustomToast.makeText(OrdersActivity.this, "收货地址不能为空");
		} else flag = true;

		return flag;

	}

	/**
	 * Takes the down-payment amount from the part of the label after "￥", so the label must
	 * contain that symbol even for full payment. An instalment order passes only if credit plus
	 * down payment covers the price and authStatus is 5. For example, credit 3000 plus 1000 down
	 * against a price of 4500 gives 4000 < 4500, so the shortfall dialog appears.
	 */
	private boolean checkCreditAvailable() {
		boolean flag = false;
		double creditAvailable = confirmOrders.getCreditAvailable();
		String price = String.valueOf(skuModel.getPrice());
		String s = first_pay.getText().toString().split("￥")[1];
		if (2 == isFullPay) {
			flag = true;
		}else if (creditAvailable + Double.valueOf(s) < Double.valueOf(price)) {
			new CustomDialog.Builder(OrdersActivity.this)
					.setMessage(getString(R.string.auth_waring_3))
					.setNegativeButton(R.string.confirm, null).create().show();
		} else if (5 == confirmOrders.getAuthStatus()) {
			flag = true;
		} else {
			new CustomDialog.Builder(OrdersActivity.this)
					.setMessage(getString(R.string.auth_waring_1))
					.setPositiveButton(R.string.confirm, null).create().show();
		}


		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.i("爱农requestCode: " + requestCode + " resultCode: " + resultCode);
		switch (requestCode) {
		// A picked address updates the labels and shipAddressId, then order info is refetched for
		// the new region. That refetch resets the down payment, stage and delivery way to their
		// defaults.
		case 20:
			if (resultCode == RESULT_OK && data.getExtras() != null) {
				UserAddrModel addrModels = data.getExtras().getParcelable("addrModels");
				if (addrModels == null) {
					break;
				}
				rl_useraddr.setVisibility(View.VISIBLE);
		    	rl_noaddrs.setVisibility(View.GONE);
				tv_userinfo.setText(addrModels.getRealName()+"  "+addrModels.getMobile());
				tv_useraddr.setText(addrModels.getRegionName()+ addrModels.getAddress());
				shipAddressId = addrModels.getShipAddressId();
				
				//按新地址重新获取确认订单信息
				Constant.map.clear();
				Constant.map.put("proSkuId", skuModel.getId() + "");
				Constant.map.put("regionCode", addrModels.getRegionCode());
				getUserOrdersInfo(Constant.map);
			}
			break;
		case 100:
			// Without result data, the payment result page opens as failed with a cancellation
			// reason and the back flag set.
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
			String rdata = data.getStringExtra("data");
			LogUtils.i("爱农requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + respCode + "," + respMsg + "," + rdata);
			// respCode "1001" opens the success page and closes this screen. "2026" only shows a
			// toast and stays here. Any other code opens the failure page with respMsg as the
			// reason and closes this screen.
			if ("1001".equals(respCode) ) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("success", true);
				gotoActivity(PayResultActivity.class, bundle);
				finish();
			}else if("2026".equals(respCode)){
				CustomToast.makeText(this, respMsg+respCode);
			}else{
				Bundle bundle = new Bundle();
				bundle.putBoolean("success", false);
				bundle.putString("reason", respMsg);
				gotoActivity(PayResultActivity.class, bundle);
				finish();
			}	
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 提交订单信息 生成订单号
	 */
	private void submitOrderInfo(Map<String, String> map) {
		// The progress dialog opened here is closed on failure or a null result. On success it
		// stays up while goPayInfo runs, and goPayInfo's callbacks close it.
		showProgressDialog();
		ProductHttpManager.getInstance().submitOrders(map, new BaseHttpManager.OnRequestLinstener<OrderIdModel>() {
			@Override
			public void onRequestFail(String msg) {
				dismissProgressDialog();
				CustomToast.makeText(OrdersActivity.this, msg);
			}
			
			@Override
			public void onRequestSuccess(OrderIdModel data) {
				if (data != null) {
					LogUtils.i("submitOrderInfo---=----" + data.getOrderId());
					goPayInfo(data.getOrderId());
				}else{
					dismissProgressDialog();
				}
			}
		});
	}
	
	/**
	 * 确认订单信息
	 *
	 * @param map
	 */
	private void getUserOrdersInfo(Map<String, String> map) {

		// No progress dialog is shown here. Each success replaces confirmOrders and stages and
		// resets the choices to the first down payment, the last stage and the first delivery way.
		// The first-payment, stage and delivery lists are assumed non-empty.
		ProductHttpManager.getInstance().getUserOrdersInfo(map, new BaseHttpManager.OnRequestLinstener<UserConfirmOrders>() {
			@Override
			public void onRequestFail(String msg) {
				CustomToast.makeText(OrdersActivity.this, msg);
			}
			
			@Override
			public void onRequestSuccess(UserConfirmOrders data) {
				if (data != null) {
					confirmOrders = data;
					stages = data.getStageList();
					
					tv_userable_pay.setText(getString(R.string.price, data.getCreditAvailable()));
					//如果库存为0,提交按钮变成不可点击
					if (0 != data.getStock()) {
						btn_submit.setEnabled(checkbox.isChecked());
						btn_submit.setText(R.string.goshop_now);
					} else {
						btn_submit.setEnabled(false);
						btn_submit.setText(R.string.no_sku);
					}

					List<FirstPay> firstPayList = data.getFirstPayList();

					first_pay_pt.setText(firstPayList.get(0).getFirstPayName());
					first_pay.setText(getString(R.string.price, firstPayList.get(0).getFirstPayMoney()));//首付金额
					fristPayId = firstPayList.get(0).getFirstPayId();//首付id
					// The last stage is the default, matching the tag that initAdapter preselects.
					stagesId = stages.get(stages.size() - 1).getStageId();//分期id
					changePays();
					//分期选择
					flowlayout.setAdapter(initAdapter(stages), true);
					//配送方式
					List<Dictionary> dictionaryList = skuModel.getDeliverWaysDataList();
					tv_distribution.setText(dictionaryList.get(0).getDictValue());
					deliverWayId = dictionaryList.get(0).getDictKey();
					tv_repayment_date.setText("每月"+data.getBillDay()+"号开始还款");
					LogUtils.i("submitOrderInfo---=----" + data);
				}
			}
		});
	}
	
	/**
	 * 获取用户地址值
	 */
	private void getUserAddr() {
		//获取用户当前地址
		Constant.map.clear();

		UserHttpManager.getInstance().getUserAddr(Constant.map, new BaseHttpManager.OnRequestLinstener<UserAddrModel.AddrList>() {
			@Override
			public void onRequestFail(String msg) {
				CustomToast.makeText(OrdersActivity.this, msg);
			}
			
			@Override
			public void onRequestSuccess(UserAddrModel.AddrList data) {
				if (data != null) {
					List<UserAddrModel> userAddrModels = data.getData();
			    	if(userAddrModels != null && userAddrModels.size() > 0){
			    		// The loop does not stop at a match. Every entry with isDefault 1 updates
			    		// the labels and starts an order-info request, and the last one processed
			    		// is what stays shown.
			    		for (UserAddrModel model : userAddrModels){
			    			if(1 == model.getIsDefault()){
								tv_userinfo.setText(model.getRealName()+"  "+model.getMobile());
								tv_useraddr.setText(model.getRegionName()+model.getAddress());
								shipAddressId = model.getShipAddressId();
					            rl_useraddr.setVisibility(View.VISIBLE);
					        	rl_noaddrs.setVisibility(View.GONE);
					        	
					        	//按默认地址重新获取确认订单信息
								Constant.map.clear();
								Constant.map.put("proSkuId", skuModel.getId() + "");
								Constant.map.put("regionCode", model.getRegionCode());
								getUserOrdersInfo(Constant.map);
			    			}
			    		}
			    	}else{
			    		// A null or empty address list shows the add-address row instead of the
			    		// address row.
			    		rl_useraddr.setVisibility(View.GONE);
			        	rl_noaddrs.setVisibility(View.VISIBLE);
			    	}
				}
			}
		});
	}
	
	/**
	 * The dialog is closed as soon as either callback runs. Order type 1 passes the whole
	 * GoPayModel to trade-password validation, type 2 passes payType 101 and the trade order to
	 * Alipay, and any other type does nothing.
	 */
	private void goPayInfo(long orderid) {
		OrdersHttpManager.getInstance().goPay(orderid, new BaseHttpManager.OnRequestLinstener<GoPayModel>() {
			@Override
			public void onRequestFail(String msg) {
				dismissProgressDialog();
				CustomToast.makeText(OrdersActivity.this, msg);
			}
			
			@Override
			public void onRequestSuccess(GoPayModel data) {
				dismissProgressDialog();
				if (data != null) {
					//1:验证交易密码 2：阿里支付
					switch (data.getOrderType()) {
						case 1:
							Bundle bundle = new Bundle();
							bundle.putParcelable("go_pay", data);
							gotoActivity(ValidateTradePwdActivity.class, bundle);
							break;
						case 2:
							//阿里支付
							Bundle bundleAliPay = new Bundle();
							bundleAliPay.putInt("payType", 101);
							bundleAliPay.putParcelable("goodsOrder", data.getPayTradeOrder());
							gotoActivity(MTAliPayActivity.class, bundleAliPay);
							break;
						default:
							break;
					}
				}
			}
		});
	}
	
	/*******************************************
	 * EventBus
	 *******************************************/
	public void onEventMainThread(MyEvent event) {
		// Only message "20" reloads the addresses; every other MyEvent is ignored.
		if ("20".equals(event.getMsg())) {
			LogUtils.i("调用了onEventMainThread");
			getUserAddr();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering after the activity is destroyed stops events from reaching this instance.
		EventBus.getDefault().unregister(this);

	}
}
