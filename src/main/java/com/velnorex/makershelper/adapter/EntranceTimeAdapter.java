/*
 * BaseAdapter that shows one row per EntranceTimeModel, putting the model's dictValue into
 * item_content_tv of item_pupup_list. A null list yields zero rows, and rows are recycled through
 * a ViewHolder kept in the view's tag.
 */
package com.velnorex.makershelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.school.EntranceTimeModel;

import java.util.List;

/**
 * 入学时间/学历列表，每行显示 dictValue。
 */
public class EntranceTimeAdapter extends BaseAdapter {

    private Context context;

    private List<EntranceTimeModel> entranceTimeModels;

    public EntranceTimeAdapter(List<EntranceTimeModel> entranceTimeModels, Context context) {
        this.context = context;
        this.entranceTimeModels = entranceTimeModels;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing. getItem and getView are only reached for
        // positions below this count.
        return entranceTimeModels == null ? 0 : entranceTimeModels.size();
    }

    @Override
    public EntranceTimeModel getItem(int position) {
        return entranceTimeModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows are inflated and their TextView cached in the tag. Recycled rows reuse that
        // holder, so findViewById runs once per row view.
        if (convertView == null) {
            // Inflated with no parent, so the root layout parameters from the XML are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pupup_list, null);
            viewHolder = new ViewHolder();
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.item_content_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.contentTv.setText(entranceTimeModels.get(position).getDictValue());
        return convertView;
    }

    static class ViewHolder {
        TextView contentTv;
    }
}
