/*
 * Feeds a list widget rows built from parallel arrays. The length of titles sets the row count,
 * and each row at index i takes its icon, title color and divider-line color from index i of the
 * other arrays. getView reuses recycled rows through a ViewHolder stored as the view tag, then
 * restyles every field so nothing carries over from an earlier position. The top line is hidden on
 * the first row and the bottom line on the last.
 */
package com.velnorex.makershelper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.UserInfoModel;

public class AuthNavAdapter extends BaseAdapter {

    private UserInfoModel userInfo;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Drives getCount, so imgs, colors and lines_colors must each have at least as many entries as
     * titles, or getView throws ArrayIndexOutOfBoundsException.
     */
    private String[] titles;
    private int[] imgs;
    /**
     * Each entry goes through Color.parseColor, so it must be a form that method accepts, such as
     * "#RRGGBB"; anything else throws IllegalArgumentException when the row is bound.
     */
    private String[] colors;
    private String[] lines_colors;

    public AuthNavAdapter(Context context, String[] titles, int[] img,String[] colors, String[] lines_colors) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.titles = titles;
        this.imgs = img;
        this.colors = colors;
        this.lines_colors= lines_colors;
    }


    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_nav_auth2, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both lines are reset to visible first because a recycled row may still carry an
        // INVISIBLE line from an end position.
        viewHolder.v_line_top.setVisibility(View.VISIBLE);
        viewHolder.v_line_bottom.setVisibility(View.VISIBLE);
        if(position==0){
            viewHolder.v_line_top.setVisibility(View.INVISIBLE);
            viewHolder.v_line_bottom.setVisibility(View.VISIBLE);
        }
        // With a single title, position 0 is also the last, so this block runs after the first-row
        // block and wins: top ends VISIBLE, bottom INVISIBLE.
        if(position==getCount()-1){
            viewHolder.v_line_top.setVisibility(View.VISIBLE);
            viewHolder.v_line_bottom.setVisibility(View.INVISIBLE);
        }

        viewHolder.iv_icon_v.setImageResource(imgs[position]);

        viewHolder.tv_txt_title.setTextColor(Color.parseColor(colors[position]));;
        viewHolder.tv_txt_title.setText(titles[position]);

        // Both lines of a row share the same lines_colors entry.
        viewHolder.v_line_top.setBackgroundColor(Color.parseColor(lines_colors[position]));
        viewHolder.v_line_bottom.setBackgroundColor(Color.parseColor(lines_colors[position]));

        return convertView;
    }

    /**
     * Caches the four child views found once at inflation, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {
        public ImageView iv_icon_v;
        public TextView tv_txt_title;
        public TextView v_line_top;
        public TextView v_line_bottom;

        public ViewHolder(View view) {
            iv_icon_v= (ImageView) view.findViewById(R.id.iv_icon_v);
            tv_txt_title= (TextView) view.findViewById(R.id.tv_txt_title);
            v_line_top  =(TextView) view.findViewById(R.id.v_line_top);
            v_line_bottom  =(TextView) view.findViewById(R.id.v_line_bottom);
           }
    }

}
