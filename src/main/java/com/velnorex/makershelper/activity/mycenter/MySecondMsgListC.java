/*
 * Shows the message entries passed in the intent's "list" extra with a MyNewsAdapter, deleting an
 * entry through a long-press context menu instead of a swipe. initListener registers a context
 * menu with one item of id 0, and onContextItemSelected reads the pressed row's position from the
 * menu info, puts that row's noticeId into Constant.map and calls delNoticeMsg. The row is removed
 * from the list and the adapter refreshed only when removeNotice succeeds; a failure shows the
 * server message. Pulling in either direction only ends the refresh indicator.
 */
package com.velnorex.makershelper.activity.mycenter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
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
import com.velnorex.makershelper.adapter.mycenter.MyNewsAdapter;
import com.velnorex.makershelper.entity.mycenter.DetailList;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.pop.PopDelNewsDialog;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MySecondMsgListC extends BaseActivity {
    private PullToRefreshScrollView pulltorefreshscrollview;
    private int page = 1;
    /**
     * Supplied by the intent and indexed by row position in the delete paths, so positions and
     * list indexes must line up.
     */
    private List<DetailList> lists;//返回数据列表
    private MyNewsAdapter myMsgOrNoticeAdapter;
    private SwipeMenuListView sm_listView;
    private TextView mTitleLeft, mTitle;
    private PopDelNewsDialog popDelNewsDialog;
    private List<String> strings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // This must come before initView, which creates the adapter from this list.
        lists = getIntent().getParcelableArrayListExtra("list");
        initView();
        // initListener attaches to views found in initView, so the order of these calls matters.
        initListener();
        initRefreshListen();
    }

    private void initView() {
        strings = new ArrayList<String>();
        strings.add("删除");
        pulltorefreshscrollview = (PullToRefreshScrollView) findViewById(R.id.pulltorefreshscrollview);
        sm_listView = (SwipeMenuListView) findViewById(R.id.sm_listView);
        mTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        mTitle = (TextView) findViewById(R.id.tv_title_content);
        mTitleLeft.setVisibility(View.VISIBLE);
        mTitle.setText(getString(R.string.tv_msg));
        // BOTH allows pull-down and pull-up, each handled in initRefreshListen.
        pulltorefreshscrollview.setMode(PullToRefreshBase.Mode.BOTH);
        pulltorefreshscrollview.setFocusable(false);
        myMsgOrNoticeAdapter = new MyNewsAdapter(this, lists);
        sm_listView.setAdapter(myMsgOrNoticeAdapter);
        new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(MySecondMsgListC.this);
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#d00350")));
                deleteItem.setWidth(dp2px(80));
                deleteItem.setIcon(R.drawable.btn_del);
                menu.addMenuItem(deleteItem);
            }
        };
        // Swipe menu is disabled here; deletion goes through the context menu
        sm_listView.setMenuCreator(null);
    }

    private void initListener() {
        mTitleLeft.setOnClickListener(this);
        // Index 0 is the delete action in the same key-and-request sequence the context menu uses.
        sm_listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        Constant.map.clear();
                        // Constant.map is a static map shared across screens; clearing it first
                        // keeps earlier keys out of this request.
                        Constant.map.put("noticeId", String.valueOf(lists.get(position).getNoticeId()));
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
        // Every long-press on a row builds a menu with one entry whose item id is 0, the value
        // onContextItemSelected checks.
        sm_listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(0,0,0,"删除");
            }
        });


    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // For a list view the menu info is an AdapterContextMenuInfo, whose position is the
        // long-pressed row's index into lists.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 0) {
            // The map is cleared before the noticeId goes in so no keys from another request are
            // sent along.
            Constant.map.clear();
            Constant.map.put("noticeId", String.valueOf(lists.get(info.position).getNoticeId()));
            // info.position is passed on so the success callback removes the same entry that was
            // long-pressed.
            delNoticeMsg(Constant.map, info.position);
        }
        // The result of the base class is returned even after a delete has started.
        return super.onContextItemSelected(item);
    }

    private void initRefreshListen() {
        pulltorefreshscrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //下拉刷新
                pulltorefreshscrollview.setMode(PullToRefreshBase.Mode.BOTH);
                // Neither handler makes a request; each only ends the refresh animation, so the
                // list keeps what the intent supplied.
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
        // The dialog is dismissed in both the failure and the success callback.
        showProgressDialog();
        UserHttpManager.getInstance().removeNotice(map, new BaseHttpManager.OnRequestLinstener<Object>() {

            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(MySecondMsgListC.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                dismissProgressDialog();
                // posion is an int, so this is remove(int) and drops the entry at that index.
                lists.remove(posion);
                myMsgOrNoticeAdapter.notifyDataSetChanged();
                CustomToast.makeText(MySecondMsgListC.this, getString(R.string.del_success));
            }
        });
    }

    /**
     * Multiplies dp by the display density and truncates to int, e.g. 80 dp at density 2.0 gives
     * 160 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
