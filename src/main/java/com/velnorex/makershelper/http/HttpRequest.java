/*
 * Sends requests to the app's server and hands back its reply, either synchronously as a String
 * (doPost, doGet, doPost2, plus the two ResponseJson wrappers) or asynchronously through the
 * shared xUtils HttpUtils, whose callbacks report to an HttpOnReponse listener. The synchronous
 * methods join baseUrl and an action name into the URL, attach the stored accessToken and device
 * data as headers, and block the calling thread for up to about 30 seconds per timeout. The async
 * form post and the three-argument upload report to the static mHttpOnReponse, so it must be set
 * before sending and is shared by every such call; the other two upload methods take their own
 * listener. Failures are shown as toasts, and the synchronous methods return null or an empty
 * string rather than throwing.
 */
package com.velnorex.makershelper.http;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.entity.ResponseJson;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest {

	/**
	 * Action names are appended by plain concatenation; because this is a mutable public static,
	 * reassigning it changes the target of every later synchronous call.
	 */
	public static String baseUrl = Constant.BASE_URL;
	public static String uploadImgUrl = Constant.UPLOAD_URL;
	/**
	 * Single listener slot for doPostRequest and the three-argument doPostuploadMethod; callbacks
	 * read it when they fire, so a later assignment also redirects replies of requests already in
	 * flight.
	 */
	public static HttpOnReponse mHttpOnReponse = null;
	/**
	 * One xUtils client is shared by every asynchronous send; doPostRequest sets a 10-second cache
	 * expiry on this shared instance.
	 */
	public static HttpUtils http = new HttpUtils();
	private static HttpClient oClient = getHttpClient();

	/**
	 * Applied only in doPost; getHttpClient sets its own 30000 literals.
	 */
	private final static int REQUEST_TIMEOUT = 30 * 1000;// 设置请求超时30秒钟
	private final static int SO_TIMEOUT = 30 * 1000; // 设置等待数据超时30秒钟
	/**
	 * Shown for any non-200 status and for I/O failures, not only for timeouts.
	 */
	public static String TIME_OUT = "请求超时，请稍后重试";
	public static String NULL_NETWORK = "当前网路不可用";
	public static String NO_REQUEST = "非法请求";

	/**
	 * Blocking form POST to baseUrl + actionName; context must be an Activity, because toasts are
	 * posted through runOnUiThread. Returns the body only for status 200; otherwise null, either
	 * offline, after a non-200 status with a TIME_OUT toast, or after an exception that is only
	 * printed.
	 */
	public static String doPost(final Context context,
			Map<String, String> paramsMap, String actionName) {
		// Checked before any work, so an offline call sends nothing and returns null.
		if (!Utils.netWorkAvaiable(context)) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					CustomToast.makeText(context, NULL_NETWORK);
				}
			});
			return null;
		}

		HttpPost httpRequest = new HttpPost(baseUrl + actionName);
		Log.i("x", "请求Url=====" + baseUrl + actionName);
		// A missing token defaults to an empty string and a missing uid to 0; both are still sent
		// as headers.
		String accessToken = VelnoRexPre.getPref(context, "accessToken", "");
		int uid = VelnoRexPre.getPref(context, "uid", 0);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		int i = 0;
		// paramsMap must not be null, since this loop runs outside the try; the map's iteration
		// order sets the order of the form fields.
		for (String key : paramsMap.keySet()) {
			params.add(new BasicNameValuePair(key, paramsMap.get(key)));
			Log.i("x", "请求参数" + i++ + "：" + paramsMap.get(key));
		}

		String strResult = null;
		try {
			httpRequest.setHeader("accessToken", accessToken);
			httpRequest.setHeader("uid", uid + "");
			httpRequest.setHeader("deviceId",
					IndentifyAuth.getDeviceId(context));
			// This method sends deviceOS "1", while doGet, doPost2 and doPostRequest send "0".
			httpRequest.setHeader("deviceOS", "1");
			httpRequest.setHeader("deviceType", IndentifyAuth.getPhoneModel());
			// A fresh parameter set and a new DefaultHttpClient are built per call to carry the
			// 30-second connect and read timeouts and an 8192-byte socket buffer.
			HttpParams httpParameters = new BasicHttpParams();
			// Index 0 exists because the uid header was set a few lines above.
			Log.i("x", "Header请求参数：" + String.valueOf(httpRequest.getHeaders("uid")[0]));
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 设置连接超时和 Socket 超时
			// 设置连接超时时间
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					REQUEST_TIMEOUT);
			// 设置Socket超时
			HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			Log.e("httpResponse--===--==--", httpResponse.getStatusLine()
					.toString());

			// Only exactly 200 counts as success, so a 201 or 204 still yields null and a TIME_OUT
			// toast.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			} else {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CustomToast.makeText(context, TIME_OUT);
					}
				});
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("x", "请求返回结果：" + strResult);
		return strResult;
	}

	/**
	 * Blocking GET that appends parmt as a URL-encoded query; returns the joined body for status
	 * 200 and an empty string otherwise, with null only when offline. Toasts are shown directly
	 * from the calling thread, not through runOnUiThread.
	 */
	public static String doGet(Context context, Map<String, String> parmt,
			String actionName) {

		if (!Utils.netWorkAvaiable(context)) {
			CustomToast.makeText(context, NULL_NETWORK);
			return null;
		}

		StringBuilder getUrl = new StringBuilder(baseUrl + actionName);
		if (parmt != null) {
			// indexOf below 1 means no '?' after the first character, so one is added; for
			// example, base "host/" with action "list" becomes "host/list?".
			if (getUrl.indexOf("?") < 1) {
				getUrl.append("?");
			}

			// When the URL already holds several pairs that don't end in '&', a separator is
			// added; for example, "a?x=1&y=2" gains '&' before the new pairs.
			int index = getUrl.lastIndexOf("&");
			if (index > 0 && index != getUrl.length() - 1) {
				getUrl.append("&");
			}

			// Each pair is followed by '&' and the last character is then deleted; with an empty
			// map that deletion removes the '?' just added, turning "host/list?" back into
			// "host/list". Only values go through Uri.encode; keys are appended as given.
			for (String key : parmt.keySet()) {
				getUrl.append(key).append("=").append(Uri.encode(parmt.get(key)));
				getUrl.append("&");
			}
			// 去掉末尾多余的"&"
			getUrl.delete(getUrl.length() - 1, getUrl.length());
		}

		StringBuilder oBuffer = new StringBuilder();

		// trim drops spaces at either end of the built URL.
		HttpGet oGet = new HttpGet(getUrl.toString().trim());
		String accessToken = VelnoRexPre.getPref(context, "accessToken", "");
		oGet.setHeader("accessToken", accessToken);
		oGet.setHeader("deviceId", IndentifyAuth.getDeviceId(context));
		// No uid header is sent here, unlike doPost and doPost2.
		oGet.setHeader("deviceOS", "0");
		oGet.setHeader("deviceType", IndentifyAuth.getPhoneModel());

		InputStream oInputStream = null;
		InputStreamReader oInputStreamReader = null;
		BufferedReader oBufferedReader = null;
		try {
			// getHttpClient builds a new client for each call.
			HttpResponse oResponse = getHttpClient().execute(oGet);
			if (oResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity oEntity = oResponse.getEntity();
				oInputStream = oEntity.getContent();
				oInputStreamReader = new InputStreamReader(oInputStream,
						"utf-8");
				oBufferedReader = new BufferedReader(oInputStreamReader);

				String strLine = null;
				// readLine strips line breaks, so a multi-line body comes back as one line with no
				// separators.
				while ((strLine = oBufferedReader.readLine()) != null) {
					oBuffer.append(strLine);
				}
			}
		} catch (UnsupportedEncodingException e) {
			CustomToast.makeText(context, TIME_OUT);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			CustomToast.makeText(context, TIME_OUT);
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			CustomToast.makeText(context, TIME_OUT);
		} catch (IOException e) {
			CustomToast.makeText(context, TIME_OUT);
			e.printStackTrace();
		} finally {
			if (oInputStream != null) {
				try {
					oInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (oBufferedReader != null) {
				try {
					oBufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (oInputStreamReader != null) {
				try {
					oInputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return oBuffer.toString();
	}

	static String strResult;

	/**
	 * 发送POST请求,并将返回的JSON解析为ResponseJson
	 * 
	 * @param parmt
	 *            参数列表
	 * @param actionName
	 *            Action方法名
	 * @return
	 */
	public static ResponseJson doPostResponseJson(Context context,
			Map<String, String> parmt, String actionName) {

		// A null from doPost makes Gson return null, so callers must check the result; malformed
		// text makes fromJson throw JsonSyntaxException.
		String result = doPost(context, parmt, actionName);
		return gson.fromJson(result, ResponseJson.class);
	}

	/**
	 * 发送GET请求,并将返回的JSON解析为ResponseJson
	 * 
	 * @param parmt
	 *            参数列表
	 * @param actionName
	 *            Action方法名
	 * @return
	 */

	public static ResponseJson doGetResponseJson(Context context,
			Map<String, String> parmt, String actionName) {
		// doGet returns an empty string on failure, which Gson also turns into null.
		String result = doGet(context, parmt, actionName);
		return gson.fromJson(result, ResponseJson.class);
	}

	public static Gson gson = new Gson();
	/**
	 * Holds the last non-empty async reply; the success callbacks in this class all write it, so
	 * it reflects whichever request finished last.
	 */
	static String result = "";

	/**
	 * Returns a new DefaultHttpClient with 30-second connect and socket timeouts, set by their raw
	 * parameter names; doGet and doPost2 call it, and it also initializes oClient.
	 */
	public static HttpClient getHttpClient() {
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout", 30000);
		client.getParams().setParameter("http.socket.timeout", 30000);
		return client;
	}

	/**
	 * 通过XUtils进行POST请求
	 * 
	 * @param context
	 * @param url
	 * @param paramsMap
	 */
	public static void doPostRequest(final Context context, String url,
			Map<String, String> paramsMap) {
		RequestParams params = new RequestParams();
		// paramsMap must not be null; the caller's fields are added before the token and device
		// fields.
		for (String key : paramsMap.keySet()) {
			params.addBodyParameter(key, paramsMap.get(key));
		}
		String accessToken = VelnoRexPre.getPref(context, "accessToken", "");
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("deviceId", IndentifyAuth.getDeviceId(context));
		params.addBodyParameter("deviceOS", "0");
		params.addBodyParameter("deviceType", IndentifyAuth.getPhoneModel());
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String result) {
						if (mHttpOnReponse != null) {
							mHttpOnReponse.onReposeFail("请求失败");
						}
						try {
							// This generic toast always comes first, so a timeout shows two toasts
							// in a row.
							CustomToast.makeText(context, "请求失败");
							if (result.indexOf("Timeout") != -1) {
								CustomToast.makeText(context, "请求超时");
							} else {
								if (!Utils.netWorkAvaiable(context)) {
									CustomToast.makeText(context,
											"网络不可用，请检查您的设置");
								}
							}
						} catch (Exception ex) {
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						try {
							Log.i("x", "服务器返回数据：" + response.result);
							// An empty body is ignored, with no listener call and no toast.
							if (!TextUtils.isEmpty(response.result)) {
								// The text is rewritten by Utils.replaceBlank before it is stored
								// and passed on.
								response.result = Utils
										.replaceBlank(response.result);
								if (mHttpOnReponse != null) {
									result = response.result;
									mHttpOnReponse.onReposeData(result);
									Log.i("x", "XUtils返回结果：" + result);
								}
							}
						} catch (Exception e) {
							// Any exception lands here, including one thrown by the listener; a
							// toast appears only when the response has no content encoding.
							if (response.contentEncoding == null) {
								CustomToast.makeText(context, "服务连接失败");
							}
						}
					}
				});
	}

	/**
	 * 通过XUtils进行上传文件
	 * 
	 * @param context
	 * @param url
	 * @param file
	 */
	public static void doPostuploadMethod(final Context context, String url,
			File file) {

		// Uploads one file as the multipart part "file" with no network check; file must not be
		// null, because its name is printed before sending.
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);
		System.out.println("HttpRequest.doPostuploadMethod().FileName="
				+ file.getName());
		http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					// Only forwards to super, so no upload progress reaches the listener.
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					public void onSuccess(ResponseInfo<String> response) {

						try {
							// An empty reply produces no listener call.
							if (!TextUtils.isEmpty(response.result)) {
								if (mHttpOnReponse != null) {
									result = response.result;
									mHttpOnReponse.onReposeData(result);
									Log.i("x", "上传图片返回结果：" + result);
								} else {
									if (mHttpOnReponse != null) {
										mHttpOnReponse.onReposeData(null);
									}
								}
							}
						} catch (Exception ex) {
						}
					}

					@Override
					public void onFailure(HttpException exception, String result) {
						Log.i("x", "请求失败===");
						CustomToast.makeText(context, "请求失败");
						if (mHttpOnReponse != null) {
							mHttpOnReponse.onReposeFail("请求失败");
						}
						try {
							if (result.indexOf("Timeout") != -1) {
								CustomToast.makeText(context, "请求超时");
							} else {
								if (!Utils.netWorkAvaiable(context)) {
									CustomToast.makeText(context,
											"网络不可用，请检查您的设置");
								}
							}
						} catch (Exception ex) {
						}
					}
				});

	}

	/**
	 * Here the mHttpOnReponse parameter shadows the static field, so each upload reports to its
	 * own listener. The network is checked through the application instance first; when offline,
	 * nothing is sent and the listener gets the null_network string.
	 */
	public static void doPostuploadMethod(final Context context, String url,
			File file, final HttpOnReponse mHttpOnReponse) {

		if (!Utils.netWorkAvaiable(HelperApplication.getInstance())) {
			CustomToast.makeText(
					context,
					HelperApplication.getInstance().getString(
							R.string.null_network));
			if (mHttpOnReponse != null) {
				mHttpOnReponse.onReposeFail(HelperApplication.getInstance()
						.getString(R.string.null_network));
			}
		} else {

			// This branch runs only when the network check above passed.
			RequestParams params = new RequestParams();
			params.addBodyParameter("file", file);
			System.out.println("HttpRequest.doPostuploadMethod().FileName="
					+ file.getName());
			http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						public void onSuccess(ResponseInfo<String> response) {

							try {

								if (!TextUtils.isEmpty(response.result)) {
									if (mHttpOnReponse != null) {
										result = response.result;
										mHttpOnReponse.onReposeData(result);
										Log.e("x", "上传图片返回结果：" + result);
									} else {
										if (mHttpOnReponse != null) {
											mHttpOnReponse.onReposeData(null);
										}
									}
								}
							} catch (Exception ex) {
								// Exceptions from the listener are printed and otherwise
								// swallowed.
								ex.printStackTrace();

							}
						}

						@Override
						public void onFailure(HttpException exception,
								String result) {
							Log.i("x", "请求失败===");
							CustomToast.makeText(context, "请求失败");
							mHttpOnReponse.onReposeFail("请求失败");
							try {
								// Same timeout detection as doPostRequest: a substring match, with
								// a null message swallowed by the catch.
								if (result.indexOf("Timeout") != -1) {
									CustomToast.makeText(context, "请求超时");
								} else {
									if (!Utils.netWorkAvaiable(context)) {
										CustomToast
												.makeText(context, "网络不可用，请检查您的设置");
									}
								}
							} catch (Exception ex) {
							}
						}
					});
		}
	}

	/**
	 * Adds each file in filesList under the part name "file" to one RequestParams and sends a
	 * single POST with no network check; the listener is passed in, not the static one.
	 */
	public static void doPostuploadFilesMethod(final Context context,
			String url, List<File> filesList, final HttpOnReponse mHttpOnReponse) {

		RequestParams params = new RequestParams();
		for (int i = 0; i < filesList.size(); i++) {
			File file = filesList.get(i);
			params.addBodyParameter("file", file);
			System.out.println("HttpRequest.doPostuploadMethod().FileName="
					+ file.getName());
		}

		// Logs the target url through xUtils' LogUtils before sending.
		LogUtils.i("requestUrl = " + url);
		http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					public void onSuccess(ResponseInfo<String> response) {

						try {

							if (!TextUtils.isEmpty(response.result)) {
								if (mHttpOnReponse != null) {
									result = response.result;
									mHttpOnReponse.onReposeData(result);
									Log.e("x", "上传图片返回结果：" + result);
								} else {
									mHttpOnReponse.onReposeData(null);
								}
							}
						} catch (Exception ex) {
						}
					}

					@Override
					public void onFailure(HttpException exception, String result) {
						Log.i("x", "请求失败===");
						CustomToast.makeText(context, "请求失败");
						if (mHttpOnReponse != null) {
							mHttpOnReponse.onReposeFail("请求失败");
						}
						try {
							// The result parameter shadows the static field here too, so only the
							// message text is inspected.
							if (result.indexOf("Timeout") != -1) {
								CustomToast.makeText(context, "请求超时");
							} else {
								if (!Utils.netWorkAvaiable(context)) {
									CustomToast.makeText(context, "网络不可用，请检查您的设置");
								}
							}
						} catch (Exception ex) {
						}
					}
				});
	}

	/**
	 * Although this is an instance method, it writes the static slot read by doPostRequest and the
	 * three-argument upload.
	 */
	void setOnReposeListener(HttpOnReponse httpOnReponse) {
		mHttpOnReponse = httpOnReponse;

	}

	/**
	 * Blocking POST like doPost, but it uses getHttpClient, reads the body line by line and
	 * returns an empty string instead of null on a non-200 status or an exception. Error toasts go
	 * through Utils.mToast with context cast to Activity, so a non-Activity context throws
	 * ClassCastException from inside the catch.
	 */
	public static String doPost2(final Context context,
			Map<String, String> parmt, String actionName) {

		if (!Utils.netWorkAvaiable(context)) {
			CustomToast.makeText(context, NULL_NETWORK);
			return null;
		}
		StringBuilder s_ResultBuffer = new StringBuilder();

		List<NameValuePair> oList = null;
		// A null parmt sends a POST with headers only and no form body.
		if (parmt != null) {
			oList = new ArrayList<NameValuePair>();
			for (String key : parmt.keySet()) {
				BasicNameValuePair oBasicNameValuePair = null;
				oBasicNameValuePair = new BasicNameValuePair(key,
						parmt.get(key));
				oList.add(oBasicNameValuePair);
			}
		}

		InputStream oInputStream = null;
		InputStreamReader oInputStreamReader = null;
		BufferedReader oBufferedReader = null;
		try {
			HttpPost oPost = new HttpPost(baseUrl + actionName);
			Log.i("x", "请求Url=====" + baseUrl + actionName);
			String accessToken = VelnoRexPre
					.getPref(context, "accessToken", "");
			int uid = VelnoRexPre.getPref(context, "uid", 0);
			oPost.setHeader("accessToken", accessToken);
			oPost.setHeader("uid", uid+"");
			oPost.setHeader("deviceId", IndentifyAuth.getDeviceId(context));
			// Sends deviceOS "0" here, unlike doPost's "1", along with the same uid header.
			oPost.setHeader("deviceOS", "0");
			oPost.setHeader("deviceType", IndentifyAuth.getPhoneModel());

			if (oList != null) {
				HttpEntity oEntity = new UrlEncodedFormEntity(oList, "UTF-8");
				oPost.setEntity(oEntity);
			}

			HttpResponse oResponse = getHttpClient().execute(oPost);

			if (oResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity oEntity = oResponse.getEntity();
				oInputStream = oEntity.getContent();
				oInputStreamReader = new InputStreamReader(oInputStream,
						"utf-8");
				oBufferedReader = new BufferedReader(oInputStreamReader);

				String bufferString = null;
				while ((bufferString = oBufferedReader.readLine()) != null) {
					s_ResultBuffer.append(bufferString);
				}
			}

		} catch (UnsupportedEncodingException e) {
			Utils.mToast((Activity) context, "连接服务器超时");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Utils.mToast((Activity) context, "连接服务器超时");
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			// Caught before IOException, its superclass, so no trace is printed for a timeout.
			Utils.mToast((Activity) context, "连接服务器超时");
		} catch (IOException e) {
			Utils.mToast((Activity) context, "连接服务器超时");
			e.printStackTrace();
		} finally {
			if (oInputStream != null) {
				try {
					oInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (oBufferedReader != null) {
				try {
					oBufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (oInputStreamReader != null) {
				try {
					oInputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Lines are joined without separators; the result is empty on a non-200 status or after
		// any caught exception.
		return s_ResultBuffer.toString();
	}

	/**
	 * Callback for the async sends: onReposeData gets the reply text, and onReposeFail gets a
	 * fixed failure message or the null_network string.
	 */
	public interface HttpOnReponse {
		public void onReposeData(String result);

		public void onReposeFail(String result);
	}
}
