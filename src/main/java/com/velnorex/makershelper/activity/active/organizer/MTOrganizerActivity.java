/*
 * Shows an organization tree (a root, then departments, majors, classes and students) as a flat
 * expandable list, and lets the user pick people into a selection kept in
 * HelperApplication.courseArrayList. On start the activity builds its views and listeners, then
 * fetches the root. createTree appends the root to courseList and loads its first child level.
 * Each adapter callback requests the next level and hands the reply to the adapter's dispatchClick
 * with a depth number from 1 to 4. Every change to the selection redraws the chips above the list
 * through showSelectName.
 */
package com.velnorex.makershelper.activity.active.organizer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.mycenter.UserDetailInfoActivity;
import com.velnorex.makershelper.adapter.active.MTOrganizeRecycleAdapter;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.entity.active.Course;
import com.velnorex.makershelper.entity.active.OrganizerModel;
import com.velnorex.makershelper.entity.active.UniversityDpModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.animator.DividerItemDecoration;
import com.velnorex.makershelper.widget.animator.TreeAnimator;

import java.util.LinkedList;

/**
 * Also acts as the item listener for the adapter, so every tree expansion and selection callback
 * lands in this class.
 */
public class MTOrganizerActivity extends BaseActivity implements MTOrganizeRecycleAdapter.OnItemListener {

    private TextView mBackTv, mTitleTv;

    private Button commit_name_btn;
    private EditText sh;


    private RecyclerView mRecyclerView;

    /**
     * Flat list that backs the adapter. The adapter gets this same instance, so nodes added here
     * show up after notifyDataSetChanged.
     */
    private LinkedList<Course> courseList = new LinkedList<Course>();

    private MTOrganizeRecycleAdapter mMTOrganizeRecycleAdapter;


    private LinearLayout student_name_layout;

    private LinearLayout add_name_layout;

