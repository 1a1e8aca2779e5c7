/*
 * Pages through a fixed list of prebuilt frames, loading the image URL at position modulo the
 * frame count into each frame's first child with Picasso. Tapping a page opens ZoomImgActivity
 * with the whole URL list and the tapped position. The frame itself serves as the page key: it is
 * added to the container on create and removed on destroy.
 */
package com.velnorex.makershelper.adapter.mall;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velnorex.makershelper.activity.ZoomImgActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VpAdapter extends PagerAdapter {
    private List<FrameLayout> views;
    private Activity activity;

    private List<String> imgs;
    /**
     * One Intent is reused for every tap; each tap overwrites its extras and target before
     * starting.
     */
    private Intent intent;

    /**
     * imgs needs an entry for every frame index, and must be an ArrayList for the cast done on
     * tap.
     */
    public VpAdapter(List<String> imgs, List<FrameLayout> list, Activity activity) {
        super();
        this.views = list;
        this.activity = activity;
        intent = new Intent();
        this.imgs = imgs;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // This works because instantiateItem returns the frame view itself as the page key.
        return v == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Log.e("hcc", " position % views.size()-->>>" + views.get(position % views.size()));
        // Each frame's child at index 0 must be an ImageView.
        ImageView photoView = (ImageView) views.get(position % views.size()).getChildAt(0);
        Picasso.with(activity).load(imgs.get(position % views.size())).into(photoView);
        container.addView(views.get(position % views.size()));
        views.get(position % views.size()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.e("hcc", " onClick-->>>" + imgs.get(position % views.size()));
                // Extra "s" carries all URLs and "pio" the raw pager position.
                intent.putStringArrayListExtra("s", (ArrayList<String>) imgs);
                intent.putExtra("pio", position);
                intent.setClass(activity, ZoomImgActivity.class);
                activity.startActivity(intent);
            }
        });
        Log.e("hcc", " log imgs-->>>" + imgs.get(position % views.size()));
        return views.get((position % views.size()));

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get((position % views.size())));
    }

}
