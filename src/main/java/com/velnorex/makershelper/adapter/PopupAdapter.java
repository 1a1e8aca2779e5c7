/*
 * Shows Dictionary entries in popup rows, displaying each entry's getDictValue text. The wildcard
 * list type lets callers pass a list of any Dictionary subtype as is.
 */
package com.velnorex.makershelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.mall.Dictionary;

import java.util.List;

public class PopupAdapter extends BaseAdapter {

    private Context context;

    /**
     * Null means an empty popup, since getCount returns zero then.
     */
    private List<? extends Dictionary> maps;

    public PopupAdapter(Context context, List<? extends Dictionary> maps) {
        this.context = context;
        this.maps = maps;
    }

    @Override
    public int getCount() {
        return maps == null ? 0 : maps.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole entry, not just the text shown in the row.
        return maps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View cView, ViewGroup parent) {
        ViewHolder vHolder = null;
        if (cView == null) {
            vHolder = new ViewHolder();
            cView = LayoutInflater.from(context).inflate(R.layout.item_pupup_list, null);
            vHolder.contentTv = (TextView) cView.findViewById(R.id.item_content_tv);
            cView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) cView.getTag();
        }
        // Only the value text is displayed; the entry's other fields are not read here.
        String text = maps.get(position).getDictValue();
        vHolder.contentTv.setText(text);
        return cView;
    }

    static class ViewHolder {
        TextView contentTv;
    }

}
