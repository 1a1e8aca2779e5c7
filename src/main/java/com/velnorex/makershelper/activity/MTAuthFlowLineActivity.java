/*
 * Runs a four-step verification flow: a row of four step indicators sits above a content area that
 * shows one page fragment at a time. onCreate reads the starting page from the intent extra "a",
 * clears any fragments the system restored, binds the views, and then calls setTabSelection.
 * setTabSelection posts the page index to the handler, which later repaints the indicator row
 * through setImgSelect. In the same call, it hides every held fragment and either adds or shows
 * the requested one in R.id.main_content. Each page fragment is created with a reference to this
 * activity and can share an AuthenticationModel through setAuthenModel and getAuthenModel.
 */
package com.velnorex.makershelper.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.db.MTMakerDataBaseHelper;
import com.velnorex.makershelper.entity.bean.AuthenticationModel;
import com.velnorex.makershelper.fragment.authflow.BankCardFragment;
import com.velnorex.makershelper.fragment.authflow.BankCardValiCodeFragment;
import com.velnorex.makershelper.fragment.authflow.ContactsFragment;
import com.velnorex.makershelper.fragment.authflow.MTSchoolRollFragment;
import com.velnorex.makershelper.fragment.authflow.MTSetDealPwdFragment;
import com.velnorex.makershelper.fragment.authflow.RealNameFragment;
import com.velnorex.makershelper.fragment.authflow.authtakephoto.MTTakePhotoFragment;
import com.velnorex.makershelper.fragment.authflow.authtakephoto.MTTakePhotoWiteTypeFragment;
import com.velnorex.makershelper.mview.CustomAuthFlow;
import com.velnorex.makershelper.utils.VelnoRexPre;

/**
 * 认证流程
 */
public class MTAuthFlowLineActivity extends BaseActivity {

    private Context mContext = this;

    private TextView mBackTv;
    private TextView mTitleTv;
    private TextView mRightTv;

    /**
     * The four indicators in flow order, mapped to page indices 0 to 3 in setImgSelect: real name,
     * pay password, school roll, take photo.
     */
    private CustomAuthFlow tv_realname;
    private CustomAuthFlow tv_passpay;
    private CustomAuthFlow tv_schoolroll;
    private CustomAuthFlow tv_takephoto;

    /**
     * Both are reassigned on every setTabSelection call, because a FragmentTransaction cannot be
     * reused after commit.
     */
    private FragmentManager supFragmenter;
    private FragmentTransaction mTransaction;
    /**
     * Page fragments are created on their first selection and kept here, so later selections only
     * hide and show them. A null field means that fragment was never added, which hideFragments
     * relies on.
     */
    private RealNameFragment realNameFrag;
    private MTSetDealPwdFragment setDealPwdFragment;
    private MTSchoolRollFragment schoolRollFrag;
    private BankCardFragment bankCardFrag;
    private MTTakePhotoFragment takePhotoFrag;
    private MTTakePhotoWiteTypeFragment takeWiteTypePhotoFrag;
    private ContactsFragment contactsFrag;
    private BankCardValiCodeFragment bankCardValiCodeFragment;

    /**
     * Starting page index taken from the intent extra "a".
     */
    private int indexPage;

    /**
     * Each message's what field carries a page index. Because the handler is built on the main
     * thread, handleMessage runs after the current call returns, so the indicator repaint is
     * deferred rather than done inside setTabSelection.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = msg.what;
            setImgSelect(index);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_flowline);
        // getInt returns 0 when the key is absent, so the flow opens on the real-name page unless
        // "a" is given. For example, a=2 opens the school-roll page.
        indexPage = getIntent().getExtras().getInt("a");
        // After recreation, the FragmentManager brings back the fragments that were added before,
        // but the fields above are null again. setTabSelection would then add a second fragment on
        // top of the restored one, so the restored fragments are removed first.
        if (savedInstanceState != null) {
            removeRestoredFragments();
        }
        initView();
        setTabSelection(indexPage);
    }

    /**
     * Removes page fragments restored by the system, since they are not held in the fields above.
     */
    private void removeRestoredFragments() {
        FragmentManager fm = getSupportFragmentManager();
        // A manager that has no fragment list yet has nothing to remove.
        if (fm.getFragments() == null) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            // Entries are null-checked before they are passed to remove.
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mBackTv.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText(getString(R.string.txt_vali_entry));
        mRightTv = (TextView) findViewById(R.id.tv_title_right);
        mRightTv.setVisibility(View.VISIBLE);

        mBackTv.setOnClickListener(this);

        tv_realname = (CustomAuthFlow) findViewById(R.id.tv_realname);
        tv_passpay = (CustomAuthFlow) findViewById(R.id.tv_passpay);
        tv_schoolroll = (CustomAuthFlow) findViewById(R.id.tv_schoolroll);
        tv_takephoto = (CustomAuthFlow) findViewById(R.id.tv_takephoto);

        // Hides the outer connector of the first and last indicator, so the row starts and ends
        // without a dangling line.
        tv_realname.v_line_left.setVisibility(View.INVISIBLE);
        tv_takephoto.v_line_right.setVisibility(View.INVISIBLE);
    }

