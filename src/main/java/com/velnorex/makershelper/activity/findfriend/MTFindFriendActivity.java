/*
 * Lets the user browse a school hierarchy (university, department, major, class, student) as an
 * expanding tree and open a student's profile, or jump to search. On start, one university record
 * becomes the root node of a flat list that the adapter shares and displays. Department data for
 * that root is fetched straight away. When a node is tapped, the adapter calls back one of the
 * onLoad methods, which request the next level's children keyed by the node id. Each response is
 * handed to the adapter's dispatchClick together with the shared list and the child level number.
 */
package com.velnorex.makershelper.activity.findfriend;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.active.organizer.MTSearchActivity;
import com.velnorex.makershelper.activity.mycenter.UserDetailInfoActivity;
import com.velnorex.makershelper.adapter.findfriend.MTFindFriendAdapter;
import com.velnorex.makershelper.entity.active.Course;
import com.velnorex.makershelper.entity.active.OrganizerModel;
import com.velnorex.makershelper.entity.active.UniversityDpModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.animator.DividerItemDecoration;
import com.velnorex.makershelper.widget.animator.TreeAnimator;

import java.util.LinkedList;

/**
 * 用户好友查找界面
 */
public class MTFindFriendActivity extends BaseActivity implements MTFindFriendAdapter.OnClickItemLoadShow {
    private TextView mBackTv;

    private TextView mTitleTv;

    private EditText sh;

    private RecyclerView mRecyclerView;

    private MTFindFriendAdapter mtFindFriendAdapter;

