/*
 * Shows one news item: the article body comes from ActiveNewsFragment, built from the intent's
 * "url", while the praise and collect state comes from a separate request keyed by "newsId".
 * mtNewsModel stays null until that request succeeds, and until then the menu and praise clicks do
 * nothing. Praise, collect, uncollect, tip-off and comments all identify the item by newsId with
 * the NEWS collect type. Each request is built in the shared Constant.map after clearing it. Once
 * the popup menu exists, it holds the collect state that the collect callbacks update.
 */
package com.velnorex.makershelper.activity.news;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorex.makershelper.Constants;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.active.CommentListActivity;
import com.velnorex.makershelper.activity.active.TipOffActivity;
import com.velnorex.makershelper.activity.active.slidingtablayout.fragment.ActiveNewsFragment;
import com.velnorex.makershelper.entity.informate.NewsInfoWithUserModel;
import com.velnorex.makershelper.http.AccountHttpManager;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.mview.pop.PopActiveMenuImg;
import com.velnorex.makershelper.widget.CustomToast;

public class MTInfoDetailActivity extends BaseActivity implements PopActiveMenuImg.OnClickCollect{

	private TextView tv_menu,tv_title,tv_left,tv_price;
	private RelativeLayout title_bar;
	private LinearLayout action_prise,action_comm;
	private PopActiveMenuImg popActiveMenu;
	/**
	 * Passed only to ActiveNewsFragment.newInstance, which renders the article.
	 */
	private String url; //原文链接
	/**
	 * Defaults to -1 when the extra is missing; it is still sent as is in every request.
	 */
	private int newsId;
	/**
	 * Null until getNewsInfoWithUser succeeds; the praise count shown after a praise is derived
	 * from it.
	 */
	private NewsInfoWithUserModel mtNewsModel;
	private Context mContext = this;
	private ActiveNewsFragment activeNewsFragment;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.info_detail_layout);
		url = getIntent().getStringExtra("url");
		newsId = getIntent().getIntExtra("newsId", -1);
		initView();
		initListener();
		// The fragment is attached before the info request, so the article can display without
		// waiting for the praise state.
		setFragment();
		getNewsInfoWithUser(newsId);
	}

	private void initView() {
		tv_menu = (TextView) findViewById(R.id.tv_menu);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_left = (TextView) findViewById(R.id.tv_left);
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		tv_price = (TextView) findViewById(R.id.tv_price);
		action_prise = (LinearLayout) findViewById(R.id.action_prise);
		action_comm = (LinearLayout) findViewById(R.id.action_comm);
		tv_title.setText("资讯正文");
		title_bar.setVisibility(View.VISIBLE);
	}

	private void initListener() {
		tv_left.setOnClickListener(this);
		action_prise.setOnClickListener(this);
		action_comm.setOnClickListener(this);
		tv_menu.setOnClickListener(this);
	}

	private void setFragment() {
		// 获取Fragment管理器
		FragmentManager fm = getSupportFragmentManager();
		// 创建事务
		FragmentTransaction transaction = fm.beginTransaction();
		// activeNewsFragment is only assigned in this method, so on the first call from onCreate
		// the add branch runs, unless the system restored the fragment after a recreation.
		if (activeNewsFragment == null) {
			activeNewsFragment = (ActiveNewsFragment) fm.findFragmentById(R.id.id_frameLayout_content);
		}
		// Three outcomes: nothing found, so a new fragment is created and added; already added, so
		// it is only shown; or held but not attached, so it is added again.
		if (activeNewsFragment == null) {
			activeNewsFragment = ActiveNewsFragment.newInstance(this, url, 2);
			transaction.add(R.id.id_frameLayout_content, activeNewsFragment).commit();
			
		} else if (activeNewsFragment.isAdded()) {
			// 如果Fragment 已经被 添加 则直接显示出来
			transaction.show(activeNewsFragment).commit();

		} else {
			transaction.add(R.id.id_frameLayout_content, activeNewsFragment).commit();
		}
	}
	
	
	/**
	 * Sends a praise for newsId as objType "news". On success the count is updated locally as the
	 * loaded praiseNum plus one, e.g. 5 becomes "点赞(6)", without refetching or changing
	 * mtNewsModel. action_prise is disabled so the praise cannot be sent again from this screen.
	 */
	private void actionPrise(){
		Constant.map.clear();
		Constant.map.put("objId", newsId + "");
		Constant.map.put("objType", "news");
		ActiveHttpManager.getInstance().savePraiseActive(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {

			@Override
			public void onRequestSuccess(Object data) {
				int praiseNum = mtNewsModel.getPraiseNum();
				tv_price.setText("点赞(" + (praiseNum + 1) +")");
				Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.good_red);
				tv_price.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				action_prise.setEnabled(false);
			}

			@Override
			public void onRequestFail(String msg) {
				CustomToast.makeText(mContext, msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.tv_menu:
			// 资讯信息尚未加载时不弹出菜单
			if (mtNewsModel == null) {
				break;
			}
			// The popup is created once, with the collect flag as loaded at that moment. Later
			// changes are kept in the popup through setIsCollect, not in mtNewsModel.
			if (popActiveMenu == null) {
				popActiveMenu = new PopActiveMenuImg(
						this,
						Constants.getCollectType(Constants.MTCollectType.NEWS),
						 mtNewsModel.getIsCollect());
			}
			// Registers this activity to receive the popup's collect, uncollect and tip-off
			// callbacks.
			popActiveMenu.setOnClickCollect(this);
			popActiveMenu.show(tv_menu);
			break;
		case R.id.action_prise:
			// A praise is sent only after the info has loaded and the user has not already praised
			// (isPraise other than 1).
			if (mtNewsModel != null && 1 != mtNewsModel.getIsPraise()){
				actionPrise();
			}
			break;
		case R.id.action_comm:
			Bundle bundle_tocomm = new Bundle();
			// The comment screen takes the id and type under obj_id and obj_type, not the objId
			// and objType used for requests here.
			bundle_tocomm.putInt("obj_id", newsId);
			bundle_tocomm.putString("obj_type", Constants.getCollectType(Constants.MTCollectType.NEWS));
			gotoActivity(CommentListActivity.class, bundle_tocomm);
			break;
		default:
			break;
		}
	}

	@Override
	public void clickCollect() {
		Constant.map.clear();
		Constant.map.put("objType",
				Constants.getCollectType(Constants.MTCollectType.NEWS));
		Constant.map.put("objId", newsId + "");
		AccountHttpManager.getInstance().addCollect(Constant.map,
				new BaseHttpManager.OnRequestLinstener<Object>() {

					@Override
					public void onRequestSuccess(Object data) {
						popActiveMenu.changeCollectView(true);
						CustomToast.makeText(MTInfoDetailActivity.this,
								"收藏成功");
						popActiveMenu.setIsCollect(1);
					}

					@Override
					public void onRequestFail(String msg) {
						CustomToast.makeText(MTInfoDetailActivity.this, msg);
					}
				});
	}

	@Override
	public void clickUnCollect() {
		Constant.map.clear();
		Constant.map.put("objType",
				Constants.getCollectType(Constants.MTCollectType.NEWS));
		Constant.map.put("objId", newsId + "");
		AccountHttpManager.getInstance().unCollect(Constant.map,new BaseHttpManager.OnRequestLinstener<Object>() {

					@Override
					public void onRequestSuccess(Object data) {
						popActiveMenu.changeCollectView(false);
						CustomToast.makeText(MTInfoDetailActivity.this,
								"取消收藏成功");
						popActiveMenu.setIsCollect(0);
					}

					@Override
					public void onRequestFail(String msg) {
						CustomToast.makeText(MTInfoDetailActivity.this, msg);
					}
				});
	}

	@Override
	public void clickTipOff() {
		Bundle b = new Bundle();
		// The tip-off screen receives objId as a String, while the comment screen receives its id
		// as an int.
		b.putString("objId", newsId + "");
		b.putString("objType", Constants.getCollectType(Constants.MTCollectType.NEWS));
		gotoActivity(TipOffActivity.class, b);
	}

	/**
	 * The parameter carries the same value as the newsId field it shadows.
	 */
	private void getNewsInfoWithUser(int newsId){
		Constant.map.clear();
		Constant.map.put("newsId", newsId + "");
		AccountHttpManager.getInstance().getNewsInfoWithUserModel(Constant.map , new BaseHttpManager.OnRequestLinstener<NewsInfoWithUserModel>() {

			@Override
			public void onRequestSuccess(NewsInfoWithUserModel data) {
				if (data != null){
					mtNewsModel = data;
					if (null != mtNewsModel){
						tv_price.setText("点赞(" + mtNewsModel.getPraiseNum() + ")");
						// isPraise 1 shows the red icon and disables action_prise. Any other value
						// shows the grey icon and leaves action_prise enabled, so onClick can send
						// a praise.
						if (1 == mtNewsModel.getIsPraise()){
							tv_price.setEnabled(true);
							Drawable drawable = ContextCompat.getDrawable(MTInfoDetailActivity.this, R.drawable.good_red);
							tv_price.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
							action_prise.setEnabled(false);
						}
						else{
							tv_price.setEnabled(false);
							Drawable drawable = ContextCompat.getDrawable(MTInfoDetailActivity.this, R.drawable.good_down);
							tv_price.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

						}
					}
				}
			}

			@Override
			public void onRequestFail(String msg) {
				CustomToast.makeText(MTInfoDetailActivity.this, msg);
			}
		});
	}
}
