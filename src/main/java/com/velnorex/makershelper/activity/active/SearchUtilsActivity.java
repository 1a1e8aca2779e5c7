/*
 * Searches the people linked to a user by name as the user types, and opens the profile of a
 * tapped result. Each text change clears the list and sends a request with "type", "uid" and
 * "realName" through the shared Constant.map. A reply is applied only if its query still equals
 * shKeyStr. Pull-to-refresh repeats the current query, and a tap passes the chosen row's id to
 * UserDetailInfoActivity.
 */
package com.velnorex.makershelper.activity.active;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.mycenter.UserDetailInfoActivity;
import com.velnorex.makershelper.adapter.attention.MTAttentionAdapter;
import com.velnorex.makershelper.entity.attention.MTMyAttentionModel;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.recycleview.XRecyclerView;

import java.util.ArrayList;

/**
 * Receives pull-to-refresh callbacks from the list and item clicks from the adapter.
 */
public class  SearchUtilsActivity  extends BaseActivity implements XRecyclerView.LoadingListener ,MTAttentionAdapter.RecyclerViewOnItemClickListener{

    private XRecyclerView search_result;

    private ArrayList<MTMyAttentionModel> mtMyAttentionModels=new ArrayList<>();

    private MTAttentionAdapter mtAttentionAdapter;

    private EditText sh;

    /**
     * Read from the "_type" extra, default 0. It is sent as "type" and decides which id a tapped
     * row opens.
     */
    private int _type;

    /**
     * Sent as "uid" in every search; defaults to 0 when the extra is missing.
     */
    private int attentionUserId;

    private TextView mBackTv,mTitleTv;

    /**
     * Current query with newlines stripped. Replies for any other query are dropped, and an empty
     * value makes refresh a no-op.
     */
    private String shKeyStr="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_search_ta_layout);
        _type=getIntent().getIntExtra("_type",0);
        attentionUserId=getIntent().getIntExtra("attentionUserId",0);
        initView();
        initListener();
    }

    private void initView(){
        search_result= (XRecyclerView) findViewById(R.id.search_result);
        sh= (EditText) findViewById(R.id.sh);
        mBackTv = (TextView) findViewById(R.id.tv_title_left); //标题栏左边的返回按钮
        mTitleTv= (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("搜索");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //设置 哪种布局
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        search_result.setLayoutManager(layoutManager);
        search_result.setRefreshProgressStyle(22);
        search_result.setLoadingMoreProgressStyle(7);
        search_result.setArrowImageView(R.drawable.iconfont_downgrey);
        mtAttentionAdapter=new MTAttentionAdapter(this,mtMyAttentionModels);
        search_result.setAdapter(mtAttentionAdapter);

    }

    private void initListener(){
        mBackTv.setOnClickListener(this);
        search_result.setLoadingListener(this);
        mtAttentionAdapter.setRecyclerViewOnItemClickListener(this);
        sh.addTextChangedListener(new ShListener());

    }


    class ShListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s!=null){
                // The list is cleared on every keystroke, and a successful response for the current
                // query then replaces it with its results.
                mtMyAttentionModels.clear();
                mtAttentionAdapter.notifyDataSetChanged();
                // Newlines are removed, so a pasted multi-line name is searched as one line.
                shKeyStr=s.toString().replace("\n","");
                searchUser(shKeyStr);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private void searchUser(final String realName){
        // Constant.map is a static map also used by other screens, so it is cleared and refilled
        // right before each request.
        Constant.map.clear();
        Constant.map.put("type",_type+"");
        Constant.map.put("uid",attentionUserId+"");
        Constant.map.put("realName",realName);
        ActiveHttpManager.getInstance().getAttentionForMe(Constant.map, new BaseHttpManager.OnRequestLinstener<MTMyAttentionModel.AttentionList>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
                // Refresh is ended on both outcomes so the indicator stops.
                search_result.refreshComplete();
            }

            @Override
            public void onRequestSuccess(MTMyAttentionModel.AttentionList data) {
                search_result.refreshComplete();
                // Typing "an" sends "a" and then "an". If the reply for "a" arrives last, it no
                // longer matches shKeyStr and is discarded, so it cannot replace the newer
                // results.
                if(!realName.equals(shKeyStr)){
                    return;
                }
                mtMyAttentionModels.clear();
                // A null or empty result leaves the list empty.
                if(data.getUserAttentionVoList()!=null && data.getUserAttentionVoList().size()>0){
                    mtMyAttentionModels.addAll(data.getUserAttentionVoList());
                }
                mtAttentionAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onItemClick(View v, int position) {
        Bundle bundle=new Bundle();
        // With _type 1 the row's uid is sent as "hisUid"; any other value sends its
        // attentionUserId.
        if(_type==1){
            bundle.putInt("hisUid",mtMyAttentionModels.get(position).getUid());

        }else{
            bundle.putInt("hisUid",mtMyAttentionModels.get(position).getAttentionUserId());
        }

        Intent intent =new Intent(mContext, UserDetailInfoActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View v, int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // With an empty box there is nothing to search, so the refresh is just closed.
        if(!"".equals(shKeyStr)){
            searchUser(shKeyStr);
        }else{
            search_result.refreshComplete();
        }
    }

    @Override
    public void onLoadMore() {

    }
}
