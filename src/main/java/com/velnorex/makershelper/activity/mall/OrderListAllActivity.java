/*
 * Paged order list filtered by the "orderStatus" extra, which defaults to STATUS_ALL. Before each
 * getOrderList call, the request parameters currentPage and orderStatus are written into the
 * static Constant.map. Pulling down clears the list and reloads page 1, and pulling up asks for
 * the next page; results are appended to orderListAttrs, which the adapter shows. Tapping a row
 * opens the order detail in WebViewActivity. The adapter's pay button goes through
 * getBankListInfo, then goPayInfo, then a payment screen. onActivityResult turns the reply for
 * request code 100 into a PayResultActivity screen.
 */
package com.velnorex.makershelper.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.alipay.pay_2.MTAliPayActivity;
import com.velnorex.makershelper.adapter.mall.OrderListAllAdapter;
import com.velnorex.makershelper.entity.BankCard;
import com.velnorex.makershelper.entity.mall.GoPayModel;
import com.velnorex.makershelper.entity.mall.OrderListAll;
import com.velnorex.makershelper.entity.mall.OrderListAttr;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.OrdersHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.ExceptionView;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderListAllActivity extends BaseActivity {

    private TextView tv_title_left,tv_title_content,tv_title_right;

    private ExceptionView ept_view;

    private PullToRefreshListView lv_order_list;

    private ListView mListView;

    /**
     * Holds the 1-based number of the last page requested. It is raised before a pull-up request
     * and lowered again when that request fails.
     */
    private int page = 1;

    private int mOrderStatus;

    /**
     * Shared with the adapter, so it is changed in place and followed by notifyDataSetChanged
     * rather than being replaced.
     */
    private List<OrderListAttr> orderListAttrs;

    private OrderListAllAdapter orderListAllAdapter;

    private String title;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_orders_all_list);
        mOrderStatus = getIntent().getIntExtra("orderStatus", OrderListAttr.STATUS_ALL);
        initView();
        initListener();
        // Constant.map is a static map shared with other screens; clearing it first keeps their
        // keys out of this request, and the same map object is passed to getOrderList.
        Constant.map.clear();
        Constant.map.put("currentPage", "" + page);
        Constant.map.put("orderStatus", "" + mOrderStatus);
        getOrderList(Constant.map);
        initRefreshListen();
    }

    /**
     * 初始化组件
     */
    private void initView(){
        orderListAttrs = new ArrayList<>();
        ept_view = (ExceptionView) findViewById(R.id.ept_view);
        lv_order_list = (PullToRefreshListView) findViewById(R.id.lv_order_list);
        mListView = lv_order_list.getRefreshableView();

        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_right.setText(R.string.all);
        title = getString(R.string.all_orders);
        // The status picks the title and the empty-view text. It also decides whether the right
        // title button appears: that button opens the STATUS_ALL list, so it is hidden when that
        // list is already shown. An unknown status keeps the all_orders title and leaves the empty
        // view and button as the layout sets them.
        switch (mOrderStatus){
            case OrderListAttr.STATUS_ALL:
                title = getString(R.string.all_orders);
                tv_title_right.setVisibility(View.GONE);
                ept_view.setViewData(R.drawable.ex_order,
                        getString(R.string.no_order),
                        "快去买买买吧", false, null);
                break;
            case OrderListAttr.STATUS_WAIT_PAY:
                title = getString(R.string.wait_pay_orders);
                tv_title_right.setVisibility(View.VISIBLE);
                ept_view.setViewData(R.drawable.ex_order,
                        getString(R.string.no_wait_pay_order),
                        "快去买买买吧", false, null);
                break;
            case OrderListAttr.STATUS_WAIT_PRODUCT:
                title = getString(R.string.wait_product_orders);
                tv_title_right.setVisibility(View.VISIBLE);
                ept_view.setViewData(R.drawable.ex_order,
                        getString(R.string.no_wait_product_order),
                        "快去买买买吧", false, null);
                break;
            case OrderListAttr.STATUS_REPAYING:
                title = getString(R.string.repaying_orders);
                tv_title_right.setVisibility(View.VISIBLE);
                ept_view.setViewData(R.drawable.ex_order,
                        getString(R.string.no_repaying_order),
                        "快去买买买吧", false, null);
                break;
        }
        tv_title_content.setText(title);

        // The adapter's pay callback starts the chain getBankListInfo, then goPayInfo.
        orderListAllAdapter = new OrderListAllAdapter(this,orderListAttrs, new OrderListAllAdapter.IGoPayListener() {
            @Override
            public void goPay(OrderListAttr order) {
                LogUtils.i("goPay order: " + order.getOrderId());
                getBankListInfo(order);
            }
        });

        mListView.setAdapter(orderListAllAdapter);

        // The empty view is shown while the adapter has no rows, so the message set above appears
        // for an empty result.
        lv_order_list.setEmptyView(ept_view);

        // BOTH allows pull-down and pull-up; getOrderList narrows it to PULL_FROM_START once the
        // last page arrives.
        lv_order_list.setMode(PullToRefreshBase.Mode.BOTH);
    }


    /**
     * 初始化监听器
     */
    private void initListener() {
        tv_title_left.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list puts its header view at position 0 of the inner
                // ListView, so rows are shifted by one. For example, position 1 is orderListAttrs
                // index 0.
                long orderId = orderListAttrs.get(position - 1).getOrderId();
                LogUtils.i("orderId = " + orderId + "position = " + (position - 1));
                Bundle bundle = new Bundle();
                bundle.putString("url", Constant.BASE_URL + "html/order/detail?orderId=" + orderId);
                bundle.putLong("orderId",orderId);
                gotoActivity(WebViewActivity.class, bundle);
            }
        });
    }

    /**
     * 下拉刷新
     */
    private void initRefreshListen() {
        /**
         * 刷新监听器
         */
        lv_order_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restores pull-up in case the last page had switched it off, and empties the rows
                // before the request so old rows are not mixed with page 1.
                lv_order_list.setMode(PullToRefreshBase.Mode.BOTH);
                orderListAttrs.clear();
                orderListAllAdapter.notifyDataSetChanged();
                page = 1;
                Constant.map.clear();
                Constant.map.put("currentPage", "" + page);
                Constant.map.put("orderStatus", "" + mOrderStatus);
                getOrderList(Constant.map);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the next page, and getOrderList appends the result to the rows already
                // loaded.
                page ++;
                Constant.map.clear();
                Constant.map.put("currentPage", page + "");
                Constant.map.put("orderStatus", mOrderStatus + "");
                getOrderList(Constant.map);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_title_left:
                finish();
                break;
            // Opens a fresh copy of this screen showing all orders, on top of the current one.
            case R.id.tv_title_right:
                Bundle bundle = new Bundle();
                bundle.putInt("orderStatus",OrderListAttr.STATUS_ALL);
                gotoActivity(OrderListAllActivity.class,bundle);
                break;
        }
    }

    /**
     * 获取订单列表
     */
    private void getOrderList(HashMap<String, String> map) {
        showProgressDialog();
        OrdersHttpManager.getInstance().getOrderList(map, new BaseHttpManager.OnRequestLinstener<OrderListAll>() {
            @Override
            public void onRequestFail(String msg) {
                // Ends the pull animation in both callbacks. On failure the page goes back by one
                // only above 1. For example, a failed page 3 resets it to 2, so the next pull-up
                // asks for 3 again.
                lv_order_list.onRefreshComplete();
                if (page > 1) {
                    page--;
                }
                dismissProgressDialog();
                CustomToast.makeText(OrderListAllActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(OrderListAll data) {
                dismissProgressDialog();
                lv_order_list.onRefreshComplete();
                // A null or empty result adds nothing and leaves the pull mode as it was. When
                // currentPage equals totalPage, pull-up is turned off. For example, with 2 pages
                // in total, the mode becomes PULL_FROM_START after page 2 loads.
                if (data != null && data.getOrderList().size() > 0) {
                    if (data.getPage().getCurrentPage() == data.getPage().getTotalPage()) {
                        lv_order_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    orderListAttrs.addAll(data.getOrderList());
                    orderListAllAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows a progress dialog and fetches the order's pay data, and both callbacks dismiss the
     * dialog. Type 1 opens ValidateTradePwdActivity with the model under "go_pay". Type 2 opens
     * MTAliPayActivity with payType 101 and the pay trade order under "goodsOrder". Any other type
     * or null data does nothing more.
     */
    private void goPayInfo(long orderId, String bank) {
        showProgressDialog();
        OrdersHttpManager.getInstance().goPay(orderId, new BaseHttpManager.OnRequestLinstener<GoPayModel>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(OrderListAllActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(GoPayModel data) {
                dismissProgressDialog();
                if (data != null) {
                    switch (data.getOrderType()) {
                        case 1:
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("go_pay", data);
                            gotoActivity(ValidateTradePwdActivity.class, bundle);
                            break;
                        case 2:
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

    /**
     * Fetches the user's bank card first and then passes its card number on to goPayInfo. A
     * failure shows the message and stops the pay flow there.
     */
    private void getBankListInfo(final OrderListAttr order) {
        UserHttpManager.getInstance().getBankList(new BaseHttpManager.OnRequestLinstener<BankCard>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(OrderListAllActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(BankCard data) {
                goPayInfo(order.getOrderId(), data.getBankCardNo());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // A null intent for request 100 counts as a cancelled verification and opens the
                // failure screen with "back" set.
                if (data == null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("success", false);
                    bundle.putString("reason", "交易验证取消");
                    bundle.putBoolean("back", true);
                    gotoActivity(PayResultActivity.class, bundle);
                    break;
                }
                String result_code = data.getStringExtra("resp_code");//返回码
                String resp_msg = data.getStringExtra("resp_msg");//描述
                data.getStringExtra("signature");//签名值
                data.getStringExtra("sign_method");//签名方法

                String respdata = data.getStringExtra("data");//返回的列表数据

                LogUtils.i("爱农" + "requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + result_code + "," + resp_msg + "," + respdata);

                // "1001" opens the success screen. "2026" only shows the message and code, with no
                // screen change. Any other code, null included, opens the failure screen with
                // resp_msg as the reason.
                if ("1001".equals(result_code)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("success", true);
                    gotoActivity(PayResultActivity.class, bundle);
                } else if ("2026".equals(result_code)) {//交易验证取消
                    CustomToast.makeText(OrderListAllActivity.this, resp_msg + result_code);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("success", false);
                    bundle.putString("reason", resp_msg);
                    bundle.putBoolean("back", true);
                    gotoActivity(PayResultActivity.class, bundle);
                }
                break;
        }
        // super is called for every request code, after the routing above.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
