/*
 * Turns account arguments into form body parameters and sends them to the account paths in
 * HttpAction through the inherited doRequest. Each call passes the path, the parameters, the
 * caller's listener, the class the reply is read into, and false as the last argument. Callers
 * share one instance from getInstance and get results only through their listener. Registration
 * and login-password reset come in pairs: the first call is typed to yield a token model
 * (RegisterTokenData or AllChangeToken), and the second takes a token string as an argument, so
 * the second step needs a token obtained beforehand.
 */
package com.velnorex.makershelper.http;

import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.velnorex.makershelper.entity.AllChangeToken;
import com.velnorex.makershelper.entity.AuthDataModel;
import com.velnorex.makershelper.entity.RegisterTokenData;
import com.velnorex.makershelper.entity.UserData;

import java.util.Map;
import java.util.Set;

/**
 * 账户相关接口管理类.
 */
public class MTAccountHttpManager extends MTBaseHttpManager {

    /**
     * 单例实例.
     */
    private static MTAccountHttpManager sManager;

    /**
     * 用户名和登录密码对应的key.
     */
    private static final String KEY_MOBILE = "mobile";
    /**
     * Body key for the new or reset login password, used by registerUser and resetPassWordSecond.
     */
    private static final String KEY_PASSWORD = "password";
    /**
     * Body key for the SMS code, shared by registSmsCode, smsLoginUser and resetPassWordFirst.
     */
    private static final String KEY_SMSCODE = "smsCode";

    /**
     * 私有构造,单例.
     */
    private MTAccountHttpManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on each later call. The
     * class has no per-request fields, so one shared instance is enough, and each call builds its
     * own RequestParams.
     */
    public static MTAccountHttpManager getInstance() {
        if (sManager == null) {
            sManager = new MTAccountHttpManager();
        }
        return sManager;
    }


