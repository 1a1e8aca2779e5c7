/*
 * Hosts the verification pages as fragments in one container, shows one at a time, and marks the
 * step labels before the current page as done. The start page comes from the int extra "a".
 * initView always shows page 0 first, and onCreate then switches to the start page when it is
 * non-zero. setTabSelection hides every fragment created so far, then adds the target on its first
 * visit or shows the cached instance, so a page keeps its state while hidden. Each selection also
 * posts its index to handler, which marks earlier steps through setImgSelect(index - 1). The
 * two-argument overload covers page 5, the bank card code page, with a Bundle.
 */
package com.velnorex.makershelper.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.fragment.authflow.BankCardFragment;
import com.velnorex.makershelper.fragment.authflow.BankCardValiCodeFragment;
import com.velnorex.makershelper.fragment.authflow.ContactsFragment;
import com.velnorex.makershelper.fragment.authflow.RealNameFragment;
import com.velnorex.makershelper.fragment.authflow.SchoolRollFragment;
import com.velnorex.makershelper.fragment.authflow.TakePhotoFragment;

/**
 * 验证流程选项卡
 */
public class AuthenticationActivity extends BaseActivity {
    private TextView tv_realname; // 实名信息
    private TextView tv_schoolroll;
    private TextView tv_contacts; // 联系人
    private TextView tv_bank;
    private TextView tv_takephoto;

    private RealNameFragment realNameFrag;
    private SchoolRollFragment schoolRollFrag; // fragment 学籍
    private ContactsFragment contactsFrag; // fragment 联系人
    private TakePhotoFragment takePhotoFrag; // fragment 拍照
    private BankCardFragment bankCardFrag; //fragment 银行卡
    private BankCardValiCodeFragment bankCardValiCodeFragment; //fragment 银行卡验证

    private FragmentManager supFragmenter;
    /**
     * A new transaction is begun on each selection, so this field only holds the latest one.
     */
    private FragmentTransaction mTransaction;


