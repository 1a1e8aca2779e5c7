/*
 * Lists message entries, each with a title, content, time text and an icon. Picasso loads the icon
 * from the entry's image URL; when the URL is null or empty the icon_collect drawable is set
 * instead. Row views are reused through a holder kept in the view tag.
 */
package com.velnorex.makershelper.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.mycenter.DetailList;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 我的消息列表Adapter
 */
public class MyMsgAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<DetailList> noticeModels;
    private Context context;

    public MyMsgAdapter(Context context, List<DetailList> noticeModels) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.noticeModels = noticeModels;
    }

    @Override
    public int getCount() {
        // Both branches give the list size.
        return noticeModels.size() == 0 ? 0 : noticeModels.size();
    }

    @Override
    public Object getItem(int i) {
        return noticeModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        MyMsgAdapter.ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_logistical_info, null);
            viewHolder = new MyMsgAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyMsgAdapter.ViewHolder) convertView.getTag();
        }
        String imgurl = noticeModels.get(position).getImage();
        // Cancelling first stops a load started for the row's earlier entry from overwriting the
        // fallback icon when the view is recycled.
        if (imgurl != null && !"".equals(imgurl)) {
            Picasso.with(context).load(imgurl).into(viewHolder.msg_icon);
        } else {
            Picasso.with(context).cancelRequest(viewHolder.msg_icon);
            viewHolder.msg_icon.setImageResource(R.drawable.icon_collect);
        }
        viewHolder.msg_title.setText(noticeModels.get(position).getTitle());
        viewHolder.msg_content.setText(noticeModels.get(position).getContent());
        viewHolder.msg_time.setText(noticeModels.get(position).getTimeStr());
        return convertView;
    }


    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    static class ViewHolder {
        public TextView msg_title;
        public TextView msg_content;
        public TextView msg_time;
        public ImageView msg_icon;

        public ViewHolder(View v) {
            msg_time = (TextView) v.findViewById(R.id.msg_time);
            msg_title = (TextView) v.findViewById(R.id.msg_title);
            msg_content = (TextView) v.findViewById(R.id.msg_content);
            msg_icon = (ImageView) v.findViewById(R.id.msg_icon);
        }
    }
}
