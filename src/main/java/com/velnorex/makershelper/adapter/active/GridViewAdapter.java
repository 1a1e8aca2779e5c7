/*
 * Adapter for a grid of Course items; each cell shows a name and a circular avatar that Glide
 * loads. Cells are reused through a ViewHolder stored as the view's tag. The avatar placeholder is
 * chosen by the course's sex value. Each cell's bitmap is center-cropped and then rounded before
 * it is shown.
 */
package com.velnorex.makershelper.adapter.active;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.active.Course;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：创客社区gridview 适配器
 */
public class GridViewAdapter extends BaseAdapter{

    /**
     * The empty list in the initializer is replaced by the constructor's list. The adapter reads
     * the caller's list by reference, so changes the caller makes to that list show up here.
     */
    List<Course> courseList = new ArrayList<Course>();
    Context context;

    public GridViewAdapter(Context context,List<Course> courselist){
        this.courseList = courselist;
        this.context=context;
    }

    @Override
    public int getCount() {
        return courseList.size();
    }

    @Override
    public Object getItem(int position) {
        return courseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The item is fetched before the recycling check because both the new-row path and the
        // reused-row path need it.
        Course course = courseList.get(position);

        final ViewHolder viewHolder;
        // Inflation and the view lookups happen only when no recycled cell is supplied; otherwise
        // the cached holder is taken from the tag.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.active_list_item, null);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        viewHolder.orgName.setText(course.getName());

        //头像显示为圆形，按性别设置默认图，centerCrop等比缩放裁剪
        if(course.getSex() == 2){
            // Sex value 2 picks the girl placeholder. asBitmap makes Glide deliver a Bitmap, which
            // the overridden setResource wraps in a RoundedBitmapDrawable with setCircular(true).
            // The loaded image therefore shows as a circle, while the placeholder is shown as it
            // is.
            Glide.with(context).load(course.getImage()).asBitmap().placeholder(R.drawable.sex_girl_icon).centerCrop().into(new BitmapImageViewTarget(viewHolder.orgImg) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    viewHolder.orgImg.setImageDrawable(circularBitmapDrawable);
                }
            });
        }else{
            // Any sex value other than 2 takes this branch, which loads the same way but with the
            // man placeholder.
            Glide.with(context).load(course.getImage()).asBitmap().placeholder(R.drawable.sex_man_icon).centerCrop().into(new BitmapImageViewTarget(viewHolder.orgImg) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    viewHolder.orgImg.setImageDrawable(circularBitmapDrawable);
                }
            });
        }
        return convertView;
    }


    /**
     * Caches the name and image views of one cell.
     */
    class ViewHolder{
        public ViewHolder(View view){
            orgName=(TextView)view.findViewById(R.id.org_name);
            orgImg=(ImageView)view.findViewById(R.id.org_img);
        }
        private TextView orgName;
        private ImageView orgImg;
    }
}