    private Context mContext = this;
    private TextView mTitleTv;
    private TextView mRightTv;
    private ImageView mBackTv;
    //索引点，已经到了第几步
    private int indexPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_authentication);
        Bundle bundle = getIntent().getExtras();
        // A missing "a" key yields 0, the first page.
        indexPage = bundle.getInt("a");
        if (savedInstanceState != null) {
            // Pages restored by the system are not held in the fields, so they are removed.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                transaction.remove(fragment);
            }
            transaction.commit();
        }
        initView();
        // initView has already selected page 0, so only another index needs a second call; for
        // index 3, page 0 is created, then hidden when page 3 is added, and handler gets messages
        // 0 and 3.
        if (indexPage != 0) {
            setTabSelection(indexPage);
        }
    }

    private void initView() {
        mBackTv = (ImageView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        tv_realname = (TextView) findViewById(R.id.tv_realname);
        tv_schoolroll = (TextView) findViewById(R.id.tv_schoolroll);
        tv_contacts = (TextView) findViewById(R.id.tv_contacts);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        tv_takephoto = (TextView) findViewById(R.id.tv_takephoto);
        mTitleTv.setText(getString(R.string.txt_vali_entry));
        mRightTv = (TextView) findViewById(R.id.tv_title_right);
        // Posts 0, which becomes setImgSelect(-1) and hits the default case, so no label is marked
        // on first show.
        setTabSelection(0);
        mBackTv.setOnClickListener(this);
    }


    /**
     * 标记已完成的步骤：设置白色文字和步骤图标
     */
    private void setImgSelect(int index) {
        // Case n colours labels 0 to n white and puts the step icon above them, in the order real
        // name, school roll, contacts, bank, photo; index 2 marks the first three. Marks are only
        // added here; nothing turns a label back, so returning to an earlier page leaves later
        // labels marked.
        Drawable drawable = mContext.getResources().getDrawable(
                R.drawable.icon_auth_step);
        int color = mContext.getResources().getColor(R.color.white);
        switch (index) {
            case 0:
                tv_realname.setTextColor(color);
                tv_realname.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                break;

            case 1:
                tv_realname.setTextColor(color);
                tv_schoolroll.setTextColor(color);
                tv_realname.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                tv_schoolroll.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                break;

            case 2:
                tv_realname.setTextColor(color);
                tv_schoolroll.setTextColor(color);
                tv_contacts.setTextColor(color);
                tv_realname.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                tv_schoolroll.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                tv_contacts.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                break;
            case 3:
                tv_realname.setTextColor(color);
                tv_schoolroll.setTextColor(color);
                tv_contacts.setTextColor(color);
                tv_bank.setTextColor(color);
                tv_realname.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                tv_schoolroll.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                tv_contacts.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                tv_bank.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                break;
            case 4:
                tv_realname.setTextColor(color);
                tv_schoolroll.setTextColor(color);
                tv_contacts.setTextColor(color);
                tv_bank.setTextColor(color);
                tv_takephoto.setTextColor(color);
                tv_realname.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                tv_schoolroll.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                tv_contacts.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                tv_bank.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                tv_takephoto.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first; the back arrow then closes the activity.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
        }
    }

    /**
     * 选中其中一个选项卡，重置其他
     *
     * @param index 每个tab页对应的下标。0实名信息，1学籍认证，2联系人，3银行卡，4拍照。
     */
    public void setTabSelection(int index) {
        // The label update is posted instead of called, so setImgSelect runs after this method
        // returns, on the thread whose looper the handler was created with.
        handler.sendEmptyMessage(index);
        supFragmenter = getSupportFragmentManager();
        mTransaction = supFragmenter.beginTransaction();
        // 隐藏所有Fragment
        hideFragments(mTransaction);
        switch (index) {
            case 0:
                // Each page is created lazily on its first visit and reused on later visits.
                if (realNameFrag == null) {
                    realNameFrag = RealNameFragment.newInstance(this);
                    mTransaction.add(R.id.main_content, realNameFrag);
                } else {
                    mTransaction.show(realNameFrag);
                }
                // Each case commits its own transaction; for an index outside 0 to 4 nothing is
                // committed, so the hides are dropped and the current page stays visible, though
                // the labels are still marked.
                mTransaction.commit();
                break;
            case 1:
                if (schoolRollFrag == null) {
                    schoolRollFrag = SchoolRollFragment.newInstance(this);
                    mTransaction.add(R.id.main_content, schoolRollFrag);
                } else {
                    mTransaction.show(schoolRollFrag);
                }
                mTransaction.commit();
                break;
            case 2:
                if (contactsFrag == null) {
                    contactsFrag = ContactsFragment.newInstance(this);
                    mTransaction.add(R.id.main_content, contactsFrag);
                } else {
                    mTransaction.show(contactsFrag);
                }
                mTransaction.commit();
                break;
            case 3:
                if (bankCardFrag == null) {
                    bankCardFrag = BankCardFragment.newInstance(this);
                    mTransaction.add(R.id.main_content, bankCardFrag);
                } else {
                    mTransaction.show(bankCardFrag);
                }
                mTransaction.commit();
                break;
            case 4:
                if (takePhotoFrag == null) {
                    takePhotoFrag = TakePhotoFragment.newInstance(this);
                    mTransaction.add(R.id.main_content, takePhotoFrag);
                } else {
                    mTransaction.show(takePhotoFrag);
                }
                mTransaction.commit();
                break;
        }
    }


    /**
     * 显示银行卡验证码页（index为5）
     */
    public void setTabSelection(int index, Bundle bundle) {
        // Posting 5 makes the handler call setImgSelect(4), which marks all five labels.
        handler.sendEmptyMessage(index);
        supFragmenter = getSupportFragmentManager();
        mTransaction = supFragmenter.beginTransaction();
        // 隐藏所有Fragment
        hideFragments(mTransaction);
        switch (index) {
            case 5:
                if (bankCardValiCodeFragment == null) {
                    bankCardValiCodeFragment = BankCardValiCodeFragment.newInstance(this);
                    // The bundle is attached only when the fragment is first created; later calls
                    // show the existing fragment with its original arguments.
                    bankCardValiCodeFragment.setArguments(bundle);
                    mTransaction.add(R.id.main_content, bankCardValiCodeFragment);
                } else {
                    mTransaction.show(bankCardValiCodeFragment);
                }
                mTransaction.commit();
                break;
        }

    }

    /**
     * 隐藏所有Fragment
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Null checks are needed because pages are created lazily; the hides take effect only when
        // the caller commits the transaction.
        if (realNameFrag != null) {
            transaction.hide(realNameFrag);
        }
        if (schoolRollFrag != null) {
            transaction.hide(schoolRollFrag);
        }
        if (contactsFrag != null) {
            transaction.hide(contactsFrag);
        }
        if (bankCardFrag != null) {
            transaction.hide(bankCardFrag);
        }
        if (takePhotoFrag != null) {
            transaction.hide(takePhotoFrag);
        }
        if (bankCardValiCodeFragment != null) {
            transaction.hide(bankCardValiCodeFragment);
        }
    }

    // 标记当前页之前的步骤为已完成
    private Handler handler = new Handler() {
        // msg.what carries the selected page index.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = msg.what;
            // Subtracting one marks only the steps before the current page; page 1 marks the real
            // name label alone.
            setImgSelect(index - 1);
        }
    };
}
