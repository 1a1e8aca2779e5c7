/*
 * Shows the full detail page of one activity: it fetches the activity record over HTTP and fills
 * the header, status badge, sponsor, organizer and participant strips, comment previews, and
 * detail text and images. It also lets the user slide between a summary scroll view and a detail
 * scroll view. Loading starts in initView and repeats on pull-to-refresh and on an "update_ui"
 * EventBus message. Each successful load stores the model for the click handlers, hands it to the
 * host activity and posts "update_detail". Requests share the static Constant.map, which is
 * cleared before each call. newInstance must run first, because it sets the static id and host.
 */
package com.velnorex.makershelper.activity.active.slidingtablayout.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.velnorex.makershelper.Constants;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.active.CommentListActivity;
import com.velnorex.makershelper.activity.active.MTActiveIndexActivity;
import com.velnorex.makershelper.activity.active.MTActiveOrganizerShowAcitvity;
import com.velnorex.makershelper.activity.active.MTActiveSiginShowAcitvity;
import com.velnorex.makershelper.activity.mycenter.UserDetailInfoActivity;
import com.velnorex.makershelper.adapter.active.ActiveGridAdapter;
import com.velnorex.makershelper.adapter.active.ActiveGridProAdapter;
import com.velnorex.makershelper.entity.MyEvent;
import com.velnorex.makershelper.entity.active.ActivityDetailInfoModel;
import com.velnorex.makershelper.entity.active.CommentListModel;
import com.velnorex.makershelper.entity.active.Organizers;
import com.velnorex.makershelper.entity.active.Participants;
import com.velnorex.makershelper.fragment.BaseFragment;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.mview.CommItemView;
import com.velnorex.makershelper.mview.ExceptionView;
import com.velnorex.makershelper.mview.MTShowDetailView;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomInfoDialog;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.ReboundScrollView;
import com.pwx.mymoji.FaceConversionUtil;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Hosted by MTActiveIndexActivity, whose methods it calls to pass on the loaded model and the
 * praise count and to toggle pager scrolling and tab visibility. Views registered with
 * setOnClickListener(this) are handled by the onClick override below.
 */
public class MTActiveIndexFragment extends BaseFragment {
    private ImageView active_img, active_state_img;
    private TextView active_title, active_one_word, active_publish_time,
            tv_active_start_time, tv_active_stop_time,
            tv_active_address, tv_active_people, tv_active_money,
            tv_active_sign_time, tv_publish_name, tv_organizer_count,
            sign_up_name, tv_add_attention;
    private HorizontalScrollView show_organizer, show_sign_up;
    private ImageView publish_person_icon, money_info_img;
    private LinearLayout comment_info_layout;
    private LinearLayout organizer_layout, sign_layout, sign_time_layout, content_layout,image_layout;
    private View sign_line_view;
    private GridView grid_sign, gridView;
    /**
     * Organizer and participant lists are replaced only when a load brings a non-empty list, so
     * they keep the last non-empty lists seen.
     */
    private ArrayList<Organizers> mOrganizerses;
    private ArrayList<Participants> mParticipantses;
    /**
     * Null until the first successful load; the onClick cases that need model data check it first.
     */
    private ActivityDetailInfoModel mActivityDetailInfoModel;
    private ExceptionView ept_view;
    /**
     * Static, so every instance of this fragment reads the id stored by the most recent
     * newInstance call; every request and every screen opened from here uses it.
     */
    private static int activeId;
    private TextView tv_detail_info;
    private ReboundScrollView mScrollView, mDetailScrollView;
    /**
     * Static host reference set by newInstance; the cast there requires the passed context to be
     * an MTActiveIndexActivity.
     */
    private static MTActiveIndexActivity mMTActiveIndexActivity;
    private TextView show_more_comment, tv_comment_count;
    private SwipeRefreshLayout swipeLayout;
    private TextView tv_seenum;
    /**
     * Length in milliseconds of both slide animations between the summary and detail panes.
     */
    private int DURATION_ANIMATION = 300;

