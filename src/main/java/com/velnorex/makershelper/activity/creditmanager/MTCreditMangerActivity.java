/*
 * Shows the user's credit-management screen and gates the "raise credit" request on which profile
 * items the server reports as done. Each onResume calls getCreditNet, which turns the server's
 * status codes into four boolean flags. It then recolours the status labels, decides whether the
 * apply button is enabled, and may reveal a promotion message. Those flags drive onClick: a
 * finished item opens a dialog pointing to the security center, and an unfinished one opens its
 * add screen. Submitting through upLoadAddCredit refetches the same data so the button state
 * follows the new server status.
 */
package com.velnorex.makershelper.activity.creditmanager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.securitycenter.MTSecurityCenterIndexActivity;
import com.velnorex.makershelper.entity.CreditModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.view.MyRecycleView;
import com.velnorex.makershelper.widget.CustomDialogSecond;
import com.velnorex.makershelper.widget.CustomToast;

/**
 * Description ：信用管理界面
 */
public class MTCreditMangerActivity extends BaseActivity {

    private TextView mBackTv;

    private TextView mTitleTv;

    private RelativeLayout mAddEmailLayout, mAddConnectLayout, mAddBankLayout, mAddOtherLayout;

    private Button mAddCreditBtn;

    private TextView addEmailBindTv;//邮箱是否绑定展示

    private TextView addConnectBindTv;//用户是否添加联系人显示

    private TextView addBankCardTv;//用户是否添加银行卡显示

    private TextView addOtherTv;// 用户其它信息是否添加显示

    private ImageView hideCreditImg;

    /**
     * These four flags are only assigned in getCreditNet's success callback, so until the first
     * response arrives they stay false and every row in onClick opens its add screen.
     */
    private boolean emailBind;//邮箱是否绑定

    private boolean contactsAdd;//是否添加联系人

    private boolean isBankBind;//用户是否添加银行卡

    private boolean isAddOther;//用户是否添加其他信息

    private MyRecycleView myRecycleView;

    private RelativeLayout mCreditMessageLayout;

    private TextView creditMessage;