    /**
     * Flat list that holds every visible node of the tree. The same instance is given to the
     * adapter, so adding to it here changes what the adapter shows.
     */
    private LinkedList<Course> courseList = new LinkedList<>();  //0级大学   1 院系   2 专业   3 班级    4 学生

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friend_layout);
        initView();
        initListener();
        // Must come after initView, because the request callback writes into courseList and
        // notifies the adapter created there.
        initDate();
    }


    /**
     * 控件初始化
     */
    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("找朋友");
        sh = (EditText) findViewById(R.id.sh);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_layout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(MTFindFriendActivity.this, DividerItemDecoration.VERTICAL_LIST));
        mRecyclerView.setItemAnimator(new TreeAnimator());
        // The adapter receives this activity's own list instance instead of a copy of the data.
        mtFindFriendAdapter = new MTFindFriendAdapter(this, courseList);
        mRecyclerView.setAdapter(mtFindFriendAdapter);
    }

    /**
     * 点击事件初始化
     */
    private void initListener() {
        mBackTv.setOnClickListener(this);
        sh.setOnClickListener(this);
        mtFindFriendAdapter.setOnClickItemLoadShow(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sh: //搜索点击
                Bundle bundle = new Bundle();
                // Tells the search screen it was opened from friend finding rather than from its
                // other callers.
                bundle.putBoolean("isFriendFriend", true);
                gotoActivity(MTSearchActivity.class, bundle);
                break;
            case R.id.tv_title_left: //返回键点击
                finish();
                break;
        }
    }

    /**
     * 请求数据
     */
    private void initDate() {
        // Without a network connection, no request is made and the tree stays empty.
        if (!Utils.netWorkAvaiable(mContext)) {
            CustomToast.makeText(mContext, mContext.getResources().getString(R.string.null_network));
        } else {
            UserHttpManager.getInstance().getUniversity(null, new BaseHttpManager.OnRequestLinstener<OrganizerModel>() {
                @Override
                public void onRequestFail(String msg) {
                    CustomToast.makeText(mContext, msg);
                }

                @Override
                public void onRequestSuccess(OrganizerModel data) {
                    // The root has no parent node, so null is passed as the container.
                    createTree(null, data);
                    mtFindFriendAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 创建最外层Item集合
     */
    private void createTree(Course container, OrganizerModel organizerModel) {
        if (organizerModel != null) {
            LinkedList<Course> tree = new LinkedList<>();
            Course course = new Course();
            course.setId(organizerModel.getId());
            course.setName(organizerModel.getName());
            course.setLevel(0);
            course.setOpen(false);
            course.setCount(organizerModel.getCount());
            course.setCurrentLevel(0);
            course.setParentId(organizerModel.getParentId());
            // The root gets uid -1; uid is only read when a node is opened as a user in
            // onClickItem.
            course.setUid(-1);
            tree.add(course);
            // Only the root is added to courseList here; deeper levels are inserted later through
            // dispatchClick.
            courseList.add(course);    //将所有信息存储到list中
            // The root is expanded with departments immediately, without waiting for a tap.
            getDeparmentDate(course);//获取院系Item的数据
        }
    }


    /**
     * 选择大学时调用  添加院系层数据
     */
    @Override
    public void onLoadSchool(Course course) {
        getDeparmentDate(course);
    }

    /**
     * 选择院系时候调用   添加专业层数据
     */
    @Override
    public void onLoadDepartMent(Course course) {
        getUniversityMajor(course);
    }

    /**
     * 选择专业时候调用   添加班级层数据
     */
    @Override
    public void onLoadMajor(Course course) {
        getUniversityClass(course);
    }

    /**
     * 选择班级时候调用  添加学生层数据
     */
    @Override
    public void onLoadClass(Course course) {
        getUniversityStudent(course);
    }

    /**
     * 选择学生时候调用  跳转到用户详细信息界面
     */
    @Override
    public void onClickItem(Course course) {
        Bundle bundle = new Bundle();
        // A uid of 0 is sent on as -1, so the detail screen always receives either -1 or a
        // non-zero id.
        if (course.getUid() == 0) {
            bundle.putInt("hisUid", -1);
        } else {
            bundle.putInt("hisUid", course.getUid());
        }
        bundle.putString("userName", course.getName());
        gotoActivity(UserDetailInfoActivity.class, bundle);
    }


    /**
     * 加载院系信息
     */
    private void getDeparmentDate(final Course course) {
        // The department request sends no parameters, unlike the deeper levels, which pass the
        // parent node's id.
        UserHttpManager.getInstance().getDepartMent(null, new BaseHttpManager.OnRequestLinstener<UniversityDpModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTFindFriendActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(UniversityDpModel data) {
                // Level 1 marks the returned children as departments. The boolean result only
                // chooses which log line is written.
                if (mtFindFriendAdapter.dispatchClick(courseList, course, data, 1)) {
                    Log.e("hcc", "还有数据--》》》》" + course.getName());
                } else {
                    Log.e("hcc", "已经在最后一层了--》》》》" + course.getName());
                }
            }
        });
    }

    /**
     * 加载专业信息
     */
    private void getUniversityMajor(final Course course) {
        // Constant.map is a shared static map, so it is cleared first so that a key from an
        // earlier request (such as majorId) is not sent along with departmentId.
        Constant.map.clear();
        Constant.map.put("departmentId", course.getId() + "");
        UserHttpManager.getInstance().getUniversityMajor(Constant.map, new BaseHttpManager.OnRequestLinstener<UniversityDpModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTFindFriendActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(UniversityDpModel data) {
                if (mtFindFriendAdapter.dispatchClick(courseList, course, data, 2)) {
                    Log.e("hcc", "还有数据--》》》》" + course.getName());
                } else {
                    Log.e("hcc", "已经在最后一层了--》》》》" + course.getName());
                }
            }
        });
    }

    /**
     * 加载班级信息
     */
    private void getUniversityClass(final Course course) {
        Constant.map.clear();
        Constant.map.put("majorId", course.getId() + "");
        UserHttpManager.getInstance().getUniversityClass(Constant.map, new BaseHttpManager.OnRequestLinstener<UniversityDpModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTFindFriendActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(UniversityDpModel data) {
                if (mtFindFriendAdapter.dispatchClick(courseList, course, data, 3)) {
                    Log.e("hcc", "还有数据--》》》》" + course.getName());
                } else {
                    Log.e("hcc", "已经在最后一层了--》》》》" + course.getName());
                }
            }
        });
    }

    /**
     * 加载学生信息
     */
    private void getUniversityStudent(final Course course) {
        Constant.map.clear();
        Constant.map.put("clazzId", course.getId() + "");
        UserHttpManager.getInstance().getUniversityStudent(Constant.map, new BaseHttpManager.OnRequestLinstener<UniversityDpModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTFindFriendActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(UniversityDpModel data) {
                if (mtFindFriendAdapter.dispatchClick(courseList, course, data, 4)) {
                    Log.e("hcc", "还有数据--》》》》" + course.getName());
                } else {
                    Log.e("hcc", "已经在最后一层了--》》》》" + course.getName());
                }
            }
        });
    }
}
