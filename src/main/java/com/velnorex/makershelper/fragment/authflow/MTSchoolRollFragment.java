/*
 * Drives the school-roll step of a tabbed authentication flow: campus, entrance year, degree,
 * department and major. On view creation it loads the saved AuthenticationModel from the local
 * database by the stored "codeid" pref, shows its values and requests two dictionary lists that
 * feed the entrance-time and degree popups. Choices from the popups and from the school list
 * screen write codes into the model. The next button saves and validates the model, then hands it
 * to the host activity and switches to tab 3. The back button stores the step and switches back
 * through the tabs. Requests share the static Constant.map, and the host activity is held in a
 * static field.
 */
package com.velnorex.makershelper.fragment.authflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.velnorex.makershelper.activity.MTAuthFlowLineActivity;
import com.velnorex.makershelper.activity.schoolroll.SchoolListActivity;
import com.velnorex.makershelper.db.MTMakerDataBaseHelper;
import com.velnorex.makershelper.entity.bean.AuthenticationModel;
import com.velnorex.makershelper.entity.mall.Dictionary;
import com.velnorex.makershelper.fragment.BaseFragment;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.pop.MTPopEnstanceTime;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.NameAuth;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class MTSchoolRollFragment extends BaseFragment {

    private LinearLayout ll_school_addr, ll_entrance_time, ll_et_education;
    private TextView tv_school_addr, tv_entrance_time;
    private TextView tv_education;
    private EditText et_college;
    private EditText et_major;
    private Button btn_next;
    /**
     * Unlike the local of the same name in valiData, this field is not read in the shown code.
     */
    private String edCollegeStr;//学院
    private String etMajorStr;//专业
    private Button btn_back_step;
    private List<Dictionary> educationes;
    private List<Dictionary> entranceTimes;
    private Map<String, String> map;
    /**
     * Entrance-year key from result code 2 in onActivityResult; sent as "enterYear" by
     * PostSchoolRollData. It stays "" until such a result arrives.
     */
    private String timekey = "";
    /**
     * Degree key from result code 3 in onActivityResult; sent as "degree" by PostSchoolRollData,
     * and "" until then.
     */
    private String educationkey = "";
    public AuthenticationModel mAuthenticationModel;
    private TextView tv_idcard;
    private TextView tv_name;
    /**
     * Campus id from result code 1 in onActivityResult; also copied into the model as the school
     * name code.
     */
    private int campusId;
    /**
     * Static host reference used by onClick and the request callbacks to switch tabs. It is set by
     * both newInstance and onAttach.
     */
    public static MTAuthFlowLineActivity authenticationActivity;
    private MTPopEnstanceTime popDistribution;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The model must be loaded before initView, because initView reads it right away to fill
        // every field.
        View view = inflater.inflate(R.layout.mt_fragment_schoolroll, container, false);
        // Keeps the keyboard from opening on entry, so it does not cover the form while the two
        // EditTexts are pre-filled.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        String codeid = VelnoRexPre.getPref(getActivity(), "codeid", "");
        mAuthenticationModel = MTMakerDataBaseHelper.getInstants().findAuthenticationByCardId(codeid);
        initView(view);
        initListener();
        initData();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        authenticationActivity = (MTAuthFlowLineActivity) context;
    }

    @Override
    public void onDetach() {
        // Cleared only when it still points at this fragment's activity, so a newer activity set
        // through newInstance is not wiped by an older detach.
        if (authenticationActivity == getActivity()) {
            authenticationActivity = null;
        }
        super.onDetach();
    }

    public static MTSchoolRollFragment newInstance(Context context) {
        MTSchoolRollFragment fragment = new MTSchoolRollFragment();
        authenticationActivity = (MTAuthFlowLineActivity) context;
        return fragment;
    }

    private void initView(View view) {
        map = new HashMap<String, String>();
        entranceTimes = new ArrayList<Dictionary>();
        educationes = new ArrayList<Dictionary>();
        ll_school_addr = (LinearLayout) view.findViewById(R.id.ll_school_addr);
        ll_entrance_time = (LinearLayout) view.findViewById(R.id.ll_entrance_time);
        ll_et_education = (LinearLayout) view.findViewById(R.id.ll_et_education);
        tv_school_addr = (TextView) view.findViewById(R.id.et_school_addr);
        tv_entrance_time = (TextView) view.findViewById(R.id.et_entrance_time);
        tv_education = (TextView) view.findViewById(R.id.et_education);
        tv_idcard = (TextView) view.findViewById(R.id.tv_idcard);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        et_college = (EditText) view.findViewById(R.id.et_college);
        et_major = (EditText) view.findViewById(R.id.et_major);
        btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_back_step = (Button) view.findViewById(R.id.btn_back_step);
        // The id-card text shown is the raw "codeid" pref, the same key used to look the model up.
        String codeid = VelnoRexPre.getPref(getActivity(), "codeid", "");
        VelnoRexPre.getPref(getActivity(), "realid", "");
        tv_idcard.setText(codeid);
        tv_name.setText(mAuthenticationModel.getmRealName());
        tv_school_addr.setText(mAuthenticationModel.getmSchoolName());
        tv_entrance_time.setText(mAuthenticationModel.getmEnterSchoolDate());
        tv_education.setText(mAuthenticationModel.getmEductionalType());
        et_college.setText(mAuthenticationModel.getmProfessionName());
        et_major.setText(mAuthenticationModel.getmDepartMentName());
        // The "a123e" pref holds the furthest step reached. Below 3 this step has not been
        // completed, so next starts disabled. For example, a stored 2 disables it until the user
        // types in the department or major field and TextListener enables it; a stored 3 or more
        // enables it at once.
        int oldStep = VelnoRexPre.getPref(getActivity(), "a123e", 0);
        if (3 > oldStep) {
            btn_next.setEnabled(false);
        } else {
            btn_next.setEnabled(true);
        }
    }

    private void initListener() {
        ll_school_addr.setOnClickListener(this);
        ll_entrance_time.setOnClickListener(this);
        ll_et_education.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_back_step.setOnClickListener(this);
        // Each field gets its own watcher. Any edit in either field enables next, whatever the
        // text is.
        et_college.addTextChangedListener(new TextListener());
        et_major.addTextChangedListener(new TextListener());
    }

    private void initData() {
        // Each request clears the shared Constant.map and fills it just before its own call, so
        // the two calls can run one after the other without mixing parameters.
        getRntraceTimeList();// 获取入学时间列表
        getEducationList();//获取学历列表
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                //  更新数据库
                MTMakerDataBaseHelper.getInstants().saveOrUpdateAuthentication(mAuthenticationModel);
                if (valiData()) {
                    mAuthenticationModel.setmSchoolName(Utils.vToString(tv_school_addr));
                    mAuthenticationModel.setmEnterSchoolDate(tv_entrance_time.getText().toString().trim());
                    mAuthenticationModel.setmEductionalType(tv_education.getText().toString().trim());
                    mAuthenticationModel.setmProfessionName(Utils.vToString(et_college));//学院
                    mAuthenticationModel.setmDepartMentName(Utils.vToString(et_major));//专业
                    // The step is only raised to 3, never lowered. A user who already reached a
                    // later step keeps that higher value.
                    int oldStep = VelnoRexPre.getPref(getActivity(), "a123e", 0);
                    if (3 > oldStep) {
                        mAuthenticationModel.setmCurrentStep(3);
                    }
                    // 每进一步就更新一次数据库
                    MTMakerDataBaseHelper.getInstants().saveOrUpdateAuthentication(mAuthenticationModel);
                    // The host activity receives the updated model before the tab change, so the
                    // next tab works from these values.
                    authenticationActivity.setAuthenModel(mAuthenticationModel);
                    authenticationActivity.setTabSelection(3);
                }
                break;
            case R.id.ll_school_addr:
                gotoActivity(SchoolListActivity.class, 1);
                break;
            case R.id.ll_entrance_time:
                // The popup opens only after getRntraceTimeList has filled the list. Until the
                // response arrives, or if it fails or comes back empty, a tap does nothing.
                if (entranceTimes != null && entranceTimes.size() > 0) {
                    popDistribution = new MTPopEnstanceTime(getActivity(), "入学时间", entranceTimes, new MTPopEnstanceTime.ItemListener() {
                        @Override
                        public void setDic(String dic, int dicId) {
                            tv_entrance_time.setText(dic);
                            // Only the picked dictionary id is kept in the model; the shown text
                            // goes to the TextView and is copied into the model on next.
                            mAuthenticationModel.setEnterSchoolTimeCode(dicId);
                        }
                    });
                    popDistribution.show(v);
                }
                break;
            case R.id.ll_et_education:
                if (educationes != null && educationes.size() > 0) {
                    popDistribution = new MTPopEnstanceTime(getActivity(), "选择学历", educationes, new MTPopEnstanceTime.ItemListener() {
                        @Override
                        public void setDic(String dic, int dicId) {
                            tv_education.setText(dic);
                            mAuthenticationModel.setEductionalTypeCode(dicId);
                        }
                    });
                    popDistribution.show(v);
                }
                break;
            /**
             * 返回上一步
             */
            case R.id.btn_back_step:
                // The model's current step is written back to the "a123e" pref, so the earlier tab
                // reads the progress held in memory.
                int authStep = mAuthenticationModel.getmCurrentStep();
                //  返回上一步的时候
                VelnoRexPre.setPref(getActivity(), "a123e", authStep);
                // Tab 0 is selected before tab 1. The target tab is then shown through a real
                // switch even if tab 1 was already the selected one.
                authenticationActivity.setTabSelection(0);
                authenticationActivity.setTabSelection(1);
                break;
            default:
                break;
        }
    }

    //  验证校验
    private boolean valiData() {
        String edCollegeStr = Utils.vToString(et_college);
        String etMajorStr = Utils.vToString(et_major);
        Utils.vToString(tv_school_addr);
        String codeid = VelnoRexPre.getPref(getActivity(), "codeid", "");
        // This local model is loaded fresh from the database and shadows the field. The three
        // codes checked below are therefore the ones persisted by the save at the top of the
        // next-button branch.
        AuthenticationModel mAuthenticationModel = MTMakerDataBaseHelper.getInstants().findAuthenticationByCardId(codeid);
        int timekey = mAuthenticationModel.getEnterSchoolTimeCode();
        int educationkey = mAuthenticationModel.getEductionalTypeCode();
        int schoolNameCode = mAuthenticationModel.getSchoolNameCode();
        // The outer test catches an almost blank form. When no code is positive and the major is
        // empty, only the general "content empty" toast shows. Otherwise the inner checks run in
        // form order.
        if ((timekey > 0 && !"".equals(timekey))
                || (educationkey > 0 && !"".equals(educationkey))
                || (schoolNameCode > 0 && !"".equals(schoolNameCode))
                || (etMajorStr != null && !"".equals(etMajorStr))) {
            // Checks run in the order campus, entrance time, degree, department, major, and the
            // first one that fails gives the message. For example, with school code 5 and time
            // code 0, the toast says the entrance time is empty. The degree and later fields are
            // not checked.
            if (schoolNameCode > 0 && !"".equals(schoolNameCode)) {
                if (timekey > 0 && !"".equals(timekey)) {
                    if (educationkey > 0 && !"".equals(educationkey)) {
                        if (edCollegeStr != null && !"".equals(edCollegeStr)) {
                            // NameAuth checks the content of the department name only after it is
                            // known to be non-empty. The major gets the same check below.
                            if (!NameAuth.isAuthName(edCollegeStr)) {
                                Toast.makeText(getActivity(), "院系名称不合法", Toast.LENGTH_SHORT).show();
                            } else {
                                if (etMajorStr != null && !"".equals(etMajorStr)) {
                                    if (!NameAuth.isAuthName(etMajorStr)) {
                                        Toast.makeText(getActivity(), "专业名称不合法", Toast.LENGTH_SHORT).show();
                                    } else {
                                        return true;
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "专业不能为空", Toast.LENGTH_SHORT).show();
                                }

                            }
                        } else {
                            Toast.makeText(getActivity(), "院系不能为空", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "学历不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "入学时间不能为空", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "校区不能为空", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getActivity(), "内容不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        return false;
    }


    private void PostSchoolRollData() {
        showProgressDialog();
        // The shared map is cleared first so no keys from the dictionary requests, such as
        // "dictId", go out with this post.
        Constant.map.clear();
        // campusId is sent as a string, so "0" is sent if no school result has arrived yet.
        Constant.map.put("campus", campusId + "");
        Constant.map.put("enterYear", timekey);
        Constant.map.put("degree", educationkey);
        Constant.map.put("department", Utils.vToString(et_college));
        Constant.map.put("major", Utils.vToString(et_major));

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
                        // On success the flow moves to tab 2. The next button instead goes to tab
                        // 3 without this request.
                        authenticationActivity.setTabSelection(2);
                    }
                });
    }

    /**
     * 获取入学时间
     */
    private void getRntraceTimeList() {
        showProgressDialog();
        Constant.map.clear();
        // "enterYear" selects which dictionary the server returns; "degree" does the same in
        // getEducationList.
        Constant.map.put("dictId", "enterYear");
        UserHttpManager.getInstance().getEntraceTimeList(Constant.map,
                new BaseHttpManager.OnRequestLinstener<Dictionary.DictionaryList>() {

                    @Override
                    public void onRequestFail(String msg) {
                        dismissProgressDialog();
                        CustomToast.makeText(getActivity(), msg);
                    }

                    @Override
                    public void onRequestSuccess(Dictionary.DictionaryList data) {
                        dismissProgressDialog();
                        // An empty or missing response leaves the earlier list in place instead of
                        // clearing it, so the popup keeps its last good choices.
                        if (data != null && data.getData().size() > 0) {
                            entranceTimes.clear();
                            entranceTimes.addAll(data.getData());
                        }
                    }
                });
    }

    /**
     * 获取学历列表
     */
    private void getEducationList() {
        showProgressDialog();
        Constant.map.clear();
        Constant.map.put("dictId", "degree");
        UserHttpManager.getInstance().getEducationList(Constant.map,
                new BaseHttpManager.OnRequestLinstener<Dictionary.DictionaryList>() {

                    @Override
                    public void onRequestFail(String msg) {
                        dismissProgressDialog();
                        CustomToast.makeText(getActivity(), msg);
                    }

                    @Override
                    public void onRequestSuccess(Dictionary.DictionaryList data) {
                        dismissProgressDialog();
                        if (data != null && data.getData().size() > 0) {
                            educationes.clear();
                            educationes.addAll(data.getData());
                        }
                    }
                });
    }

    /**
     * 返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch follows the result code set by the returning screen, not the request code.
        // Code 1 carries the school and campus id; codes 2 and 3 carry the entrance time and
        // degree with their keys.
        switch (resultCode) {
            case 1:
                if (data.getExtras() != null) {
                    String schoolName = data.getExtras().getString(
                            "schoolName");
                    // getInt returns 0 when "campusId" is absent, which valiData then treats as no
                    // campus chosen.
                    campusId = data.getExtras().getInt("campusId");
                    tv_school_addr.setText(schoolName);
                    // The campus id is copied into the model so the next-button save persists it
                    // and valiData finds a positive school code.
                    mAuthenticationModel.setSchoolNameCode(campusId);
                }
                break;
            case 2:
                if (data.getExtras() != null) {
                    String time = data.getExtras().getString(
                            "time");
                    timekey = data.getExtras().getString(
                            "timekey");
                    tv_entrance_time.setText(time);
                }

                break;
            case 3:
                if (data.getExtras() != null) {
                    String education = data.getExtras().getString(
                            "education");
                    educationkey = data.getExtras().getString(
                            "educationkey");
                    tv_education.setText(education);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only onTextChanged acts; it enables next on any change, which unlocks the button that
     * initView disabled below step 3.
     */
    class TextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            btn_next.setEnabled(true);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
