/*
 * Shows a four-row progress list for the verification flow and opens the step-by-step flow from
 * its button. onCreate reads the card id from preferences, looks up the stored authentication
 * record by that id, and passes its current step to initData. initData builds an AuthNavAdapter
 * from icon, title-colour and line-colour arrays chosen for that step. When a saved status
 * preference is non-zero, getUserAuthResult asks the server for the review result and redraws the
 * list as fully done (status 1) or as step 0 with a retry label (status 2). authStep is shared by
 * initData and the button handler, so the step sent to the next screen is the one drawn last.
 */
package com.velnorex.makershelper.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.adapter.AuthNavAdapter;
import com.velnorex.makershelper.db.MTMakerDataBaseHelper;
import com.velnorex.makershelper.entity.UserAuthResultModel;
import com.velnorex.makershelper.entity.bean.AuthenticationModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.widget.CustomToast;

/**
 * 验证流程首页
 *
 */
public class AuthNavActivity extends BaseActivity {
    private TextView mTitle;
    private TextView mTitleLeft;
    private ListView ll_list;
    private Button btn_auth;
    private TextView tv_auth_result;
    private LinearLayout mdivider_lines;

    /**
     * Step the list is drawn for, handled as 0 to 4 by initData; it is sent as the int extra "a"
     * when the button opens MTAuthFlowLineActivity.
     */
    private int authStep;
    private LayoutInflater mInflater;
    private String[] titles = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_auth);
        // Built before initData runs because every adapter gets this same array; its four titles
        // line up with the four entries of each icon array.
        titles = new String[]{getString(R.string.txt_vali_realname), getString(R.string.txt_vali_paypass),
                getString(R.string.txt_vali_schoolroll), getString(R.string.txt_vali_takephoto)};
        initView();
        initListener();
        // A default of 0 means no status has been saved, which skips the server query below.
        int authstatus = VelnoRexPre.getPref(this, "authStatus", 0);
        // 从配置中提取CardID
        String cardId = VelnoRexPre.getPref(AuthNavActivity.this, "codeid", "");
        // 查询当前认证step
        AuthenticationModel mAuthenticationModel = MTMakerDataBaseHelper.getInstants()
                .findAuthenticationByCardId(cardId);
        // The step stored in the local record decides how many rows are first drawn as done,
        // before any server result arrives.
        authStep = mAuthenticationModel.getmCurrentStep();

        Log.e("hcc", "authStep-->>" + authStep);

        // The list is drawn from local data first; a server result may redraw it later in the
        // callback.
        initData(authStep);
        // 0x0000 is just zero, so any non-zero saved status starts the query.
        if (authstatus != 0x0000) {
            // 获取认证审核结果
            getUserAuthResult();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                this.finish();
                break;
            case R.id.btn_auth:
                Bundle bundle = new Bundle();
                // Because initData also writes authStep, after a status-2 result this sends 0 and
                // the flow restarts from the first step.
                bundle.putInt("a", authStep);
                this.gotoActivity(MTAuthFlowLineActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    private void initView() {
        tv_auth_result = (TextView) findViewById(R.id.tv_auth_result);
        mdivider_lines = (LinearLayout) findViewById(R.id.mdivider_lines);
        mTitleLeft = ((TextView) findViewById(R.id.tv_title_left));
        mTitle = (TextView) findViewById(R.id.tv_title_content);
        mTitleLeft.setVisibility(View.VISIBLE);
        mTitle.setText(getString(R.string.txt_vali_speed));
        ll_list = ((ListView) findViewById(R.id.ll_list));
        btn_auth = ((Button) findViewById(R.id.btn_auth));
    }

    private void initListener() {
        mTitleLeft.setOnClickListener(this);
        btn_auth.setOnClickListener(this);
    }

    /**
     * @param step
     */
    private void initData(int step) {
        // Kept in the field so a later button press opens the flow at the step that is on screen.
        authStep = step;
        // Step 0 keeps the button text from the layout; any other step relabels it as next.
        if (step != 0) {
            btn_auth.setText(getString(R.string.txt_vali_next));
        }
        // Case n marks the first n rows as done with a blue icon, dark title and #00AAE5 line, and
        // leaves the rest gray; for step 2, rows one and two are blue and rows three and four
        // gray. A step outside 0 to 4 leaves the current adapter in place.
        switch (step) {
            case 0:
                int[] imgs = {R.drawable.icon_realname_gray, R.drawable.icon_paypass_gray,
                        R.drawable.icon_school_gray, R.drawable.icon_takephoto_gray};
                String[] color = {"#d3d3d3", "#d3d3d3", "#d3d3d3", "#d3d3d3"};
                String[] lines_color = {"#d3d3d3", "#d3d3d3", "#d3d3d3", "#d3d3d3"};
                ll_list.setAdapter(new AuthNavAdapter(this, titles, imgs, color, lines_color));
                break;

            case 1:
                // 设置图片
                int[] imgs1 = {R.drawable.icon_realname_blue, R.drawable.icon_paypass_gray,
                        R.drawable.icon_school_gray, R.drawable.icon_takephoto_gray};
                // 设置Title颜色
                String[] color1 = {"#5f5f5f", "#d3d3d3", "#d3d3d3", "#d3d3d3", "#d3d3d3"};
                String[] lines_color1 = {"#00AAE5", "#d3d3d3", "#d3d3d3", "#d3d3d3"}; // 设置lines颜色
                ll_list.setAdapter(new AuthNavAdapter(this, titles, imgs1, color1, lines_color1));
                break;

            case 2:
                int[] imgs2 = {R.drawable.icon_realname_blue, R.drawable.icon_paypass_blue,
                        R.drawable.icon_school_gray, R.drawable.icon_takephoto_gray};
                String[] color2 = {"#5f5f5f", "#5f5f5f", "#d3d3d3", "#d3d3d3", "#d3d3d3"};
                String[] lines_color2 = {"#00AAE5", "#00AAE5", "#d3d3d3", "#d3d3d3"};
                ll_list.setAdapter(new AuthNavAdapter(this, titles, imgs2, color2, lines_color2));
                break;

            case 3:
                int[] imgs3 = {R.drawable.icon_realname_blue, R.drawable.icon_paypass_blue,
                        R.drawable.icon_school_blue, R.drawable.icon_takephoto_gray};
                String[] color3 = {"#5f5f5f", "#5f5f5f", "#5f5f5f", "#d3d3d3", "#d3d3d3"};
                String[] lines_color3 = {"#00AAE5", "#00AAE5", "#00AAE5", "#d3d3d3"};
                ll_list.setAdapter(new AuthNavAdapter(this, titles, imgs3, color3, lines_color3));
                break;

            case 4:
                int[] imgs4 = {R.drawable.icon_realname_blue, R.drawable.icon_paypass_blue,
                        R.drawable.icon_school_blue, R.drawable.icon_takephoto_blue};
                String[] color4 = {"#5f5f5f", "#5f5f5f", "#5f5f5f", "#5f5f5f", "#d3d3d3"};
                String[] lines_color4 = {"#00AAE5", "#00AAE5", "#00AAE5", "#00AAE5"}; // 设置lines颜色
                ll_list.setAdapter(new AuthNavAdapter(this, titles, imgs4, color4, lines_color4));
                break;

            default:
                break;
        }
    }

    private void getUserAuthResult() {
        showProgressDialog();
        // Constant.map is shared by every request, so it is cleared to send this query with no
        // leftover parameters.
        Constant.map.clear();
        UserHttpManager.getInstance().getUserAuthResult(Constant.map, new
                BaseHttpManager.OnRequestLinstener<UserAuthResultModel>() {
                    @Override
                    public void onRequestFail(String msg) {
                        // The dialog is dismissed in both callbacks so it closes whatever the
                        // outcome.
                        dismissProgressDialog();
                        CustomToast.makeText(AuthNavActivity.this, msg);
                    }

                    @Override
                    public void onRequestSuccess(UserAuthResultModel data) {
                        dismissProgressDialog();
                        if (data != null) {
                            // Status 1 draws all four steps as done, hides the button and divider,
                            // and shows the server's result text.
                            if (data.getAuthStatus() == 1) {
                                // 认证通过，显示全部步骤已完成
                                initData(4);
                                btn_auth.setVisibility(View.GONE);
                                mdivider_lines.setVisibility(View.GONE);
                                tv_auth_result.setText(data.getResult());
                                tv_auth_result.setVisibility(View.VISIBLE);
                            } else if (data.getAuthStatus() == 2) {
                                initData(0);
                                btn_auth.setVisibility(View.VISIBLE);
                                btn_auth.setText(R.string.re_auth);
                                mdivider_lines.setVisibility(View.GONE);
                                tv_auth_result.setText(data.getResult());
                                tv_auth_result.setTextColor(getResources().getColor(R.color.red_d00251));
                                tv_auth_result.setBackgroundResource(R.color.default_color_gray);
                                tv_auth_result.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

    }
}
