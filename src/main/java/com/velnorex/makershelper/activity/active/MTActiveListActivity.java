/*
 * Shows a paged, pull-to-refresh list of activities fetched from the server, with a sort popup and
 * a right-side drawer of filters (time range, a picked day, status and category). Filter widgets
 * and popup callbacks only write fields such as sortType, recentDays, assignDay, postActiveStatus
 * and actiCategoryId. A request is sent only when the list refreshes, loads more, or the drawer's
 * submit button is pressed, and all three go through loadDate. loadDate refills the shared
 * Constant.map, and its callback replaces or appends to amList, which the adapter shares, and
 * records the page counts that onLoadMore checks. Each successful response rebuilds the category
 * buttons until the user picks a category.
 */
package com.velnorex.makershelper.activity.active;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.adapter.active.MTActiveListAdapter;
import com.velnorex.makershelper.entity.active.ActiveCategoryModel;
import com.velnorex.makershelper.entity.active.ActiveResultModel;
import com.velnorex.makershelper.entity.active.MTActiveListModel;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.mview.ExceptionView;
import com.velnorex.makershelper.mview.MyRadioGroupView;
import com.velnorex.makershelper.mview.pop.PopActiveSortList;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.view.time.AndyTimeSelectUtils;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.animator.SpaceItemDecoration;
import com.velnorex.makershelper.widget.recycleview.XRecyclerView;
import com.ta.utdid2.android.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MTActiveListActivity extends BaseActivity implements XRecyclerView.LoadingListener, MTActiveListAdapter.RecyclerViewOnItemClickListener {
    private Context mContext = this;

    private TextView mBackTv, mRightTv, mTitleTv;
    private ImageView mRightImage;

    private TextView tv_title_left, tv_title_right, tv_title_content;
    private XRecyclerView mRecyclerView;

    /**
     * currentPageNet is the page number the server last reported; totalPageNet is the page count
     * that onLoadMore compares currentPage against.
     */
    private int currentPageNet;
    private int totalPageNet;

    private MTActiveListAdapter mMTActiveListAdapter;

    private ArrayList<MTActiveListModel> amList;

    private LinearLayout ll_filter, ll_sort;
    private MyRadioGroupView mMTFixLayout;
    private RadioGroup active_time, active_status;
    /**
     * These filter fields stay null until a drawer widget or the picker sets them, and
     * resetFilterAction sets them back to null.
     */
    private Integer recentDays;
    private Integer postActiveStatus;
    private Integer signActiveStatus;
    private String assignDay;
    public Integer actiCategoryId;
    private Button btn_reset, btn_submit;
    private LinearLayout active_active_layout;
    private RadioButton rbt_today, rbt_week, rbt_mouth, rbt_joing, rbt_end_join, rbt_activity;
    private TextView tv_select_time;
    private RelativeLayout rl_time_img;
    private ImageView iv_select_time;
    private SimpleDateFormat sdf;
    /**
     * Message codes that mHandler switches on; the date picker is opened with 110, which equals
     * startTimeWhat.
     */
    private final int startTimeWhat = 110, stopTimeWhat = 119;
    private long dateTwo = 0;
    private String time;

    private DrawerLayout drawer_layout;
    private boolean isRotate = false;
    private TextView tv_must_new;
    private PopActiveSortList popActiveSortList;

    private ExceptionView ept_view;
    private int sortType = 0;
    /**
     * Page index for the next request, starting at 1. Every reload sets it back to 1, onLoadMore
     * increments it, and a failed load-more steps it back.
     */
    private int currentPage = 1;
    private ActiveCategoryModel currentCategory;
    private Integer actiStatus;

    private ArrayList<ActiveCategoryModel> categoryArrayList = new ArrayList<ActiveCategoryModel>();
    /**
     * Set once the user checks a category, so that later responses do not rebuild, and so clear,
     * the category buttons; resetFilterAction clears it.
     */
    private boolean isSelectActiveId;


    /**
     * Divisor for category button width: each button gets (screen width − 300) / 3, so a 1080 px
     * wide screen gives 780 / 3 = 260 px.
     */
    private int WEIGHT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_list);
        // Both extras default to 0 when absent. postActiveStatus starts equal to the launch status
        // so the first request is already filtered by it.
        if (getIntent().getExtras() != null) {
            sortType = getIntent().getExtras().getInt("sortType", 0);
            actiStatus = getIntent().getExtras().getInt("status", 0);
            postActiveStatus = actiStatus;
        }

        initView();

        initListener();

        // Starts the first load through the list's refresh path, which ends in onRefresh;
        // initListener must run first so this activity is registered as the loading listener.
        mRecyclerView.setRefreshing(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * loadDate sends one page request with the given filters. With loadMore false the response
     * replaces amList (a refresh); with loadMore true it is appended, and a failure rolls
     * currentPage back.
     */
    private void loadDate(int sortType, Integer recentDays, String assignDay, Integer actiCategoryId, Integer actiStatus, int currentPage, final boolean loadMore) {
        Log.e("hcc", "sortType-->>" + sortType + " --recentDays-->>" + recentDays + " \n assignDay-->>" + assignDay + " \n acticategoryId-->>" + actiCategoryId + " \n actistatus-->>" + actiStatus);

        // Constant.map is shared, so it is cleared first; otherwise keys left over from an earlier
        // request, such as assignDay or status, would still be sent.
        Constant.map.clear();
        Constant.map.put("sortType", sortType + "");
        Constant.map.put("recentDays", recentDays + "");
        // assignDay is sent only when non-empty, and status only when non-null and non-zero, so 0
        // means no status filter.
        if (!StringUtils.isEmpty(assignDay)) {
            Constant.map.put("assignDay", assignDay);
        }
        Constant.map.put("actiCategoryId", actiCategoryId + "");
        if (actiStatus != null && actiStatus != 0) {
            Constant.map.put("status", actiStatus + "");
        }
        Constant.map.put("currentPage", currentPage + "");
        ActiveHttpManager.getInstance().getActiveList(Constant.map, new BaseHttpManager.OnRequestLinstener<ActiveResultModel>() {
            @Override
            public void onRequestFail(String msg) {
                // Undo the increment made in onLoadMore so the next scroll asks for the same page
                // again.
                if (loadMore) {
                    MTActiveListActivity.this.currentPage--;
                }
                mRecyclerView.refreshComplete();
            }

            @Override
            public void onRequestSuccess(ActiveResultModel data) {
                if (data != null) {
                    // For a non-empty page, store the server's page number and category list, and
                    // rebuild the category buttons unless the user has chosen one.
                    if (data.getActivityList() != null && data.getActivityList().size() > 0) {
                        currentPageNet = data.getPage().getCurrentPage();
                        categoryArrayList = data.getCategoryList();
                        if (!isSelectActiveId) {
                            showFixLayout();
                        }
                        if (!loadMore)
                            amList.clear();
                        amList.addAll(data.getActivityList());
                        mMTActiveListAdapter.notifyDataSetChanged();
                        mRecyclerView.refreshComplete();
                    } else {
                        if (!loadMore)
                            amList.clear();
                        mMTActiveListAdapter.notifyDataSetChanged();
                        mRecyclerView.refreshComplete();
                    }
                    // Both branches update the total so onLoadMore can stop. For example, with 3
                    // pages and page 3 loaded, the next onLoadMore makes currentPage 4, which is
                    // over 3, and marks the list as having no more data.
                    totalPageNet = data.getPage().getTotalPage();
                } else {
                    mRecyclerView.refreshComplete();
                }

            }
        });

    }


    private void initView() {
        rl_time_img = findViewById(R.id.rl_time_img);

        ept_view = (ExceptionView) findViewById(R.id.ept_view);
        ept_view.setViewData(R.drawable.ex_active, "暂无活动", "快去发起或参与活动吧", false, null);

        mBackTv = findViewById(R.id.tv_title_left);

        mTitleTv = findViewById(R.id.tv_title_content);

        mRightImage = findViewById(R.id.image_title_right);
        mRightImage.setVisibility(View.VISIBLE);

        mTitleTv.setText(R.string.txt_active);
        mRightImage.setImageResource(R.drawable.active_list_serch_icon);
        active_active_layout = findViewById(R.id.active_active_layout);
        tv_must_new = findViewById(R.id.tv_must_new);
        btn_submit = findViewById(R.id.btn_submit);
        btn_reset = findViewById(R.id.btn_reset);
        rbt_today = (RadioButton) findViewById(R.id.rbt_today);
        rbt_week = (RadioButton) findViewById(R.id.rbt_week);
        rbt_mouth = (RadioButton) findViewById(R.id.rbt_mouth);

        tv_select_time = findViewById(R.id.tv_select_time);
        iv_select_time = findViewById(R.id.iv_select_time);
        active_time = (RadioGroup) findViewById(R.id.active_time);
        active_status = (RadioGroup) findViewById(R.id.active_status);
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ll_sort = findViewById(R.id.ll_sort);
        ll_filter = findViewById(R.id.ll_filter);

        drawer_layout.setScrimColor(Color.parseColor("#55000000"));
        mMTFixLayout = (MyRadioGroupView) findViewById(R.id.fix_layout);

        amList = new ArrayList<>();
        // When launched with status 4, the status section of the filter drawer is hidden and
        // requests stay filtered to status 4.
        if (actiStatus != null && actiStatus == 4) {
            active_active_layout.setVisibility(View.GONE);
            postActiveStatus = actiStatus;
        }

        mRecyclerView = (XRecyclerView) findViewById(R.id.pull_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Spacing between list items comes from the space dimension resource.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.space);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));

        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

        mMTActiveListAdapter = new MTActiveListAdapter(this, amList);
        mRecyclerView.setAdapter(mMTActiveListAdapter);
        // ept_view becomes visible whenever the adapter has no rows, for example after a refresh
        // returns an empty list.
        mRecyclerView.setEmptyView(ept_view);
    }

    private void initListener() {
        // All these views are routed to onClick below, which tells them apart by view id.
        rl_time_img.setOnClickListener(this);
        mBackTv.setOnClickListener(this);
        mRightImage.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        iv_select_time.setOnClickListener(this);
        ll_sort.setOnClickListener(this);
        ll_filter.setOnClickListener(this);
        drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                Log.i("pwx", "onDrawerSlide");
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.i("pwx", "onDrawerOpened");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Log.i("pwx", "onDrawerClosed");
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                Log.i("pwx", "onDrawerStateChanged");
            }
        });
        active_time.setOnCheckedChangeListener(new ActiveTime());
        active_status.setOnCheckedChangeListener(new ActiveStatus());
        mRecyclerView.setLoadingListener(this);
        mMTActiveListAdapter.setRecyclerViewOnItemClickListener(this);
        // showFixLayout gives each category button its category id as view id, so the checked id
        // can be used directly as actiCategoryId. If clearCheck in resetFilterAction fires this
        // listener, the assignments that follow it there override these values.
        mMTFixLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e("hcc", "id-->>" + group.getCheckedRadioButtonId());
                Log.e("hcc", "checkedId-->>" + checkedId);
                actiCategoryId = group.getCheckedRadioButtonId();
                isSelectActiveId = true;
            }
        });

    }


    /**
     * Rebuilds the category radio buttons from categoryArrayList, one button per entry, and
     * removes the old ones first so repeated loads do not add duplicates.
     */
    public void showFixLayout() {

        int W = getResources().getDisplayMetrics().widthPixels - 300;

        Log.e("hcc", "w-->>" + W / WEIGHT);
        mMTFixLayout.removeAllViews();
        for (int i = 0; i < categoryArrayList.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.active_type_layout, null);
            RadioButton textView = (RadioButton) view.findViewById(R.id.tv_type);
            textView.setText(categoryArrayList.get(i).getName());
            textView.setBackgroundResource(R.drawable.pwx_select_item_filter);
            // An empty BitmapDrawable replaces the radio circle, so only the text and the selector
            // background are drawn.
            textView.setButtonDrawable(new BitmapDrawable());
            // The view id is the category id, which the fix_layout listener reads back as
            // actiCategoryId.
            textView.setId(categoryArrayList.get(i).getId());
            textView.setWidth(W / WEIGHT);
            Log.e("hcc", "W / WEIGHT__>>>>" + W / WEIGHT);
            mMTFixLayout.addView(textView);
        }
    }


    /**
     * Toggles the right-side filter drawer, closing it if open and opening it otherwise.
     */
    private void initDraerListener() {
        if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
            drawer_layout.closeDrawer(Gravity.RIGHT);
        } else {
            drawer_layout.openDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                onBackPressed();
                break;
            case R.id.ll_sort:
                // The sort popup is created only once, on first tap. Each sort callback clears
                // every filter, sets sortType, restores the launch status and reloads from page 1
                // through the refresh path.
                if (popActiveSortList == null) {
                    popActiveSortList = new PopActiveSortList(this, new PopActiveSortList.BgActionListener() {
                        @Override
                        public void isDismiss() {
                            isRotate = false;
                            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_triangle_bottom);
                            tv_must_new.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                        }

                        @Override
                        public void mustNewActive() {
                            resetFilterAction();
                            sortType = 0;
                            tv_must_new.setText(R.string.tv_newlast);
                            assignDay = null;
                            currentPage = 1;
                            postActiveStatus = actiStatus;
                            mRecyclerView.setRefreshing(true);
                        }

                        @Override
                        public void mustHotActive() {
                            resetFilterAction();
                            sortType = 2;
                            tv_must_new.setText(R.string.tv_host);
                            assignDay = null;
                            currentPage = 1;
                            postActiveStatus = actiStatus;
                            mRecyclerView.setRefreshing(true);

                        }

                        @Override
                        public void mustRecentlyActive() {
                            resetFilterAction();
                            sortType = 3;
                            tv_must_new.setText(R.string.tv_recently);
                            currentPage = 1;
                            postActiveStatus = actiStatus;
                            mRecyclerView.setRefreshing(true);
                        }
                    });

                }
                popActiveSortList.show(ll_sort);
                // isRotate follows which way the arrow points and flips on each tap; isDismiss
                // sets it back to false with the downward arrow, so the next tap points it up
                // again.
                if (!isRotate) {
                    isRotate = true;
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_triangle_top);
                    tv_must_new.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                } else {
                    isRotate = false;
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_triangle_bottom);
                    tv_must_new.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
                break;
            case R.id.ll_filter:
                initDraerListener();
                break;
            // Submit closes the drawer and reloads page 1 with the current filters. A non-zero
            // launch status replaces any status picked in the drawer.
            case R.id.btn_submit:
                drawer_layout.closeDrawers();
                currentPage = 1;
                if (actiStatus != null && actiStatus != 0) {
                    postActiveStatus = actiStatus;
                }
                // loadDate is called directly here, with loadMore false, so the result replaces
                // the list without showing the pull-to-refresh indicator.
                loadDate(sortType, recentDays, assignDay, actiCategoryId, postActiveStatus, currentPage, false);
                break;
            case R.id.rl_time_img:
                // Opens the date picker, which reports the chosen time to mHandler with what 110,
                // the startTimeWhat case.
                AndyTimeSelectUtils.popSelectTimeYMD(mContext, drawer_layout, mHandler, 110, getString(R.string.tv_select_time));
                break;
            case R.id.btn_reset:
                resetFilterAction();
                break;
            case R.id.image_title_right:
                Bundle bundle = new Bundle();
                // Status 4 is passed on to the search screen so it keeps the same status
                // restriction.
                if (actiStatus != null && actiStatus == 4) {
                    bundle.putInt("status", 4);
                }
                gotoActivity(MTActiveScanActivity.class, bundle);
                break;
        }
    }

    /**
     * Clears the drawer widgets, the picked-day text and every filter field, including sortType,
     * but sends no request; callers that need new data refresh afterwards.
     */
    public void resetFilterAction() {
        active_time.clearCheck();
        active_status.clearCheck();
        mMTFixLayout.clearCheck();
        tv_select_time.setText("");
        sortType = 0;
        recentDays = null;
        assignDay = null;
        actiCategoryId = null;
        postActiveStatus = null;
        isSelectActiveId = false;
    }


    @Override
    public void onRefresh() {
        currentPage = 1;
        loadDate(sortType, recentDays, assignDay, actiCategoryId, postActiveStatus, currentPage, false);
    }

    @Override
    public void onLoadMore() {
        // currentPage is incremented before the check. Once it passes the server's total page
        // count, the list is marked as having no more data instead of sending a request.
        currentPage++;
        if (currentPage > totalPageNet) {
            mRecyclerView.setNoMore(true);
        } else {
            loadDate(sortType, recentDays, assignDay, actiCategoryId, postActiveStatus, currentPage, true);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // position indexes amList directly. Items with status 4 show a toast message instead of
        // opening the detail screen.
        MTActiveListModel model = amList.get(position);
        if (model.getActiStatus() != 4) {
            int aid = amList.get(position).getAid();
            LogUtils.i("orderId = " + aid + "position = " + (position - 1));
            Bundle bundle = new Bundle();
            bundle.putInt("active_aid", aid);
            gotoActivity(MTActiveIndexActivity.class, bundle);
        } else {
            CustomToast.makeText(mContext, "该活动已取消");
        }
    }

    @Override
    public void onItemLongClick(View v, int position) {

    }

    /**
     * Receives the picker result as the string extra "time" in "yyyy-MM-dd HH:mm" form and parses
     * it into millis in dateTwo. If parsing throws, the stack trace is printed and dateTwo keeps
     * its previous value, which starts at 0.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            time = msg.getData().getString("time");
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                dateTwo = sdf.parse(time).getTime();
                if (Utils.isChinese(mContext)) {
                    // Both branches build the same pattern with seconds, so a time parsed as
                    // "HH:mm" is written back with ":00" seconds.
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                } else {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (msg.what) {
                // 开始时间
                case startTimeWhat:
                    // Picking a day unchecks the today, week and month buttons so a range and a
                    // day are not shown selected together.
                    if (rbt_today.isChecked()) {
                        rbt_today.setChecked(false);
                    }

                    if (rbt_week.isChecked()) {
                        rbt_week.setChecked(false);
                    }

                    if (rbt_mouth.isChecked()) {
                        rbt_mouth.setChecked(false);
                    }


                    active_time.clearCheck();
                    // assignDay is sent with seconds, while the drawer shows only the "yyyy-MM-dd"
                    // part.
                    assignDay = sdf.format(dateTwo);
                    tv_select_time.setText(new SimpleDateFormat("yyyy-MM-dd").format(dateTwo));
                    break;

                // 结束时间
                case stopTimeWhat:
                    tv_select_time.setText(sdf.format(dateTwo));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean b_result = false;
        if (keycode == KeyEvent.KEYCODE_BACK) {
            if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
                drawer_layout.closeDrawer(Gravity.RIGHT);
                b_result = true;
            } else {
                this.onBackPressed();
            }
        } else {
            b_result = super.onKeyDown(keycode, event);
        }
        return b_result;
    }

    /**
     * Maps the time-range buttons to recentDays of 1, 7 or 30 and clears any picked day, so the
     * two time filters do not both stay set. After clearCheck no button is checked, findViewById
     * finds no view for that id, and nothing changes.
     */
    class ActiveTime implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int checkId = group.getCheckedRadioButtonId();
            RadioButton bt = (RadioButton) findViewById(checkId);
            if (null != bt) {
                switch (bt.getId()) {
                    case R.id.rbt_today:
                        recentDays = 1;
                        assignDay = null;
                        tv_select_time.setText("");
                        break;
                    case R.id.rbt_week:
                        assignDay = null;
                        recentDays = 7;
                        tv_select_time.setText("");
                        break;
                    case R.id.rbt_mouth:
                        assignDay = null;
                        recentDays = 30;
                        tv_select_time.setText("");
                        break;
                }
            }
        }
    }

    /**
     * Maps the status buttons to postActiveStatus values 1, 2 and 3. Submit overrides this choice
     * when the screen was launched with a non-zero status.
     */
    class ActiveStatus implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int checkId = group.getCheckedRadioButtonId();
            RadioButton bt = (RadioButton) findViewById(checkId);
            if (null != bt) {
                switch (bt.getId()) {
                    case R.id.rbt_joing:
                        postActiveStatus = 1;
                        break;
                    case R.id.rbt_end_join:
                        postActiveStatus = 2;
                        break;
                    case R.id.rbt_activity:
                        postActiveStatus = 3;
                        break;
                }
            }
        }
    }
}
