/*
 * Hosts three tabs, mall, find and my, as fragments in the single container
 * id_frameLayout_content, switched by tapping three LinearLayouts. setTabSelecttion is the one
 * switching path. It greys every tab label and hides every fragment created so far. Then, in the
 * same transaction, it either adds the chosen fragment with a tag on first use or shows the
 * existing one, and highlights its label. The fragment fields are the shared state. After
 * recreation, onCreate finds them again by the same tags so restored fragments are reused. Each
 * creation ends with tab 0 selected.
 */
package com.velnorex.makershelper.activity.authflow;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.fragment.FindFragment;
import com.velnorex.makershelper.fragment.MallFragment;
import com.velnorex.makershelper.fragment.MyFragment;

public class AuthFlowActivity extends BaseActivity {

    /**
     * 商城选项
     */
    private LinearLayout ll_mall;
    /**
     * 发现选项
     */
    private LinearLayout ll_find;
    /**
     * 我的
     */
    private LinearLayout ll_my;

    /**
     * 导航条
     */
    private TextView tv_mall;
    private TextView tv_find;
    private TextView tv_my;

    /**
     * Each fragment field stays null until its tab is first opened or it is restored by tag.
     * setTabSelecttion and hideFragments both treat null as "not yet added to the manager".
     */
    private MallFragment mallFragment;
    private FindFragment findFragment;
    private MyFragment myFragment;

    /**
     * tab图标
     */
    private ImageButton ib_mall;
    private ImageButton ib_find;
    private ImageButton ib_my;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainplatform);
        initView();
        initOnListener();
        // The FragmentManager restores added fragments after recreation. Without this lookup the
        // fields would stay null and setTabSelecttion would add a second copy of each fragment.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            mallFragment = (MallFragment) fm.findFragmentByTag("mall");
            findFragment = (FindFragment) fm.findFragmentByTag("find");
            myFragment = (MyFragment) fm.findFragmentByTag("my");
        }
        // Runs after the restore lookup, so an existing mall fragment is shown rather than added
        // again.
        setTabSelecttion(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mall:
                setTabSelecttion(0);
                break;
            case R.id.ll_find:
                setTabSelecttion(1);
                break;
            case R.id.ll_my:
                setTabSelecttion(2);
                break;

        }
    }

    private void initView() {
        ll_mall = (LinearLayout) findViewById(R.id.ll_mall);
        ll_find = (LinearLayout) findViewById(R.id.ll_find);
        ll_my = (LinearLayout) findViewById(R.id.ll_my);

        tv_mall = (TextView) findViewById(R.id.tv_mall);
        tv_find = (TextView) findViewById(R.id.tv_find);
        tv_my = (TextView) findViewById(R.id.tv_my);

    }

    private void initOnListener() {
        ll_mall.setOnClickListener(this);
        ll_find.setOnClickListener(this);
        ll_my.setOnClickListener(this);
    }

    /**
     * Index 0, 1 and 2 map to mall, find and my. Any other value hits default, so all fragments
     * stay hidden and all labels grey, yet the transaction is still committed.
     */
    private void setTabSelecttion(int index) {
        // 重置字体颜色
        resetBtn();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        // 设置当前选择字体颜色
        switch (index) {
            case 0:
                tv_mall.setTextColor(Color.parseColor("#1196ec"));
                if (mallFragment == null) {
                    mallFragment = new MallFragment();
                    // The tag must match the one looked up in onCreate, or restoration would not
                    // find this fragment.
                    transaction.add(R.id.id_frameLayout_content, mallFragment, "mall");
                } else {
                    // 如果MallFragment不为空，则直接将它显示出来
                    transaction.show(mallFragment);
                }
                break;
            case 1:
                tv_find.setTextColor(Color.parseColor("#1196ec"));
                if (findFragment == null) {
                    findFragment = new FindFragment();
                    transaction.add(R.id.id_frameLayout_content, findFragment, "find");
                } else {
                    // 如果FindFragment不为空，则直接将它显示出来
                    transaction.show(findFragment);
                }
                break;
            case 2:
                tv_my.setTextColor(Color.parseColor("#1196ec"));
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    transaction.add(R.id.id_frameLayout_content, myFragment, "my");
                } else {
                    // 如果MyFragment不为空，则直接将它显示出来
                    transaction.show(myFragment);
                }
                break;
            default:
                break;
        }
        transaction.commit();
    }

    private void resetBtn() {
        // Every label is reset to grey here, and the caller then recolours only the selected one.
        tv_mall.setTextColor(Color.parseColor("#7F7F7F"));
        tv_find.setTextColor(Color.parseColor("#7F7F7F"));
        tv_my.setTextColor(Color.parseColor("#7F7F7F"));
    }


    /**
     * Only fragments that already exist are hidden; a null field has nothing in the manager to
     * hide.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mallFragment != null) {
            transaction.hide(mallFragment);
        }

        if (findFragment != null) {
            transaction.hide(findFragment);
        }

        if (myFragment != null) {
            transaction.hide(myFragment);
        }
    }
}