    /**
     * Copied from the server's promote level only when both email and contacts are present;
     * otherwise it keeps its previous value, which starts at 0.
     */
    private int currentLevel;//当前提升级别


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_manager);
        initView();
        initListener();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume lets labels and the button reflect anything the user just
        // added on a screen opened from here.
        getCreditNet();
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText(R.string.credit_manager_tv);
        myRecycleView = (MyRecycleView) findViewById(R.id.myRecycleView);
        mAddEmailLayout = (RelativeLayout) findViewById(R.id.add_email_layout);
        mAddConnectLayout = (RelativeLayout) findViewById(R.id.add_connect_layout);
        mAddBankLayout = (RelativeLayout) findViewById(R.id.add_bankcard_layout);
        mAddOtherLayout = (RelativeLayout) findViewById(R.id.add_other_layout);
        mCreditMessageLayout = (RelativeLayout) findViewById(R.id.credit_message_layout);
        addEmailBindTv = (TextView) findViewById(R.id.add_email_is_bind);
        addConnectBindTv = (TextView) findViewById(R.id.add_connect_is_bind);
        addBankCardTv = (TextView) findViewById(R.id.add_bankcard_is_bind);
        addOtherTv = (TextView) findViewById(R.id.add_other_is_bind);
        creditMessage = (TextView) findViewById(R.id.tv_credit_message);
        hideCreditImg = (ImageView) findViewById(R.id.hide_credit);
        mAddCreditBtn = (Button) findViewById(R.id.add_credit_btn);

    }

    private void initListener() {
        mBackTv.setOnClickListener(this);
        mAddEmailLayout.setOnClickListener(this);
        mAddConnectLayout.setOnClickListener(this);
        mAddBankLayout.setOnClickListener(this);
        mAddOtherLayout.setOnClickListener(this);
        mAddCreditBtn.setOnClickListener(this);
        hideCreditImg.setOnClickListener(this);
        mCreditMessageLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.hide_credit:
                // Saving the level the user dismissed means getCreditNet will not show the message
                // again until the server reports a different level.
                VelnoRexPre.setPref(this, "CreditCurrentLevel", currentLevel);
                mCreditMessageLayout.setVisibility(View.GONE);
                break;
            case R.id.add_email_layout: //添加邮箱
                // An already-bound item is not re-added here; the dialog offers the security
                // center instead.
                if (emailBind) {
                    mdialog(getString(R.string.top_email));
                } else {
                    gotoActivity(EmailAddActivity.class);
                }
                break;
            case R.id.add_connect_layout: //添加联系人
                if (contactsAdd) {
                    mdialog(getString(R.string.top_contact));
                } else {
                    gotoActivity(ContactsAddActivity.class);
                }
                break;
            case R.id.add_bankcard_layout: //添加银行卡
                if (isBankBind) {
                    mdialog(getString(R.string.top_bankcard));
                } else {
                    gotoActivity(MTAddBankCardActivity.class);
                }
                break;
            case R.id.add_other_layout: //添加其他
                // Unlike the other rows, this one has no bound check and always opens its add
                // screen.
                gotoActivity(MTAddOthersActivity.class);
                break;
            case R.id.add_credit_btn: //提升信用值申请
                upLoadAddCredit();
                break;
        }
    }

    /**
     * 绑定弹出跳转到安全中心提示框
     */
    private void mdialog(String content) {
        // Confirming opens the security center and closes this screen, so returning from there
        // starts a new instance; the cancel listener has an empty body.
        new CustomDialogSecond.Builder(this)
                .setTitle("提示")
                .setMessage(content)
                .setTitleColor(R.color.red_d00251)
                .setBtnColor(R.color.white)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        gotoActivity(MTSecurityCenterIndexActivity.class);
                        finish();
                    }
                })
                .setNegativeButton(R.string.tv_revoke,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 信用值获取相关信息
     */
    private void getCreditNet() {
        // No request parameters are passed. Failures show the server message as a toast and leave
        // all flags and views unchanged.
        UserHttpManager.getInstance().promoteIndex(null, new BaseHttpManager.OnRequestLinstener<CreditModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTCreditMangerActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(CreditModel data) {
                if (data != null) {
                    // Only a status of exactly 1 counts as done; 0 or any other value gives false.
                    emailBind = data.getEmailStatus() == 1 ? true : false;
                    contactsAdd = data.getContactsStatus() == 1 ? true : false;
                    isBankBind = data.getBankStatus() == 1 ? true : false;
                    isAddOther = data.getInfoStatus() == 1 ? true : false;
                    if (emailBind) {
                        addEmailBindTv.setTextColor(ContextCompat.getColor(MTCreditMangerActivity.this, R.color.detail_blue_line));
                        addEmailBindTv.setText("已绑定");
                    }
                    if (contactsAdd) {
                        addConnectBindTv.setTextColor(ContextCompat.getColor(MTCreditMangerActivity.this, R.color.detail_blue_line));
                        addConnectBindTv.setText("已添加");
                    }
                    if (isBankBind) {
                        addBankCardTv.setTextColor(ContextCompat.getColor(MTCreditMangerActivity.this, R.color.detail_blue_line));
                        addBankCardTv.setText("已绑定");
                    }
                    if (isAddOther) {
                        addOtherTv.setTextColor(ContextCompat.getColor(MTCreditMangerActivity.this, R.color.detail_blue_line));
                        addOtherTv.setText("已添加");
                    }
                    // Email and contacts are both required; if either is missing, the button is
                    // disabled and the level logic and message below are skipped.
                    if (!emailBind || !contactsAdd) { //如果邮箱等条件都没满足申请提升按钮不可点
                        mAddCreditBtn.setEnabled(false);
                    } else {
                        currentLevel = data.getPromoteLevel();
                        // Levels 0 and 2 enable the button, and 3 and 4 disable it. Level 1
                        // enables it only when other info was added. Any other level leaves the
                        // button in whatever state it already had.
                        if (data.getPromoteLevel() == 0 || data.getPromoteLevel() == 2) {
                            mAddCreditBtn.setEnabled(true);
                        }
                        if (data.getPromoteLevel() == 1 && isAddOther) {    //提升审核中状态时候， 如果添加了其他信息按钮也可点
                            mAddCreditBtn.setEnabled(true);
                        } else if (data.getPromoteLevel() == 1 || data.getPromoteLevel() == 3) { //审核中按钮不可点
                            mAddCreditBtn.setEnabled(false);
                        }
                        if (data.getPromoteLevel() == 4) {
                            mAddCreditBtn.setEnabled(false);
                        }
                        // The stored value defaults to 0. For example, if the server returns level
                        // 2 and nothing is stored, 2 != 0 and the message appears. After the user
                        // taps hide, 2 is stored, so the next resume at level 2 shows nothing.
                        int level = VelnoRexPre.getPref(MTCreditMangerActivity.this, "CreditCurrentLevel", 0);
                        Log.e("hcc", "level-->>" + level);
                        Log.e("hcc", "data.getPromoteResult()-->>" + data.getPromoteResult());
                        if (currentLevel != level) { //只有提升级别发生变化才可以提示信息
                            mCreditMessageLayout.setVisibility(View.VISIBLE);
                            // An empty result, or level 1 or 3, shows the fixed "under review"
                            // text; otherwise the server's result text is shown as is.
                            if (data.getPromoteResult().equals("")) {
                                creditMessage.setText("正在审理当中,请耐心等待!");
                            } else {
                                if (data.getPromoteLevel() == 1 || data.getPromoteLevel() == 3) {
                                    creditMessage.setText("正在审理当中,请耐心等待!");
                                } else {
                                    creditMessage.setText(data.getPromoteResult());
                                }
                            }
                        }

                    }
                    // Runs for any non-null response, even when the level block above was skipped.
                    myRecycleView.setAllowCredit(data.getCreditAvailableStr(), data.getCreditTotalStr());
                }
            }
        });
    }


    /**
     * 信用值提交申请相关信息
     */
    private void upLoadAddCredit() {
        // The progress dialog is dismissed in both callbacks, so it closes on success and on
        // failure.
        showProgressDialog();
        UserHttpManager.getInstance().upLoadAddCredit(null, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTCreditMangerActivity.this, "额度提升失败，检查后重新提交");
                dismissProgressDialog();
            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(MTCreditMangerActivity.this, "提升额度请求成功，等待后台审核");
                // Refetching updates the flags, button and message from the server's new level
                // instead of guessing the result locally.
                getCreditNet();
                dismissProgressDialog();
            }
        });
    }

}
