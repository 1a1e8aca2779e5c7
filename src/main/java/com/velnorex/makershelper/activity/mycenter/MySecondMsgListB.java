/*
 * Displays the notice entries passed in the intent's "list" extra under the notice title, with
 * swipe-to-delete on each row. initView binds a MyNoticeAdapter to that list and installs a
 * one-item swipe menu, and initListener sends a removeNotice request with the chosen row's
 * noticeId when that item is tapped. The local list changes only in the success callback, where
 * the entry is removed by position and the adapter refreshed; on failure the server message is
 * shown as a toast. Pulling in either direction only closes the refresh indicator.
 */
package com.velnorex.makershelper.activity.mycenter;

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
import com.velnorex.makershelper.adapter.mycenter.MyNoticeAdapter;
import com.velnorex.makershelper.entity.mycenter.DetailList;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.List;
import java.util.Map;

/**
 * 通知
 */
public class MySecondMsgListB extends BaseActivity {
    private PullToRefreshScrollView pulltorefreshscrollview;
    private int page = 1;
    /**
     * Comes from the intent and is addressed by row position when deleting, so it must stay
     * aligned with the rows the adapter shows.
     */
    private List<DetailList> lists;//返回数据列表
    private MyNoticeAdapter myMsgOrNoticeAdapter;
    private SwipeMenuListView sm_listView;
    private TextView mTitleLeft, mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Read before initView because the adapter is constructed from this list.
        lists = getIntent().getParcelableArrayListExtra("list");
        initView();
        // The listeners attach to views found in initView, so initView has to come first.
        initListener();
        initRefreshListen();
    }

    private void initView() {
        pulltorefreshscrollview = (PullToRefreshScrollView) findViewById(R.id.pulltorefreshscrollview);
        sm_listView = (SwipeMenuListView) findViewById(R.id.sm_listView);
        mTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        mTitle = (TextView) findViewById(R.id.tv_title_content);
        mTitleLeft.setVisibility(View.VISIBLE);
        mTitle.setText(getString(R.string.tv_notice));
        // BOTH enables pull-down and pull-up; each is handled by the listener set in
        // initRefreshListen.
        pulltorefreshscrollview.setMode(PullToRefreshBase.Mode.BOTH);
        pulltorefreshscrollview.setFocusable(false);
        myMsgOrNoticeAdapter = new MyNoticeAdapter(this, lists);
        sm_listView.setAdapter(myMsgOrNoticeAdapter);
        // create runs for each row's swipe menu and adds exactly one item, which is why the click
        // handler only needs to handle index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(MySecondMsgListB.this);
                deleteItem.setBackground(new ColorDrawable(Color.parseColor( "#d00350" )));
                // 80 dp is converted to pixels so the delete button has the same physical width at
                // any screen density.
                deleteItem.setWidth(dp2px(80));
                deleteItem.setIcon(R.drawable.btn_del);
                menu.addMenuItem(deleteItem);
            }
        };
        sm_listView.setMenuCreator(creator);
    }

    private void initListener() {
        mTitleLeft.setOnClickListener(this);
        sm_listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The static Constant.map is reused by many requests, so clearing it first
                        // keeps this request down to the single noticeId key.
                        Constant.map.clear();
                        Constant.map.put("noticeId", String.valueOf(lists.get(position).getNoticeId()));
                        // Passing the swiped position lets the success callback remove exactly
                        // that entry.
                        delNoticeMsg(Constant.map, position);
                        break;
                }
            }
        });
        sm_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (sm_listView.isOpen()) {//打开状态下不可点击
                }
            }
        });
    }

    private void initRefreshListen() {
        pulltorefreshscrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //下拉刷新
                pulltorefreshscrollview.setMode(PullToRefreshBase.Mode.BOTH);
                // Neither direction issues a request; each handler just ends the refresh, so the
                // data stays as the intent supplied it.
                pulltorefreshscrollview.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //上拉加载
                pulltorefreshscrollview.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
        }
    }

    private void delNoticeMsg(Map<String, String> map, final int posion) {
        // Both callbacks dismiss this dialog before handling the result.
        showProgressDialog();
        UserHttpManager.getInstance().removeNotice(map, new BaseHttpManager.OnRequestLinstener<Object>() {

            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(MySecondMsgListB.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                dismissProgressDialog();
                // Because posion is an int, this calls remove(int) and deletes the entry at that
                // index.
                lists.remove(posion);
                myMsgOrNoticeAdapter.notifyDataSetChanged();
                CustomToast.makeText(MySecondMsgListB.this, getString(R.string.del_success));
            }
        });
    }

    /**
     * Multiplies dp by the display density and truncates, e.g. 80 dp at density 3.0 gives 240 px
     * and at 1.5 gives 120 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
