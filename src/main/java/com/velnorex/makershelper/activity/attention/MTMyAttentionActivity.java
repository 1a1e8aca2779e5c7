/*
 * Shows a paged, pull-to-refresh list of attention relations for the user and type passed in the
 * intent. setRefreshing in onCreate starts the first load through the loading listener. onRefresh
 * resets to page 1, onLoadMore moves forward until the server's total page count is passed, and
 * both call getAttentionForMe. That method builds its parameters in the shared static Constant.map
 * and merges the response into the adapter's list. Tapping a row opens that user's detail page,
 * and the right title icon opens a search screen with the same user and type.
 */
package com.velnorex.makershelper.activity.attention;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.active.SearchUtilsActivity;
import com.velnorex.makershelper.activity.mycenter.UserDetailInfoActivity;
import com.velnorex.makershelper.adapter.attention.MTAttentionAdapter;
import com.velnorex.makershelper.entity.attention.MTMyAttentionModel;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.mview.ExceptionView;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.recycleview.XRecyclerView;

import java.util.ArrayList;

public class MTMyAttentionActivity extends BaseActivity implements
		XRecyclerView.LoadingListener, MTAttentionAdapter.RecyclerViewOnItemClickListener {
	private ExceptionView ept_view;
	private Context mContext = this;
	private TextView mBackTv, mTitleTv;
	private ImageView mRightImg;
	private XRecyclerView mRecyclerView;
	private MTAttentionAdapter mtAttentionAdapter;
	private ArrayList<MTMyAttentionModel> mtMyAttentionModels = new ArrayList<MTMyAttentionModel>();
	private String titleStr = "";
	private int attentionUserId;
	private int _type;
	/**
	 * Pages are 1-based. totalNetPage stays 0 until the first successful response.
	 */
	private int currentPage = 1;
	private int totalNetPage;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_attention_layout);
		titleStr = this.getIntent().getStringExtra("title");
		attentionUserId = this.getIntent().getIntExtra("attentionUserId", 0);
		_type = this.getIntent().getIntExtra("_type", 0);
		initView();
		initListener();
		// Runs after initListener so the loading listener is already registered when this first
		// refresh starts.
		mRecyclerView.setRefreshing(true);
	}

	private void initView() {
		ept_view = (ExceptionView) findViewById(R.id.ept_view);
		ept_view.setViewData(R.drawable.ex_fans, "暂无关注的人", "还没有伙伴哦",
				false, null);
		mBackTv = (TextView) findViewById(R.id.tv_title_left);
		mTitleTv = (TextView) findViewById(R.id.tv_title_content);
		mRightImg = (ImageView) findViewById(R.id.image_title_right);
		mTitleTv.setText(titleStr);
		mRightImg.setVisibility(View.VISIBLE);
		mRecyclerView = (XRecyclerView) findViewById(R.id.info_recycle_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setRefreshProgressStyle(22);
		mRecyclerView.setLoadingMoreProgressStyle(7);
		mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
		mtAttentionAdapter = new MTAttentionAdapter(this, mtMyAttentionModels);
		mRecyclerView.setAdapter(mtAttentionAdapter);
	}

	private void initListener() {
		mBackTv.setOnClickListener(this);
		mRightImg.setOnClickListener(this);
		mRecyclerView.setLoadingListener(this);
		mtAttentionAdapter.setRecyclerViewOnItemClickListener(this);
		mRecyclerView.setEmptyView(ept_view);
	}

	private void getAttentionForMe(final boolean isLoadMore) {
		// Constant.map is static and shared, so it is cleared first to drop parameters left by
		// other requests before this one's are added.
		Constant.map.clear();
		Constant.map.put("uid", "" + attentionUserId);
		Constant.map.put("type", "" + _type);
		Constant.map.put("currentPage", "" + currentPage);
		ActiveHttpManager.getInstance().getAttentionForMe(Constant.map,
					new BaseHttpManager.OnRequestLinstener<MTMyAttentionModel.AttentionList>() {

						@Override
						public void onRequestFail(String msg) {
							CustomToast.makeText(mContext, msg);
							if (isLoadMore) {
								// Undoes the increment from onLoadMore, so the next scroll asks
								// for the same page again.
								currentPage--;
							}
							mRecyclerView.refreshComplete();
						}

						@Override
						public void onRequestSuccess(MTMyAttentionModel.AttentionList data) {
							if (data != null) {
								if (data.getUserAttentionVoList() != null
										&& data.getUserAttentionVoList().size() > 0) {
									// A non-empty page replaces the list on refresh and is
									// appended on load more.
									if (!isLoadMore) {
										mtMyAttentionModels.clear();
									}
									mtMyAttentionModels.addAll(data
											.getUserAttentionVoList());
									mtAttentionAdapter.notifyDataSetChanged();
									mRecyclerView.refreshComplete();
								} else {
									// An empty page clears the list only on refresh, which lets
									// the empty view appear. On load more the rows already shown
									// are kept.
									if (!isLoadMore) {
										mtMyAttentionModels.clear();
										mtAttentionAdapter.notifyDataSetChanged();
									}
									mRecyclerView.refreshComplete();
								}
								// The total page count is taken from every non-null response, so
								// later onLoadMore checks use the newest value.
								totalNetPage = data.getPage().getTotalPage();
							} else {
								mRecyclerView.refreshComplete();
							}
						}
					});
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		getAttentionForMe(false);
	}

	@Override
	public void onLoadMore() {
		currentPage++;
		// With totalNetPage 3 and currentPage 3, the page becomes 4, which is more than 3, so no
		// request is sent and the list shows no more. currentPage stays 4 until onRefresh sets it
		// back to 1.
		if (currentPage > totalNetPage) {

			mRecyclerView.setNoMore(true);
		} else {
			getAttentionForMe(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_left:
			finish();
			break;
		case R.id.image_title_right:
			Bundle bundle = new Bundle();
			// The search screen receives the same type and user id that this list was opened with.
			bundle.putInt("_type", _type);
			bundle.putInt("attentionUserId", attentionUserId);
			gotoActivity(SearchUtilsActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(View v, int position) {
		Bundle bundle = new Bundle();
		// For type 1 the row's uid is the user to open. For any other type, the row's
		// attentionUserId is used.
		if (_type == 1) {
			bundle.putInt("hisUid", mtMyAttentionModels.get(position).getUid());
		} else {
			bundle.putInt("hisUid", mtMyAttentionModels.get(position)
					.getAttentionUserId());
		}
		Intent intent = new Intent(mContext, UserDetailInfoActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * Long presses are accepted but do nothing.
	 */
	@Override
	public void onItemLongClick(View v, int position) {

	}

}
