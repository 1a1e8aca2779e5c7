/*
 * BaseAdapter showing one row per ProvinceModel, with getName() in item_content_tv of
 * item_pupup_list. A null list yields zero rows, and rows are recycled through a ViewHolder kept
 * in the view's tag.
 */
package com.velnorex.makershelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.province.ProvinceModel;

import java.util.List;

/**
 * 地区列表（省/市/区），每行显示地区名称。
 */
public class ProvinceAdapter extends BaseAdapter {

    private Context context;

    private List<ProvinceModel> provinceModels;

    public ProvinceAdapter(Context context, List<ProvinceModel> provinceModels) {
        this.context = context;
        this.provinceModels = provinceModels;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return provinceModels == null ? 0 : provinceModels.size();
    }

    @Override
    public ProvinceModel getItem(int position) {
        return provinceModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows are inflated with no parent and their TextView cached in the tag. Recycled rows
        // reuse the holder and only their text changes.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pupup_list, null);
            viewHolder = new ViewHolder();
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.item_content_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.contentTv.setText(provinceModels.get(position).getName());
        return convertView;
    }

    static class ViewHolder {
        TextView contentTv;
    }
}
