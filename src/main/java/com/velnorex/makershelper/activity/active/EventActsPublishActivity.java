/*
 * Lets a user create, edit, save, publish or cancel an event from one form. onCreate requests the
 * category list and, when the intent carries a nonzero "active_aid", loads that event through
 * editActiveInfo and fills the form from it. Child screens for the template picker, gallery,
 * camera, crop, cost and details return through onActivityResult into fields such as pathstr,
 * isTemplet, cost, txtStr and photoUrlList, and a local cover picture is uploaded so that the
 * server's reply becomes coverImg. The save and publish buttons pick a cover source, validate, and
 * let subAndSaveActive fill the static Constant.map for saveOrPulishActive. Organizers are kept in
 * HelperApplication.courseArrayList, which other screens share and finish() clears.
 */
package com.velnorex.makershelper.activity.active;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.active.organizer.MTOrganizerActivity;
import com.velnorex.makershelper.activity.mall.WebViewActivity;
import com.velnorex.makershelper.activity.mycenter.UserDetailInfoActivity;
import com.velnorex.makershelper.adapter.active.GridViewAdapter;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.entity.active.ActivePublishOrSaveModel;
import com.velnorex.makershelper.entity.active.ActiveTypeModels;
import com.velnorex.makershelper.entity.active.Course;
import com.velnorex.makershelper.entity.active.EditActiveInfoModel;
import com.velnorex.makershelper.entity.active.Organizers;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.mview.MTAddDetailView;
import com.velnorex.makershelper.mview.MTextViewTotal2;
import com.velnorex.makershelper.mview.pop.PopActiveSelectImg;
import com.velnorex.makershelper.mview.pop.PopActiveTypes;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.view.FileSizeUtil;
import com.velnorex.makershelper.view.time.AndyTimeSelectUtils;
import com.velnorex.makershelper.widget.CustomDialogSecond;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.LoadingProDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动发布界面
 */

public class EventActsPublishActivity extends BaseActivity {

    private TextView agrament_text, mTitle, mTitleLeft, active_joincost, tv_activetypes, tv_person,
            join_limit_time, start_time, stop_time;
    private Button btn_save, btn_publish, btn_revoke;
    /**
     * Event id taken from the "active_aid" extra, where 0 means a new event. It is sent as ""
     * while 0, passed to removeAct, and replaced by the id the server returns after a successful
     * save or publish.
     */
    private Integer aid;
    private ImageView update_bg, iv_icon_cost, iv_join_limit_time, iv_icon_acount, iv_act_type, iv_photo_bg, iv_edit_detail, iv_icon_orig, active_bg, end_time;
    private Context mContext = this;

    private LinearLayout active_type, root, user_account;
    private PopActiveTypes popActiveTypes;

    private CheckBox agrament;
    private PopActiveSelectImg popActiveSelectImg;
    // 回传码
    private static final int REQUESTCODE_TMP = 2101;
    /**
     * Gallery pick; a returned Uri goes on to the crop screen, while a bitmap-only reply is saved
     * and uploaded directly.
     */
    private static final int ALBUM_OK = 2102;
    /**
     * Crop result; the cropped file at pathstr.get(0) is shown and uploaded.
     */
    private static final int CUT_OK = 2103;
    /**
     * Camera result; the photo at pathstr.get(0) is sent on to cropping rather than uploaded as
     * taken.
     */
    private static final int CAMERA_OK = 2104;
    /**
     * Cost screen result; it refreshes the cost, limit and payment fields.
     */
    private static final int COST_OK = 2105;
    /**
     * Detail screen result; it replaces txtStr and photoUrlList and rebuilds the detail preview.
     */
    private static final int HTML_OK = 2106;
    //时间布局所以控件
    private MTextViewTotal2 active_brief, active_name, active_place;
    private ImageView btn_timer;
    /**
     * Last time string posted to mHandler by the time picker.
     */
    private String time;
    /**
     * Formatter reused by mHandler; it is rebuilt on every message, so its pattern depends on
     * whether the last parse succeeded.
     */
    private SimpleDateFormat sdf;
    /**
     * The three "what" codes are handed to AndyTimeSelectUtils.popSelectTime and matched in
     * mHandler to choose which TextView receives the picked time.
     */
    private final int startTimeWhat = 110;
    private final int stopTimeWhat = 119;
    private final int joinTimeWhat = 120;
    /**
     * Epoch milliseconds of the last parsed pick; a failed parse leaves the previous value, which
     * is then written out again.
     */
    private long dateTwo = 0;
    /**
     * Holds at most one entry: the local cover file path (camera or crop target, or saved bitmap)
     * or a template image URL. Save and publish read index 0 whenever isTemplet is true.
     */
    private List<String> pathstr = new ArrayList<String>();
    /**
     * True after a template is picked, false after a gallery, camera or crop result; it decides
     * whether the cover sent is pathstr.get(0) or coverImg.
     */
    private boolean isTemplet = false;
    private LinearLayout money_layout, mStartTimeLayout, mStopTimeLayout, mOrganizerLayout;
    private LinearLayout mEditInfoLayout, mDetailInfoLayout;
    private List<ActiveTypeModels> typeModelsList;
    private int actiCategoryId = 0; // 活动类型ID,ActiveTypes
    private double joinCost = 0; // 支付金额
    private double cost = 0; // 活动费用
    private String instructTxt = ""; // 费用说明
    private String minPer = "", maxPer = ""; // 人数限定
    private String payAcount = ""; // 支付账号
    /**
     * Non-null only once an edit load succeeded; btn_save reads its status to decide between
     * saving and publishing.
     */
    private EditActiveInfoModel editActiveInfoModel; // 活动细节界面

    // 活动详情
    private String txtStr = "";
    /**
     * Detail image URLs. HTML_OK replaces the list, an edit load appends to it, and
     * subAndSaveActive sends it as JSON.
     */
    private ArrayList<String> photoUrlList = new ArrayList<String>();

    private List<String> localPathList = new ArrayList<String>();
    private File mTempFile;
    /**
     * Server URL of an uploaded or loaded cover. It is empty until an upload reply or an edit load
     * sets it.
     */
    private String coverImg = ""; // 封面图
    private HorizontalScrollView mHorizontalScrollView;
    private GridView gridView;
    /**
     * isCheck follows the agreement checkbox and starts true, so the agreement counts as accepted
     * until it is unticked; isFree decides whether "type" is sent as "0" or "1".
     */
    private boolean isCheck = true, isFree = true;
    /**
     * Created lazily by the first showProgressDialog call and reused after that.
     */
    private LoadingProDialog mDialog;

