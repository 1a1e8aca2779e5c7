/*
 * Shows the user's notices, grouped by type, in a swipe-to-delete list inside a pull-to-refresh
 * scroll view. The first load runs once from onResume. Pull-down reloads page 1 and replaces the
 * rows, and pull-up requests the next page and appends it; both go through getNoticeList, which
 * writes currentPage into the shared Constant.map. Tapping a row opens a second-level list chosen
 * by the type of the row's first entry and passes it that row's entries. Tapping a row's delete
 * item asks the server to remove that type and then drops the row.
 */
package com.velnorex.makershelper.activity.mycenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.adapter.mycenter.MyMsgOrNoticeAdapter;
import com.velnorex.makershelper.entity.mycenter.DetailList;
import com.velnorex.makershelper.entity.mycenter.NoticeModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyMsgCenterActivity extends BaseActivity {

    private TextView mTitleLeft, mTitle;
    private List<NoticeModel> noticeModelList;
    private MyMsgOrNoticeAdapter myMsgOrNoticeAdapter;
    private SwipeMenuListView sm_listView;
    private PullToRefreshScrollView pulltorefreshscrollview;

    /**
     * Page last requested; only a failed load-more rolls it back, so a retry asks for the same
     * page.
     */
    private int page = 1;
    /**
     * Limits the onResume load to the first resume, so coming back from a second-level list keeps
     * the rows already loaded.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgnotice_index);
        initView();
        initListener();
        initRefreshListen();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            // Both getNoticeList callbacks dismiss this dialog; the map is cleared so no keys left
            // by another request are sent with this one.
            showProgressDialog();
            noticeModelList.clear();
            Constant.map.clear();
            getNoticeList(Constant.map, false);
            isFirst = false;
        }
    }

    private void initView() {
        noticeModelList = new ArrayList<>();
        pulltorefreshscrollview = (PullToRefreshScrollView) findViewById(R.id.pulltorefreshscrollview);
        sm_listView = (SwipeMenuListView) findViewById(R.id.sm_listView);
        mTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        mTitle = (TextView) findViewById(R.id.tv_title_content);

        mTitleLeft.setVisibility(View.VISIBLE);
        mTitle.setText(getString(R.string.tv_msg_center));

        // BOTH stays in force here, since this screen never changes the mode again, so pull-up
        // remains available at every page.
        pulltorefreshscrollview.setMode(PullToRefreshBase.Mode.BOTH);
        pulltorefreshscrollview.setFocusable(false);
        myMsgOrNoticeAdapter = new MyMsgOrNoticeAdapter(this, noticeModelList);
        sm_listView.setAdapter(myMsgOrNoticeAdapter);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(MyMsgCenterActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#d00350")));
                // set item width
                deleteItem.setWidth(dp2px(80));
                // set a icon
                deleteItem.setIcon(R.drawable.btn_del);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        sm_listView.setMenuCreator(creator);
    }

    private void initListener() {
        mTitleLeft.setOnClickListener(this);

        // step 2. listener item click event
        sm_listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        Constant.map.clear();
                        // A row stands for one group; the businessType of its first entry is sent
                        // as businessId to identify the group to remove.
                        Constant.map.put("businessId", String.valueOf(noticeModelList.get(position).getList().get(0).getBusinessType()));
                        // position is passed on so the success callback knows which row to drop.
                        delMsgType(Constant.map, position);
                        break;
                }
            }
        });

        // set SwipeListener
        sm_listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        // set OnItemClickListener
        sm_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps are ignored while the row's swipe menu is open.
                if (!sm_listView.isOpen()) {
                    // 按通知类型打开对应的二级消息列表
                    int noticeType = noticeModelList.get(position).getList().get(0).getNoticeType();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Types 1, 2 and 3 each map to their own second-level activity, addressed by
                    // package and class name.
                    switch (noticeType) {
                        case 1:
                            intent.setClassName("com.velnorex.makershelper", "com.velnorex.makershelper.activity.mycenter.MySecondMsgListA");
                            break;

                        case 2:
                            intent.setClassName("com.velnorex.makershelper", "com.velnorex.makershelper.activity.mycenter.MySecondMsgListB");
                            break;

                        case 3:
                            intent.setClassName("com.velnorex.makershelper", "com.velnorex.makershelper.activity.mycenter.MySecondMsgListC");
                            break;
                    }

                    // The whole group is passed under the key "list".
                    bundle.putParcelableArrayList("list", noticeModelList.get(position).getList());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    enterAnim();
                }
            }
        });
    }

    /**
     * 下拉刷新,上拉加载更多
     */
    private void initRefreshListen() {
        pulltorefreshscrollview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Results replace the list on success, so it is kept until page 1 has
                        // arrived.
                        page = 1;
                        // Only currentPage is sent; getNoticeList adds it to the cleared map.
                        Constant.map.clear();
                        getNoticeList(Constant.map, false);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Raised before the request; getNoticeList lowers it again if this load
                        // fails.
                        page++;
                        Constant.map.clear();
                        getNoticeList(Constant.map, true);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                onBackPressed();
                break;
        }
    }

    /**
     * 获取通知
     */
    private void getNoticeList(Map<String, String> map, final boolean isLoad) {
        // Written into the caller's map, so callers only need to clear it; after two pull-ups page
        // is 3, and currentPage is sent as "3".
        map.put("currentPage", String.valueOf(page));
        UserHttpManager.getInstance().getNoticeList(map,
                new BaseHttpManager.OnRequestLinstener<NoticeModel.NoticeList>() {

                    @Override
                    public void onRequestFail(String msg) {
                        dismissProgressDialog();
                        pulltorefreshscrollview.onRefreshComplete();
                        // Only a load-more rolls page back; a failed refresh leaves page at 1.
                        if (isLoad) {
                            page--;
                        }
                        CustomToast.makeText(MyMsgCenterActivity.this, msg);
                    }

                    @Override
                    public void onRequestSuccess(NoticeModel.NoticeList data) {
                        dismissProgressDialog();
                        pulltorefreshscrollview.onRefreshComplete();
                        // A null reply leaves the rows unchanged; the dialog and refresh indicator
                        // have already been dismissed above.
                        if (data != null) {
                            // For a refresh the old rows are dropped here, right before the new
                            // page is added; for load-more the new rows follow the existing ones.
                            if (!isLoad) {
                                noticeModelList.clear();
                            }
                            noticeModelList.addAll(data.getData());
                            myMsgOrNoticeAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * 删除消息类型
     */
    private void delMsgType(Map<String, String> map, final int position) {
        // Shown for the length of the request; both callbacks dismiss it.
        showProgressDialog();
        UserHttpManager.getInstance().removeNoticeType(map,
                new BaseHttpManager.OnRequestLinstener<Object>() {

                    @Override
                    public void onRequestFail(String msg) {
                        dismissProgressDialog();
                        CustomToast.makeText(MyMsgCenterActivity.this, msg);
                    }

                    @Override
                    public void onRequestSuccess(Object data) {
                        dismissProgressDialog();
                        // Removes the row at the position captured when the delete item was
                        // tapped.
                        noticeModelList.remove(position);
                        myMsgOrNoticeAdapter.notifyDataSetChanged();
                        CustomToast.makeText(MyMsgCenterActivity.this, getString(R.string.del_success));
                    }
                });
    }

    private int dp2px(int dp) {
        // Converts dp to whole pixels for this display; at density 3.0, 80 dp is 240 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
