/*
 * Lets the user search students by keyword and pick one from the results. Every text change in the
 * search box stores the cleaned text under "wd" in the shared map and starts a NetTask with a copy
 * of that map. The task posts to the university search action off the main thread and parses the
 * JSON into StudentModel objects. Back on the main thread it replaces studentResultList and
 * rebuilds the adapter over that same list. A tap on a row reads studentResultList at the tapped
 * position: in friend mode it opens the user detail screen, otherwise it turns the student into a
 * Course, adds it to the application-wide list and closes the screen.
 */
package com.velnorex.makershelper.activity.active.organizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.mycenter.UserDetailInfoActivity;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.entity.active.Course;
import com.velnorex.makershelper.entity.active.StudentModel;
import com.velnorex.makershelper.http.HttpAction;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.utils.MJsonAnalyze;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView mBackTv;
    private TextView mTitleTv;
    private ListView resultList;
    private EditText sh;
    /**
     * Request parameters shared across searches; only the "wd" key is written here, and each task
     * receives its own copy.
     */
    private HashMap<String, String> map = new HashMap<>();
    private TextView tv_noresult;
    /**
     * Backing list for the result rows; the adapter holds this same list, so row positions in
     * onItemClick match what is displayed.
     */
    private List<StudentModel> studentResultList = new ArrayList<StudentModel>();
    private ResultListAdapter resultListAdapter;
    /**
     * Chooses what a row tap does: open the user detail screen when true, add the student as a
     * Course when false.
     */
    private boolean isFindFriend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_search_layout);
        // Read from the "isFriendFriend" extra, defaulting to false, before the views and
        // listeners are set up, so every later tap sees the chosen mode.
        isFindFriend = getIntent().getBooleanExtra("isFriendFriend", false);
        initView();
        initListener();
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("搜索");
        resultList = (ListView) findViewById(R.id.search_result);
        sh = (EditText) findViewById(R.id.sh);
        tv_noresult = (TextView) findViewById(R.id.tv_noresult
        );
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
                    // Line breaks are stripped before the keyword is sent; every change, including
                    // one that leaves the box empty, starts a request.
                    String wd = s.toString().replace("\n", "");
                    getResultCityList(wd);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initListener() {
        mBackTv.setOnClickListener(this);
        resultList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;

        }

    }

    /**
     * Overwrites the previous keyword in the shared map and hands the task a copy, so a later
     * keystroke cannot change the parameters of a request already queued or running.
     */
    private void getResultCityList(String wd) {
        map.put("wd", wd);
        new NetTask(new HashMap<>(map)).execute();


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes studentResultList directly, which stays in step with the adapter
        // because both hold the same list.
        StudentModel stModel = studentResultList.get(position);
        if (isFindFriend) {
            Bundle bundle = new Bundle();
            // A uid of 0 marks a student with no linked account; the detail screen receives -1 for
            // it instead.
            if (stModel.getUid() == 0) {
                bundle.putInt("hisUid", -1);
            } else {
                bundle.putInt("hisUid", stModel.getUid());
            }
            bundle.putString("userName", stModel.getName());
            gotoActivity(UserDetailInfoActivity.class, bundle);
        } else {
            // Without a uid the student cannot be added, so only a toast is shown and the screen
            // stays open.
            if (stModel.getUid() == 0) {
                CustomToast.makeText(MTSearchActivity.this, "该同学还没有进行认证哟~赶紧通知他进行认证吧！");
            } else {
                // The stored uid defaults to -1 when none is saved; a match with the tapped
                // student means the user picked themself, which is refused with a toast.
                int userId = VelnoRexPre.getPref(this, "uid", -1);
                if (stModel.getUid() != userId) {
                    // 添加的学生为自己得时候就不把学院添加到Course当中
                    Course course = new Course();
                    course.setId(stModel.getId());
                    course.setName(stModel.getName());
                    course.setImage(stModel.getPhoto());
                    course.setUid(stModel.getUid());
                    course.setInfo(stModel.getInfo());
                    course.setClazzId(stModel.getClazzId());
                    course.setSex(stModel.getSex());
                    // The student is stored as an already selected last-level entry at level 4,
                    // with the same flag and level values for every pick.
                    course.setSelect(true);
                    course.setLastLevel(true);
                    course.setLevel(4);
                    course.setCurrentLevel(4);
                    // Concatenated as text, not summed, because the empty string comes first: id
                    // 12 and clazzId 3 give "123".
                    course.setStudentOnly("" + stModel.getId() + stModel.getClazzId());
                    // Added to the list held by the application instance, then the search screen
                    // closes.
                    HelperApplication.getInstance().addCourseList(course);
                    finish();
                } else {
                    CustomToast.makeText(MTSearchActivity.this, getString(R.string.tv_select_self_error));
                }
            }
        }
    }

    /**
     * Runs one search request off the main thread and publishes its results on the main thread; it
     * keeps its own parameter map, which it also passes to the adapter.
     */
    class NetTask extends AsyncTask<Void, Void, List<StudentModel>> {
        private HashMap<String, String> map;

        public NetTask(HashMap<String, String> map) {
            super();
            this.map = map;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<StudentModel> doInBackground(Void... params) {

            // Stays null when the response is null or empty, or when it fails JSON parsing before
            // the list is created; becomes an empty list for any code other than 0.
            List<StudentModel> studentModelList = null;
            String result = HttpRequest.doPost(MTSearchActivity.this, map, HttpAction.UniversitySearch);
            // Both sides are evaluated with the non-short-circuit &, but "".equals(null) is false,
            // so a null result still fails the test without an exception.
            if (result != null & !"".equals(result)) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    studentModelList = new ArrayList<>();
                    if (jsonObject != null) {
                        int code = jsonObject.optInt("code");
                        // Code 991 and every other non-zero code leave the list empty; only code 0
                        // reads rows.
                        if (991 != code) {
                            if (code == 0) {

                                // A null or empty array from MJsonAnalyze.getJsonDataToArr also
                                // yields an empty list.
                                JSONArray jsonarr = MJsonAnalyze.getJsonDataToArr(jsonObject);
                                if (jsonarr != null && jsonarr.length() > 0) {
                                    for (int i = 0; i < jsonarr.length(); i++) {
                                        // getJSONObject throws JSONException for an element that
                                        // is not an object, which ends the loop in the catch below
                                        // and returns the rows already added.
                                        JSONObject jsonObj = jsonarr.getJSONObject(i);

                                        if (jsonObj != null) {
                                            StudentModel studentModel = new StudentModel();
                                            String studentName = jsonObj.optString("name");
                                            String studentInfo = jsonObj.optString("info");
                                            String studentPhoto = jsonObj.optString("photo");
                                            // optInt yields 0 for a missing or non-numeric field,
                                            // so a row without "uid" is treated as a student with
                                            // no account.
                                            int studentId = jsonObj.optInt("id");
                                            int studentUid = jsonObj.optInt("uid");
                                            int studentClazzId = jsonObj.optInt("clazzId");
                                            int studentSex = jsonObj.optInt("sex");

                                            studentModel.setName(studentName);
                                            studentModel.setSex(studentSex);
                                            studentModel.setInfo(studentInfo);
                                            studentModel.setPhoto(studentPhoto);
                                            studentModel.setUid(studentUid);
                                            studentModel.setId(studentId);
                                            studentModel.setClazzId(studentClazzId);
                                            studentModelList.add(studentModel);
                                        }
                                    }
                                }
                            }

                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return studentModelList;
        }

        @Override
        protected void onPostExecute(List<StudentModel> orgInfoModels) {

            // A null list and an empty list are handled alike: the no-result text shows and the
            // list hides, while studentResultList keeps its previous rows.
            if (orgInfoModels != null && orgInfoModels.size() > 0) {

                studentResultList.clear();
                studentResultList.addAll(orgInfoModels);
                // A new adapter is built over studentResultList on every successful search, and
                // only in this branch, where the list is known to be non-empty.
                resultListAdapter = new ResultListAdapter(MTSearchActivity.this, studentResultList, map);
                resultList.setAdapter(resultListAdapter);
                resultListAdapter.notifyDataSetChanged();
                tv_noresult.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
            } else {
                tv_noresult.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
            }

        }


    }

    /**
     * ResultList数据适配器
     */
    private class ResultListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<StudentModel> results = new ArrayList<StudentModel>();

        private HashMap<String, String> map;

        /**
         * The logging reads the first element, so the list passed in must not be empty; the list
         * is held by reference, so changes to studentResultList show up here.
         */
        public ResultListAdapter(Context context, List<StudentModel> results, HashMap<String, String> map) {

            inflater = LayoutInflater.from(context);

            this.results = results;

            this.map = map;

            Log.e("hcc", "results-->>" + results.size());
            Log.e("hcc", "studentName-->>" + results.get(0).getName());
        }

        @Override
        public int getCount() {
            Log.e("hcc", "results-->>" + results.size());
            return results.size();

        }

        @Override
        public Object getItem(int position) {

            return results.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Positions double as ids because rows carry no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.e("hcc", "studentName-->>");

            ViewHolder viewHolder = null;

            // Inflates and caches the three views only for a new row; a recycled row reuses the
            // ViewHolder stored in its tag.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.student_select_list_item, null);

                viewHolder = new ViewHolder();

                viewHolder.studentImg = (ImageView) convertView.findViewById(R.id.student_img);

                viewHolder.studentName = (TextView) convertView.findViewById(R.id.student_name);
                viewHolder.studentInfo = (TextView) convertView.findViewById(R.id.student_info);
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }
            String studentName = results.get(position).getName();
            String studentInfo = results.get(position).getInfo();
            viewHolder.studentName.setText(studentName);
            viewHolder.studentInfo.setText(studentInfo);
            Log.e("hcc", "results.get(position).getPhoto()-->>" + results.get(position).getPhoto());
            Log.e("hcc", "results.get(position).getPhoto()-->>" + results.get(position).getSex());

            // Sex 2 picks the girl placeholder; any other value, including 0 from a missing field,
            // picks the man icon.
            if (results.get(position).getSex() == 2) {
                setUserImage(results.get(position).getPhoto(), viewHolder.studentImg,
                        R.drawable.sex_girl_icon);


            } else {
                setUserImage(results.get(position).getPhoto(), viewHolder.studentImg,
                        R.drawable.sex_man_icon);


            }
            // Rows with uid 0 are greyed, matching the toast shown when such a row is tapped
            // outside friend mode.
            if (results.get(position).getUid() == 0) {
                viewHolder.studentName.setTextColor(ContextCompat.getColor(mContext, R.color.color_cbcbcb));
                viewHolder.studentInfo.setTextColor(ContextCompat.getColor(mContext, R.color.color_cbcbcb));
            } else {
                viewHolder.studentName.setTextColor(ContextCompat.getColor(mContext, R.color.black_1e));
                viewHolder.studentInfo.setTextColor(ContextCompat.getColor(mContext, R.color.gray_line));
            }

            return convertView;
        }

        class ViewHolder {
            ImageView studentImg;
            TextView studentName;
            TextView studentInfo;
        }

    }

    /**
     * Glide decodes the photo as a center-cropped bitmap and shows drawableId until it loads;
     * setResource then wraps the bitmap in a circular RoundedBitmapDrawable before it reaches the
     * ImageView.
     */
    public void setUserImage(String photoStr, final ImageView imageView, int drawableId) {
        Glide.with(this).load(photoStr).asBitmap().
                placeholder(drawableId).centerCrop().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                imageView.setImageDrawable(circularBitmapDrawable);
            }
        });
    }
}