    @Override
    protected void setImmerseLayout(View view) {
        // From KitKat on, the status bar is made translucent, so the given view is padded down by
        // the status bar height to keep content from being drawn beneath it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = Utils.getStatusBarHeight(getBaseContext());
            view.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventacts_index);
        // A missing extra yields 0, which the rest of the code treats as a new event.
        aid = getIntent().getIntExtra("active_aid", 0);
        initView();
        initListener();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Constant.map is one static map shared by every request, so it is cleared before each use
        // to keep parameters from an earlier call out of the next one.
        Constant.map.clear();
        // The category request goes out with no parameters; its reply fills typeModelsList for the
        // type popup.
        getActiveTypesList(Constant.map);
        if (aid != 0) {
            // Cleared again so that the edit-load request carries only the aid.
            Constant.map.clear();
            Constant.map.put("aid", "" + aid);
            editActiveInfo(Constant.map);
        }
    }

    /**
     * 判断发布时间合法性
     */
    private boolean compareDataStr(String stTime, String edTime, String inTime) {
        // Checks run in a fixed order and only the first failure is toasted. Empty fields fail
        // first, then the start and the sign-up deadline must lie strictly after now, then both
        // must lie strictly before the end. Example: now 10:00, start 11:00, end 12:00, deadline
        // 12:00 gives "deadline cannot be after end" and false, because equal times fail
        // Date.before.
        boolean result = false;
        if (stTime == null || "".equals(stTime)) {
            CustomToast.makeText(mContext, "活动开始时间不能为空");
        } else if (edTime == null || "".equals(edTime)) {
            CustomToast.makeText(mContext, "活动结束时间不能为空");
        } else if (inTime == null || "".equals(inTime)) {
            CustomToast.makeText(mContext, "报名截止时间不能为空");
        } else {
            Date stopTimeData = null;
            Date starTimeData = null;
            Date joinTimeData = null;
            // This local formatter shadows the sdf field and expects seconds, which matches what
            // mHandler writes into the time fields.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            try {
                stopTimeData = sdf.parse(edTime);
                starTimeData = sdf.parse(stTime);
                joinTimeData = sdf.parse(inTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Date.before is strict, so a start equal to the current instant is rejected the same
            // way as a start in the past.
            if (!curDate.before(starTimeData)) {
                CustomToast.makeText(mContext, "开始时间不能小于或等于当前时间!");
            } else if (!curDate.before(joinTimeData)) {
                CustomToast.makeText(mContext, "报名截止时间不能小于或等于当前时间!");
            } else if (starTimeData != null && !starTimeData.before(stopTimeData)) {
                CustomToast.makeText(mContext, "结束时间不能小于或等于开始时间!");
            } else if (joinTimeData != null && !joinTimeData.before(stopTimeData)) {
                CustomToast.makeText(mContext, "报名截止时间不能大于结束时间!");
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on return from MTOrganizerActivity. The organizer strip shows only when the
        // shared list has entries, and the grid is then rebuilt from that list.
        if (HelperApplication.courseArrayList == null || HelperApplication.courseArrayList.size() == 0) {
            mHorizontalScrollView.setVisibility(View.GONE);
        } else {
            mHorizontalScrollView.setVisibility(View.VISIBLE);
            setGridView();
        }
    }

    private void initView() {
        agrament_text = (TextView) this.findViewById(R.id.agrament_text);
        iv_act_type = (ImageView) this.findViewById(R.id.iv_act_type);
        iv_icon_cost = (ImageView) this.findViewById(R.id.iv_icon_cost);
        iv_icon_acount = (ImageView) this.findViewById(R.id.iv_icon_acount);
        iv_icon_orig = (ImageView) this.findViewById(R.id.iv_icon_orig);
        iv_edit_detail = (ImageView) this.findViewById(R.id.iv_edit_detail);
        user_account = (LinearLayout) this.findViewById(R.id.user_account);
        iv_join_limit_time = (ImageView) this.findViewById(R.id.iv_join_limit_time);
        btn_revoke = (Button) this.findViewById(R.id.btn_revoke);
        join_limit_time = (TextView) this.findViewById(R.id.join_limit_time);
        agrament = (CheckBox) this.findViewById(R.id.agrament);
        end_time = (ImageView) this.findViewById(R.id.end_time);
        active_place = (MTextViewTotal2) this.findViewById(R.id.active_place);
        // Only the place field gets this switch here; name and brief get it later when a published
        // event is loaded.
        active_place.setTxtNumVisiGoneAble(true);
        active_name = (MTextViewTotal2) this.findViewById(R.id.active_name);
        active_brief = (MTextViewTotal2) this.findViewById(R.id.active_brief);
        btn_save = (Button) this.findViewById(R.id.btn_save);
        btn_publish = (Button) this.findViewById(R.id.btn_publish);
        tv_person = (TextView) this.findViewById(R.id.tv_person);
        active_joincost = (TextView) this.findViewById(R.id.active_joincost);
        update_bg = (ImageView) this.findViewById(R.id.update_bg);
        active_bg = (ImageView) this.findViewById(R.id.active_bg);
        mTitleLeft = (TextView) this.findViewById(R.id.tv_title_left);
        mTitle = (TextView) this.findViewById(R.id.tv_title_content);
        mTitleLeft.setVisibility(View.VISIBLE);
        mTitle.setText(getString(R.string.active_publish));
        typeModelsList = new ArrayList<ActiveTypeModels>();
        tv_activetypes = (TextView) this.findViewById(R.id.tv_activetypes);
        active_type = (LinearLayout) this.findViewById(R.id.active_type);
        root = (LinearLayout) this.findViewById(R.id.root);
        btn_timer = (ImageView) this.findViewById(R.id.btn_timer);
        start_time = (TextView) this.findViewById(R.id.start_time);
        stop_time = (TextView) this.findViewById(R.id.stop_time);
        iv_photo_bg = (ImageView) this.findViewById(R.id.iv_photo_bg);
        money_layout = (LinearLayout) this.findViewById(R.id.money_layout);
        mStartTimeLayout = (LinearLayout) this.findViewById(R.id.start_time_layout);
        mStopTimeLayout = (LinearLayout) this.findViewById(R.id.stop_time_layout);
        mOrganizerLayout = (LinearLayout) this.findViewById(R.id.organizer_layout);
        mEditInfoLayout = (LinearLayout) this.findViewById(R.id.edit_info);

        //协办方
        mHorizontalScrollView = (HorizontalScrollView) this.findViewById(R.id.show_organizer);
        gridView = (GridView) this.findViewById(R.id.grid);
        // Hidden until onResume or an edit load finds at least one organizer.
        mHorizontalScrollView.setVisibility(View.GONE);

        //活动详情
        mDetailInfoLayout = (LinearLayout) this.findViewById(R.id.detail_info_layout);

        // Plain prefix text followed by a clickable span, so that only the agreement title opens
        // the web page.
        SpannableStringBuilder builder = new SpannableStringBuilder("我已阅读并同意");
        agrament_text.setText(builder.append(initStr("活动服务协议")));
        // A transparent highlight keeps the tapped span from showing a colored background.
        agrament_text.setHighlightColor(Color.TRANSPARENT);//设置文本点击后的背景颜色
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod; without it
        // the agreement link would do nothing.
        agrament_text.setMovementMethod(LinkMovementMethod.getInstance());//添加该参数让文本有效果
    }

    private void initListener() {
        // The activity's own onClick receives every click here and dispatches on view id; the
        // checkbox alone uses a separate listener, which copies its state into isCheck.
        user_account.setOnClickListener(this);
        iv_join_limit_time.setOnClickListener(this);
        btn_revoke.setOnClickListener(this);
        end_time.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_publish.setOnClickListener(this);
        update_bg.setOnClickListener(this);
        mTitleLeft.setOnClickListener(this);
        active_type.setOnClickListener(this);
        btn_timer.setOnClickListener(this);
        iv_photo_bg.setOnClickListener(this);
        money_layout.setOnClickListener(this);
        mStartTimeLayout.setOnClickListener(this);
        mStopTimeLayout.setOnClickListener(this);
        mOrganizerLayout.setOnClickListener(this);
        mEditInfoLayout.setOnClickListener(this);
        agrament.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheck = isChecked;
            }
        });

    }

    private SpannableStringBuilder initStr(String text) {
        // Wraps the whole text in one ClickableSpan. SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed
        // next to it from joining the link.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens WebViewActivity with a "url" built from Constant.BASE_URL and a "title"
                // for the page header.
                Bundle bd = new Bundle();
                //协议地址需要传入服务器地址的协议地址;
                bd.putString("url", Constant.BASE_URL + "protocol/acti");
                bd.putString("title", "活动服务协议");
                Intent webIntent = new Intent(mContext, WebViewActivity.class);
                webIntent.putExtras(bd);
                startActivity(webIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in a fixed color with an underline, on top of the default link
                // styling.
                ds.setColor(Color.parseColor("#01abe6"));
                ds.setUnderlineText(true); //显示下划线
            }
        };
        builder.setSpan(clickableSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }


    private void setGridView() {
        // Lays out a single-row grid with one column per organizer, sized so that the
        // HorizontalScrollView can scroll it. Example: 3 organizers at density 2.0 give a width of
        // 3 × 74 × 2 = 444 px and columns of 70 × 2 = 140 px. The extra 4 dp per item leaves room
        // for the 2 px spacing.
        int size = HelperApplication.courseArrayList.size();
        int length = 70;   //默认为70dp

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;

        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(itemWidth);
        gridView.setHorizontalSpacing(2);
        // NO_STRETCH keeps every column at itemWidth instead of spreading the columns to fill the
        // screen.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(size);
        GridViewAdapter adapter = new GridViewAdapter(getApplicationContext(), HelperApplication.courseArrayList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is read at tap time, so a change to the shared list after layout
                // changes which organizer a position maps to.
                final Course course = HelperApplication.courseArrayList.get(position);
                Bundle bundle = new Bundle();
                // An organizer with uid 0 is passed as "hisUid" -1, so the profile screen receives
                // -1 rather than 0 for such entries.
                if (course.getUid() == 0) {
                    bundle.putInt("hisUid", -1);
                } else {
                    bundle.putInt("hisUid", course.getUid());
                }

                bundle.putString("userName", course.getName());
                Intent intent = new Intent(EventActsPublishActivity.this, UserDetailInfoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void setGridView2(final ArrayList<Course> courseArrayList) {
        // Same layout as setGridView, but bound to the list passed in; the edit load uses it with
        // organizers built from the server reply.
        int size = courseArrayList.size();
        int length = 70;   //默认为70dp

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;

        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(itemWidth);
        gridView.setHorizontalSpacing(2);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(size);
        GridViewAdapter adapter = new GridViewAdapter(getApplicationContext(), courseArrayList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the captured list rather than the shared one, so taps follow the
                // grid's own adapter data.
                Course course = courseArrayList.get(position);
                Bundle bundle = new Bundle();
                if (course.getUid() == 0) {
                    bundle.putInt("hisUid", -1);
                } else {
                    bundle.putInt("hisUid", course.getUid());
                }

                bundle.putString("userName", course.getName());
                Intent intent = new Intent(EventActsPublishActivity.this, UserDetailInfoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Used by the three time pickers to close the keyboard before their popup opens over root.
        final InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        switch (v.getId()) {
            case R.id.organizer_layout:
                Intent intent = new Intent(this, MTOrganizerActivity.class);
                this.startActivity(intent);
                break;
            case R.id.iv_photo_bg:
                showSelectImgDialog();
                break;
            case R.id.update_bg:
                showSelectImgDialog();
                break;
            case R.id.tv_title_left:
                // Empties the shared organizer list before leaving; finish() clears it again as
                // well.
                if (HelperApplication.courseArrayList != null) {
                    HelperApplication.courseArrayList.clear();
                }
                this.finish();
                break;
            case R.id.user_account: // 暂时不做
                CustomToast.makeText(mContext, "此功能暂未开放");
                break;
            case R.id.btn_revoke:
                // For a loaded event the revoke button asks to cancel it on the server; for a new
                // one it only asks whether to leave without saving.
                if (aid != 0) {
                    cancelActDialog2();
                } else {
                    cancelActDialog();
                }
                break;
            case R.id.active_type:
                // 选择活动类型
                popActiveTypes = new PopActiveTypes(this, typeModelsList, new PopActiveTypes.DataListener() {
                    @Override
                    public void setDic(String dic, int dicId) {
                        actiCategoryId = dicId;
                        tv_activetypes.setText(dic);
                    }
                });
                popActiveTypes.show(active_type);
                break;
            case R.id.btn_timer:
                // 活动开始时间
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                // The picker posts its choice to mHandler with startTimeWhat, and mHandler writes
                // it into start_time.
                AndyTimeSelectUtils.popSelectTime(mContext, root, mHandler, startTimeWhat,
                        getString(R.string.tv_active_start_time));
                break;
            case R.id.end_time:
                // 活动结束时间
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                AndyTimeSelectUtils.popSelectTime(mContext, root, mHandler, stopTimeWhat,
                        getString(R.string.tv_active_end_time));
                break;
            case R.id.iv_join_limit_time:
                // 报名截止时间
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                AndyTimeSelectUtils.popSelectTime(mContext, root, mHandler, joinTimeWhat,
                        getString(R.string.tv_active_stop_sign));
                break;
            case R.id.money_layout:
                // 活动费用
                Bundle bundle_cost = new Bundle();
                bundle_cost.putDouble("cost", cost);
                bundle_cost.putDouble("joinCost", joinCost);
                bundle_cost.putString("minPer", minPer);
                bundle_cost.putString("maxPer", maxPer);
                bundle_cost.putString("payAcount", payAcount); // 暂时没啥用
                bundle_cost.putString("instructTxt", instructTxt);
                Intent intent_cost = new Intent(mContext, MTActiveMoneyActivity.class);
                intent_cost.putExtras(bundle_cost);
                this.startActivityForResult(intent_cost, COST_OK);
                break;
            case R.id.edit_info:
                // 活动详情
                Intent intent_html = new Intent(this, MTEditDetailsActivity.class);
                intent_html.putStringArrayListExtra("urlStrList", photoUrlList);
                intent_html.putExtra("txtStr", txtStr);
                this.startActivityForResult(intent_html, HTML_OK);
                break;
            case R.id.btn_save:
                // Requires the agreement to be ticked. For a loaded event already in status 1,
                // save behaves like publish and runs full validation; otherwise it saves as a
                // draft (status 0) only if checkDataSomeOne finds some field filled, and otherwise
                // shows the "nothing entered" dialog.
                if (isCheck) {
                    if (editActiveInfoModel != null) {
                        Log.i("pwx", "点击了保存按钮，此时是为发布功能");
                        if (1 == editActiveInfoModel.getActiStatus()) { // 判断状态为发布就调用发布接口，为0就调用更新接口
                            if (isTemplet) {
                                // When isTemplet is true, index 0 of pathstr holds the template
                                // image URL, so that URL is sent as the cover without any upload.
                                subAndSaveActive(pathstr.get(0), 1);
                            } else if (!"".equals(coverImg)) {
                                subAndSaveActive(coverImg, 1);
                            } else {
                                CustomToast.makeText(mContext, "封面不能为空");
                            }
                        } else {
                            Log.i("pwx", "点击了保存按钮，此时是为保存功能2");
                            if (isTemplet) {
                                // Drafts skip checkDataVali, so an incomplete event can be stored
                                // as long as at least one field has content.
                                if (checkDataSomeOne(pathstr.get(0))) {
                                    subAndSaveActive(pathstr.get(0), 0);
                                } else {
                                    cancelActDialog3();
                                }
                            } else {
                                if (checkDataSomeOne(coverImg)) {
                                    subAndSaveActive(coverImg, 0);
                                } else {
                                    cancelActDialog3();
                                }
                            }

                        }
                    } else {
                        Log.i("pwx", "点击了保存按钮，此时是为保存功能");
                        if (isTemplet) {
                            if (checkDataSomeOne(pathstr.get(0))) {
                                subAndSaveActive(pathstr.get(0), 0);
                            } else {
                                cancelActDialog3();
                            }
                        } else {
                            if (checkDataSomeOne(coverImg)) {
                                subAndSaveActive(coverImg, 0);
                            } else {
                                cancelActDialog3();
                            }
                        }
                    }
                } else {
                    CustomToast.makeText(mContext, "请确认您已阅读并理解本平台协议，并同意勾选");
                }
                break;
            case R.id.btn_publish:

                // Publish needs the ticked agreement and a cover. With a template the URL in
                // pathstr is used as is; otherwise an empty coverImg, for example while an upload
                // is still running, stops here with a toast.
                if (isCheck) {
                    if (isTemplet) {
                        subAndSaveActive(pathstr.get(0), 1);
                    } else if (!"".equals(coverImg)) {
                        subAndSaveActive(coverImg, 1);
                    } else {
                        CustomToast.makeText(mContext, "封面不能为空");
                    }
                } else {
                    CustomToast.makeText(mContext, "请确认您已阅读并理解本平台协议，并同意勾选");
                }

                break;

            default:
                break;
        }
    }

    // 未填写任何数据时
    private void cancelActDialog3() {
        // Confirming closes the screen without saving anything; the negative button only dismisses
        // the dialog.
        new CustomDialogSecond.Builder(this).setTitle("提示")
                .setMessage("你没有填写任何数据，此活动不被保存")
                .setTitleColor(R.color.red_d00251).setBtnColor(R.color.white)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.tv_revoke, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    // 返回时
    private void cancelActDialog() {
        // Shown when revoking a new event; confirming finishes the screen and discards the unsaved
        // form.
        new CustomDialogSecond.Builder(this).setTitle("提示")
                .setMessage("此活动还未保存或发布，确定现在要退出活动吗?")
                .setTitleColor(R.color.red_d00251).setBtnColor(R.color.white)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.tv_revoke, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    // 撤销活动时
    private void cancelActDialog2() {
        // Confirming calls removeAct with the current aid, so the cancellation goes to the server.
        new CustomDialogSecond.Builder(this).setTitle("提示")
                .setMessage("确定要取消该活动吗?取消后该活动无法恢复！")
                .setTitleColor(R.color.red_d00251).setBtnColor(R.color.white)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeAct(aid);
                    }
                })
                .setNegativeButton(R.string.tv_revoke, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    /**
     * 选择背景图
     */
    private void showSelectImgDialog() {
        // The popup is built once and reused; its three callbacks start the gallery pick, the
        // camera and the template picker, each answering with its own request code.
        if (popActiveSelectImg == null) {
            popActiveSelectImg = new PopActiveSelectImg(this, new PopActiveSelectImg.BgActionListener() {
                @Override
                public void fromMobileImg() {
                    // ACTION_PICK on the external image store lets the user choose an existing
                    // photo; some pickers answer with a Uri and others with a bitmap extra.
                    Intent albumIntent = new Intent("android.intent.action.PICK", null);
                    albumIntent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(albumIntent, ALBUM_OK);
                }

                @Override
                public void takePhoto() {
                    openCamera(); // 调用系统camera
                }

                @Override
                public void fromTemplet() {
                    Intent intent = new Intent(mContext, TempletStoreActivity.class);
                    startActivityForResult(intent, REQUESTCODE_TMP);
                }
            });
        }
        popActiveSelectImg.show(root);
    }

    /**
     * 裁剪图片
     */
    public void clipPhoto(Uri uri) {
        // 获取裁剪 保存路径
        String dir = Utils.getSubOfRootDir(EventActsPublishActivity.this, "maker_cacheFiles" + "/" + "cut");
        Log.i("pwx", "cut_path: " + dir);
        // The crop output is named by the current time in milliseconds inside the cache "cut"
        // folder, so each crop gets a new file.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        Utils.isExist(file);
        // pathstr is replaced before the crop starts because the CUT_OK branch finds the cropped
        // image only through pathstr.get(0).
        pathstr.clear();
        pathstr.add(file.getPath());
        Log.i("pwx", "cut_path222: " + pathstr.get(0));

        // 裁剪图片代码
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");       // Crop图片
        // Asks for a 9:5 crop frame and a 640 × 360 px output image.
        intent.putExtra("aspectX", 9);        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", 640);    // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputY", 360);
        // With return-data false the crop app writes to the "output" Uri instead of putting a
        // bitmap into the result intent, which is why CUT_OK reads the file path.
        intent.putExtra("return-data", false);

        intent.putExtra("output", Uri.fromFile(file)); // 专入目标文件   存储
        // 根据路径保存
        this.startActivityForResult(intent, CUT_OK); // 裁剪完  回调
    }

    /**
     * 选择相机拍照
     */
    private void openCamera() {
        // The camera writes the full-size photo to a timestamped file in the cache folder; its
        // path is stored in pathstr first so that CAMERA_OK, and a restore after the activity is
        // recreated, can find it.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String dir = Utils.getSubOfRootDir(EventActsPublishActivity.this, "maker_cacheFiles");
        Log.i("pwx", "dir_path: " + dir);

        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        Utils.isExist(file);

        // A camera photo replaces any template choice, so the cover will come from the upload
        // reply.
        isTemplet = false;
        pathstr.clear();
        pathstr.add(file.getPath());
        Log.i("pwx", "file_path: " + Uri.fromFile(file));

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(cameraIntent, CAMERA_OK);
    }

    private File getFile() {
        // Builds a timestamped .jpg path under the public DCIM folder's MakersHelperPic directory.
        // mkdir creates only that last directory level and does not create the file itself.
        File pictureFileDir = getDir();
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdir();
        }
        String filename = pictureFileDir.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
        return new File(filename);
    }

    private File getDir() {
        // Points into the shared public DCIM storage rather than the app cache used by the camera
        // and crop paths.
        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        Log.d("pwx", "sdDir --->>>>" + sdDir);
        return new File(sdDir, "MakersHelperPic");
    }

    /**
     * 获取活动类型列表
     */
    private void getActiveTypesList(Map<String, String> map) {
        // On success the categories are appended to typeModelsList, which the type popup reads; a
        // failure only shows the server message.
        ActiveHttpManager.getInstance().getActiveType(map, new BaseHttpManager.OnRequestLinstener<ActiveTypeModels.ActiveTypes>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(ActiveTypeModels.ActiveTypes data) {
                // An empty category list leaves typeModelsList unchanged.
                if (data != null && data.getData().size() > 0) {
                    typeModelsList.addAll(data.getData());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Bitmap bitmap = null;
        // Only RESULT_OK is handled, so a cancelled child screen leaves the cover, cost and detail
        // state exactly as it was.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) { // RESULT_OK = -1 ； RESULT_CANCELED =0
            switch (requestCode) {

                case REQUESTCODE_TMP:
                    // Set before the null check, so a template result with no data still switches
                    // save and publish over to pathstr.
                    isTemplet = true;
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        bundle.getInt("tmpId", 0);
                        // The template URL is only displayed and stored; it is never uploaded and
                        // later becomes "bigPic" as is.
                        String url = bundle.getString("imgsUrl", "");
                        pathstr.clear();
                        pathstr.add(url);
                        Picasso.with(mContext).load(url).into(active_bg);
                        iv_photo_bg.setVisibility(View.GONE);
                        update_bg.setVisibility(View.VISIBLE);
                    }
                    break;
                case ALBUM_OK:
                    isTemplet = false;
                    if (data != null) {
                        // Some pickers return no Uri and put a bitmap into the "data" extra
                        // instead. That bitmap is written to a local JPEG and uploaded without
                        // cropping.
                        Uri uri = data.getData();

                        if (uri == null) {
                            //use bundle to get data
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                bitmap = (Bitmap) bundle.get("data"); // 可能返回  null

                                // A missing bitmap or a failed write leaves the previous cover
                                // untouched and skips the upload.
                                Uri u = bitmap == null ? null : saveCutPhotoRetrunPath(bitmap);
                                if (u == null) break;

                                pathstr.clear();
                                pathstr.add(u.getPath());
                                Glide.with(this).load(u)
                                        .asBitmap().centerCrop().into(active_bg);
                                iv_photo_bg.setVisibility(View.GONE);
                                update_bg.setVisibility(View.VISIBLE);

                                // The cover URL reaches coverImg only when the upload reply
                                // arrives. Until then coverImg is empty.
                                upLoadFile(pathstr.get(0));
                            }
                        } else {
                            Log.i("pwx", "相册回传的照片路径：" + uri.toString());
                            // A real Uri goes to the crop screen first; the upload happens only
                            // after CUT_OK.
                            clipPhoto(uri);
                        }
                    }
                    break;
                case CUT_OK:
                    isTemplet = false;
                    // pathstr here was set by clipPhoto to the crop target before the crop screen
                    // started.
                    if (pathstr != null && pathstr.size() > 0) {
                        File file = new File(pathstr.get(0));
                        Utils.isExist(file);
                        Uri uri_cut = Uri.fromFile(file);
                        Log.i("pwx", "裁剪后的URL,,,  " + uri_cut);
                        Picasso.with(mContext).load(uri_cut).into(active_bg);
                        iv_photo_bg.setVisibility(View.GONE);
                        update_bg.setVisibility(View.VISIBLE);
                        // Starts the upload whose reply sets coverImg; publishing before that
                        // reply arrives finds the cover empty.
                        upLoadFile(pathstr.get(0));
                    }
                    break;
                case CAMERA_OK:
                    isTemplet = false;
                    // The camera path from openCamera is cropped next, so the photo is uploaded
                    // only after the CUT_OK step.
                    if (pathstr != null && pathstr.size() > 0) {
                        Log.i("pwx", "拍照回传的照片路径333：" + pathstr.get(0));
                        File file = new File(pathstr.get(0));
                        Utils.isExist(file);
                        Uri uri = Uri.fromFile(file);
                        clipPhoto(uri);
                    }
                    break;
                case COST_OK:
                    // 活动费用 回调
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        // Missing extras fall back to 0, "" or true, so a bare result marks the
                        // event as free with empty limits.
                        cost = bundle.getDouble("cost", 0);
                        joinCost = bundle.getDouble("joinCost", 0);
                        minPer = bundle.getString("minPer", "");
                        maxPer = bundle.getString("maxPer", "");
                        isFree = bundle.getBoolean("markType", true);
                        payAcount = bundle.getString("payAcount", "");
                        instructTxt = bundle.getString("instructTxt", "");

                        // Both amounts at 0 show the free label. Otherwise both numbers are passed
                        // as Doubles into R.string.active_cost, for example 20.0 and 100.0, before
                        // highlighting.
                        if (0 == cost && 0 == joinCost) { // 费用都为0时显示免费
                            active_joincost.setText(Utils.formatStringWithColor("免费", "", "", "#d00350"));
                        } else {
                            String joinCostStr = getString(R.string.active_cost, Double.valueOf(joinCost), Double.valueOf(cost));
                            active_joincost.setText(Utils.formatString(joinCostStr, "筹", "/"));
                        }

                        // Displays the limits as "min-max", for example "5-30"; empty limits show
                        // just "-".
                        tv_person.setText(minPer + "-" + maxPer);
                    }
                    break;
                case HTML_OK:
                    // 活动详情 回调
                    if (data != null) {
                        // The old list is cleared, then the reference is replaced outright by the
                        // returned list.
                        photoUrlList.clear();
                        Bundle bundle = data.getExtras();
                        txtStr = bundle.getString("txt", "");
                        photoUrlList = bundle.getStringArrayList("photoUrl");
                        Log.e("hcc", "photoUrlList-->>" + photoUrlList);
                        Log.e("hcc", "photoUrlList-size->>" + photoUrlList.size());
                        // The preview is rebuilt from nothing: one text view, then one image view
                        // per URL loaded at 800 × 480.
                        mDetailInfoLayout.removeAllViews();
                        MTAddDetailView mtAddDetailView = new MTAddDetailView(this);
                        mtAddDetailView.setText(txtStr);
                        mtAddDetailView.showTxtLayout(true);
                        mDetailInfoLayout.addView(mtAddDetailView);
                        if (photoUrlList != null && photoUrlList.size() > 0) {
                            for (String photoUrl : photoUrlList) {
                                MTAddDetailView mtAddDetailView1 = new MTAddDetailView(this);
                                mtAddDetailView1.showTxtLayout(false);
                                Glide.with(this).load(photoUrl).asBitmap().override(800, 480).into(mtAddDetailView1.getImageView());
                                mDetailInfoLayout.addView(mtAddDetailView1);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * 上传文件
     */
    public void upLoadFile(String photoUrl) {
        // Both the failure and the success callbacks close the progress dialog, so it does not
        // stay open after any reply.
        showProgressDialog();
        Log.i("pwx", "图片Url: " + photoUrl);
        // The file is kept in mTempFile for the request. A failed upload leaves coverImg
        // empty.
        mTempFile = new File(photoUrl);
        coverImg = "";
        HttpRequest.doPostuploadMethod(mContext, HttpRequest.uploadImgUrl, mTempFile, new HttpRequest.HttpOnReponse() {

            @Override
            public void onReposeFail(String message) {
                dismissProgressDialog();
            }

            @Override
            public void onReposeData(String result) {
                dismissProgressDialog();
                try {
                    // A reply that is not valid JSON throws here and leaves coverImg at the "" it
                    // was reset to before the request.
                    JSONObject mJson = new JSONObject(result);
                    // optString gives "" when the reply has no "data" field, and an error reply's
                    // null "data" is taken as "" too. An empty coverImg is then rejected again on
                    // publish.
                    coverImg = mJson.isNull("data") ? "" : mJson.optString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void removeAct(int aid) {
        // Only the aid is sent; the map is cleared first because it is shared with every other
        // request.
        Constant.map.clear();
        Constant.map.put("aid", "" + aid);
        ActiveHttpManager.getInstance().removeAct(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                // On success this screen closes, and MTActiveIndexActivity is closed as well
                // through HelperApplication.finishSingleActivityByClass.
                CustomToast.makeText(mContext, "活动取消成功");
                EventActsPublishActivity.this.finish();
                HelperApplication.getInstance();
                HelperApplication.finishSingleActivityByClass(MTActiveIndexActivity.class);
            }
        });
    }
    /************************** 保存活动 **************************/


    /**
     * 发布 或 保存 活动
     *
     * @param coverImgUrl
     * @param userActionType 0是保存 1是发布
     */
    private void subAndSaveActive(String coverImgUrl, int userActionType) {
        // Only publishing runs full validation; a save (type 0) goes straight to building the
        // request.
        if (1 == userActionType) { // 用户点击发布时
            if (!checkDataVali(coverImgUrl)) {
                return;
            }
        }

        // String.valueOf on a double always gives a decimal form, so 0 is sent as "0.0" and 20 as
        // "20.0".
        String joinC = String.valueOf(joinCost); // 支付金额
        String startStr = start_time.getText().toString();
        String stopStr = stop_time.getText().toString();
        String joinStr = join_limit_time.getText().toString();
        Constant.map.clear();
        // A new event sends an empty aid; a loaded or already-saved event sends its id.
        Constant.map.put("aid", aid == 0 ? "" : "" + aid);
        Constant.map.put("bigPic", coverImgUrl);
        Constant.map.put("actiCategoryId", "" + actiCategoryId);
        Constant.map.put("name", active_name.getTextStr());
        Constant.map.put("summary", active_brief.getTextStr());
        Constant.map.put("startTime", start_time.getText() == null ? "" : startStr);
        Constant.map.put("endTime", stop_time.getText() == null ? "" : stopStr);
        Constant.map.put("expirationTime", join_limit_time.getText() == null ? "" : joinStr);
        Constant.map.put("place", active_place.getTextStr());
        Constant.map.put("entryFee", joinC);
        Constant.map.put("feeExplain", instructTxt);
        Constant.map.put("lowerLimit", minPer);
        Constant.map.put("upperLimit", maxPer);
        // 1是收费，0是免费
        if (isFree) Constant.map.put("type", "0");
        else Constant.map.put("type", "1");

        // Organizer uids are joined with commas and the trailing comma is trimmed. Example: uids
        // 12, 0 and 7 give "12,0,7"; an empty or null list gives "".
        String uidStr = "";
        if (HelperApplication.courseArrayList != null && HelperApplication.courseArrayList.size() > 0) {
            for (Course cs : HelperApplication.courseArrayList) {
                uidStr += cs.getUid() + ",";
            }
        }
        if (uidStr.endsWith(",")) {
            uidStr = uidStr.substring(0, uidStr.length() - 1);
        }
        Constant.map.put("participants", uidStr);
        Constant.map.put("detail", txtStr);
        Gson gson = new Gson();
        String photoUrlStr = "";
        // Detail images go out as a Gson JSON array of strings, for example ["a.jpg","b.jpg"]; an
        // empty or null list sends "".
        if (photoUrlList != null && photoUrlList.size() > 0) {
            photoUrlStr = gson.toJson(photoUrlList);
        }
        Constant.map.put("detailPic", photoUrlStr);
        // This status value is what separates a draft from a published event in the same request.
        Constant.map.put("actiStatus", "" + userActionType); // 活动状态，0保存，1发布
        Log.i("pwx", "活动参数：" + Constant.map.toString());
        saveOrPulishActive(Constant.map);
    }

    private boolean checkDataVali(String coverImgUrl) {
        // Checks run in a fixed order and only the first failure is toasted: cover, category,
        // title, brief, the three times through compareDataStr, place, and finally a non-empty
        // cost label. It returns true only when every check passes.
        boolean result = false;
        if (coverImgUrl == null || "".equals(coverImgUrl)) {
            CustomToast.makeText(mContext, "封面图不能为空");
        } else if (actiCategoryId == 0) {
            CustomToast.makeText(mContext, "请选择活动类型");
        } else {
            String acName = active_name.getTextStr();
            if (acName == null || "".equals(acName)) {
                CustomToast.makeText(mContext, "活动标题不能为空");
            } else {
                String acBrief = active_brief.getTextStr();
                if (acBrief == null || "".equals(acBrief)) {
                    CustomToast.makeText(mContext, "活动简介不能为空");
                } else {
                    String acStart = start_time.getText().toString();
                    String acStop = stop_time.getText().toString();
                    String acJoin = join_limit_time.getText().toString();
                    if (compareDataStr(acStart, acStop, acJoin)) {
                        String acPlace = active_place.getTextStr();
                        if (acPlace == null || "".equals(acPlace)) {
                            CustomToast.makeText(mContext, "活动地点不能为空");
                        } else {
                            // The cost check reads the label's text rather than the cost fields,
                            // so whatever the label shows counts as having a cost.
                            String costStr = active_joincost.getText().toString();
                            if (costStr == null || "".equals(costStr)) {
                                CustomToast.makeText(mContext, "请填写费用");
                            } else {
                                result = true;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    private boolean checkDataSomeOne(String coverImgUrl) {
        // Returns false only when the cover is empty, the category is 0, and the title, brief,
        // place and cost label are all empty. Any one filled field makes it true, and a draft can
        // then be saved.
        boolean result = true;

        if ((coverImgUrl == null || "".equals(coverImgUrl)) && actiCategoryId == 0) {
            String acName = active_name.getTextStr();
            if (acName == null || "".equals(acName)) {
                String acBrief = active_brief.getTextStr();
                if (acBrief == null || "".equals(acBrief)) {
                    String acStart = start_time.getText().toString();
                    String acStop = stop_time.getText().toString();
                    String acJoin = join_limit_time.getText().toString();
                    // May show a time toast; its result does not affect what this method returns.
                    checkTimeSomeOne(acStart, acStop, acJoin);
                    String acPlace = active_place.getTextStr();
                    if (acPlace == null || "".equals(acPlace)) {
                        String costStr = active_joincost.getText().toString();
                        if (costStr == null || "".equals(costStr)) {
                            result = false;
                        }
                    }
                }
            }
        }
        return result;
    }

    private boolean checkTimeSomeOne(String stTime, String edTime, String inTime) {
        // && binds tighter than ||, so this is true when the start is set, or the end is set and
        // after the start, or the deadline is set and before the end. Short-circuiting means that
        // a non-empty start returns true at once with no comparison and no toast.
        return stTime != null && !"".equals(stTime)
                || edTime != null && !"".equals(edTime)
                && compareTime(stTime, edTime, "活动结束时间不能小于或等于活动开始时间!")
                || inTime != null && !"".equals(inTime)
                && compareTime(inTime, edTime, "报名截至时间不能大于活动结束时间!");
    }

    private boolean compareTime(String t1, String t2, String tips) {
        // True only when both strings are non-empty, both parse as "yyyy-MM-dd HH:mm:ss", and t1
        // is strictly before t2. Only the not-before case shows the tip; empty or unparseable
        // input returns false silently.
        boolean result = false;
        if (t1 != null && !"".equals(t1) && t2 != null && !"".equals(t2)) {
            Date t1Data;
            Date t2Data;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                t1Data = sdf.parse(t1);
                t2Data = sdf.parse(t2);
            } catch (ParseException e) {
                e.printStackTrace();
                return result;
            }
            if (!t1Data.before(t2Data)) {
                CustomToast.makeText(mContext, tips);
            } else {
                result = true;
            }
        }
        return result;
    }

    private void saveOrPulishActive(Map<String, String> map) {
        // On success the returned aid is stored and a dialog that cannot be dismissed is shown.
        // Its close button opens MTActiveIndexActivity with that aid and finishes this screen,
        // which also clears the shared organizers.
        showProgressDialog();
        ActiveHttpManager.getInstance().saveOrPulishActive(map, new BaseHttpManager.OnRequestLinstener<ActivePublishOrSaveModel>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(ActivePublishOrSaveModel data) {
                dismissProgressDialog();
                if (data != null) {
                    aid = data.getAid();
                }

                new CustomDialogSecond.Builder(mContext)
                        .setIsCanCler(false)
                        .setTitle("活动创建成功").setMessage("该活动可以在个人中心我的活动中查看，如果您已发布此活动，同学们会立刻看到并且参与进来")
                        .setTitleColor(R.color.red_d00251).setBtnColor(R.color.white)
                        .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("active_aid", aid);
                                Intent intent = new Intent(mContext, MTActiveIndexActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .create().show();
            }
        });
    }

    /************************** 编辑活动 **************************/
    private void initEditUserActionView(EditActiveInfoModel data) {
        // Status 1 locks the form: the cover buttons are hidden and disabled, the arrow and clock
        // icons turn gray, and the type, name, brief, time, account, cost, organizer and detail
        // controls stop responding. Status 0 re-enables them and shows the add-cover or
        // change-cover button depending on whether a cover exists. Any other status leaves the
        // views as they are.
        if (data.getActiStatus() == 1) { // 活动发布时
            iv_photo_bg.setEnabled(false);
            update_bg.setEnabled(false);
            iv_photo_bg.setVisibility(View.GONE);
            update_bg.setVisibility(View.GONE);
            active_brief.setTxtNumVisiGoneAble(true);
            active_name.setTxtNumVisiGoneAble(true);
            // 设置图标变色
            iv_act_type.setImageResource(R.drawable.icon_right_gray);
            iv_icon_cost.setImageResource(R.drawable.icon_right_gray);
            iv_icon_acount.setImageResource(R.drawable.icon_right_gray);
            iv_icon_orig.setImageResource(R.drawable.icon_right_gray);
            iv_edit_detail.setImageResource(R.drawable.icon_right_gray);
            btn_timer.setImageResource(R.drawable.icon_time_gray);
            end_time.setImageResource(R.drawable.icon_time_gray);

            active_type.setEnabled(false);
            active_name.setEditAble(false);
            active_brief.setEditAble(false);
            btn_timer.setEnabled(false);
            end_time.setEnabled(false);
            user_account.setEnabled(false);
            money_layout.setEnabled(false);
            mOrganizerLayout.setEnabled(false);
            mEditInfoLayout.setEnabled(false);
        } else if (data.getActiStatus() == 0) { // 活动编辑时
            if (data.getBigPic() == null || "".equals(data.getBigPic())) {
                iv_photo_bg.setVisibility(View.VISIBLE);
                update_bg.setVisibility(View.GONE);
            } else {
                iv_photo_bg.setVisibility(View.GONE);
                update_bg.setVisibility(View.VISIBLE);
            }
            iv_photo_bg.setEnabled(true);
            update_bg.setEnabled(true);
            active_type.setEnabled(true);
            active_name.setEnabled(true);
            active_brief.setEnabled(true);
            btn_timer.setEnabled(true);
            end_time.setEnabled(true);
            user_account.setEnabled(true);
            money_layout.setEnabled(true);
            mOrganizerLayout.setEnabled(true);
            mEditInfoLayout.setEnabled(true);
        }
    }

    private void editActiveInfo(Map<String, String> map) {
        // Shows a progress dialog and, on success, copies the loaded event into both the fields
        // and the views. A failure only shows the server message and leaves the form as a blank
        // new event.
        showProgressDialog();
        ActiveHttpManager.getInstance().editActiveInfo(map, new BaseHttpManager.OnRequestLinstener<EditActiveInfoModel>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(EditActiveInfoModel data) {
                dismissProgressDialog();
                if (data != null) {
                    editActiveInfoModel = data;
                    if (data.getBigPic() != null && !"".equals(data.getBigPic())) {
                        iv_photo_bg.setVisibility(View.GONE);
                        update_bg.setVisibility(View.VISIBLE);
                        // Keeping the loaded URL in coverImg lets save and publish reuse the
                        // existing cover without uploading it again.
                        coverImg = data.getBigPic();
                        Picasso.with(mContext).load(data.getBigPic()).into(active_bg);
                    }

                    if (data.getCategory() != null) {
                        actiCategoryId = data.getCategory().getId();
                        tv_activetypes.setText(data.getCategory().getName());
                    }
                    active_name.setTextStr(data.getName());
                    active_brief.setTextStr(data.getSummary());
                    start_time.setText(data.getStartTime());
                    stop_time.setText(data.getEndTime());
                    active_place.setTextStr(data.getPlace());
                    join_limit_time.setText(data.getExpirationTime());

                    // 编辑活动界面的UI布局
                    initEditUserActionView(data);

                    // For a paid event only the entry fee is restored and shown as a plain number;
                    // cost keeps its default until the cost screen returns.
                    if (1 == data.getType()) { // 1表示收费，0表示 免费
                        isFree = false;
                        joinCost = data.getEntryFee();
                        active_joincost.setText(String.valueOf(data.getEntryFee()));
                    } else {
                        isFree = true; // 免费活动
                        joinCost = 0;
                        active_joincost.setText(Utils.formatStringWithColor("免费", "", "", "#d00350"));
                    }

                    // The publish button is reset each time, then disabled and relabelled for an
                    // event already in status 1.
                    btn_publish.setEnabled(true);
                    btn_publish.setText("发布");
                    // 已发布状态时
                    if (1 == data.getActiStatus() && 1 == data.getActiStatus()) {
                        btn_publish.setEnabled(false);
                        btn_publish.setText("报名中");
                    }

                    instructTxt = data.getFeeExplain(); // 费用说明
                    // Limits are turned into strings by concatenation, for example 5 becomes "5",
                    // so they can be sent back unchanged.
                    minPer = data.getLowerLimit() + "";
                    maxPer = data.getUpperLimit() + "";
                    tv_person.setText(minPer + "-" + maxPer); // 人数说明

                    ArrayList<Course> courses = new ArrayList<>();
                    Log.e("hcc", "data.getSize-->>" + (data.getOrganizers() == null ? 0 : data.getOrganizers().size()));
                    HelperApplication.getInstance();
                    // The shared organizer list is replaced by the server's organizers, so
                    // onResume and subAndSaveActive later see this event's list.
                    HelperApplication.getInstance().removeAllCourse();
                    if (data.getOrganizers() != null && data.getOrganizers().size() > 0) {
                        for (Organizers model : data.getOrganizers()) {
                            Course course = new Course();
                            course.setId(model.getId());
                            course.setUid(model.getUid());
                            course.setName(model.getName());
                            course.setImage(model.getPhoto());
                            // Each organizer is marked as level 4 and as a last level before it
                            // joins the shared list.
                            course.setLastLevel(true);
                            course.setLevel(4);
                            HelperApplication.getInstance().addCourseList(course);
                            courses.add(course);
                        }
                    }
                    if (courses != null && courses.size() > 0) {
                        mHorizontalScrollView.setVisibility(View.VISIBLE);
                    }
                    // The grid is built from the local copy even when it is empty, which gives a
                    // grid with zero columns and width 0.
                    setGridView2(courses);

                    // 活动详情
                    txtStr = data.getDetail();
                    mDetailInfoLayout.removeAllViews();
                    MTAddDetailView mtAddDetailView = new MTAddDetailView(mContext);
                    mtAddDetailView.setText(data.getDetail());
                    mtAddDetailView.showTxtLayout(true);
                    mDetailInfoLayout.addView(mtAddDetailView);
                    if (data.getDetailPic() != null && data.getDetailPic().size() > 0) {
                        // Appended to photoUrlList rather than replacing it, so these URLs are
                        // sent again on the next save unless the detail screen replaces the list.
                        photoUrlList.addAll(data.getDetailPic());
                        for (final String photoUrl : data.getDetailPic()) {
                            final MTAddDetailView mtAddDetailView1 = new MTAddDetailView(mContext);
                            mtAddDetailView1.showTxtLayout(false);
                            Glide.with(EventActsPublishActivity.this).load(photoUrl).asBitmap().centerCrop().into(
                                    new BitmapImageViewTarget(mtAddDetailView1.getImageView()) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            // Glide's centre-cropped bitmap is scaled by
                                            // FileSizeUtil to 800 × 480 before it is shown.
                                            mtAddDetailView1.getImageView().setImageBitmap(FileSizeUtil.resizeImage(resource, 800, 480));
                                        }
                                    }
                            );
                            mDetailInfoLayout.addView(mtAddDetailView1);
                        }
                    }
                }
            }
        });
    }


    public Uri saveCutPhotoRetrunPath(Bitmap bm) {
        // Writes the bitmap as a quality-50 JPEG to a timestamped file in the cache "cut" folder.
        // It returns that file's Uri, or null if opening or writing the file fails.
        Uri uri = null;
        String dir = Utils.getSubOfRootDir(EventActsPublishActivity.this, "maker_cacheFiles" + "/" + "cut");
        Log.i("pwx", "dir_path: " + dir);
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        Utils.isExist(file);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.flush();
            } finally {
                // The stream is closed in finally, so it is released even when compress or flush
                // throws.
                fos.close();
            }
            uri = Uri.fromFile(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    @Override
    public void showProgressDialog() {
        // The dialog is created once and then reused for every request.
        if (mDialog == null)
            mDialog = new LoadingProDialog(this);
        mDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    @Override
    public void showProgressDialog(String msg) {
        // The message is used only when the dialog is first created; a dialog that already exists
        // keeps its original text.
        if (mDialog == null)
            mDialog = new LoadingProDialog(this, msg);
        mDialog.show();
    }

    // 时间选择回调
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The picker sends "yyyy-MM-dd HH:mm", which is parsed and written back with seconds,
            // so 09:30 becomes 09:30:00 to match the format compareDataStr parses. If parsing
            // fails, sdf keeps the minute pattern and dateTwo keeps its previous value.
            time = msg.getData().getString("time");
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                dateTwo = sdf.parse(time).getTime();
                if (Utils.isChinese(EventActsPublishActivity.this)) {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // HH:mm:ss
                } else {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The time goes into the field named by msg.what, and then all three fields are
            // re-checked at once so the user gets an immediate toast; the boolean result is not
            // used.
            switch (msg.what) {
                case startTimeWhat:
                    start_time.setText(sdf.format(dateTwo));
                    String stopTime1 = stop_time.getText().toString();
                    String starTime1 = start_time.getText().toString();
                    String joinTime1 = join_limit_time.getText().toString();
                    compareDataStr(starTime1, stopTime1, joinTime1);
                    break;
                case stopTimeWhat:
                    stop_time.setText(sdf.format(dateTwo));
                    String stopTime = stop_time.getText().toString();
                    String starTime = start_time.getText().toString();
                    String joinTime = join_limit_time.getText().toString();
                    compareDataStr(starTime, stopTime, joinTime);
                    break;
                case joinTimeWhat:
                    join_limit_time.setText(sdf.format(dateTwo));
                    String stopTime2 = stop_time.getText().toString();
                    String starTime2 = start_time.getText().toString();
                    String joinTime2 = join_limit_time.getText().toString();
                    compareDataStr(starTime2, stopTime2, joinTime2);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void finish() {
        // Every way of leaving drops the app-wide organizers, as the title's back arrow does.
        HelperApplication.getInstance().removeAllCourse();
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pathstr != null && pathstr.size() > 0) {
            Log.i("pwx", "onSaveInstanceState执行了 ..." + pathstr.get(0));
            outState.putString("takephotoUrl", pathstr.get(0));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Puts the saved path back as the only pathstr entry before onActivityResult reads it.
        String takePhotoUrl = savedInstanceState.getString("takephotoUrl");
        Log.i("pwx", "onRestoreInstanceState执行了 ..." + takePhotoUrl);
        if (pathstr != null && takePhotoUrl != null) {
            pathstr.clear();
            pathstr.add(takePhotoUrl);
            File file = new File(pathstr.get(0));
            Utils.isExist(file);
            Uri.fromFile(file);
        }
    }
}
