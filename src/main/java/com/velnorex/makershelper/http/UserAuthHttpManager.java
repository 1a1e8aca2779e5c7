/*
 * Posts real-name data and authentication photos, calls the SUREREAL action, queries the
 * authentication result and posts to security/updateMobileByTradePwd. Each method copies a
 * caller-supplied map into RequestParams body parameters and calls the inherited doRequest with an
 * action and the model class for the answer. getInstance keeps one shared instance.
 */
package com.velnorex.makershelper.http;

import com.lidroid.xutils.http.RequestParams;
import com.velnorex.makershelper.entity.AllChangeToken;
import com.velnorex.makershelper.entity.auth.AuthResultGet;
import com.velnorex.makershelper.entity.auth.UserAuthModel;

import java.util.Map;
import java.util.Set;

public class UserAuthHttpManager extends BaseHttpManager
{
    private static UserAuthHttpManager sManager;

    private UserAuthHttpManager()
    {

    }

    /**
     * Creates the instance on the first call only; every later call returns the same one.
     */
    public static UserAuthHttpManager getInstance()
    {
        if(sManager == null)
        {
            sManager = new UserAuthHttpManager();
        }
        return sManager;
    }

    /**
     * Each map entry becomes a body parameter under its own key, so the caller decides every field
     * that is sent. An empty map posts nothing, and a null map throws NullPointerException at
     * keySet.
     */
    public void postRealName(Map<String, String> maps, OnRequestLinstener<UserAuthModel> listener)
    {
        RequestParams params = new RequestParams();
        Set<String> set = maps.keySet();
        for(String mapKey:set)
        {
            params.addBodyParameter(mapKey, maps.get(mapKey));
        }
        doRequest(HttpAction.AUTHNAME, params, listener, UserAuthModel.class, false);

    }

    public void postAuthPhoto(Map<String, String> maps, OnRequestLinstener<Object> listener)
    {
        RequestParams params = new RequestParams();
        Set<String> set = maps.keySet();
        for(String mapKey:set)
        {
            params.addBodyParameter(mapKey, maps.get(mapKey));
        }
        // No result class is given, which matches the Object-typed listener; postAuthWhilte does
        // the same.
        doRequest(HttpAction.AUTHPHOTO, params, listener, null, false);

    }

    public void postAuthWhilte(Map<String, String> maps, OnRequestLinstener<Object> listener){
        RequestParams params = new RequestParams();
        Set<String> set = maps.keySet();
        for(String mapKey:set)
        {
            params.addBodyParameter(mapKey, maps.get(mapKey));
        }
        doRequest(HttpAction.SUREREAL, params, listener, null, false);
    }

    public void getAuthResult(Map<String, String> maps, OnRequestLinstener<AuthResultGet> listener){
        RequestParams params = new RequestParams();
        Set<String> set = maps.keySet();
        for(String mapKey:set)
        {
            params.addBodyParameter(mapKey, maps.get(mapKey));
        }
        doRequest(HttpAction.GETAUTHRESULT, params, listener, AuthResultGet.class, false);
    }

    public void modifyPhoneByTradeAndCardid(Map<String, String> maps, OnRequestLinstener<AllChangeToken> listener)
    {
        RequestParams params = new RequestParams();
        Set<String> set = maps.keySet();
        for(String mapKey:set)
        {
            params.addBodyParameter(mapKey, maps.get(mapKey));
        }
        // The answer is parsed into AllChangeToken, and the path here is a literal string rather
        // than an HttpAction constant.
        doRequest("security/updateMobileByTradePwd", params, listener, AllChangeToken.class, false);


    }

}
