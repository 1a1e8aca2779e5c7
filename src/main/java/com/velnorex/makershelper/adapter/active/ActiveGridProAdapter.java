/*
 * Supplies grid rows for participants, each showing a name and a circular avatar, plus an optional
 * badge driven by the participant's status. The isShow flag is fixed at construction and does
 * three things: it selects the row layout, makes the ViewHolder look up the badge, and enables the
 * badge logic in getView. These must agree, because the badge view is only looked up when the flag
 * is set. Recycled rows reuse the ViewHolder kept in the view's tag.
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
import com.velnorex.makershelper.entity.active.Participants;

import java.util.ArrayList;

public class ActiveGridProAdapter extends BaseAdapter {
    ArrayList<Participants> participants = new ArrayList<>();
    Context context;
    /**
     * When true, rows use the show layout with an is_inner badge; when false the badge is never
     * looked up or touched.
     */
    boolean isShow = false;

    public ActiveGridProAdapter(Context context, ArrayList<Participants> participants, boolean isShow) {
        super();
        this.participants = participants;
        this.context = context;
        this.isShow = isShow;
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    @Override
    public Object getItem(int position) {
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final Participants participant = participants.get(position);
        // Each recycled view comes from this adapter with the same isShow value, so its layout and
        // holder match the current flag.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            if (isShow) {
                convertView = layoutInflater.inflate(R.layout.active_list_show_item, null);
            } else {
                convertView = layoutInflater.inflate(R.layout.active_list_item, null);
            }
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility because a recycled row may still show the previous
        // participant's badge. Status 1 shows it; any other status hides it, e.g. status 0 or 2
        // gives GONE.
        if (isShow) {
            if (participant.getStatus() == 1) {
                viewHolder.is_inner.setVisibility(View.VISIBLE);
            } else {
                viewHolder.is_inner.setVisibility(View.GONE);
            }
        }

        viewHolder.orgName.setText(participant.getName());
        final ViewHolder finalViewHolder = viewHolder;
        // Sex 2 picks the girl placeholder and any other value the man placeholder. The request
        // targets the holder's ImageView, so a recycled row's new load takes that view over.
        if (participant.getSex() == 2) {
            Glide.with(context)
                    .load(participant.getPhoto())
                    .asBitmap()
                    .placeholder(R.drawable.sex_girl_icon)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(finalViewHolder.orgImg) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Clips the decoded bitmap to a circle before showing it, instead of
                            // setting the square bitmap directly.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            finalViewHolder.orgImg.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            Glide.with(context)
                    .load(participant.getPhoto())
                    .asBitmap()
                    .placeholder(R.drawable.sex_man_icon)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(finalViewHolder.orgImg) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory
                                            .create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            finalViewHolder.orgImg.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
        return convertView;
    }

    /**
     * Cached child views of one row. is_inner stays null when isShow is false, and getView reads
     * it only under the same flag.
     */
    class ViewHolder {
        private TextView orgName;
        private ImageView orgImg;
        private ImageView is_inner;

        public ViewHolder(View view) {
            orgName = (TextView) view.findViewById(R.id.org_name);
            orgImg = (ImageView) view.findViewById(R.id.org_img);
            if (isShow) {
                is_inner = (ImageView) view.findViewById(R.id.is_inner);
            }
        }
    }
}
