/*
 * Shows videos in a two-column grid that loads page by page, filtered by a sort key (orderKey) and
 * an optional category (categoryId). Each choice in the sort popup or the category popup stores
 * the new value, updates its label and asks the grid to refresh. onRefresh then reloads page one
 * with the current filters. onLoadMore asks for the next page until currentPage passes
 * totalNetPage, which comes from the last response that had page info. The server's category list
 * is fetched on the first tap of the category bar and appended after a local "全部" entry. Tapping a
 * tile opens the detail screen for that video.
 */
package com.velnorex.makershelper.activity.video;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.adapter.video.MTVideoAdapter;
import com.velnorex.makershelper.entity.active.ActiveTypeModels;
import com.velnorex.makershelper.entity.active.PageModel;
import com.velnorex.makershelper.entity.video.MTVideoModel;
import com.velnorex.makershelper.entity.video.MTVideoResult;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.mview.ExceptionView;
import com.velnorex.makershelper.mview.pop.PopActiveVideoList;
import com.velnorex.makershelper.mview.pop.PopActiveVideoTypes;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.recycleview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MTVideoActivity extends BaseActivity implements XRecyclerView.LoadingListener, MTVideoAdapter.RecyclerViewOnItemClickListener {

    private TextView mBackTv;
    private TextView mTitleTv;
    private TextView tv_must_video;
    private ImageView mRightImg;
    private LinearLayout ll_video;
    private XRecyclerView mGridRecycleView;
    /**
     * True while the sort arrow points up; popVideoSelect flips it on each call and the popup's
     * isDismiss resets it to false.
     */
    private boolean isRotate = false;
    private LinearLayout ll_category;
    private TextView tv_category;
    private PopActiveVideoList popActiveVideoList;
    /**
     * Sent as "orderKey"; the sort popup sets it to "create_time", "browse" or "collect", and
     * onCreate starts it at "create_time".
     */
    private String orderKey;
    /**
     * Null means no category filter: setDic turns the id 0 of "全部" into null, and any other id
     * into its decimal string.
     */
    private String categoryId;

    /**
     * Page number of the last request, starting at 1; a refresh resets it to 1 and a failed
     * load-more steps it back.
     */
    private int currentPage;
    /**
     * Zero until a response with page info arrives, so a load-more before that always ends in
     * setNoMore without sending a request.
     */
    private int totalNetPage;

    /**
     * Handed to the adapter when it is built; every change to it is made in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<MTVideoModel> listData = new ArrayList<>();
    /**
     * Always starts with the local "全部" entry, so a size above 1 means the server categories have
     * already been added.
     */
    private List<ActiveTypeModels> typeModelsList = new ArrayList<>();

    private int sortType;
    private MTVideoAdapter mtVideoAdapter;
    private PopActiveVideoTypes activeVideoTypes;
    private PageModel pageModel;
    private ExceptionView ept_view;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_video_layout);
        initView();
        initListener();
        // Same state that mustNewActive sets: newest first.
        sortType = 0;
        tv_must_video.setText(R.string.tv_video_newlest);
        orderKey = "create_time";
        // This refresh is what loads the first page; onCreate sends no request of its own.
        mGridRecycleView.setRefreshing(true);

    }

    private void initView() {
        ept_view = (ExceptionView) findViewById(R.id.ept_view);
        // Placeholder image and two text lines for the grid's empty view, which is set below.
        ept_view.setViewData(R.drawable.ex_vedio,"暂无视频","快去直播一个吧",false,null);
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("视频");
        tv_must_video = (TextView) findViewById(R.id.tv_must_video);
        tv_category = (TextView) findViewById(R.id.tv_category);
        mRightImg = (ImageView) findViewById(R.id.image_title_right);
        mRightImg.setVisibility(View.VISIBLE);
        ll_video = (LinearLayout) findViewById(R.id.ll_video);
        ll_category = (LinearLayout) findViewById(R.id.ll_category);
        mGridRecycleView = (XRecyclerView) findViewById(R.id.grid_recycler_view);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mGridRecycleView.setLayoutManager(layoutManager);
        mGridRecycleView.setRefreshProgressStyle(22);
        mGridRecycleView.setLoadingMoreProgressStyle(7);
        mGridRecycleView.setArrowImageView(R.drawable.iconfont_downgrey);

        mtVideoAdapter = new MTVideoAdapter(this, listData);
        mGridRecycleView.setAdapter(mtVideoAdapter);
        mGridRecycleView.setEmptyView(ept_view);

        // Seeds "全部" with id 0 so it is listed first in the category popup and maps to a null
        // categoryId.
        tv_category.setText("全部");
        ActiveTypeModels models = new ActiveTypeModels();
        models.setName("全部");
        models.setId(0);
        typeModelsList.add(models);
    }

    private void initListener() {
        // All four clicks are handled in onClick below.
        mBackTv.setOnClickListener(this);
        mRightImg.setOnClickListener(this);
        ll_video.setOnClickListener(this);
        ll_category.setOnClickListener(this);
        mGridRecycleView.setLoadingListener(this);
        mtVideoAdapter.setRecyclerViewOnItemClickListener(this);

    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_title_left:
                onBackPressed();
                break;
            case R.id.ll_video:
                popVideoSelect();
                break;
            case R.id.ll_category:
                // If the categories are already loaded, the popup opens at once. Otherwise they
                // are fetched first, and the success callback opens the popup. The map is cleared
                // so the type request carries none of the video-list keys.
                if (typeModelsList.size()>1){
                    popCategorySelect();
                }else {
                    Constant.map.clear();
                    getActiveTypesList(Constant.map);
                }

                break;
            case R.id.image_title_right:
                // Opens the search screen.
                gotoActivity(MTVideoSearchActivity.class);
            default:
                break;
        }
    }

    //查看类型
    public void popVideoSelect() {
        // The popup is built once and reused; its callbacks write orderKey and the label, then
        // trigger a refresh.
        if (popActiveVideoList == null) {
            popActiveVideoList = new PopActiveVideoList(this, new PopActiveVideoList.BgActionListener() {
                @Override
                public void isDismiss() {
                    isRotate = false;
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.video_down_icon);
                    tv_must_video.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

                }

                @Override
                public void mustNewActive() {
                    sortType = 0;
                    tv_must_video.setText(R.string.tv_video_newlest);
                    orderKey = "create_time";
                    mGridRecycleView.setRefreshing(true);

                }

                @Override
                public void mustHotActive() {
                    // Each sort choice follows the same steps: set sortType, label and orderKey,
                    // then refresh from page one.
                    sortType = 2;
                    tv_must_video.setText(R.string.tv_video_hot);
                    orderKey = "browse";
                    mGridRecycleView.setRefreshing(true);

                }

                @Override
                public void mustRecentlyActive() {
                    sortType = 3;
                    tv_must_video.setText(R.string.tv_video_view);
                    orderKey = "collect";
                    mGridRecycleView.setRefreshing(true);

                }
            });
        }


        popActiveVideoList.show(ll_video);
        // Example: the first tap shows the popup and sets the arrow up (isRotate true). Closing
        // the popup runs isDismiss, which sets it back to false, so the next tap points the arrow
        // up again.
        if (isRotate == false) {
            isRotate = true;
            Drawable drawable = ContextCompat.getDrawable(MTVideoActivity.this, R.drawable.video_up_icon);
            tv_must_video.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        } else {
            isRotate = false;
            Drawable drawable = ContextCompat.getDrawable(MTVideoActivity.this, R.drawable.video_down_icon);
            tv_must_video.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        }
    }

    //查看分类
    public void popCategorySelect() {
        // Built once over typeModelsList, so it must first be opened after the server categories
        // have been added.
        if (activeVideoTypes == null) {
            activeVideoTypes = new PopActiveVideoTypes(this, typeModelsList, new PopActiveVideoTypes.DataListener() {
                @Override
                public void setDic(String dic, int dicId) {
                    tv_category.setText(dic);
                    // Picking "全部" (id 0) clears the filter; for example, picking id 5 sends
                    // categoryId "5".
                    categoryId = dicId == 0 ? null : String.valueOf(dicId);
                    mGridRecycleView.setRefreshing(true);
                }
            });
            activeVideoTypes.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    Drawable drawable = ContextCompat.getDrawable(MTVideoActivity.this, R.drawable.video_down_icon);
                    tv_category.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

                }
            });
            activeVideoTypes.setCount(0);
        }
        activeVideoTypes.show(ll_category);
        // The arrow points up while the popup is open, and the dismiss listener above turns it
        // back down.
        Drawable drawable = ContextCompat.getDrawable(MTVideoActivity.this, R.drawable.video_up_icon);
        tv_category.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }


    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1 and replaces the list (isLoad false).
        currentPage = 1;
        getVideoList(categoryId, orderKey, false);

    }

    @Override
    public void onLoadMore() {
        // The page counter is raised before the check. Example: with totalNetPage 3 and
        // currentPage 3, it becomes 4, which is above 3, so setNoMore is called and no request
        // goes out. The counter stays at 4 until the next refresh.
        currentPage++;
        if (currentPage > totalNetPage) {
            mGridRecycleView.setNoMore(true);
        } else {
            getVideoList(categoryId, orderKey, true);
        }
    }

    private void getActiveTypesList(Map<String, String> map) {
        // The progress dialog stays up until one of the two callbacks closes it.
        showProgressDialog();
        ActiveHttpManager.getInstance().getActiveType(map,
                new BaseHttpManager.OnRequestLinstener<ActiveTypeModels.ActiveTypes>() {
                    @Override
                    public void onRequestFail(String msg) {
                        CustomToast.makeText(mContext, msg);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onRequestSuccess(ActiveTypeModels.ActiveTypes data) {
                        dismissProgressDialog();
                        if (data != null) {
                            // Server categories go after "全部"; a null reply leaves the list as it
                            // was and opens no popup.
                            typeModelsList.addAll(data.getData());
                            popCategorySelect();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(View v, int position) {
        // The position indexes listData directly.
        MTVideoModel mMTVideoModel = listData.get(position);
        Bundle bundle = new Bundle();
        // The detail screen receives the video id, view angle and cover image under the keys
        // "vid", "viewAngle" and "coverImg".
        bundle.putInt("vid", mMTVideoModel.getId());
        bundle.putInt("viewAngle", mMTVideoModel.getViewAngle());
        bundle.putString("coverImg", mMTVideoModel.getCoverImage());
        gotoActivity(MTVideoDetailActivity.class, bundle);

    }

    @Override
    public void onItemLongClick(View v, int position) {

    }

    private void getVideoList(String categoryId, String orderKey, final boolean isLoad) {
        // The shared Constant.map is cleared and refilled for each request; the page number is
        // sent as a string.
        Constant.map.clear();
        Constant.map.put("categoryId", categoryId);
        Constant.map.put("orderKey", orderKey);
        Constant.map.put("currentPage", currentPage + "");

        ActiveHttpManager.getInstance().getVideoList(Constant.map, new BaseHttpManager.OnRequestLinstener<MTVideoResult>() {
            @Override
            public void onRequestFail(String msg) {
                if (isLoad) {
                    // A failed load-more rolls the counter back so the next load-more asks for the
                    // same page again.
                    currentPage--;
                }
                CustomToast.makeText(mContext, msg);
                mGridRecycleView.refreshComplete();
            }

            @Override
            public void onRequestSuccess(MTVideoResult data) {
                // There are three outcomes: a page with videos, an empty page, or a reply without
                // page info.
                if (data != null && data.getPage() != null) {
                    if (data.getVideoList() != null && data.getVideoList().size() > 0) {
                        // A refresh replaces the list and a load-more appends to it.
                        if (!isLoad) {
                            listData.clear();
                        }
                        listData.addAll(data.getVideoList());
                        mtVideoAdapter.notifyDataSetChanged();
                        mGridRecycleView.refreshComplete();
                    } else {
                        // An empty page clears the grid on a refresh but keeps the existing items
                        // on a load-more.
                        if (!isLoad) {
                            listData.clear();
                        }
                        mtVideoAdapter.notifyDataSetChanged();
                        mGridRecycleView.refreshComplete();
                    }
                    // totalNetPage changes only when the reply has page info.
                    totalNetPage = data.getPage().getTotalPage();
                } else {
                    // Without page info the list is cleared even on a load-more, and totalNetPage
                    // keeps its old value.
                    listData.clear();
                    mtVideoAdapter.notifyDataSetChanged();
                    mGridRecycleView.refreshComplete();
                }
            }
        });
    }


}