    /**
     * 发送短信验证码.
     *
     * @param params
     * @param listener
     */
    public void sendCode(Map<String, String> params, final OnRequestLinstener<Object> listener) {
        // Copies every entry of the caller's map into the body unchanged, so the caller chooses
        // the keys. An empty map sends no body fields, and the field order follows the map's own
        // iteration order.
        RequestParams requestParams = new RequestParams();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            requestParams.addBodyParameter(key, params.get(key));
        }
        // Passes null as the reply class, which matches the listener being typed Object rather
        // than a model class.
        doRequest(HttpAction.SmsCodeAction, requestParams, listener, null, false);
    }

    /**
     * 注册验证码.
     *
     * @param mobile
     * @param smsCode
     * @param listener
     */
    public void registSmsCode(String mobile, String smsCode, final OnRequestLinstener<RegisterTokenData> listener) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(KEY_MOBILE, mobile);
        requestParams.addBodyParameter(KEY_SMSCODE, smsCode);
        // smsLoginUser and resetPassWordFirst send the same two keys, so only the path tells them
        // apart. Here the reply is read into RegisterTokenData.
        doRequest(HttpAction.RegisterSmsCode, requestParams, listener, RegisterTokenData.class, false);
    }

    /**
     * 注册账号.
     *
     * @param phone    手机号
     * @param passWord 密码
     * @param token    注册获取的Token
     * @param listener 回调监听
     */
    public void registerUser(String phone, String passWord, String token, final OnRequestLinstener<UserData> listener) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(KEY_MOBILE, phone);
        requestParams.addBodyParameter(KEY_PASSWORD, passWord);
        // The token arrives from the caller as a string and is sent under registerToken, while the
        // phone goes under the shared mobile key.
        requestParams.addBodyParameter("registerToken", token);
        doRequest(HttpAction.RegisterAction, requestParams, listener, UserData.class, false);
    }

    /**
     * 短信验证码登录
     *
     * @param userName 用户名
     * @param smsCode  短信验证码.
     * @param listener 回调监听
     */
    public void smsLoginUser(String userName, String smsCode, final OnRequestLinstener<UserData> listener) {
        RequestParams requestParams = new RequestParams();
        // The userName argument is sent under the mobile key, the same key the other calls fill
        // with a phone number.
        requestParams.addBodyParameter(KEY_MOBILE, userName);
        requestParams.addBodyParameter(KEY_SMSCODE, smsCode);
        doRequest(HttpAction.LOGINBYSMSCODE, requestParams, listener, UserData.class, false);
    }

    /**
     * 重置登陆密码
     *
     * @param mobile   手机号
     * @param smsCode  短信验证码
     * @param listener 回调接口
     */
    public void resetPassWordFirst(String mobile, String smsCode, final OnRequestLinstener<AllChangeToken> listener) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(KEY_MOBILE, mobile);
        requestParams.addBodyParameter(KEY_SMSCODE, smsCode);
        // The reply is read into AllChangeToken, the model that resetTradePwdFirst also uses.
        doRequest(HttpAction.ResetPwdFirst, requestParams, listener, AllChangeToken.class, false);
    }

    /**
     * 重置登陆密码
     *
     * @param mobile        手机号
     * @param password      登录密码
     * @param resetPwdToken 密码重置标记
     * @param listener      回调接口
     */
    public void resetPassWordSecond(String mobile, String password, String resetPwdToken, final OnRequestLinstener<UserData> listener) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(KEY_MOBILE, mobile);
        requestParams.addBodyParameter(KEY_PASSWORD, password);
        // The reset token is sent under resetPwdToken. As with registerUser and smsLoginUser, the
        // reply is read into UserData.
        requestParams.addBodyParameter("resetPwdToken", resetPwdToken);
        doRequest(HttpAction.ResetPwdSecond, requestParams, listener, UserData.class, false);
    }

    /**
     * 重置交易密码
     *
     * @param params
     * @param listener 回调接口
     */
    public void resetTradePwdFirst(Map<String, String> params, final OnRequestLinstener<AllChangeToken> listener) {
        // Like sendCode, forwards every map entry unchanged. It targets CODEISTRUE2
        // ("security/resetTradePwdFirst") and reads the reply into AllChangeToken.
        RequestParams requestParams = new RequestParams();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            requestParams.addBodyParameter(key, params.get(key));
        }
        doRequest(HttpAction.CODEISTRUE2, requestParams, listener, AllChangeToken.class, false);
    }

    /**
     * 重置交易密码
     *
     * @param idCardNo      身份证号
     * @param tradePwd      交易密码
     * @param resetTradePwd
     * @param listener
     */
    public void resetTradePwdSecond(String idCardNo, String tradePwd, String resetTradePwd, final OnRequestLinstener<Object> listener) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("idCardNo", idCardNo);
        requestParams.addBodyParameter("tradePwd", tradePwd);
        // The resetTradePwd argument is sent under the key resetTradePwdToken. Null as the reply
        // class matches the Object listener.
        requestParams.addBodyParameter("resetTradePwdToken", resetTradePwd);
        doRequest(HttpAction.RESETTRADEPWD, requestParams, listener, null, false);
    }


    /**
     * 创客注册.
     *
     * @param mAuthDataModel
     * @param listener
     */
    public void authAddauth(AuthDataModel mAuthDataModel, final OnRequestLinstener<Object> listener) {

        // Writes the model's string form to the Android log at error level, under tag hcc, before
        // any parameter is built. A null model is logged as "null" here, but the first getter call
        // below then throws a NullPointerException.
        Log.e("hcc", "hcc-->>>" + mAuthDataModel);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("realName", mAuthDataModel.getReadlName());
        requestParams.addBodyParameter("idCardNo", mAuthDataModel.getIdCardNo());
        requestParams.addBodyParameter("tradePwd", mAuthDataModel.getTradePwd());
        // Prefixing with an empty string turns the campus, year and degree values into text, so
        // 2015 becomes "2015" and a null reference becomes "null". The other fields are passed
        // exactly as their getters return them.
        requestParams.addBodyParameter("campus", "" + mAuthDataModel.getCampus());
        requestParams.addBodyParameter("enterYear", "" + mAuthDataModel.getEnterYear());
        requestParams.addBodyParameter("degree", "" + mAuthDataModel.getDegree());
        requestParams.addBodyParameter("department", mAuthDataModel.getDepartment());
        requestParams.addBodyParameter("major", mAuthDataModel.getMajor());
        requestParams.addBodyParameter("idCardP", mAuthDataModel.getIdCardP());
        requestParams.addBodyParameter("idCardN", mAuthDataModel.getIdCardN());
        requestParams.addBodyParameter("idCardH", mAuthDataModel.getIdCardH());
        requestParams.addBodyParameter("stuP", mAuthDataModel.getStuP());
        requestParams.addBodyParameter("stuN", mAuthDataModel.getStuN());
        requestParams.addBodyParameter("stuReg", mAuthDataModel.getStuReg());
        requestParams.addBodyParameter("chsi", mAuthDataModel.getChsi());
        requestParams.addBodyParameter("eduAdmin", mAuthDataModel.getEduAdmin());
        requestParams.addBodyParameter("smartCard", mAuthDataModel.getSmartCard());
        requestParams.addBodyParameter("offer", mAuthDataModel.getOffer());
        requestParams.addBodyParameter("commitPhoto", mAuthDataModel.getCommitPhoto());

        // All nineteen fields go to auth/addAuth in one request, with null as the reply class.
        doRequest(HttpAction.AUTH_ADDAUTH, requestParams, listener, null, false);

    }
}
