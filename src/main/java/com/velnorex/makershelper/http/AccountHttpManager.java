/*
 * Builds body parameters for account requests and passes each set to the inherited doRequest with
 * a target, the listener and the class the reply is parsed into. The requests cover password or
 * SMS login, the SMS-code check, registration, profile update, a single-file upload, collection
 * checks and changes, and news detail. The class holds no per-request state; its only changing
 * field is the shared instance created on first use. Login and registration use the key constants
 * below, while the map-based methods forward whatever keys the caller supplies.
 */
package com.velnorex.makershelper.http;

import com.lidroid.xutils.http.RequestParams;
import com.velnorex.makershelper.entity.FileData;
import com.velnorex.makershelper.entity.RegisterTokenData;
import com.velnorex.makershelper.entity.UserData;
import com.velnorex.makershelper.entity.collect.MTIsCollectModel;
import com.velnorex.makershelper.entity.informate.NewsInfoWithUserModel;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class AccountHttpManager extends BaseHttpManager {
	/**
	 * Key names shared by login, SMS login, the SMS-code check and registration, so each of them
	 * sends the same spelling.
	 */
	private static final String KEY_SMSCODE = "smsCode";
	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_PASSWORD = "password";

	private static AccountHttpManager sManager;

	private AccountHttpManager() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call; the
	 * private constructor leaves this as the only way to obtain one.
	 */
	public static AccountHttpManager getInstance() {
		if (sManager == null) {
			sManager = new AccountHttpManager();
		}
		return sManager;
	}

	/**
	 * 登录
	 * 
	 * @param mobile
	 *            手机号码
	 * @param password
	 *            密码
	 * @param listener
	 *            返回值
	 */
	public void login(String mobile, String password, OnRequestLinstener<UserData> listener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter(KEY_MOBILE, mobile);
		params.addBodyParameter(KEY_PASSWORD, password);
		// UserData.class is the type the reply is parsed into for the listener; the last argument
		// is false here, as in every method of this class except uploadFile.
		doRequest(HttpAction.LoginAction, params, listener, UserData.class, false);
		
	}

	/**
	 * 注册校验验证码，返回注册令牌
	 * 
	 * @param mobile
	 *            手机号码
	 * @param smsCode
	 *            验证码
	 * @param listener
	 */
	public void registSmsCode(String mobile, String smsCode, OnRequestLinstener<RegisterTokenData> listener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter(KEY_MOBILE, mobile);
		params.addBodyParameter(KEY_SMSCODE, smsCode);
		doRequest(HttpAction.RegisterSmsCode, params, listener, RegisterTokenData.class, false);
	}

	/**
	 * 注册
	 * 
	 * @param mobile
	 *            注册的手机号码
	 * @param passWord
	 *            密码
	 * @param registToken
	 *            注册令牌
	 * @param listener
	 */
	public void registerUser(String mobile, String passWord, String registToken,
			OnRequestLinstener<UserData> listener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter(KEY_MOBILE, mobile);
		params.addBodyParameter(KEY_PASSWORD, passWord);
		// registerToken is the one fixed key in this class not held in a constant, so renaming it
		// means editing this line.
		params.addBodyParameter("registerToken", registToken);
		doRequest(HttpAction.RegisterAction, params, listener, UserData.class, false);
	}

	/**
	 * 短信登录
	 * 
	 * @param mobile
	 *            手机号码
	 * @param smsCode
	 *            短信验证码
	 * @param listener
	 *            监听
	 */
	public void smsLoginUser(String mobile, String smsCode, OnRequestLinstener<UserData> listener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter(KEY_MOBILE, mobile);
		params.addBodyParameter(KEY_SMSCODE, smsCode);
		doRequest(HttpAction.LOGINBYSMSCODE, params, listener, UserData.class, false);
	}



	/**
	 * 上传单个文件
	 * @param file 文件
	 * @param listener 监听器
	 */
	public void uploadFile(File file, OnRequestLinstener<FileData> listener) {
		// The target is the upload URL from HttpRequest instead of an HttpAction value. The File
		// is added as the body part named file, and this is the only request in the class passed
		// true as the last argument.
		String url = HttpRequest.uploadImgUrl;
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);
		doRequest(url, params, listener, FileData.class, true);
	}

	/**
	 * 保存用户信息
	 * @param maps 需要更新的map
	 * @param listener 返回监听器
	 */
	public void saveUserInfo(Map<String, String> maps, OnRequestLinstener<Object> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		// Each map entry becomes one body parameter, in the map's iteration order. An empty map
		// sends no parameters, and a null map throws NullPointerException at keySet before any
		// request is made.
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// null in place of a result class goes with the Object-typed listener; addCollect and
		// unCollect pass null the same way.
		doRequest(HttpAction.UpdateUserInfo, params, listener, null, false);
	}

	/**
	 * 判断该文是否已经被收藏
	 * @param maps 收藏的id
	 * @param listener 监听器
	 */
	public void isCollect(Map<String, String> maps, OnRequestLinstener<MTIsCollectModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		doRequest(HttpAction.ISCOLLECT, params, listener, MTIsCollectModel.class, false);
	}

	/**
	 * 收藏该文章
	 * @param maps 收藏资源的id
	 * @param listener 监听器
	 */
	public void addCollect(Map<String, String> maps, OnRequestLinstener<Object> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		doRequest(HttpAction.ADDCOLLECT, params, listener, null, false);
	}

	/**
	 * 取消收藏该文章
	 * @param maps 收藏资源的id 
	 * @param listener 监听器
	 */
	public void unCollect(Map<String, String> maps, OnRequestLinstener<Object> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		doRequest(HttpAction.REVOKECOLLECT, params, listener, null, false);
	}
	
	/**
	 * 获取一篇资讯的信息
	 * @param maps
	 * @param listener
	 */
	public void getNewsInfoWithUserModel(Map<String, String> maps, OnRequestLinstener<NewsInfoWithUserModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// The path is a literal string, not an HttpAction constant, so it must be edited here if
		// the endpoint moves.
		doRequest("news/newsInfo", params, listener,NewsInfoWithUserModel.class, false);
	}
}
