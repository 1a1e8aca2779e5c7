/*
 * Shows the verification record passed in under the "userAuth" extra and lets the user accept or
 * reject it. Confirming posts the record's whiteId with userDo 1; on success it stores a
 * "whiteType" preference and offers either setting a trade password or going to the main platform.
 * Rejecting opens a dialog whose "yes" button posts userDo 0 and closes the screen once the server
 * answers. The model is read once in onCreate and then used by the click handlers and request
 * callbacks.
 */
package com.velnorex.makershelper.activity.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.MTMainPlatformActivity;
import com.velnorex.makershelper.entity.auth.UserAuthModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserAuthHttpManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.widget.CustomDialogSecond;
import com.velnorex.makershelper.widget.CustomToast;

/**
 * 类描述  认证信息核对
 */
public class ConfirmUserInfoActivity extends BaseActivity {

    /**
     * Kept as a field so the anonymous callbacks and listeners below can reach the activity, where
     * a bare `this` would be the listener object.
     */
    private Context mContext = this;
    private ImageView btn_back;
    private TextView user_class;
    private TextView user_major;
    private TextView user_group;
    private TextView user_type;
    private TextView user_sex;
    private TextView user_birth;
    private LinearLayout ll_birthday;
    private Button btn_true;
    private Button btn_false;
    /**
     * RealNameActivity sets this under "userAuth" after its real-name request succeeds. Both
     * buttons read getWhiteId() from it, so they rely on that extra having been supplied.
     */
    private UserAuthModel userAuthModel;
    private TextView userinfo_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_userinfo);
        userAuthModel = getIntent().getParcelableExtra("userAuth");
        // Views must be looked up before initViewData writes to them and before initListener
        // attaches click handlers.
        initView();
        initViewData();
        initListener();
    }

    private void initView() {
        ll_birthday = (LinearLayout) findViewById(R.id.ll_birthday);
        userinfo_title = (TextView) findViewById(R.id.userinfo_title);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_true = (Button) findViewById(R.id.btn_true);
        btn_false = (Button) findViewById(R.id.btn_false);
        user_class = (TextView) findViewById(R.id.user_class);
        user_major = (TextView) findViewById(R.id.user_major);
        user_group = (TextView) findViewById(R.id.user_group);
        user_type = (TextView) findViewById(R.id.user_type);
        user_sex = (TextView) findViewById(R.id.user_sex);
        user_birth = (TextView) findViewById(R.id.user_birth);
    }

    private void initListener() {
        btn_true.setOnClickListener(this);
        btn_false.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    private void initViewData() {
        // With no model, every field keeps whatever text the layout gives it.
        if (userAuthModel != null) {
            userinfo_title.setText(userAuthModel.getmName() + "，你好，请核对你的个人信息");
            // A null or empty birthday hides the whole birthday row instead of showing a blank
            // value.
            if (userAuthModel.getBirthday() == null || "".equals(userAuthModel.getBirthday())) {
                ll_birthday.setVisibility(View.GONE);
            } else
                user_birth.setText(userAuthModel.getBirthday());
            // Sex code 2 shows female text; any other value, including 0, shows male.
            if (2 == userAuthModel.getSex()) {
                user_sex.setText("女");
            } else
                user_sex.setText("男");
            // User type 2 shows teacher; any other value shows student. The success callback below
            // uses the same test to choose whiteType.
            if (2 == userAuthModel.getUserType()) {
                user_type.setText("老师");
            } else
                user_type.setText("学生");
            user_group.setText(userAuthModel.getDepartment());
            user_major.setText(userAuthModel.getMajor());
            user_class.setText(userAuthModel.getClazz());
        }
    }

    /**
     * 请求网络
     * 信息确认接口
     *
     * @param id    id
     * @param useDo 0 信息有问题  1信息无误确认
     */
    private void postAuthWhilte(int id, final int useDo) {
        // Constant.map is a shared static parameter map, so it is cleared first to keep keys from
        // an earlier request out of this one.
        Constant.map.clear();
        // Numbers are sent as strings; for example, id 57 becomes "57".
        Constant.map.put("whiteId", "" + id);
        Constant.map.put("userDo", "" + useDo);
        UserAuthHttpManager.getInstance().postAuthWhilte(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(final Object data) {
                // useDo 0 is a rejection, so the screen simply closes and returns to the previous
                // one.
                if (useDo == 0) {
                    finish();
                } else if (1 == useDo) {
                    // Stores 2 for a teacher and 1 otherwise, using the same type code as the
                    // label shown in initViewData.
                    if (2 == userAuthModel.getUserType()) {
                        VelnoRexPre.setPref(mContext, "whiteType", 2);//老师
                    } else {
                        VelnoRexPre.setPref(mContext, "whiteType", 1);//学生
                    }
                    // The follow-up dialog appears only after the server accepts the confirmation.
                    showTrueInfoDialog();
                }
            }
        });
    }

    private void showFalseInfoDialog() {
        new CustomDialogSecond.Builder(this)
                .setTitle("提示")
                .setMessage("请核对信息，如有问题请联系在线客服")
                .setTitleColor(R.color.red_d00251)
                .setBtnColor(R.color.white)
                .setPositiveButton(R.string.tv_cs, new DialogInterface.OnClickListener() {

                    // This button does nothing of its own here.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only this button sends the rejection; closing the dialog any other way
                        // sends nothing.
                        postAuthWhilte(userAuthModel.getWhiteId(), 0);
                    }
                })
                .create().show();
    }

    private void showTrueInfoDialog() {
        new CustomDialogSecond.Builder(this)
                .setTitle("提示")
                .setMessage("实名认证完成，是否现在设置交易密码?")
                .setTitleColor(R.color.red_d00251)
                .setBtnColor(R.color.white)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("mPosition", true);
                        // Passes "mPosition" as true to the trade-password screen.
                        gotoActivity(SetTradePassActivity.class, bundle);
                    }
                })
                .setNegativeButton(R.string.tv_revoke, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the trade-password prompt goes straight to the main platform
                        // screen.
                        gotoActivity(MTMainPlatformActivity.class);
                    }
                })
                .create().show();
    }

    @Override
    public void onClick(View v) {
        // The three views registered in initListener route their clicks here.
        switch (v.getId()) {
            case R.id.btn_true:
                postAuthWhilte(userAuthModel.getWhiteId(), 1);
                break;
            case R.id.btn_false:
                showFalseInfoDialog();
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

}
