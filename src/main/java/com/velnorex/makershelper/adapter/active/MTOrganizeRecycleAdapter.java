/*
 * Shows a flattened, indented tree of organisation nodes in a RecyclerView. Non-leaf rows load or
 * expand the next level, and leaf rows (isLastLevel) show a person who can be selected.
 * dispatchClick builds child nodes from a UniversityDpModel through addCourse, then either splices
 * them into the visible LinkedList after the clicked node or removes every visible descendant
 * through removeAllChildren. Each bind checks HelperApplication.courseArrayList so that selections
 * held there show up, and row clicks are forwarded to the OnItemListener set with
 * setOnClickItemListener.
 */
package com.velnorex.makershelper.adapter.active;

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
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.entity.active.Course;
import com.velnorex.makershelper.entity.active.OrganizerModel;
import com.velnorex.makershelper.entity.active.UniversityDpModel;
import com.velnorex.makershelper.utils.VelnoRexPre;

import java.util.LinkedList;

public class MTOrganizeRecycleAdapter extends RecyclerView.Adapter<MTOrganizeRecycleAdapter.ViewHolder> {

    /**
     * Receives row clicks. The click handlers call it without a null check, so it must be set
     * before the first click reaches a bound row.
     */
    private OnItemListener mOnItemListener;

    /**
     * Flattened visible rows in display order. The constructor replaces this empty default with
     * the caller's list, so the list passed to dispatchClick must be this same list for inserted
     * or removed rows to appear.
     */
    private LinkedList<Course> courseList = new LinkedList<>();
    private Context context;
    /**
     * Running count of removed rows: dispatchClick resets it to 0 before a collapse, and
     * removeAllChildren increases it for each level it clears.
     */
    int size = 0;

    public MTOrganizeRecycleAdapter(Context context, LinkedList<Course> courseList ) {
        this.context = context;
        this.courseList = courseList;
    }

