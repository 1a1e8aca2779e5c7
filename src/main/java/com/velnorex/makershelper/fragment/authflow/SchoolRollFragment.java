/*
 * Collects school enrolment details (campus, entrance year, degree, department and major) and
 * posts them to the server as a step of the authentication flow. Campus, entrance time and
 * education are chosen in separate picker activities started through gotoActivity, and
 * onActivityResult stores each returned display text plus the key or id that is posted. The id
 * card and name written by the real-name step are read from preferences and displayed. Next runs
 * valiData and, if it passes, fills Constant.map and calls UserHttpManager, moving an
 * AuthenticationActivity host to tab 2 on success.
 */
package com.velnorex.makershelper.fragment.authflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.AuthenticationActivity;
import com.velnorex.makershelper.activity.schoolroll.EducationListActivity;
import com.velnorex.makershelper.activity.schoolroll.EntranceTimeActivity;
import com.velnorex.makershelper.activity.schoolroll.SchoolListActivity;
import com.velnorex.makershelper.fragment.BaseFragment;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class SchoolRollFragment extends BaseFragment {
    private TextView tv_school_addr, tv_entrance_time, tv_education;
    private TextView tv_idcard, tv_name;
    private LinearLayout ll_school_addr, ll_entrance_time, ll_et_education;
    private EditText et_college, et_major;
    private Button btn_next;
    /**
     * newInstance casts its context to AuthenticationActivity, so another context type throws a
     * ClassCastException.
     */
    public static AuthenticationActivity authenticationActivity;

    private Map<String, String> map;
    /**
     * Stays 0 until the school picker returns an id, and is posted as the "campus" value.
     */
    private int campusId;

    /**
     * Start empty so valiData treats entrance time and education as unchosen until
     * onActivityResult fills them.
     */
    private String timekey = "";
    private String educationkey = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schoolroll, container,
                false);
        // Keeps the soft keyboard hidden when this step is shown, since most of its fields are
        // filled through pickers.
        getActivity()
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView(view);
        initListener();
        return view;
    }

    public static SchoolRollFragment newInstance(Context mContext) {
        SchoolRollFragment schoolRollFragment = new SchoolRollFragment();
        authenticationActivity = (AuthenticationActivity) mContext;
        return schoolRollFragment;
    }

    private void initView(View view) {
        map = new HashMap<String, String>();
        ll_school_addr = (LinearLayout) view
                .findViewById(R.id.ll_school_addr);
        ll_entrance_time = (LinearLayout) view
                .findViewById(R.id.ll_entrance_time);
        ll_et_education = (LinearLayout) view
                .findViewById(R.id.ll_et_education);
        tv_school_addr = (TextView) view
                .findViewById(R.id.et_school_addr);
        tv_entrance_time = (TextView) view
                .findViewById(R.id.et_entrance_time);
        tv_education = (TextView) view.findViewById(R.id.et_education);
        tv_idcard = (TextView) view.findViewById(R.id.tv_idcard);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        et_college = (EditText) view.findViewById(R.id.et_college);
        et_major = (EditText) view.findViewById(R.id.et_major);
        btn_next = (Button) view.findViewById(R.id.btn_next);
        String codeid = VelnoRexPre.getPref(getActivity(), "codeid", "");
        String realid = VelnoRexPre.getPref(getActivity(), "realid", "");
        // The card id is displayed through Utils.miXian rather than as stored; both values come
        // from preferences set by RealNameFragment.
        tv_idcard.setText(Utils.miXian(codeid));
        tv_name.setText(realid);

    }

    private void initListener() {
        ll_school_addr.setOnClickListener(this);
        ll_entrance_time.setOnClickListener(this);
        ll_et_education.setOnClickListener(this);
        btn_next.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if (valiData()) {
                    PostSchoolRollData();
                }
                break;
            case R.id.ll_school_addr:
                gotoActivity(SchoolListActivity.class, 1);
                break;
            case R.id.ll_entrance_time:
                gotoActivity(EntranceTimeActivity.class, 2);
                break;
            case R.id.ll_et_education:
                gotoActivity(EducationListActivity.class, 3);
                break;
        }

    }

    /**
     * 校验输入数据
     */
    private boolean valiData() {
        // The first branch fires only when time, education, department and major are all empty,
        // and it ignores the school name; otherwise fields are checked one by one. For example,
        // with only the department filled, the first branch is skipped and the empty school name
        // shows the campus message.
        boolean valid = false;
        String college = Utils.vToString(et_college);
        String major = Utils.vToString(et_major);
        String schoolName = Utils.vToString(tv_school_addr);
        if ((timekey == null || "".equals(timekey))
                && (educationkey == null || "".equals(educationkey))
                && (college == null || "".equals(college))
                && (major == null || "".equals(major))) {
            Toast.makeText(getActivity(), "内容不能为空", Toast.LENGTH_SHORT).show();
        } else if (schoolName == null || "".equals(schoolName)) {
            Toast.makeText(getActivity(), "校区不能为空", Toast.LENGTH_SHORT).show();
        } else if (timekey == null || "".equals(timekey)) {
            Toast.makeText(getActivity(), "入学时间不能为空", Toast.LENGTH_SHORT).show();
        } else if (educationkey == null || "".equals(educationkey)) {
            Toast.makeText(getActivity(), "学历不能为空", Toast.LENGTH_SHORT).show();
        } else if (college == null || "".equals(college)) {
            Toast.makeText(getActivity(), "院系不能为空", Toast.LENGTH_SHORT).show();
        } else if (major == null || "".equals(major)) {
            Toast.makeText(getActivity(), "专业不能为空", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    private void PostSchoolRollData() {
        showProgressDialog();
        // Constant.map is a static map reached through the class, so it is cleared before filling
        // to keep keys from an earlier request out of this one.
        Constant.map.clear();
        Constant.map.put("campus", "" + campusId);
        Constant.map.put("enterYear", timekey);
        Constant.map.put("degree", educationkey);
        Constant.map.put("department", Utils.vToString(et_college));
        Constant.map.put("major", Utils.vToString(et_major));
        // Both callbacks dismiss the progress dialog first; failure shows the server message, and
        // success advances only when the host is an AuthenticationActivity.
        UserHttpManager.getInstance().PostSchoolRollData(Constant.map,
                new BaseHttpManager.OnRequestLinstener<Object>() {
                    @Override
                    public void onRequestFail(String msg) {
                        dismissProgressDialog();
                        CustomToast.makeText(getActivity(), msg);
                    }

                    @Override
                    public void onRequestSuccess(Object data) {
                        dismissProgressDialog();
                        if (getActivity() instanceof AuthenticationActivity) {
                            ((AuthenticationActivity) getActivity()).setTabSelection(2);
                        }
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches on the result code, using the same numbers 1, 2 and 3 that onClick passes to
        // gotoActivity for the school, entrance-time and education pickers.
        switch (resultCode) {
            case 1:
                if (data.getExtras() != null) {
                    String schoolName = data.getExtras().getString("schoolName");
                    // Bundle.getInt returns 0 when the key is absent, so campusId then falls back
                    // to 0.
                    campusId = data.getExtras().getInt("campusId");
                    tv_school_addr.setText(schoolName);
                }
                break;
            case 2:
                if (data.getExtras() != null) {
                    String time = data.getExtras().getString("time");
                    // The display text fills the view while the key is kept separately for posting
                    // as "enterYear".
                    timekey = data.getExtras().getString("timekey");
                    tv_entrance_time.setText(time);
                }
                break;
            case 3:
                if (data.getExtras() != null) {
                    String education = data.getExtras().getString("education");
                    // Likewise the key, not the shown text, is posted as "degree".
                    educationkey = data.getExtras().getString("educationkey");
                    tv_education.setText(education);
                }

                break;
        }
    }
}
