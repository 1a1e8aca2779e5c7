/*
 * Supplies grid rows for organizers, each showing a name and a round avatar photo. getView
 * inflates one of two row layouts, chosen once by the constructor flag. It caches the row's child
 * views in a ViewHolder stored as the view's tag, then rebinds that holder for each position when
 * Android recycles the row. Photos load asynchronously through Glide, with a placeholder picked by
 * the sex value, and are clipped to a circle before display.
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
import com.velnorex.makershelper.entity.active.Organizers;

import java.util.ArrayList;

public class ActiveGridAdapter extends BaseAdapter {

    /**
     * The constructor replaces this initial empty list with the caller's list. Later changes to
     * that list appear after notifyDataSetChanged, and a null argument makes getCount throw.
     */
    ArrayList<Organizers> organizerList = new ArrayList<Organizers>();
    Context context;
    /**
     * Selects the show layout when true; the two-argument constructor leaves it false.
     */
    private boolean isShowOrganizer = false;

    public ActiveGridAdapter(Context context, ArrayList<Organizers> organizerList) {
        super();
        this.organizerList = organizerList;
        this.context = context;
    }

    public ActiveGridAdapter(Context context, ArrayList<Organizers> organizerList, boolean isShowOrganizer) {
        super();
        this.organizerList = organizerList;
        this.context = context;
        this.isShowOrganizer = isShowOrganizer;
    }

    @Override
    public int getCount() {
        return organizerList.size();
    }

    @Override
    public Object getItem(int position) {
        return organizerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow an organizer when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final Organizers course = organizerList.get(position);
        // A row is inflated only when no recycled view is passed in. A recycled view was built
        // here too, so its tag holds a ViewHolder of this class.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            if (isShowOrganizer) {
                convertView = layoutInflater.inflate(R.layout.active_list_show_item, null);
            } else {
                convertView = layoutInflater.inflate(R.layout.active_list_item, null);
            }
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // This adapter always hides the is_inner badge. The null check covers a layout without
        // that id, where findViewById returned null.
        if (viewHolder.is_inner != null) {
            viewHolder.is_inner.setVisibility(View.GONE);
        }
        viewHolder.orgName.setText(course.getName());

        final ViewHolder finalViewHolder = viewHolder;
        // Sex value 2 picks the girl placeholder; every other value, 0 included, gets the man
        // placeholder, which shows until the photo is ready.
        if (course.getSex() == 2) {
            Glide.with(context)
                    .load(course.getPhoto())
                    .asBitmap()
                    .placeholder(R.drawable.sex_girl_icon)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(finalViewHolder.orgImg) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Overrides the default of showing the bitmap as is: the centerCrop
                            // result is wrapped in a drawable clipped to a circle, so a square
                            // photo appears round.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            finalViewHolder.orgImg.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            Glide.with(context)
                    .load(course.getPhoto())
                    .asBitmap()
                    .placeholder(R.drawable.sex_man_icon)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(finalViewHolder.orgImg) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            finalViewHolder.orgImg.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
        return convertView;
    }

    /**
     * Holds one row's child views so findViewById runs once per inflated row, not on every bind.
     */
    class ViewHolder {
        private ImageView is_inner;
        private TextView orgName;
        private ImageView orgImg;

        public ViewHolder(View view) {
            is_inner = (ImageView) view.findViewById(R.id.is_inner);
            orgName = (TextView) view.findViewById(R.id.org_name);
            orgImg = (ImageView) view.findViewById(R.id.org_img);
        }
    }
}
