/*
 * Shows one activity, identified by the "active_aid" intent extra, as a four-page ViewPager under
 * a sliding tab strip, with a bottom bar for praise, comments, video and a status button. initView
 * builds the fragments with the aid up front. The detail model arrives later through
 * setAcInfoModel, which stores it in data, sets up the status button and the enable states of the
 * bottom bar, and asks the server whether the activity is collected. Until then data is null, and
 * most click branches do nothing or show a toast. The collect, uncollect, praise and lookup
 * requests all fill the static Constant.map, so each clears it first.
 */
package com.velnorex.makershelper.activity.active;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorex.makershelper.Constants;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.active.slidingtablayout.SlidingTabLayout;
import com.velnorex.makershelper.activity.active.slidingtablayout.fragment.ActiveNewsFragment;
import com.velnorex.makershelper.activity.active.slidingtablayout.fragment.ActiveVideoFragment;
import com.velnorex.makershelper.activity.active.slidingtablayout.fragment.MTActiveDetailFragment;
import com.velnorex.makershelper.activity.active.slidingtablayout.fragment.MTActiveIndexFragment;
import com.velnorex.makershelper.activity.liveplay.MTLiveVideoActivity;
import com.velnorex.makershelper.entity.active.ActivityDetailInfoModel;
import com.velnorex.makershelper.entity.collect.MTIsCollectModel;
import com.velnorex.makershelper.http.AccountHttpManager;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.mview.pop.PopActiveMenuImg;
import com.velnorex.makershelper.mview.pop.PopActiveVideoMenu;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PopActiveMenuImg.OnClickCollect so the pop menu can call back into clickCollect,
 * clickUnCollect and clickTipOff. Its views register this activity as their click listener, so
 * every tap ends in onClick, which switches on the view id.
 */
