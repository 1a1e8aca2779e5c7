/*
 * Binds activity records into card rows. Each card has a Glide-loaded cover (or a default
 * background), a status badge chosen from the activity status and sign-up status codes, a
 * recommended tag, title, start time, a sign-up count with a colored number, a browse count, and
 * either the entry fee or an "already signed" label. Click and long-click on the card go to an
 * optional listener with the bound position. Because holders are recycled, any view that only some
 * branches set keeps its value from the previous item unless it is set again here.
 */
package com.velnorex.makershelper.adapter.collect;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.active.MTActiveListModel;
import com.velnorex.makershelper.utils.Utils;

import java.util.ArrayList;

/**
 * 我的活动adapter
 */
public class MTActiveAdapter extends RecyclerView.Adapter<MTActiveAdapter.ViewHolder> {
    /**
     * Held by reference from the constructor. The caller must notify the adapter after changing
     * this list.
     */
    private ArrayList<MTActiveListModel> mtMTActiveListModels;
    private Context mContext;

    /**
     * May remain null. Both click handlers check for null before calling it.
     */
    public RecyclerViewOnItemClickListener mRecyclerViewOnItemClickListener;

    public void setRecyclerViewOnItemClickListener(RecyclerViewOnItemClickListener mRecyclerViewOnItemClickListener) {
        this.mRecyclerViewOnItemClickListener = mRecyclerViewOnItemClickListener;
    }

    public MTActiveAdapter(Context context, ArrayList<MTActiveListModel> data) {
        mtMTActiveListModels = data;
        mContext = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_active_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        MTActiveListModel mActiveListModel = mtMTActiveListModels.get(position);

        // A null entry skips all binding, so the holder's views stay as they were last set.
        if (mActiveListModel != null) {
            // Only a non-null, non-empty URL is loaded. Otherwise a bundled background is shown.
            if (mActiveListModel.getSmallPic() != null && !"".equals(mActiveListModel.getSmallPic())) {
                Glide.with(mContext).load(mActiveListModel.getSmallPic()).asBitmap().centerCrop().into(holder.active_bg);
            } else {
                // Cancels any pending Glide request on the recycled view so it cannot replace the
                // default image later.
                Glide.clear(holder.active_bg);
                holder.active_bg.setImageResource(R.drawable.default_bg_icon);
            }

            holder.active_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerViewOnItemClickListener != null) {
                        // Reports the position captured at bind time, not the holder's current
                        // adapter position.
                        mRecyclerViewOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            holder.active_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mRecyclerViewOnItemClickListener != null) {
                        mRecyclerViewOnItemClickListener.onItemLongClick(v, position);
                    }
                    // Returning true consumes the long press, so Android does not also
                    // perform the normal click when the finger lifts.
                    return true;
                }
            });

            // Reset to visible on every bind because the planning branch hides it. Without this, a
            // holder reused from a planning item would keep the info row hidden.
            holder.act_info_user.setVisibility(View.VISIBLE);
            // In this status, apply status 1 shows the signing badge and 2 shows the
            // sign-up-stopped badge. Any other apply status sets no badge, so the previous
            // background stays.
            if (mActiveListModel.getActiStatus() == 1) {//报名期

                if (mActiveListModel.getApplyStatus() == 1) {
                    holder.active_state_img.setBackgroundResource(R.drawable.active_list_signing_icon);
                } else if (mActiveListModel.getApplyStatus() == 2) {
                    holder.active_state_img.setBackgroundResource(R.drawable.active_list_sign_stop_icon);
                }

            } else if (mActiveListModel.getActiStatus() == 2) {//活动中
                // Apply status 1 still shows the signing badge while this status is active.
                if (mActiveListModel.getApplyStatus() == 1) {
                    holder.active_state_img.setBackgroundResource(R.drawable.active_list_signing_icon);
                } else if (mActiveListModel.getActiStatus() == 2) {
                    holder.active_state_img.setBackgroundResource(R.drawable.active_list_activing_icon);
                }

            } else if (mActiveListModel.getActiStatus() == 3) {//结束
                // The ended badge is set regardless of apply status.
                holder.active_state_img.setBackgroundResource(R.drawable.frame_ac_end);

            } else if (mActiveListModel.getActiStatus() == 0) {//规划
                // Planning is the one status that hides the participant info row.
                holder.act_info_user.setVisibility(View.GONE);
                holder.active_state_img.setBackgroundResource(R.drawable.active_list_plan_icon);
            } else if (mActiveListModel.getActiStatus() == 4) {//已取消
                holder.active_state_img.setBackgroundResource(R.drawable.active_list_cancel_icon);
            }

            //已推荐活动

            if (mActiveListModel.getRecommend() == 1) {
                // Both branches set visibility, so a recycled row never carries over the tag. Only
                // a recommend value of exactly 1 shows it.
                holder.tv_recommend.setVisibility(View.VISIBLE);
            } else {
                holder.tv_recommend.setVisibility(View.GONE);
            }

            holder.active_title.setText(mActiveListModel.getName());
            holder.active_create_time.setText(mActiveListModel.getStartTime());
            // The join count is turned into a string and passed to Utils.formatStringWithColor
            // with color #00abe5, and the result is spliced between the two fixed text pieces of
            // the sign-up line.
            holder.active_sign_count.setText(new SpannableStringBuilder("已报名")
                    .append(Utils.formatStringWithColor(mActiveListModel.getJoinNum() + "", "", "", "#00abe5"))
                    .append("人"));
            // Concatenating with an empty string gives setText a CharSequence rather than a
            // number.
            holder.active_sense_count.setText(mActiveListModel.getBrowseNum() + "");
            // An isMine value of 3 swaps the fee label for the already-signed label. Every other
            // value shows the entry fee and hides that label.
            if (mActiveListModel.getIsMine() == 3) {
                holder.active_type.setVisibility(View.GONE);
                holder.active_already_sign.setVisibility(View.VISIBLE);
            } else//我未报名
            {
                holder.active_type.setText(mActiveListModel.getEntryFee());
                holder.active_type.setVisibility(View.VISIBLE);
                holder.active_already_sign.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mtMTActiveListModels.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding avoids repeated findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView active_bg;
        private TextView active_title;
        private TextView active_sign_count;
        private TextView active_sense_count;
        private TextView active_type;
        private ImageView active_state_img;
        private LinearLayout active_layout;
        private TextView active_create_time;
        private TextView active_already_sign;
        private LinearLayout act_info_user;
        private TextView tv_recommend;

        public ViewHolder(View itemView) {
            super(itemView);
            act_info_user = (LinearLayout) itemView.findViewById(R.id.act_info_user);
            active_layout = (LinearLayout) itemView.findViewById(R.id.active_layout);
            active_bg = (ImageView) itemView.findViewById(R.id.active_bg);
            active_state_img = (ImageView) itemView.findViewById(R.id.active_state_img);
            active_title = (TextView) itemView.findViewById(R.id.active_title);
            active_create_time = (TextView) itemView.findViewById(R.id.active_create_time);
            active_sign_count = (TextView) itemView.findViewById(R.id.active_sign_count);
            active_sense_count = (TextView) itemView.findViewById(R.id.active_sense_count);
            active_type = (TextView) itemView.findViewById(R.id.active_type);
            active_already_sign = (TextView) itemView.findViewById(R.id.active_already_sign);
            tv_recommend = (TextView) itemView.findViewById(R.id.tv_recommend);
        }
    }


    /**
     * Receives card taps and long presses with the bound position.
     */
    public interface RecyclerViewOnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
