/*
 * Sends payment, authorization and live-video requests. Each method copies the caller's map into
 * form body parameters and passes them, with an HttpAction path and a reply class, to doRequest
 * inherited from BaseHttpManager. Every method uses the same copy loop, so an empty map sends no
 * fields and the map's iteration order decides the field order. getAlipayData, getAliAuthData and
 * bindAliAuthData pass true as the last doRequest argument, and the other four pass false.
 * getAlipayInfo and getAlipayData post to the same GET_ALIPAY_INFO path but read the reply into
 * different classes.
 */
package com.velnorex.makershelper.http;

import com.lidroid.xutils.http.RequestParams;
import com.velnorex.makershelper.entity.alipay.MTAliPayBindUserModel;
import com.velnorex.makershelper.entity.alipay.MTAliPayData;
import com.velnorex.makershelper.entity.alipay.MTAliPayInfoModel;
import com.velnorex.makershelper.entity.alipay.MTAliPayModel;
import com.velnorex.makershelper.entity.alipay.MTQueryPayModel;
import com.velnorex.makershelper.entity.live.MTVideoInfoModel;

import java.util.Map;
import java.util.Set;

/**
 * Extends BaseHttpManager, whereas the account manager extends MTBaseHttpManager, so doRequest
 * here comes from a different superclass.
 */
public class MTAlipayHttpManager extends BaseHttpManager{

    private static MTAlipayHttpManager sManager;

    private MTAlipayHttpManager(){}

    /**
     * Creates the single instance on first use and returns that same object on each later call.
     * The private constructor keeps other code from making more.
     */
    public static MTAlipayHttpManager getInstance(){
        if(sManager==null){
            sManager = new MTAlipayHttpManager();
        }
        return sManager;
    }

    /**
     * Posts to VideoGetLiveVideoInfo and reads the reply into MTVideoInfoModel, using the same
     * copy loop as the payment calls.
     */
    public void getPlayLiveInfo(Map<String,String> map,final OnRequestLinstener<MTVideoInfoModel> listener) {
        RequestParams params = new RequestParams();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            params.addBodyParameter(key, map.get(key));
        }
        doRequest(HttpAction.VideoGetLiveVideoInfo, params, listener, MTVideoInfoModel.class, false);
    }

    // 活动缴费报名
    public void applySign(Map<String,String> map, final OnRequestLinstener<MTAliPayModel> listener){
        RequestParams params = new RequestParams();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            params.addBodyParameter(key, map.get(key));
        }
        // The paid activity sign-up goes to ACTIVITY_FEE_APPLY, and the reply is read into
        // MTAliPayModel.
        doRequest(HttpAction.ACTIVITY_FEE_APPLY, params, listener, MTAliPayModel.class, false);
    }

    // 调用签名获取接口
    public void getAlipayInfo(Map<String,String> map, final OnRequestLinstener<MTAliPayInfoModel> listener){
        RequestParams params = new RequestParams();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            params.addBodyParameter(key, map.get(key));
        }
        doRequest(HttpAction.GET_ALIPAY_INFO, params, listener, MTAliPayInfoModel.class, false);
    }

    // 调用支付宝的sdk前生成签名的地址
    public void getAlipayData(Map<String,String> map, final OnRequestLinstener<MTAliPayData> listener){
        RequestParams params = new RequestParams();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            params.addBodyParameter(key, map.get(key));
        }
        // Uses the same path as getAlipayInfo, but the reply is read into MTAliPayData and the
        // last argument is true instead of false.
        doRequest(HttpAction.GET_ALIPAY_INFO, params, listener, MTAliPayData.class, true);
    }

    // 调用支付宝登录授权sdk前生成签名的地址
    public void getAliAuthData(Map<String,String> map, final OnRequestLinstener<MTAliPayData> listener){
        RequestParams params = new RequestParams();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            params.addBodyParameter(key, map.get(key));
        }
        // Same shape as getAlipayData, with the authorization signing path in place of the payment
        // one.
        doRequest(HttpAction.GET_ALIPAY_AUTH_INFO, params, listener, MTAliPayData.class, true);
    }

    // 调用支付宝登录授权sdk上传回调的用户授权数据
    public void bindAliAuthData(Map<String,String> map, final OnRequestLinstener<MTAliPayBindUserModel> listener){
        RequestParams params = new RequestParams();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            params.addBodyParameter(key, map.get(key));
        }
        // Sends the authorization result under the caller's keys and reads the reply into
        // MTAliPayBindUserModel, again with true as the last argument.
        doRequest(HttpAction.BIND_ALIPAY_USER_INFO, params, listener, MTAliPayBindUserModel.class, true);
    }

    // 调用支付宝登录授权sdk检查是否真的支付成功了！
    public void getQueryTrade(Map<String,String> map, final OnRequestLinstener<MTQueryPayModel> listener){
        RequestParams params = new RequestParams();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            params.addBodyParameter(key, map.get(key));
        }
        // Posts to QueryTrade with false as the last argument and reads the reply into
        // MTQueryPayModel.
        doRequest(HttpAction.QueryTrade, params, listener, MTQueryPayModel.class, false);
    }


}