    /**
     * Calls initTabs to paint a baseline from the stored progress, then recolours the steps up to
     * index. Earlier steps get the blue icon, text and line (#00AAE3), the current step gets red
     * (#CE0450), and the title changes to that step. For example, with index 2, real name and
     * password turn blue, school roll turns red, and take photo keeps its initTabs styling. An
     * index outside 0 to 3, such as 5 from the bundle overload, leaves only the initTabs styling
     * and the title unchanged.
     */
    private void setImgSelect(int index) {
        initTabs();
        switch (index) {
            case 0:
                tv_realname.setIconAndText(R.drawable.icon_realname_red, "实名", "#CE0450", 14.0f);
                tv_realname.setLineColor("#CE0450");
                mTitleTv.setText(getString(R.string.txt_vali_realname));
                break;
            case 1:
                tv_realname.setIconAndText(R.drawable.icon_realname_blue, "实名", "#00AAE3", 14.0f);
                tv_realname.setLineColor("#00AAE3");
                tv_passpay.setIconAndText(R.drawable.icon_paypass_red, "密码", "#CE0450", 14.0f);
                tv_passpay.setLineColor("#CE0450");

                mTitleTv.setText(getString(R.string.txt_vali_paypass));
                break;
            case 2:
                tv_realname.setIconAndText(R.drawable.icon_realname_blue, "实名", "#00AAE3", 14.0f);
                tv_realname.setLineColor("#00AAE3");
                tv_passpay.setIconAndText(R.drawable.icon_paypass_blue, "密码", "#00AAE3", 14.0f);
                tv_passpay.setLineColor("#00AAE3");
                tv_schoolroll.setIconAndText(R.drawable.icon_school_red, "学籍", "#CE0450", 14.0f);
                tv_schoolroll.setLineColor("#CE0450");
                mTitleTv.setText(getString(R.string.txt_vali_schoolroll));
                break;
            case 3:
                tv_realname.setIconAndText(R.drawable.icon_realname_blue, "实名", "#00AAE3", 14.0f);
                tv_realname.setLineColor("#00AAE3");
                tv_passpay.setIconAndText(R.drawable.icon_paypass_blue, "密码", "#00AAE3", 14.0f);
                tv_passpay.setLineColor("#00AAE3");
                tv_schoolroll.setIconAndText(R.drawable.icon_school_blue, "学籍", "#00AAE3", 14.0f);
                tv_schoolroll.setLineColor("#00AAE3");
                tv_takephoto.setIconAndText(R.drawable.icon_takephoto_red, "拍照", "#CE0450", 14.0f);
                tv_takephoto.setLineColor("#CE0450");
                mTitleTv.setText(getString(R.string.txt_vali_takephoto));
                break;

        }
    }

