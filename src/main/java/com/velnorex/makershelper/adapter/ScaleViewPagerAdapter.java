/*
 * TakePhotoPager whose pages are the given TouchImageViews, one per page in list order. The
 * context argument is not handed to the parent.
 */
package com.velnorex.makershelper.adapter;

import android.content.Context;

import com.velnorex.makershelper.widget.TouchImageView;

import java.util.ArrayList;

/**
 * 大图浏览弹窗的分页：每页是一张可缩放的 TouchImageView，分页逻辑同 TakePhotoPager。
 */
public class ScaleViewPagerAdapter extends TakePhotoPager {

    public ScaleViewPagerAdapter(Context context, ArrayList<TouchImageView> imageViews) {
        super(imageViews);
    }
}
