/*
 * Shows a paged list of news items filled from the newsList request, and opens a detail screen
 * when an item is tapped. onRefresh resets the page to 1 and onLoadMore advances it. Both end in
 * initData, which writes the page into the shared Constant.map and sends the request. The response
 * callback replaces or extends mtNewsModels, the same list the adapter was built with, then
 * notifies the adapter and ends the widget's refresh or loading state. totalNetPage from the last
 * non-null response bounds how far onLoadMore may go.
 */
package com.velnorex.makershelper.activity.news;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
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

public class MTNewsActivity extends BaseActivity implements XRecyclerView.LoadingListener, MTNewsAdapter.RecyclerViewOnItemClickListener {

    private TextView mBackTv;
    private TextView mTitleTv;
    private ImageView mRightImg;
    private XRecyclerView mRecyclerView;
    /**
     * Page last asked for; set to 1 by a refresh and advanced by each load-more.
     */
    private int currentPage;
    /**
     * Page count from the most recent non-null response; it stays 0 until one arrives, so a
     * load-more before then goes straight to no-more.
     */
    private int totalNetPage;
    /**
     * Backing list handed to mtNewsAdapter as this same instance, so changes here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<MTNewsModel> mtNewsModels = new ArrayList<MTNewsModel>();
    private MTNewsAdapter mtNewsAdapter;
    private TextView show_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informate_layout);
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first; initData itself is reached only through
        // onRefresh and onLoadMore, via the loading listener set in initListener.
        mRecyclerView.setRefreshing(true);

    }

    /**
     * loadMore tells the callback whether to append to the list and whether to roll the page back
     * on failure.
     */
    private void initData(final boolean loadMore) {
        // Constant.map is shared with other requests, so it is cleared first to drop keys such as
        // the "wd" word the search screen puts there.
        Constant.map.clear();
        Constant.map.put("currentPage", "" + currentPage);
        ActiveHttpManager.getInstance().newsList(Constant.map, new BaseHttpManager.OnRequestLinstener<MTNewsResultModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTNewsActivity.this, msg);
                // Undoes the advance made in onLoadMore: a failed page 3 leaves currentPage at 2,
                // so the next load-more asks for page 3 again.
                if (loadMore)
                    currentPage--;
                mRecyclerView.refreshComplete();
            }

            @Override
            public void onRequestSuccess(MTNewsResultModel data) {
                if (data != null) {
                    if (data.getNewsList() != null && data.getNewsList().size() > 0) {
                        // A refresh replaces the list and a load-more appends to it. An empty
                        // refresh page empties the list; an empty load-more page keeps it.
                        if (!loadMore)
                            mtNewsModels.clear();
                        mtNewsModels.addAll(data.getNewsList());
                        mtNewsAdapter.notifyDataSetChanged();
                        mRecyclerView.refreshComplete();
                        show_tv.setVisibility(View.GONE);
                    } else {
                        if (!loadMore) {
                            mtNewsModels.clear();
                            mtNewsAdapter.notifyDataSetChanged();
                        }
                        show_tv.setVisibility(View.VISIBLE);
                        mRecyclerView.refreshComplete();
                    }
                    // Updated only on a non-null response, so a failed or null reply keeps the old
                    // bound.
                    totalNetPage = data.getPage().getTotalPage();
                } else {
                    // A null response shows the empty hint but keeps the items already listed.
                    show_tv.setVisibility(View.VISIBLE);
                    mRecyclerView.refreshComplete();
                }

            }
        });
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mRightImg = (ImageView) findViewById(R.id.image_title_right);
        mTitleTv.setText(R.string.tv_informate);
        mRightImg.setVisibility(View.VISIBLE);
        show_tv=(TextView)findViewById(R.id.show_tv);
        mRecyclerView = (XRecyclerView) findViewById(R.id.info_recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mtNewsAdapter = new MTNewsAdapter(this, mtNewsModels);
        mRecyclerView.setAdapter(mtNewsAdapter);
    }

    private void initListener() {
        // Both clicks reach onClick, which dispatches on the view id.
        mBackTv.setOnClickListener(this);
        mRightImg.setOnClickListener(this);
        mRecyclerView.setLoadingListener(this);
        mtNewsAdapter.setRecyclerViewOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.image_title_right:
                gotoActivity(MTNewsSearchActivity.class);
                break;
        }
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        initData(false);
    }

    @Override
    public void onLoadMore() {
        // Advanced before the check: with totalNetPage 3 and currentPage 3 the value becomes 4,
        // past the last page, so no request is sent and the list is marked as having no more.
        currentPage++;
        if (currentPage > totalNetPage) {
            mRecyclerView.setNoMore(true);
        } else {
            initData(true);
        }
    }


    @Override
    public void onItemClick(View v, int position) {
        // position indexes mtNewsModels directly, the list the adapter was built with.
        int newsId = mtNewsModels.get(position).getNewsId();
        Bundle campus_tools = new Bundle();
        campus_tools.putInt("newsId", newsId);
        // The detail screen gets the id, a URL made by appending the id to
        // Constant.NEW_DETAIL_URL, and the item itself as a Parcelable.
        campus_tools.putString("url", Constant.NEW_DETAIL_URL + newsId);
        campus_tools.putParcelable("model", mtNewsModels.get(position));
        gotoActivity(MTInfoDetailActivity.class, campus_tools);
    }

    @Override
    public void onItemLongClick(View v, int position) {

    }
}
