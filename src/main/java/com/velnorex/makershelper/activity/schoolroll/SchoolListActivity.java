/*
 * Lists campuses fetched from the server and hands the picked one back to the caller. onCreate
 * creates empty lists, shows a progress dialog and starts CampusList. In the background,
 * CampusList posts the request and fills campusIds and schoolNames in step. On success it sets an
 * ArrayAdapter over schoolNames. Tapping row n returns schoolNames[n] and campusIds[n] with result
 * code 1, while the back text finishes without setting a result.
 */
package com.velnorex.makershelper.activity.schoolroll;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.http.HttpAction;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.utils.MJsonAnalyze;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校（校区）列表，数据来自 auth/campusList，每项 {campusId, campusName}。
 * 选中后以结果码 1 返回 "schoolName" 和 "campusId"。
 */
public class SchoolListActivity extends BaseActivity {
	private ListView lv_schoollist;

	private TextView mTitle;
	private TextView mTitleLeft;

	/**
	 * Filled in parallel: index i of both lists is the same campus, which onItemClick relies on.
	 */
	private List<String> schoolNames;
	private List<Integer> campusIds;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.activity_school_list);

		initView();
		initListener();

		// The lists must exist before the task starts, because doInBackground adds to them.
		schoolNames = new ArrayList<String>();
		campusIds = new ArrayList<Integer>();
		showProgressDialog();
		// The request is sent with an empty parameter map.
		new CampusList(new HashMap<String, String>()).execute();
	}

	private void initView() {
		lv_schoollist = (ListView) findViewById(R.id.lv_schoollist);

		mTitle = (TextView) findViewById(R.id.tv_title_content);
		mTitleLeft = (TextView) findViewById(R.id.tv_title_left);
		mTitleLeft.setVisibility(View.VISIBLE);
		mTitle.setText("选择学校");
	}

	private void initListener() {

		mTitleLeft.setOnClickListener(this);

		lv_schoollist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("schoolName", schoolNames.get(position));
				bundle.putInt("campusId", campusIds.get(position));
				intent.putExtras(bundle);
				setResult(1, intent);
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
		default:
			break;
		}
	}

	class CampusList extends AsyncTask<Void, Void, String> {
		private HashMap<String, String> map;

		public CampusList(HashMap<String, String> map) {
			this.map = map;
		}

		/**
		 * 成功时填充 schoolNames/campusIds 并返回 null，失败时返回要提示的文字。
		 */
		@Override
		protected String doInBackground(Void... params) {
			// A null or empty reply returns "", which onPostExecute treats as a failure with no
			// toast.
			String result = HttpRequest.doPost(SchoolListActivity.this, map, HttpAction.CampusList);
			if (result == null || "".equals(result)) {
				return "";
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A non-zero code returns the server's msg. optString gives "" when msg is
				// missing, so nothing is shown.
				if (jsonObject.getInt("code") != 0) {
					return jsonObject.optString("msg");
				}
				JSONArray jsonarr = MJsonAnalyze.getJsonDataToArr(jsonObject);
				// A null data array leaves the lists empty but still counts as success, so an
				// empty list is shown.
				if (jsonarr != null) {
					for (int i = 0; i < jsonarr.length(); i++) {
						JSONObject jsonObj = jsonarr.getJSONObject(i);
						// The id is added before the name. A JSONException partway through leaves
						// the earlier entries in the lists, but no adapter is set.
						campusIds.add(jsonObj.getInt("campusId"));
						schoolNames.add(jsonObj.getString("campusName"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return "";
			}
			// null signals success to onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(String error) {
			super.onPostExecute(error);
			dismissProgressDialog();
			// Any non-null value means failure; an empty text means failure without a toast.
			if (error != null) {
				if (!"".equals(error)) {
					CustomToast.makeText(SchoolListActivity.this, error);
				}
				return;
			}
			lv_schoollist.setAdapter(new ArrayAdapter<String>(SchoolListActivity.this,
					R.layout.item_pupup_list, R.id.item_content_tv, schoolNames));
		}
	}
}
