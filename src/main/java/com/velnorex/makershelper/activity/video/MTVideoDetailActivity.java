/*
 * Shows one video's detail screen from the "vid", "viewAngle" and "coverImg" intent extras.
 * onCreate binds the views and click listeners, sends the detail request and the collect lookup,
 * then builds the GiraffePlayer. The detail reply either starts the live stream or puts the replay
 * behind a tappable cover, and then fills in the title, publisher, related activity, praise count
 * and comment preview. Every request clears and refills the shared Constant.map just before it is
 * sent. isFull and viewAngle connect clickFull with the back-key handling, and collectReplies lets
 * loadCollect drop a lookup that an earlier collect or uncollect reply has already made stale.
 */
package com.velnorex.makershelper.activity.video;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.velnorex.makershelper.Constants;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.active.CommentListActivity;
import com.velnorex.makershelper.activity.active.MTActiveIndexActivity;
import com.velnorex.makershelper.activity.active.TipOffActivity;
import com.velnorex.makershelper.activity.mycenter.UserDetailInfoActivity;
import com.velnorex.makershelper.entity.active.CommentListModel;
import com.velnorex.makershelper.entity.collect.MTIsCollectModel;
import com.velnorex.makershelper.entity.video.MTVideoDetailModel;
import com.velnorex.makershelper.http.AccountHttpManager;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.MTLivePlayHttpManager;
import com.velnorex.makershelper.mview.CommItemView;
import com.velnorex.makershelper.mview.pop.PopActiveMenuImg;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.widget.CustomToast;
import com.pwx.mymoji.FaceConversionUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import tcking.github.com.giraffeplayer.GiraffePlayer;

public class MTVideoDetailActivity extends BaseActivity implements PopActiveMenuImg.OnClickCollect, GiraffePlayer.OnClickFull {

    private ImageView first_img;
    private TextView tv_video_title;
    private TextView play_count;
    private TextView tv_video_detail;
    private ImageView publish_person_icon;
    private TextView tv_publish_name;
    private TextView tv_add_attention;
    private TextView tv_comment_count;
    private LinearLayout comment_info_layout;
    private TextView show_more_comment;
    /**
     * Set only by updateLoadView once the detail request succeeds. The click handlers check it for
     * null so that nothing opens or posts before the detail has loaded.
     */
    private MTVideoDetailModel mMTVideoDetailModel;
    private TextView tv_good;
    //头部部件
    private TextView mBackTv;
    private TextView mTitleTv;
    private LinearLayout praise_btn_layout;
    private ImageView mRightImage;
    private PopActiveMenuImg popActiveMenu;
    /**
     * Id of the video being shown, or -1 when the intent carries no "vid" extra. It is used as the
     * object id for the detail, collect, comment and report requests.
     */
    private int vid;

    /**
     * Raw collect flag from the lookup, with 1 meaning collected. It is only used to seed the menu
     * when the menu is first created.
     */
    private int isCollect;
    // Collect and uncollect replies so far; a lookup sent before one of them is stale.
    private int collectReplies;
    private LinearLayout comment_btn_layout;
    private LinearLayout about_active_layout;
    private ImageView active_img;
    private TextView tv_active_title;
    private TextView tv_about_publish_name;
    private ImageView image_good;
    /**
     * Drawn into first_img by the handler when it gets a message with what == 1.
     */
    private Bitmap bitmap;
    private String coverImg;
    /**
     * Praise count from the detail reply. praiseClick adds one to it for display but never writes
     * the new value back.
     */
    private int praise;
    private int viewAngle;  //视频拍摄类型  1-横屏视频 2-竖屏视频

    private RelativeLayout app_default_image_layout;
    private ImageView app_default_img;

    /**
     * Runs on the thread that created the activity, so a bitmap produced elsewhere can be handed
     * to the ImageView through a message.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    first_img.setImageBitmap(bitmap);
                    break;
            }
        }

    };

    private GiraffePlayer player;
    private boolean mBackPressed;
    private RelativeLayout re_layout;
    /**
     * True while the player is enlarged by clickFull. onKeyUp reads it so that Back leaves full
     * screen before it leaves the screen.
     */
    private boolean isFull = false;
    private boolean isClickFull = false;
    /**
     * Static, so it is shared by every instance of this activity. It holds either the live pull
     * URL or the replay URL from the latest detail reply, and onResume replays it for live
     * streams.
     */
    private static String mVideoPath ="http://vod.example/samplecampus/samplecampus-1TL5Q/1470991905.m3u8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        // A missing "vid" becomes -1 and a missing "viewAngle" becomes 1. The detail reply later
        // overwrites viewAngle with the server's value.
        vid = getIntent().getIntExtra("vid", -1);
        viewAngle = getIntent().getIntExtra("viewAngle", 1);
        coverImg = getIntent().getStringExtra("coverImg");

