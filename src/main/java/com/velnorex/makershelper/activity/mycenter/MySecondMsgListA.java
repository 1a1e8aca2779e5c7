/*
 * Shows a list of message entries handed in through the intent's "list" extra and lets the user
 * delete them one by one. initView builds the adapter over that list and a swipe menu holding a
 * single delete button, and initListener turns a tap on that button into a removeNotice request
 * keyed by the row's noticeId. The entry is dropped from the list and the adapter notified only
 * after the server reports success, so a failed request leaves the rows as they were. The
 * pull-to-refresh wrapper accepts both gestures but ends each refresh at once.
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
import com.velnorex.makershelper.adapter.mycenter.MyMsgAdapter;
import com.velnorex.makershelper.entity.mycenter.DetailList;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.List;
import java.util.Map;

/**
 * 消息
 */
public class MySecondMsgListA extends BaseActivity {
    private PullToRefreshScrollView pulltorefreshscrollview;
    private int page = 1;
    /**
     * Filled from the launching intent and indexed by list position in both the delete handler and
     * the success callback, so row positions and list indexes have to match.
     */
    private List<DetailList> lists;//返回数据列表
    private MyMsgAdapter myMsgOrNoticeAdapter;
    private SwipeMenuListView sm_listView;
    private TextView mTitleLeft, mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // This must run before initView, because the adapter is created from this list.
        lists = getIntent().getParcelableArrayListExtra("list");
        initView();
        // initListener uses the views looked up in initView, so the three init calls have to keep
        // this order.
        initListener();
        initRefreshListen();
    }

    private void initView() {
        pulltorefreshscrollview = (PullToRefreshScrollView) findViewById(R.id.pulltorefreshscrollview);
        sm_listView = (SwipeMenuListView) findViewById(R.id.sm_listView);
        mTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        mTitle = (TextView) findViewById(R.id.tv_title_content);
        mTitleLeft.setVisibility(View.VISIBLE);
        mTitle.setText(getString(R.string.tv_msg));
        // BOTH allows pull-down and pull-up; the listener set in initRefreshListen answers each
        // direction.
        pulltorefreshscrollview.setMode(PullToRefreshBase.Mode.BOTH);
        pulltorefreshscrollview.setFocusable(false);
        myMsgOrNoticeAdapter = new MyMsgAdapter(this, lists);
        sm_listView.setAdapter(myMsgOrNoticeAdapter);
        // The library calls create to build each row's swipe menu; only one item is added, so
        // index 0 in the menu click handler is this delete button.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(MySecondMsgListA.this);
                deleteItem.setBackground(new ColorDrawable(Color.parseColor( "#d00350" )));
                // Converting 80 dp to pixels keeps the button the same physical width on screens
                // of any density.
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
                        // Constant.map is a static map shared with other screens, so it is cleared
                        // first to keep keys left by earlier requests out of this one.
                        Constant.map.clear();
                        Constant.map.put("noticeId", String.valueOf(lists.get(position).getNoticeId()));
                        // The position is passed along so the success callback removes the same
                        // entry that was swiped.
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
                // Both handlers only end the refresh animation; no request is made, so the list
                // keeps what the intent supplied.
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
        // The dialog shown here is dismissed in both the failure and the success callback.
        showProgressDialog();
        UserHttpManager.getInstance().removeNotice(map, new BaseHttpManager.OnRequestLinstener<Object>() {

            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(MySecondMsgListA.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                dismissProgressDialog();
                // posion is an int, so this resolves to List.remove(int) and removes by index
                // instead of searching for an equal object.
                lists.remove(posion);
                myMsgOrNoticeAdapter.notifyDataSetChanged();
                CustomToast.makeText(MySecondMsgListA.this, getString(R.string.del_success));
            }
        });
    }

    /**
     * Scales dp by the display density and truncates to int, e.g. 80 dp at density 2.0 gives 160
     * px and at density 1.5 gives 120 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
