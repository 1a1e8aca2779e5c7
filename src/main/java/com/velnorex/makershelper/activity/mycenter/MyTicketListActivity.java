/*
 * Lists the user's tickets, fetched from the server with a ticketStatus filter. onCreate looks up
 * the views, binds the adapter and listeners, then requests status "0"; the radio group switches
 * between "0" and "1". Each switch clears the list before the new request, because the success
 * callback appends results instead of replacing them. When the list is empty, setEmptyView shows
 * the exception view. Tapping a row opens TicketActivity for that ticket's activity id unless its
 * status is 2, which only shows a cancelled toast.
 */
package com.velnorex.makershelper.activity.mycenter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.active.TicketActivity;
import com.velnorex.makershelper.adapter.mycenter.MyTicketListAdapter;
import com.velnorex.makershelper.entity.mycenter.MyTicketModel;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.mview.ExceptionView;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的门票
 */
public class MyTicketListActivity extends BaseActivity {
    private Context mContext = this;
    private ExceptionView ept_view;
    private TextView tv_title_content;
    private TextView tv_title_left;
    private RadioGroup rdo_gp;
    private RadioButton rbt_start;
    private RadioButton rbt_end;
    private ListView lv_ticket;
    private MyTicketListAdapter myTicketListAdapter;
    /**
     * The adapter is built over this list, which is cleared on each filter change and extended
     * with each response's results.
     */
    private List<MyTicketModel> myTicketModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ticket);
        initView();
        // initListView needs lv_ticket and ept_view from initView, and the radio listener uses the
        // adapter it creates, so these calls keep this order.
        initListView();
        initListener();
        // Constant.map is a static map shared with other screens; it is cleared so only
        // ticketStatus goes with this first request.
        Constant.map.clear();
        Constant.map.put("ticketStatus", "0");
        getMyTicketList(Constant.map);
    }

    private void initView() {
        myTicketModels = new ArrayList<MyTicketModel>();
        ept_view = (ExceptionView) findViewById(R.id.ept_view);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        rdo_gp = (RadioGroup) findViewById(R.id.rdo_gp);
        rbt_start = (RadioButton) findViewById(R.id.rbt_start);
        rbt_end = (RadioButton) findViewById(R.id.rbt_end);
        lv_ticket = (ListView) findViewById(R.id.lv_ticket);
        tv_title_content.setText("我的门票");
        ept_view.setViewData(R.drawable.ex_ticket, "暂无门票", "去活动页面逛逛吧", false, null);
    }

    private void initListener() {
        tv_title_left.setOnClickListener(this);
        lv_ticket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Status 2 marks a cancelled activity, so only rows with another status open the
                // ticket page.
                if (2 != myTicketModels.get(position).getTicketStatus()) {
                    Bundle bundle = new Bundle();
                    // TicketActivity receives the activity id under the "active_aid" key.
                    bundle.putInt("active_aid", myTicketModels.get(position).getAid());
                    gotoActivity(TicketActivity.class, bundle);
                } else {
                    CustomToast.makeText(mContext, "该活动已取消");
                }
            }
        });
        rdo_gp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkId = group.getCheckedRadioButtonId();
                Log.i("pwx", "checkId : " + checkId);
                RadioButton radioButton = (RadioButton) findViewById(checkId);
                switch (radioButton.getId()) {
                    case R.id.rbt_start:
                        // The old rows are cleared and the adapter notified before the request, so
                        // the list never mixes results from the two filters.
                        myTicketModels.clear();
                        myTicketListAdapter.notifyDataSetChanged();
                        Constant.map.clear();
                        Constant.map.put("ticketStatus", "0");
                        getMyTicketList(Constant.map);
                        break;
                    case R.id.rbt_end:
                        myTicketModels.clear();
                        myTicketListAdapter.notifyDataSetChanged();
                        Constant.map.clear();
                        // "1" selects the second filter; the first button sends "0", the same
                        // value onCreate starts with.
                        Constant.map.put("ticketStatus", "1");
                        getMyTicketList(Constant.map);
                        break;
                }
            }
        });
    }

    private void initListView() {
        myTicketListAdapter = new MyTicketListAdapter(mContext, myTicketModels);
        lv_ticket.setAdapter(myTicketListAdapter);
        // The exception view, set up in initView with an image and two hint lines, appears
        // whenever the adapter has no rows.
        lv_ticket.setEmptyView(ept_view);
    }

    private void getMyTicketList(Map<String, String> map) {
        showProgressDialog();
        ActiveHttpManager.getInstance().getMyTicketList(map, new BaseHttpManager.OnRequestLinstener<MyTicketModel.TicketModelList>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(MyTicketModel.TicketModelList data) {
                dismissProgressDialog();
                myTicketListAdapter.notifyDataSetChanged();
                // A null or empty result adds nothing, so the list stays empty and the exception
                // view remains visible.
                if (data.getActivityTicketVoList() != null && data.getActivityTicketVoList().size() > 0) {
                    myTicketModels.addAll(data.getActivityTicketVoList());
                    myTicketListAdapter.notifyDataSetChanged();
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
        }
    }
}