        // Views must be bound before initListener attaches handlers to them. The two requests go
        // out before initPlayer creates the player that their replies use.
        initView();
        initLoadView();
        initListener();
        loadCollect(vid);
        initPlayer();
    }

    private void initLoadView() {
        showProgressDialog();
        // Constant.map is a single shared map, so it is cleared before it is filled to keep keys
        // from earlier requests out of this one.
        Constant.map.clear();
        Constant.map.put("vid", "" + vid);
        MTLivePlayHttpManager.getInstance().videoDetail(Constant.map, new BaseHttpManager.OnRequestLinstener<MTVideoDetailModel>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(MTVideoDetailActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(MTVideoDetailModel data) {
                dismissProgressDialog();
                if (data != null) {

                    // A stream status of 1 plays the pull URL straight away as a live stream. Any
                    // other status offers the replay URL instead, and only when that URL is
                    // non-null. With a null replay URL nothing is played and the video box stays
                    // as it is.
                    if (data.getVideo().getStreamStatus() == 1) {
                        mVideoPath = data.getVideo().getPullUrl();
                        player.play(mVideoPath);
                        player.live(true);
                    } else {
                        if (data.getVideo().getReplayUrl() != null) {
                            mVideoPath = data.getVideo().getReplayUrl();
                            // The video box is hidden and the cover from the coverImg extra is
                            // shown, so a replay starts only when the user taps the cover.
                            findViewById(R.id.app_video_box).setVisibility(View.GONE);
                            app_default_image_layout.setVisibility(View.VISIBLE);
                            Glide.with(MTVideoDetailActivity.this).load(coverImg).asBitmap().centerCrop()
                                    .placeholder(R.drawable.default_bg_icon)
                                    .into(app_default_img);
                            app_default_image_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The tap swaps the cover back for the player and marks the
                                    // playback as not live, which onResume and onError rely on.
                                    player.play(mVideoPath);
                                    app_default_image_layout.setVisibility(View.GONE);
                                    findViewById(R.id.app_video_box).setVisibility(View.VISIBLE);
                                    player.live(false);
                                }
                            });
                        }

                    }

                    // Replaces the intent's viewAngle with the server value, so clickFull and
                    // onKeyUp pick the full-screen mode from the actual video.
                    viewAngle = data.getVideo().getViewAngle();
                    player.setShowNavIcon(false);
                    updateLoadView(data);
                }

            }
        });
    }


    /**
     * Only looks up and stores the views. The title bar gets its fixed title and a visible menu
     * icon that opens the collect/report popup.
     */
    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("视频详情");
        mRightImage = (ImageView) findViewById(R.id.image_title_right);
        mRightImage.setImageResource(R.drawable.more_click_drawable);
        mRightImage.setVisibility(View.VISIBLE);

        app_default_image_layout = (RelativeLayout) findViewById(R.id.app_default_image_layout);
        app_default_img = (ImageView) findViewById(R.id.app_default_img);

        about_active_layout = (LinearLayout) findViewById(R.id.about_active_layout);
        tv_video_title = (TextView) findViewById(R.id.tv_video_title);
        play_count = (TextView) findViewById(R.id.play_count);
        tv_video_detail = (TextView) findViewById(R.id.tv_video_detail);
        publish_person_icon = (ImageView) findViewById(R.id.publish_person_icon);
        tv_publish_name = (TextView) findViewById(R.id.tv_publish_name);
        tv_add_attention = (TextView) findViewById(R.id.tv_add_attention);
        praise_btn_layout = (LinearLayout) findViewById(R.id.praise_btn_layout);
        comment_btn_layout = (LinearLayout) findViewById(R.id.comment_btn_layout);
        show_more_comment = (TextView) findViewById(R.id.show_more_comment);
        tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
        comment_info_layout = (LinearLayout) findViewById(R.id.comment_info_layout);
        image_good = (ImageView) findViewById(R.id.image_good);
        active_img = (ImageView) findViewById(R.id.active_img);
        tv_good = (TextView) findViewById(R.id.tv_good);
        tv_active_title = (TextView) findViewById(R.id.tv_active_title);
        tv_about_publish_name = (TextView) findViewById(R.id.tv_about_publish_name);
    }

    /**
     * The player is given this activity as its full-screen listener, so its full-screen button
     * ends up in clickFull. The completion and info callbacks only log or do nothing.
     */
    private void initPlayer() {
        //创建播放器
        player = new GiraffePlayer(this);
        player.setOnClickFullListener(this);
        //设置播放完成监听事件
        player.onComplete(new Runnable() {
            @Override
            public void run() {
                Log.e("hcc", "完成 播放---》》》");
            }
        }).onInfo(new GiraffePlayer.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
            }
        }).onError(new GiraffePlayer.OnErrorListener() {
            @Override
            public void onError(int what, int extra) {
                //错误回调
                player.setDefaultRetryTime(-1);
                if (player.isLive()) {
                    Toast.makeText(getApplicationContext(), "直播停止", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "不能播放此视频", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("hcc", "player-->>" + player);
        if (player != null) {
            if (player.isLive()) {
                // A live stream is restarted from mVideoPath rather than resumed. A replay resumes
                // at its position through the player's own onResume.
                player.play(mVideoPath);
            } else {
                player.onResume();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }


    @Override
    public void clickFull() {
        // viewAngle 2 (vertical video per the field note) uses one toggle for both entering and
        // leaving full screen. Any other value uses toggleProFullScreen to enter and
        // toggleRestScreen to leave. In every branch the title bar is hidden while full and shown
        // again when leaving.
        if (viewAngle == 2) {
            if (!isFull) {
                isFull = true;
                findViewById(R.id.my_top_bar).setVisibility(View.GONE);
            } else {
                isFull = false;
                findViewById(R.id.my_top_bar).setVisibility(View.VISIBLE);
            }
            player.toggleFullScreen();
        } else {
            if (!isFull) {
                isFull = true;
                findViewById(R.id.my_top_bar).setVisibility(View.GONE);
                player.toggleProFullScreen();
            } else {
                isFull = false;
                findViewById(R.id.my_top_bar).setVisibility(View.VISIBLE);
                player.toggleRestScreen();
            }

        }
    }

    /**
     * Every listener is the activity itself, so each click is dispatched by view id in onClick.
     */
    private void initListener() {
        mBackTv.setOnClickListener(this);
        tv_add_attention.setOnClickListener(this);
        praise_btn_layout.setOnClickListener(this);
        show_more_comment.setOnClickListener(this);
        comment_btn_layout.setOnClickListener(this);
        about_active_layout.setOnClickListener(this);
        mRightImage.setOnClickListener(this);
    }


    /**
     * Caches the model for the click handlers and fills every detail view from it. It is called
     * only from the detail success path, after the player branch has been chosen.
     */
    private void updateLoadView(final MTVideoDetailModel data) {
        mMTVideoDetailModel = data;
        Log.e("hcc","data-->>"+data.getCommentVos());
        tv_video_title.setText(data.getVideo().getTitle());
        play_count.setText(data.getVideo().getBrowse());
        tv_video_detail.setText(data.getVideo().getDescription());

        // Sex 2 uses the girl placeholder and every other value uses the man placeholder while the
        // avatar loads.
        if (data.getSponsor().getSex() == 2) {
            showPhoto(data.getSponsor().getPhoto(), R.drawable.sex_girl_icon, publish_person_icon);
        } else {

            showPhoto(data.getSponsor().getPhoto(), R.drawable.sex_man_icon, publish_person_icon);
        }

        publish_person_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // A uid of 0 is passed on as -1, so the profile screen gets -1 instead of 0 for a
                // publisher without an id.
                if (data.getSponsor().getUid() == 0) {
                    bundle.putInt("hisUid", -1);
                } else {
                    bundle.putInt("hisUid", data.getSponsor().getUid());
                }
                bundle.putString("userName", data.getSponsor().getName());
                gotoActivity(UserDetailInfoActivity.class, bundle);
            }
        });

        tv_publish_name.setText(data.getSponsor().getName() + " 发布");
        // isMine == 1 hides the follow button, so users never see it on their own videos.
        if (data.getIsMine() == 1) {
            tv_add_attention.setVisibility(View.GONE);
        } else {
            tv_add_attention.setVisibility(View.VISIBLE);
        }
        Glide.with(this).load(data.getAboutVo().getSmallPic()).asBitmap().placeholder(R.drawable.default_bg_icon).centerCrop().into(active_img);

        tv_active_title.setText(data.getAboutVo().getName());
        tv_about_publish_name.setText(data.getAboutVo().getSponsor());
        // When already following, the button is locked in its followed style. The same look is
        // applied after addAttentionUser succeeds.
        if (data.getIsAttention() == 1) {
            tv_add_attention.setText("已关注");
            tv_add_attention.setTextColor(ContextCompat.getColor(this, R.color.white));
            tv_add_attention.setBackgroundResource(R.drawable.shape_circle_gray_cbcbcb);
            tv_add_attention.setCompoundDrawables(null, null, null, null);
            tv_add_attention.setEnabled(false);
        }

        praise = data.getCount();
        // The count is formatted through the tv_praise_count string resource. For example, a count
        // of 7 is shown through that template.
        tv_good.setText(getResources().getString(R.string.tv_praise_count, data.getCount()));
        // When already praised, the layout is disabled so praiseClick cannot run again.
        // image_good's enabled state marks whether the user has praised.
        if (data.getIsPraise() == 1) {
            tv_good.setEnabled(true);
            image_good.setEnabled(true);
            praise_btn_layout.setEnabled(false);

        } else {
            tv_good.setEnabled(true);
            image_good.setEnabled(false);
            praise_btn_layout.setEnabled(true);
        }

        setTwoComment(data);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_attention:
                addAttentionUser();
                break;
            // Opens the full comment list for this video by vid and the VIDEO collect type. Only
            // possible after the detail has loaded.
            case R.id.show_more_comment: //列表
                if (mMTVideoDetailModel != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("obj_id", vid);
                    bundle.putString("obj_type", Constants.getCollectType(Constants.MTCollectType.VIDEO));
                    gotoActivity(CommentListActivity.class, bundle);
                }
                break;
            case R.id.tv_title_left:
                // Stops and releases the player only if it is playing, then closes the screen.
                if (player.isPlaying()) {
                    player.stop();
                    player.onDestroy();
                }
                finish();
                break;

            case R.id.about_active_layout:
                if (mMTVideoDetailModel != null) {
                    Bundle bundle = new Bundle();
                    // Opens the related activity by the aid taken from the detail reply.
                    bundle.putInt("active_aid", mMTVideoDetailModel.getAboutVo().getAid());
                    gotoActivity(MTActiveIndexActivity.class, bundle);
                }
                break;

            case R.id.praise_btn_layout:

                if (mMTVideoDetailModel != null) {
                    praiseClick();
                }
                break;
            case R.id.comment_btn_layout:
                if (mMTVideoDetailModel != null) {
                    Bundle bundle_tocomm = new Bundle();
                    bundle_tocomm.putInt("obj_id", vid);
                    bundle_tocomm.putString("obj_type", Constants.getCollectType(Constants.MTCollectType.VIDEO));
                    gotoActivity(CommentListActivity.class, bundle_tocomm);
                }
                break;

            case R.id.image_title_right:
                // The menu is created once, with the isCollect value known at first open.
                // isCollect stays 0 until loadCollect returns. loadCollect and the collect
                // callbacks then keep the menu's state through setIsCollect.
                if (popActiveMenu == null) {
                    popActiveMenu = new PopActiveMenuImg(this, Constants.getCollectType(Constants.MTCollectType.VIDEO), isCollect);
                }
                popActiveMenu.setOnClickCollect(this);
                popActiveMenu.show(mRightImage);
                break;
        }
    }

    /**
     * Adds one CommItemView per comment from the detail reply into comment_info_layout and shows
     * the total count in parentheses, for example "(12)" for a comment count of 12. Rows are only
     * added, never cleared, so calling this twice would list the comments twice. With a null or
     * empty list, the "more comments" link is hidden.
     */
    private void setTwoComment(final MTVideoDetailModel data) {
        Log.e("hcc",""+data.getCommentVos());
        if (data.getCommentVos() != null && data.getCommentVos().size() > 0) {
            show_more_comment.setVisibility(View.VISIBLE);
            tv_comment_count.setText("(" + data.getCommentNum() + ")");

            for (final CommentListModel comments : data.getCommentVos()) {
                CommItemView commItemView = new CommItemView(this);

                // Picasso loads a non-empty photo first. showPhoto then loads the same photo
                // through Glide with a placeholder chosen by sex and crops it into a circle.
                if (comments.getPhoto()!=null && !"".equals(comments.getPhoto())) {
                    Picasso.with(this).load(comments.getPhoto()).into(commItemView.circleImageView);
                }
                if (comments.getSex() == 2) {
                    showPhoto(comments.getPhoto(), R.drawable.sex_girl_icon, commItemView.circleImageView);
                } else {
                    showPhoto(comments.getPhoto(), R.drawable.sex_man_icon, commItemView.circleImageView);
                }

                commItemView.circleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // A commenter uid of 0 is sent as -1, the same rule used for the publisher
                        // avatar.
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
                // Converts emoticon codes in the comment text into a SpannableString before it is
                // shown.
                SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this, comments.getContent());
                commItemView.comm_content.setText(spannableString);

                comment_info_layout.addView(commItemView);

            }
        } else {
            show_more_comment.setVisibility(View.GONE);
        }

    }

    /**
     * Follows the video's publisher using the id, name and photo from the loaded detail. Does
     * nothing before the detail has arrived. A failure shows the server message and leaves the
     * button unchanged.
     */
    private void addAttentionUser() {
        if (mMTVideoDetailModel != null) {
            showProgressDialog();
            Constant.map.clear();
            Constant.map.put("attentionUserId", "" + mMTVideoDetailModel.getSponsor().getUid());
            Constant.map.put("attentionUserName", mMTVideoDetailModel.getSponsor().getName());
            Constant.map.put("attentionUserPhoto", mMTVideoDetailModel.getSponsor().getPhoto());
            ActiveHttpManager.getInstance().attentionUser(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
                @Override
                public void onRequestFail(String msg) {
                    dismissProgressDialog();
                    CustomToast.makeText(MTVideoDetailActivity.this, msg);
                }

                @Override
                public void onRequestSuccess(Object data) {
                    dismissProgressDialog();
                    CustomToast.makeText(MTVideoDetailActivity.this, "关注成功");
                    tv_add_attention.setText("已关注");
                    tv_add_attention.setBackgroundResource(R.drawable.shape_circle_gray_cbcbcb);
                    tv_add_attention.setCompoundDrawables(null, null, null, null);
                    tv_add_attention.setEnabled(false);
                }
            });
        }
    }

    /**
     * Sends the praise with the uid from preferences (-1 when none is stored), the video id and
     * the type "video". A failed request is ignored without any feedback.
     */
    private void praiseClick() {
        final int uid = VelnoRexPre.getPref(this, "uid", -1);
        Constant.map.clear();
        Constant.map.put("uid", "" + uid);
        Constant.map.put("objId", "" + mMTVideoDetailModel.getVideo().getId());
        Constant.map.put("objType", "video");
        ActiveHttpManager.getInstance().savePraiseActive(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {

            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(MTVideoDetailActivity.this, "点赞成功");
                // The displayed count is the detail count plus one. For example, a loaded count of
                // 7 shows 8. Disabling the layout afterwards stops a second praise.
                int currentPraise = praise + 1;
                tv_good.setText(getResources().getString(R.string.tv_praise_count, (currentPraise)));
                tv_good.setEnabled(true);
                image_good.setEnabled(true);
                praise_btn_layout.setEnabled(false);
            }
        });
    }

    /**
     * 获取视频缩略图
     *
     * @param videoPath 视频的路径
     * @param width     指定输出视频缩略图的宽度
     * @param height    指定输出视频缩略图的高度度
     * @return 指定大小的视频缩略图
     */
    public static Bitmap createVideoThumbnail(String videoPath, int width, int height) {
        // Returns null whenever the frame cannot be read, because both exception handlers swallow
        // the error.
        Bitmap bitmap = null;
        // 获取视频的缩略图
        int kind = MediaStore.Images.Thumbnails.MICRO_KIND;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // From SDK 12 on, the overload that takes a header map is used, which accepts network
            // paths. Older versions use the single-argument form.
            if (Build.VERSION.SDK_INT >= 12) {
                retriever.setDataSource(videoPath, new HashMap<String, String>());
            } else {
                retriever.setDataSource(videoPath);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException ex) {
        } finally {
            try {
                // The retriever is released in every case, and any error from releasing it is
                // ignored.
                retriever.release();
            } catch (Exception ex) {
            }
        }

        // kind is fixed to MICRO_KIND at the top of this method.
        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            // Scales and crops the frame to width by height. OPTIONS_RECYCLE_INPUT recycles the
            // full-size frame, so only the returned bitmap may be used afterwards.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // While in full screen, Back only restores the normal layout with the same toggle
            // clickFull would use. It returns false without calling super, so the screen stays
            // open.
            if (isFull) {
                isFull = false;
                findViewById(R.id.my_top_bar).setVisibility(View.VISIBLE);
                if (viewAngle == 2) {
                    player.toggleFullScreen();
                } else {
                    player.toggleRestScreen();
                }
                return false;
            } else {
                // Otherwise a playing video is stopped and released before super handles Back.
                if (player.isPlaying()) {
                    player.stop();
                    player.onDestroy();
                }
            }

        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 这里只是显示头像，不是显示照片
     * */
    public void showPhoto(String photo, int id, final ImageView imageView) {
        // The id is used as the placeholder while loading. setResource is overridden so the loaded
        // bitmap is shown as a circular drawable instead of a square.
        Glide.with(this)
                .load(photo)
                .asBitmap()
                .placeholder(id)
                .centerCrop()
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * Called from the popup menu. On success the menu is switched to its collected state and
     * collectReplies is increased so that an older isCollect lookup no longer overwrites it. On
     * failure only the message is shown.
     */
    @Override
    public void clickCollect() {
        Constant.map.clear();
        Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.VIDEO));
        Constant.map.put("objId", "" + vid);
        AccountHttpManager.getInstance().addCollect(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTVideoDetailActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                // popActiveMenu is never null here because this callback can only be reached from
                // that menu.
                popActiveMenu.changeCollectView(true);
                CustomToast.makeText(MTVideoDetailActivity.this, "收藏成功");
                popActiveMenu.setIsCollect(1);
                collectReplies++;
            }
        });
    }

    /**
     * The mirror of clickCollect: it sets the menu to not collected and also increases
     * collectReplies.
     */
    @Override
    public void clickUnCollect() {
        Constant.map.clear();
        Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.VIDEO));
        Constant.map.put("objId", "" + vid);
        AccountHttpManager.getInstance().unCollect(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTVideoDetailActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                popActiveMenu.changeCollectView(false);
                CustomToast.makeText(MTVideoDetailActivity.this, "取消收藏成功");
                popActiveMenu.setIsCollect(0);
                collectReplies++;
            }
        });
    }

    /***
     * 举报
     */
    @Override
    public void clickTipOff() {
        // Opens the report screen. Unlike the comment screens, it receives the video id as a
        // String under "objId".
        Bundle bundle = new Bundle();
        bundle.putString("objId", "" + vid);
        bundle.putString("objType", Constants.getCollectType(Constants.MTCollectType.VIDEO));
        gotoActivity(TipOffActivity.class, bundle);
    }

    /**
     * repliesBefore records how many collect and uncollect replies had arrived when the lookup was
     * sent. For example, if it was sent at 0 and a collect reply raises the count to 1 first, the
     * lookup result still updates isCollect but is not pushed into the menu. A failed lookup
     * leaves isCollect at 0.
     */
    private void loadCollect(int vid) {
        final int repliesBefore = collectReplies;
        Constant.map.clear();
        Constant.map.put("objId", "" + vid);
        Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.VIDEO));
        AccountHttpManager.getInstance().isCollect(Constant.map, new BaseHttpManager.OnRequestLinstener<MTIsCollectModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTVideoDetailActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(MTIsCollectModel mMTIsCollectModel) {
                if (mMTIsCollectModel != null) {
                    // isCollect is stored even when the menu does not exist yet, so a menu created
                    // later starts from this value.
                    isCollect = mMTIsCollectModel.getIsCollect();
                    if (popActiveMenu != null && repliesBefore == collectReplies) {
                        popActiveMenu.setIsCollect(isCollect);
                        popActiveMenu.changeCollectView(isCollect == 1);
                    }
                }
            }
        });
    }


}
