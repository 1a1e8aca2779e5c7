/*
 * Searches videos as the user types. Each text change resets to page one and requests the query
 * under "wd", while refresh and load-more reuse the last query with the same paging rules. Every
 * reply is compared with the query it was sent for and dropped if searchStr has changed since, so
 * a slow reply for older text never replaces newer results. Results fill a two-column grid, and
 * tv_noresult shows when a first page comes back empty, fails or has no page info. Tapping a tile
 * opens the detail screen.
 */
package com.velnorex.makershelper.activity.video;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.recycleview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MTVideoSearchActivity extends BaseActivity implements XRecyclerView.LoadingListener, MTVideoAdapter.RecyclerViewOnItemClickListener {
    private TextView mBackTv;
    private TextView mTitleTv;
    private XRecyclerView mGridRecycleView;

    private EditText sh;
    private TextView tv_noresult;
    /**
     * Page number of the last request, starting at 1.
     */
    private int currentPage;
    /**
     * Zero until a reply with page info arrives, so an early load-more only sets no-more.
     */
    private int totalNetPage;

    private ArrayList<MTVideoModel> listData = new ArrayList<>();
    private List<ActiveTypeModels> typeModelsList = new ArrayList<>();
    private MTVideoAdapter mtVideoAdapter;
    private PageModel pageModel;
    /**
     * The last query with newlines removed. Empty text is stored as the literal string "null" and
     * sent as such under "wd", and this is also the starting value.
     */
    private String searchStr = "null";

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_search_video_layout);
        initView();
        initListener();

    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("搜索");
        mGridRecycleView = (XRecyclerView) findViewById(R.id.grid_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mGridRecycleView.setLayoutManager(layoutManager);
        mGridRecycleView.setRefreshProgressStyle(22);
        mGridRecycleView.setLoadingMoreProgressStyle(7);
        mGridRecycleView.setArrowImageView(R.drawable.iconfont_downgrey);
        mtVideoAdapter = new MTVideoAdapter(this, listData);
        mGridRecycleView.setLoadingListener(this);
        mtVideoAdapter.setRecyclerViewOnItemClickListener(this);
        mGridRecycleView.setAdapter(mtVideoAdapter);
        tv_noresult = (TextView) findViewById(R.id.tv_noresult);
        sh = (EditText) findViewById(R.id.sh);
        sh.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString() == null) {
                    tv_noresult.setVisibility(View.GONE);
                } else {
                    // Newlines are stripped before sending; for example, "cat\n" becomes "cat".
                    searchStr = s.toString().replace("\n", "");
                    if (searchStr.equals("")){
                        searchStr = "null";
                    }
                    // Each text change sends its own page-one request, and getVideoList drops
                    // replies whose query has since been replaced.
                    currentPage = 1;
                    Constant.map.clear();
                    Constant.map.put("wd", searchStr);
                    Constant.map.put("currentPage", currentPage + "");
                    getVideoList(Constant.map, false);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void initListener() {
        mBackTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_title_left:
                finish();
                break;


            default:
                break;
        }
    }


    @Override
    public void onRefresh() {
        // A refresh repeats the current query from page 1.
        currentPage = 1;
        Constant.map.clear();
        Constant.map.put("wd", searchStr);
        Constant.map.put("currentPage", currentPage + "");
        getVideoList(Constant.map, false);

    }

    @Override
    public void onLoadMore() {
        // The counter rises before the check. Example: with totalNetPage 2 and currentPage 2 it
        // becomes 3, which is above 2, so no request is sent, though the map has already been
        // refilled.
        currentPage++;
        Constant.map.clear();
        Constant.map.put("wd", searchStr);
        Constant.map.put("currentPage", currentPage + "");
        if (currentPage > totalNetPage) {
            mGridRecycleView.setNoMore(true);
        } else {
            getVideoList(Constant.map, true);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        MTVideoModel mMTVideoModel = listData.get(position);
        Bundle bundle = new Bundle();
        bundle.putInt("vid", mMTVideoModel.getId());
        bundle.putInt("viewAngle", mMTVideoModel.getViewAngle());
        bundle.putString("coverImg", mMTVideoModel.getCoverImage());
        gotoActivity(MTVideoDetailActivity.class, bundle);

    }

    @Override
    public void onItemLongClick(View v, int position) {

    }

    private void getVideoList(Map<String, String> map, final boolean isLoad) {
        // This captures the query this request was sent with, for the staleness check in both
        // callbacks.
        final String query = map.get("wd");
        ActiveHttpManager.getInstance().getVideoList(map, new BaseHttpManager.OnRequestLinstener<MTVideoResult>() {
            @Override
            public void onRequestFail(String msg) {
                // Example: "ab" is typed and then "abc"; if the reply for "ab" arrives after that,
                // searchStr is "abc", so the reply is ignored and neither the list nor the page
                // counter changes.
                if (query == null || !query.equals(searchStr)) {
                    return;
                }
                if (isLoad) {
                    // A failed load-more rolls the counter back so the next load-more asks for the
                    // same page again.
                    currentPage--;
                }
                CustomToast.makeText(MTVideoSearchActivity.this, msg);
                mGridRecycleView.refreshComplete();
                tv_noresult.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRequestSuccess(MTVideoResult data) {
                if (query == null || !query.equals(searchStr)) {
                    return;
                }
                if (data != null && data.getPage() != null) {
                    if (data.getVideoList() != null && data.getVideoList().size() > 0) {
                        // A refresh replaces the list and a load-more appends to it.
                        if (!isLoad) {
                            listData.clear();
                        }
                        listData.addAll(data.getVideoList());
                        mtVideoAdapter.notifyDataSetChanged();
                        tv_noresult.setVisibility(View.GONE);
                        mGridRecycleView.refreshComplete();
                    } else {
                        // An empty page from a load-more keeps the list. Otherwise it clears the
                        // whole list and shows the no-result label.
                        if (!isLoad) {
                            listData.clear();
                            mtVideoAdapter.notifyDataSetChanged();
                            tv_noresult.setVisibility(View.VISIBLE);
                        }
                        mGridRecycleView.refreshComplete();
                    }
                    // totalNetPage changes only when the reply has page info.
                    totalNetPage = data.getPage().getTotalPage();
                } else {
                    // Without page info the list is cleared and the no-result label is shown, even
                    // on a load-more.
                    listData.clear();
                    mtVideoAdapter.notifyDataSetChanged();
                    tv_noresult.setVisibility(View.VISIBLE);
                    mGridRecycleView.refreshComplete();
                }
            }
        });
    }


}
