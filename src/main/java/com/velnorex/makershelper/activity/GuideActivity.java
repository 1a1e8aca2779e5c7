/*
 * Runs a three-page swipeable intro screen, then sends the user on to the main platform, login or
 * registration screen. onCreate fills pageViews with three inflated page layouts, builds one
 * indicator dot per page and attaches GuidePagerAdapter and GuideOnPageChangeListener to the
 * ViewPager. The adapter binds each page's four image fields when the pager creates that page, and
 * the listener updates the dots and calls animal for the page the user lands on. accomplish and
 * the third page's buttons both clear the "firstApp" preference and finish the activity, so the
 * intro is left behind once the user moves on.
 */
package com.velnorex.makershelper.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.utils.VelnoRexPre;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
    private Context mContext;
    private ViewPager guidePage;
    /**
     * The three page roots, at indices VIEW_NO_1..VIEW_NO_3; the adapter adds and removes these
     * same objects rather than inflating new ones.
     */
    private ArrayList<View> pageViews;

    /**
     * Set from the current page views in instantiateItem and read by animal; a field stays null
     * until the pager has created its page.
     */
    private ImageView first_one, first_two, first_three, first_four;
    private ImageView second_one, second_two, second_three, second_four;
    private ImageView thrid_one, thrid_two, thrid_three, thrid_four;
    /**
     * Each constant is both an index into pageViews and the pager position of that page.
     */
    private static final int VIEW_NO_1 = 0;
    private static final int VIEW_NO_2 = 1;
    private static final int VIEW_NO_3 = 2;

    /**
     * Durations in milliseconds: the scale-in of each page's first image, and the slide-in of the
     * other three.
     */
    private static final int Animation_time = 550;
    private static final int Animation_time_two = 850;

    /**
     * Countdown of 5000 ms with a tick every 1000 ms, shown in the current page's count_down text.
     */
    private final long TOTALTIME = 5 * 1000;
    private final long DIFFERENCE = 1000;

    private ArrayList<ImageView> imageViews;
    private LinearLayout viewPoints;// 圆点布局容器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        setContentView(R.layout.activity_guide);
        // initData has to come before initView, because the dot loop sizes itself from pageViews
        // and the adapter reads the same list.
        super.onCreate(savedInstanceState);
        initData();
        initView();
        setUpView();
    }

    private void initData() {
        pageViews = new ArrayList<>();
        // Inserting at 0, 1 and 2 in that order is the same as appending, so list order matches
        // pager position.
        pageViews.add(VIEW_NO_1, View.inflate(mContext,R.layout.first_viewpager_new_layout, null));
        pageViews.add(VIEW_NO_2, View.inflate(mContext,R.layout.second_viewpager_new_layout, null));
        pageViews.add(VIEW_NO_3, View.inflate(mContext,R.layout.thrid_viewpager_new_layout, null));
    }

    private void initView() {
        guidePage = (ViewPager) findViewById(R.id.guidePager);
        viewPoints = (LinearLayout) findViewById(R.id.viewGroup);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imageViews = new ArrayList<>();
        // For three pages the container ends up holding dot, spacer, dot, spacer, dot; every dot
        // after the first is preceded by a 50-pixel spacer and starts in the off state.
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundResource(R.drawable.bg_point_on);
            if (i > 0) {
                View view = new View(mContext);
                LayoutParams viewParams = new LayoutParams(50, LayoutParams.MATCH_PARENT);
                view.setLayoutParams(viewParams);
                viewPoints.addView(view);
                imageView.setBackgroundResource(R.drawable.qidong_off);
            }
            imageViews.add(imageView);
            viewPoints.addView(imageView);
        }
        // The first dot was given bg_point_on in the loop; this replaces it with the on drawable
        // used by onPageSelected, so dot 0 marks the starting page.
        imageViews.get(0).setBackgroundResource(R.drawable.qidong_on);

        // Inflates a separate copy of the first layout, not pageViews.get(0); the first_* fields
        // bound here are replaced once the adapter instantiates page 0.
        View view = View.inflate(mContext,R.layout.first_viewpager_new_layout, null);
        first_one = (ImageView) view.findViewById(R.id.first_one);
        first_two = (ImageView) view.findViewById(R.id.first_two);
        first_three = (ImageView) view.findViewById(R.id.first_three);
        first_four = (ImageView) view.findViewById(R.id.first_four);
        animal(VIEW_NO_1);
    }

    private void setUpView() {
        guidePage.setAdapter(new GuidePagerAdapter());
        guidePage.setOnPageChangeListener(new GuideOnPageChangeListener());
    }

    /**
     * Shows the remaining seconds on whichever page is current and calls accomplish when the five
     * seconds run out.
     */
    private CountDownTimer downTimer = new CountDownTimer(TOTALTIME, DIFFERENCE) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, e.g. 4998 ms left shows as 4 and 999 ms as 0.
            long time = millisUntilFinished / 1000;
            View view = pageViews.get(guidePage.getCurrentItem());
            TextView textCountDown = (TextView) view.findViewById(R.id.count_down);
            textCountDown.setText("" + time + " ");
        }

        @Override
        public void onFinish() {
            accomplish();
        }
    };


    /**
     * Cancels the timer before leaving, so a later onFinish cannot call accomplish a second time.
     */
    class BtnAccessHome implements OnClickListener {
        @Override
        public void onClick(View v) {
            downTimer.cancel();
            accomplish();
        }
    }

    class GuideOnPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Turns every dot off and then lights only the one at position, so exactly one dot is on
         * after each page change.
         */
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < imageViews.size(); i++) {
                imageViews.get(i).setBackgroundResource(R.drawable.qidong_off);
            }
            imageViews.get(position).setBackgroundResource(R.drawable.qidong_on);

            // Leaving for any page other than the last cancels the countdown; on the last page it
            // is left running.
            if (position != imageViews.size() - 1) {
                downTimer.cancel();
            }

            Log.e("hcc", "set select-position->>>" + position);
            animal(position);
        }
    }

    /**
     * Chooses the next screen from login state and the stored "whiteType" value, then marks the
     * intro as seen and closes this activity.
     */
    private void accomplish() {
        if (checkIsLogin()) {
            // Reads -110 when the key has never been stored, which matches neither 1 nor 2 and so
            // leads to the login screen.
            int isWhiteList = VelnoRexPre.getPref(mContext, "whiteType", -110);
            if (1 == isWhiteList || 2 == isWhiteList) {
                gotoActivity(MTMainPlatformActivity.class);
            } else {
                gotoActivity(MTLoginActivity.class);
            }
        } else {
            // With no login, the stored type is reset to the same -110 default, so an earlier 1 or
            // 2 cannot send a later logged-in start straight to the main platform.
            VelnoRexPre.setPref(mContext, "whiteType", -110);
            gotoActivity(MTLoginActivity.class);
        }
        // Written on every path, so once any of the three target screens is reached the intro is
        // marked as shown.
        VelnoRexPre.setPref(mContext, "firstApp", false);
        finish();
    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the object stays in pageViews and is added again if the
            // pager later recreates that page.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored page view and rebinds that page's image fields to it, so animal
            // always works on the views that are actually on screen.
            View rootView = pageViews.get(position);
            container.addView(rootView);
            switch (position) {
                case VIEW_NO_1:
                    first_one = (ImageView) rootView.findViewById(R.id.first_one);
                    first_two = (ImageView) rootView.findViewById(R.id.first_two);
                    first_three = (ImageView) rootView.findViewById(R.id.first_three);
                    first_four = (ImageView) rootView.findViewById(R.id.first_four);
                    // Only the first page animates when it is created; the other pages animate
                    // from onPageSelected once the user swipes to them.
                    animal(position);
                    break;
                case VIEW_NO_2:
                    second_one = (ImageView) rootView.findViewById(R.id.second_one);
                    second_two = (ImageView) rootView.findViewById(R.id.second_two);
                    second_three = (ImageView) rootView.findViewById(R.id.second_three);
                    second_four = (ImageView) rootView.findViewById(R.id.second_four);
                    break;
                case VIEW_NO_3:
                    thrid_one = (ImageView) rootView.findViewById(R.id.thrid_one);
                    thrid_two = (ImageView) rootView.findViewById(R.id.thrid_two);
                    thrid_three = (ImageView) rootView.findViewById(R.id.thrid_three);
                    thrid_four = (ImageView) rootView.findViewById(R.id.thrid_four);
                    // The last page's two buttons each clear "firstApp" and close this activity,
                    // one opening login and the other registration, without going through
                    // accomplish or cancelling the timer.
                    Button btnLogin = (Button) rootView.findViewById(R.id.qidong_login_btn);
                    Button btnRegist = (Button) rootView.findViewById(R.id.qidong_regist_btn);
                    btnLogin.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VelnoRexPre.setPref(mContext, "firstApp", false);
                            gotoActivity(MTLoginActivity.class);
                            finish();
                        }
                    });
                    btnRegist.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VelnoRexPre.setPref(mContext, "firstApp", false);
                            gotoActivity(MTRegistActivity.class);
                            finish();
                        }
                    });
                    break;
            }

            return rootView;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }
    }

    /**
     * Plays the entry animations for the page at position and makes its images visible; positions
     * 1 and 2 also hide the images of the page just left, so the next visit to that page animates
     * again.
     */
    private void animal(int position) {
        // Any exception, such as a field still null because its page was never created, stops the
        // rest of that case and is only printed.
        try {
            switch (position) {
                case VIEW_NO_1:
                    Log.e("hcc", "first_one-->>" + first_one);
                    // Grows the image from zero size to full size around its own centre (pivots
                    // 0.5, 0.5) over 550 ms.
                    ScaleAnimation firstOneAnimal = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    firstOneAnimal.setDuration(Animation_time);
                    first_one.startAnimation(firstOneAnimal);
                    first_one.setVisibility(View.VISIBLE);

                    Log.e("hcc", "first_two-->>" + first_two);
                    // An X start of -2 with RELATIVE_TO_SELF begins two image widths to the left
                    // and slides to the resting place over 850 ms; +2 on the next image starts
                    // from the right.
                    TranslateAnimation firstTwoAnimal = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -2, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    firstTwoAnimal.setDuration(Animation_time_two);
                    first_two.startAnimation(firstTwoAnimal);
                    first_two.setVisibility(View.VISIBLE);

                    Log.e("hcc", "first_three-->>" + first_three);
                    TranslateAnimation firstThreeAnimal = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    firstThreeAnimal.setDuration(Animation_time_two);
                    first_three.startAnimation(firstThreeAnimal);
                    first_three.setVisibility(View.VISIBLE);

                    // Here the vertical offset is -2, so this image drops in from two of its own
                    // heights above.
                    TranslateAnimation firstFourAnimal = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -2, Animation.RELATIVE_TO_SELF, 0.0f);
                    firstFourAnimal.setDuration(Animation_time_two);
                    first_four.startAnimation(firstFourAnimal);
                    first_four.setVisibility(View.VISIBLE);
                    break;
                case VIEW_NO_2:
                    ScaleAnimation secondOneAnimal = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    secondOneAnimal.setDuration(Animation_time);
                    second_one.startAnimation(secondOneAnimal);
                    second_one.setVisibility(View.VISIBLE);

                    TranslateAnimation secondTwoAnimal = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -2, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    secondTwoAnimal.setDuration(Animation_time_two);
                    second_two.startAnimation(secondTwoAnimal);
                    second_two.setVisibility(View.VISIBLE);

                    TranslateAnimation secondThreeAnimal = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    secondThreeAnimal.setDuration(Animation_time_two);
                    second_three.startAnimation(secondThreeAnimal);
                    second_three.setVisibility(View.VISIBLE);

                    TranslateAnimation secondFourAnimal = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -2, Animation.RELATIVE_TO_SELF, 0.0f);
                    secondFourAnimal.setDuration(Animation_time_two);
                    second_four.startAnimation(secondFourAnimal);
                    second_four.setVisibility(View.VISIBLE);

                    // Hides both neighbouring pages' images, so returning to page 1 or page 3 lets
                    // their animations start again from an invisible state.
                    first_one.setVisibility(View.INVISIBLE);
                    first_two.setVisibility(View.INVISIBLE);
                    first_three.setVisibility(View.INVISIBLE);
                    first_four.setVisibility(View.INVISIBLE);

                    thrid_one.setVisibility(View.INVISIBLE);
                    thrid_two.setVisibility(View.INVISIBLE);
                    thrid_three.setVisibility(View.INVISIBLE);
                    thrid_four.setVisibility(View.INVISIBLE);
                    break;
                case VIEW_NO_3:
                    ScaleAnimation thridOneAnimal = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    thridOneAnimal.setDuration(Animation_time);
                    thrid_one.startAnimation(thridOneAnimal);
                    thrid_one.setVisibility(View.VISIBLE);

                    TranslateAnimation thridTwoAnimal = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    thridTwoAnimal.setDuration(Animation_time_two);
                    thrid_two.startAnimation(thridTwoAnimal);
                    thrid_two.setVisibility(View.VISIBLE);

                    TranslateAnimation thridThreeAnimal = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -2, Animation.RELATIVE_TO_SELF, 0.0f);
                    thridThreeAnimal.setDuration(Animation_time_two);
                    thrid_three.startAnimation(thridThreeAnimal);
                    thrid_three.setVisibility(View.VISIBLE);

                    TranslateAnimation thridFourAnimal = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -2, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    thridFourAnimal.setDuration(Animation_time_two);
                    thrid_four.startAnimation(thridFourAnimal);
                    thrid_four.setVisibility(View.VISIBLE);

                    second_one.setVisibility(View.INVISIBLE);
                    second_two.setVisibility(View.INVISIBLE);
                    second_three.setVisibility(View.INVISIBLE);
                    second_four.setVisibility(View.INVISIBLE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