    /**
     * Number of selected-name chips per row, and also the divisor used for each chip's width.
     */
    private int WEIGHT = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizer_layout);
        initView();
        initListener();
        initDate();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // When coming back, for example from the search screen, the shared selection may have
        // changed, so the chips and the list are redrawn. This only happens when something is
        // selected.
        if (HelperApplication.courseArrayList != null && HelperApplication.courseArrayList.size() > 0) {
            showSelectName();
            mMTOrganizeRecycleAdapter.notifyDataSetChanged();
        }
    }

    private void initDate() {
        // With no network the request is never sent, so the list stays empty until the activity is
        // opened again.
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
            return;
        }

        UserHttpManager.getInstance().getUniversity(null, new BaseHttpManager.OnRequestLinstener<OrganizerModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(OrganizerModel data) {
                // Builds the root node from the reply. The adapter is then told to redraw, because
                // courseList was changed directly.
                createTree(null, data);
                mMTOrganizeRecycleAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * view 初始化方法
     */

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);

        mTitleTv.setText("选择团队组织");


        commit_name_btn = (Button) findViewById(R.id.commit_name_btn);
        sh = (EditText) findViewById(R.id.sh);

        student_name_layout = (LinearLayout) findViewById(R.id.student_name_layout);
        add_name_layout = (LinearLayout) findViewById(R.id.add_name_layout);


        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_layout);
        // The tree animator and divider apply to every row the adapter inserts when a node
        // expands.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL_LIST));

        mRecyclerView.setItemAnimator(new TreeAnimator());
        mMTOrganizeRecycleAdapter = new MTOrganizeRecycleAdapter(this, courseList);
        mRecyclerView.setAdapter(mMTOrganizeRecycleAdapter);

    }

    /**
     * 初始化事件
     */
    private void initListener() {
        mBackTv.setOnClickListener(this);
        mMTOrganizeRecycleAdapter.setOnClickItemListener(this);
        sh.setOnClickListener(this);
        commit_name_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sh:
                gotoActivity(MTSearchActivity.class);
                break;
            case R.id.tv_title_left:
                // Back clears the whole application-wide selection before closing. The commit
                // button only closes, which leaves the picks in HelperApplication.courseArrayList.
                HelperApplication.getInstance().removeAllCourse();
                finish();

                break;
            case R.id.commit_name_btn:
                finish();
                break;
        }
    }


    /**
     * 创建第一层列表方法
     */
    private void createTree(Course container, OrganizerModel organizerModel) {

        // A null reply adds nothing, and no child level is requested.
        if (organizerModel != null) {
            LinkedList<Course> tree = new LinkedList<Course>();
            Course course = new Course();
            course.setId(organizerModel.getId());
            course.setName(organizerModel.getName());
            // The root sits at level 0 and starts collapsed. Its children are fetched right away
            // by getDeparmentDate.
            course.setLevel(0);
            course.setOpen(false);
            course.setCount(organizerModel.getCount());
            course.setCurrentLevel(0);
            course.setParentId(organizerModel.getParentId());
            course.setUid(-1);
            tree.add(course);

            courseList.add(course);

            getDeparmentDate(course);
        }
    }

    @Override
    public void onLoadSchool(Course course) {
        getDeparmentDate(course);
    }

    @Override
    public void onLoadDepartMent(Course course) {
        getUniversityMajor(course);

    }

    @Override
    public void onLoadMajor(Course course) {
        getUniversityClass(course);

    }

    @Override
    public void onLoadClass(Course course) {
        getUniversityStudent(course);
    }

    @Override
    public void onClickItem(Course course) {
        Bundle bundle = new Bundle();
        // A uid of 0 is passed on as -1, while any other value is passed unchanged. For example,
        // uid 0 becomes hisUid -1 and uid 57 stays 57.
        if(course.getUid() == 0){
            bundle.putInt("hisUid", -1);
        }else{
            bundle.putInt("hisUid", course.getUid());
        }
        bundle.putString("userName", course.getName());
        gotoActivity(UserDetailInfoActivity.class, bundle);
    }

    @Override
    public void onSelect(Course course) {

        if (course != null) {
            // Compares the picked node with the uid stored in preferences, which defaults to -1. A
            // match is refused with a toast, so the user cannot add themselves.
            int userId = VelnoRexPre.getPref(this, "uid", -1);
            if (course.getUid() == userId) {
                CustomToast.makeText(this, this.getString(R.string.tv_select_self_error));
            } else {
                // The selection lives on the application object, not in this activity, so it
                // outlives this screen.
                HelperApplication.getInstance().addCourseList(course);
                showSelectName();
            }
        }
    }

    @Override
    public void onUnSelect(Course course) {
        if (course != null) {
            // The chips are redrawn even when the course is null, which keeps the view in step
            // with the shared list.
            HelperApplication.getInstance().removeWithCourse(course);
        }
        showSelectName();
    }



    /**
     * @描述 生成图片的容器
     */

    public LinearLayout createImageLayout() {
        LinearLayout iamgeLayout = new LinearLayout(this);
        iamgeLayout.setOrientation(LinearLayout.HORIZONTAL);
        return iamgeLayout;
    }

    /**
     * @param weight 每个view站的比重
     * @描述 动态加载view
     */
    public View createView(int weight, final Course course) {
        //创建水平方向的线性布局
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        /**
         * Width
         */
        int W = getWindowManager().getDefaultDisplay().getWidth();

        W = W - 100;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                W / weight,
                LinearLayout.LayoutParams.WRAP_CONTENT//设置图片的长与宽
        );
        lp.setMargins(13, 13, 13, 13);//设置组件之间的间隔
        linearLayout.setLayoutParams(lp);//添加组件参数


        LinearLayout.LayoutParams lpm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        View view = LayoutInflater.from(this).inflate(R.layout.active_add_name, null);
        view.setLayoutParams(lpm);

        TextView tv = (TextView) view.findViewById(R.id.content_tv);
        ImageView deleteImage = (ImageView) view.findViewById(R.id.delete_image);


        tv.setText(course.getName());

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips the removal when nothing is selected.
                if (HelperApplication.courseArrayList != null && HelperApplication.courseArrayList.size() > 0) {


                    HelperApplication.getInstance().removeWithCourse(course);
                    showSelectName();

                    // After a chip is deleted, the adapter is told through changeSelect, so the
                    // row's selected state in the list can follow the removal made here.
                    mMTOrganizeRecycleAdapter.changeSelect();
                }
            }
        });

        linearLayout.addView(view);

        return linearLayout;
    }

    /**
     * @示意 显示人员信息
     */

    private void showSelectName() {

        // An empty selection hides the whole chip area.
        if (HelperApplication.courseArrayList != null && HelperApplication.courseArrayList.size() == 0) {
            add_name_layout.setVisibility(View.GONE);
        } else {
            add_name_layout.setVisibility(View.VISIBLE);
            LinearLayout linearLayout = null;
            // The chip area is rebuilt from scratch each time, so removed entries disappear and no
            // chip is added twice.
            student_name_layout.removeAllViews();

            //循环将图片加入
            for (int i = 0; i < HelperApplication.courseArrayList.size(); i++) {
                // A new horizontal row starts at every multiple of WEIGHT. For example, with 6
                // names, rows start at i = 0 and i = 4, so the first row holds 4 chips and the
                // second holds 2.
                if (i % WEIGHT == 0) {
                    //当需要显示的缩略图的个数超过原来的数量 那么生成一个新的容器
                    linearLayout = createImageLayout();
                    student_name_layout.addView(linearLayout);
                }
                View columnLinearLayout = createView(WEIGHT, HelperApplication.courseArrayList.get(i));
                if (linearLayout != null) {
                    linearLayout.addView(columnLinearLayout);
                }

            }
        }
    }

    /**
     * 获取系
     */

    private void getDeparmentDate(final Course course) {
        // Requests departments with no parameters, so the reply does not depend on which course
        // was expanded. The reply is inserted under that course at depth 1.
        UserHttpManager.getInstance().getDepartMent(null, new BaseHttpManager.OnRequestLinstener<UniversityDpModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTOrganizerActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(UniversityDpModel data) {

                // dispatchClick inserts the reply's children under the course inside courseList.
                // Its boolean result is only logged here.
                if (mMTOrganizeRecycleAdapter.dispatchClick(courseList, course, data, 1)) {
                    Log.e("hcc", "还有数据--》》》》" + course.getName());
                } else {
                    Log.e("hcc", "已经在最后一层了--》》》》" + course.getName());
                }

            }
        });
    }


    /**
     * 获取专业
     */

    private void getUniversityMajor(final Course course) {
        // Request parameters go into the shared Constant.map. It is cleared first so that keys
        // from an earlier level are not sent with this request.
        Constant.map.clear();
        Constant.map.put("departmentId", course.getId() + "");
        UserHttpManager.getInstance().getUniversityMajor(Constant.map, new BaseHttpManager.OnRequestLinstener<UniversityDpModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTOrganizerActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(UniversityDpModel data) {
                // Majors are inserted at depth 2.
                if (mMTOrganizeRecycleAdapter.dispatchClick(courseList, course, data, 2)) {
                    Log.e("hcc", "还有数据--》》》》" + course.getName());
                } else {
                    Log.e("hcc", "已经在最后一层了--》》》》" + course.getName());
                }

            }
        });
    }

    /**
     * 获取班级
     */
    private void getUniversityClass(final Course course) {
        Constant.map.clear();
        // Classes are keyed by the id of the major that was expanded.
        Constant.map.put("majorId", course.getId() + "");

        UserHttpManager.getInstance().getUniversityClass(Constant.map, new BaseHttpManager.OnRequestLinstener<UniversityDpModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTOrganizerActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(UniversityDpModel data) {
                // Classes are inserted at depth 3.
                if (mMTOrganizeRecycleAdapter.dispatchClick(courseList, course, data, 3)) {
                    Log.e("hcc", "还有数据--》》》》" + course.getName());
                } else {
                    Log.e("hcc", "已经在最后一层了--》》》》" + course.getName());
                }
            }
        });
    }


    /**
     * 获取班级下的学生
     */
    private void getUniversityStudent(final Course course) {
        Constant.map.clear();
        // Students are keyed by the id of the class that was expanded.
        Constant.map.put("clazzId", course.getId() + "");

        UserHttpManager.getInstance().getUniversityStudent(Constant.map, new BaseHttpManager.OnRequestLinstener<UniversityDpModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTOrganizerActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(UniversityDpModel data) {

                // Students are the deepest level, inserted at depth 4. These are the nodes whose
                // uid is used by onSelect and onClickItem.
                if (mMTOrganizeRecycleAdapter.dispatchClick(courseList, course, data, 4)) {
                    Log.e("hcc", "还有数据--》》》》" + course.getName());
                } else {
                    Log.e("hcc", "已经在最后一层了--》》》》" + course.getName());
                }

            }
        });
    }
}
