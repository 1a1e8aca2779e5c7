/*
 * Shows the settings screen and handles each of its rows from a single click handler. Layout
 * lookup and the update-row state run once in onCreate, while the cache size is recomputed on
 * every onResume and again after a confirmed clear. The update check and the about page reuse the
 * shared Constant.map and base-class helpers such as getNewVersion and gotoActivity. Logout is a
 * confirm dialog that broadcasts an event, overwrites the stored login values, empties one local
 * table and then moves to the login screen.
 */
package com.velnorex.makershelper.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.mall.WebViewActivity;
import com.velnorex.makershelper.activity.mycenter.MyPrivateAvtivity;
import com.velnorex.makershelper.db.MTMakerDataBaseHelper;
import com.velnorex.makershelper.entity.MyEvent;
import com.velnorex.makershelper.filemanager.DataCleanManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.widget.CustomDialog;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity {

    private RelativeLayout mAboutLayout;
    private RelativeLayout mUpdateLayout;
    private RelativeLayout private_setting;
    private RelativeLayout mCacheLayout;
    private TextView update_text, cacheText;
    private TextView btn_logout;
    private TextView tv_title_left, tv_title_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initListener();
    }

    private void initView() {
        update_text = (TextView) findViewById(R.id.update_text);
        btn_logout = (TextView) findViewById(R.id.btn_logout);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_content.setText("设置");
        mAboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
        mUpdateLayout = (RelativeLayout) findViewById(R.id.update_layout);
        mCacheLayout = (RelativeLayout) findViewById(R.id.cache_layout);
        cacheText = (TextView) findViewById(R.id.cache_text);
        private_setting = (RelativeLayout) findViewById(R.id.private_setting);
        mUpdateLayout.setEnabled(true);
        // The "isupdate" flag defaults to false when it was never stored, so the row is disabled
        // unless something earlier saved true.
        boolean isUpdate = VelnoRexPre.getPref(this, "isupdate", false);
        if (isUpdate) {
            update_text.setText("有新版本更新");
        } else {
            update_text.setText("已经是最新版本");
            // A disabled row stops delivering clicks, so the update_layout case in onClick only
            // runs when a newer version was flagged.
            mUpdateLayout.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this in onResume rather than onCreate refreshes the figure whenever the user
        // returns from another screen.
        getCacheSize();
    }

    private void getCacheSize() {
        try {
            String cacheSize = DataCleanManager.getTotalCacheSize(this);
            cacheText.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {
        // Each listener is this activity, so every click is routed through the single onClick
        // below and told apart by view id.
        btn_logout.setOnClickListener(this);
        tv_title_left.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);
        mUpdateLayout.setOnClickListener(this);
        mCacheLayout.setOnClickListener(this);
        private_setting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.about_layout:
                Bundle bd = new Bundle();
                bd.putString("url", Constant.BASE_URL + "html/sys/about");
                gotoActivity(WebViewActivity.class, bd);
                break;
            case R.id.update_layout:
                // Constant.map is shared static state, so it is cleared first to drop keys left by
                // earlier requests before "sys" is added.
                Constant.map.clear();
                Constant.map.put("sys", "0");
                getNewVersion(Constant.map, true);
                break;
            case R.id.cache_layout:
                new CustomDialog.Builder(this).setTitle("提示").setMessage("确认清除缓存？")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The size is read again right after clearing so the label shows
                                // the new total without waiting for onResume.
                                DataCleanManager.clearAllCache(SettingActivity.this);
                                getCacheSize();
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
                break;
            case R.id.private_setting:
                gotoActivity(MyPrivateAvtivity.class);
                break;
            case R.id.btn_logout:
                mdialog();
                break;
        }
    }

    /**
     * Builds the logout confirmation; cancel has no listener, so it only closes the dialog.
     */
    private void mdialog() {
        new CustomDialog.Builder(this).setTitle("提示").setMessage("是否确认退出?")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 在此退出
                        EventBus.getDefault().post(new MyEvent("loginOut"));
                        // String keys are overwritten with an empty string and numeric keys with 0
                        // rather than removed, so later reads get these values instead of their
                        // defaults.
                        VelnoRexPre.setPref(SettingActivity.this, "accessToken", "");
                        VelnoRexPre.setPref(SettingActivity.this, "codeid", "");
                        VelnoRexPre.setPref(SettingActivity.this, "useremail", "");
                        VelnoRexPre.setPref(SettingActivity.this, "CreditCurrentLevel", 0);
                        VelnoRexPre.setPref(SettingActivity.this, "whiteType", 0);
                        VelnoRexPre.setPref(SettingActivity.this, "realid", "");
                        VelnoRexPre.setPref(SettingActivity.this, "tradestatus", 0);
                        // Deletes every locally stored row under the given table name through the
                        // shared database helper instance.
                        MTMakerDataBaseHelper.getInstants().deleteAllDataOfLocal("authnav_table_name");
                        gotoActivity(MTLoginActivity.class);
                        // Finishing after starting the login screen takes this screen off the back
                        // stack.
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

}
