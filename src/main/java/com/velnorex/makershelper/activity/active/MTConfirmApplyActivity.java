/*
 * Confirms a user's sign-up for an activity whose details arrive as a Parcelable under
 * "active_info". initView fills the summary from that model and from stored preferences for real
 * name and phone, and it builds an agreement line whose linked part opens the protocol page in
 * WebViewActivity. The agreement checkbox enables or disables the commit button. Confirming in the
 * dialog either posts a free sign-up through ActiveHttpManager or, for a paid activity, hands the
 * model to MTAliPayActivity. A successful free sign-up posts an "update_ui" event on EventBus and
 * closes the screen.
 */
package com.velnorex.makershelper.activity.active;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.alipay.pay_2.MTAliPayActivity;
import com.velnorex.makershelper.activity.mall.WebViewActivity;
import com.velnorex.makershelper.entity.MyEvent;
import com.velnorex.makershelper.entity.active.ActivityDetailInfoModel;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomDialogSecond;
import com.velnorex.makershelper.widget.CustomToast;

import de.greenrobot.event.EventBus;

public class MTConfirmApplyActivity extends BaseActivity {

    private TextView mBack;
    private TextView mTitle;

    private ImageView active_img;
    private TextView tv_active_title;
    private TextView tv_publish_time;
    private TextView tv_active_start_time;
    private TextView tv_active_stop_time;
    private TextView tv_active_address;

    private TextView tv_active_name;
    private ClearEditText ed_active_contact;

    private TextView door_info;
    private TextView door_money;
    private Button commit_join;

    private TextView agrament_text;
    private CheckBox agrament;

    /**
     * Mirrors the agreement checkbox; it starts true and is updated on every checkbox change.
     */
    private boolean checkResult = true;

