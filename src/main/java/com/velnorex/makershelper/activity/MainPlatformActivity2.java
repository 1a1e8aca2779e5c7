/*
 * Same three-tab main screen, but each fragment stays attached once added and tabs are switched by
 * hiding and showing. Fragments are added with the tags "mall", "find" and "my". When the activity
 * is recreated, onCreate finds the restored fragments by tag so they are reused and not added
 * again. setTabSelecttion greys out all tabs, hides every known fragment, then shows or adds the
 * selected one, all in one transaction.
 */
package com.velnorex.makershelper.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.fragment.FindFragment;
import com.velnorex.makershelper.fragment.MallFragment;
import com.velnorex.makershelper.fragment.MyFragment;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.widget.CustomToast;

public class MainPlatformActivity2 extends BaseActivity {

    private LinearLayout ll_mall, ll_find, ll_my;
    private ImageButton ib_mall, ib_find, ib_my;
    private TextView tv_mall, tv_find, tv_my;
    /**
     * Loaded from preferences in onCreate, with an empty string when a key is missing.
     */
    public static String accessToken, userPhone, realname, idCardNo;
    public static Resources resources;
    private MallFragment mallFragment;
    private FindFragment findFragment;
    private MyFragment myFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainplatform);
        accessToken = VelnoRexPre.getPref(mContext, "accessToken", "");
        userPhone = VelnoRexPre.getPref(mContext, "phonenum", "");
        realname = VelnoRexPre.getPref(mContext, "realid", "");
        idCardNo = VelnoRexPre.getPref(mContext, "codeid", "");
        initView();
        initOnListener();
        // After recreation the fragment manager already holds the tagged fragments; without this
        // lookup the fields would be null, so a second copy would be added on top of the restored
        // one and the old one would never be hidden. A tab that was never opened gives null and is
        // created later.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            mallFragment = (MallFragment) fm.findFragmentByTag("mall");
            findFragment = (FindFragment) fm.findFragmentByTag("find");
            myFragment = (MyFragment) fm.findFragmentByTag("my");
        }
        // Always starts on the mall tab, including after a restore; restored fragments from other
        // tabs are hidden first.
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
            default:
                break;
        }
    }

    private void initView() {
        ll_mall = (LinearLayout) findViewById(R.id.ll_mall);
        ll_find = (LinearLayout) findViewById(R.id.ll_find);
        ll_my = (LinearLayout) findViewById(R.id.ll_my);
        ib_mall = (ImageButton) findViewById(R.id.ib_mall);
        ib_find = (ImageButton) findViewById(R.id.ib_find);
        ib_my = (ImageButton) findViewById(R.id.ib_my);
        tv_mall = (TextView) findViewById(R.id.tv_mall);
        tv_find = (TextView) findViewById(R.id.tv_find);
        tv_my = (TextView) findViewById(R.id.tv_my);
    }

    private void initOnListener() {
        ll_mall.setOnClickListener(this);
        ll_find.setOnClickListener(this);
        ll_my.setOnClickListener(this);
    }

    private void setTabSelecttion(int index) {
        resetBtn();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Hiding every fragment, including the one about to be shown, keeps exactly one visible.
        // For example, going from find to mall hides mall and find (and my if it exists), then
        // show(mall) wins.
        hideFragments(transaction);

        switch (index) {
            case 0:
                ib_mall.setImageResource(R.drawable.icon_mall_select);
                tv_mall.setTextColor(Color.parseColor("#1196ec"));
                if (mallFragment == null) {
                    mallFragment = new MallFragment();
                    // The tag is what findFragmentByTag in onCreate uses to get this instance
                    // back.
                    transaction.add(R.id.id_frameLayout_content, mallFragment, "mall");
                } else {
                    transaction.show(mallFragment);
                }
                break;
            case 1:
                ib_find.setImageResource(R.drawable.icon_find_select);
                tv_find.setTextColor(Color.parseColor("#1196ec"));
                if (findFragment == null) {
                    findFragment = new FindFragment();
                    transaction.add(R.id.id_frameLayout_content, findFragment, "find");
                } else {
                    transaction.show(findFragment);
                }
                break;
            case 2:
                ib_my.setImageResource(R.drawable.icon_my_select);
                tv_my.setTextColor(Color.parseColor("#1196ec"));
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    transaction.add(R.id.id_frameLayout_content, myFragment, "my");
                } else {
                    transaction.show(myFragment);
                }
                break;
            // Any index other than 0–2 leaves every fragment hidden and every tab grey.
            default:
                break;
        }
        transaction.commit();
    }

    private void resetBtn() {
        ib_mall.setImageResource(R.drawable.icon_mall_unselect);
        ib_find.setImageResource(R.drawable.icon_find_unselect);
        ib_my.setImageResource(R.drawable.icon_my_unselect);
        tv_mall.setTextColor(Color.parseColor("#7F7F7F"));
        tv_find.setTextColor(Color.parseColor("#7F7F7F"));
        tv_my.setTextColor(Color.parseColor("#7F7F7F"));
    }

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


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Start time of the two-second window for the second back press; at 0 the first press always
     * shows the hint.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second press at most 2000 ms after the hint finishes the activity and exits the
            // process; a later press shows the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                CustomToast.makeText(this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // The back key is consumed so that the first press only shows the hint.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
