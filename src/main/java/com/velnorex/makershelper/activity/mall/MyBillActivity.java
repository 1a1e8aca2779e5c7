/*
 * Bill screen with three tabs, each showing a bill web page in a WebViewFragment inside a
 * CustomViewPager. The tab TextViews and their indicator ImageViews are kept in two parallel
 * lists, so select(i) highlights index i in both. Tab clicks move the pager, and page swipes reach
 * select through onPageSelected, which keeps the tabs and pages in step. onResume rebuilds the
 * views, listeners and adapter, then jumps to the start page taken from the "position" extra.
 */
package com.velnorex.makershelper.activity.mall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.fragment.WebViewFragment;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的账单
 */
public class MyBillActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private CustomViewPager mViewPager;
    private TextView mTab1, mTab2, mTab3, tv_title_left, tv_title_content;
    private ImageView mTag1, mTag2, mTag3;
    private List<TextView> mTabList;
    private List<ImageView> mTagList;
    /**
     * Set only in onCreate from the "position" extra, with 0 as the default. select and
     * onPageSelected take a parameter of the same name, so this field keeps the launch value and
     * every onResume returns the pager to it.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bill);
        position = getIntent().getIntExtra("position", 0);
        // The lists are created once here, and initView clears and refills them on each resume.
        mTabList = new ArrayList<>();
        mTagList = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a new adapter is attached each time; the lists are cleared
        // first so they hold exactly three entries each.
        initView();
        initEvent();
        // select sets the tab state at once. If setCurrentItem then changes the page, it also
        // fires onPageSelected, which calls select again with the same index.
        select(position);
        mViewPager.setCurrentItem(position);// 这个位置需要注意
    }

    private void initView() {
        mTabList.clear();
        mTagList.clear();
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new ProductPagerAdapter(getSupportFragmentManager()));
        // 为了缓存fragment
        mViewPager.setOffscreenPageLimit(3);
        mTab1 = (TextView) findViewById(R.id.tab_1);
        mTab2 = (TextView) findViewById(R.id.tab_2);
        mTab3 = (TextView) findViewById(R.id.tab_3);
        mTag1 = (ImageView) findViewById(R.id.tag_1);
        mTag2 = (ImageView) findViewById(R.id.tag_2);
        mTag3 = (ImageView) findViewById(R.id.tag_3);
        mTabList.add(mTab1);
        mTabList.add(mTab2);
        mTabList.add(mTab3);
        mTagList.add(mTag1);
        mTagList.add(mTag2);
        mTagList.add(mTag3);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_content.setText("我的账单");
    }

    private void initEvent() {
        mViewPager.setOnPageChangeListener(this);
        tv_title_left.setOnClickListener(this);
        mTab1.setOnClickListener(this);
        mTab2.setOnClickListener(this);
        mTab3.setOnClickListener(this);
    }

    /**
     * 根据代码处即可选择标签栏的选择页
     *
     * @param position 显示在第几条
     */
    private void select(int position) {
        // Index i in both lists is tab_i+1 and tag_i+1. For example, position 1 selects tab_2 and
        // shows tag_2, while the other tags become INVISIBLE, which keeps their layout space. A
        // position outside 0..2 leaves every tab unselected and every tag hidden.
        int tabCount = mTabList.size();
        int tagCount = mTagList.size();
        for (int i = 0; i < tabCount; i++) {
            TextView view = mTabList.get(i);
            if (i == position) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }

        for (int i = 0; i < tagCount; i++) {
            ImageView view = mTagList.get(i);
            if (i == position) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_title_left:

                onBackPressed();
                break;

            // Each tab highlights itself first and then moves the pager to the matching page.
            case R.id.tab_1:
                select(0);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tab_2:
                select(1);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.tab_3:
                select(2);
                mViewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight in sync when the user swipes between pages.
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The page count is fixed at 3. A FragmentPagerAdapter keeps each created fragment in the
     * fragment manager, so getItem is called only for a page that has none yet.
     */
    class ProductPagerAdapter extends FragmentPagerAdapter {

        public ProductPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 load the detail page with billType 1 and 2, and position 2 loads
            // the out page with billType 3. getCount keeps positions within 0..2, so the null
            // default is not returned.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = WebViewFragment.newInstance(Constant.BASE_URL + "html/bill/detail?billType=1&billId");

                    break;
                case 1:
                    fragment = WebViewFragment.newInstance(Constant.BASE_URL + "html/bill/detail?billType=2&billId");

                    break;
                case 2:
                    fragment = WebViewFragment.newInstance(Constant.BASE_URL + "html/bill/out?billType=3&billId");

                    break;
                default:
                    break;
            }
            return fragment;
        }
    }
}
