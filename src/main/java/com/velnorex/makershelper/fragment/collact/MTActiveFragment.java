/*
 * Lists activities in a pull-to-refresh XRecyclerView, choosing the source from the myType and
 * userid arguments. myType 1, 2 or 3 loads the user's own activities by identity, or another
 * user's activities when userid is non-zero. Any other myType loads collected activities. Refresh
 * requests page 1 and replaces the list, while load-more increments currentPage and appends until
 * it passes totalNetPage from the last response. Every request clears and refills the static
 * Constant.map before sending. Tapping an item opens MTActiveIndexActivity unless its status is 4,
 * and a long press in collection mode offers to uncollect it.
 */
package com.velnorex.makershelper.fragment.collact;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.Constants;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.active.MTActiveIndexActivity;
import com.velnorex.makershelper.adapter.collect.MTActiveAdapter;
import com.velnorex.makershelper.entity.active.ActiveResultModel;
import com.velnorex.makershelper.entity.active.MTActiveListModel;
import com.velnorex.makershelper.entity.collect.MTCollectResultModel;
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

public class MTActiveFragment extends BaseFragment implements XRecyclerView.LoadingListener, MTActiveAdapter.RecyclerViewOnItemClickListener {


    private static final String BUNDLE_TITLE = "title";
    /**
     * The adapter is given this same list, so clearing it, adding to it or removing from it
     * followed by notifyDataSetChanged is how the screen updates.
     */
    private ArrayList<MTActiveListModel> mMTActiveListModel = new ArrayList<>();
    private MTActiveAdapter mtActiveAdapter;
    private ExceptionView ept_view;

    private View mView;
    private String mTitle;
    private XRecyclerView mRecyclerView;

    /**
     * 0 selects the collection list; 1, 2 and 3 are sent as the "identity" parameter.
     */
    private int myType = 0;   // 我参与的类型，我发起的类型
    /**
     * Starts at 0, but onRefresh sets it to 1 before any request, so the first load-more asks for
     * page 2.
     */
    private int currentPage = 0;
    /**
     * Stays 0 until a successful response carries page info, so a load-more before that marks the
     * list as having no more items.
     */
    private int totalNetPage;
    /**
     * 0 means the signed-in user's own lists; non-zero is sent as "hisUid".
     */
    private int userid;   // 此字段的存在表明是查看别人的活动