    public void setOnClickItemListener(OnItemListener onItemListener) {
        this.mOnItemListener = onItemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.active_organize_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Course course = courseList.get(position);
        // Clears the flag on the list entry; only a match in the global selection below turns
        // selection back on.
        course.setSelect(false);
        // A globally selected course with the same uid replaces the list entry
        if (HelperApplication.courseArrayList != null && HelperApplication.courseArrayList.size() > 0) {
            for (int i = 0; i < HelperApplication.courseArrayList.size(); i ++) {
                Course cs = HelperApplication.courseArrayList.get(i);
                // Uids are compared with ==, and the loop does not stop at a match, so if several
                // global entries share the uid the last one wins.
                if (cs.getUid() == course.getUid()) {
                    Log.e("hcc", "cs-->>" + cs.isLastLevel());
                    course = cs;
                    course.setSelect(true);
                }
            }
        }
        // Final copy so the click listeners below capture whichever object this row now shows,
        // either the list entry or the global entry.
        final Course course1 = course;

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Indentation grows by 48 px per level, offset by half a step: level 2 gives (int)(48 ×
        // 1.5) = 72 and level 4 gives 168.
        int width = (int) ( 48f * (course1.getLevel() -.5f));
        lp.setMargins(width, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        // Open nodes get the next_point marker and closed ones get current_point. setBounds is
        // needed because setCompoundDrawables draws with the drawable's own bounds.
        if (course1.isOpen()) {
            Drawable drawable = ContextCompat.getDrawable(context,R.drawable.next_point);
            drawable.setBounds(0,0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            holder.tv.setCompoundDrawables(drawable,null,null,null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(context,R.drawable.current_point);
            drawable.setBounds(0,0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            holder.tv.setCompoundDrawables(drawable,null,null,null);
        }
        // Leaf rows show the person layout and hide the count layout. Both layouts are set on
        // every bind because a reused holder may have shown the other kind of row.
        if (course1.isLastLevel()) {
            holder.tv_layout.setVisibility(View.GONE);
            holder.student_layout.setVisibility(View.VISIBLE);
            // A uid of 0 marks a person row that is greyed out and cannot be clicked.
            if (course1.getUid() == 0) {
                holder.name.setTextColor(ContextCompat.getColor(context,R.color.color_cbcbcb));
                holder.student_layout.setEnabled(false);
            } else {
                holder.name.setTextColor(ContextCompat.getColor(context,R.color.black_1e));
                holder.student_layout.setEnabled(true);
            }
            if (course1.isSelect()) {
                holder.on_select.setVisibility(View.VISIBLE);
            } else {
                holder.on_select.setVisibility(View.GONE);
            }
            holder.name.setText(course1.getName());

            Log.e("hcc", "course.getImage() -->>" + course1.getImage() + "   course.getname-->>>" + course1.getName());
            // Sex 2 gets the girl placeholder and any other value gets the man placeholder. Either
            // way the loaded bitmap is centre-cropped and wrapped in a circular
            // RoundedBitmapDrawable before it is shown.
            if (course1.getSex() == 2) {
                Glide.with(context).load(course1.getImage()).asBitmap().placeholder(R.drawable.sex_girl_icon).centerCrop()
                        .into(new BitmapImageViewTarget(holder.photoIcon) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.photoIcon.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            } else {
                Glide.with(context).load(course1.getImage()).asBitmap().placeholder(R.drawable.sex_man_icon).centerCrop()
                        .into(new BitmapImageViewTarget(holder.photoIcon) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.photoIcon.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }

            // Tapping the photo reports the row without changing selection.
            holder.photoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemListener.onClickItem(course1);
                }
            });

            // Toggles selection. Deselecting clears the mark and calls onUnSelect. Selecting reads
            // the uid stored in preferences (default -1) and marks the row only when its uid
            // differs from that one, yet onSelect is called in both cases.
            holder.student_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (course1.isSelect()) {
                        course1.setSelect(false);
                        holder.on_select.setVisibility(View.GONE);
                        mOnItemListener.onUnSelect(course1);
                    } else {
                        int uid = VelnoRexPre.getPref(context, "uid", -1);
                        if (course1.getUid() != uid) {
                            course1.setSelect(true);
                            holder.on_select.setVisibility(View.VISIBLE);
                        }
                        mOnItemListener.onSelect(course1);
                    }
                }
            });
        } else {
            // Non-leaf rows show the name with the child count in brackets, e.g. "(12)", and a
            // click asks the listener to load the next level.
            holder.student_layout.setVisibility(View.GONE);
            holder.tv_layout.setVisibility(View.VISIBLE);
            holder.tv.setText(course1.getName());
            holder.tv_count.setText("(" + course1.getCount() + ")");
            holder.tv_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // currentLevel 0 to 3 picks which load callback runs; any other level does
                    // nothing.
                    switch (course1.getCurrentLevel()) {
                        case 0:
                            mOnItemListener.onLoadSchool(course1);
                            break;
                        case 1:
                            mOnItemListener.onLoadDepartMent(course1);
                            break;
                        case 2:
                            mOnItemListener.onLoadMajor(course1);
                            break;
                        case 3:
                            mOnItemListener.onLoadClass(course1);
                            break;
                    }
                }
            });
        }

    }

    /**
     * Rebinds every row so that selection marks are read again from
     * HelperApplication.courseArrayList.
     */
    public void changeSelect() {
        this.notifyDataSetChanged();
    }

    public interface OnItemListener {
        public void onSelect(Course course);
        public void onUnSelect(Course course);

        public void onLoadSchool(Course course);
        public void onLoadDepartMent(Course course);
        public void onLoadMajor(Course course);
        public void onLoadClass(Course course);

        public void onClickItem(Course course);
    }

    @Override
    public int getItemCount() {
        return courseList.size();
    }

    /**
     * 修改数据源
     */
    public boolean dispatchClick(LinkedList<Course> courseList,Course course,UniversityDpModel courses,int currentLevel) {
        if (courseList == null || course == null || courses == null) {//为空数据时 return
            return false;
        }
        // A closed node gets a set of children built from the given data before it can open. If it
        // still has no children list afterwards, the click ends with false.
        if (!course.isOpen()) {
            course = addCourse(course,courses,currentLevel);//添加子列表
            if (course.getChildren() == null) {//判断是否是最后一级
                return false;
            }
        }

        // True is returned only when rows were inserted or removed. The caller supplies
        // currentLevel, which becomes the level of every new child.
        if (course.hasChild()) {
            int index = courseList.indexOf(course); //获取当前节点在数据源中的位置
            if (course.isOpen()) { //点击事件的节点是否被展开
                //取消该节点全部子节点展开
                course.setOpen(false);
                size=0;//记录需要删除的节点个数
                // Collapsing removes visible descendants at every depth, not just direct children.
                removeAllChildren(courseList,course);
                notifyDataSetChanged();
            } else {
                //点击事件节点状态为未展开,则添加该节点的子节点
                course.setOpen(true);
                courseList.addAll(index + 1, course.getChildren());//添加数据
                // The whole list is rebound rather than a range, so indentation and open markers
                // of all rows refresh.
                notifyDataSetChanged();
            }
            return true;
        }
        return false;
    }

    /**
     * Each item layout holds both a non-leaf part (tv_layout with name and count) and a leaf part
     * (student_layout with name, selection mark and photo). onBindViewHolder shows exactly one of
     * them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout tv_layout;
        TextView tv,tv_count;

        RelativeLayout student_layout;
        TextView name;
        ImageView on_select;
        ImageView photoIcon;
        TextView tvNotCertified; //未验证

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
     * Works depth first: each open child that has children is collapsed and cleared before this
     * node's own children are removed. Removal uses removeAll, which drops every element equal to
     * a child. Example: a node with 3 children, one of them open with 2 children, adds 2 and then
     * 3 to size, giving 5.
     */
    private void removeAllChildren(LinkedList<Course> courses,Course course) {
        course.setOpen(false);//点击节点收缩， 删除所有子节点
        // len counts direct children only; deeper rows are counted by the recursive calls.
        int len = course.getChildren().size();
        for (Course c : course.getChildren()) {
            if (c.hasChild()) {//判断当前节点时候展开， 如果展开则收缩
                if (c.isOpen()) {
                    c.setOpen(false);
                    removeAllChildren(courses,c);//递归删除所有子节点
                }
            }
        }
        size += len;
        courses.removeAll(course.getChildren());
    }

    /**
     * Builds one closed child per OrganizerModel, attaches them with addChildren and returns the
     * same node. Level 4 makes leaf person nodes carrying uid, sex and a studentOnly key that
     * joins id and clazzId as text, so id 12 and clazzId 3 give "123". Other levels get uid -1 and
     * are not leaves.
     */
    private Course addCourse(Course course,UniversityDpModel courses,int currentLevel) {
        LinkedList<Course> tree = new LinkedList<>();
        for (OrganizerModel organizerModel : courses.getData()){
            Course  course2 = new Course();
            course2.setId(organizerModel.getId());
            course2.setName(organizerModel.getName());
            course2.setCount(organizerModel.getCount());
            course2.setLevel(currentLevel);
            course2.setImage(organizerModel.getPhoto());
            course2.setOpen(false);
            if (currentLevel == 4 ) {
                course2.setLastLevel(true);
                course2.setUid(organizerModel.getUid());
                course2.setSex(organizerModel.getSex());
                course2.setStudentOnly(organizerModel.getId()+""+organizerModel.getClazzId()+"");
            } else {
                course2.setLastLevel(false);
                course2.setUid(-1);
            }
            course2.setCurrentLevel(currentLevel);
            course2.setParentId(organizerModel.getParentId());
            tree.add(course2);
        }
        course.addChildren(tree);
        return course;
    }

}
