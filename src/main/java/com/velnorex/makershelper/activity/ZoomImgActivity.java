/*
 * Shows a list of image URLs from the intent as swipeable, zoomable pages with a "current / total"
 * counter. The extra "s" supplies the URLs and "pio" the starting page. The pager's adapter
 * inflates one page per image and has Picasso load the URL into a ZoomImageView. onPageSelected
 * rewrites the counter on each page change.
 */
package com.velnorex.makershelper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.zoom.ZoomImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 放大轮播图片
 */
public class ZoomImgActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager vp_viewpage;
    private ArrayList<String> strings;
    private int pio;
    private TextView tv_no;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom);
        strings = getIntent().getStringArrayListExtra("s");
        initView();
        pio = getIntent().getIntExtra("pio", 0);
        // The adapter and the starting page are set only when the list has at least one URL;
        // otherwise the pager stays empty.
        if (strings != null && strings.size() > 0) {
            vp_viewpage.setAdapter(new zoomAdapter(strings, this));
            vp_viewpage.setCurrentItem(pio);
        }

    }

    private void initView(){
        vp_viewpage = (ViewPager) findViewById(R.id.vp_viewpage);
        tv_no = (TextView) findViewById(R.id.tv_no);
        // The counter is 1-based, so index 0 shows as "1 / n".
        tv_no.setText(pio + 1 + " / " + strings.size());
        vp_viewpage.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    class zoomAdapter extends PagerAdapter {
        private ArrayList<String> imgs;
        private Activity activity;

        public zoomAdapter(ArrayList<String> imgs, Activity activity) {
            this.imgs = imgs;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return imgs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page itself as its key, so an identity check is
            // enough to match a view to its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A null parent means the item layout's root params are not applied at inflate time;
            // the container gets the view through addView below.
            View view = getLayoutInflater().inflate(R.layout.item_zoom, null, false);
            ZoomImageView zv_img = (ZoomImageView) view.findViewById(R.id.zv_img);
            // Picasso loads the image asynchronously, so the page is added and shown before the
            // image arrives.
            Picasso.with(activity).load(imgs.get(position)).into(zv_img);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, so pages the pager drops are
            // detached from the container.
            container.removeView((View) object);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position is 0-based, so adding 1 gives the page number the user sees; for example,
        // position 2 of 5 shows "3 / 5".
        tv_no.setText(position + 1 + " / " + strings.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
