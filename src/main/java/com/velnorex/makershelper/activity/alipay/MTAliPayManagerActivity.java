/*
 * Links an Alipay account to the user through a chain started by the action button. initAuthData
 * asks the app server for an auth info string, and authV2 hands it to the Alipay SDK on a worker
 * thread. mHandler receives the SDK result back on the UI thread. A successful authorization
 * stores the auth code and opens a trade password popup, whose callback sends the code and the
 * hashed password to the bind endpoint. The shared Constant.map carries each request's parameters
 * and is cleared before reuse.
 */
package com.velnorex.makershelper.activity.alipay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.alipay.pay_2.AuthResult;
import com.velnorex.makershelper.entity.alipay.MTAliPayBindUserModel;
import com.velnorex.makershelper.entity.alipay.MTAliPayData;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.MTAlipayHttpManager;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.view.keybodyview.TradePwdPopUtils;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.Map;

public class MTAliPayManagerActivity extends BaseActivity implements TradePwdPopUtils.CallBackTradePwd {
    private TextView mBackTv;
    private TextView mTitleTv;
    private TextView mRightTv;

    private LinearLayout show_account_info_layout;
    private RelativeLayout unbind_alipay_layout;
    private TextView tv_account_number;
    private TextView tv_name;
    private TextView btn_action;
    private LinearLayout root_layout;
    /**
     * Trade password popup; initListener registers this activity as its callback, so
     * callBackTradePwd runs when the user finishes entering the password.
     */
    private TradePwdPopUtils pop;
    /**
     * Set only by a successful authorization in mHandler and read by callBackTradePwd, so the bind
     * request carries the code from the most recent successful auth.
     */
    private String aliPayAuthCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_manager_layout);
        initView();
        initListener();
    }

    private void initView(){
        pop = new TradePwdPopUtils();

        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mRightTv = (TextView) findViewById(R.id.tv_title_right);
        mRightTv.setVisibility(View.GONE);
        mRightTv.setText(R.string.tv_change);
        mTitleTv.setText(R.string.tv_alipay_manager);

        root_layout = (LinearLayout) findViewById(R.id.root_layout);
        unbind_alipay_layout = (RelativeLayout) findViewById(R.id.unbind_alipay_layout);
        btn_action = (TextView) findViewById(R.id.btn_action);

        unbind_alipay_layout.setVisibility(View.VISIBLE);

        show_account_info_layout = (LinearLayout) findViewById(R.id.show_account_info_layout);

        tv_account_number = (TextView) findViewById(R.id.tv_account_number);
        tv_name = (TextView) findViewById(R.id.tv_name);


        show_account_info_layout.setVisibility(View.GONE);
    }

    private void initListener(){
        pop.setCallBackTradePwd(this);

        mBackTv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        btn_action.setOnClickListener(this);
    }

    /**
     * Auth info string from the server, kept after use; a button tap logs the previous fetch's
     * value, which is null until the first fetch succeeds.
     */
    private String authData;
    /**
     * Message code that ties the worker thread's result to the matching case in mHandler.
     */
    private static final int SDK_AUTH_FLAG = 2;

    private void initAuthData(){
        showProgressDialog();
        // Constant.map is a static map shared with other requests, so it is emptied before this
        // parameterless call to avoid sending leftover keys.
        Constant.map.clear();
        MTAlipayHttpManager.getInstance().getAliAuthData(Constant.map, new BaseHttpManager.OnRequestLinstener<MTAliPayData>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(MTAliPayManagerActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(MTAliPayData data) {
                dismissProgressDialog();
                // A null model ends the chain silently once the dialog is closed; only a non-null
                // one starts authorization.
                if(data!=null){
                    authData = data.getData();
                    authV2(authData);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_title_left:
                finish();
                break;



            case R .id.btn_action:
                Log.e("hcc", "authData-->>"+authData);

                /*******************获取授权数据****************/
                initAuthData();
                break;


        }
    }

    /**
     * Created on the main thread while the activity is constructed, so it is bound to the main
     * looper and handleMessage may show toasts and the popup.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(MTAliPayManagerActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                        aliPayAuthCode = authResult.getAuthCode();
                        // The popup's callback, not this handler, sends the bind request, so the
                        // auth code has to be stored before the popup is shown.
                        pop.showPopWindow(MTAliPayManagerActivity.this, MTAliPayManagerActivity.this ,root_layout);
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(MTAliPayManagerActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝账户授权业务
     * @param authInfo
     */
    private void authV2(final String authInfo) {
        // authTask.authV2 returns only when the SDK flow finishes, so it runs on a new thread and
        // posts the result map to mHandler instead of touching views.
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(MTAliPayManagerActivity.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);

                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    @Override
    public void callBackTradePwd(String pwd) {
        /*******************交易密码****************/

        Constant.map.clear();
        Constant.map.put("authCode",aliPayAuthCode);
        // The password is trimmed, so spaces the user typed at either end are dropped, then passed
        // through Utils.enMD5 twice before it is sent.
        Constant.map.put("tradePwd",Utils.enMD5(Utils.enMD5(pwd.trim())));

        MTAlipayHttpManager.getInstance().bindAliAuthData(Constant.map, new BaseHttpManager.OnRequestLinstener<MTAliPayBindUserModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTAliPayManagerActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(MTAliPayBindUserModel data) {

            }
        });
    }
}
