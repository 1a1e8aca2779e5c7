/*
 * Sends order and payment requests: listing orders, cancelling, deleting, paying an order, paying
 * by credit and paying a bill. Each method puts its inputs into RequestParams body parameters and
 * calls the inherited doRequest with an action path and the model class for the answer. One
 * instance is shared through getInstance.
 */
package com.velnorex.makershelper.http;

import com.lidroid.xutils.http.RequestParams;
import com.velnorex.makershelper.entity.mall.CreditPayModel;
import com.velnorex.makershelper.entity.mall.GoPayModel;
import com.velnorex.makershelper.entity.mall.OrderListAll;
import com.velnorex.makershelper.entity.mall.PayTradeOrder;

import java.util.Map;
import java.util.Set;

public class OrdersHttpManager extends BaseHttpManager
{
    private static OrdersHttpManager sManager;

    private OrdersHttpManager()
    {

    }

    /**
     * Creates the instance on the first call only and returns the same object afterwards.
     */
    public static OrdersHttpManager getInstance()
    {
        if(sManager == null)
        {
            sManager = new OrdersHttpManager();
        }
        return sManager;
    }

    /**
     * Each map entry becomes a body parameter under its own key, and an empty map posts none; a
     * null map throws NullPointerException at keySet.
     */
    public void getOrderList(Map<String, String> maps, OnRequestLinstener<OrderListAll> listener)
    {
        RequestParams params = new RequestParams();
        Set<String> set = maps.keySet();
        for(String mapKey:set)
        {
            params.addBodyParameter(mapKey, maps.get(mapKey));
        }
        doRequest("order/orderList",params,listener,OrderListAll.class,false);

    }

    public void cancelOrder(long id, OnRequestLinstener<Object> listener)
    {
        RequestParams params = new RequestParams();
        // The long id is sent as its decimal text, for example 1024 becomes "1024".
        params.addBodyParameter("orderId",String.valueOf(id));
        // No result class is given, which matches the Object-typed listener; deleteOrder does the
        // same.
        doRequest("order/cancel",params,listener,null,false);
    }

    public void deleteOrder(long id, OnRequestLinstener<Object> listener)
    {
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", String.valueOf(id));
        doRequest("order/delete",params,listener,null,false);
    }

    public void goPay(long orderId, OnRequestLinstener<GoPayModel> listener){
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", String.valueOf(orderId));
        doRequest("pay/payOrder",params,listener,GoPayModel.class,false);
    }

    public void creditPay(long orderId, String smsCode, String tradePwd, OnRequestLinstener<CreditPayModel> listener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId",String.valueOf(orderId));
        // The SMS code and trade password are posted exactly as given, alongside the order id.
        params.addBodyParameter("smsCode", smsCode);
        params.addBodyParameter("tradePwd", tradePwd);
        doRequest("pay/credit",params,listener,CreditPayModel.class,false);
    }

    public void Payment(long id, OnRequestLinstener<PayTradeOrder> listener){
        RequestParams params = new RequestParams();
        // Unlike the other methods, this one sends the id under the key billId rather than
        // orderId.
        params.addBodyParameter("billId", String.valueOf(id));
        doRequest("pay/payBill",params,listener,PayTradeOrder.class,false);
    }
}