public class MTActiveIndexActivity extends BaseActivity implements PopActiveMenuImg.OnClickCollect {
    private TextView mDetailsTv;
    private SlidingTabLayout mTabLayout;
    private CustomViewPager mViewPager;
    /**
     * Milliseconds passed to setDuration for all four translate animations in hideTab and showTab.
     */
    private int ANIMATION_DURATION = 300;
    /**
     * Kept in step with the value most recently handed to the pager in setPagerCanScroll.
     */
    private boolean mCanPagerScroll = true;
    private RelativeLayout rl_root;
    private TextView tv_title_left;
    /**
     * Filled in initView in tab order: activity, detail, video, news. onClick depends on index 2
     * being the video page.
     */
    private List<Fragment> mTab = new ArrayList<>();
    /**
     * getCount returns this array's length, so it sets the page count. It holds four titles and
     * mTab holds four fragments, so every position getItem receives has a fragment.
     */
    private static String[] tabTitles = new String[]{"活动", "详情", "视频", "报道"};
    private ImageView more_info, good_image, video_image, comment_img;
    private LinearLayout btn_comm_action, status_layout;
    private PopActiveMenuImg popActiveMenu;
    private PopActiveVideoMenu popActiveVideoMenu;
    private LinearLayout mVideoLayout, mStatusLayout, mGoodLayout;
    private TextView tv_get_good, tv_statues, tv_video, tv_send_comment;
    /**
     * Like count as a string, set by setChangeLikecount. A successful praise parses it as an int
     * to show the count plus one.
     */
    public String praise;
    /**
     * Read from the intent in onCreate and used as objId in every request. setAcInfoModel also
     * writes it onto the model.
     */
    private int aid;
    //判断是否收藏
    private int isCollect;
    // Collect and uncollect replies so far; a lookup sent before one of them is stale.
    private int collectReplies;
    /**
     * Null until setAcInfoModel runs. Click branches check it before reading the model.
     */
    private ActivityDetailInfoModel data;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_active_index);
        aid = getIntent().getExtras().getInt("active_aid");
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up the views, builds the four fragments, attaches the adapter to the pager, and then
     * binds the tab strip to that pager. mStatusLayout and status_layout are found by the same id
     * and so refer to the same view.
     */
    private void initView() {
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        btn_comm_action = (LinearLayout) findViewById(R.id.btn_comm_action);
        more_info = (ImageView) findViewById(R.id.more_info);
        mDetailsTv = (TextView) findViewById(R.id.show_detail_tv);
        mViewPager = (CustomViewPager) findViewById(R.id.id_view_pager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.id_tab);
        mTab.add(MTActiveIndexFragment.newInstance(this, aid));
        mTab.add(new MTActiveDetailFragment());
        mTab.add(ActiveVideoFragment.newInstance(this, aid));
        // The news fragment is built with an empty string and 2, not with aid.
        mTab.add(ActiveNewsFragment.newInstance(this, "", 2));
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);
        mVideoLayout = (LinearLayout) findViewById(R.id.video_layout);
        mStatusLayout = (LinearLayout) findViewById(R.id.status_layout);
        mGoodLayout = (LinearLayout) findViewById(R.id.good_layout);
        tv_get_good = (TextView) findViewById(R.id.tv_get_good);
        good_image = (ImageView) findViewById(R.id.good_image);
        status_layout = (LinearLayout) findViewById(R.id.status_layout);
        tv_statues = (TextView) findViewById(R.id.tv_statues);
        // The status button stays disabled until statusActionBar enables it for the states that
        // allow an action. A disabled view gets no clicks, and the status_layout branch of onClick
        // relies on that.
        status_layout.setEnabled(false);
        video_image = (ImageView) findViewById(R.id.video_image);
        tv_video = (TextView) findViewById(R.id.tv_video);
        comment_img = (ImageView) findViewById(R.id.comment_img);
        tv_send_comment = (TextView) findViewById(R.id.tv_send_comment);
    }

    /**
     * Every listener is this activity, so all these views are handled by the id switch in onClick.
     */
    private void initListener() {
        tv_title_left.setOnClickListener(this);
        btn_comm_action.setOnClickListener(this);
        mVideoLayout.setOnClickListener(this);
        mStatusLayout.setOnClickListener(this);
        more_info.setOnClickListener(this);

        //点赞
        mGoodLayout.setOnClickListener(this);
    }

    @Override
    public void clickCollect() {
        // The static map is shared by every request on this screen. Clearing it stops keys left
        // from an earlier request from being sent.
        Constant.map.clear();
        Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.ACTIVITY));
        Constant.map.put("objId", "" + aid);
        AccountHttpManager.getInstance().addCollect(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTActiveIndexActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                popActiveMenu.changeCollectView(true);
                CustomToast.makeText(MTActiveIndexActivity.this, "收藏成功");
                popActiveMenu.setIsCollect(1);
                // Example: loadCollect starts while collectReplies is 0, and this reply raises it
                // to 1. When the lookup answers, its snapshot 0 no longer matches 1, so the lookup
                // leaves the menu alone.
                collectReplies++;
            }
        });
    }

    @Override
    public void clickUnCollect() {
        Constant.map.clear();
        Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.ACTIVITY));
        Constant.map.put("objId", "" + aid);
        AccountHttpManager.getInstance().unCollect(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTActiveIndexActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                popActiveMenu.changeCollectView(false);
                CustomToast.makeText(MTActiveIndexActivity.this, "取消收藏成功");
                popActiveMenu.setIsCollect(0);
                collectReplies++;
            }
        });
    }

    @Override
    public void clickTipOff() {
        Bundle bundle = new Bundle();
        bundle.putString("objId", aid + "");
        bundle.putString("objType", Constants.getCollectType(Constants.MTCollectType.ACTIVITY));
        gotoActivity(TipOffActivity.class, bundle);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.more_info:
                if (data != null) {
                    if (data.getActiStatus() != 0) {
                        if (popActiveMenu == null) {
                            // The menu is built once, with the isCollect known at first open. If
                            // loadCollect has not answered yet, that value is still 0. Later
                            // changes reach the menu through setIsCollect in the collect
                            // callbacks and in the collect lookup.
                            popActiveMenu = new PopActiveMenuImg(this, data, isCollect);
                        }
                        // Rebinding the listener on every open is harmless, since it is always
                        // this activity.
                        popActiveMenu.setOnClickCollect(this);
                        popActiveMenu.show(more_info);
                    } else {
                        CustomToast.makeText(mContext, "该活动还未发布，暂不能进行此操作");
                    }
                } else {
                    CustomToast.makeText(mContext, "获取网络数据问题，请查看你的网络");
                }
                break;
            // Praise runs only when data is loaded and the activity is published. A failed request
            // shows the server message, and nothing else changes.
            case R.id.good_layout:
                if (data != null) {
                    if (data.getActiStatus() != 0) {
                        Constant.map.clear();
                        Constant.map.put("objId", "" + aid);
                        Constant.map.put("objType", "activity");
                        ActiveHttpManager.getInstance().savePraiseActive(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
                            @Override
                            public void onRequestFail(String msg) {
                                CustomToast.makeText(MTActiveIndexActivity.this, msg);
                            }
                            @Override
                            public void onRequestSuccess(Object data) {
                                CustomToast.makeText(MTActiveIndexActivity.this, "点赞成功");
                                // Example: if praise is "12", the label is formatted with 13. The
                                // praise field itself keeps "12".
                                int currentPraise = Integer.parseInt(praise) + 1;
                                tv_get_good.setText(getResources().getString(R.string.tv_praise_count, currentPraise));
                                // Shows the liked state and disables the layout so the same screen
                                // cannot send a second praise. This matches the liked case in
                                // loadView.
                                good_image.setEnabled(true);
                                tv_get_good.setEnabled(true);
                                mGoodLayout.setEnabled(false);
                            }
                        });
                    }
                }
                break;
            // Opens the comment list with the aid as an int under obj_id, and the activity collect
            // type under obj_type.
            case R.id.btn_comm_action:
                if (data != null) {
                    if (data.getActiStatus() != 0) {
                        Bundle bundle_tocomm = new Bundle();
                        bundle_tocomm.putInt("obj_id", aid);
                        bundle_tocomm.putString("obj_type", Constants.getCollectType(Constants.MTCollectType.ACTIVITY));
                        gotoActivity(CommentListActivity.class, bundle_tocomm);
                    } else {
                        CustomToast.makeText(mContext, "该活动还未发布，暂不能进行此操作");
                    }
                }
                break;
            case R.id.video_layout:
                if (data != null) {
                    // The owner (isMine 1) of an activity with status 2 goes to
                    // MTLiveVideoActivity. Anyone else, on any status other than 0, is moved to
                    // pager index 2. Example: isMine 1 with status 1 falls through to the video
                    // page.
                    if (1 == data.getIsMine() && 2 == data.getActiStatus()) {
                        Bundle bundleLive = new Bundle();
                        bundleLive.putInt("active_aid", data.getAid());
                        gotoActivity(MTLiveVideoActivity.class, bundleLive);
                    } else if (data.getActiStatus() != 0) {
                        mViewPager.setCurrentItem(2);
                    } else {
                        CustomToast.makeText(mContext, "该活动还未发布，暂不能进行此操作");
                    }
                }
                break;
            case R.id.status_layout:
                // This branch reads data without a null check. It relies on status_layout being
                // disabled in initView and enabled only by statusActionBar, which runs after data
                // is set.
                if (1 == data.getIsMine()) {
                    // Owner rules: lock 0 opens the editor, and lock 1 only shows a toast. Any
                    // other lock value opens the editor only when the activity is unpublished.
                    if (data.getLock() == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("active_aid", data.getAid());
                        gotoActivity(EventActsPublishActivity.class, bundle);
                    } else if (1 == data.getLock()) {
                        CustomToast.makeText(this, "此活动被锁定，不能进行修改");
                    } else if (data.getActiStatus() == 0) {//未发布
                        Bundle bundle = new Bundle();
                        bundle.putInt("active_aid", data.getAid());
                        gotoActivity(EventActsPublishActivity.class, bundle);
                    }
                } else if (data.getIsMine() == 0) {//非我发起的
                    // For a non-owner with applyStatus 1, the whole model is passed as a
                    // Parcelable to MTConfirmApplyActivity.
                    if (data.getApplyStatus() == 1) {//报名
                        if (data != null) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("active_info", data);
                            gotoActivity(MTConfirmApplyActivity.class, bundle);
                        }
                    } else {
                        if (data.getActiStatus() == 3) {
                        }
                    }
                }
                break;
        }
    }

    /**
     * Swaps the tab strip for the details label. RELATIVE_TO_SELF 1 means one full height of the
     * animated view. The label slides from one height below into place, and the strip slides from
     * its place to one height above.
     */
    public void hideTab() {
        mDetailsTv.setVisibility(View.VISIBLE);
        mTabLayout.setVisibility(View.GONE);
        TranslateAnimation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation
                .RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(ANIMATION_DURATION);
        showAnimation.setInterpolator(new LinearInterpolator());
        mDetailsTv.startAnimation(showAnimation);
        TranslateAnimation dismissAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation
                .RELATIVE_TO_SELF, -1);
        dismissAnimation.setDuration(ANIMATION_DURATION);
        dismissAnimation.setInterpolator(new LinearInterpolator());
        mTabLayout.startAnimation(dismissAnimation);
    }

    /**
     * Reverse of hideTab: the strip slides down from one height above into place, and the label
     * slides from its place down by one height.
     */
    public void showTab() {
        mDetailsTv.setVisibility(View.GONE);
        mTabLayout.setVisibility(View.VISIBLE);
        TranslateAnimation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation
                .RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(ANIMATION_DURATION);
        showAnimation.setInterpolator(new LinearInterpolator());
        mTabLayout.startAnimation(showAnimation);
        TranslateAnimation dismissAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation
                .RELATIVE_TO_SELF, 1);
        dismissAnimation.setDuration(ANIMATION_DURATION);
        dismissAnimation.setInterpolator(new LinearInterpolator());
        mDetailsTv.startAnimation(dismissAnimation);
    }

    /**
     * Does nothing before initView has found the pager. After that it records the flag and
     * forwards it to CustomViewPager.
     */
    public void setPagerCanScroll(boolean canScroll) {
        if (mViewPager != null) {
            mCanPagerScroll = canScroll;
            mViewPager.setCanScroll(canScroll);
        }
    }


    /**
     * Stores the count as given and formats it into the tv_praise_count string. A later praise
     * success parses this value.
     */
    public void setChangeLikecount(String count) {
        praise = count;
        tv_get_good.setText(getResources().getString(R.string.tv_praise_count, praise));
    }

    /**
     * Only 1 counts as liked. Example: 0 or 2 gives false.
     */
    public boolean getIsLiked(int isPraised) {
        return isPraised == 1;
    }

    /**
     * Overwrites the model's aid with the intent aid, so data.getAid() matches the objId used in
     * requests. statusActionBar runs before loadView, so loadView's video enable states win. Each
     * call starts a new collect lookup.
     */
    public void setAcInfoModel(ActivityDetailInfoModel data) {
        data.setAid(aid);
        this.data = data;
        statusActionBar(data);
        loadView(data);
        loadCollect(aid);
    }

    private void loadCollect(int aid) {
        // Snapshot of the collect reply count. The reply below compares against it to tell whether
        // a collect or uncollect answered in the meantime.
        final int repliesBefore = collectReplies;
        Constant.map.clear();
        Constant.map.put("objId", aid + "");
        Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.ACTIVITY));
        AccountHttpManager.getInstance().isCollect(Constant.map,
                new BaseHttpManager.OnRequestLinstener<MTIsCollectModel>() {
                    @Override
                    public void onRequestFail(String msg) {
                        CustomToast.makeText(MTActiveIndexActivity.this, msg);
                    }

                    @Override
                    public void onRequestSuccess(MTIsCollectModel mMTIsCollectModel) {
                        if (mMTIsCollectModel != null) {
                            // Stored even when the reply is stale, so a menu built later starts
                            // from the server's answer. A null model or a failed request leaves
                            // isCollect as it was.
                            isCollect = mMTIsCollectModel.getIsCollect();
                            // Updates an existing menu only if no collect or uncollect reply
                            // arrived after this lookup was sent. If the menu is not built yet,
                            // the stored isCollect is used when it is first opened.
                            if (popActiveMenu != null && repliesBefore == collectReplies) {
                                popActiveMenu.setIsCollect(isCollect);
                                popActiveMenu.changeCollectView(isCollect == 1);
                            }
                        }
                    }
                });
    }

    /**
     * For an unpublished activity (status 0), disables the praise, comment and video controls.
     * Example: statusActionBar enables video_image for owners, but with status 0 this method
     * disables it again.
     */
    private void loadView(ActivityDetailInfoModel data) {
        if (data.getActiStatus() == 0) {
            good_image.setEnabled(false);
            good_image.setBackgroundResource(R.drawable.good_enable);
            tv_get_good.setEnabled(false);
            mGoodLayout.setEnabled(false);
            comment_img.setEnabled(false);
            tv_send_comment.setEnabled(false);
            btn_comm_action.setEnabled(false);
            tv_video.setEnabled(false);
            video_image.setEnabled(false);
            mVideoLayout.setEnabled(false);
        } else {
            // Liked: the image is enabled to show the liked look and the layout is disabled, so no
            // new praise can be sent. Not liked: the layout is clickable.
            if (getIsLiked(data.getIsPraised())) {
                good_image.setEnabled(true);
                tv_get_good.setEnabled(true);
                mGoodLayout.setEnabled(false);
            } else {
                tv_get_good.setEnabled(true);
                good_image.setEnabled(false);
                mGoodLayout.setEnabled(true);
            }
            comment_img.setEnabled(true);
            tv_send_comment.setEnabled(true);
            btn_comm_action.setEnabled(true);
            tv_video.setEnabled(true);
            video_image.setEnabled(true);
            mVideoLayout.setEnabled(true);
        }
    }

    /**
     * Chooses the status button's text, background and enabled state from isMine, then from
     * actiStatus and applyStatus. A combination not listed here leaves the button as it was, which
     * at first is disabled. Each branch clears the label's compound drawables.
     */
    private void statusActionBar(ActivityDetailInfoModel data) {
        switch (data.getIsMine()) {
            // For isMine 0, status 1 or 2 depends on applyStatus: 1 enables the button with
            // tv_sigin_right_now, and 2 greys it out. Status 3 greys it with tv_active_stop.
            case 0:
                if (1 == data.getActiStatus() || 2 == data.getActiStatus()) {
                    switch (data.getApplyStatus()) {
                        case 1:
                            status_layout.setEnabled(true);
                            status_layout.setBackgroundResource(R.drawable.shape_circle_blue_mt_noradius);
                            tv_statues.setText(R.string.tv_sigin_right_now);
                            tv_statues.setCompoundDrawables(null, null, null, null);
                            break;
                        case 2:
                            status_layout.setEnabled(false);
                            status_layout.setBackgroundResource(R.color.color_cbcbcb);
                            tv_statues.setText(R.string.tv_sigin_stop);
                            tv_statues.setCompoundDrawables(null, null, null, null);
                            break;
                    }
                } else if (3 == data.getActiStatus()) {//已经过期
                    status_layout.setEnabled(false);
                    status_layout.setBackgroundResource(R.color.color_cbcbcb);
                    tv_statues.setText(R.string.tv_active_stop);
                    tv_statues.setCompoundDrawables(null, null, null, null);
                }
                break;
            case 1:
                // For isMine 1, lock 0 is editable and lock 1 is disabled with tv_lock. Any other
                // lock value is editable only when status is 0. Example: lock 1 with status 3 ends
                // disabled, grey, showing tv_active_stop.
                if (data.getLock() == 0) {
                    status_layout.setEnabled(true);
                    status_layout.setBackgroundResource(R.drawable.shape_circle_blue_mt_noradius);
                    tv_statues.setText(R.string.tv_edit);
                    tv_statues.setCompoundDrawables(null, null, null, null);
                } else if (1 == data.getLock()) {
                    status_layout.setEnabled(false);
                    status_layout.setBackgroundResource(R.color.color_cbcbcb);
                    tv_statues.setText(R.string.tv_lock);
                    tv_statues.setCompoundDrawables(null, null, null, null);
                    if (data.getActiStatus() == 3) {
                        tv_statues.setText(R.string.tv_active_stop);
                    }
                } else if (data.getActiStatus() == 0) {//活动没有发布
                    status_layout.setEnabled(true);
                    status_layout.setBackgroundResource(R.drawable.shape_circle_blue_mt_noradius);
                    tv_statues.setText(R.string.tv_edit);
                    tv_statues.setCompoundDrawables(null, null, null, null);
                }
                // For every isMine 1 model, the video button is relabelled tv_live_play, matching
                // onClick, which sends the owner to live video when status is 2.
                tv_video.setText(R.string.tv_live_play);
                video_image.setEnabled(true);
                video_image.setBackgroundResource(R.drawable.click_live_play_btn);

                break;
            case 2:
                // For isMine 2 the button is always disabled. Only the text and background vary
                // with actiStatus, and with applyStatus when status is 1.
                switch (data.getActiStatus()) {
                    case 1:
                        switch (data.getApplyStatus()) {
                            case 1:
                                status_layout.setEnabled(false);
                                status_layout.setBackgroundResource(R.drawable.shape_circle_blue_mt_noradius);
                                tv_statues.setText(R.string.tv_joining);
                                tv_statues.setCompoundDrawables(null, null, null, null);
                                break;
                            case 2:
                                status_layout.setEnabled(false);
                                status_layout.setBackgroundResource(R.drawable.shape_circle_blue_mt_noradius);
                                tv_statues.setText(R.string.tv_sigin_stop);
                                tv_statues.setCompoundDrawables(null, null, null, null);
                                break;
                        }
                        break;
                    case 2:
                        status_layout.setEnabled(false);
                        status_layout.setBackgroundResource(R.drawable.shape_circle_blue_mt_noradius);
                        tv_statues.setText(R.string.tv_active_activing);
                        tv_statues.setCompoundDrawables(null, null, null, null);
                        break;
                    case 3:
                        status_layout.setEnabled(false);
                        status_layout.setBackgroundResource(R.color.gray_line);
                        tv_statues.setText(R.string.tv_active_stop);
                        tv_statues.setCompoundDrawables(null, null, null, null);
                        break;
                }
                break;
            case 3:
                // For isMine 3, status 1 or 2 shows tv_already_sigin only when applyStatus is 1.
                // Status 3 greys the button with tv_active_stop.
                if (1 == data.getActiStatus() || 2 == data.getActiStatus()) {
                    switch (data.getApplyStatus()) {
                        case 1:
                            status_layout.setEnabled(false);
                            status_layout.setBackgroundResource(R.drawable.shape_circle_blue_mt_noradius);
                            tv_statues.setText(R.string.tv_already_sigin);
                            tv_statues.setCompoundDrawables(null, null, null, null);
                            break;
                    }

                } else if (3 == data.getActiStatus()) {//已经过期
                    status_layout.setEnabled(false);
                    status_layout.setBackgroundResource(R.color.color_cbcbcb);
                    tv_statues.setText(R.string.tv_active_stop);
                    tv_statues.setCompoundDrawables(null, null, null, null);
                }
                break;
        }
    }


    /**
     * Hands the prebuilt fragments in mTab to the pager, and through TabItemName gives the tab
     * strip a title for each page from tabTitles.
     */
    private class ViewPagerAdapter extends
            FragmentPagerAdapter implements SlidingTabLayout.TabItemName {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to getCount minus 1, that is 0 to 3, and each maps to the
            // fragment added at that index in initView.
            return mTab.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public String getTabName(int position) {
            return tabTitles[position];
        }
    }
}
