/*
 * Security center menu that sends the user to screens for the login password, trade password,
 * email, contacts, address and history. The tradeStatus intent extra decides whether the
 * trade-password and email rows open their own screens or SetTradePassActivity. Each onResume
 * calls promoteIndex, which updates the emailBind and contactsAdd flags and shows or hides the two
 * hint views; onClick then uses those flags to choose between a manage screen and an add screen.
 * The bank card, Alipay and phone number rows are hidden at start-up.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.alipay.MTAliPayManagerActivity;
import com.velnorex.makershelper.activity.auth.SetTradePassActivity;
import com.velnorex.makershelper.activity.creditmanager.ContactsAddActivity;
import com.velnorex.makershelper.activity.creditmanager.EmailAddActivity;
import com.velnorex.makershelper.activity.mall.WebViewActivity;
import com.velnorex.makershelper.activity.securitycenter.newui.ContactsListActivity;
import com.velnorex.makershelper.entity.CreditModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.widget.CustomToast;

public class MTSecurityCenterIndexActivity extends BaseActivity{
    private TextView mBackTv;
    private TextView mTitleTv;
    private RelativeLayout loginPwdLayout;// 修改登录密码
    private RelativeLayout tradePwdLayout;  // 修改交易密码
    private RelativeLayout phoneNumberLayout; // 修改手机号码
    private RelativeLayout bankCardLayout; // 银行卡管理
    private RelativeLayout alipay_layout; // 支付宝管理
    private RelativeLayout connect_people_layout; // 联系人
    private RelativeLayout email_layout; // 邮箱
    private RelativeLayout history_layout;
    private RelativeLayout address_layout; // addr
    private Context mContext = this;
    private TextView setings1,setings2;
    /**
     * Both flags start false, so a click made before the first successful refresh opens the add
     * screen, not the list or manage screen.
     */
    private boolean contactsAdd;// 联系人是否添加
    private boolean emailBind; //邮箱是否已绑定
    /**
     * Only the value 1 counts as a trade password being set; when the extra is missing the default
     * -99 sends the email and trade rows to SetTradePassActivity.
     */
    private int tradeStatus;
    private View item_lines;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_center_index_mt);
        tradeStatus = getIntent().getIntExtra("tradeStatus",-99);
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume means that returning from an add or bind screen updates the
        // flags and hints without reopening this screen.
        getUserInfoStatus();
    }

    private void initView() {
        item_lines = findViewById(R.id.item_lines);
        setings1 = (TextView)findViewById(R.id.setings1);
        setings2 = (TextView)findViewById(R.id.setings2);
        mBackTv = (TextView)findViewById(R.id.tv_title_left);
        mTitleTv = (TextView)findViewById(R.id.tv_title_content);
        mTitleTv.setText(R.string.security_center);
        loginPwdLayout = (RelativeLayout)findViewById(R.id.login_pwd_layout);
        tradePwdLayout = (RelativeLayout)findViewById(R.id.trade_pwd_layout);
        phoneNumberLayout = (RelativeLayout)findViewById(R.id.phone_number_layout);
        bankCardLayout = (RelativeLayout)findViewById(R.id.bank_card_layout);
        alipay_layout = (RelativeLayout)findViewById(R.id.alipay_layout);
        connect_people_layout = (RelativeLayout)findViewById(R.id.connect_people_layout);
        email_layout = (RelativeLayout)findViewById(R.id.email_layout);
        history_layout = (RelativeLayout)findViewById(R.id.history_layout);
        address_layout = (RelativeLayout)findViewById(R.id.address_layout);
        // These rows still get click listeners in initListener, but they are hidden and cannot be
        // tapped unless they are made visible again.
        bankCardLayout.setVisibility(View.GONE);
        alipay_layout.setVisibility(View.GONE);
        phoneNumberLayout.setVisibility(View.GONE);
        item_lines.setVisibility(View.GONE);
    }

    private void initListener() {
        mBackTv.setOnClickListener(this);
        loginPwdLayout.setOnClickListener(this);
        tradePwdLayout.setOnClickListener(this);
        phoneNumberLayout.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
        alipay_layout.setOnClickListener(this);
        connect_people_layout.setOnClickListener(this);
        email_layout.setOnClickListener(this);
        history_layout.setOnClickListener(this);
        address_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_title_left:
                this.onBackPressed();
                break;
            case R.id.email_layout:
                // The email row checks tradeStatus first; only when it is 1 does the bind state
                // choose between the manage screen and the add screen.
                if (1 == tradeStatus) {
                    if(emailBind){
                        this.gotoActivity(MTEmailManagerActivity.class);
                    } else {
                        this.gotoActivity(EmailAddActivity.class);
                    }
                } else {
                    gotoActivity(SetTradePassActivity.class);
                }
                break;
            case R.id.login_pwd_layout:
                this.gotoActivity(MTSecurityUpdateLoginPwdActivity.class);
                break;
            case R.id.trade_pwd_layout:
                if(1 == tradeStatus){
                    this.gotoActivity(MTSecurityUpdateTradePwdActivity.class);
                } else {
                    gotoActivity(SetTradePassActivity.class);
                }
                break;
            case R.id.phone_number_layout:
                // tradeStatus is passed on because MTSecurityChangePhoneActivity uses it to route
                // its card-id-and-trade option.
                Bundle bundle2 = new Bundle();
                bundle2.putInt("tradeStatus",tradeStatus);
                this.gotoActivity(MTSecurityChangePhoneActivity.class,bundle2);
                break;
            case R.id.alipay_layout:
                gotoActivity(MTAliPayManagerActivity.class);
                break;
            case R.id.bank_card_layout:
                    gotoActivity(MTScBankCardManageActivity.class);
                break;
            case R.id.connect_people_layout:
                    if(contactsAdd){
                        gotoActivity(ContactsListActivity.class);
                    }else {
                        gotoActivity(ContactsAddActivity.class);
                    }
                break;
            case R.id.address_layout:
                    Bundle bundle_addr = new Bundle();
                    bundle_addr.putInt("isMark",1);
                    gotoActivity(UserAddrActivity.class,bundle_addr,20);
                break;
            case R.id.history_layout:
                    Bundle bundle = new Bundle();
                    // The history row opens the web view on Constant.HISTORY_RUL, passed under the
                    // "url" key.
                    bundle.putString("url", Constant.HISTORY_RUL);
                    gotoActivity(WebViewActivity.class, bundle);
                break;
        }
    }

    /**
     * 检查是否已实名认证 true 代表 已经通过实名认证
     */
    public boolean checkAuthStatus(){
        // Reads the stored authStatus, which defaults to 0; only 5 passes. Any other value shows
        // auth_fail_cannot_use and returns false, so a user with no stored status (0) is refused.
        int authStatus = VelnoRexPre.getPref(this, "authStatus", 0);
        if(authStatus!=5){
            CustomToast.makeText(this, getString(R.string.auth_fail_cannot_use));
            return false;
        }
        return true;
    }

    private void getUserInfoStatus(){
        // No parameters are sent. A failure shows the server message; a success with null data
        // leaves the flags and hints as they were.
        UserHttpManager.getInstance().promoteIndex(null, new BaseHttpManager.OnRequestLinstener<CreditModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(CreditModel data) {
                if(data!=null){
                    // Only status 1 counts as bound. The hint is hidden while bound and shown
                    // again if a later refresh returns another value.
                    emailBind = data.getEmailStatus() ==1?true:false;
                    if(emailBind){
                        setings2.setVisibility(View.GONE);
                    } else {
                        setings2.setVisibility(View.VISIBLE);
                    }
                    // Same rule for contacts: only status 1 counts as added, and setings1 is
                    // hidden while added and shown otherwise.
                    contactsAdd = data.getContactsStatus()==1?true:false;
                    if(contactsAdd){
                        setings1.setVisibility(View.GONE);
                    } else {
                        setings1.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
