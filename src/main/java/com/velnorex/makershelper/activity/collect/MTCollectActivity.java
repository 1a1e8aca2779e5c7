/*
 * Shows the user's saved items as four swipeable tabs, one fragment per category title. The titles
 * in mTitles are turned into fragments in mContents in the same order, and the pager adapter
 * serves those fragments by position. Tab index, title index and fragment index must therefore
 * stay aligned. AndyTabView is given the same title list and bound to the ViewPager, and the back
 * button in the title bar closes the screen.
 */
package com.velnorex.makershelper.activity.collect;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.fragment.collact.MTActiveFragment;
import com.velnorex.makershelper.fragment.collact.MTNewsFragment;
import com.velnorex.makershelper.fragment.collact.MTProductFragment;
import com.velnorex.makershelper.fragment.collact.MTVideoFragment;
import com.velnorex.makershelper.view.AndyTabView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 收藏
 */
public class MTCollectActivity extends BaseActivity {

    private FragmentPagerAdapter adapter;
    private TextView mBackTv;
    private TextView mTitleTv;
    private ImageView mRightImg;
    private ViewPager mViewPager;
    private AndyTabView mAndyTabShow;
    /**
     * Tab order is defined here. Adding or reordering a title also needs a matching branch in the
     * fragment loop and a matching count in setCountShow.
     */
    private List<String> mTitles = new ArrayList<>(Arrays.asList("活动", "资讯", "视频", "工具"));
    private List<Fragment> mContents = new ArrayList<>();//fragment的集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collect_layout);
        initView();
        initListener();
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("我的收藏");//标题
        mViewPager = (ViewPager) findViewById(R.id.viewpager);


        mRightImg = (ImageView) findViewById(R.id.image_title_right);
        // The right-hand title icon is hidden on this screen. It still gets the click listener,
        // but onClick has no case for it.
        mRightImg.setVisibility(View.GONE);

        // Each of these titles matches exactly one branch, so mContents ends up as
        // MTActiveFragment, MTNewsFragment, MTVideoFragment, MTProductFragment, following title
        // order. A title matching no branch would add nothing and shift every later page.
        for (String s : mTitles) {
            if (s.equals("活动")) {
                MTActiveFragment activeFragment = MTActiveFragment.getInstance(s);
                mContents.add(activeFragment);
            }
            if (s.equals("视频")) {
                MTVideoFragment videoFragment = MTVideoFragment.getInstance(s);
                mContents.add(videoFragment);
            }
            if (s.equals("资讯")) {
                MTNewsFragment newsFragment = MTNewsFragment.getInstance(s);
                mContents.add(newsFragment);
            }
            if (s.equals("工具")) {
                MTProductFragment productFragment = MTProductFragment.getInstance(s);
                mContents.add(productFragment);
            }
        }
        mAndyTabShow = (AndyTabView) findViewById(R.id.andyTabShow);
        mAndyTabShow.setCountShow(4);
        mAndyTabShow.isShopModel(false);

        // Color.parseColor throws IllegalArgumentException on a malformed string, so these
        // literals must stay valid hex colours.
        mAndyTabShow.setTextColor(Color.parseColor("#1e1e1e"), Color.parseColor("#D00350"));
        mAndyTabShow.setTabView(mTitles);
        mAndyTabShow.setViewPager(mViewPager, 0);
        mAndyTabShow.setOnPageChangeListener(new AndyTabView.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // getItem returns the fragments built above instead of creating new ones, and getCount
        // follows the list size. The pager therefore has exactly as many pages as fragments were
        // built.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mContents.get(position);
            }

            @Override
            public int getCount() {
                return mContents.size();
            }
        };
        mViewPager.setAdapter(adapter);
    }

    private void initListener() {
        mBackTv.setOnClickListener(this);
        mRightImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from any other view using this listener have no
        // effect.
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
        }
    }
}