    /**
     * Looks up the AuthenticationModel stored under the card id from the preference "codeid"
     * (default ""), and reads its current step. It first paints all four indicators grey (#666666
     * text, #CBCBCB line). It then changes icons and colours for authStep 1 to 4; any other value
     * leaves everything grey. For example, with authStep 3, the password and school-roll
     * indicators get blue text and lines while take photo stays grey.
     */
    private void initTabs() {
        String cardId = VelnoRexPre.getPref(this, "codeid", "");
        AuthenticationModel mAuthenticationModel = MTMakerDataBaseHelper.getInstants().findAuthenticationByCardId(cardId);
        int authStep = mAuthenticationModel.getmCurrentStep();
        Log.e("hcc", "authStep-->>" + authStep);
        tv_realname.setIconAndText(R.drawable.icon_realname_gray, "实名", "#666666", 14.0f);
        tv_realname.setLineColor("#CBCBCB");
        tv_passpay.setIconAndText(R.drawable.icon_paypass_gray, "密码", "#666666",14.0f);
        tv_passpay.setLineColor("#CBCBCB");
        tv_schoolroll.setIconAndText(R.drawable.icon_school_gray, "学籍", "#666666",14.0f);
        tv_schoolroll.setLineColor("#CBCBCB");
        tv_takephoto.setIconAndText(R.drawable.icon_takephoto_gray, "拍照", "#666666",14.0f);
        tv_takephoto.setLineColor("#CBCBCB");
        switch (authStep) {
            case 1:
                tv_realname.setIconAndText(R.drawable.icon_realname_blue, "实名", "#00AAE3", 14.0f);
                tv_realname.setLineColor("#00AAE3");
                tv_passpay.setIconAndText(R.drawable.icon_paypass_gray, "密码", "#666666", 14.0f);
                tv_passpay.setLineColor("#CBCBCB");
                tv_schoolroll.setIconAndText(R.drawable.icon_school_gray, "学籍", "#666666", 14.0f);
                tv_schoolroll.setLineColor("#CBCBCB");
                tv_takephoto.setIconAndText(R.drawable.icon_takephoto_gray, "拍照", "#666666", 14.0f);
                tv_takephoto.setLineColor("#CBCBCB");
                break;
            case 2:
                tv_realname.setIconAndText(R.drawable.icon_realname_blue, "实名", "#666666", 14.0f);
                tv_realname.setLineColor("#CBCBCB");
                tv_passpay.setIconAndText(R.drawable.icon_paypass_blue, "密码", "#00AAE3", 14.0f);
                tv_passpay.setLineColor("#00AAE3");
                tv_schoolroll.setIconAndText(R.drawable.icon_school_gray, "学籍", "#666666", 14.0f);
                tv_schoolroll.setLineColor("#CBCBCB");
                tv_takephoto.setIconAndText(R.drawable.icon_takephoto_gray, "拍照", "#666666", 14.0f);
                tv_takephoto.setLineColor("#CBCBCB");
                break;
            case 3:
                tv_realname.setIconAndText(R.drawable.icon_realname_blue, "实名", "#666666", 14.0f);
                tv_realname.setLineColor("#CBCBCB");
                tv_passpay.setIconAndText(R.drawable.icon_paypass_blue, "密码", "#00AAE3", 14.0f);
                tv_passpay.setLineColor("#00AAE3");
                tv_schoolroll.setIconAndText(R.drawable.icon_school_blue, "学籍", "#00AAE3", 14.0f);
                tv_schoolroll.setLineColor("#00AAE3");
                tv_takephoto.setIconAndText(R.drawable.icon_takephoto_gray, "拍照", "#666666", 14.0f);
                tv_takephoto.setLineColor("#CBCBCB");
                break;
            case 4:
                tv_realname.setIconAndText(R.drawable.icon_realname_blue, "实名", "#666666", 14.0f);
                tv_realname.setLineColor("#CBCBCB");
                tv_passpay.setIconAndText(R.drawable.icon_paypass_blue, "密码", "#00AAE3", 14.0f);
                tv_passpay.setLineColor("#00AAE3");
                tv_schoolroll.setIconAndText(R.drawable.icon_school_blue, "学籍", "#00AAE3", 14.0f);
                tv_schoolroll.setLineColor("#00AAE3");
                tv_takephoto.setIconAndText(R.drawable.icon_takephoto_blue, "拍照", "#00AAE3", 14.0f);
                tv_takephoto.setLineColor("#00AAE3");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // The title bar's left view closes the flow.
            case R.id.tv_title_left:
                finish();
                break;
        }
    }

    /**
     * Holds a model shared with the page fragments. In this class it is only ever assigned through
     * setAuthenModel.
     */
    AuthenticationModel mAuthenticationModel;

    public void setAuthenModel(AuthenticationModel mAuthenticationModel) {
        this.mAuthenticationModel = mAuthenticationModel;
    }

