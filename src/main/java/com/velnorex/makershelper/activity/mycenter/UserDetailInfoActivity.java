/*
 * Shows another user's profile and lets the current user follow or unfollow them. When the intent
 * carries no "hisUid", only the "userName" extra is shown in a reduced layout and no request is
 * sent. Otherwise the profile is fetched through ActiveHttpManager, and initData fills the views
 * and sets isAttention from the response. The follow button reads isAttention to choose between
 * attentionUser and removeAttention, and their success callbacks flip it back. Every request is
 * built in the shared Constant.map, which is cleared first, and the list rows open other screens
 * with hisUid in a Bundle.
 */
package com.velnorex.makershelper.activity.mycenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.attention.MTMyAttentionActivity;
import com.velnorex.makershelper.activity.myactive.MTActiveActivity;
import com.velnorex.makershelper.entity.mycenter.OtherUserInfoModel;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.widget.CircleImageView;
import com.velnorex.makershelper.widget.CustomToast;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class UserDetailInfoActivity extends BaseActivity {

	private ImageView btn_back,ac_img1,ac_img2,ac_img3;
	private LinearLayout user_active,user_noregister_view,user_detail_info,ll_other_user_fans,ll_other_user_attention;
	private Context mContext = this;
	private TextView other_user_attention,other_user_fans,other_user_name,other_user_school_info,other_user_goauth,
	other_user_sign,other_user_love,other_user_phone,other_user_qq ,other_user_email;
	private CircleImageView other_user_icon;
	/**
	 * Id of the profile being viewed, or -1 when the intent lacks the extra. -1 selects the
	 * unregistered-user path in onCreate and is otherwise sent as a string in each request.
	 */
	private int hisUid;
	/**
	 * Whether the current user follows hisUid. It starts false, is set from the server's
	 * isAttention in initData, and is flipped only by the two request success callbacks. Button
	 * colour and text are always changed together with it.
	 */
	private boolean isAttention = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail_info);
		hisUid = getIntent().getIntExtra("hisUid", -1);
		initView();
		initListener();

		if (-1 == hisUid){ //未注册用户
			noRegisterInitData();
		}
		else{
			// Constant.map is a shared static map that other screens also fill, so clearing it
			// keeps their keys out of this request. For example, hisUid 42 is sent as "hisUid" =
			// "42".
			Constant.map.clear();
			Constant.map.put("hisUid", hisUid+"");
			getOtherUserInfo(Constant.map);
		}
	}

	private void initView(){
		btn_back = (ImageView)findViewById(R.id.btn_back);
		ac_img3 = (ImageView)findViewById(R.id.ac_img3);
		ac_img2 = (ImageView)findViewById(R.id.ac_img2);
		ac_img1 = (ImageView)findViewById(R.id.ac_img1);
		user_noregister_view = (LinearLayout)findViewById(R.id.user_noregister_view);
		user_detail_info = (LinearLayout)findViewById(R.id.user_detail_info);
		other_user_attention = (TextView)findViewById(R.id.other_user_attention);
		other_user_fans = (TextView)findViewById(R.id.other_user_fans);
		other_user_icon = (CircleImageView)findViewById(R.id.other_user_icon);
		other_user_name = (TextView)findViewById(R.id.other_user_name);
		other_user_school_info = (TextView)findViewById(R.id.other_user_school_info);
		other_user_goauth = (TextView)findViewById(R.id.other_user_goauth);
		ll_other_user_fans = (LinearLayout)findViewById(R.id.ll_other_user_fans);
		ll_other_user_attention = (LinearLayout)findViewById(R.id.ll_other_user_attention);
		other_user_sign = (TextView)findViewById(R.id.other_user_sign);
		other_user_love = (TextView)findViewById(R.id.other_user_love);
		other_user_phone = (TextView)findViewById(R.id.other_user_phone);
		other_user_qq = (TextView)findViewById(R.id.other_user_qq);
		other_user_email = (TextView)findViewById(R.id.other_user_email);
		user_active = (LinearLayout)findViewById(R.id.user_active);
	}
	/**
	 * Every clickable view routes to the single onClick below, which switches on the view id.
	 */
	private void initListener(){
		btn_back.setOnClickListener(this);
		other_user_goauth.setOnClickListener(this);
		user_active.setOnClickListener(this);
		ll_other_user_fans.setOnClickListener(this);
		ll_other_user_attention.setOnClickListener(this);
	}
	/**
	 * A null payload on success is ignored, leaving the views as inflated from the layout. On
	 * failure the server message is toasted and nothing is retried.
	 */
	private void getOtherUserInfo(Map<String, String> map){
		ActiveHttpManager.getInstance().getOtherInfo(map, new BaseHttpManager.OnRequestLinstener<OtherUserInfoModel>() {

			@Override
			public void onRequestSuccess(OtherUserInfoModel data) {
				if (data != null){
					initData(data);
				}
			}

			@Override
			public void onRequestFail(String msg) {
				CustomToast.makeText(mContext, msg);
			}
		});
	}

	/**
	 * Only success changes state: isAttention becomes true and the button shows the blue followed
	 * style, so the next tap sends removeAttention instead. A failure leaves the flag and the
	 * button unchanged.
	 */
	private void attentionUser(Map<String,String> map){
		ActiveHttpManager.getInstance().attentionUser(map, new BaseHttpManager.OnRequestLinstener<Object>() {

			@Override
			public void onRequestSuccess(Object data) {
				CustomToast.makeText(mContext, "关注成功");
				isAttention = true;
				other_user_goauth.setTextColor(Color.parseColor("#00abe5"));
				other_user_goauth.setText("已关注");
			}

			@Override
			public void onRequestFail(String msg) {
				CustomToast.makeText(mContext, msg);
			}
		});
	}
	/**
	 * Mirror of attentionUser: on success the flag returns to false and the button gets the red "
	 * + 关注" style, so the next tap follows again.
	 */
	private void removeAttention(Map<String,String> map){
		ActiveHttpManager.getInstance().removeAttention(map, new BaseHttpManager.OnRequestLinstener<Object>() {

			@Override
			public void onRequestSuccess(Object data) {
				CustomToast.makeText(mContext, "关注已取消");
				isAttention = false;
				other_user_goauth.setTextColor(Color.parseColor("#d00350"));
				other_user_goauth.setText(" + 关注");
			}

			@Override
			public void onRequestFail(String msg) {
				CustomToast.makeText(mContext, msg);
			}
		});
	}

	/**
	 * Fills the screen only from intent data. The gender icon, school line, follow button and
	 * detail block are hidden, the counts are blanked, and the placeholder view is shown.
	 */
	private void noRegisterInitData(){
		String userName = getIntent().getStringExtra("userName");
		other_user_name.setText(userName);
		other_user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		other_user_school_info.setVisibility(View.GONE);
		other_user_goauth.setVisibility(View.GONE);
		other_user_fans.setText("");
		other_user_attention.setText("");
		other_user_sign.setText("暂无签名");
		other_user_love.setText("暂无兴趣爱好");
		user_detail_info.setVisibility(View.GONE);
		user_noregister_view.setVisibility(View.VISIBLE);
	}
	
	private void initData(OtherUserInfoModel data){
		// Only a non-empty photo URL is loaded remotely. Both null and "" fall back to a bundled
		// avatar chosen by sex: 2 gives the female one and any other value the male one.
		if (data.getPhoto() != null && !"".equals(data.getPhoto())){
			Picasso.with(mContext).load(data.getPhoto()).into(other_user_icon);
		}
		else{
			if (2 == data.getSex()){
				other_user_icon.setImageResource(R.drawable.icon_female_deafult);
			}
			else{
				other_user_icon.setImageResource(R.drawable.icon_male_deafult);
			}
		}
		
		Drawable man = ContextCompat.getDrawable(mContext, R.drawable.new_man);
		Drawable female = ContextCompat.getDrawable(mContext, R.drawable.new_female);
		if (2 == data.getSex()){//2:girl, else man
			other_user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, female, null);
		}
		else{
			other_user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, man, null);
		}
		other_user_name.setText(data.getName());
		// The school line is built as department[major]class, e.g. "Art", "Design", "3" gives
		// "Art[Design]3".
		other_user_school_info.setText(data.getDepartment() + "[" + data.getMajor() + "]" + data.getClazz());
		// Appending "" turns the int into text. Passing the raw int to setText would make TextView
		// treat it as a string resource id.
		other_user_fans.setText(data.getHisFansCount() + "");
		other_user_attention.setText(data.getHisAttentionCount() + "" );
		other_user_sign.setText(data.getSignature());
		other_user_love.setText(data.getSpeciality());
		// All three rows are made visible again before the null checks hide any, so each load
		// starts from a known state. Only null hides a row; an empty string leaves it visible and
		// blank.
		other_user_phone.setVisibility(View.VISIBLE);
		other_user_qq.setVisibility(View.VISIBLE);
		other_user_email.setVisibility(View.VISIBLE);
		if (null == data.getMobile()){
			other_user_phone.setVisibility(View.GONE);
		}
		if (null == data.getQq()){
			other_user_qq.setVisibility(View.GONE);
		}
		if (null == data.getEmail()){
			other_user_email.setVisibility(View.GONE);
		}
		other_user_phone.setText(data.getMobile());
		other_user_qq.setText(data.getQq());
		other_user_email.setText(data.getEmail());
		List<String> imgs = data.getHisActivityImages();
		// Up to three thumbnails are shown, in list order. For example, a list of size 2 fills
		// ac_img1 and ac_img2 and leaves ac_img3 as in the layout, and images past the third are
		// ignored.
		if (imgs != null && imgs.size() > 0){
			user_active.setVisibility(View.VISIBLE);
			Picasso.with(mContext).load(imgs.get(0)).into(ac_img1);
			if (imgs.size() > 1){
				Picasso.with(mContext).load(imgs.get(1)).into(ac_img2);
			}
			if (imgs.size() > 2){
				Picasso.with(mContext).load(imgs.get(2)).into(ac_img3);
			}
		}
		else{
			user_active.setVisibility(View.GONE);
		}
		//判断是否关注
		if (1 == data.getIsAttention()){
			isAttention = true;
			other_user_goauth.setTextColor(Color.parseColor("#00abe5"));
			other_user_goauth.setText("已关注");
		}
		else{
			isAttention = false;
		 	other_user_goauth.setTextColor(Color.parseColor("#d00350"));
			other_user_goauth.setText(" + 关注");
		}
	}
	@Override
	public void onClick(View v) {
		// A new Bundle is built on every click but is only passed on by the three navigation
		// cases.
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.other_user_goauth:
			// Both branches send the same key, attentionUserId, with hisUid; isAttention only
			// decides which endpoint is called.
			if (isAttention){ //已关注
				Constant.map.clear();
				Constant.map.put("attentionUserId", hisUid+"");
				removeAttention(Constant.map);
			}
			else{
				Constant.map.clear();
				Constant.map.put("attentionUserId", hisUid+"");
				attentionUser(Constant.map);
			}
			break;
		case R.id.ll_other_user_fans://现在逻辑是点击关注Ta的人就是粉丝。。。囧
			b.putInt("attentionUserId", hisUid);
			b.putString("title", "关注Ta的人");
			// Both list rows open MTMyAttentionActivity for hisUid, and _type tells it apart: 1
			// for the fans list here, 2 for the followed list below.
			b.putInt("_type", 1);
			gotoActivity(MTMyAttentionActivity.class, b);
			break;
		case R.id.ll_other_user_attention:
			b.putString("title", "Ta关注的人");
			b.putInt("attentionUserId", hisUid);
			b.putInt("_type", 2);
			gotoActivity(MTMyAttentionActivity.class, b);
			break;
		case R.id.user_active:
			b.putString("title", "Ta的活动");
			// The activity list takes the user id under "uid", unlike the attention lists.
			b.putInt("uid", hisUid);
			gotoActivity(MTActiveActivity.class, b);
			break;
		default:
			break;
		}
	}

}
