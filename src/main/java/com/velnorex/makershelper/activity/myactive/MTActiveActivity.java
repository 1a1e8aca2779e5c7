/*
 * Hosts one MTActiveFragment page per label in mTitles in a ViewPager under an AndyTabView tab
 * strip. Each fragment is built with type number 1, 2 or 3 and the "uid" extra. onCreate reads the
 * "title" and "uid" extras before initView, since the title text and the fragments are created
 * there. The adapter serves fragments from mContents in the order mTitles lists them, so tab index
 * and page index match. The title-bar back text finishes the activity.
 */
package com.velnorex.makershelper.activity.myactive;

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
import com.velnorex.makershelper.view.AndyTabView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 活动列表界面（发起、组织、参与）
 */
public class MTActiveActivity extends BaseActivity {

    private TextView mBackTv;
    private TextView mTitleTv;
    private ViewPager mViewPager;
    private FragmentPagerAdapter adapter;
    /**
     * The order of these labels sets the page order and the type number each fragment gets.
     */
    private List<String> mTitles = new ArrayList<>(Arrays.asList("发起", "组织", "参与"));
    /**
     * Filled in initView in mTitles order; the pager adapter reads from it.
     */
    private List<Fragment> mContents = new ArrayList<Fragment>();
    private AndyTabView mAndyTabShow;
    private ImageView mRightImg;
    private String title;
    /**
     * 0 when there is no "uid" extra.
     */
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_layout);
        title = getIntent().getStringExtra("title");
        // Must be read before initView, which passes userId to every fragment.
        userId = getIntent().getIntExtra("uid", 0);

        initView();
        initListener();

    }

    /**
     * 设置上方的标题
     */
    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText(title);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mRightImg = (ImageView) findViewById(R.id.image_title_right);
        mRightImg.setVisibility(View.GONE);

        // Maps each label to a type: "发起" to 1, "组织" to 2 and "参与" to 3. A label with no match
        // adds no page, so the pager would have fewer pages than tabs.
        for (String title : mTitles) {
            if (title.equals("发起")) {
                MTActiveFragment mtActiveFragment = MTActiveFragment.getInstance(title, 1, userId);
                mContents.add(mtActiveFragment);
            }

            if (title.equals("组织")) {
                MTActiveFragment mtVideoFragment = MTActiveFragment.getInstance(title, 2, userId);
                mContents.add(mtVideoFragment);
            }

            if (title.equals("参与")) {
                MTActiveFragment mtNewsFragment = MTActiveFragment.getInstance(title, 3, userId);
                mContents.add(mtNewsFragment);
            }
        }

        mAndyTabShow = (AndyTabView) findViewById(R.id.andyTabShow);
        // The count 3 matches the three labels in mTitles.
        mAndyTabShow.setCountShow(3);
        mAndyTabShow.isShopModel(false);
        mAndyTabShow.setTextColor(Color.parseColor("#1e1e1e"), Color.parseColor("#D00350"));
        mAndyTabShow.setTabView(mTitles);
        // Links the tabs to the pager, starting on page 0.
        mAndyTabShow.setViewPager(mViewPager, 0);
        // All callbacks are empty, so page changes trigger nothing extra here.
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
        // getItem returns the prebuilt instances from mContents instead of creating new ones, and
        // the count follows the list size, which is 3 here.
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

    /**
     * 设置上方标题栏监听事件
     */
    private void initListener() {
        mBackTv.setOnClickListener(this);
        // Clicks on the hidden right image also reach onClick, but there only tv_title_left has a
        // case.
        mRightImg.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
        }
    }
}
