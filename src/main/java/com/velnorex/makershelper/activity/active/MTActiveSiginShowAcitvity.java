/*
 * Shows the people signed up for one activity in a four-column grid, paging through them from the
 * server. XRecyclerView's refresh and load-more callbacks set currentPage and call loadData.
 * loadData puts aid and page into the shared Constant.map, requests that page, and then either
 * replaces or appends to mParticipantses. The active_status extra switches the header between a
 * plain signed-up count and an arrival summary, which is shown for status 2 or 3. initView must
 * run before initListener, because the listener setup uses the adapter that initView creates.
 */
package com.velnorex.makershelper.activity.active;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.mycenter.UserDetailInfoActivity;
import com.velnorex.makershelper.adapter.active.MTActiveSiginShowAdapter;
import com.velnorex.makershelper.entity.active.ActiveSiginModel;
import com.velnorex.makershelper.entity.active.Participants;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.recycleview.XRecyclerView;

import java.util.ArrayList;

/**
 * Description：已报名人员展示
 */

public class MTActiveSiginShowAcitvity extends BaseActivity implements XRecyclerView.LoadingListener,
        MTActiveSiginShowAdapter.RecyclerViewOnItemClickListener {

    private TextView mBackTv;
    private TextView mTitleTv;

    private TextView tv_inner;
    private TextView tv_uninner;
    private LinearLayout show_sigin_count_layout;
    private TextView sigin_count;
    private ImageView mSerchImg;

    private TextView tv_no_sign;

    private XRecyclerView mGridRecycleView;

    /**
     * Activity id from the intent, defaulting to 0, sent with every page request.
     */
    private int aid;
    private ArrayList<Participants> mParticipantses = new ArrayList<>();
    private MTActiveSiginShowAdapter mMTActiveSiginShowAdapter;
    /**
     * 1-based page number for the next request; onRefresh resets it to 1 and onLoadMore advances
     * it.
     */
    private int currentPage = 1;
    /**
     * Total page count from the last response that carried page info; it is 0 before any response,
     * so an early load-more goes straight to the no-more state.
     */
    private int totalNetPage;
    /**
     * Defaults to -1 when absent; only 2 and 3 switch the screen to the arrival summary.
     */
    private int activeStauts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_sigin_layout);
        aid = getIntent().getIntExtra("aid", 0);
        activeStauts = getIntent().getIntExtra("active_status", -1);
        initView();
        initListener();
        // By this point initListener has registered this class as the loading listener, so the
        // refresh started here is handled by onRefresh.
        mGridRecycleView.setRefreshing(true);
    }

    private void initListener() {
        mBackTv.setOnClickListener(this);
        mGridRecycleView.setLoadingListener(this);
        mMTActiveSiginShowAdapter.setRecyclerViewOnItemClickListener(this);
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("已报名");

        tv_inner = (TextView) findViewById(R.id.tv_inner);
        tv_uninner = (TextView) findViewById(R.id.tv_uninner);
        sigin_count = (TextView) findViewById(R.id.sigin_count);
        show_sigin_count_layout = (LinearLayout) findViewById(R.id.show_sigin_count_layout);

        mSerchImg = (ImageView) findViewById(R.id.image_title_right);
        mSerchImg.setVisibility(View.GONE);

        tv_no_sign = (TextView) findViewById(R.id.tv_no_sign);
        mGridRecycleView = (XRecyclerView) findViewById(R.id.grid_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mGridRecycleView.setLayoutManager(layoutManager);
        mGridRecycleView.setRefreshProgressStyle(22);
        mGridRecycleView.setLoadingMoreProgressStyle(7);
        mGridRecycleView.setArrowImageView(R.drawable.iconfont_downgrey);

        // The adapter holds the same list object that loadData clears and fills, so each load only
        // needs notifyDataSetChanged.
        mMTActiveSiginShowAdapter = new MTActiveSiginShowAdapter(this, mParticipantses, true);
        mGridRecycleView.setAdapter(mMTActiveSiginShowAdapter);
        // This layout is only ever made visible here; for any other status it keeps its layout
        // default.
        if (activeStauts == 2 || activeStauts == 3) {
            show_sigin_count_layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 获取报名人员列表
     *
     */
    private void loadData(final boolean loadMore) {
        // The shared static map is cleared, so only aid and currentPage are sent.
        Constant.map.clear();
        Constant.map.put("aid", "" + aid);
        Constant.map.put("currentPage", "" + currentPage);
        ActiveHttpManager.getInstance().getSiginList(Constant.map, new BaseHttpManager.OnRequestLinstener<ActiveSiginModel>() {
            @Override
            public void onRequestFail(String msg) {
                // A failed load-more undoes the increment made in onLoadMore, so the next attempt
                // asks for the same page; a failed refresh leaves currentPage at 1.
                if (loadMore) {
                    currentPage--;
                }
                mGridRecycleView.refreshComplete();
            }

            @Override
            public void onRequestSuccess(ActiveSiginModel data) {
                if (data != null && data.getPage() != null) {
                    if (data.getParticipants() != null && data.getParticipants().size() > 0) {
                        tv_no_sign.setVisibility(View.GONE);
                        // Not-yet-arrived count is total sign-ups minus arrivals; for example, 25
                        // total with 18 arrived gives 7.
                        int unInner = data.getPage().getTotalResult() - data.getArriveCount();
                        // A refresh replaces the shown participants, while a load-more appends the
                        // new page after them.
                        if (!loadMore) {
                            mParticipantses.clear();
                        }
                        mParticipantses.addAll(data.getParticipants());
                        if (activeStauts != 2 && activeStauts != 3) {
                            mTitleTv.setText("已报名" + "(" + data.getPage().getTotalResult() + "人)");
                        } else {
                            tv_inner.setText("已入场人:" + data.getArriveCount());
                            tv_uninner.setText("未入场人:" + unInner);
                            mTitleTv.setText("入场情况");
                            String allPartici = data.getPage().getTotalResult() + "人报名";
                            sigin_count.setText(Utils.formatString(allPartici, "", "人"));
                        }
                        mMTActiveSiginShowAdapter.notifyDataSetChanged();
                        mGridRecycleView.refreshComplete();
                    } else {
                        // An empty page on refresh clears the grid; an empty page on load-more
                        // keeps the rows already shown but still shows the no-sign-up text.
                        if (!loadMore) {
                            mParticipantses.clear();
                            mMTActiveSiginShowAdapter.notifyDataSetChanged();
                        }
                        tv_no_sign.setVisibility(View.VISIBLE);
                        mGridRecycleView.refreshComplete();
                    }
                    // Updated whenever page info is present, even for an empty page, so onLoadMore
                    // compares against the newest total.
                    totalNetPage = data.getPage().getTotalPage();
                } else {
                    tv_no_sign.setVisibility(View.VISIBLE);
                    mGridRecycleView.refreshComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        currentPage=1;
        loadData(false);
    }

    @Override
    public void onLoadMore() {
        currentPage++;
        // Example: with totalNetPage 3, moving from page 3 to 4 sets the no-more state without a
        // request, and currentPage stays at 4 until the next refresh resets it.
        if (currentPage > totalNetPage) {
            mGridRecycleView.setNoMore(true);
        } else {
            loadData(true);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        Participants participants = mParticipantses.get(position);
        Bundle bundle = new Bundle();
        // A uid of 0 is passed on as -1 under hisUid; any other uid is passed unchanged, together
        // with the participant's name.
        if (participants.getUid() == 0) {
            bundle.putInt("hisUid",-1);
        }else{
            bundle.putInt("hisUid",participants.getUid());
        }
        bundle.putString("userName",participants.getName());
        gotoActivity(UserDetailInfoActivity.class,bundle);
    }

    @Override
    public void onItemLongClick(View v, int position) {

    }
}
