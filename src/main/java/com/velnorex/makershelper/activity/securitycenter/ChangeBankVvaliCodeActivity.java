/*
 * Second step of changing the bound bank card: it sends an SMS code for the card carried in the
 * "data" extra, then submits that code to complete the change. onCreate sends the first code at
 * once through sendCode(), which puts the model's tn and type "10" into the shared Constant.map;
 * the resend button calls the same method. A successful send starts a TimerUtil countdown on the
 * resend button and shows the phone number through Utils.miXian. The next button builds a fresh
 * map of mobile, anTn and smsCode for changeBankCard, which finishes the screen on success.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.ValiBankModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.TimerUtil;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;

/**
 * 更换银行卡，输入验证码
 */
public class ChangeBankVvaliCodeActivity extends BaseActivity{

    public Context mContext=this;
 
    private TextView tv_title_content;
    
    private ImageView tv_title_left;
    private EditText ed_vcode;
    private View   in_title;
    private TextView   txt_top;
    
    
    private Button btn_next;

    private Button btn_register_get_code;

    /**
     * Card-check result handed over by the previous screen. When it is null, no code is sent and
     * submit only shows an error toast.
     */
    private ValiBankModel valiBankModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_bind_bank_code);
        valiBankModel = getIntent().getParcelableExtra("data");
        initView();
        initListener();
        // sendCode runs after initView, so btn_register_get_code and txt_top are already found
        // when the success callback uses them.
        sendCode();
    }


    /**
     * 初始化界面控件
     */
    private void initView() {
    	tv_title_left = (ImageView) findViewById(R.id.tv_title_left);
    	tv_title_content= (TextView) findViewById(R.id.tv_title_content);
        ed_vcode = (EditText) findViewById(R.id.ed_vcode);
        txt_top = (TextView) findViewById(R.id.txt_top);
        btn_next = (Button) findViewById(R.id.btn_next);
        in_title = findViewById(R.id.in_title);
        in_title.setVisibility(View.VISIBLE);
        btn_register_get_code = (Button) findViewById(R.id.btn_register_get_code);
        // Submit stays disabled until the code field holds exactly six characters.
        btn_next.setEnabled(false);
        tv_title_content.setText("发送验证码");
    }

    private void sendCode() {
        // Without a model this method does nothing, so no code is sent on open or on resend.
        if (valiBankModel != null) {
            // Constant.map is static and shared, so it is cleared before tn and type are added to
            // drop keys from earlier requests.
            Constant.map.clear();
            Constant.map.put("tn", valiBankModel.getAnTn());
            Constant.map.put("type", "10");
            sendCode(Constant.map);
        }
    }

    /**
     * 组件添加监听
     */
    private void initListener() {
    	tv_title_left.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_register_get_code.setOnClickListener(this);
        ed_vcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables the next button only while the input has exactly six characters.
                btn_next.setEnabled(6 == s.toString().length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_title_left:
        	finish();
        	break;
            case R.id.btn_next:
                String code = Utils.vToString(ed_vcode);
                if (valiBankModel != null) {
                    // An empty code shows a toast and sends nothing. Otherwise the phone number
                    // and anTn come from the model and the typed code is added as smsCode.
                    if ((code !=null) && (!"".equals(code))) {
                        Constant.map.clear();
                        Constant.map.put("mobile", valiBankModel.getMobile());
                        Constant.map.put("anTn", valiBankModel.getAnTn());
                        Constant.map.put("smsCode", code);
                        changeBankCard(Constant.map);
                    }else{
                        CustomToast.makeText(mContext, getString(R.string.txt_no_code));
                    }

                }else{
                	CustomToast.makeText(mContext, "银行卡验证错误");
                }
                break;
            case R.id.btn_register_get_code:
                sendCode();
                break;
            default:
                break;
        }
    }

    /**
     * A progress dialog is shown for the request and dismissed in both the fail and the success
     * callback.
     */
    private void sendCode(HashMap<String, String> map) {
        showProgressDialog();
        UserHttpManager.getInstance().anSendCode(map, new BaseHttpManager.OnRequestLinstener<Object>() {


            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                dismissProgressDialog();
                CustomToast.makeText(mContext, getString(R.string.txt_send_succes));
                // Each successful send starts a new TimerUtil on the resend button, labelled with
                // the resend text.
                new TimerUtil(mContext, btn_register_get_code,
                        getString(R.string.txt_resendcode)).runTimer();
                txt_top.setText("验证码已发送至手机"+Utils.miXian(valiBankModel.getMobile()));
            }
        });
    }

    /**
     * Unlike sendCode, this request shows no progress dialog. Success toasts and finishes; failure
     * only shows the message, so the user can retry with another code.
     */
    private void changeBankCard(HashMap<String, String> map) {
        UserHttpManager.getInstance().changeBankCard(map, new BaseHttpManager.OnRequestLinstener<Object>() {


            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(mContext, getString(R.string.change_success));
                finish();
            }
        });
    }

}
