/*
 * Main screen with three bottom tabs (mall, find and my) that swaps the content frame by replacing
 * the fragment in it. onCreate loads four saved preference strings into public static fields,
 * wires the tab click listeners, opens the mall tab and asks getNewVersion for a version check
 * with sys set to "0". Each tab click greys out all three tabs, colours the chosen one blue, and
 * puts a lazily created, cached fragment into the frame. Two back presses within two seconds end
 * the process. Static helpers store and read a number in the "dialogvalue" preference file.
 */
package com.velnorex.makershelper.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.velnorex.makershelper.fragment.mycenter.MyIndexFragment;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.update.UpdateManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

public class MTMainPlatformActivity extends BaseActivity {

    private LinearLayout ll_mall, ll_find, ll_my;
    private ImageButton ib_mall, ib_find, ib_my;
    private TextView tv_mall, tv_find, tv_my;
    /**
     * Filled in onCreate from the saved preferences, using an empty string when a key is absent;
     * being static, other code can read them through the class.
     */
    public static String accessToken, userPhone, realname, idCardNo;
    public static Resources resources;
    private UpdateManager updateManager;
    private MallFragment mallFragment;
    private FindFragment findFragment;
    private MyIndexFragment myFragment;
    /**
     * Finishes this screen when it gets a message whose what equals UpdateManager.FINISH_HOME;
     * every message is then passed on to the default handling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UpdateManager.FINISH_HOME) {
                finish();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainplatform);
        accessToken = VelnoRexPre.getPref(mContext, "accessToken", "");
        userPhone = VelnoRexPre.getPref(mContext, "phonenum", "");
        realname=VelnoRexPre.getPref(mContext, "realid", "");
        idCardNo=VelnoRexPre.getPref(mContext, "codeid", "");
        initView();
        initOnListener();
        setDefaultFragment();
        // 检查新版本(结果写入 isupdate, 强制更新时弹框)
        Constant.map.clear();
        Constant.map.put("sys", "0");
        getNewVersion(Constant.map, false);
    }

    /**
     * Shows a toast and does nothing else when there is no network; otherwise it calls checkUpdate
     * only while UpdateManager.isDown is false.
     */
    private void getUPdate() {
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext, "网络不可用，请检查您的设置");
        } else if (!UpdateManager.isDown) {
            updateManager.checkUpdate();
        }
    }

    /**
     * The value stored through SaveValue as a decimal integer; 0 until something was saved.
     */
    public static int getvalue(Context context) {
        SharedPreferences settings = context.getSharedPreferences("dialogvalue", Context.MODE_PRIVATE);
        // parseInt throws NumberFormatException if SaveValue stored text that is not a decimal
        // integer, such as "" or "1.5".
        return Integer.parseInt(settings.getString("value", "0"));
    }

    public static void SaveValue(Context context, String s) {
        SharedPreferences settings = context.getSharedPreferences("dialogvalue", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("value", s);
        editor.apply();
    }

    private void setDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Always builds a new MallFragment; this runs from onCreate, so a recreated activity gets
        // a fresh instance in the frame.
        mallFragment = new MallFragment();
        // Greys out every tab first so that only the mall tab ends up highlighted.
        resetBtn();
        ib_mall.setImageResource(R.drawable.icon_mall_select);
        tv_mall.setTextColor(Color.parseColor("#1196ec"));
        // replace removes whatever fragment the frame holds and puts this one there.
        transaction.replace(R.id.id_frameLayout_content, mallFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Each case resets all tabs, highlights its own, and reuses the cached fragment if there
        // is one; the replaced fragment is taken out of the frame but stays in its field.
        switch (v.getId()) {
            case R.id.ll_mall:
                resetBtn();
                ib_mall.setImageResource(R.drawable.icon_mall_select);
                tv_mall.setTextColor(Color.parseColor("#1196ec"));
                if (mallFragment == null) {
                    mallFragment = new MallFragment();
                }
                transaction.replace(R.id.id_frameLayout_content, mallFragment);
                break;
            case R.id.ll_find:
                resetBtn();
                ib_find.setImageResource(R.drawable.icon_find_select);
                tv_find.setTextColor(Color.parseColor("#1196ec"));
                if (findFragment == null) {
                    findFragment = new FindFragment();
                }
                transaction.replace(R.id.id_frameLayout_content, findFragment);
                break;
            case R.id.ll_my:
                resetBtn();
                ib_my.setImageResource(R.drawable.icon_my_select);
                tv_my.setTextColor(Color.parseColor("#1196ec"));
                if (myFragment == null) {
                    myFragment = new MyIndexFragment();
                }
                transaction.replace(R.id.id_frameLayout_content, myFragment);
                break;
            default:
                break;
        }
        // Committed for every click; for an unknown view id the transaction is empty.
        transaction.commit();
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

    private void resetBtn() {
        ib_mall.setImageResource(R.drawable.icon_mall_unselect);
        ib_find.setImageResource(R.drawable.icon_find_unselect);
        ib_my.setImageResource(R.drawable.icon_my_unselect);
        tv_mall.setTextColor(Color.parseColor("#7F7F7F"));
        tv_find.setTextColor(Color.parseColor("#7F7F7F"));
        tv_my.setTextColor(Color.parseColor("#7F7F7F"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Time of the last back press that showed the hint. Starting at 0 makes the first press always
     * show the hint, because the current time is far above 2000.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a hint at time t followed by a press at t+1500 gives 1500 ≤ 2000, so the
            // app exits; a press at t+2500 shows the hint again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                CustomToast.makeText(this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Consuming the key stops the default back handling, so the first press does not close
            // the screen.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
