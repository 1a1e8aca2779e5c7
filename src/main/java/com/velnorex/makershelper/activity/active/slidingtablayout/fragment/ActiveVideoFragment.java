/*
 * Lists one activity's videos in a two-column grid with pull-to-refresh and load-more. Both list
 * callbacks call getVideoList. It refills the shared Constant.map with the activity id and a page
 * number, then asks ActiveHttpManager for the list. On success a refresh replaces the contents of
 * listData and a load-more appends to them; listData is the list the adapter shows. The returned
 * page model decides the next page number and when loading stops. The empty-state view appears
 * when a response has no videos, and tapping an item opens MTVideoDetailActivity with that video's
 * id, view angle and cover image.
 */
package com.velnorex.makershelper.activity.active.slidingtablayout.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.active.MTActiveIndexActivity;
import com.velnorex.makershelper.activity.video.MTVideoDetailActivity;
import com.velnorex.makershelper.adapter.video.MTVideoAdapter;
import com.velnorex.makershelper.entity.active.ActiveTypeModels;
import com.velnorex.makershelper.entity.active.PageModel;
import com.velnorex.makershelper.entity.video.MTVideoModel;
import com.velnorex.makershelper.entity.video.MTVideoResult;
import com.velnorex.makershelper.fragment.BaseFragment;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.mview.ExceptionView;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.recycleview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActiveVideoFragment extends BaseFragment implements XRecyclerView.LoadingListener,
        MTVideoAdapter.RecyclerViewOnItemClickListener {
    //视频列表
    private XRecyclerView mGridRecycleView;

    /**
     * 视频
     */
    private ArrayList<MTVideoModel> listData = new ArrayList<>();
    /**
     * Built over listData itself, so changes to that list show up after notifyDataSetChanged.
     */
    private MTVideoAdapter mtVideoAdapter;
    //活动详情
    private MTActiveIndexActivity mMTActiveIndexActivity;
    //分页模版
    private PageModel pageModel;

    /**
     * Static, so every instance shares one value and the latest newInstance call sets it.
     */
    private static int activeId;

    /**
     * Filled from the first response that carries a category list.
     */
    private List<ActiveTypeModels> typeModelsList = new ArrayList<>();

    private TextView tv_noresult;

    //无数据
    private ExceptionView ept_view;


    public ActiveVideoFragment() {

    }


    public static ActiveVideoFragment newInstance(Context mContext,int aid) {
        ActiveVideoFragment fragment = new ActiveVideoFragment();
        fragment.mMTActiveIndexActivity= (MTActiveIndexActivity) mContext;
        activeId=aid;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active_video, container, false);
        mGridRecycleView = (XRecyclerView) view.findViewById(R.id.grid_recycler_view);
        // Two columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mGridRecycleView.setLayoutManager(layoutManager);
        mGridRecycleView.setRefreshProgressStyle(22);
        mGridRecycleView.setLoadingMoreProgressStyle(7);
        mGridRecycleView.setArrowImageView(R.drawable.iconfont_downgrey);
        mtVideoAdapter = new MTVideoAdapter(getActivity(), listData);
        mGridRecycleView.setLoadingListener(this);
        mtVideoAdapter.setRecyclerViewOnItemClickListener(this);
        mGridRecycleView.setAdapter(mtVideoAdapter);

        tv_noresult = (TextView) view.findViewById(R.id.tv_noresult);
        mGridRecycleView.setRefreshing(true);

        ept_view = (ExceptionView) view.findViewById(R.id.ept_view);
        ept_view.setViewData(R.drawable.ex_vedio, "暂无视频", "去其他页面看看吧", false, null);

        return view;
    }


    @Override
    public void onRefresh() {
        // Passes the same Constant.map that getVideoList clears and refills, so both names refer
        // to one map.
        getVideoList(Constant.map, false);
    }

    @Override
    public void onLoadMore() {
        getVideoList(Constant.map, true);
    }

    @Override
    public void onItemClick(View v, int position) {
        MTVideoModel mMTVideoModel = listData.get(position);
        if (mMTVideoModel != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("vid", mMTVideoModel.getId());
            bundle.putInt("viewAngle", mMTVideoModel.getViewAngle());
            bundle.putString("coverImg", mMTVideoModel.getCoverImage());
            // These bundle keys are what the detail screen receives.
            gotoActivity(MTVideoDetailActivity.class, bundle);
        }
    }

    @Override
    public void onItemLongClick(View v, int position) {

    }

    /**
     * 获取视频列表
     */
    private void getVideoList(Map<String, String> map, final boolean isLoad) {
        // Clearing first drops keys left by other requests that use the shared map. Here the map
        // parameter is that same map, so it is emptied too.
        Constant.map.clear();
        Constant.map.put("aid", activeId+"");
        if (!isLoad) {
            // A refresh always asks for page 1.
            map.put("currentPage", String.valueOf(1));
        } else {
            if (pageModel == null) {
                return;
            }
            // For example, with current page 3 of 3 no request is sent and no-more is shown. With
            // page 2 of 3, page 3 is requested.
            if (pageModel.getCurrentPage() == pageModel.getTotalPage()) {
                mGridRecycleView.setNoMore(true);
                return;
            }
            // pageModel is non-null here, so this always sends the current page plus one.
            map.put("currentPage", String.valueOf(pageModel != null ? pageModel.getCurrentPage() + 1 : 1));
        }

        ActiveHttpManager.getInstance().getVideoList(map, new BaseHttpManager.OnRequestLinstener<MTVideoResult>() {
            @Override
            public void onRequestFail(String msg) {
                // The matching complete call stops the spinner so the user can pull or scroll
                // again.
                CustomToast.makeText(getContext(), msg);
                dismissProgressDialog();
                if (isLoad) {
                    mGridRecycleView.loadMoreComplete();
                } else {
                    mGridRecycleView.refreshComplete();
                }
            }

            @Override
            public void onRequestSuccess(MTVideoResult data) {
                if (isLoad) {
                    mGridRecycleView.loadMoreComplete();
                } else {
                    mGridRecycleView.refreshComplete();
                    // Old items are cleared only on a successful refresh, so a failed refresh
                    // keeps the list as it was.
                    listData.clear();
                    mtVideoAdapter.notifyDataSetChanged();
                }
                dismissProgressDialog();
                if (data != null) {
                    // Categories are copied only while the list is empty, so only the first
                    // non-null category list is kept.
                    if (data.getCategoryList() != null && typeModelsList.size() < 1) {
                        typeModelsList.addAll(data.getCategoryList());
                        ept_view.setVisibility(View.GONE);
                    }
                    // The page model is stored even when this page has no videos, and the next
                    // load-more uses it.
                    ActiveVideoFragment.this.pageModel = data.getPage();
                    if (data.getVideoList() != null && data.getVideoList().size() > 0) {
                        listData.addAll(data.getVideoList());
                        mtVideoAdapter.notifyDataSetChanged();
                        ept_view.setVisibility(View.GONE);
                    } else {
                        // An empty page, including one reached by load-more, shows the empty-state
                        // view over the grid.
                        ept_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    ept_view.setVisibility(View.VISIBLE);
                }

            }
        });

    }
}
