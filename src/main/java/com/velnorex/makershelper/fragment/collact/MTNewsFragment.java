/*
 * Shows the user's collected news in a vertical pull-to-refresh list that loads page by page, and
 * lets the user open an item or remove it from the collection. Refresh and load-more both go
 * through loadCollectNewsList, which fills the static Constant.map with the news collect type and
 * a page number, requests that page and merges the result into mtNewsModels, the list the adapter
 * draws. currentPage and totalNetPage carry the paging state between calls. A long-click asks for
 * confirmation before clickUnCollect sends the removal.
 */
package com.velnorex.makershelper.fragment.collact;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnorex.makershelper.Constants;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.news.MTInfoDetailActivity;
import com.velnorex.makershelper.adapter.news.MTNewsAdapter;
import com.velnorex.makershelper.entity.collect.MTCollectResultModel;
import com.velnorex.makershelper.entity.informate.MTNewsModel;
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

public class MTNewsFragment extends BaseFragment
        implements XRecyclerView.LoadingListener,
        MTNewsAdapter.RecyclerViewOnItemClickListener {
    private static final String BUNDLE_TITLE = "title";
    private XRecyclerView mRecyclerView;
    private String mTitle;//标题内容
    private View mView;
    private MTNewsAdapter mtNewsAdapter;
    /**
     * Handed to the adapter once in initView and afterwards only changed in place, each change
     * followed by notifyDataSetChanged.
     */
    private ArrayList<MTNewsModel> mtNewsModels = new ArrayList<>();
    private ExceptionView ept_view;
    /**
     * Page most recently requested; each refresh sets it back to 1 and a failed load-more steps it
     * back by one.
     */
    private int currentPage = 1;
    /**
     * Total pages from the latest response that carried page info. It is 0 until then, so a
     * load-more before the first successful response finds 2 greater than 0 and stops without a
     * request.
     */
    private int totalNetPage;

    /**
     * Puts the title into the arguments bundle under BUNDLE_TITLE, where onCreateView reads it
     * back; arguments are kept when the system recreates the fragment.
     */
    public static MTNewsFragment getInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        MTNewsFragment mtNewsFragment = new MTNewsFragment();
        mtNewsFragment.setArguments(bundle);
        return mtNewsFragment;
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
        // The listeners are attached before setRefreshing(true), so this fragment is already the
        // loading listener when the list is put into its refreshing state on first display.
        initListener();
        mRecyclerView.setRefreshing(true);
        return mView;
    }

    private void initView(View mView) {
        ept_view = (ExceptionView) mView.findViewById(R.id.ept_view);
        // Sets up the empty-state view with the collect image and a "nothing collected yet"
        // message; setEmptyView below attaches it to the list.
        ept_view.setViewData(R.drawable.ex_collect, "暂无收藏", "空空荡荡的，喜欢的要记得收藏哦", false, null);
        mRecyclerView = (XRecyclerView) mView.findViewById(R.id.active_recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mtNewsAdapter = new MTNewsAdapter(getActivity(), mtNewsModels);
        mRecyclerView.setAdapter(mtNewsAdapter);
        mRecyclerView.setEmptyView(ept_view);
    }

    private void initListener() {
        mRecyclerView.setLoadingListener(this);
        mtNewsAdapter.setRecyclerViewOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        loadCollectNewsList(false, currentPage);
    }

    @Override
    public void onLoadMore() {
        // The page advances before the check. With totalNetPage 3 and currentPage 3 it becomes 4,
        // which exceeds 3, so the list is marked as having no more and no request is sent.
        currentPage++;
        if (currentPage > totalNetPage) {
            mRecyclerView.setNoMore(true);
        } else {
            loadCollectNewsList(true, currentPage);
        }
    }


    @Override
    public void onItemClick(View v, int position) {
        // Passes the news id, a detail URL made by appending the id to Constant.NEW_DETAIL_URL (id
        // 42 gives that base followed by "42"), and the whole model as a Parcelable under "model".
        int infoId = mtNewsModels.get(position).getNewsId();
        Bundle campus_tools = new Bundle();
        campus_tools.putInt("newsId", infoId);
        campus_tools.putString("url", Constant.NEW_DETAIL_URL + infoId);
        campus_tools.putParcelable("model", mtNewsModels.get(position));
        gotoActivity(MTInfoDetailActivity.class, campus_tools);
    }

    @Override
    public void onItemLongClick(View v, final int position) {
        Log.e("hcc", "position-->>" + position);
        // The cancel handler is empty. The confirm handler reads the item at position only when
        // pressed and passes its news id to clickUnCollect.
        CustomDialogSecond.Builder builder = new CustomDialogSecond.Builder(getActivity());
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
                        clickUnCollect(mtNewsModels.get(position).getNewsId(), position);
                    }
                }).create().show();
    }

    private void loadCollectNewsList(final boolean isLoadMore, int currentPage) {
        // Constant.map is static and is also filled by clickUnCollect, so it is cleared first;
        // otherwise a leftover objId would be sent with the list request.
        Constant.map.clear();
        Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.NEWS));
        Constant.map.put("currentPage", currentPage + "");
        ActiveHttpManager.getInstance().collectList(Constant.map, new BaseHttpManager.OnRequestLinstener<MTCollectResultModel>() {
            @Override
            public void onRequestFail(String msg) {
                if (isLoadMore) {
                    // The parameter shadows the field, hence the qualified name. Undoing the
                    // increment from onLoadMore means a retry asks for the same page: if page 3
                    // fails, the next load-more requests 3, not 4.
                    MTNewsFragment.this.currentPage--;
                }
                // Every outcome, failure included, ends with refreshComplete so the list leaves
                // its refreshing or loading state.
                mRecyclerView.refreshComplete();
            }

            @Override
            public void onRequestSuccess(MTCollectResultModel data) {
                if (data != null && data.getPage() != null) {
                    if (data.getNewsList() != null && data.getNewsList().size() > 0) {
                        // A refresh replaces the list and a load-more appends to it. An empty
                        // refresh page empties the list.
                        if (!isLoadMore) {
                            mtNewsModels.clear();
                        }
                        mtNewsModels.addAll(data.getNewsList());
                        mtNewsAdapter.notifyDataSetChanged();
                        mRecyclerView.refreshComplete();
                    } else {
                        if (!isLoadMore) {
                            mtNewsModels.clear();
                            mtNewsAdapter.notifyDataSetChanged();
                        }
                        mRecyclerView.refreshComplete();
                    }
                    // Updated from every response with page info, including one with no items, so
                    // onLoadMore compares against the server's latest count.
                    totalNetPage = data.getPage().getTotalPage();
                } else {
                    mRecyclerView.refreshComplete();
                }
            }
        });
    }

    public void clickUnCollect(final int aid, final int position) {
        // Reuses the shared map, cleared so the currentPage entry of a list request is not sent
        // along; this request carries only the type and the id.
        Constant.map.clear();
        Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.NEWS));
        Constant.map.put("objId", aid + "");
        AccountHttpManager.getInstance().unCollect(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(getActivity(), msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(getActivity(), "取消收藏成功");
                // The row is removed only after the server confirms, so a failed request leaves
                // the list as it was. It is found by its id, since the list may have changed.
                for (int i = 0; i < mtNewsModels.size(); i++) {
                    if (mtNewsModels.get(i).getNewsId() == aid) {
                        mtNewsModels.remove(i);
                        break;
                    }
                }
                // Runs even when no row matched the id, for example when a refresh already dropped
                // it.
                mtNewsAdapter.notifyDataSetChanged();
            }
        });
    }


}