    public AuthenticationModel getAuthenModel() {
        return mAuthenticationModel;
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index 每个tab页对应的下标。
     */
    public void setTabSelection(int index) {
        // Posts the repaint before building the transaction. The indicator row and title update
        // once the handler runs, after this method returns.
        handler.sendEmptyMessage(index);
        supFragmenter = getSupportFragmentManager();
        mTransaction = supFragmenter.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(mTransaction);
        // Only indices 0 to 3 commit here. For any other index, the queued hides are never
        // committed, so the visible page stays the same while the indicator row is still
        // repainted.
        switch (index) {
            case 0:
                if (realNameFrag == null) {
                    // 如果RealNameFragment为空，则创建一个并添加到界面上
                    realNameFrag = RealNameFragment.newInstance(this);
                    mTransaction.add(R.id.main_content, realNameFrag);
                } else {
                    // 如果RealNameFragment不为空，则直接将它显示出来
                    mTransaction.show(realNameFrag);
                }
                mTransaction.commit();
                break;
            case 1:
                if (setDealPwdFragment == null) {
                    setDealPwdFragment = MTSetDealPwdFragment.newInstance(this);
                    mTransaction.add(R.id.main_content, setDealPwdFragment);
                } else {
                    mTransaction.show(setDealPwdFragment);
                }
                mTransaction.commit();
                break;
            case 2:
                if (schoolRollFrag == null) {
                    // 如果MTSchoolRollFragment为空，则创建一个并添加到界面上
                    schoolRollFrag = MTSchoolRollFragment.newInstance(this);
                    mTransaction.add(R.id.main_content, schoolRollFrag);
                } else {
                    // 如果MTSchoolRollFragment不为空，则直接将它显示出来
                    mTransaction.show(schoolRollFrag);
                }
                mTransaction.commit();
                break;
            case 3:
                // When the preference "whiteType" equals 1, page 3 uses the alternate photo
                // fragment; otherwise it uses the standard one. Both share index 3 and both are
                // covered by hideFragments, so switching the preference between visits leaves at
                // most one of them visible.
                if (VelnoRexPre.getPref(this, "whiteType", 0) == 1) {
                    if (takeWiteTypePhotoFrag == null) {
                        // 如果MTTakePhotoWiteTypeFragment为空，则创建一个并添加到界面上
                        takeWiteTypePhotoFrag = MTTakePhotoWiteTypeFragment.newInstance(this);
                        mTransaction.add(R.id.main_content, takeWiteTypePhotoFrag);

                    } else {
                        // 如果MTTakePhotoWiteTypeFragment不为空，则直接将它显示出来
                        mTransaction.show(takeWiteTypePhotoFrag);
                    }
                    mTransaction.commit();
                } else {
                    if (takePhotoFrag == null) {
                        // 如果MTTakePhotoFragment为空，则创建一个并添加到界面上
                        takePhotoFrag = MTTakePhotoFragment.newInstance(this);
                        mTransaction.add(R.id.main_content, takePhotoFrag);

                    } else {
                        // 如果MTTakePhotoFragment不为空，则直接将它显示出来
                        mTransaction.show(takePhotoFrag);
                    }
                    mTransaction.commit();
                }

                break;

        }
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index 每个tab页对应的下标。
     */
    public void setTabSelection(int index, Bundle bundle) {
        // This overload serves pages that need arguments; only index 5 is handled. The bundle is
        // applied only when the fragment is first created, so later calls show the existing
        // instance and ignore the new bundle. Index 5 matches no case in setImgSelect, so the row
        // shows just the stored progress from initTabs.
        handler.sendEmptyMessage(index);
        supFragmenter = getSupportFragmentManager();
        mTransaction = supFragmenter.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(mTransaction);
        switch (index) {

            case 5:
                if (bankCardValiCodeFragment == null) {
                    // 如果BankCardValiCodeFragment为空，则创建一个并添加到界面上
                    bankCardValiCodeFragment = BankCardValiCodeFragment.newInstance(this);
                    // Arguments are attached before the fragment is added in the transaction,
                    // because a fragment's arguments cannot be set once it is attached.
                    bankCardValiCodeFragment.setArguments(bundle);
                    mTransaction.add(R.id.main_content, bankCardValiCodeFragment);

                } else {
                    // 如果BankCardValiCodeFragment不为空，则直接将它显示出来
                    mTransaction.show(bankCardValiCodeFragment);
                }
                mTransaction.commit();
                break;
        }
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Hides each fragment that has been created. Hiding a fragment that is already hidden
        // changes nothing, so the current page can be hidden here and then shown again in the same
        // transaction.
        if (realNameFrag != null) {
            transaction.hide(realNameFrag);
        }
        if (setDealPwdFragment != null) {
            transaction.hide(setDealPwdFragment);
        }
        if (schoolRollFrag != null) {
            transaction.hide(schoolRollFrag);
        }

        if (takeWiteTypePhotoFrag != null) {
            transaction.hide(takeWiteTypePhotoFrag);
        }
        if (takePhotoFrag != null) {
            transaction.hide(takePhotoFrag);
        }
        if (bankCardValiCodeFragment != null) {
            transaction.hide(bankCardValiCodeFragment);
        }
    }
}
