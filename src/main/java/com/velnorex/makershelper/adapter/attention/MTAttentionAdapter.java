/*
 * Binds a list of followed-user records to RecyclerView rows. Each row shows a round avatar loaded
 * with Glide, or a default icon picked by sex when there is no photo URL, plus the user's name and
 * a combined department/major/class line. Row taps go to an optional listener, along with the
 * position the row was bound at.
 */
package com.velnorex.makershelper.adapter.attention;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.attention.MTMyAttentionModel;

import java.util.ArrayList;

public class MTAttentionAdapter extends RecyclerView.Adapter<MTAttentionAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference, not copied. getItemCount and onBindViewHolder read
     * it live, so the caller must notify the adapter after changing it.
     */
    private ArrayList<MTMyAttentionModel> mtMyAttentionModels;
    private Context mContext;

    /**
     * May remain null. Taps are silently ignored until a listener is set.
     */
    public RecyclerViewOnItemClickListener mRecyclerViewOnItemClickListener;

    public void setRecyclerViewOnItemClickListener(RecyclerViewOnItemClickListener mRecyclerViewOnItemClickListener) {
        this.mRecyclerViewOnItemClickListener = mRecyclerViewOnItemClickListener;
    }

    public MTAttentionAdapter(Context context, ArrayList<MTMyAttentionModel> attentionModels) {
        mtMyAttentionModels = attentionModels;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_select_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        MTMyAttentionModel mtMyAttentionModel = mtMyAttentionModels.get(position);

        String url = mtMyAttentionModel.getAttentionUserPhoto();
        // Only a non-null, non-empty URL starts an image load. Otherwise a bundled drawable is
        // shown.
        if (url != null && !"".equals(url)) {
            // The custom target overrides setResource so the decoded bitmap is wrapped in a
            // RoundedBitmapDrawable with setCircular(true), which draws a round avatar instead of
            // the plain square crop.
            Glide.with(mContext).load(mtMyAttentionModel.getAttentionUserPhoto()).asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.student_img) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    holder.student_img.setImageDrawable(circularBitmapDrawable);
                }
            });
        } else if (1  == mtMyAttentionModel.getSex()) {
            // Clearing cancels any pending load on this recycled ImageView, so a slow request from
            // an earlier row cannot overwrite the default icon. Sex value 1 picks the male icon;
            // every other value falls to the female icon.
            Glide.clear(holder.student_img);
            holder.student_img.setImageResource(R.drawable.icon_male_deafult);
        } else {
            Glide.clear(holder.student_img);
            holder.student_img.setImageResource(R.drawable.icon_female_deafult);
        }
        holder.student_name.setText(mtMyAttentionModel.getAttentionUserName());
        // Parts are joined by plain concatenation. For example, "Science", "Physics" and "Class 2"
        // give "Science(Physics)Class 2", and a null part shows as the text "null".
        holder.student_info.setText(mtMyAttentionModel.getDepartment() + "(" + mtMyAttentionModel.getMajorName() + ")" + mtMyAttentionModel.getClassName());
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecyclerViewOnItemClickListener != null) {
                    // The position passed on is the one captured when this row was last bound.
                    mRecyclerViewOnItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mtMyAttentionModels.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView student_img;
        private TextView student_name;
        private TextView student_info;
        private RelativeLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_item = (RelativeLayout) itemView.findViewById(R.id.ll_item);
            student_img = (ImageView) itemView.findViewById(R.id.student_img);
            student_name = (TextView) itemView.findViewById(R.id.student_name);
            student_info = (TextView) itemView.findViewById(R.id.student_info);
        }
    }

    /**
     * Row callbacks; only onItemClick is invoked by this adapter.
     */
    public interface RecyclerViewOnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
