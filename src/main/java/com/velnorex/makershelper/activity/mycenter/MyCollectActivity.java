/*
 * Shows the user's collected items in a swipe-to-delete list inside a pull-to-refresh scroll view,
 * with a search bar that filters them by name. Every load goes through getCollectList with the
 * shared Constant.map holding objName and currentPage. page tracks the last page requested, and
 * requestSeq numbers the requests so only the newest reply fills the list. The first load in
 * onCreate, typing, and pull-down all restart from page 1, while pull-up asks for the next page
 * using the same search text. Tapping a row's delete item calls revokeCollect, which removes the
 * matching row once the server confirms.
 */
package com.velnorex.makershelper.activity.mycenter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.velnorex.makershelper.adapter.mycenter.MyCollectAdapter;
import com.velnorex.makershelper.entity.mycenter.CollectList;
import com.velnorex.makershelper.entity.mycenter.CollectmModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCollectActivity extends BaseActivity {
    private LinearLayout ll_search_action;
    private TextView btn_revoke, tv_title, tv_warning;
    private ImageView icon_search, btn_back;
    private boolean check = false;
    private EditText et_search_action;
    /**
     * Rows currently shown; the adapter is built on this same list, so it is only changed in place
     * and followed by notifyDataSetChanged, never reassigned.
     */
    private List<CollectList> list;
    private MyCollectAdapter myCollectAdapter;
    private SwipeMenuListView sm_listView;
    /**
     * Page last requested, starting at 1; pull-up raises it before sending, and a failed newest
     * request lowers it again, so a retry asks for the same page.
     */
    private int page = 1;
    /**
     * Counter raised by every getCollectList call; each callback compares its own number with it
     * to tell whether a newer request has started since.
     */
    private int requestSeq = 0;

    /**
     * 上拉下拉
     */
    private PullToRefreshScrollView pulltorefreshscrollview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_list);
        initView();
        initListener();
        // Constant.map is shared with the other screens and handlers that clear and refill it, so
        // it is emptied before this screen's two parameters are set; an empty objName asks for the
        // unfiltered first page.
        Constant.map.clear();
        Constant.map.put("objName", "");
        Constant.map.put("currentPage", page + "");
        getCollectList(Constant.map);
        initRefreshListen();
    }

    private void initView() {
        list = new ArrayList<CollectList>();
        ll_search_action = (LinearLayout) findViewById(R.id.ll_search_action);
        btn_revoke = (TextView) findViewById(R.id.btn_revoke);
        et_search_action = (EditText) findViewById(R.id.et_search_action);
        tv_title = (TextView) findViewById(R.id.tv_title);
        icon_search = (ImageView) findViewById(R.id.icon_search);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        sm_listView = (SwipeMenuListView) findViewById(R.id.sm_listView);
        tv_warning = (TextView) findViewById(R.id.tv_warning);
        pulltorefreshscrollview = (PullToRefreshScrollView) findViewById(R.id.pulltorefreshscrollview);
        // BOTH enables pull-down refresh and pull-up load-more; the success handler narrows it to
        // PULL_FROM_START once the last page is reached.
        pulltorefreshscrollview.setMode(PullToRefreshBase.Mode.BOTH);
        pulltorefreshscrollview.setFocusable(false);
        // 设置分割线颜色
        sm_listView.setDivider(new ColorDrawable(Color.parseColor("#eeeeee")));
        // 设置分割线高度
        sm_listView.setDividerHeight(dp2px(10));
        // The adapter is handed the same list, and the same Constant.map object that this screen
        // keeps clearing and refilling.
        myCollectAdapter = new MyCollectAdapter(MyCollectActivity.this, list, Constant.map);
        sm_listView.setAdapter(myCollectAdapter);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        MyCollectActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color
                        .parseColor("#d00350")));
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
        btn_back.setOnClickListener(this);
        icon_search.setOnClickListener(this);
        btn_revoke.setOnClickListener(this);
        // step 2. listener item click event
        sm_listView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, SwipeMenu menu,
                                                int index) {
                        switch (index) {
                            case 0:
                                Constant.map.clear();
                                // Only the swiped row's objId is sent; the success callback drops
                                // the row with that objId.
                                Constant.map.put("objId", String.valueOf(list.get(position).getObjId()));
                                revokeCollect(Constant.map);
                                break;
                        }
                    }
                });
        // set OnItemClickListener
        sm_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (sm_listView.isOpen()) {
                }
            }
        });
        // The watcher starts a request on each change, so any edit to the search text reloads from
        // page 1.
        et_search_action.addTextChangedListener(textWatcher);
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
                        // Restores pull-up, which reaching the last page may have switched off;
                        // the rows are cleared at once and the current search text stays as the
                        // filter.
                        pulltorefreshscrollview.setMode(PullToRefreshBase.Mode.BOTH);
                        list.clear();
                        myCollectAdapter.notifyDataSetChanged();
                        page = 1;
                        Constant.map.clear();
                        Constant.map.put("objName", et_search_action.getText().toString());
                        Constant.map.put("currentPage", page + "");

                        getCollectList(Constant.map);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Load-more sends the current search text, so the next page matches the
                        // rows already shown.
                        page++;
                        Constant.map.clear();
                        Constant.map.put("objName", et_search_action.getText().toString());
                        Constant.map.put("currentPage", page + "");
                        getCollectList(Constant.map);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.icon_search:
                // Swaps the title bar for the search bar; the back button is hidden, so btn_revoke
                // is the way out of search mode.
                tv_title.setVisibility(View.GONE);
                icon_search.setVisibility(View.GONE);
                btn_back.setVisibility(View.GONE);
                btn_revoke.setVisibility(View.VISIBLE);
                ll_search_action.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_revoke:
                // Closing search only toggles visibility; the typed text stays in
                // et_search_action, so later pulls still filter by it.
                btn_revoke.setVisibility(View.INVISIBLE);
                ll_search_action.setVisibility(View.GONE);
                btn_back.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.VISIBLE);
                icon_search.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Runs a fresh search on every character change: it empties the list, resets page to 1 and
     * requests the first page for the full current text. Fast typing can leave several requests in
     * flight, and requestSeq lets only the last of them fill the list.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString() != null) {
                pulltorefreshscrollview.setMode(PullToRefreshBase.Mode.BOTH);
                list.clear();
                myCollectAdapter.notifyDataSetChanged();
                page = 1;
                Constant.map.clear();
                Constant.map.put("objName", s.toString());
                Constant.map.put("currentPage", page + "");
                getCollectList(Constant.map);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private int dp2px(int dp) {
        // Converts density-independent pixels to whole pixels for this display; at density 2.0, 80
        // dp becomes 160 px and 10 dp becomes 20 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 获取收藏列表
     *
     * @param map
     */
    private void getCollectList(Map<String, String> map) {
        // Taken before sending so the callbacks can compare it with requestSeq; typing "a" then
        // "ab" sends requests 1 and 2, and a late reply to 1 is dropped because requestSeq is then
        // 2.
        final int seq = ++requestSeq;
        UserHttpManager.getInstance().getCollectList(map, new BaseHttpManager.OnRequestLinstener<CollectmModel>() {

            @Override
            public void onRequestFail(String msg) {
                pulltorefreshscrollview.onRefreshComplete();
                // Only the newest request rolls page back, and never below 1; a failed load of
                // page 3 sets page to 2, so the next pull-up asks for page 3 again.
                if (seq == requestSeq && page > 1) {
                    page--;
                }
                CustomToast.makeText(MyCollectActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(CollectmModel data) {
                // A reply to an older request is ignored completely, including the refresh
                // completion, because the newer request completes the refresh itself.
                if (seq != requestSeq) {
                    return;
                }
                pulltorefreshscrollview.onRefreshComplete();
                if (data != null && data.getCollectList().size() > 0) {
                    // When the returned page is the last one, pull-up is turned off so no page
                    // past the end is requested; pull-down or a new search turns it back on.
                    if (data.getPage().getCurrentPage() == data.getPage().getTotalPage()) {
                        pulltorefreshscrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    // Rows are appended; every path that starts from page 1 has already cleared
                    // the list, so a new search shows only its own results.
                    list.addAll(data.getCollectList());
                    myCollectAdapter.notifyDataSetChanged();
                    tv_warning.setVisibility(View.GONE);
                    sm_listView.setVisibility(View.VISIBLE);
                } else {
                    sm_listView.setVisibility(View.GONE);
                    tv_warning.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * 取消商品收藏
     *
     * @param map
     */
    private void revokeCollect(Map<String, String> map) {
        // Read before the request because Constant.map is shared and may be cleared for another
        // request before this reply arrives.
        final String objId = map.get("objId");
        UserHttpManager.getInstance().revokeCollect(map,
                new BaseHttpManager.OnRequestLinstener<Object>() {

                    @Override
                    public void onRequestFail(String msg) {
                        CustomToast.makeText(MyCollectActivity.this, msg);
                    }

                    @Override
                    public void onRequestSuccess(Object data) {
                        // Removes the row of the revoked objId, since the list may have changed
                        // since the menu item was tapped.
                        for (int i = 0; i < list.size(); i++) {
                            // Compared as strings because objId went into the map through
                            // String.valueOf; only the first matching row is removed.
                            if (String.valueOf(list.get(i).getObjId()).equals(objId)) {
                                list.remove(i);
                                break;
                            }
                        }
                        myCollectAdapter.notifyDataSetChanged();
                        CustomToast.makeText(MyCollectActivity.this, "取消商品收藏成功");
                        }
                });
    }
}
