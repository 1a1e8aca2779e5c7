/*
 * Shows the user's privacy options in a list and sends each change to the server. onCreate builds
 * the list and adapter, then requests the options once through the shared Constant.map and appends
 * whatever comes back. The adapter reports toggles through its BtnListener. The open and close
 * callbacks both pass the option id and new status to postUserPrivateSetting, which reports the
 * result in a toast.
 */
package com.velnorex.makershelper.activity.mycenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.adapter.mycenter.MyprivateAdapter;
import com.velnorex.makershelper.entity.PrivacySettingModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的隐私
 */
public class MyPrivateAvtivity extends BaseActivity {

    private ListView lv_private;
    private TextView tv_title_left,tv_title_content;
    private MyprivateAdapter myprivateAdapter;
    /**
     * The activity itself, used as the context for toasts shown from the request callbacks.
     */
    private Context mContext = this;
    private List<PrivacySettingModel> privacySettingModels;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_private);
        // initView must run first: it creates privacySettingModels and finds tv_title_left, which
        // initListView and initListener then use.
        initView();
        initListView();
        initListener();
        Constant.map.clear();
        getPrivateList(Constant.map);
    }

    private void initView() {
        privacySettingModels= new ArrayList<>();
        lv_private = (ListView) findViewById(R.id.lv_private);
        tv_title_left= (TextView) findViewById(R.id.tv_title_left);
        tv_title_content= (TextView) findViewById(R.id.tv_title_content);
        tv_title_content.setText("隐私设置");
    }

    private void initListener() {
        tv_title_left.setOnClickListener(this);
    }

    private void initListView() {
        // Open and close send the same request; only the status value the adapter passes tells
        // them apart.
        myprivateAdapter = new MyprivateAdapter(this, privacySettingModels, new MyprivateAdapter.BtnListener() {
            @Override
            public void setOpen(int privacyId, int status) {
                postUserPrivateSetting(privacyId, status);
            }

            @Override
            public void setClose(int privacyId, int status) {
                postUserPrivateSetting(privacyId, status);
            }
        });
        lv_private.setAdapter(myprivateAdapter);
    }

    /**
     * 获取隐私设置列表
     *
     * @param map
     */
    public void getPrivateList(Map<String, String> map) {

        UserHttpManager.getInstance().getPrivateList(map, new BaseHttpManager.OnRequestLinstener<PrivacySettingModel.PrivateList>() {

            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(PrivacySettingModel.PrivateList data) {
                // Options are appended only when the reply contains some; an empty list leaves the
                // screen as it is.
                if (data.getData() != null && data.getData().size() > 0) {
                    privacySettingModels.addAll(data.getData());
                    myprivateAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 隐私设置
     *
     * @param privacyId 隐私选项id
     * @param status    隐私状态
     */
    public void postUserPrivateSetting(int privacyId, int status) {
        // The shared map is cleared so only privacyId and status are sent; privacyId 2 with status
        // 1 goes out as the strings "2" and "1".
        Constant.map.clear();
        Constant.map.put("privacyId", privacyId + "");
        Constant.map.put("status", status + "");
        UserHttpManager.getInstance().postUserPrivateSetting(Constant.map,
                new BaseHttpManager.OnRequestLinstener<Object>() {
                    @Override
                    public void onRequestFail(String msg) {
                        CustomToast.makeText(mContext, msg);
                    }

                    @Override
                    public void onRequestSuccess(Object data) {
                        // Success only shows a confirmation; privacySettingModels is not reloaded.
                        CustomToast.makeText(mContext, "设置成功");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's click handling runs first, then the back arrow closes this screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
        }
    }

}
