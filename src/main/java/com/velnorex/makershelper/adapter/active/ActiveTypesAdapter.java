/*
 * BaseAdapter listing ActiveTypeModels by name in item_acivite_sel_types rows. The row's selection
 * icon is hidden on every row. A null list yields zero rows, and rows are recycled through a
 * ViewHolder built from the row view.
 */
package com.velnorex.makershelper.adapter.active;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.active.ActiveTypeModels;

import java.util.List;

/**
 * 活动类型列表 (PopActiveTypes): 每行一个类型名。点击由 ListView 的 OnItemClickListener 处理,
 * 所以这里不给行设置点击 (ActiveTypesSelAdapter 会给行设置点击, 不能用在那里)。
 */
public class ActiveTypesAdapter extends BaseAdapter {

    private List<ActiveTypeModels> typeModelses;
    private LayoutInflater mInflater;

    public ActiveTypesAdapter(Activity activity, List<ActiveTypeModels> typeModelses) {
        this.typeModelses = typeModelses;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return typeModelses != null ? typeModelses.size() : 0;
    }

    @Override
    public ActiveTypeModels getItem(int position) {
        return typeModelses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the XML layout parameters apply
            // while the ListView still adds the row itself.
            convertView = mInflater.inflate(R.layout.item_acivite_sel_types, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_type.setText(getItem(position).getName());
        // INVISIBLE hides the icon but keeps its space, so every row's text stays at the same
        // position.
        holder.iv_select.setVisibility(View.INVISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_type;
        ImageView iv_select;

        ViewHolder(View view) {
            // In this layout, the ids item_tv_hot and item_iv_hot hold the type name and the
            // selection icon.
            tv_type = (TextView) view.findViewById(R.id.item_tv_hot);
            iv_select = (ImageView) view.findViewById(R.id.item_iv_hot);
        }
    }
}