    //跳转到该标题的fragment
    public static MTActiveFragment getInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        MTActiveFragment cityFragment = new MTActiveFragment();
        cityFragment.setArguments(bundle);
        return cityFragment;
    }

    public static MTActiveFragment getInstance(String title, int type, int uid) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        bundle.putInt("myType", type);
        bundle.putInt("userid", uid);
        MTActiveFragment cityFragment = new MTActiveFragment();
        cityFragment.setArguments(bundle);
        return cityFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getString(BUNDLE_TITLE);
            // Missing keys default to 0, matching the field defaults.
            myType = bundle.getInt("myType", 0);
            userid = bundle.getInt("userid", 0);
        }
        mView = inflater.inflate(R.layout.collect_active_layout, null);
        initView(mView);
        initListener();
        // Called after initView and initListener, because mRecyclerView is only assigned in
        // initView.
        mRecyclerView.setRefreshing(true);
        return mView;
    }

    private void initView(View mView) {
        ept_view = (ExceptionView) mView.findViewById(R.id.ept_view);

        // Any non-zero type shows the empty text for activities, and 0 shows the empty text for
        // collections.
        if (myType != 0) {
            ept_view.setViewData(R.drawable.ex_active, "暂无活动", "快去发起或参与活动吧", false, null);
        } else {
            ept_view.setViewData(R.drawable.ex_collect, "暂无收藏", "空空荡荡的，喜欢的要记得收藏哦", false, null);
        }

        mRecyclerView = (XRecyclerView) mView.findViewById(R.id.active_recycleview);
        //// 将LayoutManager关联到RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setRefreshProgressStyle(22); //设置下拉刷新Progress的样式
        mRecyclerView.setLoadingMoreProgressStyle(7); //设置上拉刷新Progress的样式
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey); //设置自定义下拉刷新箭头
        mtActiveAdapter = new MTActiveAdapter(getActivity(), mMTActiveListModel);
        mRecyclerView.setAdapter(mtActiveAdapter);
        // The exception view is shown in place of the list while the list is empty.
        mRecyclerView.setEmptyView(ept_view);

    }

    private void initListener() {
        mRecyclerView.setLoadingListener(this);
        mtActiveAdapter.setRecyclerViewOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Resetting the page before the request means a later load-more continues from page 2,
        // whatever page was reached before.
        currentPage = 1;
        // The three myType branches make the same call. Any other value, including 0, loads
        // collections even when userid is set, so a collection list never depends on userid.
        if (userid == 0) {
            if (myType == 1) {
                myActivityList(myType, currentPage, false);
            } else if (myType == 2) {
                myActivityList(myType, currentPage, false);
            } else if (myType == 3) {
                myActivityList(myType, currentPage, false);
            } else {
                loadCollectActiveList(false, currentPage);
            }
        } else {
            if (myType == 1) {
                hisActivityList(myType, currentPage, false);
            } else if (myType == 2) {
                hisActivityList(myType, currentPage, false);
            } else if (myType == 3) {
                hisActivityList(myType, currentPage, false);
            } else {
                loadCollectActiveList(false, currentPage);
            }
        }

    }

    @Override
    public void onLoadMore() {
        // The increment happens before the bound check. For example, with totalNetPage 3 and
        // currentPage 3, it becomes 4, which is greater than 3, so setNoMore is called and no
        // request is made. currentPage then stays above the total until onRefresh resets it.
        currentPage++;
        if (currentPage > totalNetPage) {
            mRecyclerView.setNoMore(true);
        } else {
            Log.e("hcc", "currentPage-0adfad-->>" + currentPage);
            if (userid == 0) {
                if (myType == 1) {
                    myActivityList(myType, currentPage, true);
                } else if (myType == 2) {
                    myActivityList(myType, currentPage, true);
                } else if (myType == 3) {
                    myActivityList(myType, currentPage, true);
                } else {
                    loadCollectActiveList(true, currentPage);
                }
            } else {
                if (myType == 1) {
                    hisActivityList(myType, currentPage, true);
                } else if (myType == 2) {
                    hisActivityList(myType, currentPage, true);
                } else if (myType == 3) {
                    hisActivityList(myType, currentPage, true);
                } else {
                    loadCollectActiveList(true, currentPage);
                }
            }
        }
    }

    @Override
    public void onItemClick(View v, final int position) {

        // position is used as a direct index into the backing list, so it must match the adapter's
        // item positions.
        MTActiveListModel model = mMTActiveListModel.get(position);
        // Items with status 4 do not navigate and show a toast instead, whose text says the
        // activity was cancelled.
        if (model.getActiStatus() != 4) {
            int aid = mMTActiveListModel.get(position).getAid();
            LogUtils.i("orderId = " + aid + "position = " + position);
            Bundle bundle = new Bundle();
            bundle.putInt("active_aid", aid);
            gotoActivity(MTActiveIndexActivity.class, bundle);
        } else {
            CustomToast.makeText(getActivity(), "该活动已取消");
        }
    }

    @Override
    public void onItemLongClick(View v, final int position) {

        Log.e("hcc", "position-->>" + position);
        // Long press does nothing outside collection mode (myType 0).
        if (myType == 0) {

            new CustomDialogSecond.Builder(getActivity()).setTitle("提示").setMessage("你确定要取消收藏此项目吗？")
                    .setTitleColor(R.color.red_d00251).setBtnColor(R.color.white).setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   // The list is read again when the button is tapped; clickUnCollect then removes
                   // the entry by aid rather than by this position.
                   clickUnCollect(mMTActiveListModel.get(position).getAid(), position);
                }
            }).create().show();
        }
    }


    /**
     * 加载所有收藏的活动
     *
     * @param isLoadMore
     * @param currentPage
     */
    public void loadCollectActiveList(final boolean isLoadMore, int currentPage) {

        // Constant.map is static and shared by every request builder here. Clearing it first keeps
        // keys such as "hisUid" or "identity" from an earlier call out of this request.
        Constant.map.clear();
        Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.ACTIVITY));
        Constant.map.put("currentPage", "" + currentPage); // 页数
        ActiveHttpManager.getInstance().collectList(Constant.map, new BaseHttpManager.OnRequestLinstener<MTCollectResultModel>() {
            @Override
            public void onRequestFail(String msg) {
                // A failed load-more undoes its increment so the next pull retries the same page.
                // For example, page 2 fails, currentPage goes back to 1, and the next load-more
                // asks for 2 again. A failed refresh leaves the page at 1.
                if (isLoadMore) {
                    MTActiveFragment.this.currentPage--;
                }
                mRecyclerView.refreshComplete();
            }

            @Override
            public void onRequestSuccess(MTCollectResultModel data) {
                if (data != null && data.getPage() != null) {
                    // On refresh the old items are cleared first, so a successful refresh with an
                    // empty result leaves an empty list and shows the exception view.
                    if (!isLoadMore) {
                        mMTActiveListModel.clear();
                        mtActiveAdapter.notifyDataSetChanged();
                    }
                    if (data.getActivityList() != null && data.getActivityList().size() > 0) {
                        mMTActiveListModel.addAll(data.getActivityList());
                        mtActiveAdapter.notifyDataSetChanged();
                        mRecyclerView.refreshComplete();
                    } else {
                        mRecyclerView.refreshComplete();
                    }
                    // Every successful response with page info overwrites the bound that
                    // onLoadMore checks.
                    totalNetPage = data.getPage().getTotalPage();
                } else {
                    // refreshComplete is reached on every path, including null data, so the
                    // refresh or load-more indicator always stops.
                    mRecyclerView.refreshComplete();
                }
            }
        });
    }


    /**
     * 我的活动
     *
     * @param myType
     * @param currentPage
     * @param isLoadMore
     */
    public void myActivityList(int myType, int currentPage, final boolean isLoadMore) {

        Constant.map.clear();
        Log.e("hcc", "myType-->>" + myType);
        // myType is sent as a decimal string, the same way as currentPage.
        Constant.map.put("identity", "" + myType);
        Constant.map.put("currentPage", "" + currentPage); // 页数
        ActiveHttpManager.getInstance().myActiveList(Constant.map, new BaseHttpManager.OnRequestLinstener<ActiveResultModel>() {
            @Override
            public void onRequestFail(String msg) {
                if (isLoadMore) {
                    MTActiveFragment.this.currentPage--;
                }
                mRecyclerView.refreshComplete();
            }

            @Override
            public void onRequestSuccess(ActiveResultModel data) {
                if (data != null && data.getPage() != null) {
                    if (!isLoadMore) {
                        mMTActiveListModel.clear();
                        mtActiveAdapter.notifyDataSetChanged();
                    }
                    if (data.getActivityList() != null && data.getActivityList().size() > 0) {
                        mMTActiveListModel.addAll(data.getActivityList());
                        mtActiveAdapter.notifyDataSetChanged();
                        mRecyclerView.refreshComplete();
                    } else {
                        mRecyclerView.refreshComplete();
                    }
                    totalNetPage = data.getPage().getTotalPage();
                } else {
                    mRecyclerView.refreshComplete();
                }
            }
        });
    }

    /**
     * 他的活动
     *
     * @param myType
     * @param currentPage
     * @param isLoadMore
     */
    public void hisActivityList(int myType, int currentPage, final boolean isLoadMore) {

        Constant.map.clear();
        Log.e("hcc", "myType-->>" + myType);
        // userid is included here, unlike myActivityList; the rest of the handling mirrors that
        // method.
        Constant.map.put("hisUid", "" + userid);
        Constant.map.put("identity", "" + myType);
        Constant.map.put("currentPage", "" + currentPage); // 页数
        ActiveHttpManager.getInstance().hisActiveList(Constant.map, new BaseHttpManager.OnRequestLinstener<ActiveResultModel>() {
            @Override
            public void onRequestFail(String msg) {
                if (isLoadMore) {
                    MTActiveFragment.this.currentPage--;
                }
                mRecyclerView.refreshComplete();
            }

            @Override
            public void onRequestSuccess(ActiveResultModel data) {
                if (data != null && data.getPage() != null) {
                    if (!isLoadMore) {
                        mMTActiveListModel.clear();
                        mtActiveAdapter.notifyDataSetChanged();
                    }
                    if (data.getActivityList() != null && data.getActivityList().size() > 0) {
                        mMTActiveListModel.addAll(data.getActivityList());
                        mtActiveAdapter.notifyDataSetChanged();
                        mRecyclerView.refreshComplete();
                    } else {
                        mRecyclerView.refreshComplete();
                    }
                    totalNetPage = data.getPage().getTotalPage();
                } else {
                    mRecyclerView.refreshComplete();
                }
            }
        });
    }

    /**
     * 取消收藏
     *
     * @param aid
     * @param position
     */
    public void clickUnCollect(final int aid, final int position) {

        // This shares the same static map, so it must not run in the middle of building another
        // request.
        Constant.map.clear();
        Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.ACTIVITY));
        Constant.map.put("objId", "" + aid); // 活动id
        AccountHttpManager.getInstance().unCollect(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                // On failure the server message is shown and the list is left unchanged.
                CustomToast.makeText(getActivity(), msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(getActivity(), "取消收藏成功");
                // Only the first entry with a matching aid is removed. If none matches, the list
                // is unchanged but the adapter is still notified.
                for (int i = 0; i < mMTActiveListModel.size(); i++) {
                    if (mMTActiveListModel.get(i).getAid() == aid) {
                        mMTActiveListModel.remove(i);
                        break;
                    }
                }
                mtActiveAdapter.notifyDataSetChanged();
            }
        });
    }

}
