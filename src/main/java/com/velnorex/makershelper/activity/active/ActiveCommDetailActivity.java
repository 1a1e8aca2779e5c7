/*
 * Shows one comment and its replies, identified by the "commId" int extra, and lets the user post
 * a reply to it. Each load goes through getCommDetailList, whose success callback fills the header
 * views and rebuilds the reply list. Pull-down and pull-up both build their request in
 * Constant.map and call the same loader. A successful reply from replyComm triggers another load,
 * and tapping the author's name opens UserDetailInfoActivity. Request parameters always pass
 * through the static Constant.map, which is cleared and refilled before each call.
 */
package com.velnorex.makershelper.activity.active;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.mycenter.UserDetailInfoActivity;
import com.velnorex.makershelper.adapter.active.CommentChildListAdapter;
import com.velnorex.makershelper.entity.active.CommentListModel;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.widget.CustomToast;
import com.pwx.mymoji.FaceConversionUtil;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class ActiveCommDetailActivity extends BaseActivity {
    /**
     * Holds the activity itself, so the anonymous callbacks can pass it to toasts, Picasso and the
     * adapter as a Context.
     */
    private Context mContext = this;
    private TextView tv_title_left, tv_title_content, btn_send, user_realname, comm_publish_time, comm_content;
    private CheckBox btn_face;
    private EditText et_sendmessage;
    private PullToRefreshListView comment_detail_list;
    private CommentChildListAdapter childListAdapter;
    private ImageView civ_user_icon;
    /**
     * The id of the comment being shown; it is 0 when the starting intent carries no "commId"
     * extra.
     */
    private int commId;
    /**
     * The value sent as "currentPage": it starts at 1, returns to 1 on pull-down and goes up by
     * one on each pull-up.
     */
    private int page = 1;
    /**
     * Stays null until a load succeeds with a non-null comment; onClick checks it before reading
     * the uid.
     */
    private CommentListModel commentListModel;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.item_comment_detail);
        commId = getIntent().getIntExtra("commId", 0);
        // The views must be found before the first load, because the success callback writes into
        // them.
        initView();
        initListener();
        // Constant.map is shared, so it is emptied first; otherwise a key left by an earlier
        // request, such as "content" from a reply, would be sent with this one.
        Constant.map.clear();
        Constant.map.put("commentId", commId + "");
        Constant.map.put("currentPage", page + "");
        getCommDetailList(Constant.map);
    }

    private void initView() {
        btn_send = (TextView) findViewById(R.id.btn_send);
        btn_face = (CheckBox) findViewById(R.id.btn_face);
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        civ_user_icon = (ImageView) findViewById(R.id.civ_user_icon);
        user_realname = (TextView) findViewById(R.id.user_realname);
        comm_publish_time = (TextView) findViewById(R.id.comm_publish_time);
        comm_content = (TextView) findViewById(R.id.comm_content);
        comment_detail_list = (PullToRefreshListView) findViewById(R.id.comment_detail_list);
        tv_title_content.setText(R.string.comm_detail);
    }

    private void initListener() {
        tv_title_left.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        user_realname.setOnClickListener(this);
        comment_detail_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Puts the list back into BOTH mode so that pulling from either end keeps working
                // after a refresh.
                comment_detail_list.setMode(PullToRefreshBase.Mode.BOTH);
                page = 1;
                Constant.map.clear();
                Constant.map.put("commentId", commId + "");
                Constant.map.put("currentPage", page + "");
                getCommDetailList(Constant.map);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the following page, so from page 1 the request carries currentPage "2".
                page++;
                Constant.map.clear();
                Constant.map.put("commentId", commId + "");
                Constant.map.put("currentPage", page + "");
                getCommDetailList(Constant.map);
            }
        });
    }

    private void getCommDetailList(Map<String, String> map) {
        // Both callbacks dismiss this dialog and call onRefreshComplete, so neither the dialog nor
        // the pull indicator stays up after a failure.
        showProgressDialog();
        ActiveHttpManager.getInstance().getCommDetailList(map, new BaseHttpManager.OnRequestLinstener<CommentListModel.CommentList2>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                comment_detail_list.onRefreshComplete();
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(CommentListModel.CommentList2 data) {
                dismissProgressDialog();
                comment_detail_list.onRefreshComplete();
                // When the response has no comment, the header and list keep whatever they showed
                // before.
                if (data.getComment() != null) {
                    commentListModel = data.getComment();
                    user_realname.setText(commentListModel.getName());
                    comm_publish_time.setText(commentListModel.getCreateTime());
                    // The raw content goes through FaceConversionUtil, and the resulting
                    // SpannableString is shown in place of the plain text.
                    SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, commentListModel
                            .getContent());
                    comm_content.setText(spannableString);
                    String imgUrl = commentListModel.getPhoto();
                    // The avatar is loaded only for a non-empty URL; otherwise the ImageView keeps
                    // its current image.
                    if (imgUrl != null && !"".equals(imgUrl))
                        Picasso.with(mContext).load(imgUrl).into(civ_user_icon);

                    ListView listView = comment_detail_list.getRefreshableView();
                    // A new adapter is built on each success, so the rows shown are exactly the
                    // reply list from the latest response and do not pile up across loads.
                    childListAdapter = new CommentChildListAdapter(mContext, commentListModel.getRevertVoList());
                    listView.setAdapter(childListAdapter);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.btn_send:
                String replyTxt = et_sendmessage.getText().toString();
                // An empty reply sends nothing and only shows a toast.
                if (replyTxt != null && !"".equals(replyTxt)) {
                    Constant.map.clear();
                    Constant.map.put("commentId", commId + "");
                    Constant.map.put("content", replyTxt);
                    replyComm(Constant.map);
                } else {
                    CustomToast.makeText(this, "回复内容不能为空");
                }
                break;
            case R.id.user_realname:
                if (commentListModel != null) {
                    Bundle bundle = new Bundle();
                    // The author's uid is passed to the profile screen under the key "hisUid".
                    bundle.putInt("hisUid", commentListModel.getUid());
                    Intent intent = new Intent(mContext, UserDetailInfoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Posts commentId and content; the detail is loaded again only after the server accepts the
     * reply.
     */
    private void replyComm(Map<String, String> map) {
        showProgressDialog();
        ActiveHttpManager.getInstance().replyComm(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                dismissProgressDialog();
                Constant.map.clear();
                Constant.map.put("commentId", commId + "");
                // Reloading lets the new reply appear in the list, and the input is cleared only
                // here, so the text of a failed send stays in the box for another try.
                getCommDetailList(Constant.map);
                CustomToast.makeText(mContext, "回复成功");
                et_sendmessage.setText("");
            }
        });
    }

}
