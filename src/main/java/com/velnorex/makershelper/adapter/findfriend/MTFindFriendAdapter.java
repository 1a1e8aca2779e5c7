/*
 * Shows a tree of school, department, major, class and student nodes as one flat, indented list.
 * Branch rows show a name, a count and an open or closed marker, and tapping one calls the
 * listener method for that node's level. Leaf rows show a student's avatar, name and certification
 * state, and tapping one reports the student. dispatchClick is the public entry that, given a node
 * and a UniversityDpModel holding its children, attaches those children through addCourse when
 * opening a closed node. It then either inserts them right after the node or removes the node's
 * whole open subtree, and calls notifyDataSetChanged. The adapter and its caller share one
 * LinkedList, so dispatchClick must receive the same list given to the constructor for the display
 * to match.
 */
package com.velnorex.makershelper.adapter.findfriend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.active.Course;
import com.velnorex.makershelper.entity.active.OrganizerModel;
import com.velnorex.makershelper.entity.active.UniversityDpModel;

import java.util.LinkedList;

public class MTFindFriendAdapter extends RecyclerView.Adapter<MTFindFriendAdapter.ViewHolder> {
    /**
     * The empty list is replaced by whatever the constructor receives.
     */
    private LinkedList<Course> courseList = new LinkedList<>();
    private Context context;

    public MTFindFriendAdapter(Context context, LinkedList<Course> list) {
        this.context = context;
        this.courseList = list;
    }
    /**
     * Must be set before rows are tapped, since both click handlers call it directly.
     */
    private OnClickItemLoadShow mOnClickItemLoadShow;

    public void setOnClickItemLoadShow(OnClickItemLoadShow onClickItemLoadShow) {
        mOnClickItemLoadShow = onClickItemLoadShow;
    }

