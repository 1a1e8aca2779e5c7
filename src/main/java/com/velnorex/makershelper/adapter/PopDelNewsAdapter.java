/*
 * Displays a list of plain strings in single-text popup rows, reusing recycled rows through a
 * ViewHolder kept in the view tag.
 */
package com.velnorex.makershelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorex.makershelper.R;

import java.util.List;

public class PopDelNewsAdapter extends BaseAdapter {

    private Context context;

    /**
     * May be null, which getCount reports as zero rows, so getItem and getView are not asked for
     * any position.
     */
    private List<String> maps;

    public PopDelNewsAdapter(Context context, List<String> maps) {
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
        // Starts null but is assigned by one of the two branches before it is used.
        ViewHolder vHolder = null;
        if (cView == null) {
            vHolder = new ViewHolder();
            cView = LayoutInflater.from(context).inflate(R.layout.item_pupup_list, null);
            vHolder.contentTv = (TextView) cView.findViewById(R.id.item_content_tv);
            cView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) cView.getTag();
        }
        // The string is shown exactly as stored.
        String text = maps.get(position);
        vHolder.contentTv.setText(text);
        return cView;
    }

    static class ViewHolder {
        TextView contentTv;
    }

}
