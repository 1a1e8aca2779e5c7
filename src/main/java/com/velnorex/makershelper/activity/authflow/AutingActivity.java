/*
 * Shows the status of a submitted credit authentication and lets the user start it again. onCreate
 * reads from the intent a "result" text, an int "type" (default -99) and a UserInfoModel under
 * "userModel". It then sets up the views and requests the current status through
 * UserAuthHttpManager. The request callback adjusts the explanation text and the retry button to
 * match the returned status. The retry button passes the same model on to UserTakePhoneActivity
 * and closes this screen.
 */
package com.velnorex.makershelper.activity.authflow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.auth.UserTakePhoneActivity;
import com.velnorex.makershelper.entity.UserInfoModel;
import com.velnorex.makershelper.entity.auth.AuthResultGet;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserAuthHttpManager;
import com.velnorex.makershelper.widget.CustomToast;

public class AutingActivity extends BaseActivity {

    /** 标题左边 */
    private TextView tv_title_left;
    /** 内容 */
    private TextView tv_title_content;

    /**重新认证 */
    private Button btn_sure;
    private TextView tv_explain;
    private TextView tv_result;

    private UserInfoModel userInfoModel;
    /**
     * The field initializer captures this activity as the Context used for the drawable lookup and
     * for toasts.
     */
    private Context mContext = this;
    private String result;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_uploadsuccess);
        result = getIntent().getStringExtra("result");
        // -99 is the fallback when no "type" extra is present. Only the value 204 changes the
        // layout in initView.
        type = getIntent().getIntExtra("type",-99);
        userInfoModel = getIntent().getParcelableExtra("userModel");

        initView();
        initListener();
        getAuthResult();

    }

    private void initView() {

        tv_explain = (TextView) findViewById(R.id.tv_explain);
        tv_result = (TextView) findViewById(R.id.tv_result);

        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        tv_title_content.setText("信用认证");

        // For type 204 the passed result text is shown with a failure icon drawn above it, in the
        // top slot of the compound drawables.
        if (204 == type) {
            Drawable title_id_back = ContextCompat.getDrawable(mContext, R.drawable.auth_result_fail);
            tv_result.setText(result);
            tv_result.setCompoundDrawablesWithIntrinsicBounds(null,title_id_back,null,null);
        }

    }

    private void initListener() {
        btn_sure.setOnClickListener(this);
        tv_title_left.setOnClickListener(this);
    }

    private void getAuthResult() {
        // Constant.map is reached statically and reused. Clearing it first keeps entries put there
        // by earlier callers out of this request.
        Constant.map.clear();
        UserAuthHttpManager.getInstance().getAuthResult(Constant.map, new BaseHttpManager.OnRequestLinstener<AuthResultGet>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(AuthResultGet data) {
                if (null == data) {
                    return;
                }
                // Status 1 hides the explanation. Status 2 shows the explanation and reveals the
                // retry button with its re-authenticate label. Status 4 shows the explanation
                // only. Any other status returns with the views unchanged.
                switch (data.getAuthStatus()) {
                    case 1:
                        tv_explain.setVisibility(View.GONE);
                        break;
                    case 2:
                        btn_sure.setText("重新认证");
                        btn_sure.setVisibility(View.VISIBLE);
                        tv_explain.setText(data.getResult());
                        break;
                    case 4:
                        tv_explain.setText(data.getResult());
                        break;
                    default:
                        return;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The bundle is only filled and used in the btn_sure branch.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.btn_sure:
                bundle.putParcelable("userModel", userInfoModel);
                gotoActivity(UserTakePhoneActivity.class, bundle);
                // The screen is finished after the next activity starts, so going back from the
                // photo step does not return here.
                finish();
                break;
        }

    }
}
