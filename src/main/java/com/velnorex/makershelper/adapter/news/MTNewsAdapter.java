/*
 * Shows news items in a RecyclerView, where each row has an image, author, issue time and title.
 * onCreateViewHolder inflates a row and caches its views in a ViewHolder, and onBindViewHolder
 * fills it from the model at the given position. Image loading goes through Glide; when an item
 * has no image, the pending Glide request on that view is cleared and a default drawable is shown.
 * Taps and long presses on a row are forwarded, with the row's position, to an optional listener
 * set through a setter.
 */
package com.velnorex.makershelper.adapter.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.informate.MTNewsModel;

import java.util.ArrayList;

/**
 * 创客资讯
 */
public class MTNewsAdapter extends RecyclerView.Adapter<MTNewsAdapter.ViewHolder> {

    /**
     * Must be non-null before the adapter is used, because getItemCount and onBindViewHolder read
     * it without a check.
     */
    private ArrayList<MTNewsModel> mtNewsModels = null;

    private Context mContext;

    public MTNewsAdapter(Context mContext, ArrayList<MTNewsModel> mtNewsModels) {
        this.mtNewsModels = mtNewsModels;
        this.mContext = mContext;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout info_layout;
        private ImageView img_info;
        private TextView info_time;
        private TextView info_name;
        public TextView title_name;

        public ViewHolder(View itemView) {
            super(itemView);
            info_layout = (RelativeLayout) itemView.findViewById(R.id.info_layout);
            img_info = (ImageView) itemView.findViewById(R.id.img_info);
            info_time = (TextView) itemView.findViewById(R.id.info_time);
            info_name = (TextView) itemView.findViewById(R.id.info_name);
            title_name = (TextView) itemView.findViewById(R.id.title_name);
        }
    }

    /**
     * Callbacks for taps and long presses on a row, each with the clicked view and the bound
     * position.
     */
    public interface RecyclerViewOnItemClickListener {
        void onItemClick(View v, int posotion);

        void onItemLongClick(View v, int posotion);
    }

    /**
     * May stay null, in which case taps and long presses do nothing.
     */
    public RecyclerViewOnItemClickListener mRecyclerViewOnItemClickListener;

    public void setRecyclerViewOnItemClickListener(RecyclerViewOnItemClickListener mRecyclerViewOnItemClickListener) {
        this.mRecyclerViewOnItemClickListener = mRecyclerViewOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建一个View
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.informate_item, parent, false);
        // attachToRoot is false, so the inflated view has no parent yet and this logs null;
        // RecyclerView attaches it later.
        Log.e("hcc", "Parent is " + view.getParent());
        //创建一个ViewHolder
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        MTNewsModel mtNewsModel = mtNewsModels.get(position);
        // A null entry skips every binding step, so a recycled row keeps the content and click
        // listeners from the item it showed before.
        if (mtNewsModel != null) {
            if (null != mtNewsModel.getImage() && !"".equals(mtNewsModel.getImage())) {
                Glide.with(mContext).load(mtNewsModel.getImage()).asBitmap().fitCenter().into(holder.img_info);
            } else {
                // Clearing cancels any load still pending for this recycled ImageView, so an older
                // image cannot arrive after the default drawable is set.
                Glide.clear(holder.img_info);
                holder.img_info.setImageResource(R.drawable.default_bg_icon);
            }
            holder.info_name.setText(mtNewsModel.getAuthor());
            holder.info_time.setText(mtNewsModel.getIssueTime());
            holder.title_name.setText(mtNewsModel.getTitle());
            // Listeners are set again on each bind and capture the position at bind time, which
            // can go stale if items move without the row being bound again.
            holder.info_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerViewOnItemClickListener != null) {
                        mRecyclerViewOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            holder.info_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mRecyclerViewOnItemClickListener != null) {
                        mRecyclerViewOnItemClickListener.onItemLongClick(v, position);
                    }
                    // Returning true consumes the long press, so releasing it does not also
                    // fire onItemClick.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Throws if the list is null.
        return mtNewsModels.size();
    }
}
