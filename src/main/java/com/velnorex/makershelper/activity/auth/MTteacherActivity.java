/*
 * Shows the teacher credit-authorisation screen, filling in name and ID number from the
 * "userModel" extra. The submit button's enabled state follows the agreement checkbox. The
 * agreement label ends in a clickable link that opens the instalment agreement in WebViewActivity.
 * Submitting shows a progress dialog and calls postAuthPhoto. On success it opens AutingActivity
 * with a waiting message and type 202, then finishes this screen.
 */
package com.velnorex.makershelper.activity.auth;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.authflow.AutingActivity;
import com.velnorex.makershelper.activity.mall.WebViewActivity;
import com.velnorex.makershelper.entity.UserInfoModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserAuthHttpManager;
import com.velnorex.makershelper.widget.CustomToast;

/**
 * 类描述  老师信用认证
 */
public class MTteacherActivity extends BaseActivity {

    private TextView tv_title_content;
    private TextView tv_title_left;
    private TextView user_name;
    private TextView user_idcard;
    private Button btn_takephoto;
    private CheckBox agrament;
    private TextView agrament_text;
    /**
     * Read once in onCreate; when the extra is absent it stays null and the name and ID fields
     * keep their layout text.
     */
    private UserInfoModel userInfoModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_auth);
        userInfoModel = getIntent().getParcelableExtra("userModel");
        initView();
        initListener();
    }

    private void initView() {
        user_name = (TextView) findViewById(R.id.user_name);
        user_idcard = (TextView) findViewById(R.id.user_idcard);
        agrament = (CheckBox) findViewById(R.id.agrament);
        agrament_text = (TextView) findViewById(R.id.agrament_text);
        btn_takephoto = (Button) findViewById(R.id.btn_takephoto);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_content.setText("信用认证");
        if (userInfoModel != null) {
            user_name.setText(userInfoModel.getRealName());
            user_idcard.setText(userInfoModel.getIdCardNo());
        }
        SpannableStringBuilder builder = new SpannableStringBuilder("我已阅读并同意");
        // The label is the plain prefix with the clickable span from initStr appended, so only the
        // agreement title reacts to taps.
        agrament_text.setText(builder.append(initStr("分期服务协议")));
        // A transparent highlight stops the link from painting a coloured background while it is
        // pressed.
        agrament_text.setHighlightColor(Color.TRANSPARENT);
// 配置给TextView
        agrament_text.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void initListener() {
        tv_title_left.setOnClickListener(this);
        btn_takephoto.setOnClickListener(this);
        agrament.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The button is enabled only while the box is checked, so submitting requires
                // agreeing first.
                if (isChecked) {
                    btn_takephoto.setEnabled(true);
                } else
                    btn_takephoto.setEnabled(false);
            }
        });
    }

    /**
     * Wraps lan in a builder with one ClickableSpan covering the whole text. For example, "分期服务协议"
     * has 6 characters, so the span covers 0 to 6. Because the span is EXCLUSIVE_EXCLUSIVE, text
     * later inserted at either edge is not covered by the link.
     */
    private SpannableStringBuilder initStr(String lan) {
        SpannableStringBuilder builder = new SpannableStringBuilder(lan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bd = new Bundle();
                // The page address is Constant.BASE_URL followed by "protocol/stage", and the
                // title is passed so the web screen can label it.
                bd.putString("url", Constant.BASE_URL + "protocol/stage");
                bd.putString("title", "分期服务协议");
                gotoActivity(WebViewActivity.class, bd);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The default link styling is applied first, then overridden with a fixed blue
                // colour and an underline.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#01abe6"));
                ds.setUnderlineText(true);//下划线
            }
        };
        builder.setSpan(clickableSpan, 0, lan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 请求网络
     * 提交信用认证
     */
    private void postAuth() {
        // Clears the shared static parameter map so keys left by an earlier request are not sent.
        Constant.map.clear();
        showProgressDialog();
        UserAuthHttpManager.getInstance().postAuthPhoto(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                // The progress dialog is dismissed on both the failure and the success path, so it
                // never stays open after the request ends.
                dismissProgressDialog();
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(final Object data) {
                dismissProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putString("result", "已提交审核，请耐心等待");
                // AutingActivity receives the message under "result" and the code 202 under
                // "type".
                bundle.putInt("type", 202);
                gotoActivity(AutingActivity.class, bundle);
                // Finishing here means going back from AutingActivity does not return to this
                // form.
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Title-bar back closes the screen; the submit button starts the request.
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.btn_takephoto:
                postAuth();
                break;
            default:
                break;
        }
    }
}
