/*
 * Lists strings in popup rows, binding each with a fixed opaque text color and background color
 * built with Color.argb. Recycled rows come back through a ViewHolder kept in the view tag.
 */
package com.velnorex.makershelper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorex.makershelper.R;

import java.util.List;

public class PopupContactsMorePhoneAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null, in which case getCount returns zero and no rows are drawn.
     */
    private List<String> maps;

    public PopupContactsMorePhoneAdapter(Context context, List<String> maps) {
        this.context = context;
        this.maps = maps;
    }

    @Override
    public int getCount() {
        return maps == null ? 0 : maps.size();
    }

    @Override
    public Object getItem(int position) {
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
        String text = maps.get(position);
        vHolder.contentTv.setText(text);
        // These colors are set on every bind, not only at inflation; since they are constants, new
        // and recycled rows look the same.
        vHolder.contentTv.setTextColor(Color.argb(255,255,255,255));
        vHolder.contentTv.setBackgroundColor(Color.argb(255,193,205,205));

        return cView;
    }

    static class ViewHolder {
        TextView contentTv;
    }

}
