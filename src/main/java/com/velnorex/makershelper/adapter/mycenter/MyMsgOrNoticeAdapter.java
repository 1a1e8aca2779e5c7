/*
 * Lists notice groups, each shown with its type as title, its icon and the content of the first
 * entry in its detail list. Glide loads the icon URL with icon_collect as error image. With no
 * URL, any load on the view is cleared and icon_collect is set directly. Row views are reused
 * through a holder kept in the view tag.
 */
package com.velnorex.makershelper.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.mycenter.DetailList;
import com.velnorex.makershelper.entity.mycenter.NoticeModel;

import java.util.List;

/**
 * 我的消息，通知Adapter
 */
public class MyMsgOrNoticeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<NoticeModel> noticeModels;
    private Context context;

    public MyMsgOrNoticeAdapter(Context context, List<NoticeModel> noticeModels) {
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
        MyMsgOrNoticeAdapter.ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_message_notice, null);
            viewHolder = new MyMsgOrNoticeAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyMsgOrNoticeAdapter.ViewHolder) convertView.getTag();
        }
        // Each model's detail list must have at least one entry, since index 0 is read below.
        List<DetailList> lists = noticeModels.get(position).getList();
        String imgurl = noticeModels.get(position).getIcon();
        if (imgurl != null && !"".equals(imgurl)) {
            Glide.with(context).load(imgurl).error(R.drawable.icon_collect).into(viewHolder.msg_icon);
        } else {
            // Clearing stops a load from the row's previous model from landing on the recycled
            // view.
            Glide.clear(viewHolder.msg_icon);
            viewHolder.msg_icon.setImageResource(R.drawable.icon_collect);
        }
        viewHolder.msg_title.setText(noticeModels.get(position).getType());
        viewHolder.msg_content.setText(lists.get(0).getContent());
        return convertView;
    }


    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    static class ViewHolder {
        public TextView msg_title;
        public TextView msg_content;
        public ImageView msg_icon;

        public ViewHolder(View v) {
            msg_title = (TextView) v.findViewById(R.id.msg_title);
            msg_content = (TextView) v.findViewById(R.id.msg_content);
            msg_icon = (ImageView) v.findViewById(R.id.msg_icon);
        }
    }
}
