/*
 * Sends each request as an HTTP POST through xUtils HttpUtils, after adding the stored
 * accessToken, uid and device headers. It then reads the reply's numeric code to pick a path: 0
 * passes the parsed data to the listener, 991 triggers one token refresh and a replay of the same
 * request, 912 and 995 go to onOtherDo, and any other code reports the reply's msg as a failure.
 * refreshCount is shared by every request made through one instance, including the refresh request
 * itself.
 */
package com.velnorex.makershelper.http;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.entity.BaseResult;
import com.velnorex.makershelper.entity.TokenModel;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

/**
 * Posts a request to campus-api and parses the {code, msg, data} reply; MTBaseHttpManager is the
 * same manager whose listeners also take the 912/995 answers through onRequestOtherDo. Callbacks
 * come on the main thread (HttpUtils delivers them there).
 */
public class BaseHttpManager {

    public static final int NETWORK_ERROR_CODE = -1;
    private static final int SUCCESS_CODE = 0;
    /**
     * Limits token refreshes. With a value of 1, the first 991 reply triggers a refresh, and a
     * second 991 before any success sends the user to the login screen.
     */
    private static final int sum = 1;

    /**
     * A request goes to HOST + action unless the action already starts with "http".
     */
    public static final String HOST = Constant.BASE_URL;
    private static final String CHARSET = "utf-8";
    /**
     * Thirty seconds in milliseconds, passed to the HttpUtils constructor.
     */
    private static final int TIME_OUT = 30 * 1000;

    protected static final Gson sGson = new GsonBuilder().setVersion(1.0).create();
    private static final String TAG = "BaseHttpManager";

    /**
     * Counts refresh attempts since the last success on this instance. Any code-0 reply resets it
     * to 0.
     */
    private int refreshCount = 0;

    /**
     * onRequestFail can receive null (on a transport failure), and onRequestSuccess can receive
     * null data (when no class is given or the reply has no data).
     */
    public interface OnRequestLinstener<T> {
        void onRequestFail(String info);

        void onRequestSuccess(T data);
    }

    /**
     * Parses the whole reply into BaseResult so the code, msg and data can be read. It is
     * protected, so a subclass can replace the parsing.
     */
    protected BaseResult parseResult(String response) {
        return sGson.fromJson(response, BaseResult.class);
    }

