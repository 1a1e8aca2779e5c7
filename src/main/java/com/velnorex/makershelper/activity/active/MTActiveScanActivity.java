/*
 * Runs a live search of activities. Each edit of the search box writes the query into the shared
 * Constant.map and sends it through ActiveHttpManager. Every request is tagged with an increasing
 * sequence number, so only the newest response may refill the list. The status extra, read once at
 * creation, picks the search mode that every request uses. Results fill MTActiveListModels, which
 * the adapter displays; a tap reads the aid from that list, opens the detail screen and closes
 * this one.
 */
package com.velnorex.makershelper.activity.active;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.adapter.active.ActiveListAdapter;
import com.velnorex.makershelper.entity.active.ActiveResultModel;
import com.velnorex.makershelper.entity.active.MTActiveListModel;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Search screen for activities. Every text change sends a new search request, and the list shows
 * the response to the latest request. Tapping a result opens MTActiveIndexActivity and closes this screen.
 */
public class MTActiveScanActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView mBackTv;
    private TextView mTitleTv;

    private ListView resultList;
    private EditText sh;
    private TextView tv_noresult;
    /**
     * Taken from the launching intent, defaulting to 0 when absent; only the value 4 changes the
     * request, switching it to the finished-activities search.
     */
    private int status;
    /**
     * Counts the requests sent so far; each response compares its own captured number with this to
     * tell whether a newer search has started since.
     */
    private int mSearchSeq;


    private ActiveListAdapter resultListAdapter;
    private HashMap<String,String> map = new HashMap<>();
    /**
     * Handed to resultListAdapter by reference, so results are cleared and refilled in place
     * rather than replacing the list object.
     */
    private ArrayList<MTActiveListModel> MTActiveListModels = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_search_layout);
        status = this.getIntent().getIntExtra("status",0);
        initView();
        initListener();
    }

    private void initView(){
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("搜索");

        resultList = (ListView) findViewById(R.id.search_result);
        sh = (EditText) findViewById(R.id.sh);
        sh.setHint("请输入活动名或发起人名");
        tv_noresult = (TextView) findViewById(R.id.tv_noresult);
        resultListAdapter = new ActiveListAdapter(this,MTActiveListModels);
        resultList.setAdapter(resultListAdapter);

        sh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString() == null) {
                    resultList.setVisibility(View.GONE);
                    tv_noresult.setVisibility(View.GONE);
                } else {
                    // Newlines are stripped before searching, and a box emptied to "" sends the
                    // literal text "null", so clearing the box still issues a request instead of
                    // skipping one.
                    String searchMKtext = s.toString().replace("\n", "");
                    if(searchMKtext.equals("")){
                        searchMKtext = "null";
                    }
                    // status 4 searches finished activities
                    if(status==4) {
                        getResultList(searchMKtext,1);
                    }else {
                        getResultList(searchMKtext,0);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initListener(){
        mBackTv.setOnClickListener(this);
        resultList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
        }
    }

    private void getResultList(String searchMKtext, int flag){
        // Each call takes the next number. For example, typing "a" and then "ab" sends seq 1 and
        // seq 2; if the reply for seq 1 arrives last, the check below drops it.
        final int seq = ++mSearchSeq;
        // Constant.map is a static map shared with other requests, so it is cleared first to drop
        // keys left over from an earlier call.
        Constant.map.clear();
        Constant.map.put("searchStr",searchMKtext);
        Constant.map.put("isSearchFinished",flag+"");
        ActiveHttpManager.getInstance().searchActieList(Constant.map, new BaseHttpManager.OnRequestLinstener<ActiveResultModel>() {
            @Override
            public void onRequestFail(String msg) {
                // On failure the list and the no-result text keep their current state; only the
                // progress dialog is dismissed.
                dismissProgressDialog();
            }

            @Override
            public void onRequestSuccess(ActiveResultModel data) {
                Log.e("mtlog","data-->>"+data.toString());
                // A stale response returns here, before any view or list changes, so an older
                // search can never overwrite newer results.
                if (seq != mSearchSeq) {
                    return;
                }
                // A null or empty activity list hides the list and shows the no-result text, but
                // the old items stay in MTActiveListModels.
                if (data.getActivityList() != null && data.getActivityList().size() > 0) {
                    MTActiveListModels.clear();
                    MTActiveListModels.addAll(data.getActivityList());
                    resultListAdapter.notifyDataSetChanged();
                    resultList.setVisibility(View.VISIBLE);
                    tv_noresult.setVisibility(View.GONE);
                } else {
                    resultList.setVisibility(View.GONE);
                    tv_noresult.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter was built on this same list, so the clicked row position indexes the
        // matching model.
        int aid = MTActiveListModels.get(position).getAid();
        Bundle bundle = new Bundle();
        bundle.putInt("active_aid",aid);
        gotoActivity(MTActiveIndexActivity.class,bundle);
        // Finishing here removes the search screen, so going back from the detail screen skips it.
        finish();
    }
}
