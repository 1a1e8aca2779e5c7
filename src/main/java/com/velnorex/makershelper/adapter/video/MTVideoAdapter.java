/*
 * Binds a list of video records to RecyclerView rows, each showing a cover image, creation date,
 * view count, title and a play marker. The adapter keeps the list passed to its constructor,
 * inflates rows from video_item, and on each bind fills the ViewHolder's views from the record at
 * that position. Taps and long presses on a row are passed, with the row position, to an optional
 * listener. The click handlers read the listener field only when fired, so it may be set before or
 * after binding.
 */
package com.velnorex.makershelper.adapter.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.video.MTVideoModel;
import com.velnorex.makershelper.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 获取视频列表适配器
 */
public class MTVideoAdapter extends RecyclerView.Adapter<MTVideoAdapter.ViewHolder> {

    /**
     * Held by reference, so changes the caller makes to this list show up only after the adapter
     * is notified. A null list gives zero rows.
     */
    private ArrayList<MTVideoModel> mtVideoModels;
    private Context mContext;

    /**
     * Read at click time, so it may be null or replaced at any point.
     */
    public RecyclerViewOnItemClickListener mRecyclerViewOnItemClickListener;

    public void setRecyclerViewOnItemClickListener(RecyclerViewOnItemClickListener mRecyclerViewOnItemClickListener) {
        this.mRecyclerViewOnItemClickListener = mRecyclerViewOnItemClickListener;
    }

    public MTVideoAdapter(Context mContext,ArrayList<MTVideoModel> mtVideoModels) {
        this.mtVideoModels = mtVideoModels;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null entry skips all binding, and the recycled row keeps whatever its previous binding
        // set.
        MTVideoModel mtVideoModel = mtVideoModels.get(position);
        if (mtVideoModel != null) {
            // A null or empty cover URL is treated as no cover.
            if (mtVideoModel.getCoverImage() != null && !"".equals(mtVideoModel.getCoverImage())) {
                Glide.with(mContext).load(mtVideoModel.getCoverImage()).asBitmap().centerCrop().into(holder.video_image);
            } else {
                // Clearing any pending Glide load on the recycled view keeps an earlier cover from
                // arriving later over the default image.
                Glide.clear(holder.video_image);
                holder.video_image.setImageResource(R.drawable.default_bg_icon);
            }
            // The Date constructor treats getCreateTime as epoch milliseconds, and the date is
            // shown as year-month-day.
            holder.video_time.setText(Utils.formatDateToString(new Date(mtVideoModel.getCreateTime()),"yyyy-MM-dd"));
            holder.video_sences.setText(String.valueOf(mtVideoModel.getBrowse()));
            holder.video_title.setText(mtVideoModel.getTitle());

            //设置点击事件
            holder.grid_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mRecyclerViewOnItemClickListener  !=  null){
                        // The position captured at bind time is passed, not the holder's current
                        // adapter position.
                        mRecyclerViewOnItemClickListener.onItemClick(v,position);

                    }
                }
            });

            //设置长按事件
            holder.grid_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mRecyclerViewOnItemClickListener == null) {
                        // Returning false with no listener leaves the long press unconsumed, while
                        // true marks it handled.
                        return false;
                    }
                    mRecyclerViewOnItemClickListener.onItemLongClick(v,position);
                    return true;
                }
            });

            // Only video type 1 shows the play marker and every other value hides it. Setting it
            // both ways also resets recycled rows.
            if (mtVideoModel.getVideoType() == 1){
                holder.tv_video_play.setVisibility(View.VISIBLE);
            }else {
                holder.tv_video_play.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return mtVideoModels != null ? mtVideoModels.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout grid_layout;
        private ImageView video_image;
        private TextView tv_video_play;
        private TextView video_title;
        private TextView video_sences;
        private TextView video_time;

        public ViewHolder(View itemView) {
            super(itemView);
            grid_layout = (LinearLayout) itemView.findViewById(R.id.grid_layout);
            video_image = (ImageView) itemView.findViewById(R.id.video_image);
            tv_video_play = (TextView) itemView.findViewById(R.id.tv_video_play);
            video_time = (TextView) itemView.findViewById(R.id.video_time);
            video_sences = (TextView) itemView.findViewById(R.id.video_sences);
            video_title = (TextView) itemView.findViewById(R.id.video_title);
        }
    }

    /**
     * Both callbacks receive the clicked view and the row position from bind time.
     */
    public interface RecyclerViewOnItemClickListener {

        void onItemClick(View view, int pos);
        void onItemLongClick(View view, int pos);
    }
}
