/*
 * Supplies a single-choice list of activity types, each row showing a name and a marker icon. The
 * count field holds the selected position, with -1 meaning none. getView gives the selected row
 * accent text and a visible icon, and every other row dark text and a hidden icon. A row click
 * stores its position in count and forwards the click to the caller's listener; setCount lets the
 * caller set the selection and redraw.
 */
package com.velnorex.makershelper.adapter.active;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.active.ActiveTypeModels;

import java.util.List;

public class ActiveTypesSelAdapter extends BaseAdapter {
    private Context context;
    private List<ActiveTypeModels> typeModelses;
    private LayoutInflater mInflater;
    /**
     * Selected position. It starts at -1, which matches no row, so nothing is highlighted at
     * first.
     */
    private int count = -1;
    private AdapterView.OnItemClickListener listener;

    public ActiveTypesSelAdapter(Context context, List<ActiveTypeModels> typeModelses, AdapterView.OnItemClickListener listener) {
        this.context = context;
        this.typeModelses = typeModelses;
        this.listener = listener;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ActiveTypeModels models = getItem(position);
        ViewHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item_acivite_sel_types, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_hot.setText(models.getName());
        // Both colour and icon visibility are set on every bind, so a recycled row drops the
        // highlight of its earlier position. INVISIBLE rather than GONE keeps the icon's space, so
        // the text does not shift when selection changes.
        if (position == count) {
            holder.tv_hot.setTextColor(Color.parseColor("#01abe6"));
            holder.iv_hot.setVisibility(View.VISIBLE);
        } else {
            holder.tv_hot.setTextColor(Color.parseColor("#1e1e1e"));
            holder.iv_hot.setVisibility(View.INVISIBLE);
        }
        // A fresh click listener is attached on each bind so it captures this row's current
        // position. The caller's listener receives a null parent view and the position as its id.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count = position;
                if (listener != null) {
                    listener.onItemClick(null, v, position, getItemId(position));
                }

            }
        });

        return convertView;
    }

    /**
     * Sets the selection and redraws visible rows through notifyDataSetChanged; e.g. setCount(2)
     * highlights the third row and clears the rest.
     */
    public void setCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tv_hot;
        ImageView iv_hot;

        public ViewHolder(View view) {


            tv_hot = (TextView) view.findViewById(R.id.item_tv_hot);
            iv_hot = (ImageView) view.findViewById(R.id.item_iv_hot);

        }
    }
}
