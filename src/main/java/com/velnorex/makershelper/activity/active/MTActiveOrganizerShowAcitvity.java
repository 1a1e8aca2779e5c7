/*
 * Shows the organizers of one activity in a grid and opens UserDetailInfoActivity for the
 * organizer that is tapped. onCreate reads the activity id "aid", which is 0 when absent. initView
 * binds the adapter to the shared mOrganizerses list and starts loadData. loadData sends the id in
 * Constant.map, appends the returned organizers to that list, and refreshes the adapter and the
 * title count. The click handler reads the same list by grid position.
 */
package com.velnorex.makershelper.activity.active;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.mycenter.UserDetailInfoActivity;
import com.velnorex.makershelper.adapter.active.ActiveGridAdapter;
import com.velnorex.makershelper.entity.active.ActiveOrganizersModel;
import com.velnorex.makershelper.entity.active.Organizers;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;

import java.util.ArrayList;

public class MTActiveOrganizerShowAcitvity extends BaseActivity{

    private TextView mBackTv;
    private TextView mTitleTv;
    GridView org_grid;

    private int aid;

    /**
     * The adapter holds this same list, so appending to it and calling notifyDataSetChanged
     * updates the grid, and grid positions equal list indexes.
     */
    ArrayList<Organizers> mOrganizerses = new ArrayList<>();
    ActiveGridAdapter mActiveGridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_organizer_layout);

        aid = getIntent().getIntExtra("aid",0);

        initView();
        initListener();
    }

    private void initListener() {
        mBackTv.setOnClickListener(this);

        org_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("hcc","点击了-->" + mOrganizerses.get(position).getName());

                Organizers organizers = mOrganizerses.get(position);
                    Bundle bundle = new Bundle();
                    // An organizer with uid 0 is passed on as hisUid -1; every other uid is passed
                    // through unchanged.
                    if (organizers.getUid() == 0) {
                        bundle.putInt("hisUid", -1);
                    } else {
                        bundle.putInt("hisUid", organizers.getUid());
                    }
                    bundle.putString("userName", organizers.getName());
                    Intent intent = new Intent(MTActiveOrganizerShowAcitvity.this, UserDetailInfoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
            }
        });

    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);

        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("组织者");

        org_grid = (GridView) findViewById(R.id.org_grid);
        mActiveGridAdapter = new ActiveGridAdapter(this, mOrganizerses, true);
        org_grid.setAdapter(mActiveGridAdapter);

        loadData();

    }

    /***
     *  加载本活动的组织者
     */
    private void loadData() {
        showProgressDialog();
        // The shared static map is cleared so that only "aid" is sent with this request.
        Constant.map.clear();
        Constant.map.put("aid", "" + aid);
        ActiveHttpManager.getInstance().getOrganizerList(Constant.map, new BaseHttpManager.OnRequestLinstener<ActiveOrganizersModel>() {
            @Override
            public void onRequestFail(String msg) {
                // On failure only the progress dialog closes; the grid stays empty and the title
                // keeps "组织者".
                dismissProgressDialog();
            }

            @Override
            public void onRequestSuccess(ActiveOrganizersModel data) {
                dismissProgressDialog();
                // Results are appended without clearing the list first; the title then shows the
                // count, e.g. "组织者(4人)" for four organizers.
                mOrganizerses.addAll(data.getData());
                mTitleTv.setText("组织者("+data.getData().size()+"人)");
                mActiveGridAdapter.notifyDataSetChanged();
            }
        });
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