    /**
     * Returns a fragment with no arguments bundle; the id and host go into static fields instead,
     * so they are in place before onCreateView triggers the first load. A context of another type
     * throws ClassCastException at the cast.
     */
    public static MTActiveIndexFragment newInstance(Context mContext, int aid) {
        MTActiveIndexFragment schoolRollFragment = new MTActiveIndexFragment();
        mMTActiveIndexActivity = (MTActiveIndexActivity) mContext;
        activeId = aid;
        return schoolRollFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives events for
        // the whole fragment lifetime, not only while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.active_all_info_layout, container, false);
        // initView must run before initListener, because the listeners are attached to views it
        // looks up; initView also starts the first load.
        initView(view);
        initListener();
        return view;
    }

    private void initView(View view) {
        tv_seenum = (TextView) view.findViewById(R.id.tv_seenum);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        tv_comment_count = (TextView) view.findViewById(R.id.tv_comment_count);
        comment_info_layout = (LinearLayout) view.findViewById(R.id.comment_info_layout);
        active_img = (ImageView) view.findViewById(R.id.active_img);
        active_state_img = (ImageView) view.findViewById(R.id.active_state_img);
        active_title = (TextView) view.findViewById(R.id.active_title);
        active_one_word = (TextView) view.findViewById(R.id.active_one_word);
        active_publish_time = (TextView) view.findViewById(R.id.active_publish_time);
        tv_active_start_time = (TextView) view.findViewById(R.id.tv_active_start_time);
        tv_active_stop_time = (TextView) view.findViewById(R.id.tv_active_stop_time);
        tv_active_address = (TextView) view.findViewById(R.id.tv_active_address);
        tv_active_people = (TextView) view.findViewById(R.id.tv_active_people);
        tv_active_money = (TextView) view.findViewById(R.id.tv_active_money);
        tv_active_sign_time = (TextView) view.findViewById(R.id.tv_active_sign_time);
        tv_publish_name = (TextView) view.findViewById(R.id.tv_publish_name);
        publish_person_icon = (ImageView) view.findViewById(R.id.publish_person_icon);
        tv_organizer_count = (TextView) view.findViewById(R.id.tv_organizer_count);
        show_organizer = (HorizontalScrollView) view.findViewById(R.id.show_organizer);
        sign_up_name = (TextView) view.findViewById(R.id.sign_up_name);
        tv_add_attention = (TextView) view.findViewById(R.id.tv_add_attention);
        show_sign_up = (HorizontalScrollView) view.findViewById(R.id.show_sign_up);
        show_more_comment = (TextView) view.findViewById(R.id.show_more_comment);
        grid_sign = (GridView) view.findViewById(R.id.grid_sign);
        gridView = (GridView) view.findViewById(R.id.grid);
        mScrollView = (ReboundScrollView) view.findViewById(R.id.scrollview);
        mDetailScrollView = (ReboundScrollView) view.findViewById(R.id.detail_scrollview);
        money_info_img = (ImageView) view.findViewById(R.id.money_info_img);
        image_layout= (LinearLayout) view.findViewById(R.id.image_layout);
        tv_detail_info = (TextView) view.findViewById(R.id.tv_detail_info);
        organizer_layout = (LinearLayout) view.findViewById(R.id.organizer_layout);
        sign_layout = (LinearLayout) view.findViewById(R.id.sign_layout);
        sign_time_layout = (LinearLayout) view.findViewById(R.id.sign_time_layout);
        sign_line_view = view.findViewById(R.id.sign_line_view);
        content_layout = (LinearLayout) view.findViewById(R.id.content_layout);

        ept_view = ((ExceptionView) view.findViewById(R.id.ept_view));
        // This placeholder takes the place of the detail content when the loaded record has
        // neither detail text nor detail images; its texts say there are no details yet and
        // suggest other pages.
        ept_view.setViewData(R.drawable.ex_detail, "暂无详情", "去其他页面看看吧", false, null);
        // The first load runs without the refresh spinner; only pull-to-refresh turns it on, and
        // both request callbacks turn it off.
        swipeLayout.setRefreshing(false);
        loadData(activeId);
    }

