/*
 * Lets the user report an object identified by the "objId" and "objType" extras. onCreate binds
 * views, sets listeners and fetches the report types, which become radio buttons whose ids are the
 * dictionary keys. Picking one stores that id in tipOffId. The submit button then sends it with
 * the user id, the object fields and the typed text, and the screen closes once the server
 * accepts.
 */
package com.velnorex.makershelper.activity.active;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.mall.Dictionary;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.mview.MyRadioGroupView2;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.Map;

/**
 * Function: 活动首页-活动举报
 */
public class TipOffActivity extends BaseActivity {

	private MyRadioGroupView2 tipoff_type;
	private EditText et_content;
	private Button btn_submit;
	private TextView mTitleLeft;
	private TextView mTitle;
	private Context mContext = this;
	private String objId;
	private String objType;
	/**
	 * Selected report type, taken from the checked radio button's id, which is its dictionary key;
	 * 0 means nothing is chosen and blocks submission.
	 */
	private int tipOffId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tipoff);
		objId = getIntent().getStringExtra("objId");
		objType = getIntent().getStringExtra("objType");
		initView();
		initListener();
		// The shared map is cleared so the type-list request goes out without leftover parameters.
		Constant.map.clear();
		getTipOffTypeList(Constant.map);

	}

	private String[] strs = new String[] { "哲学系", "新疆维吾尔族自治区", "新闻学", "心理学", "犯罪心理学", "明明白白", "西方文学史" };

	private void initView() {
		tipoff_type = (MyRadioGroupView2) findViewById(R.id.tipoff_type);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		mTitleLeft = (TextView) findViewById(R.id.tv_title_left);
		mTitle = (TextView) findViewById(R.id.tv_title_content);
		mTitleLeft.setVisibility(View.VISIBLE);
		mTitle.setText("举报");
	}

	private void initListener() {
		mTitleLeft.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tipoff_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the checked id from the group, then looks the button up; a null lookup
				// leaves the previous selection in place.
				int checkId = group.getCheckedRadioButtonId();
				Log.i("pwx", "checkId : " + checkId);
				RadioButton radioButton = (RadioButton) findViewById(checkId);
				if (radioButton != null) {
					tipOffId = radioButton.getId();
				}
			}
		});
	}

	private void getTipOffTypeList(Map<String, String> map) {
		ActiveHttpManager.getInstance().getTipOffTypes(map, new BaseHttpManager.OnRequestLinstener<Dictionary.DictionaryList>() {
			@Override
			public void onRequestFail(String msg) {
				CustomToast.makeText(mContext, msg);
			}

			@Override
			public void onRequestSuccess(Dictionary.DictionaryList data) {
				// A missing or empty list adds no buttons, which leaves nothing to select, so
				// submit keeps showing the choose-a-category toast.
				if (data.getData() != null && data.getData().size() > 0) {
					// One radio button per report type; its id is the dictionary key
					for (Dictionary dic : data.getData()) {
						RadioButton radioButton = new RadioButton(mContext);
						// The default radio drawable is replaced by an empty BitmapDrawable, so
						// only the background shape and the text color show the checked state.
						radioButton.setBackgroundResource(R.drawable.shape_radio_red_active);
						radioButton.setTextColor(getResources().getColorStateList(R.color.select_radio_color));
						radioButton.setButtonDrawable(new BitmapDrawable());
						// Using the dictionary key as the view id lets the checked listener
						// recover the report type straight from the view id.
						radioButton.setId(dic.getDictKey());
						radioButton.setText(dic.getDictValue());
						radioButton.setGravity(Gravity.CENTER);
						tipoff_type.addView(radioButton);
					}
				}
			}
		});
	}

	private void subTipOff(Map<String, String> map) {
		ActiveHttpManager.getInstance().subTipOff(map, new BaseHttpManager.OnRequestLinstener<Object>() {
			@Override
			public void onRequestFail(String msg) {
				CustomToast.makeText(mContext, msg);
			}

			@Override
			public void onRequestSuccess(Object data) {
				// On success a toast is shown and the screen closes; on failure the server message
				// is shown and the form stays open for another try.
				CustomToast.makeText(mContext, "提交成功，我们会在审核结果出来后通知你");
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_left:
			finish();
			break;
		case R.id.btn_submit:
			// 0 is the unselected value, so the request is built only after a type has been
			// picked.
			if (tipOffId == 0) {
				CustomToast.makeText(mContext, "请选择一个举报类别!");
				break;
			}
			// The user id defaults to 0 when none is stored; the map is cleared and refilled on
			// each submit, so a retry sends the current values.
			int uid = VelnoRexPre.getPref(mContext, "uid", 0);
			String content = et_content.getText().toString();
			Constant.map.clear();
			Constant.map.put("uid", "" + uid);
			Constant.map.put("type", "" + tipOffId);
			Constant.map.put("objId", objId);
			Constant.map.put("objType", objType);
			Constant.map.put("informContent", content);
			subTipOff(Constant.map);
			break;
		}
	}
}
