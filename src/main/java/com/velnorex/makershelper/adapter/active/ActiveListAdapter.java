/*
 * Supplies activity list rows. Each row shows a cover image, a status badge, and a title with an
 * optional recommend tag. It also shows the start time, sign-up and view counts, and either the
 * entry fee or a signed-up label. getView reuses a ViewHolder kept in the row's tag and binds the
 * model at the requested position. The activity status and the sign-up status together choose the
 * badge drawable, while text styling comes from helpers in Utils.
 */
package com.velnorex.makershelper.adapter.active;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.active.MTActiveListModel;
import com.velnorex.makershelper.utils.Utils;

import java.util.ArrayList;

public class ActiveListAdapter extends BaseAdapter {

    /**
     * Created once from the context in the constructor and reused for every row inflation.
     */
    private LayoutInflater mInflater;
    private ArrayList<MTActiveListModel> amList;
    private Context context;

    public ActiveListAdapter(Context context, ArrayList<MTActiveListModel> amList) {
        this.context = context;
        this.amList = amList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, the same as an empty one. getItem and getView, which
        // index the list directly, are therefore not reached for it.
        return (null != amList && 0 != amList.size()) ? amList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return amList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to particular activities.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_active_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 设置item对应的数据
        MTActiveListModel model = amList.get(position);
        // 1:正在报名 2:活动进行中 3:活动结束
        Glide.with(context)
                .load(model.getSmallPic())
                .asBitmap()
                .centerCrop()
                .into(viewHolder.active_bg);

        // Activity status 1 uses sign-up status 1 or 2 to pick the signing or sign-up-closed
        // badge, and status 3 always gets the ended frame. A status outside these branches leaves
        // the badge unchanged.
        if (model.getActiStatus() == 1) {
            if (model.getApplyStatus() == 1) {
                viewHolder.active_state_img.setBackgroundResource(R.drawable.active_list_signing_icon);
            } else if (model.getApplyStatus() == 2) {
                viewHolder.active_state_img.setBackgroundResource(R.drawable.active_list_sign_stop_icon);
            }
        } else if (model.getActiStatus() == 2) {
            if (model.getApplyStatus() == 1) {
                viewHolder.active_state_img.setBackgroundResource(R.drawable.active_list_signing_icon);
            } else if (model.getActiStatus() == 2) {
                viewHolder.active_state_img.setBackgroundResource(R.drawable.active_list_activing_icon);
            }
        } else if (model.getActiStatus() == 3) {
            viewHolder.active_state_img.setBackgroundResource(R.drawable.frame_ac_end);
        }
        // 标题
        if (model.getRecommend() != 0) {
            String titleShow = "推荐 " + model.getName();
            viewHolder.active_title.setText(Utils.formatStringBackground(context, titleShow, "", " "));

        } else {
            String titleShow = model.getName();
            viewHolder.active_title.setText(titleShow);
        }
        // 开始时间
        viewHolder.active_create_time.setText(model.getStartTime());
        // 报名人数
        viewHolder.active_sign_count.setText(new SpannableStringBuilder("已报名")
                .append(Utils.formatStringWithColor(model.getJoinNum() + "", "", "", "#00abe5"))
                .append("人"));
        // 浏览次数
        viewHolder.active_sense_count.setText(model.getBrowseNum() + "");

        // isMine 3 switches the row to its signed-up form: the fee label hides and the
        // already-signed label shows. Any other value shows the entry fee instead. Both branches
        // set both visibilities, so a recycled row never keeps the other form.
        if (model.getIsMine() == 3) {//如果是个人中心已报名的列表
            viewHolder.active_type.setVisibility(View.GONE);
            viewHolder.active_already_sign.setVisibility(View.VISIBLE);
        } else {
            viewHolder.active_type.setText(model.getEntryFee());
            viewHolder.active_type.setVisibility(View.VISIBLE);
            viewHolder.active_already_sign.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the eight child views of one inflated row so that binding skips findViewById.
     */
    class ViewHolder {
        private ImageView active_bg;
        private ImageView active_state_img;
        private TextView
                active_create_time, active_sign_count, active_sense_count,
                active_type, active_already_sign;
        private TextView active_title;

        public ViewHolder(View view) {
            active_bg = (ImageView) view.findViewById(R.id.active_bg);
            active_state_img = (ImageView) view.findViewById(R.id.active_state_img);
            active_title = (TextView) view.findViewById(R.id.active_title);
            active_create_time = (TextView) view.findViewById(R.id.active_create_time);
            active_sign_count = (TextView) view.findViewById(R.id.active_sign_count);
            active_sense_count = (TextView) view.findViewById(R.id.active_sense_count);
            active_type = (TextView) view.findViewById(R.id.active_type);
            active_already_sign = (TextView) view.findViewById(R.id.active_already_sign);

        }
    }
}
