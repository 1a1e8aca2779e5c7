package com.velnorex.makershelper.adapter.mall;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.mall.Dictionary;

import java.util.List;

/**
 * 字典项列表（配送方式等），每行显示 dictValue，行布局同其他弹窗列表（item_pupup_list）。
 */
public class DistributionAdapter extends BaseAdapter {

    private Activity activity;

    private List<Dictionary> dictionaries;

    public DistributionAdapter(Activity activity, List<Dictionary> dictionaries) {
        this.activity = activity;
        this.dictionaries = dictionaries;
    }

    @Override
    public int getCount() {
        return dictionaries == null ? 0 : dictionaries.size();
    }

    @Override
    public Dictionary getItem(int position) {
        return dictionaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_pupup_list, null);
            viewHolder = new ViewHolder();
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.item_content_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.contentTv.setText(dictionaries.get(position).getDictValue());
        return convertView;
    }

    static class ViewHolder {
        TextView contentTv;
    }
}
