/*
 * Shows the outcome of the user's credit authentication and their credit amounts. The data comes
 * from a UserInfoModel passed in the launching intent's extras under "authInfo". onCreate reads
 * that model before initView, because initView fills in both credit figures and then calls
 * isValiSuccess, and both of those read it. The title-bar back button closes the screen through
 * the shared onClick.
 */
package com.velnorex.makershelper.activity.authflow;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.UserInfoModel;

public class AuthCreditTotalActivity extends BaseActivity {

    /** 认证说明 */
    private TextView auth_info;
    /** 认证结果 */
    private TextView auth_result;

    /** 认证失败界面 */
    private LinearLayout ll_auth_fail;
    /** 认证通过界面 */
    private LinearLayout ll_auth_add;

    /** 可用信用额度 */
    private TextView tv_userable_credit;
    /** 信用通总额度 */
    private TextView tv_credittotal;

    /** 标题左边按钮 */
    private ImageView tv_title_left;
    /** 放置视图内容 */
    private TextView tv_title_content;

    private UserInfoModel userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_creaittotle);

        Bundle bundle = getIntent().getExtras();
        // Precondition: the launching intent carries extras with a parcelable under "authInfo".
        // initView reads userInfo with no null check.
        userInfo = bundle.getParcelable("authInfo");

        initView();
        initListener();

    }



    private void initView() {
        //认证结果显示
        auth_info = (TextView) findViewById(R.id.auth_info);
        auth_result = (TextView) findViewById(R.id.auth_result);
        //界面布局
        ll_auth_fail = (LinearLayout) findViewById(R.id.ll_auth_fail);
        ll_auth_add = (LinearLayout) findViewById(R.id.ll_auth_add);
        //用户信用额度
        tv_userable_credit = (TextView) findViewById(R.id.tv_userable_credit);
        tv_credittotal = (TextView) findViewById(R.id.tv_credittotal);
        //标题左边按钮
        tv_title_left = (ImageView) findViewById(R.id.tv_title_left);
        //放置内容
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);

        tv_title_content.setText(R.string.txt_auth);

        // getString substitutes each amount into the format strings price and total_credit to
        // build the shown text.
        tv_userable_credit.setText(getString(R.string.price,userInfo.getCreditAvailable()));
        tv_credittotal.setText(getString(R.string.total_credit,userInfo.getCreditTotal()));
        isValiSuccess();
    }

    /**
     * Status 4 shows the pass panel and hides the fail panel. Status 5 sets fixed failure texts
     * and swaps the two panels. Any other status leaves the panels as the layout defines them.
     */
    private void isValiSuccess() {
        if (4 == userInfo.getAuthStatus()){
            ll_auth_add.setVisibility(View.VISIBLE);
            ll_auth_fail.setVisibility(View.GONE);
        }else if (5 == userInfo.getAuthStatus()){
            auth_result.setText("认证失败");
            auth_info.setText("根据您提交的认证资料，我们认为存在问题，对您的认证通道作关闭处理");
            ll_auth_add.setVisibility(View.GONE);
            ll_auth_fail.setVisibility(View.VISIBLE);
        }


    }

    private void initListener() {
        // The activity itself is the listener, and onClick routes by view id.
        tv_title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
        }
    }
}
