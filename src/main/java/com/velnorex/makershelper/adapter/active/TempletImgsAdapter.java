/*
 * BaseAdapter over an array of image URL strings, one cell per entry of item_templet_img_cell.
 * Each cell loads its URL with Glide. A null array yields zero cells.
 */
package com.velnorex.makershelper.adapter.active;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velnorex.makershelper.R;

/**
 * 一个模板分类下的封面图片网格 (TempletAdapter 的 ll_imgs)。点击由 TempletAdapter 设在网格上。
 */
public class TempletImgsAdapter extends BaseAdapter {

    private Context context;
    private String[] imgs;
    private LayoutInflater mInflater;

    public TempletImgsAdapter(Context context, String[] imgs) {
        this.context = context;
        this.imgs = imgs;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null array shows no cells instead of failing.
        return imgs == null ? 0 : imgs.length;
    }

    @Override
    public String getItem(int position) {
        return imgs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv_img;
        if (convertView == null) {
            // No holder is used, so findViewById runs on every bind of a reused cell.
            convertView = mInflater.inflate(R.layout.item_templet_img_cell, parent, false);
        }
        iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
        // Center-cropped, with default_bg_icon shown while loading. Glide ties the request to the
        // ImageView, so a recycled cell's new load replaces its earlier one.
        Glide.with(context).load(getItem(position)).centerCrop().placeholder(R.drawable.default_bg_icon).into(iv_img);
        return convertView;
    }
}
