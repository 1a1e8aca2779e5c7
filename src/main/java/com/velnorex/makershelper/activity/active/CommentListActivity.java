/*
 * Shows the paged comments of one object, identified by the "obj_id" and "obj_type" extras, with a
 * box for posting a new comment. Rows accumulate in commentListModels, which the adapter reads
 * directly. A pull-down clears the rows and loads page 1, and a pull-up loads the next page and
 * appends it. When the server reports the last page, pulling up is switched off until the next
 * pull-down or send. Tapping reply on a row opens ActiveCommDetailActivity, and a successful send
 * reloads the list from the first page.
 */
package com.velnorex.makershelper.activity.active;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.adapter.active.CommentListAdapter;
import com.velnorex.makershelper.entity.active.CommentListModel;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 评论列表
 */
public class CommentListActivity extends BaseActivity {
    private Context mContext = this;
    private TextView tv_title_left, tv_title_content, btn_send;
    private CheckBox btn_face;
    private EditText et_sendmessage;
    private PullToRefreshListView comment_list;
    /**
     * The activity owns this list and hands it to the adapter, so every change must be followed by
     * notifyDataSetChanged.
     */
    private List<CommentListModel> commentListModels;
    private CommentListAdapter commentListAdapter;
    /**
     * Defaults to 0 when the "obj_id" extra is missing; objType is null in the same case.
     */
    private int objId;
    private String objType;
    private int page = 1;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_comment_list);
        objId = getIntent().getIntExtra("obj_id", 0);
        objType = getIntent().getStringExtra("obj_type");
        initView();
        initListener();
        Constant.map.clear();
        Constant.map.put("objId", objId + "");
        Constant.map.put("objType", objType);
        Constant.map.put("currentPage", page + "");
        getCommentList(Constant.map);
    }

    private void initView() {
        // The list is created before the adapter, so the adapter always receives a non-null list.
        commentListModels = new ArrayList<>();
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        btn_face = (CheckBox) findViewById(R.id.btn_face);
        btn_send = (TextView) findViewById(R.id.btn_send);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        comment_list = (PullToRefreshListView) findViewById(R.id.comment_list);
        comment_list.setMode(PullToRefreshBase.Mode.BOTH);
        tv_title_content.setText("评论");
        // The callback gets the id of the tapped comment and passes it as "commId", the key that
        // ActiveCommDetailActivity reads.
        commentListAdapter = new CommentListAdapter(mContext, commentListModels, new CommentListAdapter.CommListener() {
            @Override
            public void reply(int replyId) {
                Bundle bundle = new Bundle();
                bundle.putInt("commId", replyId);
                gotoActivity(ActiveCommDetailActivity.class, bundle);
            }
        });
        ListView listView = comment_list.getRefreshableView();
        listView.setAdapter(commentListAdapter);
    }

    private void initListener() {
        btn_send.setOnClickListener(this);
        tv_title_left.setOnClickListener(this);
        et_sendmessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        comment_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Re-enables pull-up, which getCommentList turns off once the last page has
                // arrived.
                comment_list.setMode(PullToRefreshBase.Mode.BOTH);
                page = 1;
                // The list is emptied before the request so that page 1 replaces the old rows
                // instead of being appended. The adapter is notified at once so the view matches.
                commentListModels.clear();
                commentListAdapter.notifyDataSetChanged();
                Constant.map.clear();
                Constant.map.put("objId", objId + "");
                Constant.map.put("objType", objType);
                Constant.map.put("currentPage", page + "");
                getCommentList(Constant.map);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number advances before the request and is rolled back if the
                // request fails.
                page++;
                Constant.map.clear();
                Constant.map.put("objId", objId + "");
                Constant.map.put("objType", objType);
                Constant.map.put("currentPage", page + "");
                getCommentList(Constant.map);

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
                String commTxt = et_sendmessage.getText().toString();
                if (commTxt != null && !"".equals(commTxt)) {
                    // The shared map is cleared so that "currentPage" from the last list request
                    // is not sent along with the new comment.
                    Constant.map.clear();
                    Constant.map.put("objId", objId + "");
                    Constant.map.put("objType", objType);
                    Constant.map.put("content", commTxt);
                    sendComm(Constant.map);
                } else {
                    // An empty comment sends nothing and only shows a toast.
                    CustomToast.makeText(this, "评论内容不能为空");
                }
                break;
        }
    }

    private void getCommentList(Map<String, String> map) {
        // Both callbacks dismiss the dialog and end the refresh animation before doing anything
        // else.
        showProgressDialog();
        ActiveHttpManager.getInstance().getCommList(map, new BaseHttpManager.OnRequestLinstener<CommentListModel.CommentList>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                comment_list.onRefreshComplete();
                // A failed page is rolled back so the next pull-up asks for it again; for example,
                // page 3 failing returns page to 2, while page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(CommentListModel.CommentList data) {
                dismissProgressDialog();
                comment_list.onRefreshComplete();
                // An empty or null list leaves both the rows and the mode unchanged.
                if (data.getCommentList() != null && data.getCommentList().size() > 0) {
                    // For example, currentPage 4 of totalPage 4 leaves only pull-down available,
                    // so nothing past the end is requested.
                    if (data.getPage().getCurrentPage() == data.getPage().getTotalPage()) {
                        comment_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    // New rows are appended after the existing ones, so pages show up in the order
                    // they were loaded.
                    commentListModels.addAll(data.getCommentList());
                    commentListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Posts objId, objType and content; only a success clears the rows and reloads.
     */
    private void sendComm(Map<String, String> map) {
        showProgressDialog();
        ActiveHttpManager.getInstance().sendComm(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                dismissProgressDialog();
                // getCommentList appends, so the old rows must go first or page 1 would appear
                // twice.
                commentListModels.clear();
                commentListAdapter.notifyDataSetChanged();
                // the list was cleared, so reload from the first page
                comment_list.setMode(PullToRefreshBase.Mode.BOTH);
                page = 1;
                Constant.map.clear();
                Constant.map.put("objId", objId + "");
                Constant.map.put("objType", objType);
                Constant.map.put("currentPage", page + "");
                getCommentList(Constant.map);
                CustomToast.makeText(mContext, "回复成功");
                // The input box is emptied only after a successful send, so the text of a failed
                // send is kept.
                et_sendmessage.setText("");
            }
        });
    }

}