    @Override
    public MTFindFriendAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.active_organize_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MTFindFriendAdapter.ViewHolder holder, int position) {


        final Course course = courseList.get(position);

        // The select flag is cleared on every bind, so it does not outlive a rebind. changeSelect
        // triggers a rebind of every row.
        course.setSelect(false);


        // Rows laid out by a RecyclerView carry RecyclerView.LayoutParams, which is what makes
        // this cast valid.
        RecyclerView.LayoutParams itemParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // The left margin is 48 × (level − 0.5) raw pixels, truncated to int. For example, level 1
        // gives 24, level 2 gives 72 and level 4 gives 168. Only the left margin changes; the
        // other three are kept.
        itemParams.setMargins((int) (48 * (course.getLevel() - 0.5f)), itemParams.topMargin, itemParams.rightMargin, itemParams.bottomMargin);
        if (course.isOpen()) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.next_point);
            // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
            // applied first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.current_point);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv.setCompoundDrawables(drawable, null, null, null);
        }

        //判断是否是最后一层
        if (course.isLastLevel()) {
            //学生列表
            holder.tv_layout.setVisibility(View.GONE);
            holder.student_layout.setVisibility(View.VISIBLE);


            // addCourse gives leaf nodes the uid from the server data and non-leaf nodes −1, so
            // only a leaf with uid 0 shows the uncertified gray name and label.
            if (course.getUid() == 0) {
                //没有认证
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.color_cbcbcb));
                holder.tvNotCertified.setVisibility(View.VISIBLE);
                // Enabled in both branches, so uncertified students stay tappable.
                holder.student_layout.setEnabled(true);

            } else {
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.black_1e));
                holder.tvNotCertified.setVisibility(View.GONE);
                holder.student_layout.setEnabled(true);

            }


            holder.name.setText(course.getName());
            Log.e("FindFriend","course.getSex-->>"+course.getSex()+" --- course.getName-->>"+course.getName());
            // Sex value 2 uses the girl placeholder. Every other value uses the man placeholder.
            if (course.getSex() == 2) {
                setUserImage(course, holder.photoIcon, R.drawable.sex_girl_icon);
            } else {
                setUserImage(course, holder.photoIcon, R.drawable.sex_man_icon);
            }


            holder.student_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A leaf tap hands the whole student node to the listener.
                    mOnClickItemLoadShow.onClickItem(course);

                }
            });
        } else {
            holder.student_layout.setVisibility(View.GONE);
            holder.tv_layout.setVisibility(View.VISIBLE);

            //判断是哪层的点击
            holder.tv.setText(course.getName());
            // Shows the child count in brackets. For example, 12 becomes "(12)".
            holder.tv_count.setText("(" + course.getCount() + ")");
            holder.tv_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // currentLevel is the level passed to addCourse when the node was built.
                    // Levels 0 to 3 map to the school, department, major and class loaders, and
                    // other values do nothing.
                    switch (course.getCurrentLevel()) {
                        case 0:
                            mOnClickItemLoadShow.onLoadSchool(course);
                            break;
                        case 1:
                            mOnClickItemLoadShow.onLoadDepartMent(course);
                            break;
                        case 2:
                            mOnClickItemLoadShow.onLoadMajor(course);
                            break;
                        case 3:
                            mOnClickItemLoadShow.onLoadClass(course);
                            break;
                        default:
                            break;
                    }
                }
            });
        }


    }

    /**
     * Rebinds every row, which also clears each node's select flag in onBindViewHolder.
     */
    public void changeSelect() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return courseList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout student_layout;
        LinearLayout tv_layout;

        TextView name;
        TextView tv;
        TextView tv_count;
        ImageView on_select;
        ImageView photoIcon;
        TextView tvNotCertified;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_layout = (LinearLayout) itemView.findViewById(R.id.tv_layout);
            tv = (TextView) itemView.findViewById(R.id.tv);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);

            student_layout = (RelativeLayout) itemView.findViewById(R.id.student_layout);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            on_select = (ImageView) itemView.findViewById(R.id.on_select);
            photoIcon = (ImageView) itemView.findViewById(R.id.photoIcon);
            tvNotCertified = (TextView) itemView.findViewById(R.id.tv_not_certified);
        }
    }

    /**
     * Total rows removed by the latest collapse. It is reset to 0 before each collapse and then
     * grows by each closed node's direct child count. For example, a node with 3 children, one of
     * them open with 2 children, ends at 5.
     */
    int size = 0;
    /**
     * 展开或者关闭课程
     *
     * @param list
     * @param course
     * @param universityDpModel
     * @return true, 说明课程拥有子课程, false, 则课程没有子课程
     */
    public boolean dispatchClick(LinkedList<Course> list, Course course, UniversityDpModel universityDpModel, int level) {
        // Stays false when any argument is null, when a newly opened node gets null children, or
        // when the node has no children.
        boolean isOpen = false;
        if (null != list && null != course && null != universityDpModel) {
            // Children are attached only when opening a closed node, built from universityDpModel
            // at the given level.
            if (!course.isOpen()) {
                course = addCourse(course, universityDpModel, level);
                if (null == course.getChildren()) {
                    return isOpen;
                }
            }

            if (course.hasChild()) {
                // Children go directly after the parent. For example, a parent at index 2 with 3
                // children fills indexes 3 to 5, and later rows shift down by 3.
                int index = list.indexOf(course) + 1;
                if (course.isOpen()) {
                    course.setOpen(false);
                    // Resetting before the recursive removal makes size count only this collapse.
                    size = 0;
                    removeAllChildren(list, course);
                    this.notifyDataSetChanged();
                } else {
                    course.setOpen(true);
                    list.addAll(index, course.getChildren());
                    this.notifyDataSetChanged();
                }
                isOpen = true;
            }
        }
        return isOpen;
    }

    /**
     * Collapses depth-first: open descendants lose their own rows before this node's direct
     * children are removed, so no deeper rows are left behind in the flat list.
     */
    private void removeAllChildren(LinkedList<Course> list, Course course) {
        //删除子项时, 把子项的Open状态更改
        course.setOpen(false);

        int count = course.getChildren().size();
        for (Course child : course.getChildren()) {
            // Only open children with children have rows of their own in the list, so only they
            // need recursion.
            if (child.hasChild()) {
                if (child.isOpen()) {
                    child.setOpen(false);
                    removeAllChildren(list, child);
                }
            }
        }
        size += count;
        list.removeAll(course.getChildren());
    }

    /**
     * 把大学列表转化成子节点, 挂到course下
     *
     * @param course
     * @param universityDpModel
     * @param level             表示它的层级
     * @return
     */
    private Course addCourse(Course course, UniversityDpModel universityDpModel, int level) {
        // Builds one node per OrganizerModel entry, keeping the server order.
        LinkedList<Course> mDatas = new LinkedList<>();
        Course son;
        for (OrganizerModel p : universityDpModel.getData()) {
            son = new Course();
            son.setId(p.getId());
            son.setName(p.getName());
            son.setCount(p.getCount());
            son.setLevel(level);
            son.setImage(p.getPhoto());
            son.setOpen(false);
            // Level 4 builds leaf student nodes. studentOnly joins id and clazz id as text, so id
            // 15 and clazz id 7 give "157".
            if (level == 4) {
                son.setLastLevel(true);
                son.setUid(p.getUid());
                son.setSex(p.getSex());
                son.setStudentOnly("" + p.getId() + p.getClazzId());
            } else {
                son.setLastLevel(false);
                // Non-leaf nodes get uid −1 so they never match the uncertified check.
                son.setUid(-1);
            }
            son.setCurrentLevel(level);
            son.setParentId(p.getParentId());
            mDatas.add(son);
        }
        course.addChildren(mDatas);
        return course;
    }

    /**
     * 配置用户头像
     *
     * @param course
     * @param userImage
     * @param sex
     */
    public void setUserImage(Course course, final ImageView userImage, int sex) {


        // The int passed as sex is used as the placeholder drawable while loading. The bitmap is
        // then center-cropped and drawn as a circle by the overridden setResource.
        Glide.with(context).load(course.getImage()).asBitmap().placeholder(sex).centerCrop().into(new BitmapImageViewTarget(userImage) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                userImage.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

    /**
     * Leaf taps go to onClickItem, and branch taps go to the load method matching the node's
     * level.
     */
    public interface OnClickItemLoadShow {
        void onClickItem(Course course);

        void onLoadSchool(Course course);

        void onLoadDepartMent(Course course);

        void onLoadMajor(Course course);

        void onLoadClass(Course course);
    }
}
