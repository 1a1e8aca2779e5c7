/*
 * Lists the user's collected products in a vertical list with pull-to-refresh and paged loading,
 * and lets the user open a product or remove it from the collection. loadCollectToolsList serves
 * both refresh and load-more: it writes the product collect type and the page into the static
 * Constant.map, fetches that page and merges the returned CollectList entries into mtCollectLists,
 * the list behind mtProductAdapter. currentPage and totalNetPage hold the paging state between
 * requests. Removal starts with a long-click confirmation and goes through clickUnCollect, which
 * sends the item's object id.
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
import com.velnorex.makershelper.activity.mall.MTProductDetailActivity;
import com.velnorex.makershelper.adapter.product.MTProductAdapter;
import com.velnorex.makershelper.entity.collect.MTCollectResultModel;
import com.velnorex.makershelper.entity.mycenter.CollectList;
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

public class MTProductFragment extends BaseFragment implements XRecyclerView.LoadingListener,
        MTProductAdapter.RecyclerViewOnItemClickListener {
    private XRecyclerView mRecyclerView;
    private String mTitle;//标题内容
    private static final String BUNDLE_TITLE = "title";
    private static int myType;
    private View mView;
    private MTProductAdapter mtProductAdapter;
    /**
     * Entries are identified by getObjId, which is used both to open the detail screen and to
     * un-collect; the list is only changed in place and then announced with notifyDataSetChanged.
     */
    private ArrayList<CollectList> mtCollectLists = new ArrayList<>();
    private ExceptionView ept_view;
    /**
     * Starts at 0, yet page 0 is never sent: onRefresh sets 1 before requesting, and onLoadMore
     * increments before its check, so 0 becomes 1, which exceeds a totalNetPage of 0.
     */
    private int currentPage = 0;
    /**
     * Page count from the latest response with page info; 0 until one arrives.
     */
    private int totalNetPage;

    public static MTProductFragment getInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        MTProductFragment mtActiveFragment = new MTProductFragment();
        mtActiveFragment.setArguments(bundle);
        return mtActiveFragment;
    }

    /**
     * Same as the one-argument factory, and also writes type into the static myType, a single
     * value shared by every instance of the class rather than kept in the arguments bundle.
     */
    public static MTProductFragment getInstance(String title, int type) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        MTProductFragment mtActiveFragment = new MTProductFragment();
        mtActiveFragment.setArguments(bundle);
        myType = type;
        return mtActiveFragment;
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
        // Called after initListener, so the fragment is already registered as loading listener
        // when the list enters its refreshing state.
        mRecyclerView.setRefreshing(true);
        return mView;
    }

    private void initView(View mView) {
        ept_view = (ExceptionView) mView.findViewById(R.id.ept_view);
        ept_view.setViewData(R.drawable.ex_collect, "暂无收藏", "空空荡荡的，喜欢的要记得收藏哦", false, null);
        mRecyclerView = (XRecyclerView) mView.findViewById(R.id.active_recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mtProductAdapter = new MTProductAdapter(getActivity(), mtCollectLists);
        mRecyclerView.setAdapter(mtProductAdapter);
        // The empty-state view set up at the top of this method is tied to the list here.
        mRecyclerView.setEmptyView(ept_view);

    }

    private void initListener() {
        mRecyclerView.setLoadingListener(this);
        mtProductAdapter.setRecyclerViewOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 with isLoadMore false makes the response replace the list instead
        // of extending it.
        currentPage = 1;
        loadCollectToolsList(false, currentPage);
    }

    @Override
    public void onLoadMore() {
        // Example: after a refresh with totalNetPage 1, the page becomes 2, exceeds 1, and the
        // list is marked as having no more without a request.
        currentPage++;
        if (currentPage > totalNetPage) {
            mRecyclerView.setNoMore(true);
        } else {
            loadCollectToolsList(true, currentPage);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // Only the object id goes to the detail screen, under the key "id".
        int proId = mtCollectLists.get(position).getObjId();
        Bundle bundle = new Bundle();
        bundle.putInt("id", proId);
        gotoActivity(MTProductDetailActivity.class, bundle);
    }

    @Override
    public void onItemLongClick(View v, final int position) {
        Log.e("hcc", "position-->>" + position);
        CustomDialogSecond.Builder builder = new CustomDialogSecond.Builder(getActivity());
        // The confirm handler looks up the entry at position when pressed and passes its object id
        // to clickUnCollect; the cancel handler is empty.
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
                        clickUnCollect(mtCollectLists.get(position).getObjId(), position);
                    }
                }).create().show();
    }

    private void loadCollectToolsList(final boolean isLoadMore, int currentPage) {
        // Constant.map is static and shared with clickUnCollect, so it is emptied first to keep an
        // earlier objId out of the list request.
        Constant.map.clear();
        Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.PRODUCT));
        Constant.map.put("currentPage", currentPage + "");
        ActiveHttpManager.getInstance().collectList(Constant.map, new BaseHttpManager.OnRequestLinstener<MTCollectResultModel>() {
            @Override
            public void onRequestFail(String msg) {
                if (isLoadMore) {
                    // The qualified name reaches the field behind the parameter. Taking back the
                    // increment from onLoadMore makes the next load-more retry the same page: a
                    // failed page 2 is asked for again as page 2.
                    MTProductFragment.this.currentPage--;
                }
                // Both failure and success end in refreshComplete, so the list always leaves its
                // loading state.
                mRecyclerView.refreshComplete();
            }

            @Override
            public void onRequestSuccess(MTCollectResultModel data) {
                if (data != null && data.getPage() != null) {
                    if (data.getProductList() != null && data.getProductList().size() > 0) {
                        // A refresh clears the list before adding, also when the page is empty,
                        // and a load-more appends.
                        if (!isLoadMore) {
                            mtCollectLists.clear();
                        }
                        mtCollectLists.addAll(data.getProductList());
                        mtProductAdapter.notifyDataSetChanged();
                        mRecyclerView.refreshComplete();
                    } else {
                        if (!isLoadMore) {
                            mtCollectLists.clear();
                            mtProductAdapter.notifyDataSetChanged();
                        }
                        mRecyclerView.refreshComplete();
                    }
                    // Taken from every response that has page info, even one with no products, and
                    // read by onLoadMore as its upper bound.
                    totalNetPage = data.getPage().getTotalPage();
                } else {
                    // Without page info neither the list nor totalNetPage changes.
                    mRecyclerView.refreshComplete();
                }
            }
        });
    }

    public void clickUnCollect(final int aid, final int position) {
        // The shared map is cleared so no currentPage from a list request goes along; only the
        // product type and the object id are sent.
        Constant.map.clear();
        Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.PRODUCT));
        Constant.map.put("objId", aid + "");
        AccountHttpManager.getInstance().unCollect(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(getActivity(), msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(getActivity(), "取消收藏成功");
                // The row is dropped by its id only after the server reports success. On
                // failure the server message is shown and the list stays unchanged.
                for (int i = 0; i < mtCollectLists.size(); i++) {
                    if (mtCollectLists.get(i).getObjId() == aid) {
                        mtCollectLists.remove(i);
                        break;
                    }
                }
                // Called even if no entry matched, for instance when a refresh already removed it.
                mtProductAdapter.notifyDataSetChanged();
            }
        });
    }
}
