/*
 * Sets the user's trade password through a two-pass entry on one PasswordView. The mIsSecond flag
 * switches the next button from capturing the first entry to checking the second entry against it.
 * The next button is enabled only while the view reports a finished entry, and a matching pair is
 * hashed twice with Utils.enMD5 before being sent with the shared Constant.map. On success the
 * screen opens AuthNavActivity with authStep 0 and finishes itself.
 */
package com.velnorex.makershelper.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.MyEvent;
import com.velnorex.makershelper.entity.UserInfoModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.PasswordView;

import de.greenrobot.event.EventBus;

/**
 * @description 设置交易密码
 */
public class TradePwdSettingAct extends BaseActivity {

    private PasswordView mpwdView;
    private TextView mRighTv;
    private TextView mLeftTv;
    private TextView mTitleTv;
    private String mFirstPwd;
    private String mSecondPwd;
    /**
     * Starts false and is set to true only after a first entry passes the isSameNumber check; it
     * is never set back, so every later press compares against mFirstPwd.
     */
    private boolean mIsSecond;
    private Button nextStepBtn;
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_pwdset);
        initView();
        setListener();
    }

    private void initView() {
        mpwdView = (PasswordView) findViewById(R.id.pwd_view);
        mRighTv = (TextView) findViewById(R.id.tv_title_right);
        mLeftTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        nextStepBtn = (Button) findViewById(R.id.next_step_btn);
        mLeftTv.setVisibility(View.VISIBLE);
        mTitleTv.setText("交易密码设置");
        // The button starts disabled and is enabled only by the input-finish callback below.
        nextStepBtn.setEnabled(false);
    }

    private void setListener() {
        mLeftTv.setOnClickListener(this);
        nextStepBtn.setOnClickListener(this);
        mpwdView.setOnFinishInput(new PasswordView.OnPasswordInputFinish() {
            @Override
            public void inputFinish(boolean isFinish) {
                // The blue and gray backgrounds mirror the enabled state, so each branch sets both
                // together.
                if (isFinish) {
                    nextStepBtn.setEnabled(true);
                    nextStepBtn.setBackgroundResource(R.drawable.shape_circle_blue);
                } else {
                    nextStepBtn.setEnabled(false);
                    nextStepBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                }

            }
            @Override
            public void inputShow(boolean isShow) {

            }

        });
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_title_left:
                // The password view's popup is closed before finishing the activity.
                mpwdView.dismissPopupwindow();
                finish();
                break;
            case R.id.next_step_btn:
                if (!mIsSecond) {
                    mFirstPwd = mpwdView.getPassword();
                    // When IndentifyAuth.isSameNumber is true for the trimmed entry, the entry is
                    // rejected, the view is cleared and mIsSecond stays false, so the next press
                    // captures a new first entry.
                    if (IndentifyAuth.isSameNumber(mFirstPwd.trim())) {
                        CustomToast.makeText(TradePwdSettingAct.this, "请输入六位不同字符密码");
                        mpwdView.reset();
                    } else {
                        mpwdView.reset();
                        mpwdView.setText("再次输入交易密码");
                        nextStepBtn.setText("激活交易密码");
                        // The view was just reset, so the button is disabled until the second
                        // entry is complete.
                        nextStepBtn.setEnabled(false);
                        nextStepBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                        mIsSecond = true;
                    }
                } else {
                    mSecondPwd = mpwdView.getPassword();
                    // Compares the raw entries before any hashing; mFirstPwd is set by the first
                    // pass and never changes while mIsSecond is true.
                    if (mSecondPwd.equals(mFirstPwd)) {
                        // The value is hashed twice, as enMD5 applied to its own result, and only
                        // that hashed string is sent.
                        mSecondPwd = Utils.enMD5(Utils.enMD5(mSecondPwd));
                        setTradePwd(mSecondPwd);
                    } else {
                        CustomToast.makeText(TradePwdSettingAct.this, "两次交易密码不一致！");
                        // The mismatched entry is not reset here and mIsSecond stays true, so a
                        // corrected second entry is compared with the same first password.
                        nextStepBtn.setEnabled(false);
                        nextStepBtn.setBackgroundResource(R.drawable.shape_circle_gray);
                    }
                }
                break;
        }
    }

    String tradePwd;

    /**
     * 设置交易密码
     */
    private void setTradePwd(final String confTradePwd) {
        showProgressDialog();
        // The shared static map is cleared so that "tradePwd" is the only parameter left in the
        // request.
        Constant.map.clear();
        Constant.map.put("tradePwd", confTradePwd);
        UserHttpManager.getInstance().setTradePass(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                // On failure the progress dialog is closed and the server message is shown; both
                // entries are kept and the screen stays open.
                dismissProgressDialog();
                CustomToast.makeText(TradePwdSettingAct.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                dismissProgressDialog();
                // An event with an empty string is posted on the default EventBus before the next
                // screen opens.
                EventBus.getDefault().post(new MyEvent(""));
                CustomToast.makeText(mContext, getString(R.string.set_trade_success));
                UserInfoModel userInfo = new UserInfoModel();
                // The new model only carries authStep 0 into the bundle; it is not saved anywhere
                // else.
                userInfo.setAuthStep(0);
                Bundle bundle = new Bundle();
                bundle.putInt("authStep", userInfo.getAuthStep());
                gotoActivity(AuthNavActivity.class, bundle);
                finish();
            }
        });
    }
}
