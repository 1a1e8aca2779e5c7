/*
 * Lets the user pick a region one level at a time, from the top level down to level 3, fetching
 * each level's items from the server with a background task and returning the chosen names and
 * area code to the caller. onCreate clears the shared Constant.map and fetches the first level.
 * Each tap on an item below level 3 refills that map with the item's id and code and fetches its
 * children into the same list. A tap on a level-3 item, or a fetch that returns nothing, ends the
 * screen with result code 10. The single intent field gathers the "citystr" and "areaCode" extras
 * across taps.
 */
package com.velnorex.makershelper.activity.securitycenter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.adapter.ProvinceAdapter;
import com.velnorex.makershelper.entity.ResponseJson;
import com.velnorex.makershelper.entity.province.ProvinceModel;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.HttpAction;
import com.velnorex.makershelper.http.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 选择省市区
 */
public class ProvinceActivity extends BaseActivity {

	private ListView list_view;

	/**
	 * Rows are read from this list by click position, so it is refilled in place rather than
	 * replaced.
	 */
	private List<ProvinceModel> modelList;

	/**
	 * Grows by the tapped item's name plus two spaces on each tap. For example, tapping a province
	 * and then a city gives "Province  City  ".
	 */
	private String citystr="";

	/**
	 * Created once in onCreate and reused, so extras written on earlier taps are still present
	 * when the result is set.
	 */
	private Intent intent;
	private TextView tv_title_left;
	private TextView tv_title_content;
	private TextView tv_title_right;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province_list);
		initView();
		initListener();
		intent=new Intent();
		// Constant.map is a static map shared with other screens. Clearing it here means the first
		// request goes out with no parameters.
		Constant.map.clear();
		new getProvinceList(Constant.map).execute();
	}

	private void initView() {
		tv_title_left = (TextView) findViewById(R.id.tv_title_left);
		tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		list_view = (ListView) findViewById(R.id.list_view);

		tv_title_content.setText("选择省");
		tv_title_left.setVisibility(View.VISIBLE);
		Drawable drawable=ContextCompat.getDrawable(ProvinceActivity.this,R.drawable.icon_close_mt);
		tv_title_right.setCompoundDrawablesWithIntrinsicBounds(drawable,null, null,null);
		tv_title_right.setVisibility(View.VISIBLE);

		modelList=new ArrayList<ProvinceModel>();
	}

	private void initListener() {
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Ignores taps made before any level has loaded.
				if(modelList!=null&&modelList.size()>0){
					// 未到区级时继续加载下一级
					if(3>modelList.get(position).getLevel()){
						int parentId=modelList.get(position).getId();
						String areacode=modelList.get(position).getCode();
						Constant.map.clear();
						// The int id is sent as a string, e.g. 110 becomes "110".
						Constant.map.put("parentId",parentId+"");
						Constant.map.put("areaCode",areacode);
						citystr=citystr+modelList.get(position).getName()+"  ";
						intent.putExtra("citystr",citystr);
						// The task keeps a reference to Constant.map itself, not a copy. Its
						// onPostExecute later reads "areaCode" from that same map.
						new getProvinceList(Constant.map).execute();
					}
					// Level 3 is the deepest level. Its code is returned directly without another
					// fetch.
					if(3==modelList.get(position).getLevel()){
						citystr=citystr+modelList.get(position).getName()+"  ";
						intent.putExtra("citystr",citystr);
						intent.putExtra("areaCode",modelList.get(position).getCode());
						// The caller receives result code 10, not RESULT_OK.
						setResult(10, intent);
						finish();
					}
				}

			}

		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * Fetches one level of regions for the given parameters. It shows a progress dialog while the
	 * request runs and decides in onPostExecute whether to show the list or finish.
	 */
	class getProvinceList extends AsyncTask<Void, Void, List<ProvinceModel>> {
		private HashMap<String, String> paramsMap;

		public getProvinceList(HashMap<String, String> paramsMap) {
			this.paramsMap = paramsMap;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			super.onPreExecute();
		}

		@Override
		protected List<ProvinceModel> doInBackground(Void... params) {
			// Posts the parameters to GETPROVINCES and parses the response's data field as a list
			// of ProvinceModel.
			ResponseJson rj = HttpRequest.doPostResponseJson(ProvinceActivity.this, paramsMap, HttpAction.GETPROVINCES);
			return HttpRequest.gson.fromJson(rj.getData(), new TypeToken<List<ProvinceModel>>() {
			}.getType());
		}

		@Override
		protected void onPostExecute(List<ProvinceModel> provinceModels) {
			super.onPostExecute(provinceModels);
			dismissProgressDialog();
			// A non-empty result replaces the rows in modelList and attaches a new adapter. A null
			// or empty result means the tapped item has no children.
			if(provinceModels!=null&&provinceModels.size()>0){
				modelList.clear();
				modelList.addAll(provinceModels);
				list_view.setAdapter(new ProvinceAdapter(ProvinceActivity.this, provinceModels));
			}else{
				// 没有下一级时返回当前选择的地区编码
				intent.putExtra("areaCode",paramsMap.get("areaCode"));
				setResult(10, intent);
				finish();
			}
		}
	}

}
