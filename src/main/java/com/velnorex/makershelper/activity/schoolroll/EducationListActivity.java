/*
 * Lets the user pick a degree from a list the server supplies and returns the choice to the
 * calling screen. onCreate builds the views, attaches listeners and creates the empty
 * entranceTimeList. It then starts the EntranceTimeList task, which posts dictId=degree, parses
 * the reply off the main thread, and fills both the list and the adapter. Tapping a row finishes
 * with result code 3, carrying the row's value as "education" and its key as "educationkey". The
 * back arrow finishes without setting a result.
 */
package com.velnorex.makershelper.activity.schoolroll;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.adapter.EntranceTimeAdapter;
import com.velnorex.makershelper.entity.school.EntranceTimeModel;
import com.velnorex.makershelper.http.HttpAction;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.utils.MJsonAnalyze;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学历
 * 
 */
public class EducationListActivity extends BaseActivity {
	private ListView lv_timelist;

	private TextView mTitle;
	private ImageView mTitleLeft;

	/**
	 * Filled from the same task result the adapter shows, so a click position indexes the matching
	 * entry.
	 */
	private List<EntranceTimeModel> entranceTimeList;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.activity_entrance_time);

		initView();
		initListener();

		HashMap<String, String> map = new HashMap<String, String>();
		// Must exist before the task runs, because onPostExecute adds into it.
		entranceTimeList = new ArrayList<EntranceTimeModel>();
		map.put("dictId", "degree");
		EntranceTimeList et = new EntranceTimeList(map);
		et.execute();
	}

	private void initView() {
		lv_timelist = (ListView) findViewById(R.id.lv_timelist);

		mTitle = (TextView) findViewById(R.id.tv_title_content);
		mTitleLeft = (ImageView) findViewById(R.id.tv_title_left);
		mTitleLeft.setVisibility(View.VISIBLE);
		mTitle.setText(getString(R.string.txt_select_education));

	}

	private void initListener() {

		mTitleLeft.setOnClickListener(this);

		lv_timelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("education", entranceTimeList.get(position).getDictValue());
				bundle.putString("educationkey", entranceTimeList.get(position).getDictKey());

				intent.putExtras(bundle);
				setResult(3, intent);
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

	class EntranceTimeList extends AsyncTask<Void, Void, List<EntranceTimeModel>> {
		private HashMap<String, String> map;

		public EntranceTimeList(HashMap<String, String> map) {
			this.map = map;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected List<EntranceTimeModel> doInBackground(Void... params) {
			// Stays null, and is returned as null, when the reply is null or empty or is not valid
			// JSON.
			List<EntranceTimeModel> strlist = null;
			EntranceTimeModel entranceTimeModel;
			String result = HttpRequest.doPost(EducationListActivity.this, map, HttpAction.EnterYearAndEducation);
			if (result != null && !"".equals(result)) {

				try {
					JSONObject jsonObject = new JSONObject(result);
					strlist = new ArrayList<EntranceTimeModel>();
					if (jsonObject != null) {
						int code = jsonObject.getInt("code");

						// Code 993 and any code other than 0 both yield an empty list; only code 0
						// is parsed.
						if (993 == code) {
							return strlist;

						} else if (code == 0) {
							JSONArray jsonarr = MJsonAnalyze.getJsonDataToArr(jsonObject);
							if (jsonarr != null && jsonarr.length() > 0) {
								for (int i = 0; i < jsonarr.length(); i++) {
									JSONObject jsonObj = jsonarr.getJSONObject(i);
									if (jsonObj != null) {
										entranceTimeModel = new EntranceTimeModel();
										entranceTimeModel.setDictKey(jsonObj.getString("dictKey"));
										entranceTimeModel.setDictOrder(jsonObj.getString("dictOrder"));
										entranceTimeModel.setDictValue(jsonObj.getString("dictValue"));
										strlist.add(entranceTimeModel);
									}
								}

							}

						}

					}

				} catch (JSONException e) {
					// The list is created before parsing, so a failure part way keeps the earlier
					// rows. With three items where the second lacks "dictOrder", only the first is
					// returned.
					e.printStackTrace();

				}
			}

			return strlist;

		}

		@Override
		protected void onPostExecute(List<EntranceTimeModel> result) {
			super.onPostExecute(result);

			// A null or empty result leaves the list empty and no adapter set, so the screen shows
			// no rows.
			if (result != null && result.size() > 0) {

				entranceTimeList.addAll(result);
				lv_timelist.setAdapter(new EntranceTimeAdapter(result, EducationListActivity.this));

			}

		}
	}
}