    private void initListener() {

        // Clicks on this view and on the four registered at the end of this method go to onClick,
        // which switches on the view id.
        show_more_comment.setOnClickListener(this);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(true);
                loadData(activeId);
            }
        });
        // An over-scroll up on the summary pane reveals the detail pane; the down callback is left
        // empty.
        mScrollView.setOnOverScrollListener(new ReboundScrollView.OnOverScrollListener() {
            @Override
            public void onOverScrollUp(View view) {
                showDetailView();
            }

            @Override
            public void onOverScrollDown(View view) {

            }
        });
        // The detail pane returns to the summary on the opposite gesture, an over-scroll down.
        mDetailScrollView.setOnOverScrollListener(new ReboundScrollView.OnOverScrollListener() {
            @Override
            public void onOverScrollUp(View view) {

            }

            @Override
            public void onOverScrollDown(View view) {
                hideDetailView();
            }
        });
        money_info_img.setOnClickListener(this);
        organizer_layout.setOnClickListener(this);
        sign_layout.setOnClickListener(this);
        tv_add_attention.setOnClickListener(this);
    }

    /**
     * Fetches the activity record for aid and redraws the page from it; the progress dialog stays
     * up until one of the two callbacks dismisses it.
     */
    private void loadData(final int aid) {
        showProgressDialog();
        // The parameter map is a shared static, so it is cleared first; otherwise keys left by
        // addAttentionUser would go out with this request.
        Constant.map.clear();
        Constant.map.put("aid", "" + aid);
        ActiveHttpManager.getInstance().getActiveInfo(Constant.map, new BaseHttpManager.OnRequestLinstener<ActivityDetailInfoModel>() {
            @Override
            public void onRequestFail(String msg) {
                swipeLayout.setRefreshing(false);
                dismissProgressDialog();
            }

            @Override
            public void onRequestSuccess(ActivityDetailInfoModel data) {
                // The response can arrive after the fragment is detached; returning early keeps
                // the render methods, which call getActivity() and getContext(), from running
                // without a host.
                if (getActivity() == null) return;
                swipeLayout.setRefreshing(false);
                dismissProgressDialog();
                // A null body is ignored, so the previous model and views stay as they were.
                if (data != null) {
                    mActivityDetailInfoModel = data;
                    setViewData(data);
                    setTwoComment(data);
                    mMTActiveIndexActivity.setAcInfoModel(data);
                    // Subscribers on the default bus get the new model under "update_detail"; this
                    // fragment's own handler reacts only to "update_ui", so the post does not
                    // start another load here.
                    EventBus.getDefault().post(new MyEvent("update_detail", data));
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate; without it the bus would keep a reference to
        // the destroyed fragment and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebuilds the comment preview rows from every comment in the model, removing the old rows
     * first so a refresh does not append duplicates. With no comments, the more-comments link is
     * hidden and the count label keeps its last text.
     */
    private void setTwoComment(final ActivityDetailInfoModel data) {
        comment_info_layout.removeAllViews();
        if (data.getComments() != null && data.getComments().size() > 0) {
            show_more_comment.setVisibility(View.VISIBLE);
            tv_comment_count.setText("(" + data.getCommentNum() + ")");
            for (final CommentListModel comments : data.getComments()) {
                CommItemView commItemView = new CommItemView(getActivity());
                // Picasso loads the photo only for a non-empty URL. showPhoto is then called in
                // every case with a placeholder chosen by sex: 2 selects the girl icon, any other
                // value the man icon.
                if (comments.getPhoto() != null && !"".equals(comments.getPhoto())) {
                    Picasso.with(getActivity()).load(comments.getPhoto()).into(commItemView.circleImageView);
                }
                if (comments.getSex() == 2) {
                    showPhoto(comments.getPhoto(), R.drawable.sex_girl_icon, commItemView.circleImageView);
                } else {
                    showPhoto(comments.getPhoto(), R.drawable.sex_man_icon, commItemView.circleImageView);
                }
                // Tapping the avatar opens the commenter's profile; a uid of 0 is sent as -1 under
                // "hisUid", with the name passed alongside.
                commItemView.circleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        if (comments.getUid() == 0) {
                            bundle.putInt("hisUid", -1);
                        } else {
                            bundle.putInt("hisUid", comments.getUid());
                        }
                        bundle.putString("userName", comments.getName());
                        gotoActivity(UserDetailInfoActivity.class, bundle);
                    }
                });
                commItemView.user_realname.setText(comments.getName());
                // FaceConversionUtil turns the emoji codes in the text into image spans before
                // display.
                SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(getActivity(), comments.getContent());
                commItemView.comm_content.setText(spannableString);
                comment_info_layout.addView(commItemView);
            }
        } else {
            show_more_comment.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the summary from the model. It first makes the view count, publish time and
     * more-comments link visible again, because a status-0 record hides them and a later refresh
     * with another status must bring them back.
     */
    private void setViewData(final ActivityDetailInfoModel data) {
        Glide.with(this).load(data.getBigPic()).asBitmap().centerCrop().into(active_img);
        tv_seenum.setVisibility(View.VISIBLE);
        active_publish_time.setVisibility(View.VISIBLE);
        show_more_comment.setVisibility(View.VISIBLE);
        // The sign-up time row and its divider are made visible only when applyStatus is 1; this
        // method has no branch that hides them.
        if (data.getApplyStatus() == 1) {
            sign_time_layout.setVisibility(View.VISIBLE);
            sign_line_view.setVisibility(View.VISIBLE);
        }
        //计划中
        if (data.getActiStatus() == 0) {
            // Hides the view count, publish time and more-comments link; the next call to this
            // method shows them again at its start.
            tv_seenum.setVisibility(View.GONE);
            active_publish_time.setVisibility(View.GONE);
            show_more_comment.setVisibility(View.GONE);
            active_state_img.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.active_planing));
        } else if (data.getActiStatus() == 1) {
            if (data.getApplyStatus() == 1) {
                active_state_img.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.active_sigining));
            } else if (data.getApplyStatus() == 2) {
                active_state_img.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.active_sigin_stop));
            }
            sign_up_name.setText(data.getParticipantNum() + "人报名/限额" + data.getLowerLimit() + "-" + data.getUpperLimit());
        } else if (data.getActiStatus() == 2) {
            active_state_img.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.active_activing));
            sign_up_name.setText(data.getPresentNum() + "人参加/" + data.getParticipantNum() +"人报名");
        } else if (data.getActiStatus() == 3) {
            active_state_img.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.active_over));
            sign_up_name.setText(data.getPresentNum() + "人参加/" + data.getParticipantNum() +"人报名");
        }
        tv_seenum.setText(data.getBrowse());
        active_title.setText(data.getName());
        active_one_word.setText(data.getSummary());
        active_publish_time.setText(data.getIssueTime() + " 发布");
        tv_active_start_time.setText(data.getStartTime());
        tv_active_stop_time.setText(data.getEndTime());
        tv_active_address.setText(data.getPlace());
        tv_active_people.setText(data.getLowerLimit() + "-" + data.getUpperLimit());
        if (data.getType() == 0) {//0-免费 1-众筹
            tv_active_money.setText(R.string.free);
        } else if (data.getType() == 1) {
            // The crowdfunding label is followed by a slash and the entry fee; any type other than
            // 0 or 1 leaves the money text as it was.
            tv_active_money.setText(getResources().getText(R.string.crowdfunding_tv) + "/" + data.getEntryFee());
        }
        // A null or empty remaining time means sign-up has ended, so a fixed string is shown
        // instead of a blank.
        if (data.getSurplusTime() == null||data.getSurplusTime().equals("")) {
            tv_active_sign_time.setText(R.string.tv_sigin_already_stop);
        } else {
            tv_active_sign_time.setText(data.getSurplusTime());
        }
        // getSponsor() is dereferenced without a check, so the model must carry a sponsor. Its sex
        // picks the placeholder the same way as for comment avatars.
        if (data.getSponsor().getSex() == 2) {
            showPhoto(data.getSponsor().getPhoto(), R.drawable.sex_girl_icon, publish_person_icon);
        } else {
            showPhoto(data.getSponsor().getPhoto(), R.drawable.sex_man_icon, publish_person_icon);
        }
        // Opens the sponsor's profile using the same rule as the comment avatars: uid 0 is passed
        // as -1.
        publish_person_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if (data.getSponsor().getUid() == 0) {
                    bundle.putInt("hisUid", -1);
                } else {
                    bundle.putInt("hisUid", data.getSponsor().getUid());
                }
                bundle.putString("userName", data.getSponsor().getName());
                gotoActivity(UserDetailInfoActivity.class, bundle);
            }
        });
        // The sponsor line is built by Utils.formatStringWithColor from the name, the published
        // suffix and the colour #01abe6.
        tv_publish_name.setText(Utils.formatStringWithColor(data.getSponsor().getName() + " " + "发布", "", "发", "#01abe6"));
        // When isMine is 1 the follow button is hidden; any other value shows it.
        if (data.getIsMine() == 1) {
            tv_add_attention.setVisibility(View.GONE);
        } else {
            tv_add_attention.setVisibility(View.VISIBLE);
        }
        // A null organizer list counts as 0 people.
        tv_organizer_count.setText((data.getOrganizers() != null ? data.getOrganizers().size() : 0) + "人");

        // The strips are shown and rebuilt only for non-empty lists; a null or empty list leaves
        // the strip as an earlier load or the layout left it.
        if (data.getOrganizers() != null && data.getOrganizers().size() > 0) {
            mOrganizerses = data.getOrganizers();
            show_organizer.setVisibility(View.VISIBLE);
            setGridViewOrgan(gridView, mOrganizerses);

        }
        if (data.getParticipants() != null && data.getParticipants().size() > 0) {
            mParticipantses = data.getParticipants();
            show_sign_up.setVisibility(View.VISIBLE);
            setGridViewPart(grid_sign, mParticipantses);
        }

        // Passes the praise count to the host activity.
        mMTActiveIndexActivity.setChangeLikecount(data.getPraise());
        // The empty-detail view replaces the content only when there are no detail pictures and
        // the detail text is empty. When getDetailPic() is null, getDetail() must not be null,
        // because equals is called on it.
        if (data.getDetailPic() == null&&data.getDetail().equals("")) {
            ept_view.setVisibility(View.VISIBLE);
            content_layout.setVisibility(View.GONE);
        } else {
            ept_view.setVisibility(View.GONE);
            content_layout.setVisibility(View.VISIBLE);
        }
        tv_detail_info.setText(data.getDetail());
        String[] defaultPics = data.getDetailPic();
        // Cleared before adding so a refresh shows each picture once; one MTShowDetailView per URL
        // is added in array order, and Glide loads the bitmap into its image view.
        image_layout.removeAllViews();
        if (defaultPics != null) {
            for (int i = 0; i < defaultPics.length; i++) {
                Log.e("hcc", "localPathList--->>" + defaultPics[i]);
                MTShowDetailView mtShowDetailView = new MTShowDetailView(getContext());
                Glide.with(getActivity()).load(defaultPics[i]).asBitmap().into(mtShowDetailView.getImageView());
                image_layout.addView(mtShowDetailView);
            }
        }
        // Followed state: the text becomes followed, the background turns grey and the side icons
        // are removed, matching what addAttentionUser sets on success. Any value other than 1
        // leaves the button as it was.
        if(data.getIsAttentionSponsor()==1){
            tv_add_attention.setText("已关注");
            tv_add_attention.setBackgroundResource(R.drawable.shape_circle_gray_cbcbcb);
            tv_add_attention.setCompoundDrawables(null,null,null,null);
        }
    }

    /**
     * Loads the photo as a centre-cropped bitmap, shows defaultPhoto until it arrives, and
     * overrides setResource so the bitmap is wrapped in a circular RoundedBitmapDrawable. Used for
     * both comment avatars and the sponsor icon.
     */
    public void showPhoto(String photo, int defaultPhoto, final ImageView imageView) {
        Glide.with(getActivity()).load(photo).asBitmap().placeholder(defaultPhoto)
                .centerCrop().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                // getActivity() is read again when the bitmap arrives, so the fragment must still
                // be attached at that point.
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                imageView.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

    /**
     * Switches to the detail pane. The detail pane slides from one own-height below into place
     * while the summary moves up by one own-height, both over DURATION_ANIMATION ms with ease in
     * and out.
     */
    private void showDetailView() {
        mDetailScrollView.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.INVISIBLE);
        TranslateAnimation showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.f, Animation.RELATIVE_TO_SELF,
                0.0f);
        showAnimation.setDuration(DURATION_ANIMATION);
        showAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mDetailScrollView.startAnimation(showAnimation);
        TranslateAnimation dismissAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f);
        dismissAnimation.setDuration(DURATION_ANIMATION);
        dismissAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mScrollView.startAnimation(dismissAnimation);
        // Pager swiping is turned off and the tabs hidden while the detail pane is up, so
        // horizontal drags do not change pages; hideDetailView turns both back on.
        mMTActiveIndexActivity.setPagerCanScroll(false);
        mMTActiveIndexActivity.hideTab();
    }

    /**
     * Reverse of showDetailView: the summary slides down from one own-height above into place and
     * the detail pane moves down by its own height. The detail pane is set GONE here, whereas
     * showDetailView sets the summary only INVISIBLE.
     */
    private void hideDetailView() {
        mDetailScrollView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        TranslateAnimation showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.f, Animation.RELATIVE_TO_SELF,
                0.0f);
        showAnimation.setDuration(DURATION_ANIMATION);
        showAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mScrollView.startAnimation(showAnimation);
        TranslateAnimation dismissAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f);
        dismissAnimation.setDuration(DURATION_ANIMATION);
        dismissAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mDetailScrollView.startAnimation(dismissAnimation);
        mMTActiveIndexActivity.setPagerCanScroll(true);
        mMTActiveIndexActivity.showTab();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.money_info_img:
                // Before the first successful load there is no model to describe, so the tap is
                // ignored.
                if (mActivityDetailInfoModel == null) {
                    break;
                }
                String contentStr = "";
                String stime = mActivityDetailInfoModel.getStartTime();
                int getLowerLimit = mActivityDetailInfoModel.getLowerLimit();
                double fee = mActivityDetailInfoModel.getEntryFee();
                // The start time is converted from the yyyy-MM-dd HH:mm:ss pattern to a
                // year-month-day hour:minute display pattern; if parsing fails, the raw string is
                // kept.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                if(stime!=null&&!"".endsWith(stime)){
                    try {
                        Date dt = dateFormat.parse(stime);
                        stime = dateFormat2.format(dt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Free activities (type 0) state a target head count, and crowdfunded ones (type
                // 1) a target amount of fee times lower limit: e.g. fee 20.0 and lower limit 5
                // give 100.0, formatted through R.string.price. Any other type leaves the message
                // empty.
                if (mActivityDetailInfoModel.getType() == 0) {
                    contentStr = "活动须在" + stime + "前达到" + getLowerLimit + "人目标人数才算成功，否则活动将取消.";
                } else if (mActivityDetailInfoModel.getType() == 1) {
                    contentStr = "活动须在" + stime + "前达到" + getString(R.string.price, fee * getLowerLimit) + "目标金额才算成功，否则活动将取消，已支付金额将自动返还";
                }
                // The dialog is shown only when the participant list is non-null, since its size
                // fills the sign-up count. A null remaining time is shown as "无", meaning none.
                if(mActivityDetailInfoModel!=null&&mActivityDetailInfoModel.getParticipants() != null) {
                    String getSurplusTime = mActivityDetailInfoModel.getSurplusTime();
                    int getUpperLimit = mActivityDetailInfoModel.getUpperLimit();
                    int size = mActivityDetailInfoModel.getParticipants().size();
                    CustomInfoDialog.Builder builder = new CustomInfoDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage(contentStr);
                    if (getSurplusTime == null) {
                        getSurplusTime = "无";
                    }
                    builder.setLastTime(getSurplusTime)
                            .setTargetPeople(getLowerLimit + "-" + getUpperLimit)
                            .setSignPeople(size + "")
                            .setNegativeButton("关闭",
                                    new DialogInterface.OnClickListener() {
                                        // Empty listener; nothing runs on close beyond what the
                                        // dialog itself does.
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).create().show();
                }
                break;
            case R.id.tv_add_attention:
                // Following needs the sponsor, which comes from the loaded model.
                if (mActivityDetailInfoModel != null) {
                    addAttentionUser();
                }
                break;
            // Opens the organizer list for the current activity id; this case does not need the
            // model.
            case R.id.organizer_layout:
                Bundle bundleOrganizer = new Bundle();
                bundleOrganizer.putInt("aid", activeId);
                gotoActivity(MTActiveOrganizerShowAcitvity.class, bundleOrganizer);
                break;
            case R.id.sign_layout:
                if (mActivityDetailInfoModel != null) {
                    Bundle bundleSigin = new Bundle();
                    bundleSigin.putInt("aid", activeId);
                    // The sign-up list screen also gets the activity status.
                    bundleSigin.putInt("active_status", mActivityDetailInfoModel.getActiStatus());
                    gotoActivity(MTActiveSiginShowAcitvity.class, bundleSigin);
                }
                break;
            case R.id.show_more_comment:
                Bundle bundle = new Bundle();
                bundle.putInt("obj_id", activeId);
                // Opens the full comment list for this activity, with the object type taken from
                // Constants.getCollectType for ACTIVITY.
                bundle.putString("obj_type", Constants.getCollectType(Constants.MTCollectType.ACTIVITY));
                gotoActivity(CommentListActivity.class, bundle);
                break;
        }
    }

    /**
     * Asks the server to follow the sponsor, sending the sponsor's uid, name and photo;
     * mActivityDetailInfoModel and its sponsor must be non-null. On failure the server message is
     * shown as a toast. On success the button switches to the followed look without reloading the
     * page.
     */
    private void addAttentionUser() {
        showProgressDialog();
        // The map is the same static one loadData uses, so it is cleared to keep the aid key from
        // going out with this request.
        Constant.map.clear();
        Constant.map.put("attentionUserId", mActivityDetailInfoModel.getSponsor().getUid() + "");
        Constant.map.put("attentionUserName", mActivityDetailInfoModel.getSponsor().getName());
        Constant.map.put("attentionUserPhoto", mActivityDetailInfoModel.getSponsor().getPhoto());
        ActiveHttpManager.getInstance().attentionUser(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                if (getActivity() == null) return;
                dismissProgressDialog();
                CustomToast.makeText(getContext(), msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                if (getActivity() == null) return;
                dismissProgressDialog();
                CustomToast.makeText(getContext(), "关注成功");
                tv_add_attention.setText("已关注");
                tv_add_attention.setBackgroundResource(R.drawable.shape_circle_gray_cbcbcb);
                tv_add_attention.setCompoundDrawables(null,null,null,null);

            }
        });
    }

    /**
     * 设置GridView参数，绑定数据
     */
    private void setGridViewPart(GridView gridView, final ArrayList<Participants> participantsList) {
        // Called only with a non-empty list; size becomes the column count, so every participant
        // gets one column.
        int size = participantsList.size();
        int length = 70;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // The grid is made as wide as all items in one row, so it never wraps: 70 dp per column
        // plus 4 dp each. E.g. 3 participants at density 2.0 give 3 × 74 × 2 = 444 px, with 140 px
        // columns.
        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
                LinearLayout.LayoutParams.FILL_PARENT);
        gridView.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
        gridView.setColumnWidth(itemWidth); // 设置列表项宽
        gridView.setHorizontalSpacing(2); // 设置列表项水平间距
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(size); // 设置列数量=列表集合数
        ActiveGridProAdapter adapter = new ActiveGridProAdapter(getContext(), participantsList,false);
        gridView.setAdapter(adapter);
        // Tapping an item opens that participant's profile through a direct Intent, with uid 0
        // mapped to -1 as elsewhere; position indexes the same list the adapter was given.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Participants participants = participantsList.get(position);
                Bundle bundle = new Bundle();
                if (participants.getUid() == 0) {
                    bundle.putInt("hisUid", -1);
                } else {
                    bundle.putInt("hisUid", participants.getUid());
                }
                bundle.putString("userName", participants.getName());
                Intent intent = new Intent(getActivity(), UserDetailInfoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * 设置GridView参数，绑定数据
     */
    private void setGridViewOrgan(GridView gridView, final ArrayList<Organizers> organizerList) {
        // Called only with a non-empty organizer list; it sizes the grid the same way as
        // setGridViewPart, size × 74 dp wide with 70 dp columns.
        int size = organizerList.size();
        int length = 70;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
                LinearLayout.LayoutParams.FILL_PARENT);
        gridView.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
        gridView.setColumnWidth(itemWidth); // 设置列表项宽
        gridView.setHorizontalSpacing(2); // 设置列表项水平间距
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(size); // 设置列数量=列表集合数
        ActiveGridAdapter adapter = new ActiveGridAdapter(getContext(), organizerList);
        gridView.setAdapter(adapter);
        // Tapping an organizer opens their profile with the same uid rule.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Organizers organizers = organizerList.get(position);
                Bundle bundle = new Bundle();
                if (organizers.getUid() == 0) {
                    bundle.putInt("hisUid", -1);
                } else {
                    bundle.putInt("hisUid", organizers.getUid());
                }
                bundle.putString("userName", organizers.getName());
                Intent intent = new Intent(getActivity(), UserDetailInfoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * EventBus回调方法
     */
    public void onEventMainThread(MyEvent event) {
        if ("update_ui".equals(event.getMsg())) {
            loadData(activeId);
        }
    }
}
