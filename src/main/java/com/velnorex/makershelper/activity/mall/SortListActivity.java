/*
 * Loads the product category tree once from the server and shows it as a two-level list that stays
 * fully expanded. The network callback appends to the same sortModels list the adapter was built
 * on and then notifies it, so adapter positions and the list used in the child click always match.
 * Group taps are consumed, and groups are expanded in code after loading; a child tap opens a web
 * page for that child's category id.
 */
package com.velnorex.makershelper.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.adapter.mall.SortListAdapter;
import com.velnorex.makershelper.entity.mall.SortModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.ProductHttpManager;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SortListActivity extends BaseActivity{
    private TextView tv_title_content;
    private ImageView tv_title_left;
    private ExpandableListView ev_sortlist;
    private SortListAdapter sortListAdapter;

    /**
     * Backing list shared with SortListAdapter; it is only ever appended to, so group and child
     * positions index it directly.
     */
    private List<SortModel> sortModels;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_sort_list);
        sortModels = new ArrayList<>();

        initView();
        initListener();
        // Constant.map is shared with other requests (sendValiCode fills it too), so it is cleared
        // first to send the category request with no leftover parameters.
        Constant.map.clear();
        getSortList(Constant.map);
        sortListAdapter = new SortListAdapter(this,sortModels);
        ev_sortlist.setAdapter(sortListAdapter);
        ev_sortlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                sortListAdapter.getChild(groupPosition,childPosition);
                Intent intent = new Intent();
                // Positions map straight onto sortModels because the adapter holds this same list;
                // for the second child of the first group this reads
                // sortModels.get(0).getChildList().get(1).
                int categoryId = sortModels.get(groupPosition).getChildList().get(childPosition).getCategoryId();
                intent.setClass(SortListActivity.this,WebViewActivity.class);
                // The category id goes into the query string, so id 12 gives BASE_URL followed by
                // "html/shop/proCategory?categoryId=12&titleBar=1".
                intent.putExtra("url",Constant.BASE_URL + "html/shop/proCategory?categoryId="+categoryId+"&titleBar=1");
                startActivity(intent);
                return true;
            }
        });
    }

    private void initView() {
        tv_title_left = (ImageView) findViewById(R.id.tv_title_left);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        ev_sortlist = (ExpandableListView) findViewById(R.id.ev_sortlist);
        tv_title_content.setText("全部分类");
        // Passing null removes the default expand/collapse arrow, which would be misleading since
        // groups cannot be toggled.
        ev_sortlist.setGroupIndicator(null);
        ev_sortlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true marks the click as handled, so tapping a group header never
                // collapses or expands it.
                return true;
            }
        });
    }

    private void initListener() {
        tv_title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取分类信息列表
     */
    private void getSortList(final HashMap<String,String> map) {
        ProductHttpManager.getInstance().getSortList(map, new BaseHttpManager.OnRequestLinstener<SortModel.SortList>() {
            /**
             * 请求网络失败
             *
             * @param msg
             */
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(SortListActivity.this,msg);
            }

            /**
             * 请求网络成功
             *
             * @param data
             */
            @Override
            public void onRequestSuccess(SortModel.SortList data) {
                // A null or empty result leaves the list empty without any message to the user.
                if (data != null && data.getData().size() > 0) {
                    sortModels.addAll(data.getData());
                    sortListAdapter.notifyDataSetChanged();
                    int count = ev_sortlist.getCount();
                    // Every loaded group is expanded here, because users have no way to expand a
                    // group themselves.
                    for (int i = 0; i < count; i++) {// 展开全部group
                        ev_sortlist.expandGroup(i);
                    }
                }
            }
        });
    }

}