    protected <T> void doRequest(final String action, RequestParams params,
                                 final OnRequestLinstener<T> listener, final Class<T> clazz, final boolean isList) {
        // When offline, the listener gets the null_network text and nothing is sent.
        if (!Utils.netWorkAvaiable(HelperApplication.getInstance())) {
            listener.onRequestFail(HelperApplication.getInstance().getString(R.string.null_network));
        } else {
            // A null action returns without calling the listener at all.
            if (null == action) {
                return;
            }
            // handlerHeader adds the headers to the caller's params object itself, and the same
            // object is passed again when a request is replayed.
            final RequestParams headParams = handlerHeader(params);
            HttpUtils http = new HttpUtils(TIME_OUT);
            String requestUrl = "";
            requestUrl = HOST + action;
            // For example, action "a/b" becomes HOST + "a/b", while an action beginning with
            // "http" is used unchanged as the full address.
            if (action.startsWith("http")) {
                requestUrl = action;
            }
            LogUtils.i("requestUrl = " + requestUrl);
            http.send(HttpRequest.HttpMethod.POST, requestUrl, headParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.e("hcc", "error = " + error.getMessage() + "  code-->>" + error.getExceptionCode());
                    Log.e("hcc", "msg = " + msg);
                    // The listener gets null rather than text, and the user-facing message comes
                    // from the toast chosen below.
                    if (listener != null) {
                        listener.onRequestFail(null);
                    }
                    // Shows the timeout text only when the xUtils message contains "Timeout";
                    // every other transport failure shows server_no_rep.
                    if (msg.indexOf("Timeout") != -1) {
                        CustomToast.makeText(HelperApplication.getInstance(), R.string.request_timeout);
                    } else {
                        CustomToast.makeText(HelperApplication.getInstance(), R.string.server_no_rep);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String json = responseInfo.result;
                    LogUtils.i("response = " + json);
                    final BaseResult result = parseResult(json);
                    // BaseResult keeps the code as text, so it is parsed as a decimal integer; for
                    // example "0" selects the success path.
                    int resultCode = Integer.parseInt(result.getCode());
                    if (resultCode == SUCCESS_CODE) {
                        // Resetting the counter lets a later 991 reply trigger a fresh refresh.
                        refreshCount = 0;
                        onSuccessful(listener, clazz, json, result, isList);
                    } else if (991 == resultCode) {//未登录或者登录已过期，重新刷新accessToken值
                        // One refresh has already been spent, so the request gives up: the
                        // listener is told logintimeout, the stored token is cleared and the login
                        // screen is started. FLAG_ACTIVITY_NEW_TASK is needed because the start
                        // comes from the application context, not an Activity. These steps run
                        // only when a listener exists.
                        if (refreshCount == sum) {
                            if (listener != null) {
                                listener.onRequestFail(HelperApplication.getInstance().getString(R.string.logintimeout));
                                //清楚本地的accesstoken的值
                                VelnoRexPre.setPref(HelperApplication.getInstance(), "accessToken", "");
                                //跳到登录界面
                                Intent intent = new Intent(HelperApplication.getInstance(), MTLoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                HelperApplication.getInstance().startActivity(intent);
                            }
                        } else {
                            // Incrementing before the refresh means a 991 on the replayed request
                            // reaches the limit instead of refreshing again.
                            refreshCount++;
                            // A failed refresh takes the same give-up steps as hitting the limit.
                            refreshToken(new OnRequestLinstener<TokenModel>() {
                                @Override
                                public void onRequestFail(String info) {
                                    if (listener != null) {
                                        listener.onRequestFail(HelperApplication.getInstance().getString(R.string.logintimeout));
                                        //清楚本地的accesstoken的值
                                        VelnoRexPre.setPref(HelperApplication.getInstance(), "accessToken", "");
                                        //跳到登录界面
                                        Intent intent = new Intent(HelperApplication.getInstance(), MTLoginActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        HelperApplication.getInstance().startActivity(intent);
                                    }
                                }

                                @Override
                                public void onRequestSuccess(TokenModel data) {
                                    // A refresh reply with no data shows a toast instead of
                                    // calling the original listener, then clears the token and
                                    // opens the login screen.
                                    if (data == null) {
                                        CustomToast.makeText(HelperApplication.getInstance(), HelperApplication.getInstance().getString(R.string.logintimeout));
                                        //清楚本地的accesstoken的值
                                        VelnoRexPre.setPref(HelperApplication.getInstance(), "accessToken", "");
                                        //跳到登录界面
                                        Intent intent = new Intent(HelperApplication.getInstance(), MTLoginActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        HelperApplication.getInstance().startActivity(intent);
                                    } else {
                                        // Stores both new tokens before replaying. The replay goes
                                        // back through doRequest, so handlerHeader reads the newly
                                        // stored accessToken for it.
                                        VelnoRexPre.setPref(HelperApplication.getInstance(), "accessToken", data.getAccessToken());
                                        VelnoRexPre.setPref(HelperApplication.getInstance(), "refreshToken", data.getRefreshToken());
                                        doRequest(action, headParams, listener, clazz, isList);
                                    }

                                }
                            });
                        }
                    } else if (912 == resultCode) {
                        // Codes 912 and 995 are handled identically, and only when a listener
                        // exists; without one the reply is dropped.
                        if (listener != null) {
                            onOtherDo("" + resultCode, listener, clazz, json, result, isList);
                        }
                    } else if (995 == resultCode) {
                        if (listener != null) {
                            onOtherDo("" + resultCode, listener, clazz, json, result, isList);
                        }
                    } else {
                        if (listener != null) {
                            // Any other non-zero code passes the server's msg text to the
                            // listener.
                            listener.onRequestFail(result.getMsg());
                        }
                    }
                }
            });
        }
    }

    /**
     * With isList true, the whole reply is parsed into clazz, so clazz must model the full {code,
     * msg, data} shape, as the wrapper classes with a data field do. Otherwise only the data
     * element is parsed. A null clazz, absent data or JSON null all deliver null; for example
     * {code:0, data:null} with isList false calls onRequestSuccess(null).
     */
    private <T> void onSuccessful(OnRequestLinstener<T> listener, Class<T> clazz, String json, BaseResult result, boolean isList) {
        if (listener != null) {
            T t = null;
            if (clazz != null) {
                if (isList) {
                    t = sGson.fromJson(json, clazz);
                } else {
                    JsonElement data = result.getData();
                    if (data != null) {
                        if (!data.isJsonNull()) {
                            t = sGson.fromJson(data, clazz);
                        }
                    }
                }
            }
            listener.onRequestSuccess(t);
        }
    }

    /**
     * A listener that is not an MTBaseHttpManager listener gets these codes as a plain failure
     * with msg.
     */
    private <T> void onOtherDo(String resultCode, OnRequestLinstener<T> listener, Class<T> clazz, String json, BaseResult result, boolean isList) {
        if (!(listener instanceof MTBaseHttpManager.OnRequestLinstener)) {
            listener.onRequestFail(result.getMsg());
            return;
        }
        if (listener != null) {
            T t = null;
            if (clazz != null) {
                if (isList) {
                    t = sGson.fromJson(json, clazz);
                } else {
                    // Unlike onSuccessful, absent or JSON-null data here becomes a failure rather
                    // than a null result. This happens only when clazz is set and isList is false.
                    JsonElement data = result.getData();
                    if (data != null) {
                        if (!data.isJsonNull()) {
                            t = sGson.fromJson(data, clazz);
                        } else {
                            listener.onRequestFail(result.getMsg());
                            return;
                        }
                    } else {
                        listener.onRequestFail(result.getMsg());
                        return;
                    }

                }
            }
            ((MTBaseHttpManager.OnRequestLinstener<T>) listener).onRequestOtherDo(resultCode, t);
        }
    }

    /**
     * Posts the stored refreshToken and uid to HttpAction.REFRESHTOKEN through doRequest. Missing
     * values go out as "" and "0". Because it uses doRequest, the refresh carries the usual
     * headers and shares refreshCount with the request that triggered it.
     */
    private void refreshToken(OnRequestLinstener<TokenModel> listener) {
        RequestParams params = new RequestParams();
        String refresh_token = VelnoRexPre.getPref(HelperApplication.getInstance(), "refreshToken", "");
        int uid = VelnoRexPre.getPref(HelperApplication.getInstance(), "uid", 0);
        params.addBodyParameter("uid", "" + uid);
        params.addBodyParameter("refreshToken", refresh_token);
        doRequest(HttpAction.REFRESHTOKEN, params, listener, TokenModel.class, false);
    }

    private RequestParams handlerHeader(RequestParams params) {

        // Reads the token and uid at send time, so a replay after a refresh picks up the new
        // token.
        String accessToken = VelnoRexPre.getPref(HelperApplication.getInstance(), "accessToken", "");
        int uid = VelnoRexPre.getPref(HelperApplication.getInstance(), "uid", 0);
        LogUtils.i("uid = " + uid);
        params.addHeader("accessToken", accessToken);
        params.addHeader("uid", String.valueOf(uid));
        params.addHeader("deviceId", IndentifyAuth.getDeviceId(HelperApplication.getInstance()));
        // deviceOS is always sent as the fixed value "1". The device id and phone model come from
        // IndentifyAuth.
        params.addHeader("deviceOS", "1");
        params.addHeader("deviceType", IndentifyAuth.getPhoneModel());
        return params;
    }

}
