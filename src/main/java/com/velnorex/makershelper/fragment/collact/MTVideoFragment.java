/*
 * Shows the user's collected videos in a two-column grid with pull-to-refresh and paged loading,
 * and lets the user open a video or remove it from the collection. loadCollectVideoList handles
 * both refresh and load-more: it places the video collect type and a page number into the static
 * Constant.map, fetches the page and merges the returned videos into mtVideoModels, the list the
 * grid adapter shows. currentPage and totalNetPage keep the paging state between requests. A
 * long-click confirmation leads to clickUnCollect, which sends the video id for removal.
 */
package com.velnorex.makershelper.fragment.collact;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnorex.makershelper.Constants;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.video.MTVideoDetailActivity;
import com.velnorex.makershelper.adapter.video.MTVideoAdapter;
import com.velnorex.makershelper.entity.collect.MTCollectResultModel;
import com.velnorex.makershelper.entity.video.MTVideoModel;
import com.velnorex.makershelper.fragment.BaseFragment;
import com.velnorex.makershelper.http.AccountHttpManager;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.mview.ExceptionView;
import com.velnorex.makershelper.widget.CustomDialogSecond;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.recycleview.XRecyclerView;

import java.util.ArrayList;

public class MTVideoFragment extends BaseFragment implements XRecyclerView.LoadingListener,
        MTVideoAdapter.RecyclerViewOnItemClickListener {
    private XRecyclerView mGridRecycleView;
    private String mTitle;//标题内容
    private static final String BUNDLE_TITLE = "title";
    private static int myType;
    private View mView;
    private MTVideoAdapter mtVideoAdapter;
    /**
     * Passed to the adapter once in initView and afterwards only modified in place, each change
     * followed by notifyDataSetChanged.
     */
    private ArrayList<MTVideoModel> mtVideoModels = new ArrayList<>();
    private ExceptionView ept_view;
    /**
     * Page last requested; a refresh resets it to 1 and a failed load-more moves it back by one.
     */
    private int currentPage = 1;
    /**
     * Page count from the most recent response with page info. Before any arrives it is 0, so an
     * early load-more turns page 1 into 2, which exceeds 0, and stops.
     */
    private int totalNetPage;

    public static MTVideoFragment getInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        MTVideoFragment mtVideoFragment = new MTVideoFragment();
        mtVideoFragment.setArguments(bundle);
        return mtVideoFragment;
    }

    /**
     * Like the one-argument factory, but also stores type in the static myType, one value shared
     * across all instances instead of living in the arguments bundle.
     */
    public static MTVideoFragment getInstance(String title, int type) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        MTVideoFragment mtVideoFragment = new MTVideoFragment();
        mtVideoFragment.setArguments(bundle);
        myType = type;
        return mtVideoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getString(BUNDLE_TITLE);
        }
        mView = inflater.inflate(R.layout.collect_active_layout, null);
        initView(mView);
        initListener();
        // initListener has already run, so this fragment is the loading listener by the time the
        // grid is set to refreshing.
        mGridRecycleView.setRefreshing(true);
        return mView;
    }

    private void initView(View mView) {
        ept_view = (ExceptionView) mView.findViewById(R.id.ept_view);
        ept_view.setViewData(R.drawable.ex_collect, "暂无收藏", "空空荡荡的，喜欢的要记得收藏哦", false,
                null);
        mGridRecycleView = (XRecyclerView) mView.findViewById(R.id.active_recycleview);
        // Two columns, so each row of the grid holds two videos.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mGridRecycleView.setLayoutManager(layoutManager);
        mGridRecycleView.setRefreshProgressStyle(22);
        mGridRecycleView.setLoadingMoreProgressStyle(7);
        mGridRecycleView.setArrowImageView(R.drawable.iconfont_downgrey);
        mtVideoAdapter = new MTVideoAdapter(getContext(), mtVideoModels);
        mGridRecycleView.setAdapter(mtVideoAdapter);
        // Links the empty-state view configured above to the grid.
        mGridRecycleView.setEmptyView(ept_view);
    }

    private void initListener() {
        mGridRecycleView.setLoadingListener(this);
        mtVideoAdapter.setRecyclerViewOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        // Page 1 with isLoadMore false makes the response replace the grid contents rather than
        // add to them.
        loadCollectVideoList(false, currentPage);
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the bound check: with totalNetPage 2 and currentPage 2 it
        // becomes 3, which exceeds 2, so the grid shows no more and nothing is requested.
        currentPage++;
        if (currentPage > totalNetPage) {
            mGridRecycleView.setNoMore(true);
        } else {
            loadCollectVideoList(true, currentPage);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // The detail screen gets the video id as "vid", its viewAngle and its cover image URL as
        // "coverImg", all read from the model at the clicked position.
        MTVideoModel mMTVideoModel = mtVideoModels.get(position);
        Bundle bundle = new Bundle();
        bundle.putInt("vid", mMTVideoModel.getId());
        bundle.putInt("viewAngle", mMTVideoModel.getViewAngle());
        bundle.putString("coverImg", mMTVideoModel.getCoverImage());
        gotoActivity(MTVideoDetailActivity.class, bundle);
    }

    @Override
    public void onItemLongClick(View v, final int position) {
        Log.e("hcc", "position-->>" + position);
        CustomDialogSecond.Builder builder = new CustomDialogSecond.Builder(getActivity());
        // The cancel handler is empty. The confirm handler takes the video at position when
        // pressed and passes its id to clickUnCollect.
        builder.setTitle("提示")
                .setMessage("你确定要取消收藏此项目吗？")
                .setTitleColor(R.color.red_d00251)
                .setBtnColor(R.color.white)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clickUnCollect(mtVideoModels.get(position).getId(), position);
                    }
                }).create().show();
    }

    /**
     * 获取收藏的视频
     */
    private void loadCollectVideoList(final boolean isLoadMore, int currentPage) {
        // Constant.map is static and shared with clickUnCollect, so it is emptied first to keep an
        // earlier objId out of this request.
        Constant.map.clear();
        Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.VIDEO));
        Constant.map.put("currentPage", currentPage + "");
        ActiveHttpManager.getInstance().collectList(Constant.map, new BaseHttpManager.OnRequestLinstener<MTCollectResultModel>() {
            @Override
            public void onRequestFail(String msg) {
                if (isLoadMore) {
                    // The qualified name reaches the field, which the parameter shadows. Undoing
                    // the increment from onLoadMore makes the next load-more ask for the failed
                    // page again: if page 4 fails, the retry requests 4.
                    MTVideoFragment.this.currentPage--;
                }
                // Failure ends the loading state just as success does, so the grid never stays in
                // its refreshing or loading state.
                mGridRecycleView.refreshComplete();
            }

            @Override
            public void onRequestSuccess(MTCollectResultModel data) {
                if (data != null && data.getPage() != null) {
                    if (data.getVideoList() != null && data.getVideoList().size() > 0) {
                        // A refresh replaces the contents, and a load-more appends after the
                        // existing videos. An empty refresh page clears the list.
                        if (!isLoadMore) {
                            mtVideoModels.clear();
                        }
                        mtVideoModels.addAll(data.getVideoList());
                        mtVideoAdapter.notifyDataSetChanged();
                        mGridRecycleView.refreshComplete();
                    } else {
                        if (!isLoadMore) {
                            mtVideoModels.clear();
                            mtVideoAdapter.notifyDataSetChanged();
                        }
                        mGridRecycleView.refreshComplete();
                    }
                    // Set from every response with page info, even one without videos, and used by
                    // onLoadMore as the last page.
                    totalNetPage = data.getPage().getTotalPage();
                } else {
                    // Without page info the grid and totalNetPage stay as they were.
                    mGridRecycleView.refreshComplete();
                }
            }
        });
    }

    public void clickUnCollect(final int aid, final int position) {
        // The map is cleared so a currentPage entry from a list request is not sent; the request
        // carries only the video type and the id.
        Constant.map.clear();
        Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.VIDEO));
        Constant.map.put("objId", aid + "");
        AccountHttpManager.getInstance().unCollect(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(getActivity(), msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(getActivity(), "取消收藏成功");
                // The removal happens only after a successful response. It finds the item by its
                // video id, since the list may have changed since the long-click.
                for (int i = 0; i < mtVideoModels.size(); i++) {
                    if (mtVideoModels.get(i).getId() == aid) {
                        mtVideoModels.remove(i);
                        break;
                    }
                }
                // Runs even if no video matched, for example when a refresh already removed it.
                mtVideoAdapter.notifyDataSetChanged();
            }
        });
    }

}