    /**
     * Activity model read once in onCreate; initView, the dialog and commitFreeSign all read from
     * it.
     */
    private ActivityDetailInfoModel data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_confirm_apply_layout);
        // getExtras and the parcelable are used without checks, so the launching intent must carry
        // "active_info".
        data = (ActivityDetailInfoModel) getIntent().getExtras().getParcelable("active_info");
        initView();
        initListener();
    }

    private void initView() {
        agrament_text = (TextView) findViewById(R.id.agrament_text);

        mBack = (TextView) findViewById(R.id.tv_title_left);
        mTitle = (TextView) findViewById(R.id.tv_title_content);
        mTitle.setText(R.string.tv_commit_sigin);

        active_img = (ImageView) findViewById(R.id.active_img);
        tv_active_title = (TextView) findViewById(R.id.tv_active_title);
        tv_publish_time = (TextView) findViewById(R.id.tv_publish_time);
        tv_active_start_time = (TextView) findViewById(R.id.tv_active_start_time);
        tv_active_stop_time = (TextView) findViewById(R.id.tv_active_stop_time);
        tv_active_address = (TextView) findViewById(R.id.tv_active_address);
        tv_active_name = (TextView) findViewById(R.id.tv_active_name);
        ed_active_contact = (ClearEditText) findViewById(R.id.ed_active_contact);
        door_info = (TextView) findViewById(R.id.door_info);
        agrament = (CheckBox) findViewById(R.id.agrament);
        door_money = (TextView) findViewById(R.id.door_money);
        commit_join = (Button) findViewById(R.id.commit_join);

        Glide.with(this).load(data.getBigPic()).asBitmap().centerCrop().into(active_img);

        tv_active_title.setText(data.getName()+" 发布");
        tv_publish_time.setText(data.getIssueTime());
        tv_active_start_time.setText(data.getStartTime());
        tv_active_stop_time.setText(data.getEndTime());
        tv_active_address.setText(data.getPlace());
        // Name and phone come from stored preferences, with empty defaults. The phone only
        // prefills the editable contact field, and commitFreeSign sends whatever that field holds
        // at submit time.
        String userRealName = VelnoRexPre.getPref(this, "realid", "");
        String userPhone = VelnoRexPre.getPref(this, "phonenum", "");

        tv_active_name.setText(userRealName);
        ed_active_contact.setText(userPhone);
        door_info.setText(data.getFeeExplain());
        // Type 0 shows the free label and type 1 shows the entry fee with a currency sign; any
        // other type leaves the fee text at its layout default.
        if (data.getType() == 0) {
            door_money.setText(R.string.free);
        } else if (data.getType() == 1) {
            door_money.setText("￥" + data.getEntryFee());
        }

        // The label is plain prefix text followed by the span-covered agreement title, so only the
        // appended part reacts to taps.
        SpannableStringBuilder builder = new SpannableStringBuilder("我已阅读并同意");
        agrament_text.setText(builder.append(initStr("活动服务协议")));
        // A highlight color of 0 is fully transparent, so tapping the link draws no selection
        // background.
        agrament_text.setHighlightColor(0);
        // Without a LinkMovementMethod the TextView would not forward taps to the ClickableSpan.
        agrament_text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns s wrapped in one span covering all of its characters; the span opens the agreement
     * page and draws the text in the given blue with an underline.
     */
    private SpannableStringBuilder initStr(String s) {
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bd = new Bundle();
                bd.putString("url", Constant.BASE_URL + "protocol/acti");
                bd.putString("title", "活动服务协议");
                gotoActivity(WebViewActivity.class, bd);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#01abe6"));
                ds.setUnderlineText(true);
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either end outside the span, so the
        // appended-to prefix never becomes clickable.
        builder.setSpan(clickableSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        commit_join.setOnClickListener(this);

        // The commit button is enabled only while the box is checked; the gray background marks
        // the disabled state.
        agrament.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkResult = isChecked;
                if (isChecked) {
                    commit_join.setEnabled(true);
                    commit_join.setBackgroundResource(R.drawable.shape_circle_blue_mt_noradius);
                } else {
                    commit_join.setEnabled(false);
                    commit_join.setBackgroundResource(R.color.default_color_gray);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commit_join:
                if (data == null)
                    return;
                // The builder slots are crossed: setPositiveButton carries the cancel label with a
                // listener that does nothing, and setNegativeButton carries the confirm action.
                new CustomDialogSecond.Builder(MTConfirmApplyActivity.this)
                        .setTitle("提示")
                        .setTitleColor(R.color.red_d00251)
                        .setBtnColor(R.color.white)
                        .setMessage("是否确认报名，报名后将不能取消")
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // For the free type, progress is shown before the request, and
                                // commitFreeSign dismisses it on either outcome. The paid type
                                // passes payType 102 and the model to the payment screen without
                                // closing this one, and any other type does nothing.
                                if (data.getType() == 0) {
                                    showProgressDialog();
                                    commitFreeSign();
                                } else if (data.getType() == 1) {//1付费活动
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("payType", 102);
                                    bundle.putParcelable("data", data);
                                    gotoActivity(MTAliPayActivity.class, bundle);
                                }

                            }
                        }).create().show();

                break;
            case R.id.tv_title_left:
                finish();
        }
    }

    /**
     * 提交报名请求
     */
    public void commitFreeSign() {
        // The shared static map is cleared, so only the aid and the current contact text are sent.
        Constant.map.clear();
        Constant.map.put("aid", data.getAid() + "");
        Constant.map.put("contact", Utils.vToString(ed_active_contact));
        ActiveHttpManager.getInstance().applyFreeActive(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                // On failure the server message is shown and the screen stays open, so the user
                // can confirm again.
                dismissProgressDialog();
                CustomToast.makeText(MTConfirmApplyActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                dismissProgressDialog();
                // The event is posted before finish, so subscribers can refresh with the new
                // sign-up before this screen closes.
                EventBus.getDefault().post(new MyEvent("update_ui"));
                CustomToast.makeText(MTConfirmApplyActivity.this, getString(R.string.tv_sigin_success));
                finish();
            }
        });
    }

}
