/*
 * RecyclerView adapter for a list of activities. Each row shows a background image, a status
 * badge, a recommend tag, a title, a start time, a signup count with the number in color, a browse
 * count, and either the entry fee or a label saying the user has already signed up. The status
 * badge is picked from the combination of activity status and apply status. A row tap is passed
 * on, with the position from bind time, to the listener installed through
 * setRecyclerViewOnItemClickListener.
 */
package com.velnorex.makershelper.adapter.active;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.Log;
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

public class MTActiveListAdapter extends RecyclerView.Adapter<MTActiveListAdapter.ViewHolder> {
    //item点击
    public RecyclerViewOnItemClickListener mRecyclerViewOnItemClickListener;

    /**
     * Must be called before any row is tapped, because the row click handler calls the listener
     * without a null check.
     */
    public void setRecyclerViewOnItemClickListener(RecyclerViewOnItemClickListener RecyclerViewOnItemClickListener) {
        this.mRecyclerViewOnItemClickListener = RecyclerViewOnItemClickListener;
    }

    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly.
     */
    private ArrayList<MTActiveListModel> amList;
    private Context mContext;


    public MTActiveListAdapter(Context context, ArrayList<MTActiveListModel> AMList) {
        this.amList = AMList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent and false gives the row the parent's layout params without
        // attaching it; RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_active_list, parent, false);
        Log.e("hcc", "Parent is " + view.getParent());
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // 图层背景
        MTActiveListModel mtam = amList.get(position);
        // The small picture is center-cropped to fill the row background.
        Glide.with(mContext).load(mtam.getSmallPic()).asBitmap().centerCrop().into(viewHolder.active_bg);

        //状态标记
        if (mtam.getActiStatus() == 1) {
            // With actiStatus 1, applyStatus 1 gives the signing icon and applyStatus 2 gives the
            // sign-stop icon. Any other applyStatus leaves the badge as the holder's previous bind
            // set it.
            if (mtam.getApplyStatus() == 1) {
                viewHolder.active_state_img.setBackgroundResource(R.drawable.active_list_signing_icon);
            } else if (mtam.getApplyStatus() == 2) {
                viewHolder.active_state_img.setBackgroundResource(R.drawable.active_list_sign_stop_icon);
            }
        } else if (mtam.getActiStatus() == 2) {
            // With actiStatus 2, applyStatus 1 gives the signing icon. Every other applyStatus
            // gives the activing icon, because the inner else-if tests actiStatus again, and here
            // it equals 2.
            if (mtam.getApplyStatus() == 1) {
                viewHolder.active_state_img.setBackgroundResource(R.drawable.active_list_signing_icon);
            } else if (mtam.getActiStatus() == 2) {
                viewHolder.active_state_img.setBackgroundResource(R.drawable.active_list_activing_icon);
            }
        } else if (mtam.getActiStatus() == 0) {
            // Status 0 gives the planning badge, 3 the end badge and 4 the cancel badge. Values
            // outside 0 to 4 change nothing.
            viewHolder.active_state_img.setBackgroundResource(R.drawable.active_list_planing);
        } else if (mtam.getActiStatus() == 3) {
            viewHolder.active_state_img.setBackgroundResource(R.drawable.frame_ac_end);
        } else if (mtam.getActiStatus() == 4) {
            viewHolder.active_state_img.setBackgroundResource(R.drawable.active_list_cancel_icon);
        }

        //推荐标记tv_recommend
        if (mtam.getRecommend()==1) {
            // Only recommend value 1 shows the tag; hiding it in the else branch resets rows that
            // are reused.
            viewHolder.tv_recommend.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_recommend.setVisibility(View.GONE);
        }

        //标题
        viewHolder.active_title.setText(mtam.getName());
        //时间
        viewHolder.active_create_time.setText(mtam.getStartTime());
        //报名数量
        viewHolder.active_sign_count.setText(new SpannableStringBuilder("已报名")
                .append(Utils.formatStringWithColor("" + mtam.getJoinNum(), "", "", "#00abe5"))
                .append("人"));
        //围观数
        viewHolder.active_sense_count.setText("" + mtam.getBrowseNum());

        //判断是否是自己参加的这个活动
        if (mtam.getIsMine() == 3) {
            // Only isMine value 3 swaps the fee for the already-signed label; every other value
            // shows getEntryFee, and both views are set so no reused row keeps the wrong one
            // visible.
            viewHolder.active_type.setVisibility(View.GONE);
            viewHolder.active_already_sign.setVisibility(View.VISIBLE);
        } else {
            viewHolder.active_type.setText(mtam.getEntryFee());
            viewHolder.active_type.setVisibility(View.VISIBLE);
            viewHolder.active_already_sign.setVisibility(View.GONE);
        }

        // The click reports the position passed to this bind, not a position looked up at tap
        // time.
        viewHolder.active_item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerViewOnItemClickListener.onItemClick(v, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Row count comes straight from the list passed to the constructor.
        return amList.size();
    }

    /**
     * Caches every view the bind step writes to, found once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout active_item_layout;
        private ImageView active_bg, active_state_img;
        private TextView active_title, active_create_time, active_sign_count, active_sense_count, active_type, active_already_sign, tv_recommend;

        public ViewHolder(final View view) {
            super(view);
            active_item_layout = (LinearLayout) view.findViewById(R.id.active_item_layout);
            active_bg = (ImageView) view.findViewById(R.id.active_bg);
            active_state_img=(ImageView)view.findViewById(R.id.active_state_img);
            active_title=(TextView) view.findViewById(R.id.active_title);
            active_create_time = (TextView) view.findViewById(R.id.active_create_time);
            active_sign_count = (TextView) view.findViewById(R.id.active_sign_count);
            active_sense_count = (TextView) view.findViewById(R.id.active_sense_count);
            active_type = (TextView) view.findViewById(R.id.active_type);
            active_already_sign = (TextView) view.findViewById(R.id.active_already_sign);
            tv_recommend=(TextView) view.findViewById(R.id.tv_recommend);
        }

    }

    /**
     * Receives the tapped view and the row's adapter position.
     */
    public interface RecyclerViewOnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
