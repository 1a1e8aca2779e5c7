/*
 * Searches news as the user types and shows the matches in a paged list with refresh and
 * load-more. Each text change, refresh and load-more writes the query word and page into the
 * shared Constant.map and passes it to getVideoList, which sends the newsList request. Each
 * request takes a new number from requestSeq, and a reply is applied only if no later request has
 * been sent since, so a slow reply to an older query cannot overwrite newer results. totalNetPage
 * from the last current reply that carries page info bounds load-more.
 */
package com.velnorex.makershelper.activity.news;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.adapter.news.MTNewsAdapter;
import com.velnorex.makershelper.entity.informate.MTNewsModel;
import com.velnorex.makershelper.entity.informate.MTNewsResultModel;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.recycleview.XRecyclerView;

import java.util.ArrayList;
import java.util.Map;

public class MTNewsSearchActivity extends BaseActivity implements XRecyclerView.LoadingListener, MTNewsAdapter.RecyclerViewOnItemClickListener {
    private TextView mBackTv;
    private TextView mTitleTv;
    private XRecyclerView mRecyclerView;
    /**
     * Query input; each change to its text starts a new first-page search.
     */
    private EditText sh;
    private int currentPage;
    private int totalNetPage;
    private ArrayList<MTNewsModel> mtNewsModels = new ArrayList<MTNewsModel>();
    private MTNewsAdapter mtNewsAdapter;
    private TextView tv_noresult;
    /**
     * Query word sent as "wd"; an empty query is sent as the text "null", which is also the value
     * before anything is typed.
     */
    private String searchStr = "null";
    /**
     * Count of requests sent; its latest value marks the one request whose reply is still applied.
     */
    private int requestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_news_layout);
        initView();
        initListener();
    }


    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("搜索");
        mRecyclerView = (XRecyclerView) findViewById(R.id.grid_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mtNewsAdapter = new MTNewsAdapter(this, mtNewsModels);
        mRecyclerView.setAdapter(mtNewsAdapter);
        tv_noresult = (TextView) findViewById(R.id.tv_noresult);
        sh = (EditText) findViewById(R.id.sh);
        sh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString() == null) {
                    tv_noresult.setVisibility(View.GONE);
                } else {
                    // Line breaks are stripped so an entered newline does not become part of the
                    // query.
                    searchStr = s.toString().replace("\n", "");
                    if (searchStr.equals("")) {
                        // Clearing the box therefore still sends a request, with "null" as the
                        // word.
                        searchStr = "null";
                    }
                    Constant.map.clear();
                    Constant.map.put("wd", searchStr);
                    // A new query always starts again from the first page.
                    currentPage = 1;
                    Constant.map.put("currentPage", currentPage + "");
                    // Sent on every change with no delay, so fast typing sends one request per
                    // change; the requestSeq check in getVideoList drops replies to all but the
                    // newest.
                    getVideoList(Constant.map, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initListener() {
        mBackTv.setOnClickListener(this);
        mRecyclerView.setLoadingListener(this);
        mtNewsAdapter.setRecyclerViewOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();

                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        Constant.map.clear();
        // Rebuilds the map with the current word, because other requests may have changed the
        // shared map since the last search.
        Constant.map.put("wd", searchStr);
        Constant.map.put("currentPage", currentPage + "");
        getVideoList(Constant.map, false);
    }

    @Override
    public void onLoadMore() {
        currentPage++;
        // The map is filled before the bound check, so even when no request goes out it already
        // holds the next page number.
        Constant.map.clear();
        Constant.map.put("wd", searchStr);
        Constant.map.put("currentPage", currentPage + "");
        // With totalNetPage 2 and currentPage 2 the increment gives 3, past the end, so no request
        // is sent and the list is marked as having no more.
        if (currentPage > totalNetPage) {
            mRecyclerView.setNoMore(true);
        } else {
            getVideoList(Constant.map, true);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        int newsId = mtNewsModels.get(position).getNewsId();
        Bundle campus_tools = new Bundle();
        campus_tools.putInt("newsId", newsId);
        campus_tools.putString("url", Constant.NEW_DETAIL_URL + newsId);
        campus_tools.putParcelable("model", mtNewsModels.get(position));
        gotoActivity(MTInfoDetailActivity.class, campus_tools);
    }

    @Override
    public void onItemLongClick(View v, int position) {

    }

    //搜索请求
    private void getVideoList(Map<String, String> map, final boolean isLoad) {
        // Numbered before sending: typing "a" then "ab" gives requests 1 and 2; if the reply to 1
        // arrives after 2 was sent, requestSeq is already 2, so that reply is ignored and neither
        // the list nor the page count changes.
        final int seq = ++requestSeq;
        ActiveHttpManager.getInstance().newsList(map, new BaseHttpManager.OnRequestLinstener<MTNewsResultModel>() {
            @Override
            public void onRequestFail(String msg) {
                if (seq != requestSeq) return;
                // Undoes the page advance from onLoadMore, so the next load-more asks for the same
                // page again.
                if (isLoad)
                    currentPage--;
                CustomToast.makeText(MTNewsSearchActivity.this, msg);
                // The no-result hint is shown on any current failure, refresh or load-more, while
                // the items already listed stay.
                tv_noresult.setVisibility(View.VISIBLE);
                mRecyclerView.refreshComplete();
            }

            @Override
            public void onRequestSuccess(MTNewsResultModel data) {
                if (seq != requestSeq) return;
                if (data != null) {
                    // A reply without page info is treated as no result: the list is emptied and
                    // totalNetPage keeps its old value.
                    if (data.getPage() != null) {
                        if (data.getNewsList() != null && data.getNewsList().size() > 0) {
                            if (!isLoad)
                                mtNewsModels.clear();
                            mtNewsModels.addAll(data.getNewsList());
                            mtNewsAdapter.notifyDataSetChanged();
                            mRecyclerView.refreshComplete();
                            tv_noresult.setVisibility(View.GONE);
                        } else {
                            // An empty non-appending result clears the shown items, notifies the
                            // adapter and shows the no-result hint, so results from an earlier query
                            // do not stay visible. An empty load-more keeps the list as it is.
                            if (!isLoad) {
                                mtNewsModels.clear();
                                mtNewsAdapter.notifyDataSetChanged();
                                tv_noresult.setVisibility(View.VISIBLE);
                            }
                            mRecyclerView.refreshComplete();
                        }
                        // Updated only from a current reply that carries page info.
                        totalNetPage = data.getPage().getTotalPage();
                    } else {
                        mtNewsModels.clear();
                        mtNewsAdapter.notifyDataSetChanged();
                        tv_noresult.setVisibility(View.VISIBLE);
                        mRecyclerView.refreshComplete();
                    }
                } else {
                    // A null reply empties the list for a load-more as well as for a refresh.
                    mtNewsModels.clear();
                    mtNewsAdapter.notifyDataSetChanged();
                    tv_noresult.setVisibility(View.VISIBLE);
                    mRecyclerView.refreshComplete();
                }

            }
        });
    }

}
